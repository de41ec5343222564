/*
 * Both public methods feed one cbc helper that builds a new cipher per call, so no chaining state
 * carries over between calls; each 16-byte block is processed in turn, and failures come back as
 * KSBizException code -10057.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

// SEED-128 (RFC 4269) in CBC mode, no padding: callers pad and unpad themselves
public class KSBizSeed {

	public byte[] CBCEncrypt(byte[] data, byte[] iv, byte[] key) throws KSBizException {
		return cbc(true, data, iv, key);
	}

	public byte[] CBCDecrypt(byte[] data, byte[] iv, byte[] key) throws KSBizException {
		return cbc(false, data, iv, key);
	}

	private byte[] cbc(boolean encrypt, byte[] data, byte[] iv, byte[] key) throws KSBizException {
		// Only whole blocks can be processed: 33 bytes fails (33 % 16 = 1), while empty data
		// passes and returns an empty array.
		if (data == null || data.length % 16 != 0) {
			throw new KSBizException("KSBizSeed : data length is not a multiple of 16", -10057);
		}
		try {
			BlockCipher cipher = CBCBlockCipher.newInstance(new SEEDEngine());
			cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
			byte[] out = new byte[data.length];
			// Ascending order is required because CBC chains each block to the one before it.
			for (int i = 0; i < data.length; i += 16) {
				cipher.processBlock(data, i, out, i);
			}
			return out;
		} catch (RuntimeException e) {
			// Runtime exceptions from init or processBlock get the same code as the length check.
			throw new KSBizException("KSBizSeed : " + e.getMessage(), -10057);
		}
	}
}
