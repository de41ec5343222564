/*
 * Packs an identifier and random bytes into a small DER sequence and encrypts it with SEED-CBC
 * under a fresh random 16-byte key. It then prepends that key, RSA-encrypted with a server
 * certificate's public key. The second envlopeIdAndRandom gets the random bytes from a private key
 * and password through KSPkcs8Util and then takes the first path.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizSeed;

public class KSPkcs7Util extends KSPkcs7 {

	public KSPkcs7Util() {
	}

	public byte[] encodeHashContent(byte[] idn, byte[] randomBytes) {

		byte[] returnVal;
		// two tag/length pairs plus the leading zero byte of the bit string
		int resultLen = 5;
		resultLen += idn.length + randomBytes.length;
		// resultLen and the two inner lengths are each written as a single byte, so this layout
		// holds only while resultLen stays below 128. For a 10-byte identifier and 20 random
		// bytes, resultLen is 35 and the array is 37 bytes.
		returnVal = new byte[resultLen + 2];
		int pos = 0;

		returnVal[pos++] = 0x30;
		returnVal[pos++] = (byte) resultLen;
		// 0x13 is the DER PrintableString tag and 0x03 the BIT STRING tag.
		returnVal[pos++] = 0x13;
		returnVal[pos++] = (byte) (idn.length);
		System.arraycopy(idn, 0, returnVal, pos, idn.length);
		pos += idn.length;
		returnVal[pos++] = 0x03;
		returnVal[pos++] = (byte) (1 + randomBytes.length);
		returnVal[pos++] = (byte) 0x00;
		System.arraycopy(randomBytes, 0, returnVal, pos, randomBytes.length);

		return returnVal;
	}

	public byte[] encodeEncryptedContent(byte[] toSend, byte[] iv, byte[] encKey) throws KSException {
		// Uses the same pad as the enveloped-data encoder, 1 to 16 bytes each equal to the count.
		// The ciphertext is returned without any DER wrapping.
		int prelen = 16 - (toSend.length % 16);
		byte[] toSend2 = new byte[toSend.length + prelen];
		System.arraycopy(toSend, 0, toSend2, 0, toSend.length);
		for (int i = toSend.length; i < toSend2.length; i++) {
			toSend2[i] = (byte) prelen;
		}

		KSBizSeed kiml = new KSBizSeed();
		byte[] encrMessage = kiml.CBCEncrypt(toSend2, iv, encKey);

		return encrMessage;
	}

	public byte[] envlopeIdAndRandom(String idn, byte[] random, byte[] serverCertPem) throws KSException {
		if (idn == null)
			throw new KSException("idn is null");
		if (random == null)
			throw new KSException("random is null");
		if (serverCertPem == null)
			throw new KSException("serverCert is null");
		byte[] toSend = this.encodeHashContent(idn.getBytes(), random);
		KSRand hammer = new KSRand();
		byte[] encKey = hammer.getRandByte(16);
		byte[] iv = new byte[16];
		byte[] encrMessage = this.encodeEncryptedContent(toSend, iv, encKey);

		KSX509Util serverCert = new KSX509Util(serverCertPem);
		KSPkcs1PublicKey pubkey = serverCert.getPkcs1PublicKey();
		KSPkcs1 kpk = new KSPkcs1();
		byte[] encKey64 = kpk.RsaesPkcs1V15Encrypt(pubkey, encKey);
		// The output is the RSA-encrypted key followed directly by the ciphertext with no length
		// field, so a reader splits it at the RSA modulus length.
		byte[] level10000 = new byte[encKey64.length + encrMessage.length];
		System.arraycopy(encKey64, 0, level10000, 0, encKey64.length);
		System.arraycopy(encrMessage, 0, level10000, 0 + encKey64.length, encrMessage.length);

		return level10000;
	}

	public byte[] envlopeIdAndRandom(String idn, byte[] serverCert, byte[] k3PrivateKey, String pw) throws KSException {
		KSPkcs8Util p8u = new KSPkcs8Util();
		byte[] random = p8u.getRandom(k3PrivateKey, pw);
		return this.envlopeIdAndRandom(idn, random, serverCert);
	}
}
