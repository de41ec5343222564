/*
 * Encodes and decodes DER tag-length-value byte arrays. Encoders wrap a content array with a tag
 * and a definite-form length header through setTypeLen. Constructed values are built by encoding
 * the children first and passing their concatenation to SEQUENCE, SET or CONTEXTSPECIFIC. Decoders
 * take a buffer and a start position, check the tag byte, read the length with getLen and return a
 * KSBizDerType whose ret tells the caller how far to advance. Primitive decoders copy the content
 * into dest and count it in ret, while dSEQUENCE, dSET and the context-specific decoders count
 * only the header so the caller can continue parsing inside. A mismatched tag, or a content length
 * that checkLen finds past the buffer end, raises KSBizException.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.Serializable;
import java.util.logging.Logger;

public class KSBizDer implements Serializable {

    static {
        Logger.getLogger(KSBizDer.class.getName());
    }

    /**
     * Tag bytes that the decoders compare exactly against the first byte of an element, so only
     * single-byte tags with these values are recognized.
     */
    public static final byte DERTYPE_BOOLEAN = 0x01;
    public static final byte DERTYPE_INTEGER = 0x02;
    public static final byte DERTYPE_BITSTRING = 0x03;
    public static final byte DERTYPE_OCTETSTRING = 0x04;
    public static final byte DERTYPE_NULL = 0x05;
    public static final byte DERTYPE_OBJECTIDENTIFIER = 0x06;
    public static final byte DERTYPE_ENUMERATED = 0x0a;
    public static final byte DERTYPE_NUMERICSTRING = 0x12;
    public static final byte DERTYPE_PRINTABLESTRING = 0x13;
    public static final byte DERTYPE_IA5STRING = 0x16;
    public static final byte DERTYPE_UTCTIME = 0x17;
    public static final byte DERTYPE_GENERALIZEDTIME = 0x18;

    public static final byte DERTYPE_UTF8STRING = 0x0c;
    /**
     * 0x30 and 0x31 are the universal numbers 0x10 and 0x11 with the constructed bit 0x20 added.
     */
    public static final byte DERTYPE_SEQUENCE = 0x30;
    public static final byte DERTYPE_SET = 0x31;

    /**
     * Base tag for constructed context-specific elements; tag number n becomes 0xA0 + n, the same
     * arithmetic CONTEXTSPECIFIC uses.
     */
    public static final byte DERTYPE_CONTEXTSPECIFIC = (byte) 0xA0;

    /**
     * Widens a signed byte to its unsigned value 0..255, e.g. (byte) 0x82, which Java holds as
     * -126, becomes 130; every tag and length comparison here relies on this.
     */
    public static int cint(byte b) {
        return (b & 0xff);
    }

    /**
     * Returns 0 when len bytes match at the two offsets, otherwise the 1-based index of the first
     * mismatch, so the result says where the arrays differ but not which is larger. Offset plus
     * len must stay inside both arrays or the access throws ArrayIndexOutOfBoundsException.
     */
    public static int byteCompare(byte[] src, int srcPos, byte[] dest, int destPos, int len) {

        int i;
        for (i = 0; i < len; i++) {
            if (src[srcPos + i] != dest[destPos + i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Arrays of different lengths return the length difference, negative when src is shorter,
     * before any byte is compared; equal-length arrays return 0 or the 1-based index of the first
     * differing byte, e.g. {1,2,3} against {1,5,3} gives 2.
     */
    public static int byteCompare(byte[] src, byte[] dest) {
        if (src.length != dest.length) {
            return src.length - dest.length;
        }
        for (int i = 0; i < src.length; i++) {
            if (src[i] != dest[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Ensures the content range [pos, pos + len) lies inside d; comparing len with d.length - pos
     * instead of computing pos + len keeps the test free of int overflow for huge lengths read by
     * getLen.
     */
    private static void checkLen(byte[] d, int pos, int len) throws KSBizException {
        if (len < 0 || pos < 0 || pos > d.length || len > d.length - pos) {
            throw new KSBizException("Invalid length");
        }
    }

    /**
     * Encodes only the length header, in the same widths setTypeLen uses: short form below 0x80,
     * otherwise 0x81 to 0x84 followed by 1 to 4 big-endian bytes. The returned len field is the
     * header's byte count, not the input, e.g. 300 gives dest 82 01 2C and len 3.
     */
    public static KSBizDerType setLen(int len) {
        int inx = 0;
        KSBizDerType type = new KSBizDerType();
        if (len < 0x80) {
            type.len = 1;
            type.dest = new byte[1];
            type.dest[inx++] = (byte) (len % 256);

        } else if (len >= 0x80 && len < 0x100) {
            type.len = 2;
            type.dest = new byte[2];
            type.dest[inx++] = (byte) 0x81;
            type.dest[inx++] = (byte) (len % 256);

        }
        else if (len >= 0x100 && len < 0x10000) {
            type.len = 3;
            type.dest = new byte[3];
            type.dest[inx++] = (byte) 0x82;
            // In this range the quotient and remainder by 256 are exactly the high and low bytes.
            type.dest[inx++] = (byte) (len / 256);
            type.dest[inx++] = (byte) (len % 256);

        }
        else if (len >= 0x10000 && len < 0x1000000) {
            type.len = 4;
            type.dest = new byte[4];
            type.dest[inx++] = (byte) 0x83;
            type.dest[inx++] = (byte) (len >>> 16);
            type.dest[inx++] = (byte) (len >>> 8);
            type.dest[inx++] = (byte) len;
        } else {
            type.len = 5;
            type.dest = new byte[5];
            type.dest[inx++] = (byte) 0x84;
            type.dest[inx++] = (byte) (len >>> 24);
            type.dest[inx++] = (byte) (len >>> 16);
            type.dest[inx++] = (byte) (len >>> 8);
            type.dest[inx++] = (byte) len;
        }
        return type;
    }

    /**
     * Reads a length header at pos, which must point just past the tag; type.len is the decoded
     * length and type.ret the header's byte count, e.g. 82 01 2C gives len 300 and ret 3, while 05
     * gives len 5 and ret 1. Any first byte of 0x80 or more other than 0x81 to 0x83 is read with
     * four following bytes, and a truncated header throws ArrayIndexOutOfBoundsException.
     */
    public static KSBizDerType getLen(byte[] subject, int pos) {
        KSBizDerType type = new KSBizDerType();
        int start = pos;
        int len;
        if (cint(subject[pos]) < 0x80) {
            type.len = cint(subject[pos++]);

        } else {
            if ((len = cint(subject[pos++])) == 0x81) {
                type.len = cint(subject[pos++]);

            } else if (len == 0x82) {
                type.len = cint(subject[pos++]) << 8;
                type.len += cint(subject[pos++]);

            } else if (len == 0x83) {
                type.len = cint(subject[pos++]) << 8 << 8;
                type.len += cint(subject[pos++]) << 8;
                type.len += cint(subject[pos++]);

            } else {
                type.len = cint(subject[pos++]) << 8 << 8 << 8;
                type.len += cint(subject[pos++]) << 8 << 8;
                type.len += cint(subject[pos++]) << 8;
                type.len += cint(subject[pos++]);
            }
        }
        type.ret = pos - start;
        return type;
    }

    public static byte[] setTypeLen(byte ID, byte[] Src) {
        return setTypeLen(ID, Src, Src.length);
    }

    /**
     * Builds the tag, the length header and the first len bytes of Src in one new array sized as
     * content plus one tag byte plus a 1- to 5-byte header. For len 200 the result is ID 81 C8
     * followed by 200 bytes, 203 in all. A len larger than Src.length makes arraycopy throw
     * IndexOutOfBoundsException.
     */
    public static byte[] setTypeLen(byte ID, byte[] Src, int len) {
        int pos = 0;
        byte[] SrcByte;
        if (len < 0x80) {
            SrcByte = new byte[len + 2];
            SrcByte[pos++] = ID;
            SrcByte[pos++] = (byte) (len % 256);
        } else if (len >= 0x80 && len < 0x100) {
            SrcByte = new byte[len + 3];
            SrcByte[pos++] = ID;
            SrcByte[pos++] = (byte) 0x81;
            SrcByte[pos++] = (byte) (len % 256);
        } else if (len >= 0x100 && len < 0x10000) {
            SrcByte = new byte[len + 4];
            SrcByte[pos++] = ID;
            SrcByte[pos++] = (byte) 0x82;
            SrcByte[pos++] = (byte) (len / 256);
            SrcByte[pos++] = (byte) (len % 256);
        } else if (len >= 0x10000 && len < 0x1000000) {
            SrcByte = new byte[len + 5];
            SrcByte[pos++] = ID;
            SrcByte[pos++] = (byte) 0x83;
            SrcByte[pos++] = (byte) (len >>> 16);
            SrcByte[pos++] = (byte) (len >>> 8);
            SrcByte[pos++] = (byte) len;
        } else {
            SrcByte = new byte[len + 6];
            SrcByte[pos++] = ID;
            SrcByte[pos++] = (byte) 0x84;
            SrcByte[pos++] = (byte) (len >>> 24);
            SrcByte[pos++] = (byte) (len >>> 16);
            SrcByte[pos++] = (byte) (len >>> 8);
            SrcByte[pos++] = (byte) len;
        }

        // pos now equals the tag-plus-header width, so the content starts right after it.
        System.arraycopy(Src, 0, SrcByte, pos, len);
        return SrcByte;
    }

    /**
     * Puts the unused-bit count in front of the data, as a BIT STRING body requires, e.g. AB CD
     * with 0 unused bits becomes 03 03 00 AB CD; unusedBit is cast to a byte with no range check.
     */
    public static byte[] BITSTRING(byte[] Src, int unusedBit) {

        byte[] DBitstring = new byte[Src.length + 1];
        DBitstring[0] = (byte) unusedBit;
        System.arraycopy(Src, 0, DBitstring, 1, Src.length);
        return setTypeLen(DERTYPE_BITSTRING, DBitstring);
    }

    public static byte[] OCTETSTRING(byte[] data) {
        return setTypeLen(DERTYPE_OCTETSTRING, data);
    }

    public static byte[] PrintableString(byte[] data) {
        return setTypeLen(DERTYPE_PRINTABLESTRING, data);
    }

    public static byte[] UTF8String(byte[] data) {
        return setTypeLen(DERTYPE_UTF8STRING, data);
    }

    public static byte[] NumericString(byte[] data) {
        return setTypeLen(DERTYPE_NUMERICSTRING, data);
    }

    /**
     * Produces the shortest two's-complement body: leading zero bytes of s are dropped, but one is
     * kept when the next byte's top bit is set so the value does not read as negative. With s = 00
     * 00 00 C8 the loop stops at i = 3, the top bit moves i back to 2 and the result is 02 02 00
     * C8; with s = 00 00 01 00 it is 02 02 01 00.
     */
    public static byte[] INTEGER(int num) {
        byte[] DINTEGER;
        byte[] s = KSBizUtil.intToByte(num);
        // Zero needs its own branch because the scan would find no non-zero byte and leave i at 4,
        // an empty body, while DER writes zero as the single byte 00.
        if (num == 0) {
            DINTEGER = new byte[3];
            DINTEGER[0] = DERTYPE_INTEGER;
            DINTEGER[1] = 0x01;
            DINTEGER[2] = 0x00;
        } else {
            int i;
            for (i = 0; i < 4; i++) {
                if (s[i] != 0) {
                    break;
                }
            }
            // When s[0] is already non-zero, i stays 0 and all four bytes are kept.
            if (i > 0 && (s[i] & 0x80) != 0) {
                i--;
            }
            DINTEGER = new byte[6 - i];
            DINTEGER[0] = DERTYPE_INTEGER;
            DINTEGER[1] = (byte) (4 - i);
            System.arraycopy(s, i, DINTEGER, 2, 4 - i);
        }
        return DINTEGER;
    }

    /**
     * Always one content byte: only the low 8 bits of num survive the cast, so 300 is written as
     * 0A 01 2C.
     */
    public static byte[] ENUMERATED(int num) {
        byte[] DENUM = new byte[3];
        DENUM[0] = DERTYPE_ENUMERATED;
        DENUM[1] = 0x01;
        DENUM[2] = (byte) num;
        return DENUM;
    }

    public static byte[] SEQUENCE(byte[] data) {
        return setTypeLen(DERTYPE_SEQUENCE, data);
    }

    public static byte[] SET(byte[] data) {
        return setTypeLen(DERTYPE_SET, data);

    }

    /**
     * Constructed context tag 0xA0 plus type, so type 0 gives A0 and type 3 gives A3; the sum is
     * truncated to a byte.
     */
    public static byte[] CONTEXTSPECIFIC(byte[] data, byte type) {
        return setTypeLen((byte) (type + 0xa0), data);

    }

    /**
     * Primitive context tag 0x80 plus type, so type 1 gives 81.
     */
    public static byte[] CONTEXTSPECIFIC0(byte[] data, byte type) {
        return setTypeLen((byte) (0x80 + type), data);
    }

    /**
     * Accepts only 01 01 xx at pos; any non-zero content byte reads as true, and ret is 3 on
     * success.
     */
    public static KSBizDerType dBOOLEAN(byte[] d, int pos) throws KSBizException {
        int cur_pos = pos;
        KSBizDerType bool = new KSBizDerType();
        if (d[pos++] != DERTYPE_BOOLEAN) {
            throw new KSBizException("Tag is not BOOLEAN (1)");
        }
        if (d[pos++] != 0x01) {
            throw new KSBizException("Invalid boolean length");
        }
        if (d[pos++] == 0x00) {
            bool.bool = false;
        } else {
            bool.bool = true;
        }
        bool.ret = pos - cur_pos;
        return bool;
    }

    /**
     * Copies the raw body into dest for every length and also folds bodies of up to four bytes
     * into num as a big-endian int, e.g. 02 02 01 00 gives num 256 and ret 4. Longer bodies leave
     * num at 0, a one-byte FF reads as 255, and a four-byte body with its top bit set comes out
     * negative through int arithmetic.
     */
    public static KSBizDerType dINTEGER(byte[] d, int pos) throws KSBizException {
        KSBizDerType integer;
        int len;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_INTEGER) {
            throw new KSBizException("Tag is not INTEGER (2)");
        }
        integer = getLen(d, pos);
        pos += integer.ret;
        checkLen(d, pos, integer.len);
        integer.dest = new byte[integer.len];
        System.arraycopy(d, pos, integer.dest, 0, integer.len);
        if (integer.len <= 4) {
            for (int i = 1; i <= integer.len; i++) {
                // Each byte is shifted by 8 times the number of bytes still to follow, so the
                // first byte lands highest.
                len = ((d[pos++] & 0xff) << 8 * (integer.len - i));
                integer.num = integer.num + len;
            }
        } else {
            // pos is advanced here only for long bodies because the loop above already advanced it
            // byte by byte.
            pos += integer.len;
        }
        integer.ret = pos - cur_pos;
        return integer;
    }

    /**
     * The first content byte is the unused-bit count and goes to unusedBit; dest and len cover
     * only the remaining bytes while ret counts the whole element, e.g. 03 03 00 AB CD gives len
     * 2, unusedBit 0 and ret 5.
     */
    public static KSBizDerType dBITSTRING(byte[] d, int pos) throws KSBizException {
        KSBizDerType bitstring;

        int cur_pos = pos;

        if (d[pos++] != DERTYPE_BITSTRING) {
            throw new KSBizException("Tag is not BITSTRING (3)");
        }
        bitstring = getLen(d, pos);
        pos += bitstring.ret;
        // An empty body is rejected because there would be no unused-bit byte to read.
        if (bitstring.len < 1) {
            throw new KSBizException("Invalid length");
        }
        checkLen(d, pos, bitstring.len);
        bitstring.unusedBit = d[pos++];
        bitstring.len--;
        bitstring.dest = new byte[bitstring.len];
        System.arraycopy(d, pos, bitstring.dest, 0, bitstring.len);
        pos += bitstring.len;
        bitstring.ret = pos - cur_pos;
        return bitstring;
    }

    /**
     * Shape shared by the primitive decoders that follow: check the tag, read the length,
     * bounds-check, copy the content into dest and set ret to tag plus header plus content so the
     * caller can step to the next sibling.
     */
    public static KSBizDerType dOCTETSTRING(byte[] d, int pos) throws KSBizException {
        KSBizDerType oCTETSTRING;
        int cur_pos = pos;
        if (d[pos++] != DERTYPE_OCTETSTRING) {
            throw new KSBizException("Tag is not OCTETSTRING (4)");
        }
        oCTETSTRING = getLen(d, pos);
        pos += oCTETSTRING.ret;
        checkLen(d, pos, oCTETSTRING.len);
        oCTETSTRING.dest = new byte[oCTETSTRING.len];
        System.arraycopy(d, pos, oCTETSTRING.dest, 0, oCTETSTRING.len);
        pos += oCTETSTRING.len;
        oCTETSTRING.ret = pos - cur_pos;
        return oCTETSTRING;
    }

    public static KSBizDerType dOCTETSTRINGENUM(byte[] d, int pos) throws KSBizException {
        KSBizDerType oCTETSTRING;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_OCTETSTRING) {
            throw new KSBizException("Tag is not OCTETSTRING (4)");
        }
        oCTETSTRING = getLen(d, pos);
        pos += oCTETSTRING.ret;
        checkLen(d, pos, oCTETSTRING.len);
        oCTETSTRING.dest = new byte[oCTETSTRING.len];
        System.arraycopy(d, pos + 2, oCTETSTRING.dest, 0, 1);
        pos += oCTETSTRING.len;
        oCTETSTRING.ret = pos - cur_pos;
        return oCTETSTRING;
    }

    public static KSBizDerType dPrintableString(byte[] d, int pos) throws KSBizException {
        KSBizDerType pRINTABLESTRING;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_PRINTABLESTRING) {
            throw new KSBizException("Tag is not PrintableString (19)");
        }
        pRINTABLESTRING = getLen(d, pos);
        pos += pRINTABLESTRING.ret;
        checkLen(d, pos, pRINTABLESTRING.len);
        pRINTABLESTRING.dest = new byte[pRINTABLESTRING.len];
        System.arraycopy(d, pos, pRINTABLESTRING.dest, 0,
                pRINTABLESTRING.len);
        pos += pRINTABLESTRING.len;
        pRINTABLESTRING.ret = pos - cur_pos;
        return pRINTABLESTRING;
    }

    public static KSBizDerType dNumericString(byte[] d, int pos) throws KSBizException {
        KSBizDerType nUMERICSTRING;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_NUMERICSTRING) {
            throw new KSBizException("Tag is not PrintableString (18)");
        }
        nUMERICSTRING = getLen(d, pos);
        pos += nUMERICSTRING.ret;
        checkLen(d, pos, nUMERICSTRING.len);
        nUMERICSTRING.dest = new byte[nUMERICSTRING.len];
        System.arraycopy(d, pos, nUMERICSTRING.dest, 0,
                nUMERICSTRING.len);
        pos += nUMERICSTRING.len;
        nUMERICSTRING.ret = pos - cur_pos;
        return nUMERICSTRING;
    }

    public static KSBizDerType dIA5STRING(byte[] d, int pos) throws KSBizException {
        KSBizDerType iA5STRING;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_IA5STRING) {
            throw new KSBizException("Tag is not IA5STRING (22)");
        }
        iA5STRING = getLen(d, pos);
        pos += iA5STRING.ret;
        checkLen(d, pos, iA5STRING.len);
        iA5STRING.dest = new byte[iA5STRING.len];
        System.arraycopy(d, pos, iA5STRING.dest, 0, iA5STRING.len);
        pos += iA5STRING.len;
        iA5STRING.ret = pos - cur_pos;
        return iA5STRING;
    }

    public static KSBizDerType dUTF8String(byte[] d, int pos) throws KSBizException {
        KSBizDerType uTF8STRING;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_UTF8STRING) {
            throw new KSBizException("Tag is not UTF8String (12)");
        }
        uTF8STRING = getLen(d, pos);
        pos += uTF8STRING.ret;
        checkLen(d, pos, uTF8STRING.len);
        uTF8STRING.dest = new byte[uTF8STRING.len];
        System.arraycopy(d, pos, uTF8STRING.dest, 0, uTF8STRING.len);
        pos += uTF8STRING.len;
        uTF8STRING.ret = pos - cur_pos;
        return uTF8STRING;
    }

    /**
     * dest holds the encoded OID arcs as raw bytes; nothing here turns them into dotted numbers.
     */
    public static KSBizDerType dOBJECTIDENTIFIER(byte[] d, int pos) throws KSBizException {
        KSBizDerType oID;
        int cur_pos = pos;
        if (d[pos++] != DERTYPE_OBJECTIDENTIFIER) {
            throw new KSBizException("Tag is not OBJECTIDENTIFIER (6)");
        }
        oID = getLen(d, pos);
        pos += oID.ret;
        checkLen(d, pos, oID.len);
        oID.dest = new byte[oID.len];
        System.arraycopy(d, pos, oID.dest, 0, oID.len);
        pos += oID.len;
        oID.ret = pos - cur_pos;
        return oID;
    }

    public static KSBizDerType dENUMERATED(byte[] d, int pos) throws KSBizException {
        KSBizDerType eNUM;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_ENUMERATED) {
            throw new KSBizException("Tag is not ENUMERATED (10)");
        }
        eNUM = getLen(d, pos);
        pos += eNUM.ret;
        eNUM.num = d[pos++];
        eNUM.ret = pos - cur_pos;
        return eNUM;
    }

    /**
     * The time comes back as its raw character bytes in dest; no date parsing is done.
     */
    public static KSBizDerType dGeneralizedTime(byte[] d, int pos) throws KSBizException {
        KSBizDerType uTCTIME;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_GENERALIZEDTIME) {
            throw new KSBizException("Tag is not GENERALIZEDTIME");
        }
        uTCTIME = getLen(d, pos);
        pos += uTCTIME.ret;
        checkLen(d, pos, uTCTIME.len);
        uTCTIME.dest = new byte[uTCTIME.len];
        System.arraycopy(d, pos, uTCTIME.dest, 0, uTCTIME.len);
        pos += uTCTIME.len;
        uTCTIME.ret = pos - cur_pos;
        return uTCTIME;
    }

    /**
     * Consumes only the tag and length header: ret is the header size and len the body size, so
     * children start at pos + ret and the SEQUENCE ends at pos + ret + len, e.g. 30 82 01 2C gives
     * ret 4 and len 300.
     */
    public static KSBizDerType dSEQUENCE(byte[] d, int pos) throws KSBizException {
        KSBizDerType sEQ;
        int cur_pos = pos;
        if (d[pos++] != DERTYPE_SEQUENCE) {
            throw new KSBizException("Tag is not SEQUENCE (48)");
        }
        sEQ = getLen(d, pos);
        pos += sEQ.ret;
        sEQ.ret = pos - cur_pos;
        return sEQ;
    }

    /**
     * Same header-only decoding as dSEQUENCE, for tag 0x31.
     */
    public static KSBizDerType dSET(byte[] d, int pos) throws KSBizException {
        KSBizDerType sET;
        int cur_pos = pos;

        if (d[pos++] != DERTYPE_SET) {
            throw new KSBizException("Tag is not SET (49)");
        }
        sET = getLen(d, pos);
        pos += sET.ret;
        sET.ret = pos - cur_pos;
        return sET;
    }

    /**
     * Accepts any tag in the context-specific class and derives the tag number from the
     * constructed bit, e.g. 0x82 gives spec 2 and 0xA1 gives spec 1. Like dSEQUENCE it counts only
     * the header in ret and leaves len for the body.
     */
    public static KSBizDerType dCONTEXTSPECIFIC(byte[] d, int pos) throws KSBizException {
        KSBizDerType cONTEXTSPECIFIC;

        int cur_pos = pos;

        int tag_e = cint(d[pos++]);
        int spec;
        // tag_e >>> 6 equals 2 only for tags 0x80 to 0xBF.
        if (tag_e >>> 6 != 2) {
            throw new KSBizException("Tag >> 6 is not 0x02");
        }
        // tag_e >>> 5 is 4 for 0x80 to 0x9F, primitive, and 5 for 0xA0 to 0xBF, constructed.
        if ((tag_e >>> 5) == 4) {
            spec = tag_e - 0x80;
        } else {
            spec = tag_e - 0xa0;
        }

        cONTEXTSPECIFIC = getLen(d, pos);
        pos += cONTEXTSPECIFIC.ret;
        cONTEXTSPECIFIC.ret = pos - cur_pos;
        cONTEXTSPECIFIC.spec = spec;
        return cONTEXTSPECIFIC;
    }

    /**
     * Decodes the header like dCONTEXTSPECIFIC and also copies the body into dest after a bounds
     * check, but ret still counts only the header, so a caller skipping the element must add len
     * itself.
     */
    public static KSBizDerType dCONTEXTSPECIFIC_EX(byte[] d, int pos) throws KSBizException {
        KSBizDerType cONTEXTSPECIFIC;
        int cur_pos = pos;

        int tag_e = cint(d[pos++]);
        int spec;
        if (tag_e >>> 6 != 2) {
            throw new KSBizException("Tag >> 6 is not 0x02");
        }
        if ((tag_e >>> 5) == 4) {
            spec = tag_e - 0x80;
        } else {
            spec = tag_e - 0xa0;
        }
        cONTEXTSPECIFIC = getLen(d, pos);
        pos += cONTEXTSPECIFIC.ret;
        cONTEXTSPECIFIC.ret = pos - cur_pos;
        cONTEXTSPECIFIC.spec = spec;
        // content is taken right after the tag and the length bytes
        pos = cur_pos + cONTEXTSPECIFIC.ret;
        checkLen(d, pos, cONTEXTSPECIFIC.len);

        cONTEXTSPECIFIC.dest = new byte[cONTEXTSPECIFIC.len];
        System.arraycopy(d, pos, cONTEXTSPECIFIC.dest, 0, cONTEXTSPECIFIC.len);

        return cONTEXTSPECIFIC;
    }
}
