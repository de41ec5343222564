/*
 * Encrypts and decrypts byte buffers under a password. A 16-byte key is derived either by PBKDF1
 * (iterated KSBizSha1) or by PBKDF2 (chained KSBizHmacSha). KSBizSeed then runs CBC with a 16-byte
 * IV over data padded to whole 16-byte blocks. The iv field is shared state: the byte-array
 * constructor sets it, and every successful PBKDF1 call overwrites it according to AlgorithmId. So
 * the PBES1 methods use an IV produced together with their key, while the PBES2 methods use
 * whatever iv holds when they run.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs5 {
	/**
	 * Integer identifiers that PBKDF1 compares with AlgorithmId; PBKDF1 accepts only
	 * PKCS5OID_PBEWithSHA1AndSEED and PKCS5OID_PBEWithSHA1AndSEED1 and throws for any other value.
	 */
	public final static int PKCS5OID_PBEWithSHA1And3KeyTDES = 3;
	public final static int PKCS5OID_PBEWithSHA1AndSEED = 4; //PBKDF1
	public final static int PKCS5OID_PBKDF2 = 12;
	public final static int PKCS5OID_PBES2 = 13;	
	public final static int PKCS5OID_PBEWithSHA1AndSEED1 = 15; //PBKDF1
	
	/**
	 * Stays null after the no-argument constructor until PBKDF1 fills it.
	 */
	private byte [] iv;
	private int AlgorithmId;
	
	public KSBizPkcs5()
	{			
		// With this id, PBKDF1 derives the IV from the hash output rather than using a fixed
		// value.
		AlgorithmId = PKCS5OID_PBEWithSHA1AndSEED1;
	}
	
	public KSBizPkcs5(byte [] iv)
	{
		AlgorithmId = PKCS5OID_PBEWithSHA1AndSEED;
		this.iv = new byte[16];		
		// Only the first 16 bytes are copied; a shorter array makes System.arraycopy throw
		// IndexOutOfBoundsException, and extra bytes are ignored.
		System.arraycopy(iv, 0, this.iv, 0, this.iv.length);		
	}
	
	public byte [] Pbes1Encrypt(byte [] pToBeEncryptedInfo, byte [] byteUserPwd, byte [] salt ) throws KSBizException
	{
		return Pbes1Encrypt(pToBeEncryptedInfo, byteUserPwd,salt, 1024);
	}
	
	public byte [] Pbes1Encrypt(byte [] pToBeEncryptedInfo, byte [] byteUserPwd, 
			byte [] salt, int iteration ) throws KSBizException
	{			
		KSBizSeed cEnc = null;		
		byte [] derivedKey = null;
		// PBKDF1 must run before iv is read on the next line, because it replaces iv as a side
		// effect.
		byte [] byteSeedKey = PBKDF1(byteUserPwd, salt,iteration, 16);
		byte [] IV = iv;		
		byte [] newEncryptInfo = null;
		int k;
		int paddingLength;
		int i;
	
		k = pToBeEncryptedInfo.length;
		// Always pads 1 to 16 bytes: 20 input bytes get 12 bytes of value 12 (32 total), and 32
		// input bytes get a full block of 16 bytes of value 16.
		paddingLength = 16 - ( k % 16);
		
		newEncryptInfo = new byte[k + paddingLength];

		// 2. Set New New Encrypt PData
		System.arraycopy(pToBeEncryptedInfo, 0, newEncryptInfo, 0, k);

		for (i = 0; i < paddingLength; i++) {
			newEncryptInfo[k + i] = (byte) paddingLength;
		}		
		cEnc = new KSBizSeed();
		derivedKey = cEnc.CBCEncrypt(newEncryptInfo, IV, byteSeedKey);		
		return derivedKey;
	}
	
	public byte [] Pbes2Encrypt(byte [] pToBeEncryptedInfo, byte [] byteUserPwd, byte [] salt ) throws KSBizException
	{	
		return Pbes2Encrypt(pToBeEncryptedInfo, byteUserPwd, salt , 1024);
	}
	
	public byte [] Pbes2Encrypt(byte [] pToBeEncryptedInfo, byte [] byteUserPwd, 
			byte [] salt, int iteration ) throws KSBizException
	{			
		KSBizSeed cEnc = null;		
		byte [] derivedKey = null;
		// PBKDF2 does not touch iv, so the IV is the constructor's or one left by an earlier
		// PBKDF1 call.
		byte [] byteSeedKey = PBKDF2(byteUserPwd, salt,iteration, 16);
		byte [] IV = iv;		
		byte [] newEncryptInfo = null;
		int k;
		int paddingLength;
		int i;
	
		k = pToBeEncryptedInfo.length;
		paddingLength = 16 - ( k % 16);
		
		newEncryptInfo = new byte[k + paddingLength];

		// 2. Set New New Encrypt PData
		System.arraycopy(pToBeEncryptedInfo, 0, newEncryptInfo, 0, k);

		for (i = 0; i < paddingLength; i++) {
			newEncryptInfo[k + i] = (byte) paddingLength;
		}		
		cEnc = new KSBizSeed();
		derivedKey = cEnc.CBCEncrypt(newEncryptInfo, IV, byteSeedKey);		
		return derivedKey;
	}
	
	public byte [] Pbes1Decrypt(byte [] pToBeDecryptedInfo, byte [] byteUserPwd, 
				byte [] salt, int iteration) throws KSBizException
	{
		byte [] byteSymKey = PBKDF1(byteUserPwd, salt, iteration, 16);
		KSBizSeed cEnc = new KSBizSeed();
		byte [] IV = iv;
		byte [] decryptedinfo = cEnc.CBCDecrypt(pToBeDecryptedInfo, IV, byteSymKey);
		int i = decryptedinfo.length;
		// Masking with 0xFF keeps the padding count in 0..255 instead of a negative byte value.
		int paddingLength = decryptedinfo[i - 1] & 0xFF;
		byte [] data;

		// 1. check  "0x30" 
		if (decryptedinfo[0] != 0x30) {
			throw new KSBizException("invalid password");
		}
		// 2. check padding
		for (i = 0; i < paddingLength; i++) {
			if (decryptedinfo[decryptedinfo.length - 1 - i] != (byte) paddingLength) {
				throw new KSBizException("invalid padding");
			}
		}
		data = new byte[decryptedinfo.length - paddingLength];
		System.arraycopy(decryptedinfo, 0, data, 0, data.length);

		return data;
	}
	
	public byte [] Pbes2Decrypt(byte [] pToBeDecryptedInfo, byte [] byteUserPwd, 
				byte [] salt, int iteration) throws KSBizException
	{
		byte [] byteSymKey = PBKDF2(byteUserPwd, salt, iteration, 16);
		KSBizSeed cEnc = new KSBizSeed();
		byte [] IV = iv;
		byte [] decryptedinfo = cEnc.CBCDecrypt(pToBeDecryptedInfo, IV, byteSymKey);
		int i = decryptedinfo.length;
		int paddingLength = decryptedinfo[i - 1] & 0xFF;
		byte [] data;

		// 1. check  "0x30" 
		if (decryptedinfo[0] != 0x30) {
			// Unlike Pbes1Decrypt, a failed check returns null rather than throwing.
			return null;
		}
		// 2. check padding
		for (i = 0; i < paddingLength; i++) {
			if (decryptedinfo[decryptedinfo.length - 1 - i] != (byte) paddingLength) {
				return null;
			}
		}
		data = new byte[decryptedinfo.length - paddingLength];
		System.arraycopy(decryptedinfo, 0, data, 0, data.length);

		return data;
	}
		
	public byte [] PBKDF1(byte [] password, byte [] salt, int iteration, int dkLen) throws KSBizException
	{
		
		// A SHA-1 digest is 20 bytes, so no more key bytes than that can be taken from T.
		if(dkLen > 20 && AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED){
			throw new KSBizException("derived key too long");
		}
		else if(dkLen > 20 && AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1){
			throw new KSBizException("derived key too long");
		}
		
		if(AlgorithmId != PKCS5OID_PBEWithSHA1AndSEED && AlgorithmId != PKCS5OID_PBEWithSHA1AndSEED1){
			throw new KSBizException("not supported algorithm");			
		}		
		
        byte [] P = new byte[password.length + salt.length];
        System.arraycopy(password, 0, P, 0, password.length);
        System.arraycopy(salt, 0, P, password.length, salt.length);   
        
        KSBizSha1 hash = new KSBizSha1();
        byte [] T = hash.digest(P);
        
        // The first digest plus iteration-1 more, so iteration 1024 hashes 1024 times; 0 or 1
        // gives a single digest.
        for(int i=1; i < iteration; i++)
        {
                T = hash.digest(T);
        }
        byte [] DK = new byte[dkLen];
        
    	System.arraycopy(T, 0, DK, 0, dkLen);
    	
    	if(AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED)
    	{
			iv = new byte[16];
	    	System.arraycopy("0123456789012345".getBytes(), 0, iv, 0, 16);    	
    	}
    	else if(AlgorithmId == PKCS5OID_PBEWithSHA1AndSEED1)
    	{
    		// IV is the SHA-1 hash of the last 4 bytes of the derived value
    		byte [] ivalue = new byte[4];
        	// Reading T[16..19] needs the digest to be at least 20 bytes; these are the bytes
        	// beyond a 16-byte key.
        	System.arraycopy(T, 16, ivalue, 0, 4);
        	byte [] t = hash.digest(ivalue);
        	iv = new byte[16];
        	System.arraycopy(t, 0, iv, 0, 16);
    	}
    	else
    	{		
			throw new KSBizException("Not supported AlgorithmId");
		}    	
		return DK;		
	}
	
	
	/**
	 * Builds the key from 20-byte blocks: each block XORs the HMAC chain U1..Uiteration, starting
	 * from salt plus the block index, and the final block is cut to what remains.
	 */
	public byte [] PBKDF2(byte [] password, byte [] salt, int iteration, int dkLen) throws KSBizException
	{
        byte [] DK = new byte[dkLen];
        byte [] asInt = new byte[4];
        byte [] T = new byte[20];
        byte [] U;
        int randInt = 1;
        int current_pos = 0;
        
        while(dkLen > 0)
        {
        	// The block index is written big-endian and starts at 1, for example 00 00 00 01 for
        	// the first block.
        	asInt[0] = (byte)(randInt >> 24);
            asInt[1] = (byte)(randInt >>> 16);
            asInt[2] = (byte)(randInt >>> 8);
            asInt[3] = (byte)randInt;
            randInt++;
			KSBizHmacSha f = new KSBizHmacSha(password);
            f.update(salt);
            f.update(asInt);
			U = f.doFinal();                                                

            System.arraycopy(U, 0, T, 0, 20);
            for(int i=2;i<=iteration;i++)
            {
            	f = new KSBizHmacSha(password);
                f.update(U);
                U = f.doFinal();
    			for(int j = 0;j<20;j++) T[j] ^= U[j];
            }
            // For dkLen 16, a single block is computed and its first 16 bytes are copied; for
            // dkLen 40, two full blocks are copied.
            if(dkLen < 20)
            {
            	System.arraycopy(T, 0, DK, current_pos, dkLen);
                current_pos = current_pos + dkLen;
                dkLen=0;
            }
            else
            {
            	System.arraycopy(T, 0, DK, current_pos, 20);
                current_pos = current_pos + 20;
                dkLen = dkLen - 20;
            }
        }
        return DK;
	}
	
	/**
	 * Takes effect on the next PBKDF1 call, which picks both its limit check and its IV derivation
	 * from this value.
	 */
	public void setAlgorithmId(int algorithmId)
	{
		this.AlgorithmId = algorithmId;
	}
	
	public int getAlgorithmId()
	{
		return AlgorithmId;
	}
}
