/*
 * Checks genMacKey and digestHmac against the JDK's HmacSHA1, and both HMAC classes with a key
 * longer than the 64-byte block.
 */
package com.dalleria.ksbiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;

import com.dalleria.ksbiz.crypto.KSBizHmacSha;
import com.dalleria.kscvr.KSHmacSha;

public class KSBizHmacTest {

	@Test
	public void macKeyAndHmacSha1() throws Exception {
		// A bare instance with no settings initialised serves these calls.
		KSBiz_v2 ks = new KSBiz_v2();
		String sid = "0123456789abcdefghij";
		byte[] text = "결제 금액=10000".getBytes(StandardCharsets.UTF_8);

		// Expected key: the first 10 bytes of SHA-1 over sid as 20 lower-case hex characters, used
		// as ASCII key bytes.
		StringBuilder hex = new StringBuilder();
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(sid.getBytes());
		for (int i = 0; i < 10; i++) {
			hex.append(String.format("%02x", sha1[i]));
		}
		byte[] key = ks.genMacKey(sid);
		assertEquals(hex.toString(), new String(key));

		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key, "HmacSHA1"));
		byte[] expected = mac.doFinal(text);
		assertArrayEquals(expected, ks.digestHmac(text, key));
		// Given the session string instead of the key, digestHmac must give the same MAC.
		assertArrayEquals(expected, ks.digestHmac(text, sid));

		// a key longer than the 64-byte block is hashed first
		byte[] longKey = new byte[100];
		mac.init(new SecretKeySpec(longKey, "HmacSHA1"));
		expected = mac.doFinal(text);
		KSBizHmacSha hmac = new KSBizHmacSha(longKey);
		hmac.update(text);
		assertArrayEquals(expected, hmac.doFinal());
		KSHmacSha older = new KSHmacSha(longKey);
		older.update(text);
		assertArrayEquals(expected, older.doFinal());

		// Errors return an empty array and set the code.
		assertEquals(0, ks.digestHmac(null, key).length);
		assertEquals(-10307, ks.getErrorCode());
		ks.digestHmac(text, new byte[5]);
		assertEquals(-10308, ks.getErrorCode());
	}
}
