/*
 * Wraps and unwraps PKCS#7 ContentInfo structures around signed and enveloped payloads built by
 * KSBizPkcs7SignedData and KSBizPkcs7EnvelopedData. It also verifies RSA PKCS#1 v1.5 signatures
 * with the signer certificate's public key. Private keys can be supplied already decrypted, or
 * decrypted first from a PIN through KSBizPkcs8Util. Several decoders also store results in the
 * public fields content and issuerAndSerialNumber, so one instance's fields reflect its most
 * recent call. The small d* helpers read a DER element at a position and return how far the caller
 * should advance.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs7 {
	public final static int ID_DATA 					= 1;
	public final static int ID_SIGNEDDATA 				= 2;
	public final static int ID_ENVELOPEDDATA 			= 3;
	public final static int ID_SIGNEDANDENVELOPEDDATA 	= 4;
	public final static int ID_DIGESTEDDDATA 			= 5;	
	public final static int ID_ENCRYPTEDDATA 			= 6;	
	public final static int DIGEST_SHA1 = 1;
	public final static int DIGEST_SHA2 = 2;
	
	/**
	 * Overwritten by dContentInfo and by both verifySignedData overloads; getContent returns
	 * whichever ran last.
	 */
	public byte [] content = null;
	/**
	 * Set only by dIssuerAndSerialNumber, as the complete DER SEQUENCE including its header.
	 */
	public byte [] issuerAndSerialNumber = null;

	/* ********************************************************************* */
	/*
	 * Signed Data Encode
	 */
	/* ********************************************************************* */

	public byte [] encodeSingedData(byte [] content, byte [] signerCert, byte [] pInfo, String sPin) throws KSBizException
	{
		// The PIN only unlocks the key here; the overload that follows takes the decrypted key.
		byte [] pInfoKey = decryptPrivateKey(pInfo, sPin);
		return encodeSingedData(content, signerCert, pInfoKey);
	}
	
	/**
	 * Decrypts an encrypted private key with the given password.
	 * 
	 * @param pInfo encrypted private key information
	 * @param sPin  password
	 * @return decrypted private key information
	 * @throws KSBizException
	 */
	private static byte[] decryptPrivateKey(byte[] pInfo, String sPin) throws KSBizException {
		KSBizPkcs8Util cPkcs8Util = new KSBizPkcs8Util();
		// String.getBytes() uses the platform default charset, so non-ASCII PINs can produce
		// different bytes on different systems.
		return cPkcs8Util.getDecryptedPrivateKey(pInfo, sPin.getBytes());
	}	
	
	public byte [] encodeSingedData(byte [] content, byte [] signerCert, byte [] pInfoKey) throws KSBizException
	{
		KSBizPkcs7SignedData  SignedData = new KSBizPkcs7SignedData();
		// The encoded SignedData becomes the [0] content of a ContentInfo tagged with the
		// signedData type.
		return eContentInfo(SignedData.encode(content, signerCert, pInfoKey), KSBizOid.pkcs7SignedData);
	}		

	public byte [] encodeEnvelopedData(byte [] content, byte [] recvCert) throws KSBizException
	{
		KSBizPkcs7EnvelopedData  EnvelopedData = new KSBizPkcs7EnvelopedData();
		return eContentInfo(EnvelopedData.encode(content, recvCert), KSBizOid.pkcs7EnvelopedData);
	}
	public byte [] encodeEnvelopedData(byte [] content, byte [] recvCert, int ContentType) throws KSBizException
	{
		KSBizPkcs7EnvelopedData  EnvelopedData = new KSBizPkcs7EnvelopedData();
		// The content type must be set before encode, so that it is part of the encoded structure.
		EnvelopedData.setEncryptedContentType(ContentType);
		
		return eContentInfo(EnvelopedData.encode(content, recvCert), KSBizOid.pkcs7EnvelopedData);
	}
	
	/* ********************************************************************* */
	/*
	 * Signed Data Verify
	 */
	/* ********************************************************************* */

	public  byte [] verifySignedData(byte [] pSignedData) throws KSBizException
	{
		KSBizPkcs7SignedData sSignedData = new KSBizPkcs7SignedData();
		// dContentInfo checks the outer type and hands only the inner [0] contents to the decoder.
		sSignedData.decode(dContentInfo(pSignedData, KSBizOid.pkcs7SignedData));

		KSBizX509Util cX509Util = new KSBizX509Util(sSignedData.getSignerCert());
		KSBizPkcs1PublicKey cPublicKey = cX509Util.getPkcs1PublicKey();

		content = sSignedData.getSignedContent();
	
		// The digest algorithm OID in the message picks SHA-2 or SHA-1 for the verifier.
		KSBizPkcs1 cPkcs1  = new KSBizPkcs1(getDigestAlgorithmInt(sSignedData.getDigestAlgorithm()));	
		int ret = cPkcs1.RsassaPkcs1V15Verify(cPublicKey, content, sSignedData.getEncryptedDigest());
	
		// A nonzero result from the verifier counts as a mismatch; on success, the signer
		// certificate is returned.
		if (ret != 0) {
			throw new KSBizException("signature is not matched");
		}
		return sSignedData.getSignerCert();		
	}
	public  byte [] verifySignedData(KSBizPkcs7SignedData sSignedData) throws KSBizException
	{		
		KSBizX509Util cX509Util = new KSBizX509Util(sSignedData.getSignerCert());
		KSBizPkcs1PublicKey cPublicKey = cX509Util.getPkcs1PublicKey();

		// Verifies against getRealSignedContent, whereas the byte-array overload uses
		// getSignedContent.
		this.content = sSignedData.getRealSignedContent();
	
		KSBizPkcs1 cPkcs1  = new KSBizPkcs1(getDigestAlgorithmInt(sSignedData.getDigestAlgorithm()));	
		int ret = cPkcs1.RsassaPkcs1V15Verify(cPublicKey, content, sSignedData.getEncryptedDigest());
	
		if (ret != 0) {
			throw new KSBizException("signature is not matched");
		}
		return sSignedData.getSignerCert();
	}

	
	/* ********************************************************************* */
	/*
	 * Enveloped Data
	 */
	/* ********************************************************************* */
	
	public byte [] decodeEnvelopedData(byte [] pEnvelopedData, byte []pInfo,String sPin) throws KSBizException
	{	
		byte [] pInfoKey = decryptPrivateKey(pInfo, sPin);
		return decodeEnvelopedData(pEnvelopedData, pInfoKey);
	}
	
	public byte [] decodeEnvelopedData(byte [] pEnvelopedData, byte [] pInfoKey) throws KSBizException
	{
		KSBizPkcs7EnvelopedData  EnvelopedData = new KSBizPkcs7EnvelopedData();
		// The key must be set before decode runs, because decode uses it.
		EnvelopedData.setPrivateKey(pInfoKey);
		return EnvelopedData.decode(dContentInfo(pEnvelopedData, KSBizOid.pkcs7EnvelopedData));
	}
	
	/* ********************************************************************* */
	/*
	 * Content Info
	 */
	/* ********************************************************************* */
	
	public byte [] eContentInfo(byte [] content, byte [] contentType) throws KSBizException
	{
		byte [] derIdentifyAndLength;

		// For the data type only, the payload is first wrapped as an OCTET STRING; other types are
		// expected to be DER already.
		if (KSBizDer.byteCompare(contentType, KSBizOid.pkcs7Data) == 0) {
			// data -> OCTET STRING
			content = KSBizDer.OCTETSTRING(content);			
		}
		// [0] 
		derIdentifyAndLength = KSBizDer.CONTEXTSPECIFIC(content, (byte) 0x00);
		
		// contentType Info
		{
			// contentType is copied verbatim, so it must be a complete DER OBJECT IDENTIFIER
			// encoding; the result is SEQUENCE { contentType, [0] content }.
			byte [] derData = new byte[contentType.length+ derIdentifyAndLength.length];
	
			System.arraycopy(contentType, 0, derData, 0, contentType.length);
			System.arraycopy(derIdentifyAndLength, 0, derData, contentType.length , derIdentifyAndLength.length);
			return KSBizDer.SEQUENCE(derData);
		}	
	}
		
	public byte [] dContentInfo(byte [] pByteData, byte [] byteContentTypeOID) throws KSBizException {
	
		KSBizDerType sDer;
		int position = 0;

		// get SEQUENCE("ContentInfo")
		sDer = KSBizDer.dSEQUENCE(pByteData, position);
		// sDer.ret is the header size here, so position moves inside the SEQUENCE to its first
		// element.
		position += sDer.ret;
		// OID("ContentType")
		position += dContentType(pByteData, position, byteContentTypeOID);

		// get [0] content
		sDer = KSBizDer.dCONTEXTSPECIFIC(pByteData, position);		
		// Only tag number 0 is accepted for the explicit content.
		if (sDer.spec != 0x00) {
			throw new KSBizException("Tag is not constructed type : " + sDer.spec);
		}
		position += sDer.ret;
		// Copies exactly sDer.len bytes after the [0] header, which is the inner encoding with its
		// own tag and length.
		content = new byte[sDer.len];
		System.arraycopy(pByteData, position, content, 0, content.length);

		return content;
	}
	
	public int dContentType(byte [] data, int position, byte [] contentType) throws KSBizException
	{
		int nRet;
		int startPos = position;
		// This is a raw byte comparison against the full OID encoding, so on a match it consumes
		// contentType.length bytes.
		nRet = KSBizDer.byteCompare(data, position, contentType, 0, contentType.length);
		
		if (nRet != 0) {
			throw new KSBizException("Content type is not match");
		}	
		position += contentType.length;
		return position - startPos;
	}
	
	/* ********************************************************************* */
	/*
	 * SignedData
	 */
	/* ********************************************************************* */
	
	public byte [] eVersion(int value)
	{
		// The value takes one content byte, so only 0..127 encode as the same positive INTEGER;
		// for example, 1 becomes 02 01 01.
		byte [] buf = new byte[3];
		buf[0] = (byte) 0x2;	//Tag : INTEGER
		buf[1] = (byte) 0x1;	//Length
		buf[2] = (byte)value;
		
		return buf;
	}
	
	public int dVersion(byte [] data, int position, int version) throws KSBizException
	{		
		int startPos = position;
		KSBizDerType sDer = KSBizDer.dINTEGER(data, position);
		// Any other version makes decoding fail; the overload below skips the check.
		if(sDer.num != version){
			throw new KSBizException("Invalid version");
		}
		position += sDer.ret;		
		
		return position - startPos;		
	}
	
	public int dVersion(byte [] data, int position) throws KSBizException
	{
		int startPos = position;
		KSBizDerType sDer = KSBizDer.dINTEGER(data, position);		
		position += sDer.ret;		
		
		return position - startPos;		
	}
	
	public byte [] eDigestAlgorithmIdentifiers(byte [] algorithm)
	{		
		// The length fits in one byte, so short-form DER needs algorithm shorter than 128 bytes;
		// an 11-byte input gives 13 bytes starting 31 0B.
		byte [] buf = new byte[algorithm.length + 2];
		
		buf[0] = (byte) 0x31;	//Tag : SET OF
		buf[1] = (byte) algorithm.length;	//Length
		System.arraycopy(algorithm, 0, buf, 2, algorithm.length);
		
		return buf;
	}
	
	public byte [] eIssuerAndSerialNumber(byte [] cert) throws KSBizException
	{
		KSBizX509Util cX509Util = new KSBizX509Util(cert);
		byte [] Issuer = cX509Util.getIssuerDer();
		byte [] SerialNumber = cX509Util.getSerialNumberDer();		
		
		// Joins the issuer Name and the serial INTEGER encodings and wraps them as a SEQUENCE.
		byte [] issuerAndSerialNumber = new byte[Issuer.length + SerialNumber.length];
		System.arraycopy(Issuer, 0, issuerAndSerialNumber, 0, Issuer.length);
		System.arraycopy(SerialNumber, 0, issuerAndSerialNumber, Issuer.length, SerialNumber.length);
		issuerAndSerialNumber = KSBizDer.SEQUENCE(issuerAndSerialNumber);
				
		return issuerAndSerialNumber;				
	}
	
	public int dIssuerAndSerialNumber(byte [] data, int position) throws KSBizException
	{		
		int startPos = position;
		KSBizDerType sDer = KSBizDer.dSEQUENCE(data, position);
		
		// Header size plus content length covers the whole SEQUENCE, which is stored and then
		// skipped in full.
		issuerAndSerialNumber = new byte[sDer.ret + sDer.len];
		System.arraycopy(data,position, issuerAndSerialNumber, 0, issuerAndSerialNumber.length);
		
		position += issuerAndSerialNumber.length;
		return position - startPos;
	}
	
	public byte [] getDigestAlgorithm(byte [] cert) throws KSBizException
	{
		byte [] out = null;
		KSBizX509 cX509 = new KSBizX509(cert);
		String algorithm = cX509.signatureAlgorithm;
		
		// Only the exact string sha256RSA selects SHA-2; any other signature algorithm falls back
		// to SHA-1.
		if(algorithm.equals("sha256RSA")){
			out = KSBizOid.digestAlgorithmSha2;			
		}
		else{
			out = KSBizOid.digestAlgorithmSha1;			
		}
				
		return out;
	}
	
	public int getDigestAlgorithmInt(byte [] algorithm){
		int  signatureAlgorithmInt;
		// Only a prefix as long as the SHA-2 OID is compared; any mismatch yields DIGEST_SHA1.
		int nret = KSBizDer.byteCompare(algorithm, 0, KSBizOid.digestAlgorithmSha2, 0, KSBizOid.digestAlgorithmSha2.length);
		
		if(nret == 0){
			signatureAlgorithmInt = DIGEST_SHA2;
		}
		else{
			signatureAlgorithmInt = DIGEST_SHA1;
		}
		
		return signatureAlgorithmInt;
	}
	
	
	
	/**
	 * These helpers return sDer.ret alone, which for SEQUENCE is the header size, as dContentInfo
	 * and dIssuerAndSerialNumber show; callers step into the element and must add len themselves
	 * to skip it.
	 */
	public int dSEQ(byte [] data, int position) throws KSBizException
	{		
		KSBizDerType sDer = KSBizDer.dSEQUENCE(data, position);	
		return sDer.ret;
	}

	public int dSET(byte [] data, int position) throws KSBizException
	{		
		KSBizDerType sDer = KSBizDer.dSET(data, position);		
		return sDer.ret;
	}
	
	public int dINT(byte [] data, int position) throws KSBizException
	{	
		KSBizDerType sDer = KSBizDer.dINTEGER(data, position);		
		return sDer.ret;
	}
	
	public int dCON(byte [] data, int position) throws KSBizException
	{	
		KSBizDerType sDer = KSBizDer.dCONTEXTSPECIFIC(data, position);	
		return sDer.ret;
	}
	
	public int dOBJ(byte [] data, int position) throws KSBizException
	{	
		KSBizDerType sDer = KSBizDer.dOBJECTIDENTIFIER(data, position);	
		return sDer.ret;
	}
	
	public byte[] getIssuerAndSerialNumber()
	{
		return this.issuerAndSerialNumber;
	}
	
	public byte[] getContent()
	{
		return this.content;
	}
}
