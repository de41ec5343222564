/*
 * Wraps the inherited PKCS#8 steps into password checks, password changes and key extraction for a
 * key held as signPri.key in a directory or passed as bytes. Each operation decrypts with
 * dEncryptedPrivateKeyInfo and reports a null result as failure (false, null or -1). changePwd
 * re-encrypts the same key and random under the new password through EncryptedPrivateKeyInfo, and
 * getDecryptedPrivateKey caches the decoded info that getPrivateKeyInfo returns.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizUtil;

import java.io.File;
import java.io.IOException;

public class KSPkcs8Util extends KSPkcs8 {

	/**
	 * Used only by the folder form of changePwd; the other path builders join with "/".
	 */
	public static final String SEP = System.getProperty("file.separator");
	public static final String CERTFILE = "signCert.der";
	public static final String KEYFILE = "signPri.key";
	/**
	 * Set only by a successful getDecryptedPrivateKey and read by getPrivateKeyInfo.
	 */
	public KSPrivateKeyInfo ksPrivateKeyInfo;

//******************************************************************************
	public KSPkcs8Util() {

	}

//******************************************************************************
	public boolean checkPwd(String dirPath, String password) {
		
		String priFile = dirPath + "/" + KEYFILE;
		boolean result = false;
		
		try {
			// A KSException from reading or decoding is printed and reported as false, the same as
			// a failed decrypt.
			result = checkPwd(KSBizUtil.readFile(priFile), password);
		} catch (KSException e) {
			e.printStackTrace();
			return false;
		}
		return result;
	}

//******************************************************************************
	public boolean checkPwd(byte[] encryptedData, String password) throws KSException {
		KSPrivateKeyInfo decryptedData;
		
		// String passwords become bytes through getBytes(), which uses the platform default
		// charset.
		decryptedData = dEncryptedPrivateKeyInfo(encryptedData, password.getBytes());
		
		if(decryptedData == null) {
			return false;
		}
		return true;
	}

//******************************************************************************
	public byte[] changePwd(byte[] encryptedData, String oldPassword, String newPassword) throws KSException {
		KSPrivateKeyInfo decryptedData;
		byte[] changePwdData = null;
		
		decryptedData = dEncryptedPrivateKeyInfo(encryptedData, oldPassword.getBytes());
		
		if(decryptedData == null) {
			return null;
		}
		
		// The key and its random attribute are kept, but a new salt is drawn, so the output
		// differs from the input even when both passwords are equal.
		changePwdData = EncryptedPrivateKeyInfo(decryptedData.getDerPrivateKey(), newPassword.getBytes(), decryptedData.getRandom());
		
		return changePwdData;
	}

//******************************************************************************
	public int changePwd(String dirPath, String oldPassword, String newPassword) throws KSException, IOException {
		
		// Returns -1 when the old password does not decrypt the file and 0 once the new file is in
		// place.
		String key = dirPath + "/" + KEYFILE;
		
		File keyFile;
		int ret = 0;
		byte[] derEncryptedData;
		
		derEncryptedData = changePwd(KSBizUtil.readFile(key), oldPassword, newPassword);
		
		// keep the existing key file when it could not be decrypted
		if(derEncryptedData == null) {
			return -1;
		}
		
		// write the new key beside the old one before replacing it
		File tmpFile = new File(key + ".tmp");
		KSBizUtil.saveFile(tmpFile.getPath(), derEncryptedData);
		
		keyFile = new File(key);
		// The old file goes first because File.renameTo does not replace an existing target on
		// every platform; if the rename still fails, an IOException is thrown and the new encoding
		// remains in the .tmp file.
		keyFile.delete();
		
		if(!tmpFile.renameTo(keyFile)) {
			throw new IOException("could not replace " + key);
		}
		
		return ret;
	}
	
//******************************************************************************
	public boolean changePwd(byte[] pData, String folderPath, String oldPassword, String newPassword) throws KSException, IOException {
		// Writes straight over folderPath/signPri.key with no temporary file; null data or a
		// failed decrypt returns false and writes nothing.
		boolean result = true;
		
		if(pData == null)
			return false;
		
		byte[] derEncryptedData = changePwd(pData, oldPassword, newPassword);
		
		if(derEncryptedData != null) 
			KSBizUtil.saveFile(folderPath + SEP + KEYFILE, derEncryptedData);
		else
			result = false;
		
		return result;
	}

//******************************************************************************
	public byte[] getDecryptedPrivateKey(byte[] encryptedData, String password) throws KSException {
		return getDecryptedPrivateKey(encryptedData, password.getBytes());
	}
	
//******************************************************************************
	public byte[] getDecryptedPrivateKey(byte[] encryptedData, byte[] password) throws KSException {
		KSPrivateKeyInfo decryptedData;
		byte[] decryptedPriKey;
		
		decryptedData = dEncryptedPrivateKeyInfo(encryptedData, password);

		if(decryptedData == null) {
			return null;
		}
		
		// Cached only on success, so a failed call leaves any earlier info in place.
		ksPrivateKeyInfo = decryptedData;
		
		decryptedPriKey =  decryptedData.getDerPrivateKey();
		
		return decryptedPriKey;
	}

//******************************************************************************
	public KSPrivateKeyInfo getPrivateKeyInfo() throws KSException {
		
		// Needs an earlier successful getDecryptedPrivateKey.
		if(ksPrivateKeyInfo == null) {
			throw new KSException("KSPrivateKeyInfo is null");
		}
		return ksPrivateKeyInfo;
	}

//******************************************************************************
	public byte[] getRandom(String dirPath, String password) {
		
		KSPrivateKeyInfo decryptedData;

		String priKey = dirPath + "/" + KEYFILE;
		
		try {
			// Any exception from reading or decoding becomes null, so every failure looks the same
			// to the caller.
			decryptedData = dEncryptedPrivateKeyInfo(KSBizUtil.readFile(priKey), password.getBytes());
		}
		catch (Exception e) {
			return null;
		}

		if(decryptedData == null) {
			return null;
		}
		
		return decryptedData.getRandom();
	}

//******************************************************************************
	public byte[] getRandom(byte[] pData, String password) {
		KSPrivateKeyInfo decryptedData;
		
		try {
			decryptedData = dEncryptedPrivateKeyInfo(pData, password.getBytes());
		}
		catch (Exception e) {
			return null;
		}

		if(decryptedData == null) {
			return null;
		}
		
		return decryptedData.getRandom();
	}
}
