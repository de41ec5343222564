/*
 * Checks round trips through KSBiz_v2's buffer envelopes, message and symmetric encryption,
 * digest, file envelopes, file signing and compression: each decoded result must equal the UTF-8
 * bytes of TEXT, and each bad argument must leave a given error code. The PKI is made once per
 * class, while start() resets the settings and makes a new KSBiz_v2 before every test. ok() and
 * err() read the code that instance left, with its message as the failure text; tests needing
 * other settings call KSBizTestSupport.conf again on the same instance.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalleria.ksbiz.crypto.KSBizPkcs8Util;
import com.dalleria.kscvr.KSPkcs8Util;

/** Buffer and file cryptography, file signing and compression, through the native stand-in (bytes pass unchanged). */
public class KSBizCryptoFileTest {

	// more than 50 Hangul characters: longer in UTF-8 bytes than its length in characters + 100
	static final String TEXT = "가맹점 정산 내역서: 서울특별시 강남구 테헤란로 123, 주문번호 2026-0001, 결제 금액 15,000원, 배송지 변경 요청 확인함, 부재 시 경비실에 맡겨 주세요 ✓";
	static final byte[] DATA = TEXT.getBytes(StandardCharsets.UTF_8);
	/**
	 * Password passed to every decrypting call; the private keys handed over are unencrypted
	 * PKCS#8 bytes.
	 */
	static final String PW = "비밀번호1234";
	/**
	 * Distribution point in the user certificates; envdecChecksCrl files a CRL under it.
	 */
	static final String CRLDP = "ldap://127.0.0.1:10389/cn=CRL1,ou=dp,o=KSBiz,c=KR";
	static TestPki.Cred ca, user, kyber, revoked;
	static byte[] cert, key;
	KSBiz_v2 ks;

	@BeforeClass
	public static void pki() throws Exception {
		ca = TestPki.ca("CN=KSBiz Test CA,O=KSBiz,C=KR");
		user = TestPki.user(ca, "CN=Hong Gildong,O=KSBiz,C=KR", BigInteger.valueOf(1), "1.2.410.200005.1.1.1", CRLDP, null);
		// the second ("Kyber") certificate of the hybrid forms; RSA here, the stand-in passes the bytes through
		kyber = TestPki.user(ca, "CN=Hong Gildong KEM,O=KSBiz,C=KR", BigInteger.valueOf(2), "1.2.410.200005.1.1.1", CRLDP, null);
		// Serial 3, the one the CRL in envdecChecksCrl revokes.
		revoked = TestPki.user(ca, "CN=Kim Revoked,O=KSBiz,C=KR", BigInteger.valueOf(3), "1.2.410.200005.1.1.1", CRLDP, null);
		cert = user.der();
		key = user.key.getEncoded();
	}

	@Before
	public void start() throws Exception {
		// Default settings, then a new instance for each test.
		KSBizTestSupport.conf();
		ks = KSBizTestSupport.initialised();
	}

	private void ok() {
		assertEquals(ks.getErrorMsg(), 0, ks.getErrorCode());
	}

	private void err(int code) {
		assertEquals(ks.getErrorMsg(), code, ks.getErrorCode());
	}

	/**
	 * Paths under WORK; several names hold Hangul and spaces to test path handling.
	 */
	private static String f(String name) {
		return new File(KSBizTestSupport.WORK, name).getPath();
	}

	/**
	 * The last call must have succeeded and the file must hold exactly DATA.
	 */
	private void same(String path) throws Exception {
		ok();
		assertArrayEquals(DATA, Files.readAllBytes(new File(path).toPath()));
	}

	@Test
	public void buffers() throws Exception {
		// envenc with and without its trailing int, envenc_max with envDec_ext, and the X buffer
		// forms all decode with the same certificate, key and PW.
		assertArrayEquals(DATA, ks.envdec(ks.envenc(DATA, cert), cert, key, PW));
		assertArrayEquals(DATA, ks.envdec(ks.envenc(DATA, cert, 12), cert, key, PW));
		assertArrayEquals(DATA, ks.envDec_ext(ks.envenc_max(DATA, cert), cert, key, PW));
		assertArrayEquals(DATA, ks.decodeEnvBufX(ks.encodeEnvBufX(DATA, PW, cert), cert, key, PW));
		ok();
		// A 16-byte key and IV.
		byte[] sym = "0123456789abcdef".getBytes(), iv = "fedcba9876543210".getBytes();
		String enc = ks.encryptMsg(TEXT, sym, cert, 1);
		ok();
		assertEquals(TEXT, ks.decryptMsg(enc, sym, cert, 1));
		enc = ks.encryptSym(TEXT, sym, iv, 1);
		ok();
		assertEquals(TEXT, ks.decryptSym(enc, sym, iv, 1));
		// Digest option 1 must equal a plain SHA-256 of DATA.
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DATA), ks.digest(DATA, 1));
	}

	// envValidityOpt=1: envdec CRL-checks the recipient certificate first (offline CRL in the certificate store)
	@Test
	public void envdecChecksCrl() throws Exception {
		File store = KSBizTestSupport.crlStore("envstore", CRLDP, TestPki.crl(ca, BigInteger.valueOf(3)));
		// New settings on the instance made in start(); the test expects them to apply without
		// initialising again.
		KSBizTestSupport.conf("envValidityOpt", "1", "certStorePath", store.getPath(), "crlCacheOpt", "3");

		assertArrayEquals(DATA, ks.envdec(ks.envenc(DATA, cert), cert, key, PW));
		// A revoked recipient gets an empty array instead of the data.
		assertEquals(0, ks.envdec(ks.envenc(DATA, revoked.der()), revoked.der(), revoked.key.getEncoded(), PW).length);
		err(-10230); // keyCompromise
	}

	@Test
	public void files() throws Exception {
		String src = f("정산 내역.txt");
		Files.write(new File(src).toPath(), DATA);

		ks.encodeEnvFile(f("정산.env"), src, cert, 0);
		ok();
		ks.decodeEnvFile(f("정산.dec"), f("정산.env"), cert, key, PW);
		same(f("정산.dec"));

		// Hybrid forms take a second certificate and key, and a password for each key.
		ks.encodeEnvFile_H(f("정산_H.env"), src, cert, kyber.der(), 0);
		ok();
		ks.decodeEnvFile_H(f("정산_H.dec"), f("정산_H.env"), cert, kyber.der(), key, kyber.key.getEncoded(), PW, PW);
		same(f("정산_H.dec"));

		// these two forms hand the native EUC-KR path bytes: ASCII names on a UTF-8 file system
		ks.encodeEnvFileX(f("envx.env"), src, cert);
		ok();
		ks.decodeEnvFileX(f("envx.dec"), f("envx.env"), cert, key, PW);
		same(f("envx.dec"));
		ks.encodeEnvFileX_H(f("envx_h.env"), src, cert, kyber.der(), 3);
		ok();
		ks.decodeEnvFileX_H(f("envx_h.dec"), f("envx_h.env"), cert, kyber.der(), key, kyber.key.getEncoded(), PW, PW);
		same(f("envx_h.dec"));

		// The same trailing 2 is given to encode and decode.
		ks.encodeEnvFileX(f("정산X.env"), src, cert, 2);
		ok();
		ks.decodeEnvFileX(f("정산X.dec"), f("정산X.env"), cert, key, PW, 2);
		same(f("정산X.dec"));

		// The W forms take no certificate or key.
		ks.encodeFileW(f("정산W.env"), src);
		ok();
		ks.decodeEnvFileW(f("정산W.dec"), f("정산W.env"));
		same(f("정산W.dec"));
		// Decoding the same file with the extra 2 must give the same bytes.
		ks.decodeEnvFileW(f("정산W2.dec"), f("정산W.env"), 2);
		same(f("정산W2.dec"));
	}

	@Test
	public void signingAndCompression() throws Exception {
		String src = f("계약서.txt"), pem = f("sign-cert.pem");
		Files.write(new File(src).toPath(), DATA);
		Files.write(new File(pem).toPath(), user.pem().getBytes(StandardCharsets.US_ASCII));
		// signCert names a PEM file of user's certificate and is set before signFile.
		KSBizTestSupport.conf("signCert", pem);

		ks.signFile(f("계약서.sig"), src, cert, key, PW);
		ok();
		// signVerifyFile must come before getOrgSignfile and getCertSignfile, which read what it
		// verified; mistakes shows the code when nothing was verified.
		ks.signVerifyFile(f("계약서.sig"));
		ok();
		ks.getOrgSignfile(f("계약서 원문.txt"));
		same(f("계약서 원문.txt"));
		assertArrayEquals(cert, ks.getCertSignfile());

		ks.compressFile(f("계약서.z"), src);
		ok();
		ks.decompressFile(f("계약서.unz"), f("계약서.z"));
		same(f("계약서.unz"));
	}

	/** A PBES2 (PBKDF2, SEED-CBC) key file keeps working after a password change. */
	@Test
	public void passwordChangeOfPbes2Key() throws Exception {
		// Encrypted under KEY_PASSWORD by the helper in KSBizCertStatusTest.
		byte[] p8 = KSBizCertStatusTest.encryptedKey(user.key);
		String old = new String(KSBizCertStatusTest.KEY_PASSWORD, StandardCharsets.US_ASCII);
		byte[] plain = new KSBizPkcs8Util().getDecryptedPrivateKey(p8, old);
		// Both utilities re-encrypt under PW and must decrypt to the same PKCS#8 bytes as before.
		assertArrayEquals(plain, new KSBizPkcs8Util().getDecryptedPrivateKey(new KSBizPkcs8Util().changePwd(p8, old, PW), PW));
		assertArrayEquals(plain, new KSPkcs8Util().getDecryptedPrivateKey(new KSPkcs8Util().changePwd(p8, old, PW), PW));
	}

	@Test
	public void mistakes() throws Exception {
		byte[] sym = new byte[16];
		// Each bad call returns an empty array or string and leaves its own code, checked right
		// after.
		assertEquals(0, ks.envenc(null, cert).length);
		err(-10014);
		assertEquals(0, ks.envenc(DATA, cert, 99).length);
		err(-10310);
		assertEquals(0, ks.envenc_max(DATA, null).length);
		err(-10015);
		assertEquals(0, ks.envdec(DATA, cert, key, "").length);
		err(-10019);
		assertEquals(0, ks.envDec_ext(DATA, cert, null, PW).length);
		err(-10018);
		assertEquals(0, ks.encodeEnvBufX(DATA, PW, null).length);
		err(-10379);
		assertEquals(0, ks.decodeEnvBufX(new byte[0], cert, key, PW).length);
		err(-10381);
		assertEquals("", ks.encryptMsg("", sym, cert, 1));
		err(-10098);
		assertEquals("", ks.decryptMsg(null, sym, cert, 1));
		err(-10102);
		assertEquals("", ks.encryptSym(TEXT, sym, null, 1));
		err(-10098);
		assertEquals("", ks.decryptSym(TEXT, null, sym, 1));
		err(-10102);
		assertEquals(0, ks.digest(null, 1).length);
		err(-10105);

		String missing = f("없는 파일.env");
		// An empty source path.
		ks.encodeEnvFileX(f("x.env"), "", cert);
		err(-10021);
		ks.decodeEnvFile(f("x.dec"), missing, cert, key, PW);
		// The missing file is read only in native code, so only the sign of the code is fixed.
		assertTrue(ks.getErrorCode() < 0); // the native's read error
		ks.decodeEnvFileW(null, missing, 2);
		err(-10030);

		ks.signVerifyFile(missing);
		assertTrue(ks.getErrorCode() < 0);
		ks.getOrgSignfile(f("x.txt"));
		err(-10083); // no verified signed file
		ks.compressFile(f("x.z"), null);
		err(-10047);
		ks.decompressFile(f("x.txt"), missing);
		assertTrue(ks.getErrorCode() < 0);
	}
}
