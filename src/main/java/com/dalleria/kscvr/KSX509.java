/*
 * Parses a DER-encoded X.509 certificate into fields by moving one byte cursor through it in the
 * fixed order Certificate, TBSCertificate, SignatureAlgorithm, SignatureValue. Each d-method reads
 * one element at the given offset, stores what it decodes in instance fields, and returns the
 * number of bytes it consumed so the caller can advance its cursor. The methods must therefore be
 * called in the certificate's field order. Primitive elements are decoded by KSDer, names by
 * KSBizX501Name, and the [3] extensions by KSX509Extension. Algorithm identifiers are recognised
 * by comparing raw bytes against KSBizOid constants rather than by decoding the OID.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizX501Name;

public class KSX509 {
	/**
	 * dSignature stores these labels in signatureAlgorithm when the TBSCertificate signature field
	 * matches the corresponding KSBizOid encoding.
	 */
	public final static String SignatureAlgorithmShaRsa = "sha1RSA";
	public final static String SignatureAlgorithmSha256Rsa = "sha256RSA";
	public final static String SignatureAlgorithmMd5Rsa = "md5RSA";
	
	/**
	 * One-based: dVersion stores the encoded INTEGER plus one, so an encoded 2 gives 3.
	 */
	protected int version;
	/**
	 * The complete serial-number element, tag and length included, copied straight from the input.
	 */
	protected byte[] serialNumberDer;
	protected byte[] serialNumberByte;
	protected int serialNumber;
	/**
	 * Keeps its initial value until dSignature runs, which then sets one of the labels above or
	 * "Unknown".
	 */
	protected String signatureAlgorithm = "empty";
	protected byte[] signatureAlgorithmOid;
	protected KSBizX501Name issuer;
	
	protected KSBizX501Name subject;
	protected KSX509Extension extension;
	
	protected byte[] subjectDer;
	/**
	 * notBefore and notAfter hold the Validity times after toGeneralizedTime has shifted them, as
	 * ASCII bytes in the form YYMMDDHHMMSSZ.
	 */
	protected byte[] notBefore;
	public byte[] notAfter;
	protected byte[] subjectPublicKey;
	protected byte[] issuerDer;
	
	protected byte[] issuerUniqueID;
	protected byte[] subjectUniqueID;
	
	protected byte[] signatureValue;
	/**
	 * The whole TBSCertificate encoding, header included, which is the byte range an X.509
	 * signature is computed over.
	 */
	protected byte[] tbsCertificate;
	
	/**
	 * Leaves every field at its default, so CerificateStructure must be called before any field is
	 * read.
	 */
	public KSX509() {
		
	}

	public KSX509(byte[] src) throws KSException {
 		CerificateStructure(src);
	}
	
	/**
	 * Parses a whole certificate starting at offset 0. Only the outer SEQUENCE header is added to
	 * the cursor, because the three parts that follow lie inside it. A KSException from any step
	 * ends the parse, and fields set by earlier steps keep their values.
	 */
	public void CerificateStructure(byte[] src) throws KSException {
		int pos = 0;
		int ret = 0;
		
		KSDerType derType = null;
		
		derType = KSDer.dSEQUENCE(src, pos);    	// Certificate , S
		pos += derType.ret;
		ret = dTBSCertificate(src, pos);    		// TbsCertificate
		pos += ret;
		ret = dSignatureAlgorithm(src, pos);    	// SignatureAlgorithm
		pos += ret;
		ret = dSignatureValue(src, pos);    		// SignatureValue
		pos += ret;
	} 
	
	/**
	 * Returns the TBSCertificate's total size in bytes, so the caller can reach
	 * SignatureAlgorithm. The mandatory fields are read in their fixed order, and then up to three
	 * optional tagged fields.
	 */
	public int dTBSCertificate(byte[] src, int pos) throws KSException {
		int ret = 0;
		int pos1 = 0;

		KSDerType derType = null;
		
		derType = KSDer.dSEQUENCE(src, pos);
		// The code relies on dSEQUENCE's ret being the header size and len the content size, so
		// ret+len covers the whole element.
		tbsCertificate = new byte[derType.ret+derType.len];
		System.arraycopy(src, pos, tbsCertificate, 0, derType.ret+derType.len);
		
		// S, 1, 2, ~
		pos1 = pos + derType.ret;
		int len1 = derType.len;
		
		pos1 += dVersion(src, pos1);			// Version
		pos1 += dSerialNumber(src, pos1);		// SerialNumber
		pos1 += dSignature(src, pos1);			// Signature
		pos1 += dIssuer(src, pos1);				// Issuer
		pos1 += dValidity(src, pos1);			// Validity
		pos1 += dSubject(src, pos1);			// Subject
		pos1 += dSubjectPublicKeyInfo(src, pos1);// SubjectPublicKeyInfo
		
		// An optional field is read only while the bytes consumed since the SEQUENCE tag are below
		// its content length. The three checks allow one read each for [1], [2] and [3].
		if((pos1-pos) < len1)
		{			
			pos1 += dOptional(src, pos1);		// IssuerUniqueID, SubjectUniqueID, [3] Extensions 
		}
		
		if((pos1-pos) < len1)
		{
			pos1 += dOptional(src, pos1);		// IssuerUniqueID, SubjectUniqueID, [3] Extensions 
		}
		
		if((pos1-pos) < len1)
		{
			pos1 += dOptional(src, pos1);		// IssuerUniqueID, SubjectUniqueID, [3] Extensions 
		}
		
		ret = pos1 - pos;
		return ret;
	}
	
	/**
	 * Dispatches on the context-specific tag number: 1 and 2 read the unique-ID BIT STRINGs, and 3
	 * reads the extensions. Any other tag throws. The return value counts the tag header as well
	 * as the field.
	 */
	public int dOptional(byte[] src, int pos) throws KSException {
 		int ret = 0;
		int pos1 = 0;

		KSDerType derType = null;
		
		// IssuerUniqueID, SubjectUniqueID, [3] Extensions 
		derType = KSDer.dCONTEXTSPECIFIC(src, pos);
		
		pos1 = pos +derType.ret;

		if(derType.spec == 1) {
			pos1 += dIssuerUniqueID(src, pos1);		// IssuerUniqueID
		} else if(derType.spec == 2) {
			pos1 += dSubjectUniqueID(src, pos1);	// SubjectUniqueID
		} else if(derType.spec == 3) {
			// KSX509Extension parses from the content of [3], and its ret is the number of bytes
			// it consumed. A second [3] would replace the stored extensions.
			extension = new KSX509Extension(src, pos1);
			pos1 = pos1 + extension.ret;
		}
		else {
			throw new KSException("Invalid Tag");
		}
		ret = pos1 - pos;
		return ret;
	}
	
	public int dVersion(byte[] src, int pos) throws KSException {
		int ret = 0;
		KSDerType derType = null;
		
		// Throws unless the tag number is 0, so a TBSCertificate without the explicit version
		// field is rejected.
		derType = KSDer.dCONTEXTSPECIFIC(src, pos);
		if(derType.spec != 0) {
			throw new KSException("Tag is not constructed type");
		}
		
		int pos1 = pos + derType.ret;		// S, value
		derType = KSDer.dINTEGER(src, pos1);	// version
		version = derType.num+1;
		// dINTEGER's ret is treated as the whole INTEGER size, so this is the [0] header plus the
		// INTEGER.
		ret = pos1 + derType.ret - pos;
		
		return ret;
	}

	public int dSerialNumber(byte[] src, int pos) throws KSException {
		int ret = 0;
		KSDerType derType = null;
		derType = KSDer.dINTEGER(src, pos);		// serial number
		serialNumberByte = derType.dest;
		serialNumber = derType.num;
		
		// Equals derType.ret, the INTEGER's total encoded size, because pos cancels out.
		ret = pos + derType.ret - pos ;
		
		serialNumberDer = new byte[ret];
		System.arraycopy(src,  pos, serialNumberDer, 0, ret);
		return ret;
	}

	/**
	 * A constant is matched as a byte prefix at pos. On a match the cursor skips the constant's
	 * length, so each constant must hold the entire encoded AlgorithmIdentifier.
	 */
	public int dSignature(byte[] src, int pos) throws KSException {
		//Signature
		KSDerType dsTyep;

		if(KSDer.byteCompare(KSBizOid.SHA1WithRSAEncryption, 0, src, pos, KSBizOid.SHA1WithRSAEncryption.length) == 0) {
			signatureAlgorithm = SignatureAlgorithmShaRsa;
			signatureAlgorithmOid = KSBizOid.SHA1WithRSAEncryption;
			return KSBizOid.SHA1WithRSAEncryption.length;
		} else if(KSDer.byteCompare(KSBizOid.SHA256WithRSAEncryption, 0, src, pos, KSBizOid.SHA256WithRSAEncryption.length) == 0) {
			signatureAlgorithm = SignatureAlgorithmSha256Rsa;
			signatureAlgorithmOid = KSBizOid.SHA256WithRSAEncryption;
			return KSBizOid.SHA256WithRSAEncryption.length;
		} else if(KSDer.byteCompare(KSBizOid.MD5WithRSAEncryption, 0, src, pos, KSBizOid.MD5WithRSAEncryption.length) == 0) {
			signatureAlgorithm = SignatureAlgorithmMd5Rsa;
			signatureAlgorithmOid = KSBizOid.MD5WithRSAEncryption;
			return KSBizOid.MD5WithRSAEncryption.length;
		}
		else {
			// signatureAlgorithmOid keeps its previous value, and the whole AlgorithmIdentifier
			// SEQUENCE is skipped.
			signatureAlgorithm = "Unknown";
			dsTyep = KSDer.dSEQUENCE(src, pos);
			return dsTyep.ret + dsTyep.len;
		}
	}

	/**
	 * KSBizX501Name decodes the Name at pos. Its getNameLen sets both the size of the raw copy
	 * kept in issuerDer and the number of bytes consumed.
	 */
	public int dIssuer(byte[] src, int pos) throws KSException {
		
		issuer = new KSBizX501Name(src, pos);
		issuerDer = new byte[issuer.getNameLen()];
		System.arraycopy(src, pos, issuerDer, 0, issuer.getNameLen());
	
		return issuer.getNameLen();
	}

	/**
	 * The Validity SEQUENCE contributes only its header; the two times are then read one after
	 * another.
	 */
	public int dValidity(byte[] src, int pos) throws KSException {
		int ret = 0;
		int pos1 = 0;
		KSDerType derType = null;
		byte[] derTime = null;
		
		derType = KSDer.dSEQUENCE(src, pos);

		pos1 = pos + derType.ret;
		derTime = dUTCTime(src, pos1);
		notBefore = toGeneralizedTime(derTime);
		
		// The cursor skips the tag byte, the length byte and the content. This relies on the
		// converted time, always 13 bytes, having the same length as the encoded content.
		pos1 = pos1 + notBefore.length + 2;
		derTime = dUTCTime(src, pos1);
		notAfter = toGeneralizedTime(derTime);
		
		pos1 = pos1 + notAfter.length + 2;
		ret = pos1 - pos;
		return ret;
	}
	
	/**
	 * Reads a one-byte tag and a one-byte length and returns only the content bytes. Any tag other
	 * than 23 throws. The length byte is signed, so only short-form lengths below 128 are handled.
	 */
	public byte[] dUTCTime(byte[] src, int pos) throws KSException {
		int pos1 = 0;
		int len = 0;
		byte[] ret = null;
		
		pos1 = pos;
		
		byte pri = src[pos1++];
		if(pri != 23) {		// UTCTime tag
			throw new KSException("Tag is not UTCTime");
		}
		len = src[pos1++];
		ret = new byte[len];
		System.arraycopy(src, pos1, ret, 0, len);
		
		return ret;
	}
	
	// Shifts the UTCTime by +9 hours, carrying into day, month and year
    private static byte[] toGeneralizedTime(byte[] date) {
        // Expects at least 12 ASCII digits YYMMDDHHMMSS. The year is always read as 20YY, only two
        // digits are written back, and 'Z' is appended. Example: 231231200000Z gives hour 29,
        // which becomes 5 with a day carry. Day 32 exceeds December's 31, so it becomes day 1 with
        // a month carry. Month 13 becomes 1 and the year becomes 2024, yielding 240101050000Z.
        String p = new String(date);
        String before = null;
        
        int year = Integer.parseInt("20" + p.substring(0, 2));
        int month = Integer.parseInt(p.substring(2, 4));
        int day = Integer.parseInt(p.substring(4, 6));
        int hour = Integer.parseInt(p.substring(6, 8));
        int minute = Integer.parseInt(p.substring(8, 10));
        int sec = Integer.parseInt(p.substring(10, 12));
        int maxDay = 0;
        
        int plusMin = 0;
        
        // The hour is below 24 before 9 is added, so the shift carries at most one day.
        if((hour + 9) >= 24) {
        	hour = hour + 9 - 24;
        	plusMin = 1;
        }
        else {
        	hour += 9;
        }

        // maxDay is the length of the original month, which is the only month a one-day carry can
        // pass.
        if( month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)
        {
        	maxDay = 31;
        }
        else if(month == 2) {
        	// Years divisible by 400 are leap years, other centuries are not, and other multiples
        	// of 4 are. For example, 2100 gives 28 days.
        	if(year%4==0 && year%100==0 && year%400==0)	{
        		maxDay = 29;
        	}
        	else if(year%4==0 && year%100==0) {
        		maxDay = 28;
        	}
        	else if(year%4==0) {
        		maxDay = 29;
        	}
        	else {
        		maxDay = 28;
        	}
        }
        else {
        	maxDay = 30;
        }
        
        day += plusMin;
        if(day - maxDay > 0) {
        	day -= maxDay;
        	plusMin = 1;
        }
        else {
        	plusMin = 0;
        }
        
        month += plusMin;
        if (month - 12 > 0) {
        	month = 1;
        	plusMin = 1;
        }
        else {
        	plusMin = 0;
        }
        
        // The year is applied after the carry, reduced to two digits and zero-padded, so 2024
        // gives 24 and 2005 gives 05.
        before = Integer.toString((year += plusMin)%100);
        if(before.length() == 1) {
        	before = "0" + before;
        }
        
        String beforeMonth = Integer.toString(month);
        if(beforeMonth.length() == 1) {
        	beforeMonth = "0" + beforeMonth;
        }
        
        String beforeDay = Integer.toString(day);
        if(beforeDay.length() == 1) {
        	beforeDay = "0" + beforeDay;
        }
        
        String beforeHour = Integer.toString(hour);
        if(beforeHour.length() == 1) {
        	beforeHour = "0" + beforeHour;
        }
        
        String beforeMin = Integer.toString(minute);
        if(beforeMin.length() == 1) {
        	beforeMin = "0" + beforeMin;
        }
        
        String beforeSec = Integer.toString(sec);
        if(beforeSec.length() == 1) {
        	beforeSec = "0" + beforeSec;
        }

        before += beforeMonth + beforeDay + beforeHour + beforeMin +beforeSec + 'Z';
        
        return before.getBytes();
    }

	/**
	 * Works like dIssuer: the raw Name encoding is copied into subjectDer, and its length is
	 * returned as the bytes consumed.
	 */
	public int dSubject(byte[] src, int pos) throws KSException {
		
		subject = new KSBizX501Name(src, pos);
		
		subjectDer = new byte[subject.getNameLen()];
		System.arraycopy(src, pos, subjectDer, 0, subject.getNameLen());
		return subject.getNameLen();
	} 
	
	/**
	 * After the SubjectPublicKeyInfo header, the algorithm part is either matched whole against
	 * one constant or passed to the KCDSA reader. Then the key BIT STRING's content is copied into
	 * subjectPublicKey.
	 */
	public int dSubjectPublicKeyInfo(byte[] src, int pos) throws KSException {
		int len = 0;
		int pos1 = 0;
		
		KSDerType derType = null;
		
		derType = KSDer.dSEQUENCE(src, pos);
		
		pos1 = pos + derType.ret;

		if( KSDer.byteCompare(KSBizOid.subjectPublicKeyInfo, 0, src, pos1, KSBizOid.subjectPublicKeyInfo.length) == 0) {
			pos1 += KSBizOid.subjectPublicKeyInfo.length;
		}
		else {
			pos1 += dSubjectPublicKeyInfoKcdsa(src, pos1);
		}

		// dBITSTRING's ret is treated as the whole BIT STRING size, so len runs from the
		// SubjectPublicKeyInfo tag to the end of the key.
		derType = KSDer.dBITSTRING(src, pos1);
		subjectPublicKey = new byte[derType.len];

		System.arraycopy(derType.dest, 0, subjectPublicKey, 0, derType.len);

		len = pos1 + derType.ret - pos;

		return len;
	} 

	/**
	 * Reads an AlgorithmIdentifier whose OID must match the KCDSA constant, or it throws. The
	 * parameters SEQUENCE that follows is skipped whole without being decoded. Returns the bytes
	 * consumed from pos, header included.
	 */
	public int dSubjectPublicKeyInfoKcdsa(byte[] src, int pos) throws KSException {
		int len = 0;
		int pos1 = 0;
		KSDerType derType = null;
		
		derType = KSDer.dSEQUENCE(src, pos);		//SEQUENCE
		pos1 += pos + derType.ret;
		
		if(KSDer.byteCompare(KSBizOid.subjectPublicKeyInfoKcdsa, 0, src, pos1, KSBizOid.subjectPublicKeyInfoKcdsa.length) == 0) {
			pos1 += KSBizOid.subjectPublicKeyInfoKcdsa.length;
		}
		else {
			throw new KSException("Not supported oid");
		}

		derType = KSDer.dSEQUENCE(src, pos1);		//SEQUENCE
		len += derType.ret + derType.len;
		pos1 += len;
		return pos1 - pos;
	}

	public int dIssuerUniqueID(byte[] src, int pos) throws KSException {
		int len = 0;
		KSDerType derType = null;

		derType = KSDer.dBITSTRING(src, pos);
		issuerUniqueID = new byte[derType.len];
		System.arraycopy(derType.dest, 0, issuerUniqueID, 0, derType.len);
		
		len = pos + derType.ret - pos;
		return len;
	}

	public int dSubjectUniqueID(byte[] src, int pos) throws KSException {
		int len = 0;
		KSDerType derType = null;
		
		derType = KSDer.dBITSTRING(src, pos);
		subjectUniqueID = new byte[derType.len];
		System.arraycopy(derType.dest, 0, subjectUniqueID, 0, derType.len);
		
		len = pos + derType.ret - pos;
		return len;
	} 

	/**
	 * Matches only the SHA-1 with RSA constant. Any other value is skipped as one SEQUENCE.
	 * Nothing is stored here, so the algorithm fields come only from the TBSCertificate's
	 * signature field.
	 */
	public int dSignatureAlgorithm(byte[] src, int pos) throws KSException {
		//AlgorithmIdentifier
		KSDerType dsTyep;

		if(KSDer.byteCompare(KSBizOid.SHA1WithRSAEncryption, 0, src, pos, KSBizOid.SHA1WithRSAEncryption.length) == 0) {
			return KSBizOid.SHA1WithRSAEncryption.length;
		}
		else {
			dsTyep = KSDer.dSEQUENCE(src, pos);
			return dsTyep.ret + dsTyep.len;
		}
	}

	/**
	 * Copies the BIT STRING content into signatureValue and returns the element's total encoded
	 * size.
	 */
	public int dSignatureValue(byte[] src, int pos) throws KSException  {
		int len = 0;
		KSDerType derType = null;
		derType = KSDer.dBITSTRING(src, pos);
		signatureValue = new byte[derType.len];
		System.arraycopy(derType.dest, 0, signatureValue, 0, derType.len);
		len = pos + derType.ret - pos;
		return len;
	}
}
