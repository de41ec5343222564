/*
 * Converts between byte arrays and hexadecimal text. encode walks the input in rows of 16 bytes
 * and writes two digits per byte. The case of those digits is set by k, and when kk is 1 or 2 the
 * bytes are separated by a space or a colon. The named encode methods each fix those two flags.
 * decode turns pairs of ASCII hex digits back into bytes, and the String overload goes through it.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizHex {

    public static String encode(byte[] input, int k, int kk) {
        StringBuffer ret = new StringBuffer(256);
        int len = input.length;
        // The loop runs space_n + 1 times, so when len is a multiple of 16, or zero, the final row
        // has len_m of 0 and appends nothing; for example, len 32 gives rows of 16, 16 and 0
        // bytes.
        int space_n = len / 16;
        for (int i = 0; i <= space_n; i++) {
            StringBuffer tmp = new StringBuffer(83);
            int len_m = Math.min(16, len - (i << 4));
            for (int j = 0; j < len_m; j++) {
                char hex1;
                char hex2;
                // (i << 4) + j is the absolute byte index, and masking with 0xf after the shift
                // drops the sign bits of negative bytes.
                hex1 = KSBizUtil.forDigit((input[(i << 4) + j] >> 4) & 0xf, 16);
                hex2 = KSBizUtil.forDigit((input[(i << 4) + j]) & 0xf, 16);
                if (k == 0) {
                    tmp.append(Character.toLowerCase(hex1));
                    tmp.append(Character.toLowerCase(hex2));
                } else {
                    tmp.append(Character.toUpperCase(hex1));
                    tmp.append(Character.toUpperCase(hex2));
                }
                // kk of 1 adds spaces, 2 adds colons and any other value adds nothing; for
                // example, {0x0A, 0xFF} with k 1 and kk 2 gives 0A:FF.
                if ((kk == 1) || (kk == 2)) {
                    // no separator after the very last byte
                    if (((i << 4) + j) != (len - 1)) {
                        if (kk == 1) {
                            tmp.append(" ");
                        } else {
                            tmp.append(":");
                        }
                    }
                }
            }
            ret.append(tmp.toString());
        }
        return ret.toString();
    }

    public static String encodeUpper(byte[] input) {
        return encode(input, 1, 0);
    }

    public static String encodeLower(byte[] input) {
        return encode(input, 0, 0);
    }

    public static String encodeUpperSpace(byte[] input) {
        return encode(input, 1, 1);
    }

    public static String encodeUpperSpace_2(byte[] input) {
        return encode(input, 1, 2);
    }

    public static String encodeLowerSpace(byte[] input) {
        return encode(input, 0, 1);
    }

    public static byte[] decode(byte[] input) {
        int len = input.length;
        // Odd-length input cannot form whole digit pairs, so it yields null rather than a partial
        // array.
        if (len % 2 == 1) {
            return null;
        }
        byte[] output = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            byte c;
            byte c2;
            // Digits are sorted only by comparing against 'a' and 'A', with no validation: "3F"
            // gives ('3' - '0') << 4 = 0x30 plus 'F' - 'A' + 10 = 15, which makes 0x3F.
            if (input[i] >= 'a') {
                c = (byte) (input[i] - 'a' + 0xa << 4);
            } else {
                if (input[i] >= 'A') {
                    c = (byte) (input[i] - 'A' + 0xa << 4);
                } else {
                    c = (byte) (input[i] - '0' << 4);
                }
            }
            if (input[i + 1] >= 'a') {
                c2 = (byte) (input[i + 1] - 'a' + 0xa);
            } else {
                if (input[i + 1] >= 'A') {
                    c2 = (byte) (input[i + 1] - 'A' + 0xa);
                } else {
                    c2 = (byte) (input[i + 1] - '0');
                }
            }
            output[i / 2] = (byte) (c + c2);
        }
        return output;
    }

    public static byte[] decode(String input) {
        // getBytes uses the platform default charset.
        return decode(input.getBytes());
    }

}
