/*
 * Decodes the Extensions sequence of a certificate's TBS body, recognising extensions by comparing
 * raw bytes against known identifier constants and copying each recognised extension's OCTET
 * STRING contents into a field. The constructor runs the parse at once and leaves the number of
 * consumed bytes in ret, which the certificate parser adds to its own position. dExtensions steps
 * through the elements with dExtension, each call returning the bytes it consumed, and unknown
 * extensions are skipped without storing anything.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizX509Extension 
{
	// Extentions 담을 변수
	protected byte[] authorityInfoAccess;
	protected byte[] crlDistributionPoint;
	protected byte[] issuerAltName;
	protected byte[] authorityKeyIdentifier;
	protected byte[] authorityKeyIdentifierHash;
	protected byte[] subjectKeyIdentifier;
	protected byte[] keyUsage;
	
	/**
	 * Parsed form of the certificate policies extension; certificatePolicies_CPSuri copies its
	 * qualifierText.
	 */
	protected KSBizCertificatePolicies certificatePolicies = null;
	
	protected byte[] subjectAltName=null;
	protected byte[] subjectAltName_value=null;
	protected String certificatePolicies_CPSuri=null;

	/**
	 * Bytes consumed from the constructor's offset, including the header of the extensions
	 * SEQUENCE.
	 */
	public int ret;

	public KSBizX509Extension(byte[] infoByte, int offset) throws KSBizException 
	{
		int curPos = offset;
		ret = dExtensions(infoByte, curPos);
	}

	/**
	 * Keeps calling dExtension until the bytes consumed reach the SEQUENCE header plus its content
	 * length.
	 */
	public int dExtensions(byte[] infoByte, int offset) throws KSBizException
	{
		int tLen = 0;
		int curPos = offset;

		KSBizDerType derType = KSBizDer.dSEQUENCE(infoByte, curPos);

		tLen = derType.len;
		curPos += derType.ret;

		while(true)
		{	
			curPos += dExtension(infoByte, curPos);

			// A huge decoded length can push curPos past Integer.MAX_VALUE and wrap it negative;
			// this stops the loop instead of reading from a bogus position.
			if(curPos < 0 ) throw new KSBizException("Invalid parse");

			if( curPos - offset >= tLen + derType.ret)
				break;
		}

		return curPos - offset;
	}

	/**
	 * Enters one extension SEQUENCE and compares the bytes at its start with each known identifier
	 * constant in turn; the first match wins. A recognised branch skips the identifier and an
	 * optional critical BOOLEAN, then copies the OCTET STRING contents. A repeated extension
	 * overwrites the earlier copy.
	 */
	public int dExtension(byte[] infoByte, int offset) throws KSBizException
	{ 
		int curPos = offset;

		KSBizDerType derType;

		derType = KSBizDer.dSEQUENCE(infoByte, curPos);
		
		curPos += derType.ret;
		
		if((KSBizDer.byteCompare(KSBizOid.authorityKeyIdentifier, 0, infoByte, curPos, KSBizOid.authorityKeyIdentifier.length) == 0))
		{
			curPos += KSBizOid.authorityKeyIdentifier.length;

			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;

			authorityKeyIdentifier = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityKeyIdentifier, 0, derType.dest.length);

			// The stored value is itself DER: step into its SEQUENCE and copy the content of its
			// first context-specific field into authorityKeyIdentifierHash. This branch checks for
			// no critical flag, so the OCTET STRING must follow the identifier directly.
			int pos = 0;		
			
			derType = KSBizDer.dSEQUENCE(authorityKeyIdentifier, pos);
			
			pos += derType.ret;
			
			derType = KSBizDer.dCONTEXTSPECIFIC(authorityKeyIdentifier, pos);
			
			pos += derType.ret;
			
			checkRange(authorityKeyIdentifier, pos, derType.len);
			authorityKeyIdentifierHash = new byte[derType.len];
			
			System.arraycopy(authorityKeyIdentifier, pos, authorityKeyIdentifierHash, 0, derType.len);
		}
		else if((KSBizDer.byteCompare(KSBizOid.subjectKeyIdentifier, 0, infoByte, curPos, KSBizOid.subjectKeyIdentifier.length) == 0))
		{
			curPos += KSBizOid.subjectKeyIdentifier.length;
			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			subjectKeyIdentifier = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectKeyIdentifier, 0, derType.dest.length);
		}
		else if((KSBizDer.byteCompare(KSBizOid.keyUsage, 0, infoByte, curPos, KSBizOid.keyUsage.length) == 0))
		{
			curPos += KSBizOid.keyUsage.length;
	
			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}

			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			keyUsage = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, keyUsage, 0, derType.dest.length);
		}
		else if((KSBizDer.byteCompare(KSBizOid.certificatePolicies, 0, infoByte, curPos, KSBizOid.certificatePolicies.length) == 0))
		{
			curPos += KSBizOid.certificatePolicies.length;
	
			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}

			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			certificatePolicies = new KSBizCertificatePolicies(derType.dest);
			certificatePolicies_CPSuri=certificatePolicies.qualifierText;
		}
		else if((KSBizDer.byteCompare(KSBizOid.subjectAltName, 0, infoByte, curPos, KSBizOid.subjectAltName.length) == 0))
		{
			curPos += KSBizOid.subjectAltName.length;

			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}
			
			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			subjectAltName = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, subjectAltName , 0, derType.dest.length);
		}
		else if((KSBizDer.byteCompare(KSBizOid.issuerAltName, 0, infoByte, curPos, KSBizOid.issuerAltName.length) == 0))
		{
			curPos += KSBizOid.issuerAltName.length;

			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}
			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			issuerAltName = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, issuerAltName, 0, derType.dest.length);
		}	
		else if((KSBizDer.byteCompare(KSBizOid.crlDistributionPoint, 0, infoByte, curPos, KSBizOid.crlDistributionPoint.length) == 0))
		{
			curPos += KSBizOid.crlDistributionPoint.length;

			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}

			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;
			crlDistributionPoint = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, crlDistributionPoint, 0, derType.dest.length);
		}
		else if((KSBizDer.byteCompare(KSBizOid.authorityInfoAccess, 0, infoByte, curPos, KSBizOid.authorityInfoAccess.length) == 0))
		{
			curPos += KSBizOid.authorityInfoAccess.length;

			if(infoByte[curPos] == 1)  // BOOLEAN TAG
			{
				derType = KSBizDer.dBOOLEAN(infoByte, curPos);
				curPos += derType.ret;
			}

			derType = KSBizDer.dOCTETSTRING(infoByte, curPos);
			curPos += derType.ret;

			authorityInfoAccess = new byte[derType.dest.length];
			System.arraycopy(derType.dest, 0, authorityInfoAccess, 0, derType.dest.length);
		}
		else
		{
			// derType still describes the extension SEQUENCE, so adding its len after the header
			// skips the whole unknown extension.
			curPos += derType.len;
		}

		return curPos - offset;
	}

	/**
	 * Same bounds check as in KSBizX509, written so that offset + length cannot overflow.
	 */
	private static void checkRange(byte[] data, int offset, int length) throws KSBizException
	{
		if (data == null || offset < 0 || length < 0 || offset > data.length || length > data.length - offset)
			throw new KSBizException("Invalid length");
	}
}
