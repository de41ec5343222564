/*
 * Builds and parses the plaintext PrivateKeyInfo SEQUENCE that KSPkcs8 encrypts: INTEGER 0, the
 * KSBizOid.RSAEncryption bytes, the DER private key as an OCTET STRING and, when a random is
 * given, the vidAttribute constant followed by the raw random bytes. EncodePrivateKeyInfo returns
 * that encoding, while DecodePrivateKeyInfo fills the fields the getters return.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;

import java.util.Arrays;

public class KSPrivateKeyInfo {
	private int version;
	private byte[] privateKeyAlgorithmId;
	private byte[] derPrivateKey;
	private byte[] random;
	
	public KSPrivateKeyInfo() {
		
	}
	
//******************************************************************************
	public KSPrivateKeyInfo(byte[] encodedPrivateKeyInfo) throws KSException {
		// Parses at once, so a malformed encoding throws KSException from the constructor.
		DecodePrivateKeyInfo(encodedPrivateKeyInfo);
	}
	
//******************************************************************************
	public KSPrivateKeyInfo(byte[] derPrivateKey, byte[] random) throws KSException {
		// Only references to the caller's two arrays are stored; version and privateKeyAlgorithmId
		// keep their defaults.
		EncodePrivateKeyInfo(derPrivateKey, random);
		this.derPrivateKey = derPrivateKey;
		this.random = random;
	}

//******************************************************************************	
		public byte[] EncodePrivateKeyInfo(byte[] derPrivateKey, byte[] random) {
			byte[] derEncodedPrivateKeyInfo;
			byte[] version;
			
			byte[] privateKeyAlgorithmId;
			byte[] keyAttribute = null;
			
			int arrayLen = 0;
			int index = 0;
			
			version = KSDer.INTEGER(0);
			// Copied in as it stands, so it must already be a full DER SEQUENCE, which
			// DecodePrivateKeyInfo reads back whole.
			privateKeyAlgorithmId = KSBizOid.RSAEncryption;
			byte[] privateKey = KSDer.OCTETSTRING(derPrivateKey);
			
			// With a null random no attribute is written and arrayLen stays 0, which also skips
			// the copy below.
			if(random != null) {
				keyAttribute = KSBizOid.vidAttribute;
				arrayLen = keyAttribute.length + random.length;
			}
	
			derEncodedPrivateKeyInfo = new byte[version.length + privateKeyAlgorithmId.length + privateKey.length + arrayLen];
			
			System.arraycopy(version, 0, derEncodedPrivateKeyInfo, index, version.length);
			index += version.length;
			System.arraycopy(privateKeyAlgorithmId, 0, derEncodedPrivateKeyInfo, index, privateKeyAlgorithmId.length);
			index += privateKeyAlgorithmId.length;
			System.arraycopy(privateKey, 0, derEncodedPrivateKeyInfo, index, privateKey.length);
			index += privateKey.length;
			
			if(arrayLen != 0) {
				System.arraycopy(keyAttribute, 0, derEncodedPrivateKeyInfo, index,	keyAttribute.length);
				index += keyAttribute.length;
				// random is appended raw after the constant, so DecodePrivateKeyInfo finds it
				// again only when it is exactly 20 bytes.
				System.arraycopy(random, 0, derEncodedPrivateKeyInfo, index, random.length);
			}
			
			derEncodedPrivateKeyInfo = KSDer.SEQUENCE(derEncodedPrivateKeyInfo);
			
			return derEncodedPrivateKeyInfo;
	}
		
//******************************************************************************
	public void DecodePrivateKeyInfo(byte[] encodedPrivateKeyInfo) throws KSException {

		int offset = 0;
		int algorithmLen = 0;
		KSDerType derObject;
		
		derObject = KSDer.dSEQUENCE(encodedPrivateKeyInfo, offset);
		offset += derObject.ret;
		
		derObject = KSDer.dINTEGER(encodedPrivateKeyInfo, offset);
		offset += derObject.ret;
		this.version = derObject.num;
		
		derObject = KSDer.dSEQUENCE(encodedPrivateKeyInfo, offset);
		// Kept whole, header plus contents: ret is the header length and len the content length.
		algorithmLen = derObject.ret + derObject.len;
		privateKeyAlgorithmId = new byte[algorithmLen];
		System.arraycopy(encodedPrivateKeyInfo, offset, privateKeyAlgorithmId, 0, algorithmLen);
		offset += algorithmLen;
		
		derObject = KSDer.dOCTETSTRING(encodedPrivateKeyInfo, offset);
		offset += derObject.ret;
		derPrivateKey = derObject.dest;
		
		// when the random attribute is present, the random value is the last 20 bytes of the encoding
		int attrStart = encodedPrivateKeyInfo.length - 20 - KSBizOid.vidAttribute.length;
		// attrStart >= offset keeps the check out of the parsed key; for example, a 300-byte
		// encoding and a 10-byte constant give attrStart 270, bytes 270 to 279 must equal the
		// constant, and bytes 280 to 299 become random.
		if(attrStart >= offset && Arrays.equals(Arrays.copyOfRange(encodedPrivateKeyInfo, attrStart, attrStart + KSBizOid.vidAttribute.length), KSBizOid.vidAttribute)) {
			random = new byte[20];
			System.arraycopy(encodedPrivateKeyInfo, encodedPrivateKeyInfo.length-20, random, 0, 20);
		} else {
			random = null;
		}
	}

//******************************************************************************	
	public int getVersion() {
		return version;
	}

//******************************************************************************	
	public byte[] getPrivateKeyAlgorithmId() {
		return privateKeyAlgorithmId;
	}

//******************************************************************************	
	public byte[] getDerPrivateKey() {
		return derPrivateKey;
	}

//******************************************************************************	
	public byte[] getRandom() {
		return random;
	}
}
