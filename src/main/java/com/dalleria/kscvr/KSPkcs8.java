/*
 * Builds and reads password-encrypted PKCS#8 private key containers in DER form. Encoding runs
 * EncryptedPrivateKeyInfo, then EncryptionAlgorithmIdentifier and PBESParameter, which draws a
 * fresh 8-byte salt, then EncryptedData. Decoding runs dEncryptedPrivateKeyInfo, then
 * dEncryptionAlgorithmIdentifier with its PBES1 or PBES2 parameter parsers, then dEncryptedData.
 * Salt, IV, iteration count and algorithm ids are instance fields that the header step writes and
 * the encryption step reads, so the header must be built or parsed first, and one instance should
 * not interleave two operations. The int-returning d-parsers take a start offset and return the
 * bytes they consumed.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;

public class KSPkcs8 {
	/**
	 * Selects the branch in EncryptedData and dEncryptedData: dEncryptionAlgorithmIdentifier
	 * assigns 13 to PBES2 and 4 or 15 to the two SEED OIDs; the default 15 is the id it gives
	 * pbeWithSHA1AndSEED1, the OID the encoder writes.
	 */
	private int algorithmId = 15;
	/**
	 * Set only when decoding PBES2 input, from the encryption-scheme OID, and handed to KSPkcs5 in
	 * place of algorithmId in the 13 case.
	 */
	private int schemeAlgorithmId;
	/**
	 * Used as written when encoding; decoding overwrites it with the value read from the input.
	 */
	private int iterationCount = 1024;
	/**
	 * Written either by PBESParameter (fresh random) or by dPBESParam (decoded), then read by the
	 * encrypt or decrypt step.
	 */
	private byte[] salt;
	/**
	 * Filled only from a PBES2 encryption scheme and used only by the PBES2 decrypt branch.
	 */
	private byte[] iv;

	public KSPkcs8() {

	}
	
	//PrivateKeyInfo 생성
//******************************************************************************
	public byte[] EncryptedPrivateKeyInfo(byte[] derPrivateKey, byte[] password, byte[] random) throws KSException {
		byte[] derEncryptedPrivateKeyInfo = null;
		byte[] algorithmIdentifier;
		byte[] encryptedData;
		byte[] encryptedPrivateKeyInfo;
		byte[] derEncodedPrivateKeyInfo;
		
		// Must run before EncryptedData, because building the header draws the salt that the
		// encryption step reads from the field.
		algorithmIdentifier = EncryptionAlgorithmIdentifier();
		
		KSPrivateKeyInfo privateKeyInfo = new KSPrivateKeyInfo();
		derEncodedPrivateKeyInfo = privateKeyInfo.EncodePrivateKeyInfo(derPrivateKey, random);
		encryptedData = EncryptedData(derEncodedPrivateKeyInfo, password);
		
		encryptedPrivateKeyInfo = new byte[algorithmIdentifier.length + encryptedData.length];

		System.arraycopy(algorithmIdentifier, 0, encryptedPrivateKeyInfo, 0, algorithmIdentifier.length);
		System.arraycopy(encryptedData, 0, encryptedPrivateKeyInfo, algorithmIdentifier.length, encryptedData.length);
		
		// KSDer.SEQUENCE takes already-encoded contents, so the two parts are concatenated first
		// and wrapped once.
		derEncryptedPrivateKeyInfo = KSDer.SEQUENCE(encryptedPrivateKeyInfo);
		
		return derEncryptedPrivateKeyInfo;
	}
	
//******************************************************************************
	public KSPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] encryptedPrivateKeyInfo, byte[] password) throws KSException {
		KSPrivateKeyInfo dDerPrivateKeyInfo = null;
		byte[] decryptedPrivateKeyInfo = null;
		int offset = 0;
		KSDerType derObject = null;
		
		derObject = KSDer.dSEQUENCE(encryptedPrivateKeyInfo, offset);
		// For a SEQUENCE, ret steps over its header only, so the offset now points at the
		// AlgorithmIdentifier inside it.
		offset += derObject.ret;
		
		// This parse fills algorithmId, salt, iterationCount and, for PBES2, iv and
		// schemeAlgorithmId before dEncryptedData reads them.
		offset += dEncryptionAlgorithmIdentifier(encryptedPrivateKeyInfo, offset);
		decryptedPrivateKeyInfo = dEncryptedData(encryptedPrivateKeyInfo, offset, password);

		if(decryptedPrivateKeyInfo == null) {
			return null;
		}
		
		dDerPrivateKeyInfo =  new KSPrivateKeyInfo(decryptedPrivateKeyInfo);
		
		return dDerPrivateKeyInfo;
	}
	
//******************************************************************************
	public byte[] EncryptionAlgorithmIdentifier() throws KSException {
		byte[] derEncryptionAlgorithmIdentifier = null;
		byte[] oid = null;
		byte[] pbeParam = null;
		byte[] encryptionAlgorithmIdentifier;
		
		oid = KSBizOid.pbeWithSHA1AndSEED1;
		pbeParam = PBESParameter();
		
		encryptionAlgorithmIdentifier = new byte[oid.length + pbeParam.length]; 
		
		System.arraycopy(oid, 0, encryptionAlgorithmIdentifier, 0, oid.length);
		System.arraycopy(pbeParam, 0, encryptionAlgorithmIdentifier, oid.length, pbeParam.length);
		
		derEncryptionAlgorithmIdentifier = KSDer.SEQUENCE(encryptionAlgorithmIdentifier);
		
		return derEncryptionAlgorithmIdentifier;
	}
	
//******************************************************************************
	public byte[] PBESParameter() throws KSException {
		byte[] derPbeParameter = null;
		byte[] derSalt = null;
		byte[] derIterationCount = null;
		byte[] pkcs5pbeParam;
		
		KSRand rand = new KSRand();		
		// Every call stores a new 8-byte salt, so header and ciphertext agree only if nothing
		// calls this again between EncryptionAlgorithmIdentifier and EncryptedData.
		salt = rand.getRandByte(8);

		derSalt = KSDer.OCTETSTRING(salt);
		derIterationCount = KSDer.INTEGER(iterationCount);
		
		pkcs5pbeParam = new byte[derSalt.length + derIterationCount.length];
		
		System.arraycopy(derSalt, 0, pkcs5pbeParam, 0, derSalt.length);
		System.arraycopy(derIterationCount, 0, pkcs5pbeParam, derSalt.length, derIterationCount.length);
		
		derPbeParameter = KSDer.SEQUENCE(pkcs5pbeParam);
		
		return derPbeParameter;
	}

//******************************************************************************
	public int dEncryptionAlgorithmIdentifier(byte[] encryptionAlgorithmIdentifier, int offset) throws KSException {
		int encryptionLen = 0;
		int offSet = offset;
		KSDerType derObject = null;
		byte[] oid = null;
		
		derObject = KSDer.dSEQUENCE(encryptionAlgorithmIdentifier, offset);
		offSet += derObject.ret;
		
		derObject = KSDer.dOBJECTIDENTIFIER(encryptionAlgorithmIdentifier, offSet);
		offSet += derObject.ret;
		oid = derObject.dest;
		
		// The decoded OID bytes are compared with each constant starting at the constant's third
		// byte, over the decoded length.
		if(KSDer.byteCompare(oid, 0, KSBizOid.idPBES2, 2, oid.length) == 0) {
			// PBES2 parameters nest a key-derivation function and an encryption scheme, while ids
			// 4 and 15 use the flat salt-and-count form.
			algorithmId = 13;
			offSet += dPBES2Param(encryptionAlgorithmIdentifier, offSet);
		} 
		else if(KSDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
			algorithmId = 4;
			offSet += dPBESParam(encryptionAlgorithmIdentifier, offSet);
		} 
		else if(KSDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
			algorithmId = 15;
			offSet += dPBESParam(encryptionAlgorithmIdentifier, offSet);
		} 
		else {
			throw new KSException("Not supported EncryptionAlgorithm");
		}
		encryptionLen = offSet - offset;
		
		return encryptionLen;
	}

//******************************************************************************
	public int dPBESParam(byte[] PBESParam, int offset) throws KSException {
		int len = 0;
		int offSet = offset;
		KSDerType derObject;
		
		derObject = KSDer.dSEQUENCE(PBESParam, offSet);
		offSet += derObject.ret;
		
		derObject = KSDer.dOCTETSTRING(PBESParam, offSet);
		offSet += derObject.ret;
		
		salt = derObject.dest;
		
		derObject = KSDer.dINTEGER(PBESParam, offSet);
		offSet += derObject.ret;
		iterationCount = derObject.num;		
		
		len = offSet - offset;
		
		return len;
	}

//******************************************************************************
	public int dPBES2Param(byte[] encryptionAlgorithmIdentifier, int offset) throws KSException {
		int len = 0;
		int offSet = offset;
		KSDerType derObject;
		
		derObject = KSDer.dSEQUENCE(encryptionAlgorithmIdentifier, offSet);
		offSet += derObject.ret;
		
		// The key-derivation function precedes the encryption scheme inside the PBES2 parameters,
		// so these calls must keep this order.
		offSet += dKeyDerivationFunc(encryptionAlgorithmIdentifier,  offSet);
		offSet += dEncryptionScheme(encryptionAlgorithmIdentifier, offSet);
		len = offSet - offset;
		
		return len;
	}

//******************************************************************************
	public int dKeyDerivationFunc(byte[] keyDerivationFunc, int offset) throws KSException {
		int len = 0;
		int offSet = offset;
		KSDerType derObject = null;
		byte[] oid = null;
		
		derObject = KSDer.dSEQUENCE(keyDerivationFunc, offSet);
		offSet += derObject.ret;
		
		derObject = KSDer.dOBJECTIDENTIFIER(keyDerivationFunc, offSet);
		offSet += derObject.ret;
		oid = derObject.dest;
		
		// Only PBKDF2 is accepted; its salt and count go through dPBESParam into the same fields
		// PBES1 uses.
		if(KSDer.byteCompare(oid, 0, KSBizOid.idPBKDF2, 2, oid.length) == 0) {
			offSet += dPBESParam(keyDerivationFunc, offSet);
		} else {
			throw new KSException("Oid is not PBKDF2");
		}
		len = offSet - offset;
		
		return len;
	}

//******************************************************************************
	public int dEncryptionScheme(byte[] encryptionScheme, int offset) throws KSException {
		int len = 0;
		int offSet = offset;
		KSDerType derObject = null;
		byte[] oid = null;
		
		derObject = KSDer.dSEQUENCE(encryptionScheme, offSet);
		offSet += derObject.ret;
		
		derObject = KSDer.dOBJECTIDENTIFIER(encryptionScheme, offSet);
		offSet += derObject.ret;
		oid = derObject.dest;
		
		// The scheme OID must be one of the two SEED OIDs, matched as in
		// dEncryptionAlgorithmIdentifier; anything else throws.
		if(KSDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
			schemeAlgorithmId = 4;
		} else if(KSDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
			schemeAlgorithmId = 15;
		} else {
			throw new KSException("Not supported EncryptionAlgorithm");
		}
		
		derObject = KSDer.dOCTETSTRING(encryptionScheme, offSet);
		offSet += derObject.ret;
		
		iv = derObject.dest;
		
		len = offSet - offset;
		
		return len;
	}

//******************************************************************************
	public byte[] EncryptedData(byte[] privateKeyInfo, byte[] password) throws KSException {
		byte[] derEncryptedData = null;
		byte[] encryptedData = null;
		KSPkcs5 pkcs5 = null;
		
        switch (algorithmId) {
        case 4:
        	pkcs5 = new KSPkcs5();
        	encryptedData = pkcs5.Pbes1Encrypt(privateKeyInfo, password, salt, iterationCount);
        	break;       	
        case 15:
			pkcs5 = new KSPkcs5();
			encryptedData = pkcs5.Pbes1Encrypt(privateKeyInfo, password, salt, iterationCount);
            break;
        case 13:
			pkcs5 = new KSPkcs5();
			encryptedData = pkcs5.Pbes1Encrypt(privateKeyInfo, password, salt, iterationCount);
            break;
        default:
            return null;
        }         

        derEncryptedData = KSDer.OCTETSTRING(encryptedData);
        
		return derEncryptedData;
	}
	
//******************************************************************************
	public byte[] dEncryptedData(byte[] encryptedData, int offset, byte[] password) throws KSException {
		KSDerType derObject;
		
		derObject = KSDer.dOCTETSTRING(encryptedData, offset);
		encryptedData = derObject.dest;
		
		byte[] decryptedData = null;
		KSPkcs5 pkcs5 = null;
		
        switch (algorithmId) {
        case 4:
        	pkcs5 = new KSPkcs5();
        	pkcs5.setAlgorithmId(algorithmId);
        	decryptedData = pkcs5.Pbes1Decrypt(encryptedData, password, salt, iterationCount);
        	break;       	
        case 15:
			pkcs5 = new KSPkcs5();
			pkcs5.setAlgorithmId(algorithmId);
			decryptedData = pkcs5.Pbes1Decrypt(encryptedData, password, salt, iterationCount);
            break;
        case 13:
			// PBES2 passes the decoded IV to KSPkcs5 and picks the cipher by the scheme OID's id
			// rather than by 13.
			pkcs5 = new KSPkcs5(iv);
			pkcs5.setAlgorithmId(schemeAlgorithmId);
			decryptedData = pkcs5.Pbes2Decrypt(encryptedData, password, salt, iterationCount);
            break;
        default:
            throw new KSException("Not supported EncryptionAlgorithm");
        }
        
		return decryptedData;
	}

//******************************************************************************
	public void setAlgorithmId(int algorithmID) {
		this.algorithmId = algorithmID;
	}

//******************************************************************************
	public int getAlgorithmId() {
		return algorithmId;
	}

}
