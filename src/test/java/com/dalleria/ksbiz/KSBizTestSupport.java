package com.dalleria.ksbiz;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Test support: the settings file of the native stand-in (named by KSBIZ_CONF, set by the pom),
 * and the start of tests behind the licence check.
 */
public final class KSBizTestSupport {

	public static final File WORK = new File("target/test-work");

	private KSBizTestSupport() {
	}

	/** Writes the settings file: the defaults, then the given key/value pairs. */
	public static void conf(String... keyValues) throws IOException {
		// Insertion order keeps the defaults first; a pair with an existing key replaces its value
		// in place.
		Map<String, String> m = new LinkedHashMap<>();
		m.put("paramName", "ksbizEnc");
		m.put("certValidityOpt", "0");
		m.put("envValidityOpt", "0");
		m.put("xc3SupportOpt", "0");
		// keyValues must come in pairs, or keyValues[i + 1] throws.
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		StringBuilder sb = new StringBuilder();
		m.forEach((k, v) -> sb.append(k).append('=').append(v).append('\n'));
		// KSBIZ_CONF must be set and must name a file inside a directory, or this line or the next
		// one throws.
		File f = new File(System.getenv("KSBIZ_CONF"));
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		// Tests write their files under WORK right after conf(), so it is made here.
		WORK.mkdirs();
	}

	/**
	 * Tests begin behind the licence check: the test's own code marks the library as
	 * initialised, after which libInit() takes that path and returns.
	 */
	public static KSBiz_v2 initialised() throws Exception {
		setInitialised(true);
		KSBiz_v2 ks = new KSBiz_v2();
		ks.libInit();
		return ks;
	}

	public static void setInitialised(boolean value) throws Exception {
		Field e = KSBiz_v2.class.getDeclaredField("e");
		e.setAccessible(true);
		e.set(null, value);
	}

	/** A certificate store under WORK holding one CRL where the CRL checks look for it: crl/<sha1 hex of the CRL DP>/cert.crl. */
	public static File crlStore(String name, String crlDp, byte[] crl) throws Exception {
		File store = new File(WORK, name);
		StringBuilder sha1 = new StringBuilder();
		// A lower-case hex SHA-1 of the CRL DP string gives 40 characters, the name of the
		// directory the CRL checks look in.
		for (byte b : MessageDigest.getInstance("SHA-1").digest(crlDp.getBytes())) {
			sha1.append(String.format("%02x", b));
		}
		File dir = new File(store, "crl/" + sha1);
		dir.mkdirs();
		Files.write(new File(dir, "cert.crl").toPath(), crl);
		return store;
	}
}
