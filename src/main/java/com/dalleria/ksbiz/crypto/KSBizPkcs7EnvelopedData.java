/*
 * Builds and parses a DER-encoded PKCS#7 EnvelopedData with one recipient. On encode, a random
 * 16-byte SEED key is wrapped with the RSA public key from the recipient certificate using PKCS#1
 * v1.5, and the padded data is encrypted with that key in CBC mode under a random 16-byte IV. On
 * decode, the same structure is walked field by field: each d-method takes an offset and returns
 * how many bytes it consumed, and the caller adds that to its own offset. The randomKey and iv
 * fields carry state between steps, so the order of calls matters, and decoding needs
 * setPrivateKey to have been called first.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

//**************************************************
//* ENVELOPED-DATA ::= SEQUENCE {
//*		version Version,
//*		recipientInfos SET OF RecipientInfo, 
//*		encryptedContentInfo EncryptedContentInfo
//*	}
//*
//* version   INTEGER
//*
//* 공유는 단일 수신자만 지원
//* RecipientInfos ::= SET OF RecipientInfo
//* RecipientInfo ::= SEQUENCE {
//*		version Version,
//*		IssuerAndSerialNumber,
//*		keyEncryptionAlgorithm AlgorithmIdentifier,
//*		encryptedKey EncrypedKey
//*	}
//*
//* IssuerAndSerialNumber ::= SEQUENCE {
//* 	issuer Name,
//*		serialNumber INTEGER
//* }
//* keyEncryptionAlgorithm AlgorithmIdentifier(rsaEncryption:1.2.840.113549.1.1.1)
//* encryptedKey EncrypedKey :: OCTET STRING
//*
//* EncryptedContentInfo ::= SEQUENCE {
//*		contentType ContentType, (id-data)
//*		contentEncryptionAlgorithm AlgorithmIdentifier(pbeWithSHA1AndSEED-CBC:1.2.410.200004.1.15)
//*		encryptedContent EncryptedContent
//* }
//*
//* encryptedContent :: [0] IMPLICIT OCTET STRING
//* 128비트 단위의 Padding은 PKCS#7 방식을 따른다.  
//**************************************************

public class KSBizPkcs7EnvelopedData extends KSBizPkcs7 {
	
	/**
	 * Read only by dEncryptedKey; while it is null, decode throws "privateKey is null".
	 */
	private KSBizPkcs1PrivateKey privateKey = null;
	/**
	 * Content-encryption key: 16 random bytes from eEncryptedKey when encoding, or the
	 * RSA-decrypted key from dEncryptedKey when decoding. The SEED CBC step reads it afterwards.
	 */
	private byte randomKey[];
	/**
	 * Set by eContentEncryptionAlgorithmIdentifier or dContentEncryptionAlgorithmIdentifier and
	 * carried as the OCTET STRING parameter of the algorithm identifier.
	 */
	private byte iv[];
	// 1: data, 2: signedData, 3: envelopedData
	private int encryptedContentType = 1;
	/**
	 * Plaintext produced by decode, with the PKCS7 padding already removed by dEncryptedContent.
	 */
	public byte decryptedContent[];
	
	public void setPrivateKey(byte[] privateKey) throws KSBizException  {
		this.privateKey = new KSBizPkcs1PrivateKey(privateKey);
	}
	
	/**
	 * eRecipientInfos must run before eEncryptedContentInfo because it generates the randomKey
	 * that the content encryption uses. The content type OID comes from encryptedContentType,
	 * which defaults to 1 (data).
	 */
	public byte[] encode(byte[] data, byte[] publicKeyCert) throws KSBizException {

		byte version[] = eVersion(0);
		byte recipientInfos[] = eRecipientInfos(publicKeyCert);
		// 컨텐츠 암호화
		byte encryptedContenInfo[] = eEncryptedContentInfo(data);
		
		// The three encoded parts are concatenated in order and then wrapped in one outer
		// SEQUENCE.
		byte buf[] = new byte[version.length + recipientInfos.length + encryptedContenInfo.length];

		int offset = 0;
		System.arraycopy(version, 0, buf, offset, version.length);
		offset += version.length;
		System.arraycopy(recipientInfos, 0, buf, offset, recipientInfos.length);
		offset += recipientInfos.length;
		System.arraycopy(encryptedContenInfo, 0, buf, offset, encryptedContenInfo.length);
		
		buf = KSBizDer.SEQUENCE(buf);

		return buf;
	}
	
	
	/**
	 * The SET always holds exactly one RecipientInfo.
	 */
	public byte[] eRecipientInfos(byte[] publicKeyCert) throws KSBizException {
		return KSBizDer.SET(eRecipientInfo(publicKeyCert));
	}

	/**
	 * keyEncryptionAlgorithm is copied as the prebuilt bytes of KSBizOid.RSAEncryption, which are
	 * the same bytes dRecipientInfo compares against when decoding.
	 */
	public byte[] eRecipientInfo(byte[] publicKeyCert) throws KSBizException {
		byte version[] = eVersion(0);
		byte issuerAndSerialNumber[] = eIssuerAndSerialNumber(publicKeyCert);
		byte keyEncryptionAlgorithm[] = KSBizOid.RSAEncryption;
		byte encryptedKey[] = eEncryptedKey(publicKeyCert);
		
		byte buf[] = new byte[version.length + issuerAndSerialNumber.length + 
		                      keyEncryptionAlgorithm.length + encryptedKey.length];

		int offset = 0;
		System.arraycopy(version, 0, buf, offset, version.length);
		offset += version.length;
		System.arraycopy(issuerAndSerialNumber, 0, buf, offset, issuerAndSerialNumber.length);
		offset += issuerAndSerialNumber.length;
		System.arraycopy(keyEncryptionAlgorithm, 0, buf, offset, keyEncryptionAlgorithm.length);
		offset += keyEncryptionAlgorithm.length;		
		System.arraycopy(encryptedKey, 0, buf, offset, encryptedKey.length);

		buf = KSBizDer.SEQUENCE(buf);

		return buf;
	}	
	
	/**
	 * Every call overwrites randomKey with fresh random bytes, so the content is encrypted with
	 * the key from the most recent call. The RSA public key is taken from the X.509 certificate
	 * passed in.
	 */
	public byte[] eEncryptedKey(byte[] publicKeyCert) throws KSBizException {
		// generate random SEED key
		randomKey = new KSBizRand().getRandByte(16); 
		
		byte[] encryptedKey2;
		KSBizX509Util x509Util = new KSBizX509Util(publicKeyCert);
		KSBizPkcs1PublicKey publicKey = x509Util.getPkcs1PublicKey();
		KSBizPkcs1 pkcs1 = new KSBizPkcs1();
		encryptedKey2 = pkcs1.RsaesPkcs1V15Encrypt(publicKey, randomKey);

		encryptedKey2 = KSBizDer.OCTETSTRING(encryptedKey2);
		
		return encryptedKey2;
	}	
	
	/**
	 * The algorithm identifier is built before the content because it creates the iv that
	 * eEncryptedContent uses.
	 */
	public byte[] eEncryptedContentInfo(byte[] data) throws KSBizException {
		byte contentType[] = getEncryptedContentTypeOid();
		// cbc mode
		byte contentEncryptionAlgorithm[] = eContentEncryptionAlgorithmIdentifier();
		byte encryptedContent[] = eEncryptedContent(data);
		
		byte buf[] = new byte[contentType.length + contentEncryptionAlgorithm.length + 
		                      encryptedContent.length];

		int offset = 0;
		System.arraycopy(contentType, 0, buf, offset, contentType.length);
		offset += contentType.length;
		System.arraycopy(contentEncryptionAlgorithm, 0, buf, offset, contentEncryptionAlgorithm.length);
		offset += contentEncryptionAlgorithm.length;
		System.arraycopy(encryptedContent, 0, buf, offset, encryptedContent.length);
		
		buf = KSBizDer.SEQUENCE(buf);

		return buf;
	}
	
	/**
	 * Each call draws a new 16-byte iv and stores it in the field. It is encoded as SEQUENCE {
	 * pbeWithSHA1AndSEED OID bytes, OCTET STRING iv }.
	 */
	public byte[] eContentEncryptionAlgorithmIdentifier () {
		byte oid[] = KSBizOid.pbeWithSHA1AndSEED;
		iv = new KSBizRand().getRandByte(16);
		byte param[] = KSBizDer.OCTETSTRING(iv);
		
		byte buf[] = new byte[oid.length + param.length];

		int offset = 0;
		System.arraycopy(oid, 0, buf, offset, oid.length);
		offset += oid.length;
		System.arraycopy(param, 0, buf, offset, param.length);

		buf = KSBizDer.SEQUENCE(buf);

		return buf;
	}
	
	public byte[] eEncryptedContent(byte[] data) throws KSBizException {
		// Padding 생성 (Ex> 100byte > 112byte(128bit단위))
		// PKCS7 Padding으로 채운다.
		int blockSize = 16;
		// For 100 bytes, 100 % 16 = 4, so pad = 12 and the buffer is 112 bytes ending in twelve
		// 0x0C bytes. For 32 bytes, pad = 16 and a whole extra block of 0x10 is added, so padding
		// is always present for the decoder to read.
		int pad = blockSize - (data.length % blockSize);
		byte padBuf[] = new byte[data.length + pad];
		System.arraycopy(data, 0, padBuf, 0, data.length);
		for(int i=data.length; i < padBuf.length; i++)
			padBuf[i] = (byte) pad;
		
		// Encrypt
		KSBizSeed seed = new KSBizSeed();
		byte encryptData[] = seed.CBCEncrypt(padBuf, iv, randomKey);
		encryptData = KSBizDer.CONTEXTSPECIFIC0(encryptData, (byte) 0);
		
		return encryptData;
	}
	
	//******************************** decode *******************************//
	
	public byte[] decode(byte[] data) throws KSBizException  {
		// Each ret adds only what that step consumed; the outer SEQUENCE advances the offset just
		// past its header, so the version is read next. The final offset is not used.
		int offset = 0;

		offset += KSBizDer.dSEQUENCE(data, offset).ret;
		offset += dVersion(data, offset);
		offset += dRecipientInfos(data, offset);
		offset += dEncryptedContentInfo(data, offset);

		return decryptedContent;
	}
	
	public int dRecipientInfos(byte[]buf, int offset) throws KSBizException {
		int next = offset;
		
		next += KSBizDer.dSET(buf, next).ret;
		// Only the first RecipientInfo in the SET is parsed.
		next += dRecipientInfo(buf, next);
		
		return next - offset;
	}	
	
	public int dRecipientInfo(byte[] buf, int offset) throws KSBizException {
		int next = offset;
		
		next += KSBizDer.dSEQUENCE(buf, next).ret;
		next += dVersion(buf, next);
		next += dIssuerAndSerialNumber(buf, next);
		// 현재는 단일 수신자만 지원하므로 KeyEncryptionAlgoritm은 
		// 별도의 처리 루틴을 두지 않고, 검증만 수행
		int rv = KSBizDer.byteCompare(buf, next, KSBizOid.RSAEncryption, 0, KSBizOid.RSAEncryption.length);
		// The raw bytes at next are compared with the whole encoded RSAEncryption constant, so any
		// other byte encoding is rejected.
		if(rv != 0) throw new KSBizException("Invalid KeyEncryptionAlgorithm");
		next += KSBizOid.RSAEncryption.length;
		next += dEncryptedKey(buf, next);

		return next - offset;
	}

	/**
	 * The OCTET STRING content is RSA-decrypted into randomKey, which dEncryptedContent later uses
	 * as the SEED key.
	 */
	public int dEncryptedKey(byte[] buf, int offset) throws KSBizException {
		int next = offset;

		KSBizDerType derType = KSBizDer.dOCTETSTRING(buf, next);
		next+= derType.ret;
		
		if(privateKey == null) throw new KSBizException("privateKey is null");
		KSBizPkcs1 pkcs1 = new KSBizPkcs1();
		randomKey = pkcs1.RsaesPkcs1V15Decrypt(privateKey, derType.dest);
		
		return next - offset;
	}	
	
	public int dEncryptedContentInfo(byte[] buf, int offset) throws KSBizException {
		int next = offset;

		next += KSBizDer.dSEQUENCE(buf, next).ret;
		next += dContentType(buf, next);
		next += dContentEncryptionAlgorithmIdentifier(buf, next);
		next += dEncryptedContent(buf, next);
		
		return next - offset;
	}

	/**
	 * When none of the three OIDs match, nothing is consumed and encryptedContentType keeps its
	 * previous value.
	 */
	public int dContentType(byte[] buf, int offset) throws KSBizException {
		int next = offset;

		if(KSBizDer.byteCompare(buf, next, KSBizOid.pkcs7Data, 0, KSBizOid.pkcs7Data.length) == 0) {
			encryptedContentType = 1; // EncryptedContent's ContentType (pkcs7 data)
			next += KSBizOid.pkcs7Data.length;
		}
		else if(KSBizDer.byteCompare(buf, next, KSBizOid.pkcs7SignedData, 0, KSBizOid.pkcs7SignedData.length) == 0) {
			encryptedContentType = 2; // EncryptedContent's ContentType (pkcs7 signedData)
			next += KSBizOid.pkcs7SignedData.length;
		}
		else if(KSBizDer.byteCompare(buf, next, KSBizOid.pkcs7EnvelopedData, 0, KSBizOid.pkcs7EnvelopedData.length) == 0) {
			encryptedContentType = 3; // EncryptedContent's ContentType (pkcs7 envelopedData)
			next += KSBizOid.pkcs7EnvelopedData.length;
		}
		
		return next - offset;
	}
	
	public int dContentEncryptionAlgorithmIdentifier(byte[] buf, int offset) throws KSBizException {
		int next = offset;
		
		// Only the SEQUENCE header is skipped; the OID and the OCTET STRING inside it are then
		// read in turn.
		next += KSBizDer.dSEQUENCE(buf, next).ret;
		// SEED 알고리즘만 지원
		int rv = KSBizDer.byteCompare(buf, next, KSBizOid.pbeWithSHA1AndSEED, 0, KSBizOid.pbeWithSHA1AndSEED.length);
		if(rv != 0) throw new KSBizException("Not supported alogrithm (not SEED)");
		next += KSBizOid.pbeWithSHA1AndSEED.length;
		
		KSBizDerType derType = KSBizDer.dOCTETSTRING(buf, next);
		next += derType.ret;
		// The iv takes whatever length the OCTET STRING declares.
		iv = new byte[derType.len];
		System.arraycopy(derType.dest, 0, iv, 0, derType.len);
		
		return next - offset;
	}
	
	public int dEncryptedContent(byte[] buf, int offset) throws KSBizException {
		int next = offset;
		
		KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(buf, next);
		// ret moves next only past the [0] header, so the ciphertext is copied starting at next,
		// and the returned count covers only that header.
		next += derType.ret;
			
		// decrypt
		KSBizSeed seed = new KSBizSeed();
		byte encryptedContent2[] = new byte[derType.len];
		System.arraycopy(buf, next, encryptedContent2, 0, derType.len);
		byte decKey[] = seed.CBCDecrypt(encryptedContent2, iv, randomKey);
		
		// Padding 삭제 (32byte > 21byte)
		// PKCS7 Padding을 제거한다.
		int pad = decKey[decKey.length-1] & 0xFF;
		// block size
		if(pad > 16) throw new KSBizException("Invalid padding length : len = " + pad);
		// The last plaintext byte gives the pad length. For example, a 32-byte result ending in
		// 0x0B leaves 21 bytes. A value above 16 is rejected, and a pad of 0 removes nothing.
		decryptedContent = new byte[decKey.length - pad];
		System.arraycopy(decKey, 0, decryptedContent, 0, decKey.length - pad);
		
		return next - offset;
	}	
	
	/**
	 * Maps 1, 2 and 3 to the data, signedData and envelopedData OIDs; any other value from
	 * setEncryptedContentType makes encode throw here.
	 */
	public byte[] getEncryptedContentTypeOid()  throws KSBizException {
		byte contentType[] = null;
		switch(encryptedContentType) {
			case 1:
				contentType = KSBizOid.pkcs7Data;
				break;
			case 2:
				contentType = KSBizOid.pkcs7SignedData;
				break;
			case 3:
				contentType = KSBizOid.pkcs7EnvelopedData;
				break;
			default:
				throw new KSBizException("invalid encryptedContentType : " + encryptedContentType);
		}
		return contentType;
	}

	/**
	 * The value is not checked here; it is checked only in getEncryptedContentTypeOid during
	 * encoding.
	 */
	public void setEncryptedContentType(int encryptedContentType)
	{
		this.encryptedContentType = encryptedContentType;
	}
	/**
	 * Reports the type chosen for encoding or the type found by dContentType during the last
	 * decode.
	 */
	public int getEncryptedContentType()
	{
		return this.encryptedContentType;
	}
}
