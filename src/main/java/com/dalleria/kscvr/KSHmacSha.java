/*
 * Computes HMAC over the KSSha1 hash. A key longer than 64 bytes is hashed first, and the key is
 * zero-padded to a 64-byte block. The constructor starts the inner hash with key XOR 0x36, update
 * feeds message data into it, and doFinal hashes key XOR 0x5c followed by the 20-byte inner
 * digest. Calls go constructor, any number of updates, then doFinal.
 */
package com.dalleria.kscvr;

public class KSHmacSha
{	
	public static final int HMACSHA_MAXCBLOCK = 64;
	private byte[] strKey;
	private int	keylen;
	private KSSha1 inner;

	public KSHmacSha(byte[] _key)
	{
		strKey = new byte[HMACSHA_MAXCBLOCK];

		if(_key.length > HMACSHA_MAXCBLOCK)
		{
			KSSha1 keyHash = new KSSha1();
			keyHash.update(_key, 0, _key.length);
			keyHash.doFinal(strKey, 0);
			keylen = 20;
		}
		else
		{
			keylen = _key.length;
			System.arraycopy(_key, 0, strKey, 0, keylen);
		}
		
		byte[] block = new byte[HMACSHA_MAXCBLOCK];
		for(int i=0; i<HMACSHA_MAXCBLOCK; i++)
		{
			block[i] = (byte) (strKey[i] ^ 0x36);
		}

		inner = new KSSha1();
		inner.update(block, 0, HMACSHA_MAXCBLOCK);
	}	
	
	public void update(byte[] _data) {   
		inner.update(_data, 0, _data.length);
	}
	
	public byte[] doFinal()
	{   
		byte[] output = new byte[20];
		inner.doFinal(output, 0);
		    
		byte[] block = new byte[HMACSHA_MAXCBLOCK]; 
		for(int i=0; i<HMACSHA_MAXCBLOCK; i++)
		{
			block[i] = (byte) (strKey[i] ^ 0x5c);
		}
		    
		KSSha1 outter = new KSSha1();
		outter.update(block, 0, HMACSHA_MAXCBLOCK);
		outter.update(output, 0, output.length);
		    
		byte[] result = new byte[20];
		outter.doFinal(result, 0); 
		
		return result;
	}
}
