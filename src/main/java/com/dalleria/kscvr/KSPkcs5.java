/*
 * Encrypts and decrypts data with a password using SEED in CBC mode. A 16-byte key is derived from
 * the password and salt, either by repeated SHA-1 (PBKDF1) or by an HMAC-based block derivation
 * (PBKDF2). The data is padded and passed, with that key and the IV field, to KSBizSeed. The IV
 * field is shared state: PBKDF1 rewrites it according to AlgorithmId, while PBKDF2 leaves it
 * alone. Decryption reverses these steps and then checks the first byte and the padding of the
 * plaintext.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizSeed;

public class KSPkcs5
{
	/**
	 * These are values for AlgorithmId. Only the two SEED values change behaviour in this class,
	 * and they do so inside PBKDF1.
	 */
	public static final int PKCS5OID_PBEWithSHA1And3KeyTDES = 3;
	public static final int PKCS5OID_PBEWithSHA1AndSEED = 4;
	public static final int PKCS5OID_PBEWithSHA1AndSEED1 = 15;
	public static final int PKCS5OID_PBKDF2 = 12;
	public static final int PKCS5OID_PBES2 = 13;

	/**
	 * The 16-byte CBC IV read by every encrypt and decrypt method. The one-argument constructor
	 * sets it, and each PBKDF1 call replaces it.
	 */
	private byte[] IV;
	private int AlgorithmId;

	/**
	 * Selects the SEED1 scheme and leaves IV unset until PBKDF1 computes it.
	 */
	public KSPkcs5() {
		AlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
	}

	/**
	 * Copies only the first 16 bytes of iv, so iv must hold at least 16 bytes or arraycopy throws.
	 */
	public KSPkcs5(byte[] iv) {
		AlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
		IV = new byte[16];
		System.arraycopy(iv, 0, IV, 0, IV.length);
	}

	public byte[] Pbes1Encrypt(byte[] data, byte[] password, byte[] salt) throws KSException {
		int iteration = 1024;
		return Pbes1Encrypt(data, password, salt, iteration);
	}

	public byte[] Pbes1Encrypt(byte[] data, byte[] password, byte[] salt, int iteration) throws KSException {
		// The key must be derived before IV is read, because PBKDF1 replaces the IV field as a
		// side effect.
		byte[] key = PBKDF1(password, salt, iteration, 16);
		byte[] iv = IV;
		//padding
		int len = data.length;
		// Each pad byte holds the pad length, from 1 to 16. With 20 bytes of data, 20 % 16 = 4, so
		// twelve bytes of 0x0C are added for 32 in total. With 16 bytes of data, a whole block of
		// sixteen 0x10 bytes is added.
		int padByte = 16 - (len % 16);
		byte[] pk = new byte[len + padByte];
		System.arraycopy(data, 0, pk, 0, len);
		for (int i = 0; i < padByte; i++) {
			pk[len + i] = (byte)padByte;
		}

		KSBizSeed msSeed = new KSBizSeed();
		byte[] encrypted = msSeed.CBCEncrypt(pk, iv, key);
		return encrypted;
	}

	public byte[] Pbes2Encrypt(byte[] data, byte[] password, byte[] salt) throws KSException {
		int iteration = 1024;
		return Pbes2Encrypt(data, password, salt, iteration);
	}

	public byte[] Pbes2Encrypt(byte[] data, byte[] password, byte[] salt, int iteration) throws KSException {
		byte[] key = PBKDF2(password, salt, iteration, 16);
		// PBKDF2 does not set IV, so this is the value left by the constructor or by the last
		// PBKDF1 call on this object.
		byte[] iv = IV;
		//padding
		int len = data.length;
		int padByte = 16 - (len % 16);
		byte[] pk = new byte[len + padByte];
		System.arraycopy(data, 0, pk, 0, len);
		for (int i = 0; i < padByte; i++) {
			pk[len + i] = (byte)padByte;
		}

		KSBizSeed msSeed = new KSBizSeed();
		byte[] encrypted = msSeed.CBCEncrypt(pk, iv, key);
		return encrypted;
	}

	public byte[] Pbes1Decrypt(byte[] data, byte[] password, byte[] salt, int iteration) throws KSException {
		byte[] key = PBKDF1(password, salt, iteration, 16);
		byte[] iv = IV;
		KSBizSeed mSeed = new KSBizSeed();
		byte[] decrypted = mSeed.CBCDecrypt(data, iv, key);
		int len = decrypted.length;
		// The last byte gives the pad length. A leading 0x30 (the DER SEQUENCE tag) is taken as
		// the sign that the password produced the right key.
		int padByte = decrypted[len - 1] & 0xff;
		if (decrypted[0] != (byte)0x30) { // invalid asn1 
			throw new KSException("invalid password");
		}

		// Each of the last padByte bytes must equal padByte.
		for (int i = 0; i < padByte; i++) {
			if (decrypted[len - 1 - i] != (byte)padByte) {
				throw new KSException("invalid padding");
			}
		}
		byte[] pk = new byte[len - padByte];
		System.arraycopy(decrypted, 0, pk, 0, pk.length);
		return pk;
	}

	public byte[] Pbes2Decrypt(byte[] data, byte[] password, byte[] salt, int iteration) throws KSException {
		byte[] key = PBKDF2(password, salt, iteration, 16);
		byte[] iv = IV;
		KSBizSeed mSeed = new KSBizSeed();
		byte[] decrypted = mSeed.CBCDecrypt(data, iv, key);
		int len = decrypted.length;
		int padByte = decrypted[len - 1] & 0xff;
		// Runs the same checks as Pbes1Decrypt, but a failure returns null instead of throwing.
		if (decrypted[0] != (byte)0x30) { // invalid asn1 
			return null;
		}

		for (int i = 0; i < padByte; i++) {
			if (decrypted[len - 1 - i] != (byte)padByte) {
				return null;
			}
		}
		byte[] pk = new byte[len - padByte];
		System.arraycopy(decrypted, 0, pk, 0, pk.length);
		return pk;
	}

	public byte[] PBKDF1(byte[] password, byte[] salt, int iteration, int dklen) throws KSException {
		// One SHA-1 digest is 20 bytes, so a longer key cannot be cut from it.
		if ((dklen > 20 && AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED) || (dklen > 20 && AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)) {
			throw new KSException("derived key too long");
		}
		byte[] hashed = new byte[0];
		KSSha1 sha = null;

		if (AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED || AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
			byte[] temp = new byte[password.length + salt.length];
			sha = new KSSha1();
			System.arraycopy(password, 0, temp, 0, password.length);
			System.arraycopy(salt, 0, temp, password.length, salt.length);
			// The first digest is over password followed by salt. The loop adds iteration - 1 more
			// digests, so an iteration of 1 or less gives a single digest.
			hashed = sha.digest(temp);

			for (int i = 1; i < iteration; i++) {
				hashed = sha.digest(hashed);
			}
		} else {
			throw new KSException("not supported algorithm");
		}
		byte[] derived = new byte[dklen];
		// With dklen 16 the key is bytes 0..15 of the final hash, and bytes 16..19 are left for
		// the SEED1 IV below.
		System.arraycopy(hashed, 0, derived, 0, dklen);

		if (AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED) {
			IV = new byte[16];
			// getBytes() uses the platform default charset.
			System.arraycopy("0123456789012345".getBytes(), 0, IV, 0, 16);
		} else {
			if (AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1) {
				// IV is the SHA-1 of bytes 16..19 of the last hash
				byte[] tempIV = new byte[4];
				System.arraycopy(hashed, 16, tempIV, 0, 4);
				byte[] hashedStep2 = sha.digest(tempIV);
				IV = new byte[16];
				System.arraycopy(hashedStep2, 0, IV, 0, IV.length);
			} else {
				throw new KSException("Not supported AlgorithmId");
			}
		}
		return derived;
	}

	public byte[] PBKDF2(byte[] password, byte[] salt, int iteration, int dklen) throws KSException {
		int hlen = 20;
		byte[] derived = new byte[dklen];
		byte[] block = new byte[4];
		byte[] dT = new byte[hlen];
		int loop = 1;
		int lastHashLen = dklen;
		int pos = 0;

		// Each pass produces one 20-byte block T, and the last one is cut short. For example,
		// dklen 16 gives one block trimmed to 16 bytes, and dklen 40 gives two full blocks.
		while (lastHashLen > 0) {
			// The block index is written big-endian starting from 1 and is hashed after the salt
			// to form the first U.
			block[0] = (byte)(loop >> 24);
			block[1] = (byte)(loop >>> 16);
			block[2] = (byte)(loop >>> 8);
			block[3] = (byte)(loop);
			loop++;

			KSHmacSha mac = new KSHmacSha(password);
			mac.update(salt);
			mac.update(block);
			byte[] U_i = mac.doFinal();

			System.arraycopy(U_i, 0, dT, 0, dT.length);

			// Each round computes HMAC(password, previous U) and XORs it into dT. An iteration of
			// 1 leaves dT equal to the first U.
			for (int i = 2; i <= iteration; i++) {
				mac = new KSHmacSha(password);
				mac.update(U_i);
				byte[] tbuf = mac.doFinal();

				System.arraycopy(tbuf, 0, U_i, 0, hlen);

				for (int j = 0; j < hlen; j++) {
					dT[j] = (byte)(dT[j] ^ U_i[j]);
				}
			}

			if (lastHashLen < hlen) {
				System.arraycopy(dT, 0, derived, pos, lastHashLen);
				pos += lastHashLen;
				lastHashLen = 0;
			} else {
				System.arraycopy(dT, 0, derived, pos, hlen);
				pos += hlen;
				lastHashLen -= hlen;
			}
		}

		return derived;
	}

	public void setAlgorithmId(int algorithmId) {
		this.AlgorithmId = algorithmId;
	}

	public int getAlgorithmId() {
		return AlgorithmId;
	}

}
