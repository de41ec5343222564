/*
 * Parses a DER-encoded X.509 certificate by hand, walking a single byte offset through the outer
 * SEQUENCE, the to-be-signed body, the outer signature algorithm and the signature value. Each
 * d-prefixed method takes the buffer and a start offset, stores what it decodes in the instance
 * fields, and returns the number of bytes it consumed, which the caller adds to its own position.
 * The calls must therefore run in certificate field order. Validity times are converted from UTC
 * to UTC+9 text before they are stored, and the optional unique IDs and extensions are dispatched
 * on their context-specific tag.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizX509 
{
	/**
	 * Display names stored in signatureAlgorithm when dSignature recognises the matching algorithm
	 * identifier; an unrecognised identifier gets the string Unknown instead.
	 */
	public static final String SignatureAlgorithmMd5Rsa = "md5RSA";
	public static final String SignatureAlgorithmShaRsa = "sha1RSA";
	public static final String SignatureAlgorithmSha256Rsa = "sha256RSA";

	protected int version;
	/**
	 * Serial number as an int from the INTEGER decoder; serialNumberByte keeps its content bytes
	 * and serialNumberDer the whole encoded element.
	 */
	protected int serialNumber;
	protected byte[] serialNumberByte;

	protected String serialNumBig;
	/**
	 * Stays at empty until dSignature runs, then holds one of the constants above or Unknown.
	 */
	protected String signatureAlgorithm = "empty";

	protected byte[] serialNumberDer;
	protected byte[] signatureValue;
	/**
	 * Exact copy of the encoded to-be-signed body, header included, as it appeared in the input.
	 */
	protected byte[] tbsCertificate;
	protected byte[] subjectPublicKey;
	protected byte[] issuerUniqueID;
	protected byte[] subjectUniqueID;


	/**
	 * Set only when dSignature matches one of the three known identifiers; otherwise it keeps its
	 * previous value, null on a fresh object.
	 */
	protected byte[] signatureAlgorithmOid;

	/**
	 * Created only when a [3] tagged field is present in the TBS body; null otherwise.
	 */
	protected KSBizX509Extension extension;

	/**
	 * Validity bounds as ASCII text already shifted to UTC+9, not the raw encoded times; UTCTime
	 * input yields the 13-character form YYMMDDhhmmssZ.
	 */
	public byte[] notAfter;
	protected byte[] notBefore;

	protected KSBizX501Name subject;
	/**
	 * Raw DER bytes of the subject name as copied from the input, kept alongside the parsed form.
	 */
	protected byte[] subjectDer;

	protected KSBizX501Name issuer;
	protected byte[] issuerDer;
	
	/**
	 * Leaves every field at its default; nothing is meaningful until CerificateStructure has run.
	 */
	public KSBizX509(){}

	public KSBizX509(byte[] cert) throws KSBizException {
		CerificateStructure(cert);
	}

	public void CerificateStructure(byte[] CertDer) throws KSBizException
	{
		int curPos = 0;
		// Only the header is consumed here, so adding ret lands curPos on the first byte of the
		// TBS body. The final curPos is never checked against the array length, so bytes after the
		// signature value are ignored.
		KSBizDerType certType = KSBizDer.dSEQUENCE(CertDer, curPos);  
		
		curPos += certType.ret;

		curPos += dTBSCertificate(CertDer,curPos);

		curPos += dSignatureAlgorithm(CertDer,curPos);

		curPos += dSignatureValue(CertDer,curPos);
	}

	public int dTBSCertificate(byte[] infoByte, int offset) throws KSBizException
	{
		int curPos = offset;
		int tbsLen = 0;

		KSBizDerType derType;


		derType = KSBizDer.dSEQUENCE(infoByte, curPos);

		tbsLen = derType.len;
		
		// For a SEQUENCE, ret + len spans the whole element, header plus content; checkRange
		// rejects it before the copy if it would run past the buffer.
		checkRange(infoByte, curPos, derType.ret + derType.len);
		tbsCertificate = new byte[derType.ret + derType.len];

		System.arraycopy(infoByte, curPos, tbsCertificate, 0, derType.ret + derType.len);
		
		curPos += derType.ret;


		// Required fields in certificate order; each call starts where the previous one stopped,
		// so reordering or skipping one misaligns every later read.
		curPos += dVersion(infoByte, curPos);
		curPos += dSerialNumber(infoByte, curPos);
		curPos += dSignature(infoByte, curPos);
		curPos += dIssuer(infoByte, curPos);
		curPos += dValidity(infoByte, curPos);
		curPos += dSubject(infoByte, curPos);
		curPos += dSubjectPublicKeyInfo(infoByte, curPos);

		// Up to three trailing optional fields are read while the bytes consumed from offset stay
		// below tbsLen; the tag of each field, not its position, chooses the branch in dOptional.
		if(curPos - offset < tbsLen)
				curPos += dOptional(infoByte, curPos);
		
		if(curPos - offset < tbsLen)
			curPos += dOptional(infoByte, curPos);

		if(curPos - offset < tbsLen)
			curPos += dOptional(infoByte, curPos);
		
		
		// Includes the TBS header, so the caller's curPos moves past the whole element.
		return curPos - offset;
	}

	/**
	 * Reads one context-specific header and dispatches on its tag number: 1 and 2 fill the
	 * unique-ID fields, 3 builds the extension set, and any other number aborts the parse with
	 * Invalid Tag. A repeated tag overwrites the earlier value.
	 */
	public int dOptional(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;
		
		derType = KSBizDer.dCONTEXTSPECIFIC(infoByte, curPos);
		curPos += derType.ret;

		if( derType.spec == 1)	// issuerUniqueID
		{
			curPos += dIssuerUniqueID(infoByte,curPos);
		}
		else if( derType.spec == 2)	// subjectUniqueID
		{
			curPos += dSubjectUniqueID(infoByte,curPos);			
		}
		else if( derType.spec == 3) //  Extensions
		{		 
			// The extension parser starts just after the [3] header and reports the bytes it used
			// in ret.
			extension = new KSBizX509Extension(infoByte, curPos);
			curPos += extension.ret;
		}
		else
		{
			throw new KSBizException("Invalid Tag");
		}

		return curPos - offset;
	}

	/**
	 * The version must be present as an explicit [0] field; a TBS body that starts directly with
	 * the serial number fails here.
	 */
	public int dVersion(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType, intType;
		int curPos = offset;

		derType = KSBizDer.dCONTEXTSPECIFIC(infoByte, curPos);

		if( derType.spec != 0)
			throw new KSBizException("Tag is not constructed type");

		curPos += derType.ret;

		intType = KSBizDer.dINTEGER(infoByte,curPos);	

		// Stored one higher than the encoded value, so an encoded 2 is kept as version 3.
		version = intType.num + 1;

		curPos += intType.ret;

		return curPos - offset;	
	}

	public int dSerialNumber(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		derType = KSBizDer.dINTEGER(infoByte,curPos);	

		serialNumberByte = derType.dest;
		serialNumber = derType.num;
		curPos += derType.ret;

		// Copies the complete INTEGER element, tag and length included, from offset up to the
		// advanced position.
		serialNumberDer = new byte[curPos - offset];
		System.arraycopy(infoByte, offset, serialNumberDer, 0, curPos - offset);

		return curPos - offset;	
	}

	/**
	 * Treats each identifier constant as the complete encoding of the field, so a byte match
	 * advances by the constant's length without decoding anything. Checks run SHA-1, then SHA-256,
	 * then MD5; with no match the name becomes Unknown and the element is skipped as a SEQUENCE.
	 */
	public int dSignature(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		if((KSBizDer.byteCompare(KSBizOid.SHA1WithRSAEncryption, 0, infoByte, offset, KSBizOid.SHA1WithRSAEncryption.length) == 0))
		{
			curPos += KSBizOid.SHA1WithRSAEncryption.length;
			signatureAlgorithm = KSBizX509.SignatureAlgorithmShaRsa;
			signatureAlgorithmOid = KSBizOid.SHA1WithRSAEncryption;
		}
		else if((KSBizDer.byteCompare(KSBizOid.SHA256WithRSAEncryption, 0, infoByte, offset, KSBizOid.SHA256WithRSAEncryption.length) == 0))
		{
			curPos += KSBizOid.SHA256WithRSAEncryption.length;
			signatureAlgorithm = KSBizX509.SignatureAlgorithmSha256Rsa;
			signatureAlgorithmOid = KSBizOid.SHA256WithRSAEncryption;
		}
		else if((KSBizDer.byteCompare(KSBizOid.MD5WithRSAEncryption, 0, infoByte, offset, KSBizOid.MD5WithRSAEncryption.length) == 0))
		{
			curPos += KSBizOid.MD5WithRSAEncryption.length;
			signatureAlgorithm = KSBizX509.SignatureAlgorithmMd5Rsa;
			signatureAlgorithmOid = KSBizOid.MD5WithRSAEncryption;
		}
		else
		{
			signatureAlgorithm = "Unknown";
			
			derType = KSBizDer.dSEQUENCE(infoByte, curPos);
			curPos += derType.ret;
			curPos += derType.len;
		}
		return curPos - offset;
	}

	/**
	 * The name length comes from the parsed KSBizX501Name; that same length sizes the raw copy in
	 * issuerDer and is returned as the bytes consumed.
	 */
	public int dIssuer(byte[] infoByte, int offset) throws KSBizException
	{
		int curPos = offset;

		// Get Issuer name 
		issuer = new KSBizX501Name(infoByte, curPos);
		curPos += issuer.getNameLen();

		// Set issuerDer
		issuerDer = new byte[curPos - offset];
		System.arraycopy(infoByte, offset, issuerDer, 0, curPos - offset);

		return issuer.getNameLen();
	}

	/**
	 * Enters the Validity SEQUENCE and reads notBefore, which must be UTCTime, then notAfter as
	 * either UTCTime (0x17) or GeneralizedTime (0x18).
	 */
	public int dValidity(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		byte[] notBeforeByte;
		byte[] notAfterByte;

		int curPos = offset;

		derType = KSBizDer.dSEQUENCE(infoByte, curPos);
		curPos += derType.ret;

		notBeforeByte = dUTCTime(infoByte,curPos);
		notBefore  = dUTCTimeToKorTime(notBeforeByte);
		// Advances by the tag byte, the one-byte length and the converted text length, so this
		// relies on the converted string being as long as the encoded time; a 13-character UTCTime
		// gives 13 + 2 = 15.
		curPos += notBefore.length + 2;
		
		// Makes sure the notAfter tag byte exists before it is read.
		checkRange(infoByte, curPos, 1);
		if( infoByte[curPos] == (byte)0x17) // UTCTIME
		{
			notAfterByte = dUTCTime(infoByte, curPos);
			notAfter = dUTCTimeToKorTime(notAfterByte);
			curPos += notAfter.length + 2;
		}
		else if( infoByte[curPos] == (byte)0x18) // GENERALIZED TIME
		{
			notAfterByte = dGeneralizedTime(infoByte, curPos);
			notAfter = dGeneralizedTimeToKorTime(notAfterByte);
			curPos += notAfter.length + 2;
		}
		else
		{
			throw new KSBizException( "TIME Tag is INVALID" );
		}

		return curPos - offset;
	}

	/**
	 * Returns only the content bytes of a UTCTime element. The length is read as one signed byte,
	 * so a long-form length byte such as 0x81 becomes negative and checkRange rejects it.
	 */
	public byte[] dUTCTime(byte[] infoByte, int offset) throws KSBizException
	{
		int curPos = offset;
		checkRange(infoByte, curPos, 2);
		byte derTag = infoByte[curPos++];

		if(derTag != 0x17 )
			throw new KSBizException("Tag is not UTCTime");

		byte derLen = infoByte[curPos++];

		checkRange(infoByte, curPos, derLen);
		byte[] result = new byte[derLen];
		System.arraycopy(infoByte,curPos,result,0,derLen);

		return result;
	}

	/**
	 * Shifts a UTCTime string from UTC to UTC+9 with one carry chain: hour, then day, then month,
	 * then year, and always reads the two-digit year as 20YY. Example: 231231200000Z gives hour 29
	 * → 5 with a day carry, day 32 exceeds 31 → 1, month 13 → 1, year 2023 → 2024, producing
	 * 240101050000Z. Input shorter than twelve digits or holding non-digits makes substring or
	 * parseInt throw an unchecked exception.
	 */
	protected byte[] dUTCTimeToKorTime(byte[] date)
	{
		String notDate = new String(date);

		int year,month,day,hour;
		int minute,second;
		int monthOfday;

		String result;
		boolean dayFlag = false;
		boolean monthFlag = false;
		boolean yearFlag = false;
		
		year = Integer.parseInt("20" + notDate.substring(0,2));
		month = Integer.parseInt(notDate.substring(2,4));
		day = Integer.parseInt(notDate.substring(4,6));
		hour = Integer.parseInt(notDate.substring(6,8));
		minute = Integer.parseInt(notDate.substring(8,10));
		second = Integer.parseInt(notDate.substring(10,12));

		// shift UTC to Korean time (UTC+9)
		hour+=9;

		if( hour >= 24 )
		{
			hour-=24;
			dayFlag = true;
		}

		//  MonthofDay
		if( month == 1 || 
				month == 3 || 
				month == 5 || 
				month == 7 ||
				month == 8 ||
				month == 10|| 
				month == 12  )
			monthOfday = 31;
		else if( month == 2 )
		{
			// A year divisible by 400 gets 29 days, other century years 28, other multiples of 4
			// get 29, and the rest 28, so 2000 gives 29 and 2100 gives 28.
			if ( year % 4 == 0 && year % 100 == 0 && year % 400 == 0 )
				monthOfday = 29;
			else if ( year % 4 == 0 && year % 100 == 0 )
				monthOfday = 28;
			else if( year % 4 == 0 )
				monthOfday = 29;
			else
				monthOfday = 28;
		}
		else 
			monthOfday = 30;

		if( dayFlag )
			day += 1;

		// At most one day was added, so a single subtraction is enough to wrap to day 1 of the
		// next month.
		if( day - monthOfday > 0 )
		{
			day -= monthOfday;
			monthFlag = true;
		}

		if( monthFlag )
			month += 1;

		if( month - 12 > 0 )
		{
			yearFlag = true;
			month = 1;
		}

		if( yearFlag )
			year+=1;

		// Rebuilds the text field by field; each check spots a single-digit field from the total
		// length so far and inserts a leading zero, e.g. 24 + 1 → 241 → 2401.
		result = Integer.toString(year % 100);
		if (result.length() == 1)
			result= "0"+result;

		result = result + Integer.toString(month);
		if (result.length() == 3)
			result = result.substring(0, 2) + "0" + result.substring(2);
		
		result = result + Integer.toString(day);
		if (result.length() == 5)
			result = result.substring(0, 4) + "0" + result.substring(4);
		
		result = result + Integer.toString(hour);
		if (result.length() == 7)
			result = result.substring(0, 6) + "0" + result.substring(6);
		
		result = result + Integer.toString(minute);
		if (result.length() == 9)
			result = result.substring(0, 8) + "0" + result.substring(8);
		
		result = result + Integer.toString(second);
		if (result.length() == 11)
			result = result.substring(0, 10) + "0" + result.substring(10);
		
		result = result + 'Z';

		return result.getBytes();
	}


	/**
	 * Same as dUTCTime, but requires tag 0x18.
	 */
	public byte[] dGeneralizedTime(byte[] infoByte, int offset) throws KSBizException
	{
		int curPos = offset;
		checkRange(infoByte, curPos, 2);
		byte derTag = infoByte[curPos++];

		if(derTag != 0x18 )
			throw new KSBizException("Tag is not GENERALIZEDTIME");

		byte derLen = infoByte[curPos++];

		checkRange(infoByte, curPos, derLen);
		byte[] result = new byte[derLen];
		System.arraycopy(infoByte,curPos,result,0,derLen);

		return result;
	}

	/**
	 * Applies the same UTC+9 carry chain to a GeneralizedTime of the form YYYYMMDDhhmmss and keeps
	 * the four-digit year. Example: 20491231180000Z gives hour 27 → 3, day 32 → 1, month 13 → 1,
	 * producing 20500101030000Z.
	 */
	protected byte[] dGeneralizedTimeToKorTime(byte[] date)
	{
		String notDate = new String(date);

		int year,month,day,hour;
		int minute,second;
		int monthOfday;
		String result;
		boolean dayFlag = false;
		boolean monthFlag = false;
		boolean yearFlag = false;

		year = Integer.parseInt(notDate.substring(0,4));
		month = Integer.parseInt(notDate.substring(4,6));
		day = Integer.parseInt(notDate.substring(6,8));
		hour = Integer.parseInt(notDate.substring(8,10));
		minute = Integer.parseInt(notDate.substring(10,12));
		second = Integer.parseInt(notDate.substring(12,14));

		// shift UTC to Korean time (UTC+9)
		hour+=9;

		if( hour >= 24 )
		{
			hour-=24;
			dayFlag = true;
		}

		//  MonthofDay
		if( month == 1 || 
				month == 3 || 
				month == 5 || 
				month == 7 ||
				month == 8 ||
				month == 10|| 
				month == 12  )
			monthOfday = 31;
		else if( month == 2 )
		{
			if ( year % 4 == 0 && year % 100 == 0 && year % 400 == 0 )
				monthOfday = 29;
			else if ( year % 4 == 0 && year % 100 == 0 )
				monthOfday = 28;
			else if( year % 4 == 0 )
				monthOfday = 29;
			else
				monthOfday = 28;
		}
		else
			monthOfday = 30;

		if( dayFlag )
			day += 1;

		if( day - monthOfday > 0 )
		{
			day -= monthOfday;
			monthFlag = true;
		}

		if( monthFlag )
			month += 1;

		if( month - 12 > 0 )
		{
			yearFlag = true;
			month = 1;
		}

		if( yearFlag )
			year+=1;

		// The padding checks at lengths 5, 7, 9, 11 and 13 only line up when the year has exactly
		// four digits.
		result = Integer.toString(year);
		if (result.length() == 1)
			result= "0"+result;
		
		result = result + Integer.toString(month);
		if (result.length() == 5)
			result = result.substring(0, 4) + "0" + result.substring(4);
		
		result = result + Integer.toString(day);
		if (result.length() == 7)
			result = result.substring(0, 6) + "0" + result.substring(6);
		
		result = result + Integer.toString(hour);
		if (result.length() == 9)
			result = result.substring(0, 8) + "0" + result.substring(8);
		
		result = result + Integer.toString(minute);
		if (result.length() == 11)
			result = result.substring(0, 10) + "0" + result.substring(10);
		
		result = result + Integer.toString(second);
		if (result.length() == 13)
			result = result.substring(0, 12) + "0" + result.substring(12);
		
		result = result + 'Z';

		return result.getBytes();
	}

	/**
	 * Same pattern as dIssuer: the parsed name's length sizes subjectDer and is returned as the
	 * bytes consumed.
	 */
	public int dSubject(byte[] infoByte, int offset) throws KSBizException
	{
		int curPos = offset;

		// Get Subject Name
		subject = new KSBizX501Name(infoByte, curPos);
		curPos += subject.getNameLen();

		// Set subjectDer
		subjectDer = new byte[curPos - offset];
		System.arraycopy(infoByte, offset, subjectDer, 0, curPos - offset);

		return subject.getNameLen();
	}


	/**
	 * Enters the SubjectPublicKeyInfo SEQUENCE and skips the algorithm identifier, either by
	 * matching the subjectPublicKeyInfo constant or otherwise through dSubjectPublicKeyInfoKcdsa,
	 * then copies the BIT STRING contents into subjectPublicKey.
	 */
	public int dSubjectPublicKeyInfo(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		derType = KSBizDer.dSEQUENCE(infoByte, curPos);
		curPos += derType.ret;

		byte[] splBytes = KSBizOid.subjectPublicKeyInfo;
		int splLen =  KSBizOid.subjectPublicKeyInfo.length;
			
		if(KSBizDer.byteCompare(splBytes, 0, infoByte, curPos, splLen) == 0)
		{
			curPos += splLen;
		}
		else
		{
			curPos += dSubjectPublicKeyInfoKcdsa(infoByte, curPos);
		}

		derType = KSBizDer.dBITSTRING(infoByte, curPos);	
		// Rejects a reported length larger than the decoded content array before len bytes are
		// copied.
		checkRange(derType.dest, 0, derType.len);
		subjectPublicKey = new byte[derType.len];
		System.arraycopy(derType.dest, 0, subjectPublicKey, 0, derType.len);

		curPos += derType.ret;

		return curPos - offset;
	}

	/**
	 * After the SEQUENCE header the bytes must match subjectPublicKeyInfoKcdsa or the parse fails
	 * with Not supported oid. The parameter SEQUENCE that follows is skipped unread, and the
	 * return value covers the header, the identifier and those parameters.
	 */
	public int dSubjectPublicKeyInfoKcdsa(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		derType = KSBizDer.dSEQUENCE(infoByte, curPos);
		curPos += derType.ret;

		byte[] splBytes = KSBizOid.subjectPublicKeyInfoKcdsa;
		int splLen =  KSBizOid.subjectPublicKeyInfoKcdsa.length;
		
		if(KSBizDer.byteCompare(splBytes, 0, infoByte, curPos, splLen) != 0)
			throw new KSBizException("Not supported oid");

		curPos += splLen;

		derType = KSBizDer.dSEQUENCE(infoByte, curPos);
		curPos += derType.ret;
		curPos += derType.len;

		return curPos - offset;
	}

	/**
	 * Copies the BIT STRING contents found right after the [1] header; dSubjectUniqueID does the
	 * same for [2].
	 */
	public int dIssuerUniqueID(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;
		derType = KSBizDer.dBITSTRING(infoByte, curPos);	
		checkRange(derType.dest, 0, derType.len);
		issuerUniqueID = new byte[derType.len];
		System.arraycopy(derType.dest, 0, issuerUniqueID, 0, derType.len);

		curPos += derType.ret;

		return curPos - offset;
	}

	public int dSubjectUniqueID(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		derType = KSBizDer.dBITSTRING(infoByte, curPos);	
		checkRange(derType.dest, 0, derType.len);
		subjectUniqueID = new byte[derType.len];
		System.arraycopy(derType.dest, 0, subjectUniqueID, 0, derType.len);

		curPos += derType.ret;

		return curPos - offset;
	}

	/**
	 * Only the SHA-1 identifier is matched by raw bytes here, and every other value is skipped as
	 * a SEQUENCE. Nothing is stored, so signatureAlgorithm reflects only the identifier inside the
	 * TBS body.
	 */
	public int dSignatureAlgorithm(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		if((KSBizDer.byteCompare(KSBizOid.SHA1WithRSAEncryption, 0, infoByte, curPos, KSBizOid.SHA1WithRSAEncryption.length) == 0))
		{ 
			curPos += KSBizOid.SHA1WithRSAEncryption.length;
		}
		else		
		{
			derType = KSBizDer.dSEQUENCE(infoByte, curPos);
			curPos += derType.ret;
			curPos += derType.len;
		}
		return curPos - offset;
	}

	/**
	 * Last element of the certificate; its content bytes become signatureValue.
	 */
	public int dSignatureValue(byte[] infoByte, int offset) throws KSBizException
	{
		KSBizDerType derType;
		int curPos = offset;

		derType = KSBizDer.dBITSTRING(infoByte, curPos);	
		checkRange(derType.dest, 0, derType.len);
		signatureValue = new byte[derType.len];
		System.arraycopy(derType.dest, 0, signatureValue, 0, derType.len);

		curPos += derType.ret;
		return curPos - offset;
	}

	/**
	 * Checks that offset..offset+length lies within data. Writing the test as length > data.length
	 * - offset avoids overflow: offset 10 and length Integer.MAX_VALUE on a 20-byte array fail
	 * instead of wrapping to a negative sum.
	 */
	private static void checkRange(byte[] data, int offset, int length) throws KSBizException
	{
		if (data == null || offset < 0 || length < 0 || offset > data.length || length > data.length - offset)
			throw new KSBizException("Invalid length");
	}
	
}
