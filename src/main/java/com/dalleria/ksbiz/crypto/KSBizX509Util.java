/*
 * Wraps the certificate fields parsed by the parent KSBizX509 and presents them as strings, dates,
 * byte arrays and short codes. The byte-array constructor passes the DER to the parent and keeps
 * its own copy for getCert and getPEMCert. Name getters read the subject and issuer KSBizX501Name
 * records and decode their bytes either with the encoding field or through KSBizUtil.utf8_2_uni.
 * The DN builders join cn, the ou entries in reverse index order, o and c using the prefix and
 * separator fields. Date helpers slice the notBefore and notAfter byte strings by position, and
 * extension getters walk DER with KSBizDer to extract inner values.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class KSBizX509Util extends KSBizX509
{
	/**
	 * Charset used by the no-argument CN getter and the no-argument OU getters; setEncode changes
	 * it for all of them.
	 */
	private String encoding  = "utf-8";
	/**
	 * Joins DN components in getDn, getDnByteArray, getDnUtf8 and getDnWithEmailUtf8. The OU
	 * getters use a literal comma instead.
	 */
	private String separator = ",";
	
	/**
	 * Component prefixes shared by the DN builders; getOu writes its own literal ou= prefix.
	 */
	private String cnPrefix  = "cn=";
	private String ouPrefix  = "ou=";
	private String oPrefix   = "o=";
	private String cPrefix   = "c=";
	
	/**
	 * Private copy of the encoded certificate. It stays null when the no-argument constructor is
	 * used, so getCert returns null and getPEMCert has no bytes to encode in that case.
	 */
	private byte[] cert = null;
	
	public KSBizX509Util()
	{
		super();
	}
	
	public KSBizX509Util(byte[] cert) throws KSBizException
	{
		super(cert);
		// The copy is taken after super(cert) returns, so it is made only when the parent accepts
		// the input. Later changes to the caller's array do not affect it.
		this.cert = new byte[cert.length];
		System.arraycopy(cert, 0, this.cert, 0, cert.length);
	}
	
	public void setEncode(String encoding)
	{
		this.encoding = encoding;
	}
	
	public String getEncode()
	{
		return encoding;
	}
	
	public String getVersion()
	{
		return new String("V" + version);
	}
	
	public String getSerialNumberHex()
	{
		return KSBizHex.encodeLowerSpace(serialNumberByte);
	}
	
	public String getSerialHex()
	{
		return KSBizHex.encodeLower(serialNumberByte);
	}
	
	public String getSerialUpperHex()
	{
		return KSBizHex.encodeUpper(serialNumberByte);
	}
	
	/**
	 * Reads the serial bytes as an unsigned hex number. Converting through toByteArray and back
	 * keeps the value non-negative, because toByteArray adds a leading zero byte when the top bit
	 * is set. For example, serial byte 0x80 gives hex "80", which is 128, then bytes {0x00, 0x80},
	 * which is still 128.
	 */
	public String getSerialDeciMal()
	{
		String hexSerial = KSBizHex.encodeLower(serialNumberByte);
		BigInteger biInteger = new BigInteger(hexSerial, 16);
		String retStrVal     = ((new BigInteger(biInteger.toByteArray())).toString());
		return retStrVal;
	}
	
	public String getSerialNumberInt()
	{
		return new String("" + serialNumber);
	}
	
	public byte[] getSerialNumberbyte()
	{
		return serialNumberByte;
	}
	
	public String getSignatureAlgorithm()
	{
		return signatureAlgorithm;
	}
	
	public String getNotBefore()
	{
		String date = getDateBefore(0);
		// Assumes the first six characters of the raw value are a two-digit year, month and day.
		// It prefixes "20" to the year and places a fixed marker string after each part.
		String ret  = new String("20" + date.substring(0, 2) + "\ufffd\ufffd " + date.substring(2, 4) + "\ufffd\ufffd " + date.substring(4, 6) + "\ufffd\ufffd");
		return ret;
	}
	
	public String getNotBefore(int style)
	{
		return getDateBefore(style);
	}
	
	/**
	 * Parses the raw notBefore into a Date in the JVM default time zone. A 13-character value in
	 * YYMMDDhhmmssZ form has its first 12 characters prefixed with "20". Any other value is cut to
	 * its first 14 characters, which must be at least 14 long or substring throws. A parse failure
	 * becomes a KSBizException.
	 */
	public Date getNotBefore2() throws KSBizException
	{
		String inStr = (new String(notBefore));
		
		if (inStr.length() == 13) inStr = "20" + inStr.substring(0, 12);
		else inStr = inStr.substring(0, 14);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		
		try
		{
			date = formatter.parse(inStr);
		}
		catch (ParseException e)
		{
			throw new KSBizException("invalid date format");
		}
		
		return date;		
	}
	
	/**
	 * Style 0 returns the raw notBefore text, styles 1 to 4 are passed to getInnerDate with a
	 * pattern, and any other style returns an empty string.
	 */
	public String getDateBefore(int style)
	{
		String date = "";
		
		if (style == 0)      date = new String(notBefore);
		else if (style == 1) date = getInnerDate(new String(notBefore), "yyyy.MM.dd");
		else if (style == 2) date = getInnerDate(new String(notBefore), "yyyy.MMMMM.dd GGG hh:mm aaa");
		else if (style == 3) date = getInnerDate(new String(notBefore), "yyyy-MM-dd hh:mm:ss");
		else if (style == 4) date = getInnerDate(new String(notBefore), "EEE MMM dd HH:mm:ss z yyyy");
		
		return date;
	}
	
	public String getNotAfter()
	{
		String date = getDateAfter(0);
		String ret  = new String("20" + date.substring(0, 2) + "\ufffd\ufffd " + date.substring(2, 4) + "\ufffd\ufffd " + date.substring(4, 6) + "\ufffd\ufffd");
		return ret;
	}
	
	public String getNotAfter(int style)
	{
		return getDateAfter(style);
	}
	
	/**
	 * Same dispatch as getDateBefore but over notAfter. Style 2 here passes a pattern that
	 * getInnerDate matches directly, so it includes the time.
	 */
	public String getDateAfter(int style)
	{
		String date = "";
		
		if (style == 0)      date = new String(notAfter);
		else if (style == 1) date = getInnerDate(new String(notAfter), "yyyy.MM.dd");
		else if (style == 2) date = getInnerDate(new String(notAfter), "yyyy.MMMMM.dd hh:mm:ss");
		else if (style == 3) date = getInnerDate(new String(notAfter), "yyyy-MM-dd hh:mm:ss");
		else if (style == 4) date = getInnerDate(new String(notAfter), "EEE MMM dd HH:mm:ss z yyyy");
		
		return date;
	}
	
	/**
	 * Mirrors getNotBefore2 for notAfter, with the same 13-character versus 14-character rule and
	 * the same default-zone parsing.
	 */
	public Date getNotAfter2() throws KSBizException
	{
		String inStr = (new String(notAfter));
		
		if (inStr.length() == 13) inStr = "20" + inStr.substring(0, 12);
		else inStr = inStr.substring(0, 14);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		
		try
		{
			date = formatter.parse(inStr);
		}
		catch (ParseException e)
		{
			throw new KSBizException("invalid date format");
		}
		
		return date;
	}
	
	/**
	 * Selects a branch by comparing the pattern string exactly and then slices the date by
	 * position; it does not use SimpleDateFormat for the dotted and dashed outputs. Every branch
	 * except one assumes a two-digit year at offset 0 and prefixes "20". Any pattern that is not
	 * matched falls through to the final date-only branch.
	 */
	public String getInnerDate(String date, String style)
	{
		if (style.equals("yyyy.MM.dd"))
		{
			String year  = date.substring(0, 2);
			String month = date.substring(2, 4);
			String day   = date.substring(4, 6);
			
			String ret = new String("20" + year + "." + month + "." + day);
			
			return ret;
		}
		else if (style.equals("yyyy.MMMMM.dd hh:mm:ss"))
		{
			String year	  = date.substring(0, 2);
			String month  = date.substring(2, 4);
			String day	  = date.substring(4, 6);
			String hour   = date.substring(6, 8);
			String minute = date.substring(8, 10);
			String second = date.substring(10, 12);
			
			String ret = new String("20" + year + "." + month + "." + day + " " + hour + ":" + minute + ":" + second);
			
			return ret;
		}
		else if (style.equals("yyyy-MM-dd hh:mm:ss"))
		{
			// The dashed style alone checks the length. Thirteen characters are read as a
			// two-digit year, and anything else as a four-digit year occupying the first 14
			// characters.
			if (date.length() == 13)
			{
				String year   = date.substring(0, 2);
				String month  = date.substring(2, 4);
				String day    = date.substring(4, 6);
				String hour   = date.substring(6, 8);
				String minute = date.substring(8, 10);
				String second = date.substring(10, 12);
				
				String ret = new String("20" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
				
				return ret;
			}
			else
			{
				String year   = date.substring(0, 4);
				String month  = date.substring(4, 6);
				String day    = date.substring(6, 8);
				String hour   = date.substring(8, 10);
				String minute = date.substring(10, 12);
				String second = date.substring(12, 14);
				
				String ret = new String(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
				
				return ret;
			}
		}
		else if (style.equals("EEE MMM dd HH:mm:ss z yyyy"))
		{
			String year	  = date.substring(0, 2);
			String month  = date.substring(2, 4);
			String day	  = date.substring(4, 6);
			String hour   = date.substring(6, 8);
			String minute = date.substring(8, 10);
			String second = date.substring(10, 12);
			
			String retDateStr  = null;
			String sdfSourceIn = "yyyy-MM-dd HH:mm:ss";
			String sdfTargetIn = "EEE MMM dd HH:mm:ss z yyyy";
			// Rebuilds a full timestamp from the two-digit-year slices, parses it, and reformats
			// it with English month and day names. The z field shows the JVM default zone, because
			// neither formatter sets a zone.
			SimpleDateFormat sdfSource = new SimpleDateFormat(sdfSourceIn, Locale.ENGLISH);
			SimpleDateFormat sdfTarget = new SimpleDateFormat(sdfTargetIn, Locale.ENGLISH);
			Date           dtm = null;
			
			try
			{
				String dateStr = new String("20" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
				dtm = sdfSource.parse(dateStr);
				retDateStr = sdfTarget.format(dtm);
			}
			catch (ParseException e)
			{
				// On a parse failure the stack trace is printed and null is returned instead of
				// throwing.
				e.printStackTrace();
			}
			
			return retDateStr;
		}
		else
		{
			String year	 = date.substring(0, 2);
			String month = date.substring(2, 4);
			String day	 = date.substring(4, 6);
			
			String ret = new String("20" + year + "." + month + "." + day);
			
			return ret;
		}
	}
	
	public int getRemain()
	{
		int    remain;
		// Renders the current time in the same YYMMDDhhmmssZ layout as a two-digit-year notAfter,
		// using the Asia/Seoul zone. KSBizUtil.diffTime then compares the two byte strings.
		SimpleDateFormat curFormat = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.ENGLISH);
		curFormat.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		byte[] cur = curFormat.format(new Date()).getBytes();
		remain	   = KSBizUtil.diffTime(cur, notAfter);
		
		return remain;
	}
	
	/**
	 * Returns an empty string when the subject has no CN. The issuer CN getters have no such
	 * guard.
	 */
	public String getSubjectCn() throws UnsupportedEncodingException
	{
		if (subject.cn != null)
		{
			return getCn(subject, encoding);
		}
		else
		{
			return "";
		}
	}
	
	public String getSubjectCn(String encoding) throws UnsupportedEncodingException
	{
		return getCn(subject, encoding);
	}
	
	public String getIssuerCn() throws UnsupportedEncodingException
	{
		return getCn(issuer, encoding);
	}
	
	public String getIssuerCn(String encoding) throws UnsupportedEncodingException
	{
		return getCn(issuer, encoding);
	}
	
	public String getCn(KSBizX501Name x501Name, String encoding) throws UnsupportedEncodingException
	{
		String retStr = new String(x501Name.cn, encoding);
		return retStr;
	}
	
	/**
	 * Decodes the CN bytes through KSBizUtil.utf8_2_uni rather than a Java charset, so the
	 * encoding field does not apply here.
	 */
	public String getCname(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		byte[] cnbyte       = getCn(x501Name);
		char[] utfDecode    = KSBizUtil.utf8_2_uni(cnbyte, cnbyte.length);
		String subName      = new String(utfDecode);
		return subName;
	}
	
	public byte[] getCn(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		return x501Name.cn;
	}
	
	public String getUtf8EncodedCn(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		String cn;
		char[] utfDecode = KSBizUtil.utf8_2_uni(x501Name.cn, x501Name.cn.length);
		cn				 = new String(utfDecode);
		return cn;
	}
	
	/**
	 * getOu leaves a comma after every entry; this overload removes the last character to drop the
	 * final comma. For two OUs A and B it returns "ou=B,ou=A". The overloads with an encoding
	 * argument keep the trailing separator.
	 */
	public String getSubjectOu() throws UnsupportedEncodingException
	{
		String tempStr = getOu(subject, encoding, ",");
		if (tempStr.length() == 0) return tempStr;
		return (tempStr.substring(0, tempStr.length() - 1));
	}
	
	public String getSubjectOu(String encoding) throws UnsupportedEncodingException
	{
		return getOu(subject, encoding, ",");
	}
	
	public String getSubjectOu(String encoding, String separator) throws UnsupportedEncodingException
	{
		return getOu(subject, encoding, separator);
	}
	
	public String getIssuerOu() throws UnsupportedEncodingException
	{
		String tempStr = getOu(issuer, encoding, ",");
		if (tempStr.length() == 0) return tempStr;
		return (tempStr.substring(0, tempStr.length() - 1));
	}
	
	public String getIssuerOu(String encoding) throws UnsupportedEncodingException
	{
		return getOu(issuer, encoding, ",");
	}
	
	public String getIssuerOu(String encoding, String separator) throws UnsupportedEncodingException
	{
		return getOu(issuer, encoding, separator);
	}
	
	/**
	 * Walks ou from ouCount-1 down to 0, so the output order is the reverse of the stored array.
	 * Each entry is decoded with the given charset and followed by the separator, including the
	 * last entry.
	 */
	public String getOu(KSBizX501Name x501name, String encoding, String separator) throws UnsupportedEncodingException
	{
		StringBuffer strBuf = new StringBuffer();
		
		for (int i = x501name.ouCount - 1; i >= 0; i--)
		{
			strBuf.append((new StringBuilder("ou=")).append(new String(x501name.ou[i], encoding)).append(separator).toString());
		}
		return strBuf.toString();
	}
	
	public String getIssuerOrg() throws UnsupportedEncodingException
	{
		return getOrg(issuer);
	}
	
	public String getSubjectOrg() throws UnsupportedEncodingException
	{
		return getOrg(subject);
	}
	
	/**
	 * The org, country and email getters decode with the platform default charset, not the
	 * encoding field.
	 */
	public String getOrg(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		String retStr = new String(x501Name.o);
		return retStr;
	}
	
	public String getIssuerCo() throws UnsupportedEncodingException
	{
		return getCo(issuer);
	}
	
	public String getSubjectCo() throws UnsupportedEncodingException
	{
		return getCo(subject);
	}
	
	public String getCo(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		String retStr = new String(x501Name.c);
		return retStr;
	}
	
	public String getSubjectEmail() throws UnsupportedEncodingException
	{
		return getEmail(subject);
	}
	
	public String getEmail(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		String retStr = new String(x501Name.e);
		return retStr;
	}
	
	/**
	 * Renders the stored public key bytes as lowercase hex with spaces; getSubjectPublicKeyDer
	 * returns the same bytes unformatted.
	 */
	public String getSubjectPublicKey()
	{
		String retStr = KSBizHex.encodeLowerSpace(subjectPublicKey);
		return retStr;
	}
	
	public byte[] getSubjectPublicKeyDer()
	{
		return subjectPublicKey;
	}
	
	public KSBizPkcs1PublicKey getPkcs1PublicKey() throws KSBizException
	{
		KSBizPkcs1PublicKey pkcs1publickey = new KSBizPkcs1PublicKey(subjectPublicKey);
		return pkcs1publickey;
	}
	
	public String getPolicyCode()
	{
		String tmpValue = KSBizHex.encodeLowerSpace(extension.certificatePolicies.policyId);
		return tmpValue;
	}
	
	public byte[] getOIDBytes() throws KSBizException
	{
		return extension.certificatePolicies.policyId;
	}
	
	/**
	 * Steps into two nested SEQUENCE headers, advancing the offset by each result's ret. It then
	 * skips as many bytes as KSBizOid.authorityInfoOcsp holds and reads the context-specific
	 * element at that offset. The element's content is copied into a new array before it is
	 * returned.
	 */
	public byte[] getAIA() throws KSBizException
	{
		KSBizDerType Dertype;
		int			 startIndex  = 0;
		int			 contentlen  = 0;
		int			 moveoffset  = 0;
		byte[]		 temp_Return = null;
		KSBizDer	 der		 = new KSBizDer();
		
		Dertype    = der.dSEQUENCE(extension.authorityInfoAccess, startIndex);
		startIndex+= Dertype.ret;
		Dertype    = der.dSEQUENCE(extension.authorityInfoAccess, startIndex);
		startIndex+= Dertype.ret;
		moveoffset = startIndex + KSBizOid.authorityInfoOcsp.length;
		Dertype    = der.dCONTEXTSPECIFIC_EX(extension.authorityInfoAccess, moveoffset);
		contentlen = Dertype.dest.length;
		temp_Return= new byte[contentlen];
		System.arraycopy(Dertype.dest, 0, temp_Return, 0, contentlen);
		return temp_Return;
	}
	
	public String getOID() throws KSBizException
	{
		return getOID(extension.certificatePolicies.policyId);
	}
	
	/**
	 * Decodes base-128 OID content bytes. Each byte adds its low seven bits to value, and a byte
	 * with the high bit clear ends an arc. The first arc is split by dividing by 40: bytes 2A 83
	 * 08 give 42, so "1" then ".2", then (3 << 7) + 8 = 392, so ".392".
	 */
	public String getOID(byte[] encoding) throws KSBizException
	{
		StringBuffer objId  = new StringBuffer();
		long		 value  = 0;
		BigInteger   bugNum = null;
		boolean		 first	= true;
		
		for (int i = 0; i != encoding.length; i++)
		{
			int b = encoding[i] & 0xff;
			
			// Once value reaches 2^55, another seven-bit shift could overflow a long, so the arc
			// continues in a BigInteger until its final byte.
			if (value < 0x80000000000000L)
			{
				value = (value << 7) + (b & 0x7f);
				
				if ((b & 0x80) == 0)
				{
					if (first)
					{
						// The cast binds before the division, so the first arc is value / 40 in
						// int arithmetic. Quotients of 2 or more all map to root 2, and 80 is
						// subtracted from the value.
						switch ((int) value / 40)
						{
							case 0:
								objId.append('0');
								break;
							case 1:
								objId.append('1');
								value -= 40;
								break;
							default:
								objId.append('2');
								value -= 80;
								break;
						}
						first = false;
					}
					objId.append('.');
					objId.append(value);
					value = 0;
				}
			}
			else
			{
				if (bugNum == null) bugNum = BigInteger.valueOf(value);
				
				bugNum = bugNum.shiftLeft(7);
				bugNum = bugNum.or(BigInteger.valueOf(b & 0x7f));
				
				if ((b & 0x80) == 0)
				{
					objId.append('.');
					objId.append(bugNum);
					bugNum = null;
					value  = 0;
				}
			}
		}
		return objId.toString();
	}
	
	/**
	 * Maps the policy OID string onto a two-character code through fixed comparisons. Any OID not
	 * listed, and any policy that decodes to something else, returns "01".
	 */
	public String getOidCode() throws KSBizException
	{
		String oidStr = getOID();
		if (oidStr.equals("1.2.410.200005.1.1.1"))
		{
			return "01";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.5"))
		{
			return "05";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.4"))
		{
			return "04";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.2"))
		{
			return "02";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.6.1"))
		{
			return "61";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.6.3"))
		{
			return "63";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.6.4"))
		{
			return "64";
		}
		else if (oidStr.equals("1.2.410.200005.1.1.6.5"))
		{
			return "64";
		}
		return "01";
	}
	
	/**
	 * Builds the issuer DN with getDn and returns the code for the first listed substring it
	 * contains. The search is case-sensitive and runs in the listed order. A DN that matches none
	 * of them throws.
	 */
	public String getAuthCode() throws KSBizException
	{
		String issureDN;
		issureDN = getDn(issuer);
		
		if (issureDN.indexOf("yessign") >= 0)
		{
			return "01";
		}
		else if (issureDN.indexOf("tradesign") >= 0)
		{
			return "02";
		}
		else if (issureDN.indexOf("crosscert") >= 0)
		{
			return "03";
		}
		else if (issureDN.indexOf("signkorea") >= 0)
		{
			return "04";
		}
		else if (issureDN.indexOf("signgate") >= 0)
		{
			return "05";
		}
		else if (issureDN.indexOf("ncasign") >= 0)
		{
			return "06";
		}
		throw new KSBizException("invalid issureDN format");
	}
	
	/**
	 * Compares the raw policy OID bytes against the KSBizOid constants in order and returns a
	 * fixed label for the first exact match. If none match, a default label is returned.
	 */
	public String getPolicy() throws KSBizException
	{
		byte[] policyOID = extension.certificatePolicies.policyId;

		if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicyYessignPersonal) == 0)
		{
			return new String("\ubc94\uc6a9\uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicyYessignBankInsur) == 0)
		{
			return new String("\uc740\ud589\uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicyYessignLimitedUsage) == 0)
		{
			return new String("\uc6a9\ub3c4\uc81c\ud55c\uc6a9");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicyYessignCreditCard) == 0)
		{
			return new String("\uc2e0\uc6a9\uce74\ub4dc");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaSpecialPerson) == 0)
		{
			return new String("\uc2a4\ud398\uc15c \uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaPubPerson) == 0)
		{
			return new String("\ubc94\uc6a9\uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaPubBiz) == 0)
		{
			return new String("\ubc94\uc6a9\uae30\uc5c5");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaBankInsur) == 0)
		{
			return new String("\uc99d\uad8c/\ubcf4\ud5d8\uc6a9");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaCreditCard) == 0)
		{
			return new String("\uc2e0\uc6a9\uce74\ub4dc");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySignkoreaSilverPerson) == 0)
		{
			return new String("\uc2e4\ubc84 \uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySigngatePubBiz) == 0)
		{
			return new String("\ubc94\uc6a9\uae30\uc5c5");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySigngatePubPerson) == 0)
		{
			return new String("\ubc94\uc6a9\uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySigngateBankPerson) == 0)
		{
			return new String("\uc740\ud589\uac1c\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySigngateBankLow) == 0)
		{
			return new String("\uc740\ud589\ubc95\uc778");
		}
		else if (KSBizDer.byteCompare(policyOID, KSBizOid.PolicySigngateCreditCard) == 0)
		{
			return new String("\uc2e0\uc6a9\uce74\ub4dc");
		}
		else
		{
			return new String("\uc77c\ubc18\uc778\uc99d");
		}
	}
	
	public byte[] getAuthorityKeyIdentifier()
	{
		return extension.authorityKeyIdentifier;
	}
	
	/**
	 * Enters the outer SEQUENCE of the authority key identifier and reads the context-specific
	 * element that follows it. A copy of that element's content is returned, not the stored
	 * extension bytes.
	 */
	public byte[] getAuthorityKeyIdentifierHash() throws KSBizException
	{
		KSBizDerType Dertype;
		int			 startIndex  = 0;
		byte[]		 temp_Return = null;
		
		KSBizDer der = new KSBizDer();
		Dertype		 = der.dSEQUENCE(extension.authorityKeyIdentifier, startIndex);
		startIndex	+= Dertype.ret;
		Dertype		 = der.dCONTEXTSPECIFIC_EX(extension.authorityKeyIdentifier, startIndex);
		temp_Return  = new byte[Dertype.dest.length];
		System.arraycopy(Dertype.dest, 0, temp_Return, 0, Dertype.dest.length);
		return temp_Return;
	}
	
	public byte[] getIssuerDer()
	{
		return issuerDer;
	}
	
	public byte[] getSubjectDer()
	{
		return subjectDer;
	}
	
	public byte[] getSerialNumberDer()
	{
		return serialNumberDer;
	}
	
	public byte[] getSubjectAltName()
	{
		return extension.subjectAltName;
	}
	
	/**
	 * Returns the trailing bytes of the raw subjectAltName, or null when there is none. The length
	 * is tested against the algorithm name: 20 for sha1RSA, 32 for sha256RSA, and 0 otherwise,
	 * which gives an empty array.
	 */
	public byte[] getVidMsg()
	{
		int		 iStart = 0;
		int		 len;
		byte[]	 memory = null;
		byte[]	 vid;

		memory = getSubjectAltName();
		if (memory == null)
		{
			return null;
		}
		
		if (getSignatureAlgorithm() == "sha1RSA")
		{
			len = 20;
		}
		else if (getSignatureAlgorithm() == "sha256RSA")
		{
			len = 32;
		}
		else
		{
			len = 0;
		}
		vid = new byte[len];
		
		iStart = memory.length - len;
		System.arraycopy(memory, iStart, vid, 0, len);
		return vid;
	}
	
	public String getIssuerDn()
	{
		return getDn(issuer);
	}
	
	public String getSubjectDn()
	{
		return getDn(subject);
	}
	
	/**
	 * The DN getters that can fail on encoding return null instead of propagating
	 * UnsupportedEncodingException.
	 */
	public byte[] getIssuerDnByteArray()
	{
		try
		{
			return getDnByteArray(issuer);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	public byte[] getSubjectDnByteArray()
	{
		try
		{
			return getDnByteArray(subject);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	public String getIssuerDnUtf8()
	{
		try
		{
			return getDnUtf8(issuer);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	public String getSubjectDnUtf8()
	{
		try
		{
			return getDnUtf8(subject);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	public String getSubjectDnWithEmailUtf8()
	{
		try
		{
			return getDnWithEmailUtf8(subject);
		}
		catch (UnsupportedEncodingException e)
		{
			return null;
		}
	}
	
	/**
	 * Decodes the subject CN and cuts it at the first "(". For example, "Name(123)" becomes
	 * "Name", and a CN without "(" is returned whole.
	 */
	public String getSubjectNameOnly()
	{
		char[]	utfDecode = KSBizUtil.utf8_2_uni(subject.cn, subject.cn.length);
		String	subName	  = new String(utfDecode);
		int		i		  = subName.indexOf("(");
		String	retStr	  = null;
		
		if (i < 0)
		{
			retStr = subName.substring(0);
		}
		else
		{
			retStr = subName.substring(0, i);
		}
		return retStr;
	}
	
	/**
	 * Produces cn, the ou entries in reverse index order, o and c, joined by separator with no
	 * trailing separator. It decodes with the platform default charset.
	 */
	public String getDn(KSBizX501Name x501Name)
	{
		StringBuffer dnStr = new StringBuffer();
		
		dnStr.append((new StringBuilder(cnPrefix)).append(new String(x501Name.cn)).append(separator).toString());
		
		for (int i = x501Name.ouCount - 1; i >= 0; i--)
		{
			dnStr.append((new StringBuilder(ouPrefix)).append(new String(x501Name.ou[i])).append(separator).toString());
		}
		
		dnStr.append((new StringBuilder(oPrefix)).append(new String(x501Name.o)).append(separator).toString());
		dnStr.append((new StringBuilder(cPrefix)).append(new String(x501Name.c)).toString());
		
		return dnStr.toString();
	}
	
	/**
	 * First computes an upper bound on the size from every prefix, component and separator, then
	 * copies the parts in the same order as getDn. The final array is trimmed to iCount, the
	 * number of bytes actually written.
	 */
	public byte[] getDnByteArray(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		int    size = cnPrefix.getBytes().length + x501Name.cn.length + oPrefix.getBytes().length + x501Name.o.length
					+ cPrefix.getBytes().length + x501Name.c.length + 2 * separator.getBytes().length;
		for (int i = 0; i < x501Name.ouCount; i++)
		{
			size += ouPrefix.getBytes().length + x501Name.ou[i].length + separator.getBytes().length;
		}
		byte[] tbyte = new byte[size];
		int	   iCount =0;
		System.arraycopy(cnPrefix.getBytes(), 0, tbyte, iCount, cnPrefix.getBytes().length);
		iCount += cnPrefix.getBytes().length;
		System.arraycopy(x501Name.cn, 0, tbyte, iCount, x501Name.cn.length);
		iCount += x501Name.cn.length;
		System.arraycopy(separator.getBytes(), 0, tbyte, iCount, separator.getBytes().length);
		iCount += separator.getBytes().length;
		
		for (int i = x501Name.ouCount - 1; i >= 0; i--)
		{
			System.arraycopy(ouPrefix.getBytes(), 0, tbyte, iCount, ouPrefix.getBytes().length);
			iCount += ouPrefix.getBytes().length;
			System.arraycopy(x501Name.ou[i], 0, tbyte, iCount, x501Name.ou[i].length);
			iCount += x501Name.ou[i].length;
			System.arraycopy(separator.getBytes(), 0, tbyte, iCount, separator.getBytes().length);
			iCount += separator.getBytes().length;
		}
		
		System.arraycopy(oPrefix.getBytes(), 0, tbyte, iCount, oPrefix.getBytes().length);
		iCount += oPrefix.getBytes().length;
		System.arraycopy(x501Name.o, 0, tbyte, iCount, x501Name.o.length);
		iCount += x501Name.o.length;
		System.arraycopy(separator.getBytes(), 0, tbyte, iCount, separator.getBytes().length);
		iCount += separator.getBytes().length;
		System.arraycopy(cPrefix.getBytes(), 0, tbyte, iCount, cPrefix.getBytes().length);
		iCount += cPrefix.length();
		System.arraycopy(x501Name.c, 0, tbyte, iCount, x501Name.c.length);
		iCount += x501Name.c.length;
		
		byte[] subByte = new byte[iCount];
		System.arraycopy(tbyte, 0, subByte, 0, iCount);
		return subByte;
	}
	
	/**
	 * Like getDn, but each part is decoded through encodeUtf8. The cn part is left out when cn is
	 * null, while o and c are always appended.
	 */
	public String getDnUtf8(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		StringBuffer dnStr = new StringBuffer();
		
		if (x501Name.cn != null)
		{
			dnStr.append((new StringBuilder(cnPrefix)).append(encodeUtf8(x501Name.cn)).append(separator).toString());
		}
		
		for (int i = x501Name.ouCount - 1; i >= 0; i--)
		{
			dnStr.append((new StringBuilder(ouPrefix)).append(encodeUtf8(x501Name.ou[i])).append(separator).toString());
		}
		
		dnStr.append((new StringBuilder(oPrefix)).append(encodeUtf8(x501Name.o)).append(separator).toString());
		dnStr.append((new StringBuilder(cPrefix)).append(encodeUtf8(x501Name.c)).toString());
		
		return dnStr.toString();
	}
	
	/**
	 * Same layout as getDnUtf8 with an e= email component inserted right after cn.
	 */
	public String getDnWithEmailUtf8(KSBizX501Name x501Name) throws UnsupportedEncodingException
	{
		StringBuffer dnStr = new StringBuffer();
		if (x501Name.cn != null)
		{
			dnStr.append((new StringBuilder(cnPrefix)).append(encodeUtf8(x501Name.cn)).append(separator).toString());
		}
		
		dnStr.append((new StringBuilder("e=")).append(encodeUtf8(x501Name.e)).append(separator).toString());
		
		for (int i = x501Name.ouCount - 1; i >= 0; i--)
		{
			dnStr.append((new StringBuilder(ouPrefix)).append(encodeUtf8(x501Name.ou[i])).append(separator).toString());
		}
		
		dnStr.append((new StringBuilder(oPrefix)).append(encodeUtf8(x501Name.o)).append(separator).toString());
		dnStr.append((new StringBuilder(cPrefix)).append(encodeUtf8(x501Name.c)).toString());
		
		return dnStr.toString();
	}
	
	/**
	 * Converts the string to bytes with the platform default charset before decoding them again.
	 */
	public String encodeUtf8(String str) throws UnsupportedEncodingException
	{
		return encodeUtf8(str.getBytes());
	}
	
	public String encodeUtf8(byte[] utf8Byte) throws UnsupportedEncodingException
	{
		// Decodes through KSBizUtil.utf8_2_uni and then drops the last character of the result.
		// Every DN component built by the UTF-8 DN methods passes through this step.
		char[] utfDecode = KSBizUtil.utf8_2_uni(utf8Byte, utf8Byte.length);
		String retStr	 = new String(utfDecode);
		retStr			 = retStr.substring(0, retStr.length() - 1);
		return retStr;
	}
	
	/**
	 * Builds calendars from the two-digit-year notAfter and notBefore in the JVM default zone. The
	 * current time must fall strictly between them. It returns -321 when outside the period,
	 * otherwise checks the issuer org: 0 for a listed org, -323 for any other, and -322 if reading
	 * the org fails.
	 */
	public int checkValidity()
	{
		String  not_after  = new String(notAfter);
		int		year	   = Integer.parseInt("20" + not_after.substring(0, 2));
		int		month	   = Integer.parseInt(not_after.substring(2, 4)) - 1;
		int		day		   = Integer.parseInt(not_after.substring(4, 6));
		int		hour	   = Integer.parseInt(not_after.substring(6, 8));
		int		minute	   = Integer.parseInt(not_after.substring(8, 10));
		int		second	   = Integer.parseInt(not_after.substring(10, 12));
		
		// The month was reduced by one above because GregorianCalendar months start at 0.
		GregorianCalendar afterCal = new GregorianCalendar(year, month, day);
		afterCal.set(Calendar.HOUR_OF_DAY, hour);
		afterCal.set(Calendar.MINUTE, minute);
		afterCal.set(Calendar.SECOND, second);
		
		String  not_before = new String(notBefore);
		int		year2	   = Integer.parseInt("20" + not_before.substring(0, 2));
		int		month2	   = Integer.parseInt(not_before.substring(2, 4)) - 1;
		int		day2	   = Integer.parseInt(not_before.substring(4, 6));
		int		hour2	   = Integer.parseInt(not_before.substring(6, 8));
		int		minute2	   = Integer.parseInt(not_before.substring(8, 10));
		int		second2	   = Integer.parseInt(not_before.substring(10, 12));
		
		GregorianCalendar beforeCal = new GregorianCalendar(year2, month2, day2);
		beforeCal.set(Calendar.HOUR_OF_DAY, hour2);
		beforeCal.set(Calendar.MINUTE, minute2);
		beforeCal.set(Calendar.SECOND, second2);
		
		GregorianCalendar now = new GregorianCalendar();
		
		if ((afterCal.after(now)) && (now.after(beforeCal)))
		{
			String org = null;
			
			try
			{
				org = this.getIssuerOrg();
			}
			catch (UnsupportedEncodingException e)
			{
				return -322; // issuer org could not be read
			}
			
			// The org must equal one of these exact strings, including case, for the certificate
			// to count as valid.
			if ((org.equals("yessign")) || (org.equals("SignKorea")) || (org.equals("TradeSign")) || (org.equals("NCASign")) || (org.equals("KICA")) || (org.equals("CrossCert")))
			{
				return 0; // valid
			}
			else
			{
				return -323; // invalid issuer org
			}
		}
		else
		{
			return -321; // invalid date
		}
	}
	
	public byte[] getCert()
	{
		return cert;
	}
	
	public String getPEMCert() throws KSBizException
	{
		return KSBizPem.encode("CERTIFICATE", cert);
	}
	
	public byte[] getTbsCertficate()
	{
		return tbsCertificate;
	}
	
	public byte[] getSignatureValue()
	{
		return signatureValue;
	}
	
	public byte[] getAuthKeyIdentifier()
	{
		return extension.authorityKeyIdentifierHash;
	}
	
	/**
	 * Unwraps the OCTET STRING at offset 0 of the stored subject key identifier and returns a copy
	 * of its content.
	 */
	public byte[] getSubjectKeyIdentifier() throws KSBizException
	{
		KSBizDerType Dertype;
		byte[]		 temp_Return = null;
		
		KSBizDer der = new KSBizDer();
		Dertype		 = der.dOCTETSTRING(extension.subjectKeyIdentifier, 0);
		temp_Return  = new byte[Dertype.dest.length];
		System.arraycopy(Dertype.dest, 0, temp_Return, 0, Dertype.dest.length);
		return temp_Return;
	}
	
	public byte[] getgetSubjectAltName_value() throws KSBizException
	{
		KSBizDerType Dertype;
		byte[]		 temp_Return = null;
		
		KSBizDer der = new KSBizDer();
		Dertype		 = der.dOCTETSTRING(extension.subjectAltName, 0);
		temp_Return  = new byte[Dertype.dest.length];
		System.arraycopy(Dertype.dest, 0, temp_Return, 0, Dertype.dest.length);
		return temp_Return;
	}
	
	/**
	 * Walks two SEQUENCE headers and three context-specific headers in order, adding each result's
	 * ret to the offset. It then copies the last header's len bytes from that offset and decodes
	 * them with the platform default charset.
	 */
	public String getCrlDpStr() throws KSBizException
	{
		byte[]		 source = extension.crlDistributionPoint;
		KSBizDer	 der	= new KSBizDer();
		KSBizDerType Dertype;
		
		int offset = 0;
		Dertype = der.dSEQUENCE(source, offset);
		offset += Dertype.ret;
		
		Dertype = der.dSEQUENCE(source, offset);
		offset += Dertype.ret;

		Dertype = der.dCONTEXTSPECIFIC(source, offset);
		offset += Dertype.ret;

		Dertype = der.dCONTEXTSPECIFIC(source, offset);
		offset += Dertype.ret;

		Dertype = der.dCONTEXTSPECIFIC(source, offset);
		offset += Dertype.ret;
		
		byte[] dest = new byte[Dertype.len];
		System.arraycopy(source, offset, dest, 0, Dertype.len);
		
		return new String(dest);
	}
	
	public String getCPSuriStr() throws KSBizException
	{
		return extension.certificatePolicies_CPSuri;
	}
	
	public String getAuthorityInfoAccess() throws KSBizException
	{
		return "";
	}
}
