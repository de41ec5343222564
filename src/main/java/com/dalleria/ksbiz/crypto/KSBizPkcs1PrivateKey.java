/*
 * Holds an RSA private key as little-endian word arrays with their word counts, either as empty
 * buffers or parsed from DER. getKeyFromDer checks the outer SEQUENCE, steps over the first
 * INTEGER, then reads eight INTEGERs in fixed order: n, e, d, p, q, dP, dQ, qInv. getParam passes
 * each value's word count and encoded length back through the wordSize and headerLength fields, so
 * the caller must copy them before the next call. With the no-argument constructor every word
 * count stays zero.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs1PrivateKey {

	public static final int		RSA_INT_SIZE = 64;

	public int[] n;			
	public int[] e;			
	public int[] d;			
	public int[] p;			
	public int[] q;			
	public int[] dP;		
	public int[] dQ;		
	public int[] qInv;		

	public int nWordSize;		
	public int	eWordSize;		
	public int	dWordSize;		
	public int	pWordSize;		
	public int	qWordSize;		
	public int dPWordSize;		
	public int dQWordSize;		
	public int	qInvWordSize;	

	private int wordSize;
	private int headerLength;

	public KSBizPkcs1PrivateKey()
	{
		n = new int[RSA_INT_SIZE + 1];
		e = new int[RSA_INT_SIZE / 2 + 1];
		d = new int[RSA_INT_SIZE + 1];
		p = new int[RSA_INT_SIZE / 2 + 1];
		q = new int[RSA_INT_SIZE / 2 + 1];
		dP = new int[RSA_INT_SIZE / 2 + 1];
		dQ = new int[RSA_INT_SIZE / 2 + 1];
		qInv = new int[RSA_INT_SIZE / 2 + 1];
	}

	public KSBizPkcs1PrivateKey(byte[] prv) throws KSBizException {

		getKeyFromDer(prv);
	}

	public void getKeyFromDer(byte[] prv) throws KSBizException {
		KSBizDerType derType;
		int index = 0;

		if (prv == null)
		{
			throw new KSBizException("Input is null");
		}


		derType = KSBizDer.dSEQUENCE(prv, index);
		index += derType.ret;

		// The SEQUENCE must cover the whole input exactly, so trailing bytes are rejected.
		if ((derType.len + derType.ret) != prv.length) {
			throw new KSBizException("Invalid input length");
		}

		derType = KSBizDer.dINTEGER(prv, index);
		index += derType.ret;

		n = getParam(prv, index);
		nWordSize = wordSize;
		index += headerLength;

		e = getParam(prv, index);
		eWordSize = wordSize;
		index += headerLength;

		d = getParam(prv, index);
		dWordSize = wordSize;
		index += headerLength;

		p = getParam(prv, index);
		pWordSize = wordSize;
		index += headerLength;

		q = getParam(prv, index);
		qWordSize = wordSize;
		index += headerLength;

		dP = getParam(prv, index);
		dPWordSize = wordSize;
		index += headerLength;

		dQ = getParam(prv, index);
		dQWordSize = wordSize;
		index += headerLength;

		qInv = getParam(prv, index);
		qInvWordSize = wordSize;
	}

	public int[] getParam(byte[] prv, int offset) throws KSBizException {
		int zeroLen = 0;
		KSBizDerType derType;

		derType = KSBizDer.dINTEGER(prv, offset);

		// Skips leading zero bytes, such as the DER sign octet in front of a positive integer
		// whose high bit is set.
		while (derType.dest[zeroLen] == 0) {
			zeroLen++;
		}

		// Rounds the remaining byte count up to whole words. For example, 129 content bytes with
		// one leading zero give 128 bytes, which is 32 words; the limit of 64 words caps the size
		// at 2048 bits.
		wordSize = (derType.len - zeroLen + 3) / 4;
		if (wordSize > RSA_INT_SIZE) {
			throw new KSBizException("RSA key too large : " + wordSize);
		}

		headerLength = derType.ret;

		return KSBizPkcs1.OS2IP(derType.dest, zeroLen);
	}

}
