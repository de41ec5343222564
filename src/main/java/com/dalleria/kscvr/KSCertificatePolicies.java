/*
 * Decodes a DER-encoded CertificatePolicies value: the constructor starts at offset 0 and parsing
 * descends through each PolicyInformation, its policy OID and its optional qualifiers. Every d*
 * method takes the buffer and a start offset and returns the number of bytes it consumed, which
 * the caller adds to its own running offset. The policy OID, qualifier OID and IA5 qualifier text
 * go into fields that each parsed element overwrites, so with several policies they end up holding
 * the values of the last one parsed.
 */
package com.dalleria.kscvr;

/**
 * Certificate Policies
 * 
 * 
 */
public class KSCertificatePolicies {
    byte[] policyId;

    private byte[] qualifierId;
    private byte[] qualifierText;

    public KSCertificatePolicies(byte[] data) throws KSException {
        dCertificatePolicies(data, 0);
    }

    // CertificatePolicies ::= SEQUENCE SIZE (1..MAX) of PolicyInformation
    public int dCertificatePolicies(byte[] data, int offset) throws KSException {
        KSDerType type;
	int len;
        int offset2;

        // As used here, ret from dSEQUENCE is the tag-and-length header size and len is the
        // content size, so the whole sequence spans len plus ret bytes.
        type = KSDer.dSEQUENCE(data, offset);
        len = type.len;
        offset2 = offset;
        offset += type.ret;

        while (true) {
            offset += dPolicyInformation(data, offset);
            if (offset < 0) {
                throw new KSException("Invalid parse");
            }
            // The loop stops once the bytes consumed since the sequence start reach header plus
            // content; for example, a 2-byte header with 40 content bytes ends the loop at 42.
            if (!(offset - offset2 < (len + type.ret))) break;
        }
        return (offset - offset2);
    }

    // PolicyInformation ::= SEQUENCE
    // { policyIdentifier CertPolicyId,
    // policyQualifiers SEQUENCE SIZE (1..MAX) OF PolicyQualifierInfo OPTIONAL }
    public int dPolicyInformation(byte[] data, int offset) throws KSException {
        KSDerType type;
        int len;
        int offset2 = offset;

        type = KSDer.dSEQUENCE(data, offset);
        len = type.len;
        offset += type.ret;
        offset += dCertPolicyId(data, offset);

        // have CertPolicyId
        if (offset-offset2 >= len+type.ret) return (offset-offset2);

        // CPS(0) OPTIONAL
        if (data[offset]==0x30 && data[offset+1]==0x00) return offset+2-offset2;

        // have PolicyQualifierInfo
        type = KSDer.dSEQUENCE(data, offset);
        offset += type.ret;

        do {
            offset += dPolicyQualifierInfo(data, offset);
            if (offset < 0) {
                throw new KSException("Invalid parse");
            }
        } while (!(offset-offset2 >= len+type.ret));
        return (offset-offset2);
    }

    // CertPolicyId ::= OBJECT IDENTIFIER
    public int dCertPolicyId(byte[] data, int offset) throws KSException {
	KSDerType dest = KSDer.dOBJECTIDENTIFIER(data, offset);

        this.policyId = new byte[dest.len];
        System.arraycopy(dest.dest, 0, this.policyId, 0, dest.len);

        return dest.ret;
    }

    // PolicyQualifierInfo ::= SEQUENCE
    // { policyQualifierId PolicyQualifierId, qualifier ANY DEFINED BY pqualifierId }
    public int dPolicyQualifierInfo(byte[] data, int offset) throws KSException {
        int offset2 = offset;
        offset += KSDer.dSEQUENCE(data, offset).ret;
        offset += dPolicyQualifierId(data, offset);
        offset += dQualifier(data, offset);

        return (offset - offset2);
    }

    // PolicyQualifierId ::= OBJECT IDENTIFIER
    public int dPolicyQualifierId(byte[] data, int offset) throws KSException {
	KSDerType dest = KSDer.dOBJECTIDENTIFIER(data, offset);

        this.qualifierId = new byte[dest.len];
        System.arraycopy(dest.dest, 0, this.qualifierId, 0, dest.len);

        return dest.ret;
    }

    // Qualifier ::= Certification Policy Statement
    public int dQualifier(byte[] data, int offset) throws KSException {
	int RET = 0;
        int tag = KSDer.cint(data[offset]);
        // A SEQUENCE qualifier is skipped whole without being stored, an IA5String is copied into
        // qualifierText, and any other tag fails the parse.
        switch (tag) {
            case 0x30 :
                KSDerType type = KSDer.dSEQUENCE(data, offset);
		int len = type.len;
                RET = offset + type.ret + len;
                break;
            case 0x16 :
                KSDerType dest = KSDer.dIA5STRING(data, offset);
                this.qualifierText = new byte[dest.len];
                System.arraycopy(dest.dest, 0, this.qualifierText, 0, dest.len);
                RET = offset + dest.ret;
                break;
            default :
                throw new KSException("Tag is not Qualifier");
        }
        return (RET-offset);
    }
}
