/*
 * Computes a 32-byte hash digest, fed incrementally through the update methods and read out with
 * doFinal, or computed in one call with digest or digestOut. Input bytes are gathered four at a
 * time into big-endian words in w. Each run of 16 words triggers processBlock, which expands the
 * schedule, runs 64 mixing rounds and folds the result into the eight state words h0 to h7. finish
 * appends a 0x80 byte, zero bytes and the 64-bit bit length before the final block. doFinal then
 * writes out the state and resets everything, so the instance can be reused.
 */
package com.dalleria.ksbiz.crypto;

import java.io.Serializable;

public class KSBizSha2 implements Serializable {
    /**
     * Total bytes accepted since the last reset; finish turns it into the bit length stored in the
     * last block.
     */
    private long byteCount;
    private int h0;
    private int h1;
    private int h2;
    private int h3;
    private int h4;
    private int h5;
    private int h6;
    private int h7;
    /**
     * Slots 0 to 15 hold the current block's input words and slots 16 to 63 are refilled by
     * processBlock on every block.
     */
    private int[] w = new int[64];
    private int wIndex;
    /**
     * Holds a partial word until four bytes arrive; bufOff counts how many are held.
     */
    private byte[] buffer = new byte[4];
    private int bufOff = 0;

    public KSBizSha2() {
        reset();
    }

    /**
     * Builds a big-endian word: bytes 01 02 03 04 give 0x01020304. The lower three bytes are
     * masked with 255 so sign extension cannot spill into higher bits, and the top byte's sign
     * bits are shifted out. The sixteenth word completes a block.
     */
    protected void processWord(byte[] in, int inOff) {
        int next = inOff + 1;
        int part1 = in[inOff] << 24;
        int part2 = part1 | (in[next++] & 255) << 16;
        int part3 = part2 | (in[next++] & 255) << 8;
        int word = part3 | (in[next] & 255);
        this.w[this.wIndex] = word;
        if (++this.wIndex == 16) {
            this.processBlock();
        }

    }

    private static void packInt(int value, byte[] out, int outOff) {
        out[outOff] = (byte)(value >> 24);
        out[outOff + 1] = (byte)(value >>> 16);
        out[outOff + 2] = (byte)(value >>> 8);
        out[outOff + 3] = (byte)value;
    }

    /**
     * Slots 14 and 15 must both be free for the length, so a block with more than 14 words is
     * flushed first and the length then goes into the emptied block.
     */
    protected void processLength(long bitLength) {
        if (this.wIndex > 14) {
            this.processBlock();
        }

        this.w[14] = (int)(bitLength >>> 32);
        this.w[15] = (int)(bitLength & -1L);
    }

    /**
     * out must have 32 bytes free from outOff; the state words are written big-endian in order h0
     * to h7, then reset clears everything for the next message.
     */
    public int doFinal(byte[] out, int outOff) {
        this.finish();
        packInt(this.h0, out, outOff);
        packInt(this.h1, out, outOff + 4);
        packInt(this.h2, out, outOff + 8);
        packInt(this.h3, out, outOff + 12);
        packInt(this.h4, out, outOff + 16);
        packInt(this.h5, out, outOff + 20);
        packInt(this.h6, out, outOff + 24);
        packInt(this.h7, out, outOff + 28);
        this.reset();
        return 32;
    }

    /**
     * Clears the byte count, partial word and schedule, and reloads the fixed starting state, so
     * the next message hashes independently of the last.
     */
    public void reset() {
        this.byteCount = 0L;
        this.bufOff = 0;

        for(int index = 0; index < this.buffer.length; ++index) {
            this.buffer[index] = 0;
        }

        this.h0 = 1779033703;
        this.h1 = -1150833019;
        this.h2 = 1013904242;
        this.h3 = -1521486534;
        this.h4 = 1359893119;
        this.h5 = -1694144372;
        this.h6 = 528734635;
        this.h7 = 1541459225;
        this.wIndex = 0;

        for(int index = 0; index != this.w.length; ++index) {
            this.w[index] = 0;
        }

    }

    private static int Ch(int x, int y, int z) {
        return x & y ^ ~x & z;
    }

    private static int Maj(int x, int y, int z) {
        return x & y ^ x & z ^ y & z;
    }

    private static int bigSigma0(int x) {
        return (x >>> 2 | x << 30) ^ (x >>> 13 | x << 19) ^ (x >>> 22 | x << 10);
    }

    private static int bigSigma1(int x) {
        return (x >>> 6 | x << 26) ^ (x >>> 11 | x << 21) ^ (x >>> 25 | x << 7);
    }

    private static int[] K = new int[]{1116352408, 1899447441, -1245643825, -373957723, 961987163, 1508970993, -1841331548, -1424204075, -670586216, 310598401, 607225278, 1426881987, 1925078388, -2132889090, -1680079193, -1046744716, -459576895, -272742522, 264347078, 604807628, 770255983, 1249150122, 1555081692, 1996064986, -1740746414, -1473132947, -1341970488, -1084653625, -958395405, -710438585, 113926993, 338241895, 666307205, 773529912, 1294757372, 1396182291, 1695183700, 1986661051, -2117940946, -1838011259, -1564481375, -1474664885, -1035236496, -949202525, -778901479, -694614492, -200395387, 275423344, 430227734, 506948616, 659060556, 883997877, 958139571, 1322822218, 1537002063, 1747873779, 1955562222, 2024104815, -2067236844, -1933114872, -1866530822, -1538233109, -1090935817, -965641998};

    /**
     * Runs only on a full block of 16 words in w[0..15]; afterwards those 16 slots are zeroed and
     * wIndex restarts, which lets processLength rely on zero padding in unused slots.
     */
    protected void processBlock() {
        int x;
        for(int t = 16; t <= 63; ++t) {
            x = this.w[t - 2];
            int s1 = (x >>> 17 | x << 15) ^ (x >>> 19 | x << 13) ^ x >>> 10;
            x = this.w[t - 15];
            int s0 = (x >>> 7 | x << 25) ^ (x >>> 18 | x << 14) ^ x >>> 3;
            this.w[t] = s1 + this.w[t - 7] + s0 + this.w[t - 16];
        }

        int va = this.h0;
        int vb = this.h1;
        int vc = this.h2;
        int vd = this.h3;
        int ve = this.h4;
        int vf = this.h5;
        int vg = this.h6;
        int vh = this.h7;
        int t = 0;

        // eight rounds per pass, with the working variables rotated in place
        for(int round = 0; round < 8; ++round) {
            // t counts 0 to 63 across the passes, indexing both K and w; instead of shifting the
            // eight variables each round, each step treats a different variable as the new h, so
            // after eight steps the names line up again.
            vh += bigSigma1(ve) + Ch(ve, vf, vg) + K[t] + this.w[t];
            vd += vh;
            vh += bigSigma0(va) + Maj(va, vb, vc);
            ++t;
            vg += bigSigma1(vd) + Ch(vd, ve, vf) + K[t] + this.w[t];
            vc += vg;
            vg += bigSigma0(vh) + Maj(vh, va, vb);
            ++t;
            vf += bigSigma1(vc) + Ch(vc, vd, ve) + K[t] + this.w[t];
            vb += vf;
            vf += bigSigma0(vg) + Maj(vg, vh, va);
            ++t;
            ve += bigSigma1(vb) + Ch(vb, vc, vd) + K[t] + this.w[t];
            va += ve;
            ve += bigSigma0(vf) + Maj(vf, vg, vh);
            ++t;
            vd += bigSigma1(va) + Ch(va, vb, vc) + K[t] + this.w[t];
            vh += vd;
            vd += bigSigma0(ve) + Maj(ve, vf, vg);
            ++t;
            vc += bigSigma1(vh) + Ch(vh, va, vb) + K[t] + this.w[t];
            vg += vc;
            vc += bigSigma0(vd) + Maj(vd, ve, vf);
            ++t;
            vb += bigSigma1(vg) + Ch(vg, vh, va) + K[t] + this.w[t];
            vf += vb;
            vb += bigSigma0(vc) + Maj(vc, vd, ve);
            ++t;
            va += bigSigma1(vf) + Ch(vf, vg, vh) + K[t] + this.w[t];
            ve += va;
            va += bigSigma0(vb) + Maj(vb, vc, vd);
            ++t;
        }

        this.h0 += va;
        this.h1 += vb;
        this.h2 += vc;
        this.h3 += vd;
        this.h4 += ve;
        this.h5 += vf;
        this.h6 += vg;
        this.h7 += vh;
        this.wIndex = 0;

        for(int index = 0; index < 16; ++index) {
            this.w[index] = 0;
        }

    }

    /**
     * A completed four-byte word is handed to processWord straight away; every byte, including
     * padding added by finish, raises byteCount.
     */
    public void update(byte in) {
        this.buffer[this.bufOff++] = in;
        if (this.bufOff == this.buffer.length) {
            this.processWord(this.buffer, 0);
            this.bufOff = 0;
        }

        ++this.byteCount;
    }

    /**
     * Works in three phases: leftover bytes first complete any partial word, whole words are then
     * read directly from in while more than four bytes remain, and the tail goes through the
     * single-byte path. Example: bufOff 2 and len 11 use 2 bytes to finish the word, read two
     * words directly, and buffer the last byte.
     */
    public void update(byte[] in, int inOff, int len) {
        while(this.bufOff != 0 && len > 0) {
            this.update(in[inOff]);
            ++inOff;
            --len;
        }

        while(len > this.buffer.length) {
            this.processWord(in, inOff);
            inOff += this.buffer.length;
            len -= this.buffer.length;
            this.byteCount += (long)this.buffer.length;
        }

        while(len > 0) {
            this.update(in[inOff]);
            ++inOff;
            --len;
        }

    }

    /**
     * bitLength is taken before padding alters byteCount. For 5 input bytes: bitLength is 40, 0x80
     * makes 6 bytes, and two zero bytes reach the word boundary at 8 bytes with wIndex 2.
     */
    public void finish() {
        long bitLength = this.byteCount << 3;
        this.update((byte)-128);

        while(this.bufOff != 0) {
            this.update((byte)0);
        }

        this.processLength(bitLength);
        this.processBlock();
    }

    /**
     * Hashes the whole array as one message, appended to anything already fed in, and leaves the
     * instance reset.
     */
    public byte[] digest(byte[] data) {
        byte[] result = new byte[32];
        this.update(data, 0, data.length);
        this.doFinal(result, 0);
        return result;
    }

    /**
     * Writes the 32-byte digest at out[0] rather than allocating a new array.
     */
    public void digestOut(byte[] out, byte[] data) {
        this.update(data, 0, data.length);
        this.doFinal(out, 0);
    }
}
