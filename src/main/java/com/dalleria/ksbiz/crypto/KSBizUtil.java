package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class KSBizUtil {
    // XOR key used by makeCodecData
    public static byte[] codec_seed = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public KSBizUtil() {
    }

    public static void saveFile(File file, byte[] data) throws KSBizException {
        try {
            FileOutputStream out = new FileOutputStream(file, false);
            out.write(data);
            out.close();
        } catch (IOException e) {
            throw new KSBizException("IOException : " + e.getMessage());
        }
    }

    public static void saveFile(String path, byte[] data) throws KSBizException {
        File file = new File(path);
        saveFile(file, data);
    }

    public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
        FileOutputStream out = new FileOutputStream(path, append);
        out.write(data);
        out.close();
    }

    public static void saveFile(String path, byte[] data, int offset, int length) throws IOException {
        FileOutputStream out = new FileOutputStream(path, true);
        out.write(data, offset, length);
        out.close();
    }

    public static byte[] readFile(File file) throws KSBizException {
        byte[] data = new byte[(int)file.length()];

        try {
            FileInputStream in = new FileInputStream(file);
            in.read(data);
            in.close();
            return data;
        } catch (IOException e) {
            throw new KSBizException("IOException occured : " + e.getMessage());
        }
    }

    public static byte[] readFile(String path) throws KSBizException {
        File file = new File(path);
        return readFile(file);
    }

    public static boolean deleteDirectory(File directory) {
        if (!directory.exists()) {
            return false;
        } else {
            File[] files = directory.listFiles();

            for(int index = 0; index < files.length; ++index) {
                if (files[index].isDirectory()) {
                    File child = new File(files[index].getPath());
                    deleteDirectory(child);
                } else {
                    files[index].delete();
                }

                files[index].delete();
            }

            return directory.delete();
        }
    }

    // Converts six ASCII digits (YYMMDD) into a day count
    public static int getTimeNum(byte[] time) {
        int[] daysBeforeMonth = new int[]{0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int pos = 0;
        int year = time[pos++];
        year -= 48;
        year *= 10;
        year += time[pos++] - 48;
        int month = time[pos++];
        month -= 48;
        month *= 10;
        month += time[pos++] - 48;
        int day = time[pos++];
        day -= 48;
        day *= 10;
        day += time[pos++] - 48;
        int days = year * 365 + daysBeforeMonth[month - 1];
        days += day;
        if (month > 2) {
            days += year / 4 + 1;
        } else {
            days += (year + 3) / 4;
        }

        return days;
    }

    public static byte[] encryptSeed(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        int length = data.length;
        int padLength = 16 - length % 16;
        byte[] padded = new byte[length + padLength];
        System.arraycopy(data, 0, padded, 0, length);

        try {
            for(int index = 0; index < padLength; ++index) {
                padded[length + index] = (byte)padLength;
            }

            KSBizSeed seed = new KSBizSeed();
            result = seed.CBCEncrypt(padded, key, iv);
        } catch (KSBizException e) {
            KSBizLogger.log(e);
        }

        return result;
    }

    public static byte[] decryptSeed(byte[] data, byte[] key, byte[] iv) {
        KSBizSeed seed = null;
        byte[] result = null;

        try {
            seed = new KSBizSeed();
            byte[] decrypted = seed.CBCDecrypt(data, key, iv);
            int padLength = decrypted[decrypted.length - 1];
            if (padLength > 16) {
                KSBizLogger.log("invalid padding");
                return null;
            }

            result = new byte[decrypted.length - padLength];
            System.arraycopy(decrypted, 0, result, 0, decrypted.length - padLength);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static byte[] encryptSeedNoPadding(byte[] data, byte[] key, byte[] iv) {
        byte[] result = null;
        int length = data.length;
        if (length % 16 != 0) {
            KSBizLogger.log("invalid block size!!!!");
            return null;
        } else {
            try {
                KSBizSeed seed;
                result = (seed = new KSBizSeed()).CBCEncrypt(data, key, iv);
            } catch (KSBizException e) {
                KSBizLogger.log(e);
            }

            return result;
        }
    }

    public static byte[] decryptSeedNoPadding(byte[] data, byte[] key, byte[] iv) {
        KSBizSeed seed = null;
        byte[] result = null;

        try {
            result = (seed = new KSBizSeed()).CBCDecrypt(data, key, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String encodeHex(byte[] data, int offset, int length) {
        return KSBizHex.encode(data, offset, length);
    }

    public static byte[] decodeHex(String hex) {
        return KSBizHex.decode(hex);
    }

    public static String encodePEM(String type, byte[] data) throws KSBizException {
        return KSBizPem.encode(type, data);
    }

    public static byte[] encodePEM(String pem) throws Exception {
        return KSBizPem.decode(pem);
    }

    public static int diffTime(byte[] from, byte[] to) {
        int toDays = getTimeNum(to);
        int fromDays = getTimeNum(from);
        return toDays - fromDays;
    }

    public static byte[] intToByte(int value) {
        byte[] result = new byte[4];
        result[0] = (byte)(value >>> 24);
        result[1] = (byte)(value >>> 16);
        result[2] = (byte)(value >>> 8);
        result[3] = (byte)value;
        return result;
    }

    public static int byteToInt(byte[] data) {
        return byteToInt(data, 0);
    }

    public static int byteToInt(byte[] data, int offset) {
        int value = 0;

        for(int index = 0; index < 4; ++index) {
            value <<= 8;
            value |= data[offset + index] & 255;
        }

        return value;
    }

    public static int byteToIntNum(byte[] data) {
        int value = 0;

        for(int index = 0; index < data.length; ++index) {
            value <<= 8;
            value |= data[index] & 255;
        }

        return value;
    }

    public static char forDigit(int digit, int radix) {
        if (digit < radix && digit >= 0) {
            if (radix >= 2 && radix <= 36) {
                return digit < 10 ? (char)(48 + digit) : (char)(87 + digit);
            } else {
                return '\u0000';
            }
        } else {
            return '\u0000';
        }
    }

    public static boolean isISOControl(char ch) {
        return ch <= 159 && (ch <= 31 || ch >= 127);
    }

    public static char[] utf8_2_uni(byte[] data, int length) {
        char[] chars = new char[(length << 1) + 2];
        int count = 0;

        for(int index = 0; index < length; ++index) {
            if ((data[index] & 128) == 0) {
                chars[count] = (char)data[index];
                ++count;
            } else if ((data[index] & 224) == 192) {
                chars[count] = (char)(((char)((data[index] & 31) << 6) & '\uffc0') + (data[index + 1] & 63));
                ++count;
                ++index;
            } else if ((data[index] & 240) == 224) {
                chars[count] = (char)(((char)((data[index] & 15) << 12) & '\uf000') + ((char)((data[index + 1] & 63) << 6) & '\uffc0') + (data[index + 2] & 63));
                ++count;
                index += 2;
            } else {
                chars[count] = 63;
                ++count;
            }
        }

        count += 2;
        chars[count - 1] = 0;
        chars[count - 2] = 0;
        char[] result = new char[count - 1];
        System.arraycopy(chars, 0, result, 0, count - 1);
        return result;
    }

    public static boolean bytesCmp(byte[] first, byte[] second) {
        int length = first.length;
        if (length != second.length) {
            return false;
        } else {
            for(int index = 0; index < length; ++index) {
                if (first[index] != second[index]) {
                    return false;
                }
            }

            return true;
        }
    }

    public static boolean bytesCompare(byte[] pattern, byte[] data, int offset) {
        for(int index = 0; index < pattern.length; ++index) {
            if (pattern[index] != data[offset + index]) {
                return false;
            }
        }

        return true;
    }

    public static byte[] makeCodecData(byte[] data, int length) {
        int index = 0;
        int seedIndex = 0;
        byte[] result = new byte[length];

        while(index < length) {
            if (seedIndex >= codec_seed.length) {
                seedIndex = 0;
            }

            result[index] = (byte)(data[index] ^ codec_seed[seedIndex]);
            ++index;
            ++seedIndex;
        }

        return result;
    }

    public static String getVersion() {
        return "Ver 1.1.0";
    }
}
