/*
 * Exercises the session side of KSBiz_v2: starting the library behind its licence check, making
 * session ids and nonces, opening the client's encrypted form data with a session id, and
 * encrypting responses together with their script wrappers. Each test writes the settings file
 * with KSBizTestSupport.conf before it starts an instance, because the library reads those
 * settings when it starts. Failures are checked through getErrorCode after each call. Only libInit
 * throws; the failing calls here return an empty string instead.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.ksbiz.crypto.KSBizPkcs7;
import com.dalleria.ksbiz.crypto.KSBizSeed;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.junit.Test;

/** Library start and licence, browser session values, the client's envelope and the encrypted response. */
public class KSBizSessionTest {

	/**
	 * The 32 characters are split in half below: the first 16 bytes are the SEED key and the last
	 * 16 are the IV for the key file. The same string is passed as serverKeyCodec so that the
	 * library can open that file.
	 */
	private static final String CODEC = "0123456789abcdefFEDCBA9876543210";

	/**
	 * Converts text to Base64 over its UTF-8 bytes, which is the form the string overloads of
	 * decodeEnv take.
	 */
	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void licenceRefusedThenStartBehindIt() throws Exception {
		File lic = new File(KSBizTestSupport.WORK, "license.txt");
		KSBizTestSupport.conf("licenseFile", lic.getPath());
		Files.write(lic.toPath(), "KSBiz server licence".getBytes());
		// Clears the static initialised flag so that libInit really runs the licence check. If a
		// flag set by an earlier test were left in place, libInit would return at once and never
		// throw.
		KSBizTestSupport.setInitialised(false);
		KSBiz_v2 ks = new KSBiz_v2();
		try {
			// The file's text is not a licence the checker accepts, so libInit throws and records
			// -10716.
			ks.libInit();
			fail("the refusing licence checker must stop libInit()");
		} catch (KSBizException expected) {
			assertEquals(-10716, ks.getErrorCode());
		}
		// While the library is not started, genSid returns an empty string and records a different
		// code, -10715.
		assertEquals("", ks.genSid("random"));
		assertEquals(-10715, ks.getErrorCode());

		// initialised() sets the flag first, so libInit skips the licence file.
		ks = KSBizTestSupport.initialised();
		assertTrue(ks.getVersion().endsWith("KeySharpbiz JAR ver : 2.2.0.9"));
		assertEquals(20, ks.genSid("random").length());
		ks.close();
		assertEquals(0, ks.getErrorCode());
	}

	@Test
	public void sessionValues() throws Exception {
		// A self-signed certificate serves as the server certificate. Its PEM is written to the
		// serverCert path before initialisation, and getPemServerCert must return it unchanged.
		TestPki.Cred ca = TestPki.ca("CN=Server CA,O=KSBiz,C=KR");
		File pem = new File(KSBizTestSupport.WORK, "server-cert.pem");
		KSBizTestSupport.conf("serverCert", pem.getPath());
		Files.write(pem.toPath(), ca.pem().getBytes());
		KSBiz_v2 ks = KSBizTestSupport.initialised();

		String sid = ks.genSid("session-1");
		assertEquals(20, sid.length());
		// Two ids made from the same argument differ, so the argument does not fix the id.
		assertNotEquals(sid, ks.genSid("session-1"));
		assertEquals(20, ks.genSidBin("session-1").length);
		assertEquals(20, ks.genNonce().length());
		assertEquals("ksbizEnc", ks.getParamName());
		assertEquals(ca.pem(), ks.getPemServerCert());
		// The script form puts the PEM inside a JavaScript string, with each newline written as
		// the two characters \n.
		assertTrue(ks.getPemServerCertScript().contains("KSBizConfig.serverCert=\"" + ca.pem().replace("\n", "\\n") + "\";"));
		// An empty argument is refused with -10010.
		assertEquals("", ks.genSid(""));
		assertEquals(-10010, ks.getErrorCode());
	}

	@Test
	public void decryptTheClientEnvelope() throws Exception {
		KSBizTestSupport.conf();
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		String sid = ks.genSid("session-2");
		// The form is URL-encoded UTF-8, three bytes for each Korean character.
		String form = "name=%ED%99%8D%EA%B8%B8%EB%8F%99&amount=100";

		assertEquals("name=홍길동&amount=100", ks.decodeEnv(b64(form), sid));
		// The byte[] overload returns its input bytes unchanged: it neither Base64-decodes nor
		// URL-decodes them.
		assertArrayEquals(form.getBytes(), ks.decodeEnv(form.getBytes(), sid));
		// The _simple variant does not URL-decode. URL-decoding would turn + into a space and
		// would fail on the lone %.
		assertEquals("a=1+1&b=50%", ks.decodeEnv_simple(b64("a=1+1&b=50%")));
		// A session id that is too short is refused with the same -10010 as an empty one.
		assertEquals("", ks.decodeEnv(b64(form), "short"));
		assertEquals(-10010, ks.getErrorCode());
		assertEquals("", ks.decodeEnv("!!not base64!!", sid));
		assertEquals(-10054, ks.getErrorCode());
	}

	@Test
	public void decryptTheEnvelopeInJava() throws Exception {
		TestPki.Cred server = TestPki.ca("CN=KSBiz Server,O=KSBiz,C=KR");
		// Turns the PKCS#8 key into a bare PKCS#1 RSAPrivateKey DER, which is the form the key
		// file holds.
		byte[] rsaKey = PrivateKeyInfo.getInstance(server.key.getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
		// Pads to the 16-byte SEED block. A length of 1190 gives 1190 % 16 = 6, so 10 bytes of
		// value 10 are added. A length that is already a multiple of 16 gets a whole extra block
		// of 16.
		int pad = 16 - rsaKey.length % 16;
		byte[] padded = java.util.Arrays.copyOf(rsaKey, rsaKey.length + pad);
		java.util.Arrays.fill(padded, rsaKey.length, padded.length, (byte) pad);
		byte[] key = CODEC.substring(0, 16).getBytes(), iv = CODEC.substring(16).getBytes();
		File keyFile = new File(KSBizTestSupport.WORK, "server-key.enc");
		KSBizTestSupport.conf("serverKey", keyFile.getPath(), "serverKeyCodec", CODEC);
		// CBCEncrypt takes the IV before the key.
		Files.write(keyFile.toPath(), new KSBizSeed().CBCEncrypt(padded, iv, key));

		KSBiz_v2 ks = KSBizTestSupport.initialised();
		String sid = ks.genSid("session-3");
		// Plaintext layout: the 20-character session id, then 16+16+20+8 bytes of filler, then the
		// form. decodeEnvX has to drop that fixed prefix and return only the URL-decoded form.
		byte[] body = (sid + "s".repeat(16) + "r".repeat(16) + "t".repeat(20) + "u".repeat(8)
				+ "city=%EC%84%9C%EC%9A%B8&zip=04524").getBytes();
		// The data is enveloped to the server certificate, so only the configured key file can
		// open it.
		byte[] env = new KSBizPkcs7().encodeEnvelopedData(body, server.der());
		String envB64 = Base64.getEncoder().encodeToString(env);

		assertEquals("city=서울&zip=04524", ks.decodeEnvX(envB64, sid));
		// A different session id makes decodeEnvX return an empty string with -10057, so the id
		// inside the body is compared with the one given.
		assertEquals("", ks.decodeEnvX(envB64, ks.genSid("other")));
		assertEquals(-10057, ks.getErrorCode());
	}

	@Test
	public void encryptTheResponse() throws Exception {
		KSBizTestSupport.conf();
		KSBiz_v2 ks = KSBizTestSupport.initialised();
		// Korean text, HTML characters and quotes check that both the cipher and the script
		// escaping preserve the text.
		String text = "잔액: 1,000원 <ok> & 'done'";
		String cipher = ks.encodeRes(text);
		assertEquals(text, ks.decodeRes(cipher));
		assertEquals(text, ks.decodeRes_simple(ks.encodeRes_simple(text)));
		assertEquals(text, ks.decodeRes(ks.encodeResX(text)));
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		assertArrayEquals(bytes, ks.decodeRes(ks.encodeRes(bytes)));
		assertArrayEquals(bytes, ks.decodeRes_simple(ks.encodeRes_simple(bytes)));
		// The byte[] overload of encodeResX returns its input unchanged.
		assertArrayEquals(bytes, ks.encodeResX(bytes));

		String script = ks.encodeResScript(text);
		assertTrue(script.startsWith("<span id='KSBizTag_"));
		assertTrue(script.contains(KSBiz_v2.getEscape("KeySharpBiz.channelDecrypt('" + cipher + "');")));
		// Apart from the numeric tag, encodeResScript(text) equals transScript applied to the
		// encodeRes output.
		assertEquals(ks.transScript(cipher).replaceAll("KSBizTag_\\d+", ""), script.replaceAll("KSBizTag_\\d+", ""));
		assertTrue(ks.encodeResScriptX(text).contains(KSBiz_v2.getEscape("channelDecrypt('" + ks.encodeResX(text) + "')")));
		String async = ks.encodeResScriptAsync(text);
		// The tag begins after the 10 characters of "<span id='" and ends before "'>".
		String tag = async.substring(10, async.indexOf("'>"));
		assertTrue(tag.startsWith("NXBizTag_"));
		assertTrue(async.contains(KSBiz_v2.getEscape("channelDecryptAsync('" + cipher + "','" + tag + "')")));
		assertTrue(ks.encodeResScriptAsync(text, 2).contains(KSBiz_v2.getEscape(",{complete:complete_decrypt, context:'NXBizTag_")));
		assertTrue(ks.encodeResScriptAsync(text, "done").contains(KSBiz_v2.getEscape("',{complete:done, context:'NXBizTag_")));
		// Mode 3 is refused with -10374; modes 1 and 2 are accepted.
		assertEquals("", ks.encodeResScriptAsync(text, 3));
		assertEquals(-10374, ks.getErrorCode());
		// getEscape writes every character, letters included, as % and two lowercase hex digits:
		// '<' becomes %3c, 'A' becomes %41 and a newline becomes %0a.
		assertEquals("%3c%41%0a", KSBiz_v2.getEscape("<A\n"));
		// The single quote in the cipher text is backslash-escaped before the whole script is
		// escaped.
		assertTrue(ks.transScriptAsync("x'y", 1).contains(KSBiz_v2.getEscape("channelDecryptAsync('x\\'y','NXBizTag_")));
		assertEquals("", ks.transScriptAsync("x", 3));
		// Encrypting an empty string is refused with -10007.
		assertEquals("", ks.encodeRes(""));
		assertEquals(-10007, ks.getErrorCode());
	}
}
