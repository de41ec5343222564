/*
 * Produces random byte arrays from a SecureRandom, handed out in 20-byte blocks.
 */
package com.dalleria.kscvr;

import java.security.SecureRandom;

public class KSRand {
	
	private int blockSize = 20;
	private byte[] block = new byte[blockSize];
	private final SecureRandom secureRandom = new SecureRandom();
	private short seed;
	private byte[] seedBytes =
		{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00};
	
	public KSRand() {
		this.seed = 0;
	}
	
	public KSRand(short seed) {
		this.seed = seed;
	}
	
//******************************************************************************	
	public byte[] getRandByte(int length) {
		byte[] out = new byte[length];
		int offset = 0;
		
		while (length - offset > blockSize) {
			generateBlock();
			System.arraycopy(block, 0, out, offset, blockSize);
			offset += blockSize;
		}
		
		if (length - offset > 0) {
			generateBlock();
			System.arraycopy(block, 0, out, offset, length - offset);
		}
		
		return out;	
	}

//******************************************************************************	
	// fills block with bytes from the platform's cryptographic random source
	private void generateBlock() {
		secureRandom.nextBytes(block);
	}

}
