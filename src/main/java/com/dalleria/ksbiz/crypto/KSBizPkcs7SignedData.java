/*
 * Builds and parses PKCS#7 SignedData structures with one RSA signer. encode encodes the version,
 * the digest algorithm set, the content info, an optional certificate and the signer info as
 * separate parts, then wraps them in one SEQUENCE; eSignerInfo signs the raw content with the key
 * buffer. decode, decodeSign and decodeSign_NoContent walk the same layout with a running offset.
 * They store the certificate, CRLs and signer fields in instance fields, which the getters then
 * expose. The certFlag and contentType fields must be set before encode, and the getters return
 * null or defaults until a decode has run.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class KSBizPkcs7SignedData extends KSBizPkcs7 {
	/**
	 * Certificate body taken from the [0] field while decoding; encode signs with its own
	 * signerCert argument, which shadows this field.
	 */
	private byte[] signerCert = null;

	/**
	 * Stays -1 until dSignerInfos reads the SignerInfo version.
	 */
	private int signerInfoVersion = -1;
	private byte[] digestAlgorithm = null;
	/**
	 * Whole [0] attribute element with its first byte retagged as a SET; null when the signer
	 * carried none.
	 */
	private byte[] authenticatedAttributes = null;
	private byte[] digestEncryptionAlgorithm = null;
	private byte[] encryptedDigest = null;

	/**
	 * Nonzero makes encode embed the signer certificate as a [0] field; the constructor and
	 * AddCert set 1, OmitCert sets 0.
	 */
	private int certFlag;
	/**
	 * Content type written by encode; the four-argument encode and setContentType overwrite it for
	 * every later call as well.
	 */
	private byte[] contentType = KSBizOid.pkcs7Data;

	private byte[] crls = null;
	private byte[] yessignVidIdn = null;
	private byte[] yessignVidRandom = null;
	/**
	 * Formatted signing time, or empty when no time pattern was found in the authenticated
	 * attributes.
	 */
	private String signingTime = "";
	
	public KSBizPkcs7SignedData() {
		certFlag = 1;
	}

	/**
	 * The content type is stored in the field rather than passed along, so it persists into later
	 * three-argument calls.
	 */
	public byte[] encode(byte[] signedContent, byte[] signerCert,
			byte[] signerkeyBuffer, byte[] contentType) throws KSBizException {
		this.contentType = contentType;

		return encode(signedContent, signerCert, signerkeyBuffer);
	}

	/**
	 * Each part is encoded on its own, the lengths are summed, and the parts are copied in
	 * SignedData field order into one buffer that is wrapped once in a SEQUENCE; the copy order
	 * must match both the length sum and that field order.
	 */
	public byte[] encode(byte[] signedContent, byte[] signerCert,
			byte[] signerkeyBuffer) throws KSBizException {

		byte[] data = null;

		// --[signedData = version, DigestAlgorithmIdentifier, contentinfo,
		// encCert, SignerInfos]
		byte[] encVersion = eVersion(1);
		// The digest algorithm is derived from the signer certificate, so the same certificate
		// drives both this set and the signer info.
		byte[] encDigetAlgorithmIdentifiers = eDigestAlgorithmIdentifiers(this
				.getDigestAlgorithm(signerCert));
		byte[] encContentInfo = eContentInfo(signedContent, this.contentType);
		byte[] encCert = null;
		// Stays 0 when the certificate is omitted, so the length sum and the copy below both skip
		// it.
		int encCertLength = 0;
		if (certFlag != 0) {
			encCert = KSBizDer.CONTEXTSPECIFIC(signerCert, (byte) 0x00);
			encCertLength = encCert.length;
		}
		byte[] encSignerInfos = eSignerInfos(signedContent, signerCert,
				signerkeyBuffer);

		// make result
		int len = encVersion.length + encDigetAlgorithmIdentifiers.length
				+ encContentInfo.length + encCertLength
				+ encSignerInfos.length;

		byte[] tmp = new byte[len];
		int pos = 0;

		System.arraycopy(encVersion, 0, tmp, pos, encVersion.length);
		pos += encVersion.length;

		System.arraycopy(encDigetAlgorithmIdentifiers, 0, tmp, pos,
				encDigetAlgorithmIdentifiers.length);
		pos += encDigetAlgorithmIdentifiers.length;

		System.arraycopy(encContentInfo, 0, tmp, pos, encContentInfo.length);
		pos += encContentInfo.length;

		if (encCertLength != 0) {
			System.arraycopy(encCert, 0, tmp, pos, encCert.length);
			pos += encCertLength;
		}
		System
				.arraycopy(encSignerInfos, 0, tmp, pos,
						encSignerInfos.length);

		data = KSBizDer.SEQUENCE(tmp);
		return data;
	}

	public byte[] eSignerInfos(byte[] signedContent, byte[] signerCert,
			byte[] signerkeyBuffer) throws KSBizException {
		byte[] data = null;

		// --[SignerInfos = SET [ SignerInfo ] ]
		byte[] encSignerInfo = eSignerInfo(signedContent, signerCert,
				signerkeyBuffer);
		data = KSBizDer.SET(encSignerInfo);
		return data;
	}

	/**
	 * Concatenates version, issuer and serial number, digest algorithm, the RSA encryption
	 * identifier and the signature, then wraps them in a SEQUENCE; no attributes are written, so
	 * the signature covers the content bytes directly.
	 */
	public byte[] eSignerInfo(byte[] signedContent, byte[] signerCert,
			byte[] signerkeyBuffer) throws KSBizException {
		byte[] data = null;

		// --[KsbizSignerInfo = version, issuerAndSerialNumber,
		// digestAlgorithms,
		// [authenticatedAttributes], digestEncryptionAlgorithm,
		// encryptedDigest, [unauthenticatedAttributes]
		byte[] encVersion = eVersion(1);
		byte[] encIssuerAndSerialNumber = eIssuerAndSerialNumber(signerCert);
		byte[] encDigetAlgorithm = getDigestAlgorithm(signerCert);
		byte[] encDigetEncryptionAlgorithm = KSBizOid.RSAEncryption;
		// The signer's hash is selected by mapping the certificate's digest algorithm to an int
		// through getDigestAlgorithmInt.
		byte[] encEncryptedDigest = eEncryptedDigest(signedContent,
				signerkeyBuffer, getDigestAlgorithmInt(encDigetAlgorithm));

		// make result
		int len = encVersion.length + encIssuerAndSerialNumber.length
				+ encDigetAlgorithm.length
				+ encDigetEncryptionAlgorithm.length
				+ encEncryptedDigest.length;

		byte[] tmp = new byte[len];
		int pos = 0;

		System.arraycopy(encVersion, 0, tmp, pos, encVersion.length);
		pos += encVersion.length;
		System.arraycopy(encIssuerAndSerialNumber, 0, tmp, pos,
				encIssuerAndSerialNumber.length);
		pos += encIssuerAndSerialNumber.length;
		System.arraycopy(encDigetAlgorithm, 0, tmp, pos,
				encDigetAlgorithm.length);
		pos += encDigetAlgorithm.length;
		System.arraycopy(encDigetEncryptionAlgorithm, 0, tmp, pos,
				encDigetEncryptionAlgorithm.length);
		pos += encDigetEncryptionAlgorithm.length;
		System.arraycopy(encEncryptedDigest, 0, tmp, pos,
				encEncryptedDigest.length);

		data = KSBizDer.SEQUENCE(tmp);
		return data;
	}

	/**
	 * Loads the key buffer into KSBizPkcs1PrivateKey, signs the content with
	 * KSBizPkcs1.RsassaPkcs1V15Sign under the given hash selector, and returns the signature as an
	 * OCTET STRING.
	 */
	public byte[] eEncryptedDigest(byte[] signedContent, byte[] signerkeyBuffer,
			int encDigetAlgorithm) throws KSBizException {
		byte[] data = null;

		KSBizPkcs1PrivateKey keyinfo = new KSBizPkcs1PrivateKey(signerkeyBuffer);
		KSBizPkcs1 p1 = new KSBizPkcs1(encDigetAlgorithm);
		byte[] sig = p1.RsassaPkcs1V15Sign(keyinfo, signedContent);

		data = KSBizDer.OCTETSTRING(sig);
		return data;
	}

	/**
	 * Expects a bare SignedData SEQUENCE at offset 0 and returns the offset just past SignerInfos,
	 * which is the number of bytes consumed; nowpos is the running offset and indexforder the size
	 * of the element just read.
	 */
	public int decode(byte[] buf) throws KSBizException {
		int indexforder = 0;
		int nowpos = 0;
		int len = 0;

		// --[SignedData = SEQUENCE [version, DigestAlgorithmIdentifiers,
		// contentInfo, [encCert], [crls], SignerInfos]
		indexforder += dSEQ(buf, nowpos + indexforder);
		nowpos += indexforder;

		// --[version = INTEGER]
		indexforder = 0;
		indexforder += dINT(buf, nowpos);
		nowpos += indexforder;

		// --[DigestAlgorithmIdentifiers = SET [digestAlgorithmIdentifier]]
		KSBizDerType decDigetAlgorithmIdentifiers = KSBizDer.dSET(buf, nowpos);
		// The digest algorithm set is skipped, not stored: header length ret plus body length len
		// moves past it.
		len = decDigetAlgorithmIdentifiers.ret + decDigetAlgorithmIdentifiers.len;
		nowpos += len;

		// --[contentInfo = SEQUENCE [ContentType, content]]
		indexforder = 0;
		indexforder += dContentInfo(buf, nowpos);
		nowpos += indexforder;

		// --[encCert = CONTEXTSPECIFIC] option
		if (buf[nowpos] == (byte) 0xA0) {
			// Optional fields are recognised only by their tag byte, 0xA0 here and 0xA1 for CRLs;
			// the header is skipped and only the body is kept.
			KSBizDerType decCert = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCert.ret;
			signerCert = new byte[decCert.len];
			System.arraycopy(buf, nowpos, signerCert, 0, signerCert.length);
			nowpos += signerCert.length;
		}

		// --[crls = CONTEXTSPECIFIC] option
		if (buf[nowpos] == (byte) 0xA1) {
			// Same handling as the certificate branch, keyed on tag 0xA1.
			KSBizDerType decCrls = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCrls.ret;
			crls = new byte[decCrls.len];
			System.arraycopy(buf, nowpos, crls, 0, crls.length);
			nowpos += crls.length;
		}

		// --[SignerInfos = SET [SignerInfo]]
		indexforder = 0;
		indexforder += dSignerInfos(buf, nowpos);
		nowpos += indexforder;

		return nowpos;
	}

	/**
	 * Reads an inner ContentInfo at nowpos and returns its length; dContentType runs first, so an
	 * unsupported type throws even when no content follows.
	 */
	public int dContentInfo(byte[] buf, int nowpos) throws KSBizException {
		int contentType = dContentType(buf, nowpos);

		// A length byte of 0x0b means the SEQUENCE holds only an 11-byte type and no content, so
		// 13 is its 2 header bytes plus those 11.
		if (buf[nowpos + 1] == 0x0b) {
			// detached
			return 13;
		}

		int indexforder = 0;
		// --[contentInfo = SEQUENCE [ContentType, content]]
		indexforder += dSEQ(buf, nowpos + indexforder);

		// --[ContentType = OBJECTIDENTIFIER]
		indexforder += dOBJ(buf, nowpos + indexforder);

		// --[content = CONTEXTSPECIFIC]
		indexforder += dCON(buf, nowpos + indexforder);

		// For data content (type 1) the OCTET STRING value becomes super.content, which
		// getSignedContent returns; ret alone advances the offset here, whereas the SEQUENCE
		// branch sums header ret and body len.
		if (contentType == 1) {
			KSBizDerType decContent = KSBizDer.dOCTETSTRING(buf, nowpos + indexforder);
			int len = decContent.ret;
			super.content = decContent.dest;
			indexforder += len;
		} else {
			// Enveloped content (type 3) is stepped over by its full SEQUENCE length and not kept.
			KSBizDerType decContent = KSBizDer.dSEQUENCE(buf, nowpos + indexforder);
			int len = decContent.ret + decContent.len;
			byte[] contentData = new byte[len];
			System.arraycopy(buf, nowpos + indexforder, contentData, 0, len);
			indexforder += len;
		}

		return indexforder;
	}

	/**
	 * Looks at the bytes right after the ContentInfo SEQUENCE header without moving any caller
	 * offset; returns 1 for KSBizOid.pkcs7Data, 3 for KSBizOid.pkcs7EnvelopedData and throws for
	 * anything else.
	 */
	public int dContentType(byte[] buf, int nowpos) throws KSBizException {
		int indexforder = 0;
		// --[contentInfo = SEQUENCE [ContentType, content]]
		indexforder += KSBizDer.dSEQUENCE(buf, nowpos).ret;
		
		indexforder += nowpos;
		if (KSBizDer.byteCompare(buf, indexforder, KSBizOid.pkcs7Data, 0, KSBizOid.pkcs7Data.length) == 0) {
			return 1;
		} else if (KSBizDer.byteCompare(buf, indexforder, KSBizOid.pkcs7EnvelopedData, 0, KSBizOid.pkcs7EnvelopedData.length) == 0) {
			return 3;
		} else {
			throw new KSBizException("not supported contentType");
		}
	}

	/**
	 * Parses the single SignerInfo inside the SET at nowpos into the signer fields and returns the
	 * number of bytes consumed from startpos.
	 */
	public int dSignerInfos(byte[] buf, int nowpos) throws KSBizException {
		int startpos = nowpos;
		int indexforder = 0;

		// --[SignerInfos = SET [SignerInfo]]
		indexforder += dSET(buf, nowpos);
		nowpos += indexforder;

		// --- check tot length
		KSBizDerType decSet = KSBizDer.getLen(buf, startpos + 1);
		int setLen = decSet.len;

		// --[signerInfo = SEQUENCE [KsbizSignerInfo]]
		indexforder = 0;
		indexforder += dSEQ(buf, nowpos);
		nowpos += indexforder;

		// --[KsbizSignerInfo = version, isserAndSerailNumber,
		// digestAlgorithm,
		// [authenticatedAttributes], digestEncrytionAlgorithm,
		// encryptedDigest, [unauthenticatedAtrributes]]
		// --[version = INTEGER]
		indexforder = 0;
		KSBizDerType decInt = KSBizDer.dINTEGER(buf, nowpos);
		signerInfoVersion = decInt.num;
		indexforder += decInt.ret;
		nowpos += indexforder;

		// --[issuerAndSerialNumber = SEQUENCE [issuer, SerialNumber]]
		indexforder = 0;
		indexforder += dIssuerAndSerialNumber(buf, nowpos);
		nowpos += indexforder;

		// --[digestAlgorithm = SEQUENCE [AlgorithmInfos]]
		KSBizDerType decSEQ = KSBizDer.dSEQUENCE(buf, nowpos);
		// The digest algorithm SEQUENCE is kept whole, header included.
		int len = decSEQ.ret + decSEQ.len;
		digestAlgorithm = new byte[len];
		System.arraycopy(buf, nowpos, digestAlgorithm, 0, digestAlgorithm.length);
		nowpos += digestAlgorithm.length;

		// --[authenticatedAttributes = CONTEXTSPECIFIC] option
		if (buf[nowpos] == (byte) 0xA0) {
			KSBizDerType decCON = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			len = decCON.ret + decCON.len;
			authenticatedAttributes = new byte[len];
			System.arraycopy(buf, nowpos, authenticatedAttributes, 0,
					authenticatedAttributes.length);
			nowpos += authenticatedAttributes.length;
			// Retagged from [0] to 0x31 (SET) because PKCS#7 computes the signature over
			// authenticated attributes encoded as a SET; getRealSignedContent returns this copy.
			authenticatedAttributes[0] = 0x31;

			// Fixed byte pattern searched for inside the attributes to locate the time value.
			byte[] contentType = { 0x06, 0x09, 0x2a, (byte) 0x86, 0x48,
					(byte) 0x86, (byte) 0xf7, 0x0d, 0x01, 0x09, 0x05 };

			// 아래는 시간값만 추출하는 코드임..

			int timeOffset;
			if ((timeOffset = indexOf_bytearray(authenticatedAttributes,
					contentType)) == -1) {
				signingTime = "";
			} else {
				byte[] utc = new byte[13];
				// The 13 bytes read start after the 11-byte pattern plus two 2-byte headers the
				// code expects to precede the time.
				System.arraycopy(authenticatedAttributes, timeOffset + 11 + 2 + 2,
						utc, 0, 13);
				// The time is shifted by nine hours and then reformatted by getInnerDate into the
				// Java date-print style.
				byte[] korTime = dUTCTimeToKorTime(utc); // yymmdd + mm + ss
				signingTime = this.getInnerDate(new String(korTime),
						"EEE MMM dd HH:mm:ss z yyyy");
			}
		}

		// --[digestEncryptionAlgorithm = SEQUENCE [AlgorithmInfos]]
		KSBizDerType decSEQ2 = KSBizDer.dSEQUENCE(buf, nowpos);
		len = decSEQ2.ret + decSEQ2.len;
		digestEncryptionAlgorithm = new byte[len];
		System.arraycopy(buf, nowpos, digestEncryptionAlgorithm, 0,
				digestEncryptionAlgorithm.length);
		nowpos += digestEncryptionAlgorithm.length;

		// --[encryptedDigest = OCTETSTRING]
		KSBizDerType decOCT = KSBizDer.dOCTETSTRING(buf, nowpos);
		len = decOCT.ret;
		encryptedDigest = decOCT.dest;
		nowpos += len;

		// unauthenticatedAttributes are not parsed for this signature algorithm
		byte[] digestAlgorithm = { 0x30, 0x0A, 0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x15 };
		
		// On a match the method returns before the bound check below, so the consumed count ends
		// at the signature.
		if (Arrays.equals(digestEncryptionAlgorithm, digestAlgorithm))
		{
			return nowpos - startpos;
		}

		// --[unauthenticatedAttributes = CONTEXTSPECIFIC] option
		if ((startpos + setLen + 4 - nowpos > 0) && (buf[nowpos] == (byte) 0xA1)) {
			// --[unauthenticatedAttributes = SEQUENCE[ Yessign_pkcs9_policy_01]]
			indexforder = 0;
			// Entered only while nowpos lies before startpos + setLen + 4 and the next tag is
			// 0xA1; the [1] and inner SEQUENCE headers are skipped and their contents read in
			// place.
			KSBizDerType decCON = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCON.ret;
			decSEQ = KSBizDer.dSEQUENCE(buf, nowpos);
			nowpos += decSEQ.ret;

			// Only an attribute matching the KSBizOid policy constant is parsed; otherwise nowpos
			// stays just after the two headers.
			if (KSBizDer.byteCompare(buf, nowpos, KSBizOid.PolicyYessignNew_VidValue,
					0, KSBizOid.PolicyYessignNew_VidValue.length) == 0) {
				nowpos += KSBizOid.PolicyYessignNew_VidValue.length;

				indexforder = 0;
				indexforder += dSET(buf, nowpos);
				// Two fixed bytes are stepped over between the SET header and the SEQUENCE that
				// holds the idn and random values.
				indexforder += 0x02;
				indexforder += dSEQ(buf, nowpos + indexforder);

				// --[idn = PrintableString]
				KSBizDerType decVersion = KSBizDer.dPrintableString(buf, nowpos
						+ indexforder);
				indexforder += decVersion.ret;
				yessignVidIdn = new byte[decVersion.len];
				System.arraycopy(decVersion.dest, 0, yessignVidIdn, 0,
						decVersion.len);

				// --[random = BITSTRING]
				KSBizDerType decRandom = KSBizDer.dBITSTRING(buf, nowpos + indexforder);
				// The idn and random fields are filled only here and stay null whenever this
				// branch is skipped.
				yessignVidRandom = new byte[decRandom.len];
				System.arraycopy(decRandom.dest, 0, yessignVidRandom, 0,
						decRandom.len);
				indexforder += decRandom.ret;
				nowpos += indexforder;
			}
		}
		return nowpos - startpos;
	}

	public void AddCert() {
		certFlag = 1;
	}

	public void OmitCert() {
		certFlag = 0;
	}

	/**
	 * Returns the retagged authenticated attributes when present, since those bytes rather than
	 * the content are what the signature covers; otherwise returns the decoded data content.
	 */
	public byte[] getRealSignedContent() {
		if (this.authenticatedAttributes != null) {
			return this.authenticatedAttributes;
		} else
			return super.content;

	}
	
	public void setContentType(byte[] tmp) { 
		contentType = tmp;
	}
	
	public void setCertFlag(int tmp) {
		certFlag = tmp;
	}
	
	public byte[] getSignedContent() {
		return super.content;
	}
	
	public byte[] getSignerCert() {
		return signerCert;
	}
	
	public int getVersionOfSignerInfo() {
		return signerInfoVersion;
	}
	
	public byte[] getDigestAlgorithm() {
		return digestAlgorithm;
	}
	
	public byte[] getAuthenticatedAttributes() {
		return authenticatedAttributes;
	}
	
	public byte[] getDigestEncryptionAlgorithm() {
		return digestEncryptionAlgorithm;
	}
	
	public byte[] getEncryptedDigest() {
		return encryptedDigest;
	}
	
	public byte[] getyessign_New_VID_VALUE_IDN() {
		return yessignVidIdn;
	}
	
	public byte[] getyessign_New_VID_VALUE_Random() {
		return yessignVidRandom;
	}
	
	public String getSigningTime() {
		return signingTime;
	}
	
	
	/**
	 * Like decode, but first unwraps an outer ContentInfo of type KSBizOid.pkcs7SignedData; buf is
	 * replaced by what the two-argument dContentInfo returns, so the result counts from the start
	 * of that inner buffer.
	 */
	public int decodeSign(byte[] buf) throws KSBizException {
		int indexforder = 0;
		int nowpos = 0;
		int len = 0;
		
		// --[ContentInfo = SEQUENCE [pkcs7SignedData, content]]
		buf = dContentInfo(buf, KSBizOid.pkcs7SignedData);
		
		// --[SignedData = SEQUENCE [version, DigestAlgorithmIdentifiers, contentInfo, [encCert], [crls], SignerInfos]
		indexforder += dSEQ(buf, nowpos + indexforder);
		nowpos += indexforder;
		
		// --[version = INTEGER]
		indexforder = 0;
		indexforder += dINT(buf, nowpos);
		nowpos += indexforder;
		
		// --[DigestAlgorithmIdentifiers = SET [digestAlgorithmIdentifier]]
		KSBizDerType decDigetAlgorithmIdentifiers = KSBizDer.dSET(buf, nowpos);
		len = decDigetAlgorithmIdentifiers.ret + decDigetAlgorithmIdentifiers.len;
		nowpos += len;
		
		// --[contentInfo = SEQUENCE [ContentType, content]]
		indexforder = 0;
		indexforder += dContentInfo(buf, nowpos);
		nowpos += indexforder;
		
		// --[encCert = CONTEXTSPECIFIC] option
		if( (byte)0xA0 == buf[nowpos] ) {
			KSBizDerType decCert = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCert.ret;
			this.signerCert = new byte[decCert.len];
			System.arraycopy(buf, nowpos, this.signerCert, 0, this.signerCert.length);
			nowpos += this.signerCert.length;
		}
		
		// --[crls = CONTEXTSPECIFIC] option
		if( (byte)0xA1 == buf[nowpos] ) {
			KSBizDerType decCrls = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCrls.ret;
			this.crls = new byte[decCrls.len];
			System.arraycopy(buf, nowpos, this.crls, 0, this.crls.length);
			nowpos += this.crls.length;
		}
		
		// --[SignerInfos = SET [SignerInfo]]
		indexforder = 0;
		indexforder += dSignerInfos(buf, nowpos);
		nowpos += indexforder;
		
		return nowpos;
	}
	
	/**
	 * Same body as decode: it expects a bare SignedData at offset 0.
	 */
	public int decodeSign_NoContent(byte[] buf) throws KSBizException {
		int indexforder = 0;
		int nowpos = 0;
		int len = 0;
		
		// --[SignedData = SEQUENCE [version, DigestAlgorithmIdentifiers, contentInfo, [encCert], [crls], SignerInfos]
		indexforder += dSEQ(buf, nowpos + indexforder);
		nowpos += indexforder;
		
		// --[version = INTEGER]
		indexforder = 0;
		indexforder += dINT(buf, nowpos);
		nowpos += indexforder;
		
		// --[DigestAlgorithmIdentifiers = SET [digestAlgorithmIdentifier]]
		KSBizDerType decDigetAlgorithmIdentifiers = KSBizDer.dSET(buf, nowpos);
		len = decDigetAlgorithmIdentifiers.ret + decDigetAlgorithmIdentifiers.len;
		nowpos += len;
		
		// --[contentInfo = SEQUENCE [ContentType, content]]
		indexforder = 0;
		indexforder += dContentInfo(buf, nowpos);
		nowpos += indexforder;
		
		// --[encCert = CONTEXTSPECIFIC] option
		if( (byte)0xA0 == buf[nowpos] ) {
			KSBizDerType decCert = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCert.ret;
			this.signerCert = new byte[decCert.len];
			System.arraycopy(buf, nowpos, this.signerCert, 0, this.signerCert.length);
			nowpos += this.signerCert.length;
		}
		
		// --[crls = CONTEXTSPECIFIC] option
		if( (byte)0xA1 == buf[nowpos] ) {
			KSBizDerType decCrls = KSBizDer.dCONTEXTSPECIFIC(buf, nowpos);
			nowpos += decCrls.ret;
			this.crls = new byte[decCrls.len];
			System.arraycopy(buf, nowpos, this.crls, 0, this.crls.length);
			nowpos += this.crls.length;
		}
		
		// --[SignerInfos = SET [SignerInfo]]
		indexforder = 0;
		indexforder += dSignerInfos(buf, nowpos);
		nowpos += indexforder;
		
		return nowpos;
	}
	
	/**
	 * Parses the first 12 characters as yymmddhhmmss with the year taken as 20yy, adds nine hours
	 * with rollover into day, month and year, and returns yymmddhhmmssZ. For example,
	 * 231231200000Z gives hour 29, so hour 5 and day 32; December's 31 days push the day to 1 and
	 * the month to 13, which becomes January 2024 and yields 240101050000Z.
	 */
	protected byte[] dUTCTimeToKorTime(byte[] instr) {
		String strUtc = new String(instr);

		int iYear = Integer.parseInt("20" + strUtc.substring(0, 2));
		int iMonth = Integer.parseInt(strUtc.substring(2, 4));
		int iDay = Integer.parseInt(strUtc.substring(4, 6));
		int iHour = Integer.parseInt(strUtc.substring(6, 8));
		int iMin = Integer.parseInt(strUtc.substring(8, 10));
		int iSec = Integer.parseInt(strUtc.substring(10, 12));

		int iTempHour = 9;

		iHour += iTempHour;
		if (iHour >= 24) {
			iHour -= 24;
			iDay += 1;
		}

		// Month length: 31 for the long months, 30 by default, and February by the Gregorian rules
		// for divisibility by 4, 100 and 400.
		int iLastDay = 30;
		if (iMonth == 1 || iMonth == 3 || iMonth == 5 || iMonth == 7
				|| iMonth == 8 || iMonth == 10 || iMonth == 12) {
			iLastDay = 31;
		} else if (iMonth == 2) {
			if (iYear % 4 == 0 && iYear % 100 == 0 && iYear % 400 == 0) {
				iLastDay = 29;
			} else if (iYear % 4 == 0 && iYear % 100 == 0) {
				iLastDay = 28;
			} else if (iYear % 4 == 0) {
				iLastDay = 29;
			} else {
				iLastDay = 28;
			}
		}
		// One rollover step suffices because at most one day was added.
		if (iDay - iLastDay > 0) {
			iDay = iDay - iLastDay;
			iMonth += 1;
		}
		if (iMonth - 12 > 0) {
			iMonth = 1;
			iYear += 1;
		}

		// The year goes back to two digits, and every field is zero-padded to width two.
		String tYear = Integer.toString(iYear % 100);
		if (tYear.length() == 1)
			tYear = "0" + tYear;
		String tMonth = Integer.toString(iMonth);
		if (tMonth.length() == 1)
			tMonth = "0" + tMonth;
		String tDay = Integer.toString(iDay);
		if (tDay.length() == 1)
			tDay = "0" + tDay;
		String tHour = Integer.toString(iHour);
		if (tHour.length() == 1)
			tHour = "0" + tHour;
		String tMin = Integer.toString(iMin);
		if (tMin.length() == 1)
			tMin = "0" + tMin;
		String tSec = Integer.toString(iSec);
		if (tSec.length() == 1)
			tSec = "0" + tSec;

		String resultStr = "" + tYear + tMonth + tDay + tHour + tMin + tSec + 'Z';
		return resultStr.getBytes();
	}

	/**
	 * Formats a string that begins yymmdd by the pattern named in opt; an unknown opt falls back
	 * to 20yy.MM.dd.
	 */
	public String getInnerDate(String tmp, String opt) {
		String date = null;
		if (opt.equals("yyyy.MM.dd")) { // yymmddhhmmss
			String iYear = tmp.substring(0, 2);
			String iMonth = tmp.substring(2, 4);
			String iDay = tmp.substring(4, 6);
			date = new String("20" + iYear + "." + iMonth + "." + iDay);
		} else if (opt.equals("yyyy.MMMMM.dd hh:mm:ss")) {
			String iYear = tmp.substring(0, 2);
			String iMonth = tmp.substring(2, 4);
			String iDay = tmp.substring(4, 6);
			String iHour = tmp.substring(6, 8);
			String iMin = tmp.substring(8, 10);
			String iSec = tmp.substring(10, 12);
			date = new String("20" + iYear + "." + iMonth + "." + iDay + " "
					+ iHour + ":" + iMin + ":" + iSec);
		} else if (opt.equals("yyyy-MM-dd hh:mm:ss"))// yymmddhhmmss
		{
			String iYear, iMonth, iDay, iHour, iMin, iSec;

			// A 13-character input is taken as yymmddhhmmssZ; anything else must start with a
			// four-digit year and hold at least 14 characters.
			if (tmp.length() == 13) {
				iYear = tmp.substring(0, 2);
				iMonth = tmp.substring(2, 4);
				iDay = tmp.substring(4, 6);

				iHour = tmp.substring(6, 8);
				iMin = tmp.substring(8, 10);
				iSec = tmp.substring(10, 12);

				date = new String("20" + iYear + "-" + iMonth + "-" + iDay + " "
						+ iHour + ":" + iMin + ":" + iSec);
			} else {
				iYear = tmp.substring(0, 4);
				iMonth = tmp.substring(4, 6);
				iDay = tmp.substring(6, 8);

				iHour = tmp.substring(8, 10);
				iMin = tmp.substring(10, 12);
				iSec = tmp.substring(12, 14);

				date = iYear + "-" + iMonth + "-" + iDay + " " + iHour + ":"
						+ iMin + ":" + iSec;
			}
		} else if (opt.equals("EEE MMM dd HH:mm:ss z yyyy")) {
			String iYear = tmp.substring(0, 2);
			String iMonth = tmp.substring(2, 4);
			String iDay = tmp.substring(4, 6);
			String iHour = tmp.substring(6, 8);
			String iMin = tmp.substring(8, 10);
			String iSec = tmp.substring(10, 12);

			// yymmddhhmmss -> "EEE MMM dd HH:mm:ss z yyyy"
			String result = null;
			// The timestamp is parsed and reprinted in the JVM default time zone, which supplies
			// the z label; 240101050000 becomes Mon Jan 01 05:00:00, the zone name, then 2024, and
			// a parse failure returns null.
			SimpleDateFormat transFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			SimpleDateFormat transFormatPrint = new SimpleDateFormat(
					"EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);

			try {
				String source = new String("20" + iYear + "-" + iMonth + "-"
						+ iDay + " " + iHour + ":" + iMin + ":" + iSec);
				result = transFormatPrint.format(transFormat.parse(source));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return result;

		} else // yymmdd
		{
			String iYear = tmp.substring(0, 2);
			String iMonth = tmp.substring(2, 4);
			String iDay = tmp.substring(4, 6);
			date = new String("20" + iYear + "." + iMonth + "." + iDay);
		}
		return date;
	}

	/**
	 * Linear search returning the first index where compare occurs in in, or -1; when compare is
	 * longer than in the loop never runs, and an empty compare matches at 0.
	 */
	public int indexOf_bytearray(byte[] in, byte[] compare) {
		for (int i = 0; i < in.length - compare.length + 1; i++) {
			boolean new_check = true;
			for (int j = 0; j < compare.length; j++) {
				if (!(in[i + j] == compare[j])) {
					new_check = false;
					break;
				}
			}
			// 모두 같다면
			if (new_check) {
				return i;
			}
		}

		return -1;

	}

}
