/*
 * Parses a DER-encoded RSA private key into word arrays for the RSA primitives. getKeyFromDer
 * walks a SEQUENCE holding a version INTEGER and then eight INTEGERs in fixed order, calling
 * getParam for each. getParam reports the word count and the encoded length through two private
 * fields, so the caller must read them before the next getParam call overwrites them.
 */
package com.dalleria.kscvr;

public class KSPkcs1PrivateKey {
	/**
	 * Static const value
	 */
	public static final int RSA_INT_SIZE = 64;

	public int[] n;
	public int[] e;

	public int[] d;
	public int[] p;
	public int[] q;
	public int[] dP;
	public int[] dQ;
	public int[] qInv;

	public int nWordSize;
	public int eWordSize;
	public int dWordSize;
	public int pWordSize;
	public int qWordSize;
	public int dPWordSize;
	public int dQWordSize;
	public int qInvWordSize;
	
	private int paramWords;
	private int paramHeaderLen;
	
	/**
	 * Every word size stays zero here, so KSPkcs1.RSADP takes its non-CRT branch for a key built
	 * this way.
	 */
	public KSPkcs1PrivateKey() {
		n = new int[RSA_INT_SIZE+1];
		e = new int[(RSA_INT_SIZE/2)+1];

		d = new int[RSA_INT_SIZE+1];
		p = new int[(RSA_INT_SIZE/2)+1];
		q = new int[(RSA_INT_SIZE/2)+1];
		dP = new int[(RSA_INT_SIZE/2)+1];
		dQ = new int[(RSA_INT_SIZE/2)+1];
		qInv = new int[(RSA_INT_SIZE/2)+1];
	}

	public KSPkcs1PrivateKey(byte[] keyDer) throws KSException {
		getKeyFromDer(keyDer);
	}
	
	public void getKeyFromDer( byte[] keyDer ) throws KSException {
		if( keyDer == null ) {
			throw new KSException("Input is null");
		}
		
		KSDerType outer = KSDer.dSEQUENCE(keyDer, 0);
		int offset = 0;
		offset += outer.ret;
		// The outer SEQUENCE must span the whole input exactly, so trailing bytes are rejected.
		if( (outer.len + offset) != keyDer.length ) {
			throw new KSException("Invalid input length");
		}
		
		// version
		KSDerType dVer = KSDer.dINTEGER(keyDer, offset);
		// The version value is skipped and not checked.
		offset += dVer.ret;
		
		// Modulus
		int[] dModulus = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		nWordSize = this.paramWords;
		this.n = dModulus;
		
		// Public exponent
		int[] dPubExp = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		eWordSize = this.paramWords;
		this.e = dPubExp;
		
		// Private exponent
		int[] dPrivExp = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		dWordSize = this.paramWords;
		this.d = dPrivExp;
		
		// Prime1 p
		int[] dPrime1 = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		pWordSize = this.paramWords;
		this.p = dPrime1;
		
		// Prime2 q
		int[] dPrime2 = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		qWordSize = this.paramWords;
		this.q = dPrime2;
		
		// Exponent1 dP
		int[] dExp1 = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		dPWordSize = this.paramWords;
		this.dP = dExp1;
		
		// Exponent2 dQ
		int[] dExp2 = getParam(keyDer, offset);
		offset+=paramHeaderLen;
		dQWordSize = this.paramWords;
		this.dQ = dExp2;
		
		// Coefficient qInv
		int[] dCoeff = getParam(keyDer, offset);
		// Nothing follows the coefficient, so offset is not advanced here.
		qInvWordSize = this.paramWords;
		this.qInv = dCoeff;		
	}

	public int[] getParam(byte[] keyDer, int dOffset) throws KSException {
		KSDerType dParam = KSDer.dINTEGER(keyDer, dOffset);
		int idx = 0;
		// 앞쪽의 0 byte 건너뜀
		while(dParam.dest[idx]==0) idx++;
		
		// Leading zero bytes are not counted; e.g. a 257-byte modulus starting with 0x00 gives
		// (257 - 1 + 3) / 4 = 64 words, just within the limit.
		this.paramWords = (dParam.len - idx + 3) / 4;
		if( this.paramWords > RSA_INT_SIZE ) {
			throw new KSException("RSA key too large : "+this.paramWords );
		}
		this.paramHeaderLen = dParam.ret;
		
		return KSPkcs1.OS2IP(dParam.dest, idx);
	}
}
