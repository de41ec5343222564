/*
 * Prints byte arrays to standard output as a hex dump with 16 bytes per row: uppercase hex pairs
 * each followed by a colon, then a printable-character column. The tagged overloads first print a
 * label and byte count, and the range overload copies the slice before dumping it.
 */
package com.dalleria.kscvr;

/**
 * Debug
 * 
 * 
 */
public class KSDebug {
    public static void printHex(String tag, byte[] data) {
        System.out.println("[" + tag + "] " + data.length + " bytes");
        printHex(data);
    }

    public static void printHex(String tag, byte[] data, int offset, int len) {
        System.out.println("[" + tag + "] " + len + " bytes");
        byte[] temp = new byte[len];

        System.arraycopy(data, offset, temp, 0, len);
        printHex(temp);
    }

    public static void printHex(byte[] data) {
        int len = data.length;
        int lines = len / 16;
        char c1, c2; 
        
        StringBuffer sb; 
        int charspace = 0;
        
        System.out.println("-------------------------------------------------------------------");
        System.out.println("01:02:03:04:05:06:07:08:09:10:11:12:13:14:15:16:   1234567890123456");
        System.out.println("================================================   ================");
        // The loop runs lines+1 times, so a length that is a multiple of 16 ends with a row of
        // padding only; for example, 32 bytes gives three rows.
        for (int i=0;i<=lines;i++) { 
            sb = new StringBuffer(83);
            charspace = Math.min(16, len-(i<<4));
            for (int j=0;j<charspace;j++) {
                c1 = Character.forDigit((data[(i<<4)+j] >> 4) & 0xf, 16);
                c2 = Character.forDigit(data[(i<<4)+j] & 0xf, 16);
                sb.append(Character.toUpperCase(c1));
                sb.append(Character.toUpperCase(c2));
                sb.append(':');
            } 
            
            for (int j=16;j>=charspace; j--)
                sb.append("   ");
            
            for (int j=0; j<charspace; j++) {
                // Negative bytes widen to chars at or above 0xFF80, which are not ISO control
                // codes, so they are appended as-is.
                if (Character.isISOControl((char)data[(i<<4)+j]))
                    sb.append('.');
                else sb.append((char)data[(i<<4)+j]);
            } 
            
            System.out.println(sb);
        } 
        System.out.println("-------------------------------------------------------------------\n");
    }
}
