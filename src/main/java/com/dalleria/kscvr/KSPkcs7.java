/*
 * Builds and parses PKCS#7 ContentInfo wrappers and delegates the inner structures to
 * KSPkcs7SignedData and KSPkcs7EnvelopedData. For encoding, the inner body is built and then
 * wrapped by eContentInfo. For decoding, dContentInfo unwraps the body first and the body is then
 * handed on. The public content and issuerAndSerialNumber fields are shared state that later parse
 * calls overwrite. The small d-prefixed helpers return how many bytes they consumed, so callers
 * can move an offset through DER data.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;

public class KSPkcs7
{

	/**
	 * Holds the bytes from the most recent dContentInfo or verifySignedData call.
	 */
	public byte[] content = null;
	/**
	 * Filled only by dIssuerAndSerialNumber.
	 */
	public byte[] issuerAndSerialNumber = null;

	public static final int ID_DATA = 1;//pkcs7-data {pkcs 7 1}
	public static final int ID_SIGNEDDATA = 2;//pkcs7-signedData {pkcs 7 2}
	public static final int ID_ENVELOPEDDATA = 3; //	envelopedData {pkcs-7 3}
	public static final int ID_SIGNEDANDENVELOPEDDATA = 4;
	public static final int ID_DIGESTEDDDATA = 5;
	public static final int ID_ENCRYPTEDDATA = 6;

	/**
	 * These values come from getDigestAlgorithmInt and are passed to the KSPkcs1 constructor.
	 */
	public static final int DIGEST_SHA1 = 1;
	public static final int DIGEST_SHA2 = 2;

	//SignedData
	public byte[] encodeSingedData(byte[] data, byte[] cert, byte[] oriKey, String password) throws KSException {
		byte[] decryptedPrivateKey = decryptPrivateKey(oriKey, password);
		return encodeSingedData(data, cert, decryptedPrivateKey);
	}

	/**
	 * The password is turned into bytes with the platform default charset before KSPkcs8Util
	 * decrypts the key.
	 */
	private static byte[] decryptPrivateKey(byte[] oriKey, String password) throws KSException {
		KSPkcs8Util p8util = new KSPkcs8Util();

		byte[] decryptedPrivateKey = p8util.getDecryptedPrivateKey(oriKey, password.getBytes());
		return decryptedPrivateKey;
	}

	public byte[] encodeSingedData(byte[] data, byte[] cert, byte[] pKey) throws KSException {
		byte[] content = data;
		KSPkcs7SignedData sData = new KSPkcs7SignedData();
		byte[] tbs = sData.encode(content, cert, pKey);
		byte[] pkcs7sData = eContentInfo(tbs, KSBizOid.pkcs7SignedData);
		return pkcs7sData;
	}

	//EnvelopedData
	public byte[] encodeEnvelopedData(byte[] content, byte[] cert) throws KSException {
		KSPkcs7EnvelopedData envel = new KSPkcs7EnvelopedData();
		byte[] tbe = envel.encode(content, cert);
		tbe = eContentInfo(tbe, KSBizOid.pkcs7EnvelopedData);
		return tbe;
	}

	/**
	 * Works like the two-argument overload, but sets the content encryption type first; the
	 * meaning of encryType is decided by KSPkcs7EnvelopedData.
	 */
	public byte[] encodeEnvelopedData(byte[] content, byte[] cert, int encryType) throws KSException {
		KSPkcs7EnvelopedData envel = new KSPkcs7EnvelopedData();
		envel.setEncryptedContentType(encryType);
		byte[] tbe = envel.encode(content, cert);
		return eContentInfo(tbe, KSBizOid.pkcs7EnvelopedData);
	}

	/**
	 * Unwraps the ContentInfo, decodes the SignedData, and checks the encrypted digest against the
	 * content using the signer certificate's public key. Any nonzero result throws. On success the
	 * signer certificate is returned and this.content holds the signed content.
	 */
	public byte[] verifySignedData(byte[] sData) throws KSException {
		KSPkcs7SignedData sDataUtil = new KSPkcs7SignedData();
		byte[] tbs = dContentInfo(sData, KSBizOid.pkcs7SignedData);
		sDataUtil.decode(tbs);

		KSX509Util X509Utils = new KSX509Util(sDataUtil.getSignerCert());
		KSPkcs1PublicKey pKey = X509Utils.getPkcs1PublicKey();

		// Replaces the inner SignedData bytes that dContentInfo had just stored here.
		this.content = sDataUtil.getSignedContent();
		KSPkcs1 pkcs1 = new KSPkcs1(getDigestAlgorithmInt(sDataUtil.getDigestAlgorithm()));

		int res = pkcs1.RsassaPkcs1V15Verify(pKey, this.content, sDataUtil.getEncryptedDigest());
		if (res != 0) {
			throw new KSException("signature is not matched");
		}
		return sDataUtil.getSignerCert();
	}

	/**
	 * Runs the same check on an already decoded object, but reads getRealSignedContent instead of
	 * getSignedContent.
	 */
	public byte[] verifySignedData(KSPkcs7SignedData sDataObj) throws KSException {
		KSX509Util X509Utils = new KSX509Util(sDataObj.getSignerCert());
		KSPkcs1PublicKey pKey = X509Utils.getPkcs1PublicKey();

		this.content = sDataObj.getRealSignedContent();
		KSPkcs1 pkcs1 = new KSPkcs1(getDigestAlgorithmInt(sDataObj.getDigestAlgorithm()));
		int res = pkcs1.RsassaPkcs1V15Verify(pKey, this.content, sDataObj.getEncryptedDigest());
		if (res != 0) {
			throw new KSException("signature is not matched");
		}
		return sDataObj.getSignerCert();
	}

	public byte[] decodeEnvelopedData(byte[] data, byte[] priKey, String password) throws KSException {
		byte[] decryptedPrivateKey = decryptPrivateKey(priKey, password);
		return decodeEnvelopedData(data, decryptedPrivateKey);
	}

	/**
	 * After this call, this.content holds the inner EnvelopedData bytes from dContentInfo, not the
	 * decrypted result.
	 */
	public byte[] decodeEnvelopedData(byte[] data, byte[] priKey) throws KSException {
		KSPkcs7EnvelopedData eData = new KSPkcs7EnvelopedData();
		eData.setPrivateKey(priKey);
		byte[] tbe = dContentInfo(data, KSBizOid.pkcs7EnvelopedData);
		byte[] ori = eData.decode(tbe);
		return ori;
	}

	//ContentInfo
	public byte[] eContentInfo(byte[] data, byte[] type) throws KSException {
		if (KSDer.byteCompare(type, KSBizOid.pkcs7Data) == 0) {
			data = KSDer.OCTETSTRING(data);
		}
		data = KSDer.CONTEXTSPECIFIC(data, (byte)0x00);
		byte[] content = new byte[type.length + data.length];
		System.arraycopy(type, 0, content, 0, type.length);
		System.arraycopy(data, 0, content, type.length, data.length);
		content = KSDer.SEQUENCE(content);
		return content;
	}

	/**
	 * Adding each header's ret steps into that element. The bytes returned are the whole contents
	 * of the [0] wrapper, which form one complete element with its own tag. It throws when the
	 * type bytes differ or when the context tag number is not 0.
	 */
	public byte[] dContentInfo(byte[] tbContentInfo, byte[] type) throws KSException {
		int pos = 0;
		KSDerType SEQUENCE_CONTENT;

		SEQUENCE_CONTENT = KSDer.dSEQUENCE(tbContentInfo, pos);
		pos += SEQUENCE_CONTENT.ret;

		pos += dContentType(tbContentInfo, pos, type);

		KSDerType contextSpec;
		contextSpec = KSDer.dCONTEXTSPECIFIC(tbContentInfo, pos);
		if (contextSpec.spec != 0x00) {
			throw new KSException("Tag is not constructed type : " + contextSpec.spec);
		}
		pos += contextSpec.ret;

		this.content = new byte[contextSpec.len];
		System.arraycopy(tbContentInfo, pos, this.content, 0, contextSpec.len);
		return this.content;
	}

	/**
	 * Compares raw bytes at startPos and, on a match, returns type.length as the number of bytes
	 * consumed.
	 */
	public int dContentType(byte[] tbContentInfo, int startPos, byte[] type) throws KSException {
		int pos = startPos;

		if (KSDer.byteCompare(tbContentInfo, pos, type, 0, type.length) != 0) {
			throw new KSException("Content type is not match");
		}
		pos += type.length;

		return pos - startPos;
	}

	//Version
	public byte[] eVersion(int version) {
		// Writes INTEGER tag, length 1, and one value byte, so only the low 8 bits of version are
		// kept. For example, version 1 gives 02 01 01.
		byte[] tagVersion = new byte[3];
		tagVersion[0] = (byte)0x02;
		tagVersion[1] = (byte)0x01;
		tagVersion[2] = (byte)version;
		return tagVersion;
	}

	/**
	 * Throws unless the decoded INTEGER equals versionNumber, then returns the size of its header.
	 */
	public int dVersion(byte[] tbData, int startPos, int versionNumber) throws KSException {
		int pos = startPos;
		KSDerType INTEGER;
		INTEGER = KSDer.dINTEGER(tbData, pos);
		if (INTEGER.num != versionNumber) {
			throw new KSException("Invalid version");
		}
		pos += INTEGER.ret;
		return pos - startPos;
	}

	public int dVersion(byte[] tbData, int startPos) throws KSException {
		int pos = startPos;
		KSDerType INTEGER;
		INTEGER = KSDer.dINTEGER(tbData, pos);
		pos += INTEGER.ret;
		return pos - startPos;
	}

	//DigestAlgorithmIdentifiers
	public byte[] eDigestAlgorithmIdentifiers(byte[] type) {
		// Writes the SET tag 0x31 with a one-byte short-form length, so type must be shorter than
		// 128 bytes.
		byte[] tbDigestAlgorithmIdentifiers = new byte[type.length + 2];
		tbDigestAlgorithmIdentifiers[0] = (byte)0x31;
		tbDigestAlgorithmIdentifiers[1] = (byte)type.length;
		System.arraycopy(type, 0, tbDigestAlgorithmIdentifiers, 2, type.length);
		return tbDigestAlgorithmIdentifiers;
	}

	//IssuerAndSerialNumber
	public byte[] eIssuerAndSerialNumber(byte[] cert) throws KSException {
		KSX509Util X509Utils = new KSX509Util(cert);
		byte[] issuer = X509Utils.getIssuerDer();
		byte[] serialNumber = X509Utils.getSerialNumberDer();
		byte[] tbIssuerAndSerialNumber = new byte[issuer.length + serialNumber.length];
		System.arraycopy(issuer, 0, tbIssuerAndSerialNumber, 0, issuer.length);
		System.arraycopy(serialNumber, 0, tbIssuerAndSerialNumber, issuer.length, serialNumber.length);
		tbIssuerAndSerialNumber = KSDer.SEQUENCE(tbIssuerAndSerialNumber);

		return tbIssuerAndSerialNumber;
	}

	public int dIssuerAndSerialNumber(byte[] tbEncryptedData, int startPos) throws KSException {
		int pos = startPos;

		KSDerType SEQUENCE;
		SEQUENCE = KSDer.dSEQUENCE(tbEncryptedData, pos);

		// Header size plus body length is the full element size. The whole element, tag included,
		// is copied, stored, and returned as the count consumed.
		this.issuerAndSerialNumber = new byte[SEQUENCE.ret + SEQUENCE.len];
		System.arraycopy(tbEncryptedData, startPos, this.issuerAndSerialNumber, 0, this.issuerAndSerialNumber.length);
		pos += this.issuerAndSerialNumber.length;

		return pos - startPos;

	}

	// Digest Algorithm
	public byte[] getDigestAlgorithm(byte[] cert) throws KSException {
		// Only the name "sha256RSA" selects the SHA-2 OID; any other signature algorithm falls
		// back to SHA-1.
		KSX509 x509Util = new KSX509(cert);
		String digestAlgorithm = x509Util.signatureAlgorithm;
		if (digestAlgorithm.equals("sha256RSA")) {
			return KSBizOid.digestAlgorithmSha2;
		}
		return KSBizOid.digestAlgorithmSha1;
	}

	public int getDigestAlgorithmInt(byte[] digestAlgorithm) {
		// Compares only as many leading bytes as the SHA-2 OID has. Any mismatch yields
		// DIGEST_SHA1.
		int res = KSDer.byteCompare(digestAlgorithm, 0, KSBizOid.digestAlgorithmSha2, 0, KSBizOid.digestAlgorithmSha2.length);

		if (res == 0) {
			return DIGEST_SHA2;
		}
		return DIGEST_SHA1;
	}

	//tool
	public int dSEQ(byte[] tbOID, int offset) throws KSException {
		KSDerType SEQ = KSDer.dSEQUENCE(tbOID, offset);
		return SEQ.ret;
	}

	public int dSET(byte[] tbOID, int offset) throws KSException {
		KSDerType SET = KSDer.dSET(tbOID, offset);
		return SET.ret;
	}

	public int dINT(byte[] tbOID, int offset) throws KSException {
		KSDerType INT = KSDer.dINTEGER(tbOID, offset);
		return INT.ret;
	}

	public int dCON(byte[] tbOID, int offset) throws KSException {
		KSDerType CON = KSDer.dCONTEXTSPECIFIC(tbOID, offset);
		return CON.ret;
	}

	public int dOBJ(byte[] tbOID, int offset) throws KSException {
		KSDerType OBJ = KSDer.dOBJECTIDENTIFIER(tbOID, offset);
		return OBJ.ret;
	}

	public byte[] getIssuerAndSerialNumber() {
		return this.issuerAndSerialNumber;
	}

	public byte[] getContent() {
		return this.content;
	}

}
