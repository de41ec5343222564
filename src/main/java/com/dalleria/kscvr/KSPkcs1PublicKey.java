/*
 * Parses a DER RSA public key, a SEQUENCE of the modulus and then the public exponent, into word
 * arrays for KSPkcs1. getParam reports the word count and the encoded length through two private
 * fields, which are read right after each call.
 */
package com.dalleria.kscvr;

public class KSPkcs1PublicKey {
	/**
	 * Static const value
	 */
	public static final int RSA_INT_SIZE = 96;

	public int[] n;
	public int[] e;

	public int nWordSize;

	private int paramWords;
	private int paramHeaderLen;
	
	/**
	 * Constructor
	 */
	public KSPkcs1PublicKey() {
		n = new int[RSA_INT_SIZE+1];
		e = new int[(RSA_INT_SIZE/2)+1];
	}

	public KSPkcs1PublicKey(byte[] keyDer) throws KSException {
		getKeyFromDer(keyDer);
	}
	
	public void getKeyFromDer( byte[] keyDER ) throws KSException{
		if( keyDER == null ) {
			throw new KSException("Input is null");
		}
		
		KSDerType outer = KSDer.dSEQUENCE(keyDER, 0);
		int offset = 0;
		offset += outer.ret;
		if( (outer.len + offset) != keyDER.length ) {
			throw new KSException("Invalid input length");
		}
		
		// Modulus
		int[] dModulus = getParam(keyDER, offset);
		offset+=paramHeaderLen;
		nWordSize = this.paramWords;
		this.n = dModulus;
		
		// Public exponent
		int[] dPubExp = getParam(keyDER, offset);
		// Only the modulus word size is kept; RSAEP takes the exponent length from e.length
		// instead.
		this.e = dPubExp;
	}


	public int[] getParam(byte[] keyDER, int dOffset) throws KSException {
		KSDerType dParam = KSDer.dINTEGER(keyDER, dOffset);
		int idx = 0;
		// 앞쪽의 0 byte 건너뜀
		while(dParam.dest[idx]==0) idx++;
		
		this.paramWords = (dParam.len - idx + 3) / 4;
		if( this.paramWords > RSA_INT_SIZE ) {
			throw new KSException("RSA key too large : "+this.paramWords );
		}
		this.paramHeaderLen = dParam.ret;
		
		return KSPkcs1.OS2IP(dParam.dest, idx);
	}
}
