/*
 * Implements RSA PKCS #1 v1.5 encryption, decryption, signing and verification, plus OAEP
 * encryption and decryption, on keys stored as little-endian arrays of 32-bit words. Each
 * operation follows the same path: pad the message into an encoded block, turn it into an integer
 * with OS2IP, apply an RSA primitive, then turn it back into bytes with I2OSP. Encoded blocks are
 * k - 1 bytes for a k-byte modulus, so the standard leading zero octet is implied, and I2OSP to k
 * bytes puts it back. The hashAlgorithm field picks the signature digest, while OAEP masking
 * always uses KSBizSha1 sized by hashLength.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.Serializable;

@SuppressWarnings("serial")
public class KSBizPkcs1 implements Serializable {

	public static final int RSA_INT_SIZE = 64;

	public static final int DIGEST_SHA1 = 1;

	public static final int DIGEST_SHA2 = 2;

	/**
	 * Only DIGEST_SHA2 selects the 32-byte KSBizSha2 digest in EmsaPkcs1V15Encode; any other value
	 * falls to the 20-byte KSBizSha1 branch.
	 */
	private int hashAlgorithm = DIGEST_SHA2;

	/**
	 * Used only by OAEP and MGF1, and no constructor changes it, so OAEP sizing stays at 20 bytes
	 * even when hashAlgorithm is DIGEST_SHA2.
	 */
	private int hashLength = 20;

	/**
	 * Forms the first 20 bytes of the OAEP data block, and EmeOaepDecode requires the unmasked
	 * block to start with exactly these bytes.
	 */
	private byte[] labelHash =
			{ (byte) 0xda, 0x39, (byte) 0xa3, (byte) 0xee, 0x5e, 0x6b, 0x4b, 0x0d, 0x32, 0x55, (byte) 0xbf, (byte) 0xef,
					(byte) 0x95, 0x60, 0x18, (byte) 0x90, (byte) 0xaf, (byte) 0xd8, 0x07, 0x09 };

	public KSBizPkcs1(int hashAlgorithm) {
		this.hashAlgorithm = hashAlgorithm;
	}

	public KSBizPkcs1() {

	}

	/**
	 * With an encoded block of k - 1 bytes, its integer is below 256^(k-1), which is at most n, so
	 * RSAEP always gets an in-range value; the result is left-padded with zeros to k bytes.
	 */
	public byte[] RsaesPkcs1V15Encrypt(KSBizPkcs1PublicKey pubKey, byte[] msg) throws KSBizException {

		byte[] C;
		byte[] EM;
		int[] m;
		int k = KSBizBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

		EM = EmePkcs1V15Encode(msg, k - 1);
		m = OS2IP(EM);
		m = RSAEP(pubKey, m);
		C = I2OSP(m, k);

		return C;
	}

	/**
	 * Ciphertext must be exactly k bytes; the recovered integer is written back as k - 1 bytes so
	 * the block starts at the 0x02 marker.
	 */
	public byte[] RsaesPkcs1V15Decrypt(KSBizPkcs1PrivateKey priKey, byte[] C) throws KSBizException {
		byte[] M;
		byte[] EM;
		int[] m;
		int k = KSBizBigInt.getByteLength(priKey.n, priKey.nWordSize);

		if (k != C.length) {
			throw new KSBizException("decryption error");
		}

		m = OS2IP(C);
		m = RSADP(priKey, m);
		EM = I2OSP(m, k - 1);
		M = EmePkcs1V15Decode(EM);
		return M;
	}

	public byte[] RsassaPkcs1V15Sign(KSBizPkcs1PrivateKey priKey, byte[] msg) throws KSBizException {
		byte[] EM;
		int[] m;
		byte[] S;
		int k = KSBizBigInt.getByteLength(priKey.n, priKey.nWordSize);

		EM = EmsaPkcs1V15Encode(msg, k - 1);
		m = OS2IP(EM);
		m = RSASP1(priKey, m);
		S = I2OSP(m, k);
		return S;
	}

	/**
	 * Recomputes the expected encoding from msg and compares it byte for byte with the block
	 * recovered from S, instead of parsing the recovered DigestInfo; 0 from byteCompare means a
	 * match, as verifySign relies on.
	 */
	public int RsassaPkcs1V15Verify(KSBizPkcs1PublicKey pubKey, byte[] msg, byte[] S) throws KSBizException {
		byte[] EM1;
		byte[] EM2;
		int[] m;
		int k = KSBizBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

		KSBizLogger.log("[KSBizPkcs1] RsassaPkcs1V15Verify() k :" + k);
		KSBizLogger.log("[KSBizPkcs1] RsassaPkcs1V15Verify() S.length :" + S.length);

		if (S.length != k) {
			throw new KSBizException("ivalid siganture");
		}

		m = OS2IP(S);
		m = RSAVP1(pubKey, m);
		EM1 = I2OSP(m, k - 1);
		EM2 = EmsaPkcs1V15Encode(msg, k - 1);
		new KSBizDer();
		return KSBizDer.byteCompare(EM1, EM2);
	}

	/**
	 * Builds 0x02 || PS || 0x00 || M, where PS holds nonzero random bytes. For example, emLen 127
	 * and a 16-byte M give PSLen 127 - 16 - 2 = 109, and 1 + 109 + 1 + 16 = 127.
	 */
	public byte[] EmePkcs1V15Encode(byte[] M, int emLen) throws KSBizException {
		int mLen;
		mLen = M.length;
		byte[] PS;
		byte[] EM;

		// Keeps PS at 8 bytes or more, because PSLen = emLen - mLen - 2 and mLen is at most emLen
		// - 10.
		if (mLen > emLen - 10) {
			throw new KSBizException("message too long : mLen = " + mLen + ", emLen = " + emLen);
		}

		int PSLen = emLen - mLen - 2;
		KSBizRand rng = new KSBizRand((short) 1);
		PS = rng.getRandByte(PSLen);
		// A zero byte inside PS would be read as the separator by the decoder, so each zero is
		// redrawn one byte at a time until it is nonzero.
		for (int i = 0; i < PSLen; i++) {
			if (PS[i] == 0) {
				do {
					PS[i] = rng.getRandByte(1)[0];
				} while (PS[i] == 0);
			}
		}

		EM = new byte[emLen];
		int idx = 0;
		EM[idx++] = (byte) 0x02;
		System.arraycopy(PS, 0, EM, idx, PSLen);
		idx += PSLen;
		EM[idx++] = (byte) 0x00;
		System.arraycopy(M, 0, EM, idx, mLen);

		return EM;
	}

	public byte[] EmePkcs1V15Decode(byte[] EM) throws KSBizException {

		byte[] M;

		if (EM.length < 10) {
			throw new KSBizException("decoding error");
		}

		int idx = 0;
		if (EM[idx++] != 0x02) {
			throw new KSBizException("decoding error : 1st byte is not 02 but " + EM[0]);
		}

		// Stops one byte past the first 0x00 after the marker. For 02 PS(8 bytes) 00 m1 m2, idx
		// ends at 10 and M is the last 2 bytes.
		for (int i = 0; i < EM.length - 1; i++) {
			if (EM[idx++] == 0x00)
				break;
		}

		// If the loop ran to the end without a break, the last byte it read was nonzero, and that
		// case is caught here.
		if (EM[idx - 1] != 0x00) {
			throw new KSBizException("there is no 00 octet to separate PS");
		}

		if (idx < 8) {
			throw new KSBizException("the length of PS is less than 8 octets");
		}

		M = new byte[EM.length - idx];
		System.arraycopy(EM, idx, M, 0, EM.length - idx);

		return M;
	}

	/**
	 * Builds 0x01 || 0xFF padding || 0x00 || T, where T is the DER DigestInfo: a SEQUENCE holding
	 * the KSBizOid algorithm bytes and an OCTET STRING with the digest (0x20 = 32 bytes or 0x14 =
	 * 20 bytes).
	 */
	public byte[] EmsaPkcs1V15Encode(byte[] M, int emLen) throws KSBizException {
		byte[] T;
		byte[] H;
		byte[] EM;
		byte[] PS;

		if (hashAlgorithm == DIGEST_SHA2) {
			H = new byte[32];
			KSBizSha2 sha = new KSBizSha2();
			sha.update(M, 0, M.length);
			sha.doFinal(H, 0);
		}
		else {
			H = new byte[20];
			KSBizSha1 sha = new KSBizSha1();
			sha.update(M, 0, M.length);
			sha.doFinal(H, 0);
		}

		if (hashAlgorithm == DIGEST_SHA2) {
			T = new byte[KSBizOid.digestAlgorithmSha2.length + H.length + 4];
			System.arraycopy(KSBizOid.digestAlgorithmSha2, 0, T, 2, KSBizOid.digestAlgorithmSha2.length);
			int idx = 2 + KSBizOid.digestAlgorithmSha2.length;
			T[idx++] = 0x04;
			T[idx++] = 0x20;
			System.arraycopy(H, 0, T, idx, H.length);
		}
		else {
			T = new byte[KSBizOid.digestAlgorithmSha1.length + H.length + 4];
			System.arraycopy(KSBizOid.digestAlgorithmSha1, 0, T, 2, KSBizOid.digestAlgorithmSha1.length);
			int idx = 2 + KSBizOid.digestAlgorithmSha1.length;
			T[idx++] = 0x04;
			T[idx++] = 0x14;
			System.arraycopy(H, 0, T, idx, H.length);
		}
		T[0] = 0x30;
		// Uses the single-byte DER length form, which is valid only while the content stays under
		// 128 bytes.
		T[1] = (byte) (T.length - 2);

		// Requires at least 8 bytes of 0xff, because the padding length is emLen - T.length - 2. A
		// 256-byte modulus gives emLen 255 and 253 - T.length padding bytes.
		if (emLen < T.length + 10) {
			throw new KSBizException("intended encoded message length too short : " + emLen);
		}

		PS = new byte[emLen - T.length - 2];
		for (int i = 0; i < PS.length; i++) {
			PS[i] = (byte) 0xff;
		}
		EM = new byte[emLen];
		int idx = 0;
		EM[idx++] = (byte) 0x01;
		System.arraycopy(PS, 0, EM, idx, PS.length);
		idx += PS.length;
		EM[idx++] = (byte) 0x00;
		System.arraycopy(T, 0, EM, idx, T.length);

		return EM;
	}

	public int[] RSAEP(KSBizPkcs1PublicKey pubKey, int[] m) throws KSBizException {
		KSBizBigInt bi = new KSBizBigInt();
		int[] c;

		// Rejects m when it has more words than the modulus; a value with equal word count but
		// larger magnitude is not checked here.
		if (m.length > pubKey.nWordSize) {
			throw new KSBizException("message representative out of range : m.length = " + m.length + ", pubKey.nWordSize = " + pubKey.nWordSize);
		}

		/* c = m^e mod n */
		c = bi.modExpWindowMont(m, m.length, pubKey.e, pubKey.e.length, pubKey.n, pubKey.n.length);

		return c;
	}

	public int[] RSADP(KSBizPkcs1PrivateKey priKey, int[] c) throws KSBizException {
		KSBizBigInt bi = new KSBizBigInt();
		int[] m;

		if (c.length > priKey.nWordSize) {
			throw new KSBizException("ciphertext representative out of range : c.length = " + c.length);
		}

		// Uses the CRT path only when dP, dQ and qInv all have nonzero word counts. A key built
		// with the no-argument constructor leaves them at zero and takes the plain c^d mod n
		// branch.
		if (priKey.dPWordSize != 0 && priKey.dQWordSize != 0 && priKey.qInvWordSize != 0) {
			/* m1 = c^dp mod p */
			int[] tmp = new int[c.length];
			System.arraycopy(c, 0, tmp, 0, c.length);
			int[] tmp1 = bi.modReduction(tmp, tmp.length, priKey.p, priKey.pWordSize);
			int[] m1 = bi.modExpWindowMont(tmp1, tmp1.length, priKey.dP, priKey.dPWordSize, priKey.p, priKey.pWordSize);

			/* m2 = c^dq mod q */
			System.arraycopy(c, 0, tmp, 0, c.length);
			int[] tmp2 = bi.modReduction(tmp, tmp.length, priKey.q, priKey.qWordSize);
			int[] m2 = bi.modExpWindowMont(tmp2, tmp2.length, priKey.dQ, priKey.dQWordSize, priKey.q, priKey.qWordSize);

			int size;
			// The unsigned sub needs a minuend that is not smaller, so m1 is raised by multiples
			// of p, which does not change its value mod p. For example, p = 11, m1 = 3, m2 = 9: 3
			// + 11 = 14, 14 - 9 = 5, and 5 ≡ 3 - 9 mod 11.
			if (bi.compare(m1, m1.length, m2, m2.length) < 0) {
				/* add p to m1 until it is not less than m2 */
				size = bi.add(m1, m1.length, priKey.p, priKey.pWordSize);
				// add and sub leave their results in bi.sum and bi.difference and return the word
				// count, so each call overwrites the shared field the next call reads.
				while (bi.compare(bi.sum, size, m2, m2.length) < 0) {
					size = bi.add(bi.sum, size, priKey.p, priKey.pWordSize);
				}
				size = bi.sub(bi.sum, size, m2, m2.length);
			}
			else {
				size = bi.sub(m1, m1.length, m2, m2.length);
			}

			/* h = (m1 - m2)*qInv mod p */
			int[] h = bi.mult(bi.difference, size, priKey.qInv, priKey.qInvWordSize);
			int[] h1 = bi.modReduction(h, h.length, priKey.p, priKey.pWordSize);

			/* m = m2 + h*q */
			int[] h2 = bi.mult(h1, h1.length, priKey.q, priKey.qWordSize);

			int size1;

			// Only the size1 words reported by add are copied out of the shared bi.sum buffer.
			m = new int[size1 = bi.add(m2, m2.length, h2, h2.length)];
			System.arraycopy(bi.sum, 0, m, 0, size1);
		}
		else {
			/* m = c^d mod n */
			m = bi.modExp(c, priKey.d, priKey.n);
		}

		return m;
	}

	public int[] RSASP1(KSBizPkcs1PrivateKey priKey, int[] m) throws KSBizException {
		KSBizBigInt bi = new KSBizBigInt();
		int[] S;

		if (m.length > priKey.nWordSize) {
			throw new KSBizException("message representative out of range : m.length = " + m.length);
		}

		// Signing uses the same private-key primitive as decryption, so it also takes the CRT path
		// when those parameters are present.
		S = RSADP(priKey, m);

		return S;
	}

	public int[] RSAVP1(KSBizPkcs1PublicKey pubKey, int[] S) throws KSBizException {
		KSBizBigInt bi = new KSBizBigInt();
		int[] m;

		if (S.length > pubKey.nWordSize) {
			throw new KSBizException("siganture representative out of range");
		}

		// Verification uses the public-key primitive, m = S^e mod n.
		m = RSAEP(pubKey, S);

		return m;
	}

	/**
	 * Turns big-endian bytes into little-endian 32-bit words: the byte i positions from the end
	 * goes to word i/4 at shift 8*(i%4). For example, {01 02 03 04 05} gives {0x02030405, 0x01}.
	 * XOR onto zeroed words works as OR here.
	 */
	public static int[] OS2IP(byte[] op) {
		int i;
		int len = (op.length + 3) / 4;
		int[] ip = new int[len];

		for (i = 0; i < op.length; i++) {
			ip[i >>> 2] ^= (op[op.length - i - 1] & 0xff) << ((i & 3) * 8);
		}

		return ip;
	}

	/**
	 * Reads only the last op.length - offset bytes; the key parsers use this to drop leading zero
	 * bytes.
	 */
	public static int[] OS2IP(byte[] op, int offset) {
		int i;
		int len = (op.length - offset + 3) / 4;
		int[] ip = new int[len];

		for (i = 0; i < op.length - offset; i++) {
			ip[i >>> 2] ^= (op[op.length - i - 1] & 0xff) << ((i & 3) * 8);
		}

		return ip;
	}

	/**
	 * Does the reverse of OS2IP, writing exactly xLen big-endian bytes. Words beyond xLen are
	 * dropped, missing high bytes become zeros, and ip must have at least (xLen + 3) / 4 words.
	 * For example, {0x02030405, 0x01} with xLen 6 gives 00 01 02 03 04 05.
	 */
	public static byte[] I2OSP(int[] ip, int xLen) {
		byte[] op = new byte[xLen];
		int i;

		for (i = 0; i < xLen; i++) {
			op[xLen - i - 1] = (byte) (ip[i >>> 2] >>> ((i & 3) << 3));
		}

		return op;
	}

	public byte[] RsaesOaepEncrypt(KSBizPkcs1PublicKey pubKey, byte[] msg) throws KSBizException {

		byte[] C;
		byte[] EM;
		int[] m;
		int k = KSBizBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
		int msgLen;

		msgLen = msg.length;

		// Leaves room in the k - 1 byte block for the seed, the label hash and the 0x01 separator.
		if (msgLen > k - 2 * hashLength - 2) {
			throw new KSBizException("message too long : " + msgLen);
		}

		EM = EmeOaepEncode(msg, k - 1);
		m = OS2IP(EM);
		m = RSAEP(pubKey, m);
		C = I2OSP(m, k);

		return C;
	}

	public byte[] RsaesOaepDecrypt(KSBizPkcs1PrivateKey priKey, byte[] C) throws KSBizException {

		byte[] M;
		byte[] EM;
		int[] m;
		int k;

		k = KSBizBigInt.getByteLength(priKey.n, priKey.nWordSize);

		if (k != C.length) {
			throw new KSBizException("decryption error");
		}

		m = OS2IP(C);
		m = RSADP(priKey, m);
		EM = I2OSP(m, k - 1);
		M = EmeOaepDecode(EM);

		return M;
	}

	/**
	 * DB = labelHash || zero PS || 0x01 || msg, with emLen - hashLength bytes. For example, emLen
	 * 127 and a 10-byte msg give PS = 127 - 10 - 40 - 1 = 76 and DB = 20 + 76 + 1 + 10 = 107.
	 */
	public byte[] EmeOaepEncode(byte[] msg, int emLen) throws KSBizException {
		int msgLen = msg.length;
		byte[] seed;
		byte[] EM;
		byte[] PS = new byte[emLen - msgLen - 2 * hashLength - 1];
		byte[] DB = new byte[emLen - hashLength];

		int idxDb = 0;
		System.arraycopy(labelHash, 0, DB, idxDb, labelHash.length);
		idxDb += labelHash.length;
		System.arraycopy(PS, 0, DB, idxDb, PS.length);
		idxDb += PS.length;
		DB[idxDb++] = 0x01;
		System.arraycopy(msg, 0, DB, idxDb, msgLen);

		KSBizRand rng = new KSBizRand((short) 2);
		seed = rng.getRandByte(hashLength);

		// The seed mask is derived from the already-masked DB, so this order is required;
		// EmeOaepDecode undoes it by unmasking the seed first.
		byte[] dbMask = MGF(seed, emLen - hashLength);
		DB = xor(DB, dbMask);
		byte[] seedMask = MGF(DB, hashLength);
		seed = xor(seed, seedMask);

		EM = new byte[emLen];
		int idxEm = 0;
		System.arraycopy(seed, 0, EM, idxEm, seed.length);
		idxEm += seed.length;
		System.arraycopy(DB, 0, EM, idxEm, DB.length);

		return EM;
	}

	/**
	 * Splits the block into a 20-byte masked seed and the masked DB, recovers the seed, then
	 * recovers DB, checks the label bytes and searches the zero run for the 0x01 separator.
	 */
	public byte[] EmeOaepDecode(byte[] EM) throws KSBizException {
		byte[] msg;
		byte[] maskedSeed = new byte[20];
		System.arraycopy(EM, 0, maskedSeed, 0, maskedSeed.length);
		byte[] maskedDB = new byte[EM.length - maskedSeed.length];
		System.arraycopy(EM, maskedSeed.length, maskedDB, 0, EM.length - maskedSeed.length);

		byte[] seedMask = MGF(maskedDB, hashLength);
		byte[] seed = xor(maskedSeed, seedMask);
		byte[] DB = xor(maskedDB, MGF(seed, maskedDB.length));

		int i;
		for (i = 0; i < hashLength; i++) {
			if (DB[i] != labelHash[i]) {
				throw new KSBizException("decryption error");
			}
		}

		for (i = maskedSeed.length; i < DB.length; i++) {
			if (DB[i] == 0x01) {
				break;
			}
			if (DB[i] != 0x00) {
				throw new KSBizException("decryption error");
			}
		}

		// Reaching the end without finding 0x01 also ends up here, and a 0x01 in either of the
		// last two positions is rejected as well, so the returned message is at least two bytes.
		if (i >= DB.length - 2) {
			throw new KSBizException("decryption error");
		}

		msg = new byte[DB.length - (i + 1)];
		System.arraycopy(DB, i + 1, msg, 0, DB.length - (i + 1));

		return msg;
	}

	/**
	 * The result has a's length, so b must be at least as long as a.
	 */
	public byte[] xor(byte[] a, byte[] b) {
		byte[] c = new byte[a.length];
		int i;

		for (i = 0; i < a.length; i++) {
			c[i] = (byte) (a[i] ^ b[i]);
		}

		return c;
	}

	public byte[] MGF(byte[] mgfSeed, int maskLen) {
		return MGF1(mgfSeed, maskLen);
	}

	/**
	 * Joins SHA-1(seed || 4-byte big-endian counter) for counters 0 to num - 1 and cuts the result
	 * to maskLen. For example, maskLen 107 gives num = 6, and the last block supplies 107 - 100 =
	 * 7 bytes.
	 */
	public byte[] MGF1(byte[] mgfSeed, int maskLen) {
		byte cnt[] = new byte[4];
		int num = (maskLen + hashLength - 1) / hashLength;
		byte[] tmp = new byte[20];

		byte[] out = new byte[maskLen];
		for (int i = 0; i < num; i++) {
			cnt[0] = (byte) ((i) >>> 24);
			cnt[1] = (byte) ((i) >>> 16);
			cnt[2] = (byte) ((i) >>> 8);
			cnt[3] = (byte) ((i));

			KSBizSha1 sha1 = new KSBizSha1();
			sha1.update(mgfSeed, 0, mgfSeed.length);
			sha1.update(cnt, 0, cnt.length);
			sha1.doFinal(tmp, 0);

			int len = (i < num - 1) ? hashLength : maskLen - i * hashLength;
			System.arraycopy(tmp, 0, out, i * hashLength, len);
		}

		return out;
	}

	/**
	 * EM is hashed as the signed message, not treated as an encoded block; the public key is taken
	 * from the certificate.
	 */
	public boolean verifySign(KSBizX509Util cert, byte[] EM, byte[] sign) throws KSBizException {
		KSBizPkcs1PublicKey pkcs1pubKey;
		int i;

		KSBizLogger.log("[KSBizPkcs1] verifySign()  algorithmFlag :" + hashAlgorithm);

		KSBizLogger.log("[KSBizPkcs1] verifySign()  cert.getPkcs1PublicKey() start.");
		pkcs1pubKey = cert.getPkcs1PublicKey();
		KSBizLogger.log("[KSBizPkcs1] verifySign()  cert.getPkcs1PublicKey() OK.");

		i = RsassaPkcs1V15Verify(pkcs1pubKey, EM, sign);

		if (i == 0) return true;
		else return false;

	}

}
