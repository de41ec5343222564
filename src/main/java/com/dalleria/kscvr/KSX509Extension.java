/*
 * Decodes the Extensions sequence of an X.509 certificate one Extension at a time. Each Extension
 * is identified by a byte-prefix match against KSBizOid constants, and the OCTET STRING content of
 * recognised ones is kept in fields. Parsing runs in the constructor, and the public ret reports
 * the bytes consumed so KSX509 can advance its cursor. Certificate policies are decoded further by
 * KSCertificatePolicies, the authority key identifier's keyIdentifier is extracted, and
 * unrecognised extensions are skipped.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;

public class KSX509Extension {

	/**
	 * The bytes consumed from the constructor's offset, including the Extensions SEQUENCE header.
	 */
	public int ret;
	
	protected KSCertificatePolicies certificatePolicies = null;
	
	protected byte[] subjectAltName = null;
	protected byte[] authorityKeyIdentifier = null;
	protected byte[] authorityKeyIdentifierHash = null;
	protected byte[] subjectKeyIdentifier = null;
	protected byte[] keyUsage = null;
	
	protected byte[] issuerAltName = null;
	protected byte[] crlDistributionPoint = null;
	protected byte[] authorityInfoAccess = null;
	
	public KSX509Extension(byte[] src, int pos) throws KSException {
		ret = dExtensions(src, pos);
	}
	
	/**
	 * Walks the Extension elements until the cursor reaches pos2, the end of the SEQUENCE content.
	 * The local ret shadows the field, which the constructor sets from this return value.
	 */
	public int dExtensions(byte[] src, int pos) throws KSException {
		int ret = 0;
		int pos1 = 0;
		int pos2 = 0;

		KSDerType derType = null;

		derType = KSDer.dSEQUENCE(src, pos);		// Extensions, S
		
		pos1 = (pos + derType.ret);
		pos2 = pos1 + derType.len;
		
		// The do-while parses at least one Extension, so the sequence is expected to be non-empty.
		do {
			pos1 += dExtension(src, pos1);	
			// A negative cursor means the lengths added up to an impossible position, and the
			// parse is stopped.
			if(pos1 < 0) {
				throw new KSException("Invalid parse");
			}
		} while(pos1-pos < pos2-pos);
		
		ret = pos1 - pos;
		return ret;
	}

	/**
	 * Returns one Extension's size. Each constant spans the extension's OID element, so after a
	 * match the cursor sits on the critical flag or on extnValue.
	 */
	public int dExtension(byte[] src, int pos) throws KSException {
		int len = 0;
		int pos1 = 0;
 
		KSDerType derType = null;
		derType = KSDer.dSEQUENCE(src, pos);    	// Extension , S
		
		pos1 = pos + derType.ret;
		
		// This branch and the subject key identifier branch read the OCTET STRING directly after
		// the OID, so they expect no critical BOOLEAN between them.
		if(KSDer.byteCompare(KSBizOid.authorityKeyIdentifier, 0, src, pos1, KSBizOid.authorityKeyIdentifier.length) == 0) {
			pos1 += KSBizOid.authorityKeyIdentifier.length;
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			authorityKeyIdentifier = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityKeyIdentifier, 0, derType.dest.length);
			
			int pos2 = 0;
			int ret;
			
			// Parses inside the copied value: the AuthorityKeyIdentifier SEQUENCE header, then the
			// [0] header. The len bytes after that header are taken as the key hash, so
			// keyIdentifier must be the first element.
			ret = KSDer.dSEQUENCE(authorityKeyIdentifier, pos2).ret;			// AuthorityKeyIdentifier, S
			pos2 += ret;
			
			derType = KSDer.dCONTEXTSPECIFIC(authorityKeyIdentifier, pos2);	// [0] keyIdentifier

			authorityKeyIdentifierHash = new byte[derType.len];
			pos2 += derType.ret;
			System.arraycopy(authorityKeyIdentifier, pos2, authorityKeyIdentifierHash, 0, derType.len);
		}
		else if(KSDer.byteCompare(KSBizOid.subjectKeyIdentifier, 0, src, pos1, KSBizOid.subjectKeyIdentifier.length) == 0) {
			pos1 += KSBizOid.subjectKeyIdentifier.length;
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			subjectKeyIdentifier = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectKeyIdentifier, 0, derType.dest.length);
		}
		else if(KSDer.byteCompare(KSBizOid.keyUsage, 0, src, pos1, KSBizOid.keyUsage.length) == 0) {
			pos1 += KSBizOid.keyUsage.length;
			
			// A byte of 1 is the BOOLEAN tag, so the optional critical flag is skipped by its full
			// encoded size.
			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			keyUsage = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, keyUsage, 0, derType.dest.length);
		}
		else if(KSDer.byteCompare(KSBizOid.certificatePolicies, 0, src, pos1, KSBizOid.certificatePolicies.length) == 0) {
			pos1 += KSBizOid.certificatePolicies.length;
			
			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);

			pos1 += derType.ret;
			
			// Only the decoded KSCertificatePolicies is kept; the raw value is not stored.
			certificatePolicies = new KSCertificatePolicies(derType.dest);
		}
		else if(KSDer.byteCompare(KSBizOid.subjectAltName, 0, src, pos1, KSBizOid.subjectAltName.length) == 0) {
			pos1 += KSBizOid.subjectAltName.length;
			
			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			subjectAltName = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectAltName, 0, derType.dest.length);
		}
		else if(KSDer.byteCompare(KSBizOid.issuerAltName, 0, src, pos1, KSBizOid.issuerAltName.length) == 0) {
			pos1 += KSBizOid.issuerAltName.length;

			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			issuerAltName = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, issuerAltName, 0, derType.dest.length);
		}
		else if(KSDer.byteCompare(KSBizOid.crlDistributionPoint, 0, src, pos1, KSBizOid.crlDistributionPoint.length) == 0) {
			pos1 += KSBizOid.crlDistributionPoint.length;

			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
			
			crlDistributionPoint = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, crlDistributionPoint, 0, derType.dest.length);
		}
		else if(KSDer.byteCompare(KSBizOid.authorityInfoAccess, 0, src, pos1, KSBizOid.authorityInfoAccess.length) == 0) {
			pos1 += KSBizOid.authorityInfoAccess.length;

			if(src[pos1] == 1)																// CRITICAL 존재
				pos1 += KSDer.dBOOLEAN(src, pos1).ret;
			
			derType = KSDer.dOCTETSTRING(src, pos1);
			pos1 += derType.ret;
	
			authorityInfoAccess = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityInfoAccess, 0, derType.dest.length);
		}
		else {	
			// unknown extension, skipped
			pos1 = pos1 + derType.len;
		}
		
		// The recognised branches stop at the end of the OCTET STRING, which is the last element
		// of an Extension. That makes this difference the Extension's full size.
		len = pos1 - pos;
		return len;
	}
}
