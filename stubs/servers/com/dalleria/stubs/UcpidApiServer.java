package com.dalleria.stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the UCPID REST API of the KFTC certificate service ("yeskey" certapi), which
 * KSBiz_v2.ucpid_Set_Oauth / ucpid_Set_UCPID reach through com.dalleria.ksbiz.ucpid.ucpidAPIHandler.
 * Written from that client's code:
 * <ul>
 * <li>POST /oauth/2.0/api/token, form body client_id, client_secret, scope, grant_type, server_id, reissue:
 * a known client id with its secret, scope "ucpid" and grant_type "client_credentials" gets
 * {"access_token":...,"token_type":"Bearer",...}.</li>
 * <li>POST /v1/ucpid/ucpid-info, header "Authorization: Bearer &lt;token&gt;", JSON body whose values are
 * URL-encoded: ucpid_request_info (Base64 or URL-safe Base64 CMS SignedData of the person), cp_code,
 * ucpid_nonce. The person is looked up by the subject DN of the signer certificate in the SignedData,
 * and the reply carries dn, ci, ci2, ci_update, di, real_name, gender, national_info, birth_date.</li>
 * <li>Errors: a non-200 status with {"err_code":"9000xx"|"5000xx","err_msg":...}.</li>
 * </ul>
 * Its data: clients (client id → secret) and persons (signer subject DN → values). From a file:
 * <pre>
 * client.&lt;client_id&gt;=&lt;client_secret&gt;
 * person.&lt;n&gt;.dn=&lt;subject DN as X500Name prints it, e.g. CN=홍길동,OU=personal,O=yessign,C=KR&gt;
 * person.&lt;n&gt;.ci=...   (and ci2, ci_update, di, real_name, gender, national_info, birth_date)
 * </pre>
 * Start: {@code java com.dalleria.stubs.UcpidApiServer <port> <data.properties>}; bound to 127.0.0.1.
 */
public class UcpidApiServer {

	public final Map<String, String> clients = new ConcurrentHashMap<>();
	public final Map<String, Map<String, String>> persons = new ConcurrentHashMap<>();
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;

	public UcpidApiServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/2.0/api/token", this::token);
		server.createContext("/v1/ucpid/ucpid-info", this::ucpidInfo);
	}

	public UcpidApiServer start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Loads client.* and person.* entries as described at the top. */
	public void load(Properties p) {
		for (String k : p.stringPropertyNames()) {
			if (k.startsWith("client.")) {
				clients.put(k.substring(7), p.getProperty(k));
			} else if (k.startsWith("person.") && k.endsWith(".dn")) {
				String prefix = k.substring(0, k.length() - 2);
				Map<String, String> values = new HashMap<>();
				for (String f : p.stringPropertyNames()) {
					if (f.startsWith(prefix)) {
						values.put(f.substring(prefix.length()), p.getProperty(f));
					}
				}
				persons.put(p.getProperty(k), values);
			}
		}
	}

	private void token(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : read(ex).split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				form.put(dec(pair.substring(0, i)), dec(pair.substring(i + 1)));
			}
		}
		String id = form.getOrDefault("client_id", "");
		if (!"POST".equals(ex.getRequestMethod())) {
			error(ex, 405, "900201", "method not allowed");
		} else if (id.isEmpty()) {
			error(ex, 400, "900003", "client_id is missing");
		} else if (!form.getOrDefault("client_secret", "").equals(clients.get(id))) {
			error(ex, 401, "900005", "invalid client_id or client_secret");
		} else if (!"ucpid".equals(form.get("scope"))) {
			error(ex, 400, "900006", "unsupported scope");
		} else if (!"client_credentials".equals(form.get("grant_type"))) {
			error(ex, 400, "900007", "unsupported grant_type");
		} else {
			byte[] t = new byte[24];
			random.nextBytes(t);
			String token = Base64.getUrlEncoder().withoutPadding().encodeToString(t);
			tokens.add(token);
			JSONObject o = new JSONObject();
			o.put("access_token", token);
			o.put("token_type", "Bearer");
			o.put("expires_in", 3600);
			o.put("scope", "ucpid");
			o.put("api_tran_id", tranId());
			o.put("server_id", form.getOrDefault("server_id", ""));
			reply(ex, 200, o);
		}
	}

	private void ucpidInfo(HttpExchange ex) throws IOException {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		String body = read(ex);
		if (auth == null || !auth.startsWith("Bearer ")) {
			error(ex, 401, "900001", "Authorization header is missing");
			return;
		}
		if (!tokens.contains(auth.substring(7))) {
			error(ex, 401, "900101", "invalid access token");
			return;
		}
		JSONObject req;
		try {
			req = new JSONObject(body);
		} catch (Exception e) {
			error(ex, 400, "500001", "request is not JSON");
			return;
		}
		String info = dec(req.optString("ucpid_request_info", ""));
		String cpCode = dec(req.optString("cp_code", ""));
		if (info.isEmpty()) {
			error(ex, 400, "500002", "ucpid_request_info is missing");
			return;
		}
		if (cpCode.length() != 12) {
			error(ex, 400, "500007", "cp_code must be 12 characters");
			return;
		}
		if (dec(req.optString("ucpid_nonce", "")).isEmpty()) {
			error(ex, 400, "500005", "ucpid_nonce is missing");
			return;
		}
		String dn;
		try {
			dn = signerDn(Base64.getMimeDecoder().decode(info.replace('-', '+').replace('_', '/')));
		} catch (Exception e) {
			error(ex, 400, "500003", "ucpid_request_info is not a SignedData: " + e.getMessage());
			return;
		}
		Map<String, String> person = persons.get(dn);
		if (person == null) {
			error(ex, 400, "500204", "no person for the certificate " + dn);
			return;
		}
		JSONObject o = new JSONObject();
		o.put("api_tran_id", tranId());
		o.put("dn", dn);
		for (String k : new String[] { "ci", "ci2", "di", "real_name", "birth_date" }) {
			o.put(k, person.getOrDefault(k, ""));
		}
		for (String k : new String[] { "ci_update", "gender", "national_info" }) {
			o.put(k, Integer.parseInt(person.getOrDefault(k, "0")));
		}
		reply(ex, 200, o);
	}

	/** Subject DN of the certificate of the first signer of a CMS SignedData. */
	static String signerDn(byte[] der) throws Exception {
		CMSSignedData sd = new CMSSignedData(der);
		SignerInformation si = sd.getSignerInfos().getSigners().iterator().next();
		@SuppressWarnings("unchecked")
		X509CertificateHolder h = (X509CertificateHolder) sd.getCertificates().getMatches(si.getSID()).iterator().next();
		return h.getSubject().toString();
	}

	private String tranId() {
		return "T" + Long.toString(System.nanoTime(), 36).toUpperCase();
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String read(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void error(HttpExchange ex, int status, String code, String msg) throws IOException {
		JSONObject o = new JSONObject();
		o.put("err_code", code);
		o.put("err_msg", msg);
		reply(ex, status, o);
	}

	private static void reply(HttpExchange ex, int status, JSONObject o) throws IOException {
		byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		ex.getResponseBody().write(b);
		ex.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: UcpidApiServer <port> <data.properties>");
			System.exit(2);
		}
		UcpidApiServer s = new UcpidApiServer(Integer.parseInt(args[0]));
		Properties p = new Properties();
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(args[1]), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		s.load(p);
		s.start();
		System.out.println("UCPID API stand-in on http://127.0.0.1:" + s.port() + " (" + s.clients.size() + " clients, "
				+ s.persons.size() + " persons)");
	}
}
