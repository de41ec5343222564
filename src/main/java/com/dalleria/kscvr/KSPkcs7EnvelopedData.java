/*
 * Builds and parses a PKCS #7 EnvelopedData structure with one RSA recipient and SEED-CBC content
 * encryption. On encode, the recipient step draws a random 16-byte content key and RSA-encrypts it
 * with the certificate's public key. The algorithm step then draws a random 16-byte IV, and the
 * content step pads and encrypts with both, so these steps share state through the contentKey and
 * iv fields and must run in that order. On decode, each d-method reads from a given offset and
 * returns the bytes it consumed, recovering contentKey and iv before decrypting into
 * decryptedContent.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizSeed;

public class KSPkcs7EnvelopedData extends KSPkcs7 {
	/**
	 * Selects the content-type OID written on encode and records the one read on decode: 1, 2 and
	 * 3 map to data, signed data and enveloped data, and any other value makes
	 * getEncryptedContentTypeOid throw.
	 */
	private int encryptedContentType = 1;
	private byte[] contentKey;
	private byte[] iv;
	/**
	 * Set only by dEncryptedContent during decode and null until then.
	 */
	public byte[] decryptedContent;
	private KSPkcs1PrivateKey privateKey = null;

	public void setPrivateKey(byte[] privateKey) throws KSException {
		this.privateKey = new KSPkcs1PrivateKey(privateKey);
	}

	public byte[] encode(byte[] content, byte[] cacert) throws KSException {
		byte[] version = eVersion(0);
		// Recipient info must be built before the encrypted content info because it generates
		// contentKey, which eEncryptedContent reads.
		byte[] recipInfo = eRecipientInfos(cacert);
		byte[] enccontentinfo = eEncryptedContentInfo(content);

		byte[] result = new byte[version.length + recipInfo.length + enccontentinfo.length];
		int pos = 0;

		System.arraycopy(version, 0, result, pos, version.length);
		pos += version.length;
		System.arraycopy(recipInfo, 0, result, pos, recipInfo.length);
		pos += recipInfo.length;
		System.arraycopy(enccontentinfo, 0, result, pos, enccontentinfo.length);

		return KSDer.SEQUENCE(result);
	}

	public byte[] eRecipientInfos(byte[] cacert) throws KSException {
		// The SET always holds exactly one recipient.
		return KSDer.SET(eRecipientInfo(cacert));
	}

	public byte[] eRecipientInfo(byte[] cacert) throws KSException {
		byte[] version = eVersion(0);
		byte[] issanum = eIssuerAndSerialNumber(cacert);
		byte[] rsaencrypt = KSBizOid.RSAEncryption;
		byte[] encryptedkey = eEncryptedKey(cacert);

		byte[] result = new byte[version.length + issanum.length + rsaencrypt.length + encryptedkey.length];
		int pos = 0;

		System.arraycopy(version, 0, result, pos, version.length);
		pos += version.length;
		System.arraycopy(issanum, 0, result, pos, issanum.length);
		pos += issanum.length;
		System.arraycopy(rsaencrypt, 0, result, pos, rsaencrypt.length);
		pos += rsaencrypt.length;
		System.arraycopy(encryptedkey, 0, result, pos, encryptedkey.length);

		return KSDer.SEQUENCE(result);
	}

	public byte[] eEncryptedKey(byte[] cacert) throws KSException {
		KSRand rand = new KSRand();
		// Each call replaces contentKey, so the content must be encrypted after the last call for
		// the encrypted key and the ciphertext to match.
		contentKey = rand.getRandByte(16);
		KSX509Util x509util = new KSX509Util(cacert);
		KSPkcs1PublicKey publickey = x509util.getPkcs1PublicKey();
		KSPkcs1 p1 = new KSPkcs1();
		byte[] encryptedKey = p1.RsaesPkcs1V15Encrypt(publickey, contentKey);
		encryptedKey = KSDer.OCTETSTRING(encryptedKey);
		return encryptedKey;
	}

	public byte[] eEncryptedContentInfo(byte[] content) throws KSException {
		byte[] data = getEncryptedContentTypeOid();
		// Must run before eEncryptedContent, which encrypts with the iv generated here. The IV is
		// also written into the algorithm parameters so that decode can read it back.
		byte[] encallAlgo = eContentEncryptionAlgorithmIdentifier();
		byte[] encData = eEncryptedContent(content);

		byte[] result = new byte[data.length + encallAlgo.length + encData.length];
		int pos = 0;

		System.arraycopy(data, 0, result, pos, data.length);
		pos += data.length;
		System.arraycopy(encallAlgo, 0, result, pos, encallAlgo.length);
		pos += encallAlgo.length;
		System.arraycopy(encData, 0, result, pos, encData.length);

		return KSDer.SEQUENCE(result);
	}

	public byte[] eContentEncryptionAlgorithmIdentifier() {
		byte[] seedoid = KSBizOid.pbeWithSHA1AndSEED;
		KSRand rand = new KSRand();
		iv = rand.getRandByte(16);
		byte[] ivOctet = KSDer.OCTETSTRING(iv);

		byte[] result = new byte[seedoid.length + ivOctet.length];
		int pos = 0;

		System.arraycopy(seedoid, 0, result, pos, seedoid.length);
		pos += seedoid.length;
		System.arraycopy(ivOctet, 0, result, pos, ivOctet.length);

		return KSDer.SEQUENCE(result);
	}

	public byte[] eEncryptedContent(byte[] content) throws KSException {
		// pad to the 16-byte block size, each pad byte holding the pad length
		int length = 16 - (content.length % 16);
		byte[] inputBuf = new byte[content.length + length];
		System.arraycopy(content, 0, inputBuf, 0, content.length);
		for (int i = content.length; i < inputBuf.length; i++) {
			inputBuf[i] = (byte) length;
		}
		KSBizSeed seed = new KSBizSeed();
		byte[] encryptedContent = seed.CBCEncrypt(inputBuf, iv, contentKey);
		// The ciphertext is wrapped in a context-specific element, which dEncryptedContent unwraps
		// with dCONTEXTSPECIFIC.
		return KSDer.CONTEXTSPECIFIC0(encryptedContent, (byte) 0);
	}

	public byte[] decode(byte[] plainData) throws KSException {
		int index = 0;
		// Only the outer header is consumed (ctxt.ret), so index lands on the first field inside
		// rather than past the whole sequence.
		KSDerType ctxt = KSDer.dSEQUENCE(plainData, index);
		index += ctxt.ret;
		index += dVersion(plainData, index);
		index += dRecipientInfos(plainData, index);
		// The counts returned by each step only walk the buffer; the returned value comes from the
		// field that dEncryptedContent sets.
		index += dEncryptedContentInfo(plainData, index);

		return decryptedContent;
	}

	public int dRecipientInfos(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dSET(data, index);
		index += ctxt.ret;
		index += dRecipientInfo(data, index);

		return index - pos;

	}

	public int dRecipientInfo(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dSEQUENCE(data, index);
		index += ctxt.ret;
		index += dVersion(data, index);
		index += dIssuerAndSerialNumber(data, index);

		// The key-encryption algorithm must match the RSAEncryption bytes exactly, and any other
		// algorithm is rejected.
		if ((KSDer.byteCompare(data, index, KSBizOid.RSAEncryption, 0, KSBizOid.RSAEncryption.length)) != 0) {
			throw new KSException("Invalid KeyEncryptionAlgorithm");
		}
		index += KSBizOid.RSAEncryption.length;
		index += dEncryptedKey(data, index);

		return index - pos;
	}

	public int dEncryptedKey(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dOCTETSTRING(data, index);
		index += ctxt.ret;

		// setPrivateKey must be called before decode reaches this point.
		if (privateKey == null)
			throw new KSException("privateKey is null");

		KSPkcs1 kca = new KSPkcs1();
		// The recovered key replaces contentKey, which dEncryptedContent then uses.
		contentKey = kca.RsaesPkcs1V15Decrypt(privateKey, ctxt.dest);

		return index - pos;
	}

	public int dEncryptedContentInfo(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dSEQUENCE(data, index);
		index += ctxt.ret;
		index += dContentType(data, index);
		index += dContentEncryptionAlgorithmIdentifier(data, index);
		index += dEncryptedContent(data, index);

		return index - pos;
	}

	public int dContentType(byte[] data, int pos) throws KSException {
		int ret = pos;
		// An unrecognised OID leaves encryptedContentType unchanged and returns 0, so no bytes are
		// consumed and the next step reads from the same offset.
		if (KSDer.byteCompare(data, ret, KSBizOid.pkcs7Data, 0, KSBizOid.pkcs7Data.length) == 0) {
			this.encryptedContentType = 1;
			ret += KSBizOid.pkcs7Data.length;
		} else if (KSDer.byteCompare(data, ret, KSBizOid.pkcs7SignedData, 0, KSBizOid.pkcs7SignedData.length) == 0) {
			this.encryptedContentType = 2;
			ret += KSBizOid.pkcs7SignedData.length;
		} else if (KSDer.byteCompare(data, ret, KSBizOid.pkcs7EnvelopedData, 0, KSBizOid.pkcs7EnvelopedData.length) == 0) {
			this.encryptedContentType = 3;
			ret += KSBizOid.pkcs7EnvelopedData.length;
		}
		return ret - pos;
	}

	public int dContentEncryptionAlgorithmIdentifier(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dSEQUENCE(data, index);
		index += ctxt.ret;
		if ((KSDer.byteCompare(data, index, KSBizOid.pbeWithSHA1AndSEED, 0, KSBizOid.pbeWithSHA1AndSEED.length)) != 0) {
			throw new KSException("Not supported alogrithm (not SEED)");
		}
		index += KSBizOid.pbeWithSHA1AndSEED.length;
		ctxt = KSDer.dOCTETSTRING(data, index);
		index += ctxt.ret;
		// The IV takes whatever length the OCTET STRING carries.
		iv = new byte[ctxt.len];
		System.arraycopy(ctxt.dest, 0, iv, 0, ctxt.len);
		return index - pos;
	}

	public int dEncryptedContent(byte[] data, int pos) throws KSException {
		int index = pos;
		KSDerType ctxt = KSDer.dCONTEXTSPECIFIC(data, index);
		index += ctxt.ret;

		KSBizSeed seed = new KSBizSeed();

		byte[] temp = new byte[ctxt.len];
		// The ciphertext is copied from data just after the header, not taken from ctxt.dest.
		System.arraycopy(data, index, temp, 0, ctxt.len);
		byte[] plainContent = seed.CBCDecrypt(temp, iv, contentKey);

		// The last plaintext byte is the pad length. Masking with 0xff turns a signed byte such as
		// 0x90 (-112) into 144, which the check below rejects.
		int reallen = plainContent[plainContent.length - 1];
		reallen &= 0x0ff;

		// Values above 16 cannot come from the padding scheme above and throw, while a value of 0
		// removes nothing.
		if (reallen > 16)
			throw new KSException("Invalid padding length : len = " + reallen);
		decryptedContent = new byte[plainContent.length - reallen];
		System.arraycopy(plainContent, 0, decryptedContent, 0, plainContent.length - reallen);
		// Only the header length is added to index, so the returned count leaves out the
		// ciphertext bytes.
		return index - pos;
	}

	public byte[] getEncryptedContentTypeOid() throws KSException {
		byte[] ret;
		switch (encryptedContentType) {
			case 1 :
				ret = KSBizOid.pkcs7Data;
				break;

			case 2 :
				ret = KSBizOid.pkcs7SignedData;
				break;

			case 3 :
				ret = KSBizOid.pkcs7EnvelopedData;
				break;

			default :
				throw new KSException("invalid encryptedContentType : " + encryptedContentType);
		}
		return ret;
	}

	public void setEncryptedContentType(int type) {
		encryptedContentType = type;
	}

	public int getEncryptedContentType() {
		return encryptedContentType;
	}
}
