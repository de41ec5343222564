package com.dalleria.ksbiz.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBizTestSupport;
import com.dalleria.ksbiz.KSBiz_v2;
import com.dalleria.nxbiz.handler.NXBizUrlHandler;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web jobs, hosted by the container: the example web app (filter, listener, tags on result.jsp) in an
 * embedded Jetty, with servlets written as a web app's own pages would be for the key exchange and NX.
 */
public class KSBizWebTest {

	private static Server server;
	private static String base;
	/** the session's KSBIZ_OBJ, as the channel servlet last stored it */
	private static volatile KSBiz_v2 channelObj;

	interface Page {
		String run(HttpServletRequest req) throws Exception;
	}

	@BeforeClass
	public static void start() throws Exception {
		File cert = new File(KSBizTestSupport.WORK, "server-cert.pem");
		KSBizTestSupport.conf("serverCert", cert.getPath());
		ExampleWebApp.serverCert(cert);
		KSBizTestSupport.initialised();
		server = ExampleWebApp.start(0, Map.of("/channel", servlet(KSBizWebTest::channel), "/channel/read",
				servlet(KSBizWebTest::read), "/nx", servlet(KSBizWebTest::nx)));
		base = "http://127.0.0.1:" + ExampleWebApp.port(server);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** channel.jsp: one key-exchange step; the object stays in the session as KSBIZ_OBJ. */
	static String channel(HttpServletRequest req) throws Exception {
		HttpSession session = req.getSession();
		KSBiz_v2 ksobj = (KSBiz_v2) session.getAttribute("KSBIZ_OBJ");
		if (ksobj == null) {
			ksobj = new KSBiz_v2();
			ksobj.libInit();
		}
		String serverMsg = ksobj.processServerMsg(req.getParameter("msg"));
		session.setAttribute("KSBIZ_OBJ", ksobj);
		channelObj = ksobj;
		return serverMsg;
	}

	/** A page reading fields sent on the channel. */
	static String read(HttpServletRequest req) {
		HttpServletRequest request = new KSBizHttpServletRequestNew(req);
		return request.getParameter("name1") + "|" + request.getParameter("name2");
	}

	/** nx.jsp: one NXBizUrlHandler per session. */
	static String nx(HttpServletRequest req) throws Exception {
		HttpSession session = req.getSession();
		NXBizUrlHandler h = (NXBizUrlHandler) session.getAttribute("NXBIZ");
		if (h == null) {
			h = new NXBizUrlHandler();
			session.setAttribute("NXBIZ", h);
		}
		String cmd = req.getParameter("cmd");
		String body = req.getReader().lines().collect(Collectors.joining());
		return "init".equals(cmd) ? h.init() : "encrypt".equals(cmd) ? h.encrypt(body) : h.decrypt(body);
	}

	@Test
	public void filterDecryptsPostAndTagsEncryptBody() throws Exception {
		HttpClient c = client();
		String setup = send(c, "/index.jsp", null);
		assertTrue(setup, setup.contains("KSBizConfig.serverCert=\"-----BEGIN CERTIFICATE-----"));

		// the stand-in's envelope: the Base64 of the url-encoded form text
		String form = "name1=" + url("홍길동") + "&name2=" + url("hello world");
		String page = send(c, "/result.jsp", "ksbizEnc=" + url(b64(form)));
		assertTrue(page, page.contains("ksbizEnc decrypted by KSBizFilter"));
		assertEquals("홍길동", field(page, "name1"));
		assertEquals("hello world", field(page, "name2"));

		// KSBizJspTag: a span whose script, unescaped, calls channelDecrypt on the cipher of the body
		String tag = field(page, "tag");
		assertTrue(tag, tag.startsWith("<span id='KSBizTag_"));
		String script = URLDecoder.decode(find(tag, "unescape\\('([^']*)'\\)"), "UTF-8");
		assertEquals("Hello, 홍길동", unb64(find(script, "KeySharpBiz.channelDecrypt\\('([^']*)'\\)")));
		// KSBizJspTagAjax: the bare Base64 cipher
		assertEquals("name2=hello world", unb64(field(page, "ajax")));
		// KSBizJspTagNX: an async span, with the callback and the span's id as context
		String nx = field(page, "nx");
		String id = find(nx, "^<span id='(NXBizTag_\\d+)'>");
		script = URLDecoder.decode(find(nx, "unescape\\('([^']*)'\\)"), "UTF-8");
		Matcher m = Pattern.compile("KeySharpBiz.channelDecryptAsync\\('([^']*)',\\{complete:complete_decrypt, context:'"
				+ id + "'\\}\\)").matcher(script);
		assertTrue(script, m.find());
		assertEquals("Bye, 홍길동", unb64(m.group(1)));

		// a post without ksbizEnc passes through unchanged
		page = send(c, "/result.jsp", "name1=" + url("평문"));
		assertTrue(page, page.contains("not decrypted"));
		assertEquals("평문", field(page, "name1"));
	}

	@Test
	public void newKeyExchangeChannelAndListener() throws Exception {
		HttpClient c = client();
		String serverRandom = send(c, "/channel", "msg=" + url(b64(new byte[37])));
		assertTrue(serverRandom, unb64bytes(serverRandom).length > 0);
		String serverFinished = send(c, "/channel", "msg=" + url(b64(new byte[229])));
		assertTrue(serverFinished, unb64bytes(serverFinished).length > 0);
		// a third message is out of order
		assertEquals("error -10601", send(c, "/channel", "msg=" + url(b64(new byte[37]))));

		KSBiz_v2 ksobj = channelObj;
		String form = b64("name1=" + url("홍길동") + "&name2=" + url("a b"));
		String cipher = ksobj.symEnCrypt(form);
		assertEquals(form, ksobj.symDeCrypt(cipher));
		// KSBizHttpServletRequestNew URL-decodes the field once more after the container (:64)
		assertEquals("홍길동|a b", send(c, "/channel/read", "ksbizEnc=" + url(url(cipher))));

		// the listener resets KSBIZ_OBJ when the session ends: its channel key is gone
		send(c, "/logout.jsp", null);
		// a session without KSBIZ_OBJ reads no fields, and the page still answers
		assertEquals("null|null", send(c, "/channel/read", "ksbizEnc=" + url(url(cipher))));
		try {
			ksobj.symEnCrypt(form);
			fail("channel still open");
		} catch (KSBizException e) {
			assertEquals(-9011, e.getErrorCode());
		}
	}

	@Test
	public void oldKeyExchange() throws Exception {
		KSBiz_v2 client = KSBizTestSupport.initialised();
		KSBiz_v2 server = KSBizTestSupport.initialised();
		String clientMsg = client.clientInit();
		String serverMsg = server.serverFinal(clientMsg);
		client.clientFinal(serverMsg);
		assertTrue(client.getErrorMsg(), client.getErrorCode() >= 0);
		String text = "account=1234-5678&memo=" + "가나다라마바사아자차카타파하".repeat(5);
		assertEquals(text, server.decrypt(client.encrypt(text)));
		server.serverFinal(null);
		assertEquals(-10092, server.getErrorCode());
	}

	@Test
	public void nxHandler() throws Exception {
		HttpClient c = client();
		JSONObject error = new JSONObject(send(c, "/nx?cmd=decrypt", "{\"data\":\"\"}")).getJSONObject("error");
		assertEquals("11 Not_Inited", error.getString("code") + " " + error.getString("message"));

		JSONObject init = new JSONObject(send(c, "/nx?cmd=init", "")).getJSONObject("data");
		assertTrue(unb64bytes(init.getString("nonce")).length > 0);
		String sid = init.getString("sid");
		JSONObject enc = new JSONObject(send(c, "/nx?cmd=encrypt",
				new JSONObject().put("sid", sid).put("data", "계좌 1234").toString()));
		String cipher = enc.getJSONObject("data").getString("data");
		JSONObject dec = new JSONObject(send(c, "/nx?cmd=decrypt", new JSONObject().put("data", cipher).toString()));
		assertEquals("계좌 1234", dec.getJSONObject("data").getString("data"));
	}

	// helpers

	static HttpServlet servlet(Page page) {
		return new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				String out;
				try {
					out = page.run(req);
				} catch (KSBizException e) {
					out = "error " + e.getErrorCode();
				} catch (Exception e) {
					throw new IOException(e);
				}
				resp.setContentType("text/plain;charset=UTF-8");
				resp.getWriter().print(out);
			}
		};
	}

	static HttpClient client() {
		return HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	}

	/** GET, or a POST of the body (a form, or JSON for /nx). */
	static String send(HttpClient c, String path, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path));
		if (body != null) {
			b.header("Content-Type", path.startsWith("/nx") ? "application/json" : "application/x-www-form-urlencoded")
					.POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8));
		}
		HttpResponse<String> r = c.send(b.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	/** the content of the page's element with that id */
	static String field(String page, String id) {
		return find(page, "id=\"" + id + "\">(.*?)</(?:span|div)>");
	}

	static String find(String text, String regex) {
		Matcher m = Pattern.compile(regex, Pattern.MULTILINE | Pattern.DOTALL).matcher(text);
		assertTrue(regex + " in " + text, m.find());
		return m.group(1);
	}

	static String url(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static String b64(String s) {
		return b64(s.getBytes(StandardCharsets.UTF_8));
	}

	static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	static byte[] unb64bytes(String s) {
		return Base64.getDecoder().decode(s.trim());
	}

	static String unb64(String s) {
		return new String(unb64bytes(s), StandardCharsets.UTF_8);
	}
}
