/*
 * Tests KSBiz_v2 certificate validation and status calls against local LDAP, OCSP, CRL, RA and CR
 * servers that start once per class on free ports, using a certificate hierarchy built at run
 * time. pkiAndServers issues the certificates, and their distribution point and AIA URLs lead back
 * to those servers. Before each scenario, ks() wipes the work directory, rewrites the settings and
 * returns a freshly initialised object. Most checks run one call and then read the object's error
 * code through code(). Jobs configured by environment variables run in a child JVM started by
 * childJvm, which re-enters main and reads back one CODE line per call.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.kisa.KISAObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.DefaultBufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dalleria.ksbiz.crypto.KSBizOcspClient;
import com.dalleria.ksbiz.crypto.KSBizXmlConfig;
import com.dalleria.kscvr.KSCRLVerifier;
import com.dalleria.kscvr.KSException;
import com.dalleria.stubs.CrServer;
import com.dalleria.stubs.CrlDaemon;
import com.dalleria.stubs.LdapDirectory;
import com.dalleria.stubs.OcspDaemon;
import com.dalleria.stubs.OcspResponder;
import com.dalleria.stubs.RaServer;
import com.dalleria.stubs.StubServer;

/**
 * Certificate validation and status (KSBiz_v2.verifyPvd* and the RA/CR status calls) against the stand-ins in
 * stubs/servers, on certificates made at run time: a good one passes, a revoked one gives its code, one mistake its code.
 */
public class KSBizCertStatusTest {

	/**
	 * Passed as the policy argument to every TestPki.user call, so all certificates here carry the
	 * same policy.
	 */
	static final String POLICY = "1.2.410.200005.1.1.5";
	/**
	 * This is the text of ca's subject in reverse component order. It goes verbatim into the LDAP
	 * distribution-point URL, the store's SHA-1 folder name and the expected status messages, so
	 * all of these must agree on this exact string.
	 */
	static final String CA_DN = "cn=TestCA,o=Dalleria,c=KR";
	/** Password of the OCSP client's signing key, as the sample src/main/resources/conf/Config.xml encrypts it. */
	static final byte[] KEY_PASSWORD = "ksbiz-ocsp-pw-16".getBytes(StandardCharsets.US_ASCII);
	/**
	 * Every ks() call deletes this tree, so files a test writes before calling ks() again are
	 * lost.
	 */
	static final File W = new File(KSBizTestSupport.WORK, "certstatus");

	/**
	 * Built once in pkiAndServers and shared read-only by all tests.
	 */
	static TestPki.Cred root, ca, yca, good, revoked, ygood, yrevoked, server;
	static LdapDirectory ldap;
	static OcspDaemon ocspd;
	static CrlDaemon crld;
	static OcspResponder ocsp;
	static RaServer ra;
	static CrServer cr;
	/**
	 * A port that was bound and then released, used for the cases where a server cannot be
	 * reached.
	 */
	static int dead;

	@BeforeClass
	public static void pkiAndServers() throws Exception {
		root = TestPki.ca("c=KR,o=Dalleria,cn=TestRoot");
		ca = TestPki.user(root, "c=KR,o=Dalleria,cn=TestCA", BigInteger.valueOf(2), POLICY, null, null);
		yca = TestPki.user(root, "c=KR,o=yessign,cn=yessignCA-Test", BigInteger.valueOf(3), POLICY, null, null);
		// The CRL lists only serial 0x1002, so of the certificates below only revoked appears in
		// it.
		byte[] crl = TestPki.crl(ca, BigInteger.valueOf(0x1002));
		ldap = new LdapDirectory(0, Arrays.asList(ca.der(), crl));
		// OcspDaemon, CrlDaemon and OcspResponder all take their revocation set from this same
		// CRL, so each of them reports serial 0x1002 as revoked.
		ocspd = new OcspDaemon(0, StubServer.revoked(crl));
		crld = new CrlDaemon(0, StubServer.revoked(crl));
		// The responder answers with ca's certificate and signs with ca's key.
		ocsp = new OcspResponder(0, ca.der(), ca.der(), ca.key, StubServer.revoked(crl));
		// This must equal the dp string rebuilt in crlFromStoreAndDirectory, because the store
		// folder name is the SHA-1 of this exact text.
		String dp = "ldap://127.0.0.1:" + ldap.port() + "/" + CA_DN + "?certificateRevocationList;binary";
		String aia = "http://127.0.0.1:" + ocsp.port() + "/";
		good = TestPki.user(ca, "c=KR,o=Dalleria,ou=people,cn=good", BigInteger.valueOf(0x1001), POLICY, dp, aia);
		revoked = TestPki.user(ca, "c=KR,o=Dalleria,ou=people,cn=revoked", BigInteger.valueOf(0x1002), POLICY, dp, aia);
		// These are issued by yca yet point at ca's CRL and OCSP. Serial 0x2002 is not in that
		// CRL, so yrevoked's revoked state in raAndCrStatus comes from the RA list.
		ygood = TestPki.user(yca, "c=KR,o=yessign,ou=personal,cn=ygood", BigInteger.valueOf(0x2001), POLICY, dp, aia);
		yrevoked = TestPki.user(yca, "c=KR,o=yessign,ou=personal,cn=yrevoked", BigInteger.valueOf(0x2002), POLICY, dp, aia);
		// The server certificate has no distribution point or AIA; the tests use it only as the
		// OCSP client's signing certificate.
		server = TestPki.user(ca, "c=KR,o=Dalleria,ou=server,cn=ksbizServer", BigInteger.valueOf(0x3001), POLICY, null, null);
		Map<BigInteger, String[]> raList = new HashMap<>();
		raList.put(BigInteger.valueOf(0x2001), new String[] { "10", "user01", "0001" });
		raList.put(BigInteger.valueOf(0x2002), new String[] { "30", "user02", "0002" });
		// 0x123456789 needs 33 bits and so five bytes, which checks that a serial longer than four
		// bytes is still found.
		raList.put(BigInteger.valueOf(0x123456789L), new String[] { "10", "user03", "0003" });
		ra = new RaServer(0, raList);
		Map<BigInteger, String[]> crList = new HashMap<>();
		crList.put(BigInteger.valueOf(0x1001), new String[] { "10" });
		crList.put(BigInteger.valueOf(0x1002), new String[] { "30" });
		crList.put(BigInteger.valueOf(0x2001), new String[] { "10", "user01" });
		// 0x2002 is deliberately absent from the CR list; checkCertStatus on yrevoked then ends in
		// -10330.
		cr = new CrServer(0, crList);
		try (ServerSocket s = new ServerSocket(0)) {
			dead = s.getLocalPort();
		}
	}

	@AfterClass
	public static void stop() throws Exception {
		for (AutoCloseable c : new AutoCloseable[] { ldap, ocspd, crld, ocsp, ra, cr }) {
			c.close();
		}
	}

	/** Settings pointing at the stand-ins, then kv; a store holding the root certificate only. */
	static KSBiz_v2 ks(String... kv) throws Exception {
		deleteTree(W);
		new File(W, "store/ca").mkdirs();
		// The store starts with only the root certificate. CA certificates and CRLs appear later,
		// either downloaded or written by the test.
		write("store/root/root.der", root.der());
		List<String> s = new ArrayList<>(Arrays.asList("certStorePath", W + "/store", "crlCacheOpt", "0", "ldapTimeout", "3000",
				"crlDP", "127.0.0.1:" + ldap.port(), "ocspIp", "127.0.0.1", "ocspPort", "" + ocspd.port(),
				"ocspIp_yessignFinance", "127.0.0.1", "ocspPort_yessignFinance", "" + ocspd.port(), "crlIp", "127.0.0.1",
				"crlPort", "" + crld.port(), "raIp", "127.0.0.1", "raPort", "" + ra.port(), "crIp", "127.0.0.1",
				"crPort", "" + cr.port(), "orgCode", "00000001"));
		// kv goes after the defaults, and the unreachable-server cases expect a repeated crlDP or
		// crlPort here to replace the default.
		s.addAll(Arrays.asList(kv));
		KSBizTestSupport.conf(s.toArray(new String[0]));
		return KSBizTestSupport.initialised();
	}

	static String write(String name, byte[] data) throws Exception {
		File f = new File(W, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f.getPath();
	}

	/**
	 * listFiles returns null for a plain file or a missing path, which ends the recursion. A
	 * failed delete is ignored.
	 */
	static void deleteTree(File f) {
		File[] c = f.listFiles();
		for (int i = 0; c != null && i < c.length; i++) {
			deleteTree(c[i]);
		}
		f.delete();
	}

	/**
	 * Gives lowercase hex, the form the store's folder names are compared against.
	 */
	static String sha1Hex(byte[] b) throws Exception {
		return Hex.toHexString(MessageDigest.getInstance("SHA-1").digest(b));
	}

	/**
	 * The code is read after the call, so it belongs to that call only if the call sets it. Any
	 * return value is dropped.
	 */
	static int code(KSBiz_v2 ks, Runnable call) {
		call.run();
		return ks.getErrorCode();
	}

	@Test
	public void crlFromStoreAndDirectory() throws Exception {
		KSBiz_v2 ks = ks("certValidityOpt", "1");
		assertEquals(0, code(ks, () -> ks.verifyPvdCRL(good.der())));
		assertEquals(-10230, code(ks, () -> ks.verifyPvdCRL(revoked.der())));
		// what was downloaded now sits in the store: ca/<sha1(CA DN)>/cert.der, crl/<sha1(CRL DP)>/cert.crl
		String dp = "ldap://127.0.0.1:" + ldap.port() + "/" + CA_DN + "?certificateRevocationList;binary";
		// The DN is hashed with the platform default charset; this is plain ASCII either way.
		assertTrue(new File(W, "store/ca/" + sha1Hex(CA_DN.getBytes()) + "/cert.der").isFile());
		assertTrue(new File(W, "store/crl/" + sha1Hex(dp.getBytes()) + "/cert.crl").isFile());
		// Five bytes that do not form a certificate give -10243.
		assertEquals(-10243, code(ks, () -> ks.verifyPvdCRL(new byte[] { 0x30, 0x03, 0x02, 0x01, 0x01 })));
		// dispatchers, option 1 (CRL) and 5 (CRL DP from the settings)
		assertEquals(0, code(ks, () -> ks.verifyPvd(good.der())));
		assertEquals(-10230, code(ks, () -> ks.verifyPvd(revoked.pem())));

		// a store laid out by hand is read, not the directory: its CRL revokes nothing
		KSBiz_v2 local = ks("certValidityOpt", "5");
		// The CA certificate is found under a folder not named by hash, and no download takes
		// place.
		write("store/ca/testca/cert.der", ca.der());
		// An empty CRL signed by ca revokes nothing, so revoked passing shows that the store was
		// read instead of the directory.
		write("store/crl/" + sha1Hex(dp.getBytes()) + "/cert.crl", TestPki.crl(ca));
		assertEquals(0, code(local, () -> local.verifyPvdCRL(revoked.der())));
		assertEquals(0, code(local, () -> local.verifyPvdConf(revoked.der())));
		// a list that the CA did not sign is refused
		write("store/crl/" + sha1Hex(dp.getBytes()) + "/cert.crl", TestPki.crl(yca));
		// The same foreign-signed list gives a different code through verifyPvdCRL than through
		// verifyPvdConf.
		assertEquals(-10521, code(local, () -> local.verifyPvdCRL(good.der())));
		assertEquals(-10245, code(local, () -> local.verifyPvdConf(good.der())));
		// an entry without a reason code revokes too (unspecified)
		write("store/crl/" + sha1Hex(dp.getBytes()) + "/cert.crl", TestPki.crl(ca, 0, BigInteger.valueOf(0x1002)));
		assertEquals(-10229, code(local, () -> local.verifyPvdCRL(revoked.der())));

		KSBiz_v2 conf = ks("certValidityOpt", "5");
		assertEquals(0, code(conf, () -> conf.verifyPvdConf(good.der())));
		assertEquals(-10230, code(conf, () -> conf.verifyPvd(revoked.der())));
		// With option 0 and an unreachable directory, the two entry points again differ: -10228
		// from verifyPvdConf and -10076 from verifyPvd.
		KSBiz_v2 down = ks("certValidityOpt", "0", "crlDP", "127.0.0.1:" + dead);
		assertEquals(-10228, code(down, () -> down.verifyPvdConf(good.der())));
		assertEquals(-10076, code(down, () -> down.verifyPvd(good.der())));

		// Called only to reset the store; the object it returns is not used.
		ks("certValidityOpt", "0");
		// KSCRLVerifier returns 1 for not revoked, 0 for revoked, and throws KSException when it
		// cannot decide.
		assertEquals(1, new KSCRLVerifier(W + "/store").verifyPVD(good.der()));
		assertEquals(0, new KSCRLVerifier(W + "/store").verifyPVD(revoked.der()));
		try {
			// The directory holds only ca's certificate, so looking up yca fails inside the naming
			// lookup.
			new KSCRLVerifier(W + "/store").verifyPVD(ygood.der());
			throw new AssertionError("no CA certificate for yessignCA-Test in the directory");
		} catch (KSException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("NamingException"));
		}
		// The store is not reset here, so ca's certificate downloaded at 196 stays; only the list
		// is replaced, now signed by yca.
		write("store/crl/" + sha1Hex(dp.getBytes()) + "/cert.crl", TestPki.crl(yca));
		try {
			new KSCRLVerifier(W + "/store").verifyPVD(good.der());
			throw new AssertionError("a list that the CA did not sign");
		} catch (KSException e) {
			assertEquals("invalid crl signature", e.getMessage());
		}
	}

	@Test
	public void privateCa() throws Exception {
		KSBiz_v2 ks = ks();
		assertEquals(0, code(ks, () -> ks.verifyPvd_Private(good.der(), ca.der(), root.der())));
		// Passing the wrong issuing CA gives -10435. A missing root gives -10430 and a missing CA
		// -10438.
		assertEquals(-10435, code(ks, () -> ks.verifyPvd_Private(good.der(), yca.der(), root.der())));
		assertEquals(-10430, code(ks, () -> ks.verifyPvd_Private(good.der(), ca.der(), null)));
		assertEquals(0, code(ks, () -> ks.verifyPvd_PrivateCA(ca.der(), root.der())));
		assertEquals(-10436, code(ks, () -> ks.verifyPvd_PrivateCA(ca.der(), yca.der())));
		assertEquals(-10438, code(ks, () -> ks.verifyPvd_PrivateCA(null, root.der())));
		// 43 Hangul syllables are 129 bytes in UTF-8: the name's length takes the long form
		byte[] longCn = TestPki.user(ca, "c=KR,o=Dalleria,ou=people,cn=" + "가".repeat(43), BigInteger.valueOf(0x1004), POLICY, null, null).der();
		assertEquals(0, code(ks, () -> ks.verifyPvd_Private(longCn, ca.der(), root.der())));
	}

	@Test
	public void ocspAndCrlDaemons() throws Exception {
		// Calls without a host and port take them from the ocspIp and ocspPort settings in ks().
		KSBiz_v2 ks = ks();
		assertEquals(0, code(ks, () -> ks.verifyPvdOCSP(good.der())));
		assertEquals(-10114, code(ks, () -> ks.verifyPvdOCSP(revoked.der())));
		assertEquals(0, code(ks, () -> ks.verifyPvdOCSP(good.der(), "127.0.0.1", ocspd.port())));
		assertEquals(-10114, code(ks, () -> ks.verifyPvdOCSP(revoked.der(), "127.0.0.1", ocspd.port())));
		assertEquals(-10510, code(ks, () -> ks.verifyPvdOCSP(good.der(), "127.0.0.1", dead)));
		// The _Ex form returns 1 or -1 and still sets the error code, which the next assertion
		// reads.
		assertEquals(1, ks.verifyPvdOCSP_Ex(good.der(), "127.0.0.1", ocspd.port()));
		assertEquals(-1, ks.verifyPvdOCSP_Ex(revoked.der(), "127.0.0.1", ocspd.port()));
		assertEquals(-10114, ks.getErrorCode());
		assertEquals(0, code(ks, () -> ks.verifyPvdOCSP_yessignFinance(good.der())));
		assertEquals(-10114, code(ks, () -> ks.verifyPvdOCSP_yessignFinance(revoked.der())));

		assertEquals(0, code(ks, () -> ks.verifyPvdCRLD(good.der())));
		assertEquals(-10230, code(ks, () -> ks.verifyPvdCRLD(revoked.der())));
		// Only crlPort is redirected to the released port; verifyPvdCRLD then gives -10287.
		KSBiz_v2 down = ks("crlPort", "" + dead);
		assertEquals(-10287, code(down, () -> down.verifyPvdCRLD(good.der())));
	}

	@Test
	public void raAndCrStatus() throws Exception {
		KSBiz_v2 ks = ks();
		assertEquals(0, code(ks, () -> ks.verifyPvdRA(ygood.der())));
		// The second and third fields of the RA entry are joined with '$'.
		assertEquals("user01$0001", ks.getUserID());
		assertEquals(-10252, code(ks, () -> ks.verifyPvdRA(yrevoked.der())));
		assertEquals(0, code(ks, () -> ks.verifyPvdRA(good.der())));
		// good is not in the RA list, yet the call succeeds and the user ID is reset to empty, so
		// getUserID reflects only the last call.
		assertEquals("", ks.getUserID());
		assertEquals(-10275, code(ks, () -> ks.verifyPvdRA(revoked.der())));
		byte[] unknown = TestPki.user(yca, "c=KR,o=yessign,ou=personal,cn=nobody", BigInteger.valueOf(0x2009), POLICY, null, null).der();
		assertEquals(-10255, code(ks, () -> ks.verifyPvdRA(unknown)));
		byte[] longSerial = TestPki.user(yca, "c=KR,o=yessign,ou=personal,cn=long", BigInteger.valueOf(0x123456789L), POLICY, null, null).der();
		assertEquals(0, code(ks, () -> ks.verifyPvdRA(longSerial)));

		// Before any checkCertStatus, the RES message is empty and the call sets -10353.
		assertEquals("", ks.getResCertStatus("RES"));
		assertEquals(-10353, ks.getErrorCode());
		String idn = "8001011234567";
		assertEquals(0, code(ks, () -> ks.checkCertStatus(idn, good.der())));
		assertTrue(ks.getCertStatusMsg("REQ").contains("$" + idn + "$" + CA_DN + "$"));
		// Here the serial appears as hex digits: 0x1001 shows as 1001.
		assertTrue(ks.getResCertStatus("RES"), ks.getResCertStatus("RES").startsWith("0$-$-$-$" + CA_DN + "$1001$10$"));
		assertEquals(0, code(ks, () -> ks.checkCertStatus(idn, revoked.der())));
		assertTrue(ks.getCertStatusMsg("RES").startsWith("0$-$-$-$" + CA_DN + "$1002$30$"));
		assertEquals(0, code(ks, () -> ks.checkCertStatus(idn, ygood.der())));
		// Java string concatenation prints 0x2001 in decimal as 8193, so this response carries the
		// serial in decimal.
		assertEquals("0$-$-$-$05$" + 0x2001 + "$user01$-$-$-$-$10$-$-$", ks.getResCertStatus("RES"));
		// An unknown message kind returns empty and sets -10318.
		assertEquals("", ks.getCertStatusMsg("STATUS"));
		assertEquals(-10318, ks.getErrorCode());
		// yessign certificates are asked at the CR address too (KSBizIniRa), which does not list this one
		assertEquals(-10330, code(ks, () -> ks.checkCertStatus(idn, yrevoked.der())));
	}

	/** Revocation inside verify(String) and verifyPKCS1 for each validity option; 6 (local OCSP) is in envConfigured. */
	@Test
	public void validityOptionsInVerify() throws Exception {
		String okSigned = signed(good);
		String badSigned = signed(revoked);
		// The index is the validity option. Option 0 checks no revocation, so a revoked signer
		// passes. Options 2 and 3 give the same codes as the direct OCSP and RA calls on revoked.
		int[] revokedCode = { 0, -10230, -10114, -10275, -10230, -10230 };
		for (int opt = 0; opt <= 5; opt++) {
			KSBiz_v2 ks = ks("certValidityOpt", "" + opt);
			assertEquals("verify option " + opt, 0, code(ks, () -> ks.verify(okSigned)));
			assertEquals("verify option " + opt, revokedCode[opt], code(ks, () -> ks.verify(badSigned)));
			assertEquals("verifyPKCS1 option " + opt, 0, code(ks, () -> ks.verifyPKCS1(pkcs1(good.key, "a"), "a", good.pem())));
			assertEquals("verifyPKCS1 option " + opt, revokedCode[opt],
					code(ks, () -> ks.verifyPKCS1(pkcs1(revoked.key, "a"), "a", revoked.pem())));
		}
	}

	/** Base64 CMS SignedData of "a" by c. */
	static String signed(TestPki.Cred c) throws Exception {
		return Base64.getEncoder().encodeToString(TestPki.signedData(c, "a".getBytes(), true, new Date()));
	}

	/**
	 * Checked exceptions are wrapped because this is called inside Runnable lambdas.
	 */
	static String pkcs1(PrivateKey key, String msg) {
		try {
			Signature s = Signature.getInstance("SHA256withRSA");
			s.initSign(key);
			s.update(msg.getBytes());
			return Base64.getEncoder().encodeToString(s.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void httpOcspFromXmlConfig() throws Exception {
		// Called only to reset the work directory and settings.
		ks();
		// The path is relative, so the test must run from the project root.
		String sample = new String(Files.readAllBytes(Paths.get("src/main/resources/conf/Config.xml")), StandardCharsets.UTF_8);
		SubjectPublicKeyInfo caKey = SubjectPublicKeyInfo.getInstance(ca.cert.getPublicKey().getEncoded());
		// Each tag call replaces one element of the sample. issuerNameHash is the SHA-1 of ca's
		// DER subject and issuerKeyHash the SHA-1 of its public key bits without tag or length, as
		// an OCSP CertID uses them.
		String xml = tag(tag(tag(tag(tag(tag(sample, "logDir", W.getPath()), "signCertName", write("ocsp/signCert.der", server.der())),
				"signPrikeyName", write("ocsp/signPri.key", encryptedKey(server.key))), "caPort", "" + ocsp.port()),
				"issuerNameHash", sha1Hex(ca.cert.getSubjectX500Principal().getEncoded())),
				"issuerKeyHash", sha1Hex(caKey.getPublicKeyData().getBytes()));
		KSBizXmlConfig.read(write("ocsp/Config.xml", xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals("" + ocsp.port(), KSBizXmlConfig.setNode("caPort"));
		assertEquals(0, new KSBizOcspClient(good.der()).doJob());
		assertEquals(1, new KSBizOcspClient(revoked.der()).doJob());
		// Changing only issuerNameHash to yca's subject makes doJob return 2 for the same good
		// certificate.
		KSBizXmlConfig.read(write("ocsp/Config-other-ca.xml", tag(xml, "issuerNameHash",
				sha1Hex(yca.cert.getSubjectX500Principal().getEncoded())).getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, new KSBizOcspClient(good.der()).doJob());
	}

	static String tag(String xml, String tag, String value) {
		// Only the first element with that name is replaced. Backslashes become slashes, because
		// in a replaceFirst replacement a backslash escapes the next character.
		return xml.replaceFirst("<" + tag + ">[^<]*</" + tag + ">", "<" + tag + ">" + value.replace("\\", "/") + "</" + tag + ">");
	}

	/** The signing key as an encrypted PKCS#8 (PBES2, PBKDF2-HMAC-SHA1, SEED-CBC) under KEY_PASSWORD. */
	static byte[] encryptedKey(PrivateKey key) throws Exception {
		// SEED's block is 16 bytes, hence the 16-byte IV. The salt and the 2048 iterations are
		// also written into PBKDF2Params so the reader derives the same key.
		byte[] salt = new byte[8];
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(salt);
		new SecureRandom().nextBytes(iv);
		PKCS5S2ParametersGenerator g = new PKCS5S2ParametersGenerator();
		g.init(KEY_PASSWORD, salt, 2048);
		// A 128-bit key, the SEED key size. getEncoded on a private key gives its PKCS#8 encoding,
		// which is what gets encrypted.
		byte[] enc = seed(((KeyParameter) g.generateDerivedParameters(128)).getKey(), iv, key.getEncoded(), true);
		PBES2Parameters p = new PBES2Parameters(new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, 2048)),
				new EncryptionScheme(KISAObjectIdentifiers.id_seedCBC, new DEROctetString(iv)));
		return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, p), enc).getEncoded();
	}

	static byte[] seed(byte[] key, byte[] iv, byte[] data, boolean pad) throws Exception {
		// With pad false, input must be a whole number of 16-byte blocks, or doFinal fails.
		BufferedBlockCipher c = pad ? new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()))
				: new DefaultBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
		c.init(true, new ParametersWithIV(new KeyParameter(key), iv));
		byte[] out = new byte[c.getOutputSize(data.length)];
		int n = c.processBytes(data, 0, data.length, out, 0);
		// getOutputSize may overestimate, so the result is cut to the bytes actually written.
		return Arrays.copyOf(out, n + c.doFinal(out, n));
	}

	/**
	 * The jobs configured by KSBIZCONF_* environment variables (read with System.getenv only) run in a child JVM that
	 * has them: verifyPvdConf_env, verifyPvdOCSP_Env, verifyPvdCRLD_Env, verifyPvdLocalOCSP(_Env), verify(String) with
	 * validity option 6.
	 */
	@Test
	public void envConfigured() throws Exception {
		ks("certValidityOpt", "6");
		// Pads the 16-byte password by hand to 32 bytes with sixteen 0x10 bytes. This is PKCS#7
		// padding of one full block, so the unpadded cipher gets 32 bytes, a multiple of 16.
		byte[] padded = Arrays.copyOf(KEY_PASSWORD, 32);
		Arrays.fill(padded, 16, 32, (byte) 16);
		String cert = Base64.getEncoder().encodeToString(server.der());
		String key = Base64.getEncoder().encodeToString(encryptedKey(server.key));
		// Encrypted with an all-zero IV, and the 32 cipher bytes become 64 hex characters.
		String passCode = Hex.toHexString(seed("forever hankoo?!".getBytes(), new byte[16], padded, false));
		String[] kv = { "ISSUER_DN_1", CA_DN, "CRLDP_1", "127.0.0.1:" + ldap.port(), "OCSPDIP", "127.0.0.1",
				"OCSPDPORT", "" + ocspd.port(), "CRLDIP", "127.0.0.1", "CRLDPORT", "" + crld.port(), "OCSPCAIP", "127.0.0.1",
				"OCSPCAPORT", "" + ocsp.port(), "OCSPCAIP_YESSIGNFINANCE", "127.0.0.1", "OCSPCAPORT_YESSIGNFINANCE",
				"" + ocsp.port(), "OCSPCERT", cert, "OCSPPRIKEY", key, "OCSPPRIKEYCODE", passCode, "OCSPCERT_YESSIGNFINANCE",
				cert, "OCSPPRIKEY_YESSIGNFINANCE", key, "OCSPPRIKEYCODE_YESSIGNFINANCE", passCode, "OCSPPROXYSWITCH", "off",
				"OCSPPROXYSERVERIP", "127.0.0.1", "OCSPPROXYSERVERPORT", "1080" };
		Map<String, String> env = new HashMap<>();
		// Each setting becomes a KSBIZCONF_-prefixed variable in the child's environment.
		for (int i = 0; i < kv.length; i += 2) {
			env.put("KSBIZCONF_" + kv[i], kv[i + 1]);
		}
		String g = write("good.der", good.der());
		String r = write("revoked.der", revoked.der());
		String y = write("ygood.der", ygood.der());
		// Each entry is a label, an input file and the expected code. The label's text before ':'
		// is the KSBiz_v2 method main invokes, and labels must be unique because they key the
		// result map.
		String[][] calls = { { "verifyPvdConf_env:good", g, "0" }, { "verifyPvdConf_env:revoked", r, "-10230" },
				{ "verifyPvdConf_env:yessign", y, "-10455" },
				{ "verifyPvdOCSP_Env:good", g, "0" }, { "verifyPvdOCSP_Env:revoked", r, "-10114" },
				{ "verifyPvdCRLD_Env:good", g, "0" }, { "verifyPvdCRLD_Env:revoked", r, "-10230" },
				{ "verifyPvdLocalOCSP:good", g, "0" }, { "verifyPvdLocalOCSP:revoked", r, "-10526" },
				{ "verifyPvdLocalOCSP:yessign", y, "-10450" },
				{ "verifyPvdLocalOCSP_Env:good", g, "0" }, { "verifyPvdLocalOCSP_Env:revoked", r, "-10526" },
				{ "verify:good", write("good.b64", signed(good).getBytes()), "0" },
				{ "verify:revoked", write("revoked.b64", signed(revoked).getBytes()), "-10526" } };
		List<String> args = new ArrayList<>();
		Map<String, Integer> want = new LinkedHashMap<>();
		for (String[] c : calls) {
			args.addAll(Arrays.asList(c[0], c[1]));
			want.put(c[0], Integer.valueOf(c[2]));
		}
		assertEquals(want, childJvm(env, args));
	}

	/** Runs "method:label file" calls in a child JVM whose environment has env added; returns the codes by label. */
	static Map<String, Integer> childJvm(Map<String, String> env, List<String> callAndFile) throws Exception {
		// The child runs the same java binary with this JVM's class path and native library path,
		// and its main class is this test class.
		List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
				KSBizCertStatusTest.class.getName()));
		cmd.addAll(callAndFile);
		// Standard error is merged into the output, so a child failure shows up in the
		// AssertionError message.
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		// All output is read before waitFor, so the child cannot block on a full pipe. Its exit
		// status is not checked.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		Map<String, Integer> codes = new LinkedHashMap<>();
		// trim drops a trailing carriage return where lines end in CRLF.
		for (String line : out.split("\n")) {
			if (line.startsWith("CODE ")) {
				codes.put(line.split(" ")[1], Integer.parseInt(line.split(" ")[2].trim()));
			}
		}
		// No CODE line means the child failed before its first call, so its whole output becomes
		// the failure message.
		if (codes.isEmpty()) {
			throw new AssertionError(out);
		}
		return codes;
	}

	public static void main(String[] args) throws Exception {
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		for (int i = 0; i < args.length; i += 2) {
			// For example, "verifyPvdOCSP_Env:good" calls verifyPvdOCSP_Env.
			String method = args[i].substring(0, args[i].indexOf(':'));
			byte[] in = Files.readAllBytes(Paths.get(args[i + 1]));
			if (method.equals("verify")) {
				ks.verify(new String(in, StandardCharsets.US_ASCII));
			} else {
				// The cast to Object passes the array as one argument instead of spreading it as
				// varargs. An exception here ends the child, so later labels get no CODE line and
				// the map comparison fails.
				KSBiz_v2.class.getMethod(method, byte[].class).invoke(ks, (Object) in);
			}
			// The label keeps its ':' part and has no spaces, so childJvm can split this line on
			// spaces.
			System.out.println("CODE " + args[i] + " " + ks.getErrorCode());
		}
	}
}
