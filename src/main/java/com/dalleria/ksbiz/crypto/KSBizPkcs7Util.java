/*
 * Builds an encrypted envelope for an identifier and a random value. encodeHashContent DER-encodes
 * the pair, and encodeEncryptedContent pads the result and encrypts it with KSBizSeed in CBC mode.
 * envlopeIdAndRandom then RSA-encrypts the generated IV with the certificate's public key and
 * joins the two ciphertexts. The four-argument form first recovers the random value from a
 * password-protected private key through KSBizPkcs8Util.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs7Util extends KSBizPkcs7
{
	public KSBizPkcs7Util() 
	{
		
	}
	
	/**
	 * Writes SEQUENCE { PrintableString id, BIT STRING r } with zero unused bits; each length is
	 * one short-form byte, which DER allows only below 128. A 10-byte id and 20-byte r give totlen
	 * 35 and a 37-byte array.
	 */
	public byte[] encodeHashContent(byte[] id, byte[] r)
	{
		byte[] data = null;
		int totlen = 1 + 1 + id.length + 1 + 1 + 1 + r.length;
		int nowpos = 0;
		
		data = new byte[2 + totlen];
		
		data[nowpos++] = 0x30;
		data[nowpos++] = (byte) totlen;
		
		data[nowpos++] = 0x13;
		data[nowpos++] = (byte) id.length;
		System.arraycopy(id, 0, data, nowpos, id.length);
		nowpos += id.length;
		
		data[nowpos++] = 0x03;
		data[nowpos++] = (byte) (1 + r.length);
		
		data[nowpos++] = 0x00;
		System.arraycopy(r, 0, data, nowpos, r.length);
		
		return data;
	}
	
	public byte[] encodeEncryptedContent(byte[] plain, byte[] key, byte[] iv) throws KSBizException
	{
		byte[] data = null;
		
		// Padding always adds 1 to 16 bytes, each holding the pad count: 30 bytes gain 2, while 32
		// bytes gain a full block of 16.
		int paddingcount = 16 - (plain.length % 16);
		byte[] temp = new byte[plain.length + paddingcount];
		System.arraycopy(plain, 0, temp, 0, plain.length);
		
		for( int i = plain.length; i < temp.length; i++ )
		{
			temp[i] = (byte) paddingcount;
		}
		
		KSBizSeed seed = new KSBizSeed();
		data = seed.CBCEncrypt(temp, key, iv);
		
		return data; 
	}
	
	
	public byte[] envlopeIdAndRandom(String ymdid, byte[] certificate, byte[] privateKey, String passwd) throws KSBizException
	{
		// 대칭키 복호화
		KSBizPkcs8Util p8util = new KSBizPkcs8Util();
		byte[] random = p8util.getRandom(privateKey, passwd);
		
		return envlopeIdAndRandom(ymdid, random, certificate);
	}
	
	public byte[] envlopeIdAndRandom(String ymdid, byte[] random, byte[] certificate) throws KSBizException
	{
		if (ymdid == null) {
			throw new KSBizException("idn is null");
		}
		if (random == null) {
			throw new KSBizException("random is null");
		}
		if (certificate == null) {
			throw new KSBizException("serverCert is null");
		}

		byte[] data = null;
		
		// EncryptedContent를 만들기 위해 plain 생성
		byte[] plain = encodeHashContent(ymdid.getBytes(), random);
		
		// EncryptedContent에 필요한 추가 정보X : IV(random value)
		KSBizRand rand = new KSBizRand();
		byte[] iv = rand.getRandByte(16);
		
		byte[] enecontent = encodeEncryptedContent(plain, new byte[16], iv);
		
		KSBizX509Util x509util = new KSBizX509Util(certificate);
		KSBizPkcs1PublicKey publickey = x509util.getPkcs1PublicKey();	
		
		KSBizPkcs1 p1 = new KSBizPkcs1();
		// The IV is what gets RSA-encrypted; the output puts that RSA block directly before the
		// ciphertext with no length field, so a reader must split at the key's modulus size.
		byte[] encCEK = p1.RsaesPkcs1V15Encrypt(publickey, iv);
		
		int len = encCEK.length + enecontent.length; 
		int nowpos = 0;
		
		data = new byte[len];
		System.arraycopy(encCEK, 0, data, nowpos, encCEK.length);
		nowpos += encCEK.length;
		System.arraycopy(enecontent, 0, data, nowpos, enecontent.length);
		
		return data;
	}
}
