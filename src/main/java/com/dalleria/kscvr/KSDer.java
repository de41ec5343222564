/*
 * Builds and parses DER tag-length-value items as byte arrays. Encoders such as OCTETSTRING or
 * SEQUENCE pass their content to setTypeLen, which prepends the tag and a length field. Nested
 * structures are therefore built inside out, by wrapping children that are already encoded.
 * Decoders take a buffer and a start offset, check the tag byte, read the length with getLen and
 * return a KSDerType whose ret is the number of bytes consumed. The string-like decoders copy the
 * content into dest, while dSEQUENCE, dSET and dCONTEXTSPECIFIC count only the header, so the
 * caller steps into the children.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizUtil;

import java.io.Serializable;

public class KSDer implements Serializable {

	/**
	 * Tag bytes as they appear on the wire. SEQUENCE 48 (0x30) and SET 49 (0x31) already include
	 * the constructed bit 0x20, and 0xa0 is a constructed context-specific tag with number 0.
	 */
	public static final byte DERTYPE_BOOLEAN = 1;
	public static final byte DERTYPE_INTEGER = 2;
	public static final byte DERTYPE_BITSTRING = 3;
	public static final byte DERTYPE_OCTETSTRING = 4;
	public static final byte DERTYPE_NULL = 5;
	public static final byte DERTYPE_OBJECTIDENTIFIER = 6;
	public static final byte DERTYPE_ENUMERATED = 10;
	public static final byte DERTYPE_NUMERICSTRING = 18;
	public static final byte DERTYPE_PRINTABLESTRING = 19;
	public static final byte DERTYPE_IA5STRING = 22;
	public static final byte DERTYPE_UTCTIME = 23;
	public static final byte DERTYPE_GENERALIZEDTIME = 24;
	public static final byte DERTYPE_UTF8STRING = 12;
	public static final byte DERTYPE_SEQUENCE = 48;
	public static final byte DERTYPE_SET = 49;
	public static final byte DERTYPE_CONTEXTSPECIFIC = (byte)0xa0;
	
	
	/**
	 * Widens a byte without sign extension, so (byte)0x82 gives 130 rather than -126.
	 */
	public static int cint(byte b) {
		return 0x000000ff & b;
	}

	/**
	 * Returns 0 when all len bytes match, otherwise the 1-based position of the first difference.
	 * For example, a difference at offset 2 returns 3. It does not return an ordering sign.
	 */
	public static int byteCompare(byte[] src1, int start1, byte[] src2, int start2, int len) {
		for(int i = 0; i < len; i++) {
			if(src1[start1 + i] != src2[start2 + i]) return i + 1;
		}
		return 0;
	}
	
	/**
	 * Arrays of different lengths return the length difference, which is nonzero but may be
	 * negative. Arrays of equal length return 0 or the 1-based position of the first differing
	 * byte.
	 */
	public static int byteCompare(byte[] src1, byte[] src2) {
		int i = 0;
		if(src1.length != src2.length) return src1.length - src2.length;
		for(i = 0; i < src1.length; i++) {
			if(src1[i] != src2[i]) return i + 1;
		}
		
		return 0;
	}
	
	/**
	 * Lengths below 128 take the short form, a single byte. Larger lengths take 0x81 to 0x84
	 * followed by one to four big-endian bytes. For example, 300 gives 82 01 2C with len 3.
	 */
	public static KSDerType setLen(int len) {
		/* Encodes len as a DER length field into dest; len holds the field's byte count */
		KSDerType derType = new KSDerType();
		

		if(len < 128) {
			derType.len = 1;
			derType.dest	= new byte[1];
			derType.dest[0] = (byte)(len % 256);
		} else if (len >= 128 && len < 256) {
			derType.len = 2;
			derType.dest	= new byte[2];
			derType.dest[0]	= (byte)0x81;
			derType.dest[1]	= (byte)(len % 256);
		} else if (len >= 256 && len < 256*256) {
			derType.len = 3;
			derType.dest	= new byte[3];
			derType.dest[0]	= (byte)0x82;
			derType.dest[1]	= (byte)(len / 256);
			derType.dest[2]	= (byte)(len % 256);
		} else if (len >= 256*256 && len < 256*256*256) {
			derType.len = 4;
			derType.dest	= new byte[4];
			derType.dest[0]	= (byte)0x83;
			derType.dest[1]	= (byte)(len >>> 16);
			derType.dest[2]	= (byte)(len >>> 8);
			derType.dest[3]	= (byte)len;
		} else {
			derType.len	= 5;
			derType.dest	= new byte[5];

			derType.dest[0] = (byte)0x84;
			derType.dest[1] = (byte)(len >>> 24);
			derType.dest[2] = (byte)(len >>> 16);
			derType.dest[3] = (byte)(len >>> 8);
			derType.dest[4] = (byte)(len);
		}
		return derType;
	}

	/**
	 * The first byte is the length itself when it is below 128. The long-form prefixes 0x81 to
	 * 0x83 read one to three following bytes, big-endian, and any other long-form prefix reads
	 * four. For example, 82 01 2C at start gives len 300 and ret 3. No bounds are checked here, so
	 * the caller must have the bytes available; the decoders call checkLen afterwards.
	 */
	public static KSDerType getLen(byte[] src, int start) {
		/* Decodes the DER length field at start; ret is the number of bytes it occupies */
		KSDerType len = new KSDerType();
		int j = start;

		len.len = 0;

		if(cint(src[start]) < 128) {
			j++; len.len = cint(src[start]);
		} else {
			j++;
			int len_len = cint(src[start]);
			if(len_len == 0x81) {
				len.len = cint(src[j++]);
			} else if(len_len == 0x82) {
				len.len = cint(src[j++]); len.len<<=8;
				len.len += cint(src[j++]);
			} else if(len_len == 0x83) {
				len.len = cint(src[j++]); len.len<<=8; len.len<<=8;
				len.len += cint(src[j++]) << 8;
				len.len += cint(src[j++]);
			} else {
				// A four-byte length whose top bit is set lands in the int sign bit and becomes
				// negative; checkLen rejects that.
				len.len = cint(src[j++]); len.len<<=8; len.len<<=8; len.len<<=8; 
				len.len += cint(src[j++]) << 8 << 8;
				len.len += cint(src[j++]) << 8;
				len.len += cint(src[j++]);
			}
		}
		
		len.ret = j - start;
		return len;
	}

	/**
	 * Compares len with src.length - offset rather than adding offset + len, so a huge len cannot
	 * overflow past the check. A negative len, such as one from a four-byte length field, is also
	 * refused.
	 */
	private static void checkLen(byte[] src, int offset, int len) throws KSException {
		if(len < 0 || offset < 0 || offset > src.length || len > src.length - offset)
			throw new KSException("Invalid length: " + len);
	}

	
	
	/* Encoding Interface */	

	
	public static byte[] setTypeLen(byte type, byte[] src) {
		// Wraps the whole array.
		return setTypeLen(type, src, src.length);
	}
	/**
	 * The header takes 2 to 6 bytes depending on len. For example, len 200 gives the header type,
	 * 0x81, 0xC8 and a total of 203. Only the first len bytes of src are copied, so len must not
	 * exceed src.length.
	 */
	public static byte[] setTypeLen(byte type, byte[] src, int len) {
		/* Builds tag + length field + the first len bytes of src */
		int total, j=0;
		byte[] dest = null;

		if(len < 128) {
			total	= len + 2;
			dest	= new byte[total];
			dest[j++]	= type;
			dest[j++]	= (byte)(len % 256);
		} else if (len >= 128 && len < 256) {
			total	= len + 3;
			dest	= new byte[total];
			dest[j++] = type;
			dest[j++] = (byte)0x81;
			dest[j++] = (byte)(len % 256);
		} else if (len >= 256 && len < 256*256) {
			total	= len + 4;
			dest	= new byte[total];
			dest[j++] = type;
			dest[j++] = (byte)0x82;
			dest[j++] = (byte)(len / 256);
			dest[j++] = (byte)(len % 256);
		} else if (len >= 256*256 && len < 256*256*256) {
			total	= len + 5;
			dest	= new byte[total];
			dest[j++] = type;
			dest[j++] = (byte)0x83;
			dest[j++] = (byte)(len >>> 16);
			dest[j++] = (byte)(len >>> 8);
			dest[j++] = (byte)len;
		} else {
			total	= len + 6;
			dest	= new byte[total];
			dest[j++] = type;
			dest[j++] = (byte)0x84;
			dest[j++] = (byte)(len >>> 24);
			dest[j++] = (byte)(len >>> 16);
			dest[j++] = (byte)(len >>> 8);
			dest[j++] = (byte)len;
		}
		System.arraycopy(src, 0, dest, j, len);
		
		return dest;
	}

	
	/**
	 * Prepends the unused-bits count as the first content byte. For example, two data bytes with
	 * unusedBit 0 give 03 03 00 b1 b2.
	 */
	public static byte[] BITSTRING(byte[] in, int unusedBit) {
		byte[] dest = new byte[in.length + 1];
		dest[0] = (byte)unusedBit;
		System.arraycopy(in, 0, dest, 1, in.length);
		return setTypeLen(DERTYPE_BITSTRING, dest);
	}
	
	public static byte[] OCTETSTRING(byte[] src) {
		return setTypeLen(DERTYPE_OCTETSTRING, src);
	}
	
	public static byte[] PrintableString(byte[] src) {
		return setTypeLen(DERTYPE_PRINTABLESTRING, src);
	}
	
	public static byte[] UTF8String(byte[] src) {
		return setTypeLen(DERTYPE_UTF8STRING, src);
	}

	public static byte[] NumericString(byte[] src) {
		return setTypeLen(DERTYPE_NUMERICSTRING, src);
	}
	
	
	
	/**
	 * Produces the shortest two's-complement content. The code treats one as four bytes, most
	 * significant first, and skips leading zero bytes. Negative values keep all four bytes because
	 * their leading bytes are 0xFF: -1 gives 02 04 FF FF FF FF.
	 */
	public static byte[] INTEGER(int data) {
		int j;
		byte[] one = KSBizUtil.intToByte(data);
		
		// Zero would otherwise have all four bytes stripped and end up with empty content, so it
		// gets the single content byte 00.
		if(data == 0)  {
			byte[] dest	= new byte[3];
			dest[0] = DERTYPE_INTEGER;
			dest[1] = 1;
			dest[2] = 0;
			
			return dest;
		}
		for(j = 0; j < 4; j++) {
			if(one[j] != 0) break;
		}
		// Keeps one 00 byte when a positive value's first kept byte has its high bit set, so it is
		// not read back as negative. For example, 128 is 00 00 00 80, j goes from 3 to 2, and the
		// result is 02 02 00 80.
		if(data > 0 && one[j] < 0) j--;
		byte[] dest = new byte[6 - j];
		dest[0] = DERTYPE_INTEGER;
		dest[1] = (byte) (4 - j);
		System.arraycopy(one, j, dest, 2, 4 - j);
		
		return dest;
	}
	
	/**
	 * Stores only the low 8 bits of data in one content byte, so 300 is written as 0x2C.
	 */
	public static byte[] ENUMERATED(int data) {
		byte[] dest = new byte[3];
		
		dest[0] = DERTYPE_ENUMERATED;
		dest[1] = (byte) 0x01;
        dest[2] = (byte) data;
        
		return dest;
	}

	public static byte[] SEQUENCE(byte[] src) {
		return setTypeLen(DERTYPE_SEQUENCE, src);
	}
	
	public static byte[] SET(byte[] src) {
		return setTypeLen(DERTYPE_SET, src);
	}
	
	/**
	 * Subtracting 96 and casting to a byte is the same as adding 0xA0 modulo 256. So num 0 gives
	 * tag 0xA0 and num 1 gives 0xA1: constructed, context-specific tags.
	 */
	public static byte[] CONTEXTSPECIFIC(byte[]src ,byte num) {
		return setTypeLen((byte)(num-32-64), src);
	}
	
	/**
	 * Adding 128 gives tag 0x80 + num, for example 0x82 for num 2: primitive, context-specific
	 * tags.
	 */
	public static byte[] CONTEXTSPECIFIC0(byte[]src ,byte num){
		return setTypeLen((byte)(num+32+64+32), src);
	}
	
	
    
    /* Decoding Interface */
    
	public static KSDerType dBOOLEAN(byte[] src, int start) throws KSException {
			
		// Requires tag 1 and a length byte of exactly 1. Any nonzero content byte reads as true,
		// and ret is always 3.
		KSDerType boolType = new KSDerType();
		int j = start;
			
		if(src[j++] != DERTYPE_BOOLEAN) throw new KSException("Tag is not BOOLEAN (1)");
		if(src[j++] != 1)		throw new KSException("Invalid boolean length");
	            
        if (src[j++] == 0x00)	boolType.bool = false;
	    else				boolType.bool = true;
		boolType.ret = j - start;

		return boolType;
	}
	
	/**
	 * Copies the content into dest and also folds it big-endian into num, treating each byte as
	 * unsigned. For example, 02 02 01 00 gives num 256 and ret 4, while 02 01 FF gives 255, not
	 * -1. num fits the value only when the content is at most 4 bytes.
	 */
	public static KSDerType dINTEGER(byte[] src, int start) throws KSException {
		int j=start;
		
		if(src[j++] != 0x02) throw new KSException("Tag is not INTEGER (2)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		len.dest	= new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);
		
		for(int i = 1; i <= len.len; i++) {
			len.num += ((src[j++] & 255) << (8*(len.len-i)));
		}
		
		len.ret = j - start;
		return len;
	}
	
	public static KSDerType dBITSTRING(byte[] src, int start) throws KSException {
		int j=start;

		if(src[j++] != DERTYPE_BITSTRING) throw new KSException("Tag is not BITSTRING (3)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		// A zero length is refused because the unused-bits byte must be present.
		if(len.len < 1) throw new KSException("Invalid length: " + len.len);
		checkLen(src, j, len.len);

		len.unusedBit = src[j++];
		// After this step, len and dest cover only the bit data, without the unused-bits byte.
		len.len--;
		len.dest	= new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);		
		j += len.len;

		len.ret = j - start;
		return len;
	}
	
	/**
	 * Same pattern as the other string decoders: check the tag, read the length, check the bounds,
	 * copy the content into dest, and set ret to the tag plus the length field plus the content.
	 */
	public static KSDerType dOCTETSTRING(byte[] src, int start) throws KSException {
		int j = start;

		if(src[j++] != 4) throw new KSException("Tag is not OCTETSTRING (4)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		
		len.dest = new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);

		j += len.len;
		len.ret = j - start;
		return len;
	}
	
	public static KSDerType dPrintableString(byte[] src, int start) throws KSException
	{
		int j = start;
		  
		if(src[j++] != 19) throw new KSException("Tag is not PrintableString (19)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		
		len.dest	= new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);

		j += len.len;
		len.ret = j - start;
		return len;
	}
	public static KSDerType dNumericString(byte[] src, int start) throws KSException
	{
		int j = start;
		  
		if(src[j++] != 18) throw new KSException("Tag is not PrintableString (18)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		
		len.dest	= new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);

		j += len.len;
		len.ret = j - start;
		return len;
	}
	
	public static KSDerType dIA5STRING(byte[] src, int start) throws KSException
	{
		int j = start;
		if(src[j++] != DERTYPE_IA5STRING) throw new KSException("Tag is not IA5STRING (22)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		len.dest = new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);
		j += len.len;
		len.ret = j - start;
		return len;
	}
	
	public static KSDerType dUTF8String(byte[] src, int start) throws KSException
	{
		int j = start;
		if(src[j++] != DERTYPE_UTF8STRING) throw new KSException("Tag is not UTF8String (12)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		len.dest = new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);
		j += len.len;
		len.ret = j - start;
		return len;
	}
	
	public static KSDerType dOBJECTIDENTIFIER(byte[] src, int start) throws KSException
	{
		int j = start;
		if(src[j++] != DERTYPE_OBJECTIDENTIFIER) throw new KSException("Tag is not OBJECTIDENTIFIER (6)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);
		len.dest = new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);
		j += len.len;
		len.ret = j - start;
		return len;
	}
	
	/**
	 * Reads only the first content byte, sign-extended, so 0x80 gives -128. ret counts the tag,
	 * the length field and that one byte.
	 */
	public static KSDerType dENUMERATED(byte[] src, int start) throws KSException
	{
		int j = start;
		if(src[j++] != DERTYPE_ENUMERATED) throw new KSException("Tag is not ENUMERATED (10)");
		KSDerType len = getLen(src, j);
		j += len.ret;
		len.num = (int)src[j++];
		len.ret = j - start;
		return len;
	}
		
	public static KSDerType dGeneralizedTime(byte[] src, int start) throws KSException {
		int j=start;

		if(src[j++] != DERTYPE_GENERALIZEDTIME) throw new KSException("Tag is not GENERALIZEDTIME but " + src[j-1]);
		KSDerType len = getLen(src, j);
		j += len.ret;
		checkLen(src, j, len.len);

		len.dest = new byte[len.len];
		System.arraycopy(src, j, len.dest, 0, len.len);
		j += len.len;

		len.ret = j - start;
		return len;
	}
	
	/**
	 * Leaves j at the tag and does not skip the content. ret covers only the header, so the caller
	 * advances by ret to reach the first element and uses len to find where the sequence ends.
	 */
	public static KSDerType dSEQUENCE(byte[] src, int start) throws KSException {
		int j=start;

		if(src[j++] != DERTYPE_SEQUENCE) throw new KSException("Tag is not SEQUENCE (48)");
		KSDerType len = getLen(src, j);
		// getLen counted only the length field; this adds the tag byte.
		len.ret++;
		return len;
	}
	public static KSDerType dSET(byte[] src, int start) throws KSException {
		int j=start;

		if(src[j++] != DERTYPE_SET) throw new KSException("Tag is not SET (49)");
		KSDerType len = getLen(src, j);
		len.ret++;
		return len;
	}
	/**
	 * Requires the class bits 10 (0x80 to 0xBF). Primitive tags (top three bits 100) have 0x80
	 * subtracted and constructed tags have 0xa0 subtracted, so spec holds the tag number: 0x81
	 * gives 1 and 0xA3 gives 3. Like dSEQUENCE, ret covers only the header.
	 */
	public static KSDerType dCONTEXTSPECIFIC(byte[] src, int start) throws KSException {
		
		int i, j=start;
		int num = cint(src[j++]);

		if(num >>> 6 != 0x02) throw new KSException("Tag >> 6 is not 0x02");

		i = 255 & num;
		num = i >>> 5;

		if(num == 4) i-= 0x80;
		else i-= 0xa0;

		KSDerType len = getLen(src, j);
		len.ret++;
		len.spec = i;
		return len;
	}
}
