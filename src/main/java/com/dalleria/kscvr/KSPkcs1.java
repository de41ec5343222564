package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizSha2;

import java.io.Serializable;

/**
 * PKCS #1
 * encryption & signature
 */
public class KSPkcs1 implements Serializable  {

	/**
	 * Static const value
	 */
	public static final int RSA_INT_SIZE = 65;
	
	/**
	 * Values for digestType. Any value other than DIGEST_SHA2 selects SHA-1 in EmsaPkcs1V15Encode.
	 */
	public static final int DIGEST_SHA1 = 1;
	public static final int DIGEST_SHA2 = 2;
	/**
	 * 서명에 사용할 Digest 알고리즘 (DIGEST_SHA1 / DIGEST_SHA2)
	 */
	private int digestType = DIGEST_SHA2;
	
	/**
	 * for RSAES-OAEP
	 */
	private int hashLength = 20;
	
	// SHA-1 hash of the empty label L
	private byte[] labelHash = {(byte)0xda, (byte)0x39, (byte)0xa3, (byte)0xee, (byte)0x5e, (byte)0x6b, (byte)0x4b, (byte)0x0d, 
			(byte)0x32, (byte)0x55, (byte)0xbf, (byte)0xef, (byte)0x95, (byte)0x60, (byte)0x18, (byte)0x90, (byte)0xaf, (byte)0xd8, (byte)0x07, (byte)0x09};

	
	/**
	 * 기본 생성자
	 */
	public KSPkcs1() {

	}
	
	/**
	 * digestType only affects signing and verification. OAEP and MGF1 always hash with SHA-1 using
	 * hashLength 20.
	 */
	public KSPkcs1(int digestType) {
		this.digestType = digestType;
	}



	//***************** Encryption ***********************//
	/**
	 * RSAES-PKCS 1V15 encryption scheme
	 * 
	 * @param pubKey
	 *            Public Key
	 * @param m
	 *            M
	 * @return
	 * @throws KSException
	 */
	public byte[] RsaesPkcs1V15Encrypt(KSPkcs1PublicKey pubKey, byte[] m)
			throws KSException {
		// RSA key size
		int rsaSize = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);

		// EME-PKCS1-v1_5 encoding
		byte[] em = EmePkcs1V15Encode(m, rsaSize - 1);

		// RSA encryption
		int[] repRep = RSAEP(pubKey, OS2IP(em));

		// convert integer to octet string
		byte[] c = I2OSP(repRep, rsaSize);

		// The encoded block is rsaSize - 1 bytes, so the top octet of the representative is an
		// implied 0x00. c is left-padded to exactly rsaSize bytes.
		return c;
	}

	/**
	 * RSAES-PKCS 1V15 decryption scheme
	 * 
	 * @param privKey
	 *            Private Key
	 * @param c
	 *            C
	 * @return
	 * @throws KSException
	 */
	public byte[] RsaesPkcs1V15Decrypt(KSPkcs1PrivateKey privKey, byte[] c)
			throws KSException {
		int rsaSize = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
		// if the length of C is invalid
		if (rsaSize != c.length) {
			// The ciphertext must be exactly the modulus length in bytes before any RSA work is
			// done.
			throw new KSException("decryption error");
		}

		// RSA decryption
		int[] msgRep = RSADP(privKey, OS2IP(c));

		// I2OSP
		byte[] em = I2OSP(msgRep, rsaSize - 1);

		// em is rsaSize - 1 bytes without the implied leading 0x00, so em[0] is the block type.
		byte[] m = EmePkcs1V15Decode(em);

		return m;
	}

	
	
	
	//***************** Signature ***********************//
	/**
	 * RSASSA-PKCS 1V15 signature scheme
	 * 
	 * @param privKey
	 *            Private Key
	 * @param m
	 *            M
	 * @return
	 * @throws KSException
	 */
	public byte[] RsassaPkcs1V15Sign(KSPkcs1PrivateKey privKey, byte[] m)
			throws KSException {
		// RSA key size
		int rsaSize = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);

		// Signing and verification must both encode to rsaSize - 1 bytes, or the byte comparison
		// in verification fails.
		byte[] em = EmsaPkcs1V15Encode(m, rsaSize - 1);

		// RSA encryption
		int[] repRep = RSASP1(privKey, OS2IP(em));

		// convert integer to octet string
		byte[] s = I2OSP(repRep, rsaSize);

		return s;
	}

	/**
	 * RSASSA-PKCS 1V15 verification scheme
	 * 
	 * @param pubKey
	 *            Public Key
	 * @param m
	 *            M
	 * @param s
	 *            S
	 * @return
	 * @throws KSException
	 */
	public int RsassaPkcs1V15Verify(KSPkcs1PublicKey pubKey, byte[] m, byte[] s)
			throws KSException {
		// RSA key size
		int rsaSize = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
		// if the length of S is invalid
		if (s.length != rsaSize) {
			// A signature is accepted only when it is exactly the modulus length in bytes.
			throw new KSException("ivalid siganture");
		}

		// RSA decryption
		int[] msgRep = RSAVP1(pubKey, OS2IP(s));

		// I2OSP
		byte[] em = I2OSP(msgRep, rsaSize - 1);

		// Verification re-encodes m and compares whole encodings instead of parsing the
		// DigestInfo. digestType must match the one used when signing.
		byte[] em_p = EmsaPkcs1V15Encode(m, rsaSize - 1);

		int result = -1;
		// Returns byteCompare's value directly; verifySign treats 0 as a match.
		result = KSDer.byteCompare(em, em_p);

		return result;
	}

	
	
	
	
	
	
	//***************** Encoding Function for V1_5 ***********************//
	/**
	 * EME PKCS1-v1_5 string encoding
	 * 
	 * @param m
	 *            M
	 * @param emLen
	 *            RSA key size - 1
	 * @return
	 * @throws KSException
	 */
	public byte[] EmePkcs1V15Encode(byte[] m, int emLen) throws KSException {
		// Builds 0x02 || PS || 0x00 || M in emLen bytes. Example: emLen 255 and a 16-byte M give
		// PS of 255 - 16 - 2 = 237 bytes.
		byte[] em; // encoded message
		int mLen = m.length;
		int psLen = 0;
		byte[] ps;

		// mLen이 key size(emLen - 10)보다 큰 경우
		if (mLen > emLen - 10) {
			// Limiting mLen to emLen - 10 keeps PS at 8 octets or more.
			throw new KSException("message too long : mLen = " + mLen
					+ ", emLen = " + emLen);
		}

		// PS(Padding String) setting
		psLen = emLen - mLen - 2;
		KSRand random = new KSRand((short) 1); // 임의의 수 generator
		ps = random.getRandByte(psLen); // random numbers
		// 0인 byte를 0이 아닌 임의의 값으로 교체
		for (int i = 0; i < psLen; i++) {
			// A zero inside PS would be read as the separator and cut M short, so each zero byte
			// is redrawn until it is nonzero.
			if (ps[i] == 0) {
				while (true) {
					ps[i] = random.getRandByte(1)[0];
					if (ps[i] != 0)
						break;
				}
			}
		}

		// EME setting
		em = new byte[emLen];
		em[0] = 0x02;
		System.arraycopy(ps, 0, em, 1, psLen);
		int offset = 1 + psLen;
		em[offset++] = 0;
		System.arraycopy(m, 0, em, offset, mLen);

		return em;
	}

	/**
	 * EME PKCS1-v1_5 string decoding
	 * 
	 * @param em
	 *            em
	 * @return
	 * @throws KSException
	 */
	public byte[] EmePkcs1V15Decode(byte[] em) throws KSException {
		// em lacks the leading 0x00, so index 0 holds the block type.
		int i = 0;

		// em의 길이가 10보다 작을 경우
		if (em.length < 10) {
			throw new KSException("decoding error");
		}

		// em[0], em[1]
		if (em[i++] != 0x02) {
			throw new KSException(
					"decoding error : 1st byte is not 02 but " + em[0]);
		}

		// find '00' octet
		for (int j = 0; j < em.length - 1; j++) {
			// i ends one past the first zero after em[0], which is the start of M.
			if (em[i++] == 0x00)
				break;
		}

		// '00' octet가 없는 경우
		if (em[i - 1] != 0x00) {
			// Also reached when the scan finds no zero. A zero as the last byte still passes and
			// yields an empty M.
			throw new KSException("there is no 00 octet to separate PS");
		}

		if (i < 8) {
			throw new KSException("the length of PS is less than 8 octets");
		}

		// m setting
		byte[] m = new byte[em.length - i];
		System.arraycopy(em, i, m, 0, (em.length - i));

		return m;
	}

	/**
	 * EMSA PKCS1-v1_5 string encoding
	 * 
	 * @param m
	 * @param emLen
	 * @return
	 * @throws KSException
	 */
	public byte[] EmsaPkcs1V15Encode(byte[] m, int emLen) throws KSException {
		// message의 Digest encoding
		byte[] h;
		
		// h is sized by digestType: 32 bytes for KSBizSha2 and 20 for SHA-1.
		if( this.digestType == DIGEST_SHA2 ) {
			h = new byte[32];
			KSBizSha2 sha = new KSBizSha2();
			sha.update(m, 0, m.length);
			sha.doFinal(h, 0);
		} else {
			h = new byte[20];
			KSSha1 sha = new KSSha1();
			sha.update(m, 0, m.length);
			sha.doFinal(h, 0);			
		}

		byte[] t;
		// DigestInfo encoding
		
		if( digestType == DIGEST_SHA2 ) {
			// DigestInfo is a SEQUENCE header (2) || algorithm bytes || OCTET STRING header (2) ||
			// digest, hence the +4.
			t = new byte[KSBizOid.digestAlgorithmSha2.length + h.length
			          			+ 4];
			System.arraycopy(KSBizOid.digestAlgorithmSha2, 0, t, 2,
					KSBizOid.digestAlgorithmSha2.length);
			int offset = 2 + KSBizOid.digestAlgorithmSha2.length;
			t[offset++] = 0x04;
			// The OCTET STRING length equals the digest size.
			t[offset++] = 32;
			System.arraycopy(h, 0, t, offset, h.length);
			
		} else {
			t = new byte[KSBizOid.digestAlgorithmSha1.length + h.length
					+ 4];
			System.arraycopy(KSBizOid.digestAlgorithmSha1, 0, t, 2,
					KSBizOid.digestAlgorithmSha1.length);
			int offset = 2 + KSBizOid.digestAlgorithmSha1.length;
			// Octet string 의 tlv
			t[offset++] = 0x04;
			t[offset++] = 20;
			System.arraycopy(h, 0, t, offset, h.length);
		}
		
		// First 2 byte 의 tlv
		t[0] = 0x30;
		// Total legth
		t[1] = (byte) (t.length - 2);

		// Requires emLen - t.length - 2 >= 8, so PS has at least 8 octets.
		if (emLen < t.length + 10) {
			throw new KSException(
					"intended encoded message length too short : " + emLen);
		}

		// PS(Padding String) setting
		byte[] ps = new byte[emLen - t.length - 2];
		for (int i = 0; i < ps.length; i++) {
			ps[i] = (byte) 0xff;
		}

		// EME setting
		byte[] em = new byte[emLen];
		// Layout is 0x01 || PS of 0xff || 0x00 || T. Block type 1 marks signature padding.
		em[0] = 0x01;
		System.arraycopy(ps, 0, em, 1, ps.length);
		em[1 + ps.length] = 0;
		System.arraycopy(t, 0, em, (1 + ps.length + 1), t.length);

		return em;
	}


	// ************************ RSA Primitives **********************//
	/**
	 * Encryption primitive
	 * 
	 * @param pk
	 *            public key
	 * @param !: m은 2의보수 표현의 정수형태 값입니다.
	 * @return
	 * @throws KSException
	 */
	public int[] RSAEP(KSPkcs1PublicKey pk, int[] m) throws KSException {
		// Range is checked by word count only: m may have at most nWordSize words.
		KSBigInt ksBigInt = new KSBigInt();
		// if !: message representative out of range
		if (m.length > pk.nWordSize) {
			throw new KSException(
					"message representative out of range : m.length = "
							+ m.length + ", pubKey.nWordSize = "
							+ pk.nWordSize);
		}
		
		// RSA 결과 = m^e mod n
		int[] c = ksBigInt.modExpWindowMont(m, m.length, pk.e, pk.e.length, pk.n,
				pk.n.length);
		
		return c;
	}

	/**
	 * Decryption primitive
	 * 
	 * @param privKey
	 *            개인키
	 * @param !: 입력 c는 2의 보수 표현의 정수일 경우의 배열입니다.
	 * @return
	 * @throws KSException
	 */
	public int[] RSADP(KSPkcs1PrivateKey privKey, int[] c) throws KSException {
		KSBigInt ksBigInt = new KSBigInt();
		int[] m;

		// if !: ciphertext representative out of range(2의 보수 표현의 정수 형태)
		if (c.length > privKey.nWordSize) {
			throw new KSException(
					"ciphertext representative out of range : c.length = "
							+ c.length);
		}

		// private key가 CRT 포맷일 경우
		if (privKey.dPWordSize != 0 && privKey.dQWordSize != 0
				&& privKey.qInvWordSize != 0) {

			// RSA 결과 = m1 = c^dP mod p
			int[] cp = new int[c.length];
			// The CRT path is used only when dP, dQ and qInv all have nonzero word counts;
			// otherwise the method falls back to c^d mod n.
			System.arraycopy(c, 0, cp, 0, c.length);
			// c is reduced mod p first so the exponentiation runs on a base of p's size.
			cp = ksBigInt.modReduction(cp, cp.length, privKey.p, privKey.pWordSize);
			int[] m1 = ksBigInt.modExpWindowMont(cp, cp.length, privKey.dP,
					privKey.dPWordSize, privKey.p, privKey.pWordSize);

			// RSA 결과 = m2 = c^dQ mod q
			int[] cq = new int[c.length];
			System.arraycopy(c, 0, cq, 0, c.length);
			cq = ksBigInt.modReduction(cq, cq.length, privKey.q, privKey.qWordSize);
			int[] m2 = ksBigInt.modExpWindowMont(cq, cq.length, privKey.dQ,
					privKey.dQWordSize, privKey.q, privKey.qWordSize);

			// RSA 결과 = h = qInv'(m1 - m2)%p
			int[] h;
			// 임시계산 값 (m1 - m2)의 word 길이, 결과는 ksBigInt.a에 저장됨
			int subLen;
			// (m1 - m2) < 0 인경우, 정수형태이므로 2의보수 형태로 표현됨
			if (ksBigInt.compare(m1, m1.length, m2, m2.length) < 0) {
				// 임시계산 값 = m1 + p
				int tmpLen = ksBigInt.add(m1, m1.length, privKey.p,
						privKey.pWordSize);
				// If m1 < m2, p is added until the sum reaches m2. This keeps the subtraction
				// non-negative and the result congruent to m1 - m2 mod p.
				while (ksBigInt.compare(ksBigInt.sumBuf, tmpLen, m2, m2.length) < 0) {
					// 임시계산 값 = m1 + p + p...
					tmpLen = ksBigInt.add(ksBigInt.sumBuf, tmpLen, privKey.p,
							privKey.pWordSize);
				}
				// 임시계산 값 = (m1 + p) - m2
				subLen = ksBigInt.sub(ksBigInt.sumBuf, tmpLen, m2, m2.length);
			} else {
				// 임시계산 값 = m1 - m2
				subLen = ksBigInt.sub(m1, m1.length, m2, m2.length);
			}

			// qInv'(m1 - m2)
			int[] tmpM1M2 = ksBigInt.mult(ksBigInt.diffBuf, subLen, privKey.qInv, privKey.qInvWordSize);

			// h = ((m1 - m2)qInv')%p
			h = ksBigInt.modReduction(tmpM1M2, tmpM1M2.length, privKey.p, privKey.pWordSize);

			// RSA 결과 = m2 + q(h)
			int[] qh = ksBigInt.mult(h, h.length, privKey.q, privKey.qWordSize);
			// Example: p 11, q 3, qInv 4, m1 5, m2 1 give h = 4·4 mod 11 = 5 and m = 1 + 3·5 = 16.
			// add leaves the result in sumBuf, so it is copied out.
			int sumLen = ksBigInt.add(m2, m2.length, qh, qh.length);

			m = new int[sumLen];
			System.arraycopy(ksBigInt.sumBuf, 0, m, 0, sumLen);

		} else {
			// RSA 결과 = c^d mod n
			m = ksBigInt.modExp(c, privKey.d, privKey.n);
		}

		return m;
	}

	/**
	 * Signature primitive
	 * 
	 * @param privKey
	 * @param m
	 * @return
	 * @throws KSException
	 */
	public int[] RSASP1(KSPkcs1PrivateKey privKey, int[] m) throws KSException {
		// if !: message representative out of range
		if (m.length > privKey.nWordSize) {
			throw new KSException(
					"message representative out of range : m.length = "
							+ m.length);
		}

		// Signing is the private-key operation, so RSADP does the work after the same range check.
		return RSADP(privKey, m);
	}

	/**
	 * Verification primitive
	 * 
	 * @param pk
	 * @param s
	 * @return
	 * @throws KSException
	 */
	public int[] RSAVP1(KSPkcs1PublicKey pk, int[] s) throws KSException {
		// if !: signature representative out of range
		if (s.length > pk.nWordSize) {
			throw new KSException("siganture representative out of range");
		}

		// Verification is the public-key operation, so RSAEP does the work.
		return RSAEP(pk, s);
	}

	/**
	 * Octet-string-to-integer primitive
	 * 
	 * @param m
	 * @return
	 */
	public static int[] OS2IP(byte[] m) {
		// length in word
		int mLen = (m.length + 3) / 4;
		int[] x = new int[mLen];

		// array x = m
		for (int i = 0; i < m.length; i++) {
			// Big-endian bytes become little-endian words. Example: {01,02,03,04,05} gives x[0] =
			// 0x02030405 and x[1] = 0x01.
			x[i >>> 2] ^= (m[m.length - i - 1] & 0xff) << 8 * (i & 3);
		}

		return x;
	}

	/**
	 * Octet-string-to-integer primitive
	 * 
	 * @param m
	 * @param start
	 *            octet index to start octet string to integer primitive.
	 * @return
	 */
	public static int[] OS2IP(byte[] m, int start) {
		// length in word
		int mLen = (m.length - start + 3) / 4;
		int[] x = new int[mLen];

		// array x = m
		for (int i = 0; i < m.length - start; i++) {
			// Bytes before start are skipped. This drops the leading zero octets of a DER INTEGER
			// so the word count is minimal.
			x[i >>> 2] ^= (m[m.length - i - 1] & 0xff) << 8 * (i & 3);
		}

		return x;
	}

	/**
	 * Integer-to-octet-string primitive
	 * 
	 * @param x
	 * @param xLen
	 * @return
	 */
	public static byte[] I2OSP(int[] x, int xLen) {
		int i = 0;
		byte[] m = new byte[xLen];

		// Writes the low xLen bytes big-endian. x needs at least (xLen + 3) / 4 words.
		for (i = 0; i < xLen; i++)
			m[xLen - i - 1] = (byte) (x[i >>> 2] >>> ((i & 3) << 3));

		return m;
	}


	//***************** Encryption & Decryption of OAEP scheme ****************//
	
	public byte[] RsaesOaepEncrypt( KSPkcs1PublicKey pubKey, byte[] m ) throws KSException {
		
		// RSA key size
		int rsaSize = KSBigInt.getByteLength(pubKey.n, pubKey.nWordSize);
		
		// if the length of M is invalid 
		if( m.length > rsaSize - 2 * hashLength - 2 ) {
			// Example: a 128-byte modulus allows at most 128 - 40 - 2 = 86 bytes.
			throw new KSException("message too long : "+m.length );
		}
		
		// EME-OAEP encoding
		byte[] em = EmeOaepEncode(m, rsaSize-1);
		
		// RSA encryption
		int[] repRep = RSAEP(pubKey, OS2IP(em));

		// convert integer to octet string
		byte[] c = I2OSP(repRep, rsaSize);
		
		return c;
	}
	
	
	
	public byte[] RsaesOaepDecrypt( KSPkcs1PrivateKey privKey, byte[] c ) throws KSException {
		int rsaSize = KSBigInt.getByteLength(privKey.n, privKey.nWordSize);
		
		// if the length of C is invalid
		if( rsaSize != c.length ) {
			throw new KSException("decryption error");
		}
		
		// RSA decryption
		int[] msgRep = RSADP(privKey, OS2IP(c));
		
		// I2OSP
		byte[] em = I2OSP(msgRep, rsaSize-1);
		
		byte[] m = EmeOaepDecode(em);
		
		return m;
	}

	
	
	public byte[] EmeOaepEncode( byte[] m, int emLen ) throws KSException {
		
		// new em = ( maskedSeed || maskedDB )
		byte[] em;
		
		// 1. DB = lHash || PS || 01 || M
		int psLen = emLen - m.length - 2 * hashLength - 1;
		// PS setting
		byte[] ps = new byte[psLen];
		
		// EME setting
		byte[] db = new byte[emLen - hashLength];
		
		// DB is lHash || PS || 0x01 || M. PS stays all zero because new arrays are zero-filled.
		// Example: emLen 127 with an 86-byte M gives psLen 0.
		System.arraycopy(labelHash, 0, db, 0, labelHash.length);
		int offset = labelHash.length;
		System.arraycopy(ps, 0, db, offset, ps.length);
		offset += ps.length;
		db[offset++] = 1;
		System.arraycopy(m, 0, db, offset, m.length);
		
		
		// 2. Generate seed
		byte[] seed;
		KSRand random = new KSRand((short)2);
		seed = random.getRandByte(hashLength);
		
		
		// 3. Gen DB mask 
		db = xor(db, MGF(seed, emLen - hashLength));
		
		
		// 4. Gen Seed mask
		seed = xor(seed, MGF(db, hashLength));
		
		
		// 5. Encoded message em
		em = new byte[emLen];
		// em is maskedSeed || maskedDB. The seed mask comes from the masked DB, so DB must be
		// masked first.
		System.arraycopy(seed, 0, em, 0, seed.length);
		System.arraycopy(db, 0, em, seed.length, db.length);
		
		return em;
	}
	
	
	
	public byte[] EmeOaepDecode( byte[] em ) throws KSException {
		// 20 matches hashLength for SHA-1.
		byte[] maskedSeed = new byte[20];
		byte[] maskedDb = new byte[em.length - maskedSeed.length];
		byte[] db;
		byte[] m;
		int idx = 0;
		
		// 1. Get maskedSeed & MaskedDb
		System.arraycopy(em, 0, maskedSeed, 0, maskedSeed.length);
		System.arraycopy(em, maskedSeed.length, maskedDb, 0, em.length-maskedSeed.length);
		
		
		// 2. Seed & DB
		maskedSeed = xor(maskedSeed, MGF(maskedDb, hashLength));
		// The seed is unmasked first because the DB mask is derived from it, which reverses the
		// encoding order.
		db = xor(maskedDb, MGF(maskedSeed, maskedDb.length));
		
		for(idx = 0; idx < hashLength; idx++ ) {
			if( db[idx] != labelHash[idx] ) {
				throw new KSException("decryption error");
			}
		}
		
		// 3. Find '01' octet
		for(idx = hashLength; idx < db.length; idx++ ) {
			// Only zero octets (PS) may lie between lHash and the 0x01 separator.
			if( db[idx] == 0x01 ) {
				break;
			}
			if( db[idx] != 0x00 ) {
				throw new KSException("decryption error");
			}
		}
		
		if( idx >= db.length - 2 ) {
			throw new KSException("decryption error");
		}
		
		// 4. Get M
		m = new byte[db.length-idx-1];
		System.arraycopy(db, idx+1, m, 0, db.length-idx-1);
		
		return m;
	}
	
	
	
	/**
	 * The result has a's length, so b must be at least as long.
	 */
	public byte[] xor( byte[] a, byte[] b ) {
		byte[] result = new byte[a.length];
		
		for( int i=0; i<a.length; i++) {
			result[i] = (byte) (a[i] ^ b[i]);
		}
		
		return result;
	}
	
	
	
	//***************** MGF function ****************//
	
	public byte[] MGF( byte[] mgfSeed, int maskLen ) {
		return MGF1( mgfSeed, maskLen );
	}
	
	
	
	public byte[] MGF1( byte[] mgfSeed, int maskLen ) {
		byte[] C = new byte[4];
		// Counts hash blocks, rounding up. Example: maskLen 107 needs 6 blocks, and the last one
		// supplies 7 bytes.
		int count = (maskLen + hashLength - 1) / hashLength;
		byte[] T = new byte[20];
		byte[] mask = new byte[maskLen];
		
		for( int i=0; i< count; i++ ) {
			// The counter is appended to the seed as a 4-byte big-endian integer.
			C[0] = (byte) (i >>> 24);
			C[1] = (byte) (i >>> 16);
			C[2] = (byte) (i >>> 8);
			C[3] = (byte) (i);
			
			KSSha1 sha = new KSSha1();
			sha.update(mgfSeed, 0, mgfSeed.length);
			sha.update(C, 0, 4);
			sha.doFinal(T, 0);
			
			int len;
			if( i < count-1 ) {
				len = hashLength;
			} else {
				// The last block is truncated to the bytes still needed.
				len = maskLen - i*hashLength;
			}
			
			System.arraycopy(T, 0, mask, i*hashLength, len);
		}
		
		return mask;
	}
	
	
	
	/**
	 * 인증서의 공개키로 RSASSA-PKCS1-v1_5 서명을 검증
	 */
	public boolean verifySign( KSX509Util certutil, byte[] data, byte[] sign ) throws KSException {
		// Any nonzero compare result counts as a failed verification.
		int verified = RsassaPkcs1V15Verify(certutil.getPkcs1PublicKey(), data, sign );
		
		if( verified == 0 )
			return true;
		else
			return false;
	}
}
