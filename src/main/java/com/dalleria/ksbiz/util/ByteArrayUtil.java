package com.dalleria.ksbiz.util;

public class ByteArrayUtil {

	// value as a big-endian field of len bytes
	public static byte[] getHexArrayByte(int value, int len) {
		byte[] out = new byte[len];
		for (int i = len - 1; i >= 0; i--) {
			out[i] = (byte) value;
			value >>>= 8;
		}
		return out;
	}
}
