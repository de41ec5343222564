/*
 * Parses a DER-encoded distinguished name starting at a given offset into separate attribute byte
 * arrays. The constructor reads the outer SEQUENCE header and then walks each SET/SEQUENCE pair.
 * Each attribute's OID bytes are compared against a fixed list of KSBizOid encodings, and a match
 * stores the string value in the matching public field. Up to nine organizational units are
 * collected in order. After parsing, the total encoded length is recorded and encodeDn builds a
 * comma-separated text form from cn, ou, o and c.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizX501Name {
    public static final int OUMAX = 10;
    /**
     * Filled only by encodeDn, as the platform-default-charset bytes of the cn/ou/o/c text.
     */
    private byte[] dn;
    public byte[] cn;
    /**
     * Only the first ouCount slots are filled, in the order the units appear in the encoding.
     */
    public byte[][] ou = new byte[10][];
    public int ouCount;
    public byte[] o;
    public byte[] c;
    public byte[] s;
    public byte[] l;
    public byte[] st;
    public byte[] street;
    public byte[] rdn;
    public byte[] dc;
    public byte[] e;
    /**
     * Byte length of the whole encoded name, outer SEQUENCE header included, so callers can step
     * past it.
     */
    private int nameLen;

    public KSBizX501Name(byte[] data, int offset) throws KSBizException {
        int header = 0;
        int length = 0;
        // ret is the header size and len the content length.
        KSBizDerType sequence = KSBizDer.dSEQUENCE(data, offset);
        length = sequence.len;
        header += sequence.ret;
        // The two offset terms cancel, leaving header plus bytes consumed: a 2-byte header and 60
        // bytes of sets give 62.
        this.setNameLen(offset + header + this.dRelativeDistinguishedName(data, offset + header, length) - offset);
        this.encodeDn();
    }

    /**
     * The do-while parses at least one SET even when length is 0, and stops once the running total
     * reaches length. It returns the bytes consumed, which can exceed length if the last SET runs
     * past it.
     */
    public int dRelativeDistinguishedName(byte[] data, int offset, int length) throws KSBizException {
        int consumed = 0;

        do {
            consumed += this.dRdnSequence(data, offset + consumed);
        } while(consumed < length && consumed >= 0);

        return consumed;
    }

    /**
     * The return value is the SET header plus its declared content length, whatever the contents,
     * so the caller always advances exactly one SET. The SEQUENCE header inside is skipped, and
     * the bytes that follow are tested against each OID until byteCompare returns 0. The value is
     * read right after the OID. A repeated attribute other than ou overwrites the earlier value.
     */
    public int dRdnSequence(byte[] data, int offset) throws KSBizException {
        int total = 0;
        int pos = 0;
        KSBizDerType set = KSBizDer.dSET(data, offset);
        pos += set.ret;
        total += pos;
        total += set.len;
        int sequenceHeader = KSBizDer.dSEQUENCE(data, offset + pos).ret;
        pos += sequenceHeader;
        int valuePos;
        if (KSBizDer.byteCompare(KSBizOid.country, 0, data, offset + pos, KSBizOid.country.length) == 0) {
            valuePos = pos + KSBizOid.country.length;
            this.c = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.c.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.organizationName, 0, data, offset + pos, KSBizOid.organizationName.length) == 0) {
            valuePos = pos + KSBizOid.organizationName.length;
            this.o = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.o.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.organizationalUnit, 0, data, offset + pos, KSBizOid.organizationalUnit.length) == 0) {
            valuePos = pos + KSBizOid.organizationalUnit.length;
            // Storing the tenth unit raises ouCount to 10 and throws, so a name parses with at
            // most nine.
            this.ou[this.ouCount] = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.ou[this.ouCount].length + 2);
            new String(this.ou[this.ouCount], 0, this.ou[this.ouCount].length);
            ++this.ouCount;
            if (this.ouCount >= 10) {
                throw new KSBizException("ou count is larger than 10");
            }
        } else if (KSBizDer.byteCompare(KSBizOid.commonName, 0, data, offset + pos, KSBizOid.commonName.length) == 0) {
            valuePos = pos + KSBizOid.commonName.length;
            this.cn = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.cn.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.serialNumber, 0, data, offset + pos, KSBizOid.serialNumber.length) == 0) {
            valuePos = pos + KSBizOid.serialNumber.length;
            this.s = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.s.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.localityName, 0, data, offset + pos, KSBizOid.localityName.length) == 0) {
            valuePos = pos + KSBizOid.localityName.length;
            this.l = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.l.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.stateOrProvinceName, 0, data, offset + pos, KSBizOid.stateOrProvinceName.length) == 0) {
            valuePos = pos + KSBizOid.stateOrProvinceName.length;
            this.st = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.st.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.streetAddress, 0, data, offset + pos, KSBizOid.streetAddress.length) == 0) {
            valuePos = pos + KSBizOid.streetAddress.length;
            this.street = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.street.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.dnQualifier, 0, data, offset + pos, KSBizOid.dnQualifier.length) == 0) {
            valuePos = pos + KSBizOid.dnQualifier.length;
            this.rdn = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.rdn.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.domainComponent, 0, data, offset + pos, KSBizOid.domainComponent.length) == 0) {
            valuePos = pos + KSBizOid.domainComponent.length;
            this.dc = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.dc.length + 2);
        } else if (KSBizDer.byteCompare(KSBizOid.emailAddress, 0, data, offset + pos, KSBizOid.emailAddress.length) == 0) {
            valuePos = pos + KSBizOid.emailAddress.length;
            this.e = this.dRdnVal(data, offset + valuePos);
            pos = valuePos + (this.e.length + 2);
        } else {
            // An unrecognized attribute sets no field but is still skipped by the returned total.
            pos = total;
        }

        return total;
    }

    // Accepts PrintableString (19), UTF8String (12) and IA5String (22) values
    public byte[] dRdnVal(byte[] data, int offset) throws KSBizException {
        // Reads a tag byte, then a DER length. A short form is the byte itself. With the high bit
        // set, the low seven bits count the big-endian length bytes that follow, so 0x82 0x01 0x2C
        // gives 300. Only the value bytes are returned, without tag or length.
        int pos = offset;
        byte tag;
        if ((tag = data[pos++]) != 19 && tag != 12 && tag != 22) {
            throw new KSBizException("Invalid RDN tag");
        } else {
            int length = data[pos++] & 0xFF;
            if ((length & 0x80) != 0) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; ++i) {
                    length = (length << 8) | (data[pos++] & 0xFF);
                }
            }
            byte[] value = new byte[length];
            System.arraycopy(data, pos, value, 0, length);
            return value;
        }
    }

    public void setNameLen(int nameLen) {
        this.nameLen = nameLen;
    }

    public int getNameLen() {
        return this.nameLen;
    }

    public byte[] getDn() {
        return this.dn;
    }

    public byte[] getCn() {
        return this.cn;
    }

    /**
     * Returns the internal 10-slot array, so slots at or beyond ouCount are null.
     */
    public byte[][] getOu() {
        return this.ou;
    }

    public byte[] getO() {
        return this.o;
    }

    public byte[] getC() {
        return this.c;
    }

    public byte[] getS() {
        return this.s;
    }

    public byte[] getL() {
        return this.l;
    }

    public byte[] getSt() {
        return this.st;
    }

    public byte[] getStreet() {
        return this.street;
    }

    public byte[] getRdn() {
        return this.rdn;
    }

    public byte[] getDc() {
        return this.dc;
    }

    public byte[] getE() {
        return this.e;
    }

    /**
     * Decodes with the platform default charset; null stays null.
     */
    private static String toText(byte[] value) {
        return value == null ? null : new String(value);
    }

    /**
     * Produces cn=…,ou=…,o=…,c=…, with one ou entry per collected unit. A missing cn, o or c
     * appears as the text "null", because StringBuffer appends a null String that way. The other
     * parsed attributes are left out.
     */
    public void encodeDn() throws KSBizException {
        StringBuffer buffer = new StringBuffer();
        buffer.append("cn=");
        buffer.append(toText(this.cn));
        buffer.append(',');

        for(int index = 0; index < this.ouCount; ++index) {
            buffer.append("ou=");
            buffer.append(toText(this.ou[index]));
            buffer.append(',');
        }

        buffer.append("o=");
        buffer.append(toText(this.o));
        buffer.append(',');
        buffer.append("c=");
        buffer.append(toText(this.c));
        this.dn = buffer.toString().getBytes();
    }
}
