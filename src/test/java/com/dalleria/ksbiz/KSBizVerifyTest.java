/*
 * Checks signature verification, certificate fields and identity (VID) checks in KSBiz_v2 against
 * a small PKI that pki() builds once: a CA, a user certificate holding a VID, and a SignedData
 * over TEXT from which IDN and RANDOM can be read back. Each test starts its own instance, calls
 * one verify variant, and then reads results through getters that reflect the latest call, such as
 * the plain text, the signer certificate, the signing time and the PDF hash. ok() asserts error
 * code 0 after each step that should succeed. The expected failure codes show which check rejected
 * the input. The static fields are set in @BeforeClass and only read by the tests.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalleria.ksbiz.crypto.KSBizCertInfo;
import com.dalleria.ksbiz.crypto.KSBizHex;
import com.dalleria.ksbiz.crypto.KSBizPkcs1;
import com.dalleria.ksbiz.crypto.KSBizPkcs1PrivateKey;
import com.dalleria.kscvr.KSPkcs1;
import com.dalleria.kscvr.KSPkcs1PrivateKey;

/** Signature verification, certificate information and identity (VID) verification, with certValidityOpt=0. */
public class KSBizVerifyTest {

	/**
	 * The text is non-ASCII, so the UTF-8 handling of signed content is checked as well.
	 */
	static final String TEXT = "이체 금액=10000";
	static final Date TIME = new Date(1772446830000L); // 2026-03-02 10:20:30 UTC
	/**
	 * The two 13-digit numbers differ only in a few digits. OTHER_IDN must not match the VID made
	 * from IDN.
	 */
	static final String IDN = "8001011234567", OTHER_IDN = "8001012345678";
	/**
	 * pki() fills byte i with 7i+1, which gives 1, 8, 15, … and then 134 for i=19; that last value
	 * is stored as the signed byte -122.
	 */
	static final byte[] RANDOM = new byte[20];
	static TestPki.Cred ca, user;
	static byte[] signed;

	@BeforeClass
	public static void pki() throws Exception {
		KSBizTestSupport.conf();
		ca = TestPki.ca("CN=yessignCA Class 2,OU=AccreditedCA,O=yessign,C=kr");
		for (int i = 0; i < RANDOM.length; i++) {
			RANDOM[i] = (byte) (i * 7 + 1);
		}
		// KISA's VID of IDN: SHA-256(SHA-256(HashContent))
		MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
		// The VID is SHA-256 applied twice to the DER HashContent. It is placed in the user
		// certificate so that verifyIdv can recompute and compare it.
		byte[] vid = sha256.digest(sha256.digest(hashContent(IDN)));
		// The certificate is built with serial 1234567, a policy OID, an LDAP CRL distribution
		// point, an OCSP URL and the VID. certificateInformation reads each of these back.
		user = TestPki.user(ca, "CN=홍길동()0011,OU=personal4IB,OU=IBK,OU=yessign,O=yessign,C=kr",
				new BigInteger("1234567"), "1.2.410.200005.1.1.4", "ldap://127.0.0.1:3389/cn=dp1p1,ou=dp,o=yessign,c=kr",
				"http://127.0.0.1:8080/ocsp", vid);
		signed = TestPki.signedData(user, TEXT.getBytes(StandardCharsets.UTF_8), true, TIME, IDN, RANDOM);
	}

	/** HashContent ::= SEQUENCE { PrintableString idn, BIT STRING random } */
	static byte[] hashContent(String idn) throws Exception {
		// DERBitString with a byte array has no unused bits, so all 160 bits of RANDOM are hashed.
		return new DERSequence(new ASN1Encodable[] { new DERPrintableString(idn), new DERBitString(RANDOM) }).getEncoded();
	}

	static byte[] sign(byte[] data, boolean pss) throws Exception {
		// The PSS settings are SHA-256, MGF1 with SHA-256, a 32-byte salt and trailer 1. Without
		// PSS the signature is PKCS#1 v1.5 with SHA-256.
		Signature s = Signature.getInstance(pss ? "RSASSA-PSS" : "SHA256withRSA");
		if (pss) {
			s.setParameter(new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1));
		}
		s.initSign(user.key);
		s.update(data);
		return s.sign();
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/** The signing time as KSBizPkcs7SignedData writes it: Korean clock time, in this JVM's zone format. */
	static String kst(Date d) {
		// Converts the instant to Seoul wall-clock time and then reads that clock time in the
		// JVM's default zone. On a UTC JVM, 10:20:30 UTC therefore prints as 19:20:30 with a UTC
		// zone name.
		return new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH).format(Date.from(
				d.toInstant().atZone(ZoneId.of("Asia/Seoul")).toLocalDateTime().atZone(ZoneId.systemDefault()).toInstant()));
	}

	static byte[] ski(TestPki.Cred c) throws Exception {
		return SubjectKeyIdentifier.fromExtensions(new X509CertificateHolder(c.der()).getExtensions()).getKeyIdentifier();
	}

	static void ok(KSBiz_v2 ks) {
		// The library's error message becomes the assertion message, so a failure shows why the
		// call was rejected.
		assertEquals(ks.getErrorMsg(), 0, ks.getErrorCode());
	}

	static void signerAndText(KSBiz_v2 ks) {
		ok(ks);
		assertEquals(TEXT, ks.getVerifiedPlainText());
		assertArrayEquals(user.der(), ks.getSignedCert());
	}

	@Test
	public void cmsSignature() throws Exception {
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		// Before any verify there is no plain text: the getter returns an empty string and records
		// -10083.
		assertEquals("", ks.getVerifiedPlainText());
		assertEquals(-10083, ks.getErrorCode());

		ks.verify(b64(signed));
		signerAndText(ks);
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), ks.getVerifiedPlain());
		assertEquals(user.pem().replaceAll("\\s", ""), ks.getSignedPemCert().replaceAll("\\s", ""));
		assertEquals(kst(TIME), ks.getSigningTime());
		assertEquals("홍길동()0011", ks.getCertInfo("subjectCN"));
		assertEquals(b64(RANDOM), ks.getCertInfo("vidRandom"));
		ok(ks);

		// the content changed after signing
		byte[] changed = signed.clone();
		// Decoding as ISO-8859-1 maps each byte to one character, so the index equals the byte
		// offset. The first "10000" in the DER has its '1' changed to '9', and verification then
		// fails with -9012.
		changed[new String(signed, StandardCharsets.ISO_8859_1).indexOf("10000")] = '9';
		ks.verify(b64(changed));
		assertEquals(-9012, ks.getErrorCode());

		// Input that cannot be decoded gives -10081. It also leaves no signer certificate, so the
		// next getter returns an empty array with -10083.
		ks.verify("a");
		assertEquals(-10081, ks.getErrorCode());
		assertEquals(0, ks.getSignedCert().length);
		assertEquals(-10083, ks.getErrorCode());

		ks.verify(signed);
		signerAndText(ks);
		// verifym takes URL-safe Base64 without padding.
		ks.verifym(b64(signed).replace('+', '-').replace('/', '_').replace("=", ""));
		signerAndText(ks);
		assertEquals(kst(TIME), ks.getSigningTime());
		ks.verify_prv(b64(signed));
		signerAndText(ks);
		// verify keeps the URL-encoding setting: a later decodeEnv still URL-decodes
		assertEquals("name=홍길동", ks.decodeEnv(b64("name=%ED%99%8D%EA%B8%B8%EB%8F%99".getBytes()), ks.genSid("s")));

		// A signature made with flag false, the detached form also used for the PDF below, is
		// checked with the content passed as the second argument.
		ks.verify(b64(TestPki.signedData(user, TEXT.getBytes(StandardCharsets.UTF_8), false, TIME)), TEXT);
		ok(ks);
		assertArrayEquals(user.der(), ks.getSignedCert());

		// smart banking sends the SignedData without its ContentInfo
		byte[] bare = ASN1Sequence.getInstance(ContentInfo.getInstance(signed).getContent()).getEncoded();
		ks.verify_smartBank(b64(bare));
		signerAndText(ks);
		assertEquals(kst(TIME), ks.getSigningTime());

		ks.verifyEnvoption(b64(signed), 0); // KSBIZCONF_VERIFYLOGINCERTCHECK=0 (pom)
		signerAndText(ks);

		// a PDF signature: detached, its messageDigest attribute is the file's hash
		byte[] pdf = "%PDF-1.7 ...".getBytes();
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(pdf);
		byte[] pdfSigned = TestPki.signedData(user, pdf, false, TIME);
		// The content is detached, so the result is the messageDigest attribute, which here is the
		// SHA-256 of the PDF bytes.
		ks.verify_noContent(b64(pdfSigned));
		ok(ks);
		assertArrayEquals(hash, ks.getPDFFileHashValue());
		assertArrayEquals(user.der(), ks.getSignedCert());
		// Changing the first byte gives a different hash, which shows that getPDFFileHashValue
		// follows the latest call.
		pdf[0] = '#';
		ks.verify_PDF_PSS(b64(TestPki.signedData(user, pdf, false, TIME)));
		ok(ks);
		assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(pdf), ks.getPDFFileHashValue());
	}

	@Test
	public void pkcs1Signature() throws Exception {
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		byte[] msg = TEXT.getBytes(StandardCharsets.UTF_8);
		byte[] sig = sign(msg, false);

		// A bare PKCS#1 v1.5 signature over the text, checked against the signer's PEM
		// certificate.
		ks.verifyPKCS1(b64(sig), TEXT, user.pem());
		ok(ks);
		assertEquals(TEXT, ks.getVerifiedPlainText());
		assertArrayEquals(user.der(), ks.getSignedCert());
		// With mode 2 the signature can carry an algorithm name after '|'.
		ks.verifyPKCS1(b64(sig) + "|rsaEncryption", TEXT, user.pem(), 2);
		ok(ks);
		ks.verifyPKCS1m(b64(sig), TEXT, user.pem());
		ok(ks);
		assertEquals(TEXT, ks.getVerifiedPlainText());
		ks.verifyPKCS1m(b64(sig) + "|rsaEncryption", TEXT, user.pem(), 2);
		ok(ks);
		assertArrayEquals(user.der(), ks.getSignedCert());
		// Input that is not a signature is refused with -10301.
		ks.verifyPKCS1m("a", TEXT, user.pem(), 2);
		assertEquals(-10301, ks.getErrorCode());
		// A changed message gives the same -9012 as changed CMS content.
		ks.verifyPKCS1(b64(sig), TEXT + ".", user.pem());
		assertEquals(-9012, ks.getErrorCode());
		ks.verifyPKCS1m(b64(sign(msg, true)) + "|rsaPSS", TEXT, user.pem(), 2);
		ok(ks);

		// PDF: the client signs (RSASSA-PSS) the set makePDFauthAttr gives
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(msg);
		String id = "20260302192030";
		// The result is the uppercase hex of the DER SEQUENCE { OCTET STRING hash, PrintableString
		// id }, and the client signs exactly these bytes.
		String set = ks.makePDFauthAttr(hash, id);
		assertEquals(KSBizHex.encodeUpper(new DERSequence(new ASN1Encodable[] { new DEROctetString(hash),
				new DERPrintableString(id) }).getEncoded()), set);
		ok(ks);
		ks.verifyPKCS1m_PDF_PSS(b64(sign(KSBizHex.decode(set), true)), set, user.pem());
		ok(ks);
		assertArrayEquals(user.der(), ks.getSignedCert());
		// The string overload puts the text in a UTF8String in place of the OCTET STRING.
		assertEquals(KSBizHex.encodeUpper(new DERSequence(new ASN1Encodable[] { new DERUTF8String("PDF 서명"),
				new DERPrintableString(id) }).getEncoded()), ks.makePDFauthAttr("PDF 서명", id));
		ok(ks);
		// A 31-byte hash is refused with -10439, while the 32-byte SHA-256 hash above is accepted.
		ks.makePDFauthAttr(new byte[31], "20260302192030");
		assertEquals(-10439, ks.getErrorCode());

		// All three arguments are uppercase hex: signature, message and certificate DER.
		ks.verifyPKCS1Sign(KSBizHex.encodeUpper(sig), KSBizHex.encodeUpper(msg), KSBizHex.encodeUpper(user.der()));
		ok(ks);
		// Flipping the lowest bit of the first byte makes the check fail, but with -10069 rather
		// than the -9012 that verifyPKCS1 gives.
		msg[0] ^= 1;
		ks.verifyPKCS1Sign(KSBizHex.encodeUpper(sig), KSBizHex.encodeUpper(msg), KSBizHex.encodeUpper(user.der()));
		assertEquals(-10069, ks.getErrorCode());
	}

	@Test
	public void certificateInformation() throws Exception {
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		ks.verify(b64(signed));
		ok(ks);
		// After verify, the one-argument getCertInfo reads from the signer's certificate.
		assertEquals("홍길동()0011", ks.getCertInfo(KSBizCertInfo.SUBJECTCN));
		assertEquals("1.2.410.200005.1.1.4", ks.getCertInfo(KSBizCertInfo.OID));

		byte[] der = user.der();
		assertEquals("V3", ks.getCertInfo(der, KSBizCertInfo.VERSION));
		// 1234567 is 0x12d687, written in lowercase hex without leading zeros. SERIALNUMINT gives
		// the decimal form.
		assertEquals("12d687", ks.getCertInfo(der, KSBizCertInfo.SERIALNUM));
		assertEquals("1234567", ks.getCertInfo(der, KSBizCertInfo.SERIALNUMINT));
		assertEquals("sha256RSA", ks.getCertInfo(der, KSBizCertInfo.SIGNATUREALG));
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		// Validity dates are given in Seoul time in the form yyyy-MM-dd HH:mm:ss.
		assertEquals(f.format(user.cert.getNotBefore()), ks.getCertInfo(der, KSBizCertInfo.DATEBEFORE));
		assertEquals(f.format(user.cert.getNotAfter()), ks.getCertInfo(der, KSBizCertInfo.DATEAFTER));
		// until 2099-12-31 23:59:59 UTC, a GeneralizedTime: in Korean time it is the next year
		byte[] until2099 = new X509v3CertificateBuilder(new X500Name("CN=ca"), BigInteger.TEN, TIME, new Date(4102444799000L),
				new X500Name("CN=2099"), SubjectPublicKeyInfo.getInstance(user.cert.getPublicKey().getEncoded()))
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.key)).getEncoded();
		// Adding nine hours to 23:59:59 gives 08:59:59 on the following day.
		assertEquals("2100-01-01 08:59:59", ks.getCertInfo(until2099, KSBizCertInfo.DATEAFTER));
		// Attribute names come back lowercase, and the three OU values appear in reverse of the
		// order given in pki().
		assertEquals("cn=홍길동()0011,ou=yessign,ou=IBK,ou=personal4IB,o=yessign,c=kr",
				ks.getCertInfo(der, KSBizCertInfo.SUBJECTDN));
		assertEquals("cn=yessignCA Class 2,ou=AccreditedCA,o=yessign,c=kr", ks.getCertInfo(der, KSBizCertInfo.ISSUERDN));
		assertEquals("yessignCA Class 2", ks.getCertInfo(der, KSBizCertInfo.ISSUERCN));
		assertEquals("yessign", ks.getCertInfo(der, KSBizCertInfo.SUBJECTO));
		assertEquals("kr", ks.getCertInfo(der, KSBizCertInfo.SUBJECTC));
		assertEquals("1.2.410.200005.1.1.4", ks.getCertInfo(der, KSBizCertInfo.OID));
		assertEquals("ldap://127.0.0.1:3389/cn=dp1p1,ou=dp,o=yessign,c=kr", ks.getCertInfo(der, KSBizCertInfo.CRLDP));
		assertEquals("http://127.0.0.1:8080/ocsp", ks.getCertInfo(der, KSBizCertInfo.OCSP_URI));
		assertEquals(KSBizHex.encodeLower(ski(user)), ks.getCertInfo(der, KSBizCertInfo.SUBJECTIDENTIFIER));
		// The regex puts ':' after every hex pair except the last, so AB12CD becomes AB:12:CD.
		assertEquals(KSBizHex.encodeUpper(ski(ca)).replaceAll("(..)(?!$)", "$1:"),
				ks.getCertInfo(der, KSBizCertInfo.AUTHKEYIDENTIFIER));
		ok(ks);
		// An unknown field number is refused with -10084.
		ks.getCertInfo(der, 999);
		assertEquals(-10084, ks.getErrorCode());

		assertEquals(IDN, ks.getYessignNewVIDValueIDNfromSignedData(b64(signed)));
		assertEquals(b64(RANDOM), ks.getYessignNewVIDValueRandomfromSignedData(b64(signed)));
		ok(ks);
		// This SignedData carries no IDN or random value, so reading the IDN fails with -10295.
		ks.getYessignNewVIDValueIDNfromSignedData(b64(TestPki.signedData(user, new byte[] { 1 }, true, TIME)));
		assertEquals(-10295, ks.getErrorCode());

		// decodeCert accepts the SignedData either raw or in Base64 and returns the signer
		// certificate's DER.
		assertArrayEquals(der, ks.decodeCert(signed));
		assertArrayEquals(der, ks.decodeCert(b64(signed)));
		// The result is the same bare SignedData that verify_smartBank takes, in Base64.
		assertEquals(b64(ContentInfo.getInstance(signed).getContent().toASN1Primitive().getEncoded()),
				ks.removeContentType(b64(signed)));
		ok(ks);
		assertArrayEquals(signed, ks.Base64toBinEncode(b64(signed)));
		// Padding in the middle of the input is refused with -10401.
		ks.Base64toBinEncode("ab=c");
		assertEquals(-10401, ks.getErrorCode());
	}

	@Test
	public void identity() throws Exception {
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		// VIDMSG is the VID stored in the certificate, which verifyIdv compares with the value
		// recomputed from RANDOM and the idn.
		String vid = ks.getCertInfo(user.der(), KSBizCertInfo.VIDMSG);
		ks.verifyIdv(vid, b64(RANDOM), IDN);
		ok(ks);
		ks.verifyIdv(vid, b64(RANDOM), OTHER_IDN);
		assertEquals(-9013, ks.getErrorCode());
		// A 21-digit idn is refused with -10375 before any comparison is made.
		ks.verifyIdv(vid, b64(RANDOM), "123456789012345678901");
		assertEquals(-10375, ks.getErrorCode());

		// On a match the signed content is returned; on a mismatch an empty array is returned with
		// -9013.
		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), ks.verifySignIdv(signed, IDN.getBytes()));
		ok(ks);
		assertEquals(0, ks.verifySignIdv(signed, OTHER_IDN.getBytes()).length);
		assertEquals(-9013, ks.getErrorCode());

		assertArrayEquals(TEXT.getBytes(StandardCharsets.UTF_8), ks.verifySignIdvW(signed, hashContent(IDN), IDN));
		ok(ks);
		ks.verifySignIdvW(signed, hashContent(OTHER_IDN), OTHER_IDN);
		assertEquals(-9013, ks.getErrorCode());
		// A HashContent built for IDN still fails when OTHER_IDN is passed, so the given idn is
		// also checked against the one inside the HashContent.
		ks.verifySignIdvW(signed, hashContent(IDN), OTHER_IDN); // the HashContent holds another idn
		assertEquals(-9013, ks.getErrorCode());
	}

	/** The Java RSA (KSBizBigInt, KSBigInt) signs with a 1024-bit key and with one whose primes are not whole words. */
	@Test
	public void pkcs1SignatureWithSmallOrUnalignedKeys() throws Exception {
		byte[] msg = TEXT.getBytes(StandardCharsets.UTF_8);
		// 2040 bits gives 1020-bit primes, and 1020 is not a multiple of 32.
		for (int bits : new int[] { 1024, 2040 }) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(bits);
			KeyPair kp = g.generateKeyPair();
			// Both Java signers take the bare PKCS#1 RSAPrivateKey DER.
			byte[] prv = PrivateKeyInfo.getInstance(kp.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
			Signature v = Signature.getInstance("SHA256withRSA");
			// Both implementations sign in mode 2. The standard SHA256withRSA verifier must accept
			// each result, so mode 2 produces a plain PKCS#1 v1.5 SHA-256 signature.
			for (byte[] sig : new byte[][] { new KSBizPkcs1(2).RsassaPkcs1V15Sign(new KSBizPkcs1PrivateKey(prv), msg),
					new KSPkcs1(2).RsassaPkcs1V15Sign(new KSPkcs1PrivateKey(prv), msg) }) {
				// Calling initVerify again resets the verifier, so each signature is checked on
				// its own.
				v.initVerify(kp.getPublic());
				v.update(msg);
				assertTrue(bits + " bits", v.verify(sig));
			}
		}
	}
}
