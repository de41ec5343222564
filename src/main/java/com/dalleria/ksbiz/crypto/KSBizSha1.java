/*
 * Computes SHA-1 digests incrementally: update feeds bytes and groups them into big-endian 32-bit
 * words in w, and every 16 words trigger processBlock, which mixes them into the five chaining
 * values h0 to h4. doFinal pads the message with its bit length, writes the 20-byte digest and
 * resets, so one instance can hash several messages in turn.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizSha1 {
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private int[] w = new int[80];
    private int wOff;
    private byte[] buffer = new byte[4];
    private int bufOff = 0;
    /**
     * Counts bytes fed so finish can append the message length in bits.
     */
    private long byteCount;

    public KSBizSha1() {
        reset();
    }

    private void processWord(byte[] in, int inOff) {
        int n = (in[inOff] & 0xff) << 24;
        n |= ((int)in[inOff + 1] & 0xff) << 16;
        n |= ((int)in[inOff + 2] & 0xff) << 8;
        n |= ((int)in[inOff + 3] & 0xff);
        w[ wOff++ ] = n;

        if (wOff == 16) {
            processBlock();
        }
    }

    private static void packInt(int i, byte[] out, int outOff) {
        out[outOff]     = (byte)(i >> 24);
        out[outOff + 1] = (byte)(i >>> 16);
        out[outOff + 2] = (byte)(i >>  8);
        out[outOff + 3] = (byte)i;
    }

    /**
     * out needs at least 20 bytes from outOff; the reset after output makes the instance reusable.
     */
    public int doFinal(byte[] out, int outOff) {
        finish();

        packInt(h0, out, outOff);
        packInt(h1, out, outOff + 4);
        packInt(h2, out, outOff + 8);
        packInt(h3, out, outOff + 12);
        packInt(h4, out, outOff + 16);

        reset();
        return 20;
    }

    public void reset() {
        byteCount = 0;
        bufOff = 0;

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        h0 = 0x67452301;
        h1 = 0xefcdab89;
        h2 = 0x98badcfe;
        h3 = 0x10325476;
        h4 = 0xc3d2e1f0;
        wOff = 0;

        for (int i = 0; i != w.length; i ++) {
            w[i] = 0;
        }
    }

    private static int rotateLeft(int x, int n) {
        return (x << n) | (x >>> (32 - n));
    }

    private void processBlock() {
        for (int i = 16; i <= 79; i++) {
            // Expands the 16 loaded words to 80 before the four 20-round stages, each with its own
            // function and constant.
            w[i] = rotateLeft(w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16], 1);
        }

        int a = h0;
        int b = h1;
        int c = h2;
        int d = h3;
        int e = h4;

        for (int i = 0; i <= 19; i++) {
            int t = rotateLeft(a, 5) + ((b & c) | (~b & d)) + e + w[i] + 0x5a827999;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 20; i <= 39; i++) {
            int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + w[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 40; i <= 59; i++) {
            int t = rotateLeft(a, 5) + ((b & c) | (b & d) | (c & d)) + e + w[i] + 0x8f1bbcdc;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        for (int i = 60; i <= 79; i++) {
            int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + w[i] + 0xca62c1d6;
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = t;
        }

        h0 += a;
        h1 += b;
        h2 += c;
        h3 += d;
        h4 += e;
        wOff = 0;

        // Clearing w after each block keeps unused slots zero, which finish relies on for the
        // words between the padding and the length.
        for (int i = 0; i != w.length; i++) {
            w[i] = 0;
        }
    }

    public void update(byte in) {
        buffer[bufOff++] = in;
        if (bufOff == buffer.length) {
            processWord(buffer, 0);
            bufOff = 0;
        }
        byteCount ++;
    }

    public void update(byte[] in, int inOff, int len) {
        // First completes any partly filled word byte by byte, so the whole-word loop below always
        // starts on a word boundary.
        for (; bufOff != 0 && len > 0; len--) {
            update(in[inOff]);
            inOff++;
        }

        int length = buffer.length;
        // Whole words go straight from the input, and byteCount is added here because processWord
        // bypasses update(byte); the strict > leaves a final exact word to the byte loop, with the
        // same result.
        while (len > length) {
            processWord(in, inOff);
            inOff += length;
            len -= length;
            byteCount += length;
        }

        for (; len > 0; len--) {
            update(in[inOff]);
            inOff++;
        }
    }

    public void finish() {
        // The length is taken before padding; e.g. a 3-byte message gives 24, and the 0x80 byte
        // then completes its first word.
        long bitLength = byteCount << 3;
        update((byte)(128));
        while (bufOff != 0) {
            update((byte)0);
        }

        KSBizSha1 sha = this;
        // With more than 14 words used there is no room for the 64-bit length in words 14 and 15,
        // so an extra block is processed first.
        if (sha.wOff > 14) {
            sha.processBlock();
        }

        sha.w[14] = (int)(bitLength >>> 32);
        sha.w[15] = (int)bitLength;
        processBlock();
    }

    /**
     * Hashes one array in a single call; any bytes already fed by update are included in the
     * digest.
     */
    public byte[] digest(byte[] in) {
        byte[] out = new byte[20];
        update(in, 0, in.length);
        doFinal(out, 0);

        return out;
    }

    public void digestOut(byte[] out, byte in[]) {
        update(in, 0, in.length);
        doFinal(out, 0);
    }
}
