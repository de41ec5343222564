/*
 * Converts between bytes and hex text. encode writes two hex digits per byte, in lower or upper
 * case and optionally space-separated, and decode turns pairs of hex characters back into bytes.
 * The four encode wrappers fix the case and spacing flags.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizUtil;

public class KSHex
{
	/**
	 * Builds the text in 16-byte rows but appends them without breaks, so the result is one line.
	 * A length that is a multiple of 16 ends with an empty row. upperCase 0 means lower case, any
	 * other value upper case, and spacing is used only when space is 1. For example, {0x0A, 0xFF}
	 * with (1, 1) gives "0A FF".
	 */
	public static String encode(byte[] org, int upperCase, int space)
	{
		int j, i, round, byteLength = org.length, rowCount = byteLength / 16;
		StringBuffer buffer = new StringBuffer(256);
		
		for(j = 0; j <= rowCount; j++) {
			StringBuffer temp = new StringBuffer(83);
			round = (j << 4);
			int roundCount = Math.min(16, (byteLength - round));
			
			for(i = 0; i < roundCount; i++) {
				
				char first = KSBizUtil.forDigit((int)(org[round + i] >> 4) & 0xf, 16);
				char second = KSBizUtil.forDigit((int)org[round + i] & 0xf, 16);
				if(upperCase == 0)
				{
					temp.append(Character.toLowerCase(first));
					temp.append(Character.toLowerCase(second));
				}
				else
				{
					temp.append(Character.toUpperCase(first));
					temp.append(Character.toUpperCase(second));
				}
				// no separator after the last byte
				if(space == 1 && round + i != byteLength - 1) temp.append(" ");
			}
			buffer.append(temp.toString());
		}
		return buffer.toString();
	}
	
	public static String encodeUpper(byte[] org)
	{
		return encode(org, 1, 0);
	}
	public static String encodeLower(byte[] org)
	{
		return encode(org, 0, 0);
	}
	public static String encodeUpperSpace(byte[] org)
	{
		return encode(org, 1, 1);
	}
	public static String encodeLowerSpace(byte[] org)
	{
		return encode(org, 0, 1);
	}
		
	public static byte[] decode(byte[] orgHex)
	{
		int length = orgHex.length;
		
		// An odd number of characters cannot form byte pairs, so it returns null.
		if(length % 2 == 1) return null;
		
		byte[] decodeResult = new byte[length / 2];
		int first, second;
		
		for(int i = 0; i < length; i += 2)
		{
			// A character at or above 'a' counts as a-f, one at or above 'A' counts as A-F, and
			// anything else counts as a digit. For example, "1f" gives 0x10 + 0x0F = 0x1F.
			first = (orgHex[i] >= 97)? (orgHex[i] - 97 + 10) << 4 : (orgHex[i] >= 65)? (orgHex[i] - 65 + 10) << 4 : (orgHex[i] - 48) << 4;
			second = (orgHex[i + 1] >= 97)? (orgHex[i + 1] - 97 + 10) : (orgHex[i + 1] >= 65)? (orgHex[i + 1] - 65 + 10) : (orgHex[i + 1] - 48);

			decodeResult[i / 2] = (byte) (first + second);
		}
		
		return decodeResult;
	}
		
	public static byte[] decode(String orgHex)
	{
		return decode(orgHex.getBytes());
	}
}
