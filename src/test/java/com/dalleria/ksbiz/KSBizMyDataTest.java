/*
 * Drives the MyData calls of KSBiz_v2 against local stub servers: consent checks, encoding of the
 * UCPID request, the relay through a MyData daemon to a CA, and the UCPID REST calls with OAuth.
 * Signed inputs are CMS SignedData from TestPki, mostly Base64url without padding. Each test
 * starts from default settings and changes them with KSBizTestSupport.conf where a case needs a
 * CRL store or a properties file. Some failures surface as KSBizException and others as an error
 * code or null, and each case checks the form its call uses.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalleria.stubs.MyDataDaemon;
import com.dalleria.stubs.UcpidApiServer;

/** MyData consent, the MyData relay to the CA (daemon stand-in) and the UCPID REST API (API stand-in). */
public class KSBizMyDataTest {

	/**
	 * Distribution point in the personal certificates; the offline CRL store in consent is filed
	 * under it.
	 */
	static final String CRLDP = "ldap://127.0.0.1:10389/cn=CRL1,ou=dp,o=yessign,c=KR";
	/**
	 * Subject of the person whose records the daemon and API stubs hold, keyed by this exact
	 * string.
	 */
	static final String HONG = "CN=홍길동()0011234567890123,OU=personal4IB,O=yessign,C=KR";
	static final String CP_CODE = "Y30000000601";
	static TestPki.Cred ca, hong, revoked, stranger, isp;
	KSBiz_v2 ks;

	@BeforeClass
	public static void pki() throws Exception {
		ca = TestPki.ca("CN=yessignCA Class 2,OU=AccreditedCA,O=yessign,C=KR");
		hong = TestPki.user(ca, HONG, BigInteger.valueOf(1), "1.2.410.200005.1.1.4", CRLDP, null);
		revoked = TestPki.user(ca, "CN=김폐지,OU=personal4IB,O=yessign,C=KR", BigInteger.valueOf(2), "1.2.410.200005.1.1.4", CRLDP, null);
		stranger = TestPki.user(ca, "CN=이방인,OU=personal4IB,O=yessign,C=KR", BigInteger.valueOf(3), "1.2.410.200005.1.1.4", CRLDP, null);
		// Serves as both KM and signing certificate of the requester and has no distribution
		// point.
		isp = TestPki.user(ca, "CN=KSBiz ISP,OU=server,O=yessign,C=KR", BigInteger.valueOf(4), "1.2.410.200005.1.1.5", null, null);
	}

	@Before
	public void start() throws Exception {
		KSBizTestSupport.conf();
		ks = KSBizTestSupport.initialised();
	}

	private void ok() {
		assertEquals(ks.getErrorMsg(), 0, ks.getErrorCode());
	}

	/** URL-safe Base64 without padding, as the MyData client sends it. */
	private static String b64url(byte[] b) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
	}

	private static String signed(TestPki.Cred who, String content) throws Exception {
		return b64url(TestPki.signedData(who, content.getBytes(StandardCharsets.UTF_8), true, new Date()));
	}

	/**
	 * Turns pairs into a map; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	private static Map<String, String> person(String... kv) {
		Map<String, String> m = new java.util.HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void consent() throws Exception {
		// 0xfb 0xff 0xbf split into six-bit groups 62, 63, 62, 63, so the encoding is -_-_AQ,
		// using the two characters where Base64url differs from standard Base64.
		byte[] bytes = { (byte) 0xfb, (byte) 0xff, (byte) 0xbf, 1 };
		assertArrayEquals(bytes, ks.decodeURLSafeBase64ToByteArray(b64url(bytes)));
		try {
			// '*' is in neither alphabet; this method throws KSBizException instead of setting a
			// code.
			ks.decodeURLSafeBase64ToByteArray("a*b");
			fail();
		} catch (KSBizException e) {
			assertEquals(-10081, e.getErrorCode());
		}

		String nonce = b64url("ucpid-nonce-0001".getBytes());
		String request = signed(hong, "personInfoReq");
		// Consent, its nonce, the signed request and the UCPID nonce, checked under default
		// settings.
		ks.verify_myData_simple(signed(hong, "consent"), "consent-nonce", request, nonce);
		ok();
		ks.verify_myData_simple(b64url("not a SignedData".getBytes()), "consent-nonce", request, nonce);
		assertEquals(-9007, ks.getErrorCode());
		ks.verify_myData_simple(signed(hong, "consent"), "", request, nonce);
		assertEquals(-10801, ks.getErrorCode());

		// certValidityOpt=1: the signer certificate is CRL-checked (offline CRL in the certificate store)
		File store = KSBizTestSupport.crlStore("mydatastore", CRLDP, TestPki.crl(ca, BigInteger.valueOf(2)));
		KSBizTestSupport.conf("certValidityOpt", "1", "certStorePath", store.getPath(), "crlCacheOpt", "3");

		ks.verify_myData(signed(hong, "consent"), "consent-nonce", request, nonce);
		ok();
		// After success the consent signer's certificate stays available.
		assertArrayEquals(hong.der(), ks.getSignedCert());
		ks.verify_myData(signed(revoked, "consent"), "consent-nonce", request, nonce);
		assertEquals(-10230, ks.getErrorCode()); // keyCompromise
		// A failed verify leaves no signer to return.
		ks.getSignedCert();
		assertEquals(-10083, ks.getErrorCode());
	}

	/** Settings naming a copy of the shipped mydata.properties with the daemon's and yessign's ports and ISP files of this run. */
	private void properties(int daemonPort, int yessignPort) throws Exception {
		// Starts from the file shipped on the class path, so only the ports and ISP files differ.
		Properties p = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/mydata.properties")) {
			p.load(in);
		}
		p.setProperty("ksbiz.mydata.daemon.port", Integer.toString(daemonPort));
		p.setProperty("ksbiz.mydata.yessign.port", Integer.toString(yessignPort));
		File isp = new File(KSBizTestSupport.WORK, "mydata");
		isp.mkdirs();
		for (String k : new String[] { "kmcert", "kmcert.key", "signcert", "signcert.key" }) {
			File f = new File(isp, k);
			// The class name is needed because the local isp, a folder, hides the field; names
			// ending in key get the unencrypted PKCS#8 key and the others the DER certificate.
			Files.write(f.toPath(), k.endsWith("key") ? KSBizMyDataTest.isp.key.getEncoded() : KSBizMyDataTest.isp.der());
			p.setProperty("ksbiz.mydata.yessign." + k, f.getPath());
		}
		File f = new File(KSBizTestSupport.WORK, "mydata.properties");
		try (FileOutputStream out = new FileOutputStream(f)) {
			p.store(out, "test copy of src/main/resources/mydata.properties");
		}
		// Settings point at the rewritten copy, with a short daemon timeout for the failure cases.
		KSBizTestSupport.conf("mydataProperties", f.getPath(), "mydataDaemonTimeout", "3000");
	}

	@Test
	public void mydataToCa() throws Exception {
		// A 13-byte ASCII input gives 32 hex characters here, and the 23-byte UTF-8 input below
		// gives 64.
		String km = ks.getPasscode("ksbiz-km-1234");
		assertEquals("E5F2578F9FE387EB49B67B24A49DF56D", km);
		String longer = ks.getPasscode("비밀번호-0123456789");
		assertEquals(64, longer.length());
		// Reached by reflection: setAccessible lifts the private access, null is the receiver
		// because it is static, and any exception arrives wrapped in InvocationTargetException.
		Method c = KSBiz_v2.class.getDeclaredMethod("c", String.class);
		c.setAccessible(true);
		assertEquals("ksbiz-km-1234", c.invoke(null, km));
		assertEquals("비밀번호-0123456789", c.invoke(null, longer));
		try {
			c.invoke(null, "ABCD");
			fail();
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof KSBizException);
		}

		String nonce = b64url("ucpid-nonce-0002".getBytes());
		String request = signed(hong, "personInfoReq");
		// The ISP certificate serves as both KM and signing certificate, with its unencrypted key
		// and a password.
		String ucpidReq = ks.encode_UCPIDRequest_myData(CP_CODE, nonce, "REQ-0001", request, isp.der(), isp.der(),
				isp.key.getEncoded(), "ksbiz-sign-1234", hong.der());
		ok();
		assertFalse(ucpidReq.contains("+") || ucpidReq.contains("/"));
		// Fields are read by position in the DER SEQUENCE: 2 the CP code, 4 the request number, 6
		// the decoded signed request, 8 the person's certificate.
		ASN1Sequence seq = ASN1Sequence.getInstance(ks.decodeURLSafeBase64ToByteArray(ucpidReq));
		assertEquals(CP_CODE, ((ASN1String) seq.getObjectAt(2)).getString());
		assertEquals("REQ-0001", ((ASN1String) seq.getObjectAt(4)).getString());
		assertArrayEquals(ks.decodeURLSafeBase64ToByteArray(request), ASN1OctetString.getInstance(seq.getObjectAt(6)).getOctets());
		assertArrayEquals(hong.der(), ASN1OctetString.getInstance(seq.getObjectAt(8)).getOctets());
		// An empty KM certificate makes the call return an empty string.
		assertEquals("", ks.encode_UCPIDRequest_myData(CP_CODE, nonce, "REQ-0001", request, new byte[0], isp.der(),
				isp.key.getEncoded(), "pw", hong.der()));
		assertEquals(-10801, ks.getErrorCode());

		MyDataDaemon daemon = new MyDataDaemon(0).start();
		int caPort = daemon.port() + 1;
		daemon.cas.put("127.0.0.1:" + caPort, "yessign");
		daemon.persons.put(HONG, person("Name", "홍길동", "RealName", "홍길동", "Ci", "CI-HONG-88", "Ci2", "CI2-HONG",
				"di", "DI-HONG", "pBirthDate", "19800101", "gender", "1", "nationalInfo", "0", "ciupdate", "1"));
		properties(daemon.port(), caPort);
		try {
			// The record comes back parsed: gender as int 1, version 2, with DN, CP code and
			// request number echoed.
			KSBiz_PersonInfo pi = ks.processMydataToCA(signed(hong, "consent"), "consent-nonce", request, nonce, CP_CODE, "REQ-0002");
			ok();
			assertEquals(0, pi.getStatusCode());
			assertEquals("홍길동", pi.getName());
			assertEquals("CI-HONG-88", pi.getCi());
			assertEquals("19800101", pi.getpBirthDate());
			assertEquals(1, pi.getGender());
			assertEquals(HONG, pi.getcertDn());
			assertEquals(CP_CODE, pi.getCpCode());
			assertEquals("REQ-0002", pi.getRequestNumber());
			assertEquals(2, pi.getUCPIDVersion());
			assertArrayEquals(hong.der(), ks.getSignedCert()); // the consent's signer stays available
			// a fresh UCPID nonce is made for the CA request
			assertFalse(pi.getUCPIDNonce().isEmpty() || pi.getUCPIDNonce().equals(nonce));

			// the daemon relays only to the CAs it knows: an empty reply
			properties(daemon.port(), caPort + 1);
			mydataFails(request, nonce, -10811);
			// A properties file that does not exist: this case returns null and sets -10806
			// instead of throwing.
			KSBizTestSupport.conf("mydataProperties", new File(KSBizTestSupport.WORK, "none.properties").getPath(),
					"mydataDaemonTimeout", "3000");
			assertNull(ks.processMydataToCA(signed(hong, "consent"), "consent-nonce", request, nonce, CP_CODE, "REQ-0003"));
			assertEquals(-10806, ks.getErrorCode());
		} finally {
			daemon.stop();
		}
		// After stop() the daemon's port is closed.
		properties(daemon.port(), caPort);
		mydataFails(request, nonce, -10810); // daemon down
	}

	/**
	 * Expects a KSBizException with that code; its message becomes the failure text.
	 */
	private void mydataFails(String request, String nonce, int code) throws Exception {
		try {
			ks.processMydataToCA(signed(hong, "consent"), "consent-nonce", request, nonce, CP_CODE, "REQ-0009");
			fail();
		} catch (KSBizException e) {
			assertEquals(e.getMessage(), code, e.getErrorCode());
		}
	}

	@Test
	public void ucpidRest() throws Exception {
		// The API stub takes the port of KSBIZCONF_UCPID_APIURL, so the test JVM needs that
		// variable and the client id and secret set.
		UcpidApiServer api = new UcpidApiServer(URI.create(System.getenv("KSBIZCONF_UCPID_APIURL")).getPort()).start();
		api.clients.put(System.getenv("KSBIZCONF_UCPID_CLIENT_ID"), System.getenv("KSBIZCONF_UCPID_CLIENT_SECRET"));
		api.persons.put(HONG, person("ci", "CI-HONG-88", "ci2", "CI2-HONG", "di", "DI-HONG", "real_name", "홍길동",
				"birth_date", "19800101", "gender", "1", "national_info", "0", "ci_update", "1"));
		try {
			String nonce = b64url("ucpid-nonce-0003".getBytes());
			// OAuth runs first, against the client registered above.
			ks.ucpid_Set_Oauth();
			ok();
			// Standard Base64 here, while signed(...) below gives Base64url.
			ks.ucpid_Set_UCPID(Base64.getEncoder().encodeToString(TestPki.signedData(hong, nonce.getBytes(), true, new Date())), nonce);
			ok();
			assertEquals(HONG, ks.getUCPIDResponseValue("dn"));
			assertEquals("CI-HONG-88", ks.getUCPIDResponseValue("ci"));
			// REAL_NAME finds the value stored as real_name, so the lookup is expected to ignore
			// case.
			assertEquals("홍길동", ks.getUCPIDResponseValue("REAL_NAME"));
			assertEquals("19800101", ks.getUCPIDResponseValue("birth_date"));
			assertEquals("1", ks.getUCPIDResponseValue("gender"));
			assertFalse(ks.getUCPIDResponseValue("api_tran_id").isEmpty());
			assertEquals("", ks.getUCPIDResponseValue(null));
			assertEquals(-10452, ks.getErrorCode());

			// stranger has no record at the API.
			ks.ucpid_Set_UCPID(signed(stranger, nonce), nonce);
			assertEquals(-500204, ks.getErrorCode());
			// With no registered clients OAuth fails.
			api.clients.clear();
			ks.ucpid_Set_Oauth();
			assertEquals(-900005, ks.getErrorCode());
		} finally {
			api.stop();
		}
	}
}
