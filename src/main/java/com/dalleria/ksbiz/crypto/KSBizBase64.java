package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import java.util.Base64;

public class KSBizBase64 {

	// RFC 4648 Base64 ('+', '/', '=' padding), no line breaks
	public static byte[] encode(byte[] input) {
		return Base64.getEncoder().encode(input);
	}

	// line breaks and other characters outside the alphabet are skipped
	public static byte[] decode(String input) throws KSBizException {
		try {
			return Base64.getMimeDecoder().decode(input);
		} catch (IllegalArgumentException e) {
			throw new KSBizException("KSBizBase64.decode() : " + e.getMessage(), -10054);
		}
	}
}
