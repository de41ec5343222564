/*
 * Parses a DER SEQUENCE of two INTEGERs, the modulus n and the exponent e, into little-endian word
 * arrays, allowing up to 96 words each. getParam passes the word count and encoded length back
 * through the wordSize and headerLength fields, which are read right after each call. Only
 * nWordSize is recorded, and RSAEP works with e.length instead.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs1PublicKey {

	public static final int		RSA_INT_SIZE = 96;

	public int[] 	n;			
	public int[]	e;			
	public int		nWordSize;	

	private int		wordSize;
	private int		headerLength;

	public KSBizPkcs1PublicKey()
	{
		n = new int[RSA_INT_SIZE + 1];
		e = new int[RSA_INT_SIZE / 2 + 1];
	}


	public KSBizPkcs1PublicKey(byte[] der) throws KSBizException {

		getKeyFromDer(der);
	}

	public void getKeyFromDer(byte[] der) throws KSBizException {
		KSBizDerType derType;
		int index = 0;

		if (der == null)
		{
			throw new KSBizException("Input is null");
		}

		derType = KSBizDer.dSEQUENCE(der, index);
		index += derType.ret;

		// The SEQUENCE must cover the whole input exactly, so trailing bytes are rejected.
		if ((derType.len + derType.ret) != der.length) {
			throw new KSBizException("Invalid input length");
		}

		n = getParam(der, index);
		nWordSize = wordSize;
		index += headerLength;

		e = getParam(der, index);
	}

	public int[] getParam(byte[] der, int offset) throws KSBizException {

		int zeroLen = 0;
		KSBizDerType derType;

		derType = KSBizDer.dINTEGER(der, offset);

		// Drops leading zero bytes, such as the DER sign octet, before counting words. For
		// example, 257 bytes with one zero give 64 words.
		while (derType.dest[zeroLen] == 0) {
			zeroLen++;
		}

		wordSize = (derType.len - zeroLen + 3) / 4;
		if (wordSize > RSA_INT_SIZE) {
			throw new KSBizException("RSA key too large : " + wordSize);
		}

		headerLength = derType.ret;

		return KSBizPkcs1.OS2IP(derType.dest, zeroLen);
	}

}
