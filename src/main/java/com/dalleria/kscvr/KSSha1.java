/*
 * Computes SHA-1 digests incrementally. update gathers bytes into a 4-byte buffer, packs each full
 * group into the next big-endian word, and every 16 words processBlock compresses them into h0 to
 * h4. finish appends the 0x80 pad, zeros and the 64-bit bit length; doFinal writes the 20-byte
 * result and resets, so one instance can hash message after message. digest and digestOut are
 * update plus doFinal, so bytes already given to update are hashed along with their data.
 */
package com.dalleria.kscvr;

public class KSSha1
{
	/**
	 * Message schedule: words 0 to 15 come from input and processBlock expands the rest.
	 */
	private int[] words = new int[80];
	private int wordIndex;
	/**
	 * Message length in bytes, turned into the bit count that finish appends.
	 */
	private long byteCount;

	private int h0, h1, h2, h3, h4;

	/**
	 * Holds up to 3 bytes of an incomplete word between update calls.
	 */
	private byte[] buffer = new byte[4];
	private int bufferOffset = 0;

	
//******************************************************************************
	public KSSha1()
    {
        reset();
    }

	
//******************************************************************************   
	private void putWord(byte[] in, int inOff)
    {
        // Packs big-endian, so bytes 0x61 0x62 0x63 0x80 become 0x61626380.
        words[wordIndex++] = ((in[inOff + 0] & 0xff) << 24) | ((in[inOff + 1] & 0xff) << 16) | ((in[inOff + 2] & 0xff) << 8) | ((in[inOff + 3] & 0xff));

        if (wordIndex == 16) {
            processBlock();
        }
    }


//******************************************************************************
    public int doFinal(byte[] out, int outOff)
    {
        // out needs 20 bytes from outOff; the reset after it starts a fresh hash.
        finish();
		writeInt(h0, out, outOff);
		writeInt(h1, out, outOff + 4);
		writeInt(h2, out, outOff + 8);
		writeInt(h3, out, outOff + 12);
        writeInt(h4, out, outOff + 16);

        reset();

        return 20;
    }
	

//******************************************************************************
    public void reset()
    {
        byteCount = 0;
        bufferOffset = 0;

        for(int i = 0, length = buffer.length; i < length; i++) {
            buffer[i] = 0;
        }

        h0 = 0x67452301;
		h1 = 0xEFCDAB89;
		h2 = 0x98BADCFE;
		h3 = 0x10325476;
        h4 = 0xC3D2E1F0;

        wordIndex = 0;
		for (int i = 0, length = words.length; i != length; i++) {
				words[i] = 0;
        }
    }

	
//******************************************************************************
    private void processBlock()
    {
		//
		// expand 16 word block into 80 word blocks.
		//
        int a, b, c, d, e;

        for (int i = 16; i <= 79; ++i)
        {
			words[i] = rotateLeft((words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i-16]), 1);
        }

		//
		// set up the chaining variables.
		//
        a = h0;
		b = h1;
		c = h2;
		d = h3;
        e = h4;

        for (int i = 0; i <= 19; ++i)
        {
			// Rounds 0 to 19 use the choose function: bits of c where b is set, of d elsewhere.
			int t = rotateLeft(a, 5) + (b & c| ~b & d) + e + words[i] + 0x5A827999;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
        }

        for (int i = 20; i <= 39; ++i)
        {
			int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + words[i] + 0x6ED9EBA1;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
        }

        for (int i = 40; i <= 59; ++i)
        {
			// Rounds 40 to 59 take the majority of b, c and d at each bit.
			int t = rotateLeft(a, 5) + ((b & c) | (b & d) | (c & d)) + e + words[i] + 0x8F1BBCDC;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
        }

        for (int i = 60; i <= 79; ++i)
        {
			int t = rotateLeft(a, 5) + (b ^ c ^ d) + e + words[i] + 0xCA62C1D6;
			e = d;
			d = c;
			c = rotateLeft(b, 30);
			b = a;
			a = t;
        }

        h0 = h0 + a;
		h1 = h1 + b;
		h2 = h2 + c;
		h3 = h3 + d;
        h4 = h4 + e;

        //
        // reset start of the buffer.
        //
        wordIndex = 0;
		// Zeroing matters: finish writes only words 14 and 15, so the padding words before them
		// rely on being 0.
		for (int i = 0, length = words.length; i != length; i++) {
			words[i] = 0;
        }
    }

	
//******************************************************************************
	private static int rotateLeft(int value, int bits) {
        // Called only with 1, 5 and 30, keeping the right shift between 2 and 31.
        return (value << bits) | (value >>> (32 - bits));
    }

	
//******************************************************************************
	private static void writeInt(int value, byte[] out, int offset) {
        out[offset + 0] = (byte)(value >> 24);
        out[offset + 1] = (byte)(value >>> 16);
        out[offset + 2] = (byte)(value >>> 8);
        out[offset + 3] = (byte)value;
    }

	
//******************************************************************************
	public void update(byte in)
    {
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length)
        {
            putWord(buffer, 0);
            bufferOffset = 0;
        }

        byteCount++;
    }

	
//******************************************************************************
	public void update(byte[] in, int inOff, int len) {
		// Completes a partial word byte by byte first, so that whole words can then come straight
		// from the input.
		while (bufferOffset != 0 && len > 0) {
            update(in[inOff]);
            inOff++;
            len--;
        }

        int length = buffer.length;

        // Tests > rather than >=, so the last 1 to 4 bytes go through the single-byte path; with
        // len 10 and an empty buffer, two words go direct and 2 bytes are buffered.
        while (len > length) {
            putWord(in, inOff);

			inOff += length;
			len -= length;
			byteCount += length;
        }

		while (len > 0) {
            update(in[inOff]);

            inOff++;
            len--;
        }
    }

	
//******************************************************************************
    public void finish()
    {
        // Taken before padding, because the pad bytes also go through update and raise byteCount;
        // a 3-byte message gives 24.
        long bitLength = (byteCount << 3);

        //
        // add the pad bytes.
        //
        update((byte)128);

        while (bufferOffset != 0) {
            update((byte)0);
        }

		// The length needs words 14 and 15, so a fuller block is compressed and the length goes
		// into a fresh one; a 56-byte message reaches wordIndex 15 after padding and takes this
		// path, a 55-byte one stays at 14.
		if (wordIndex > 14) {
            processBlock();
        }

        words[14] = (int)(bitLength >>> 32);
        words[15] = (int)bitLength;

        processBlock();
    }

	
//******************************************************************************
	public byte[] digest(byte[] data)
    {
		// Returns a new 20-byte array; data must not be null.
		byte[] digestData = new byte[20];
        byte[] input = data;
        update(input, 0, input.length);

		doFinal(digestData, 0);

        return digestData;
    }
	

//******************************************************************************
	public void digestOut(byte[] digestData, byte[] data)
    {
        // digestData needs at least 20 bytes; the result is written from index 0.
        byte[] input = data;
        update(input, 0, input.length);

        doFinal(digestData, 0);
    }

}
