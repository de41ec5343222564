/*
 * Password helpers around an encrypted private key held either in memory or in a key file named by
 * KEYFILE under a directory. Each operation first decrypts with dEncryptedPrivateKeyInfo, and a
 * null result means the password did not decrypt the key. The password's bytes are passed as the
 * random argument. Changing the password decrypts with the old password, then re-encrypts with the
 * new one. The random recovered from the key's vid attribute is carried over unchanged, while a
 * fresh salt is drawn.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.File;
import java.io.IOException;

public class KSBizPkcs8Util extends KSBizPkcs8 {
    public static final String SEP = System.getProperty("file.separator");
    public static final String CERTFILE = "signCert.der";
    public static final String KEYFILE = "signPri.key";

    /**
     * Set only by a successful getDecryptedPrivateKey. A failed attempt leaves the previous value
     * in place.
     */
    public KSBizPrivateKeyInfo ksPrivateKeyInfo;

    public boolean checkPwd(String path, String pwd) {
        String keyPath = path + "/" + KSBizPkcs8Util.KEYFILE;
        byte[] encdPrivKey = null;

        try {
            // Any KSBizException from reading or decoding is logged and reported as false, so a
            // missing file looks the same as a wrong password.
            encdPrivKey = KSBizUtil.readFile(keyPath);
            return checkPwd(encdPrivKey, pwd);
        } catch (KSBizException e) {
            KSBizLogger.log(e);
            return false;
        }
    }

    public boolean checkPwd(byte[] _encdPrivKey, String pwd) throws KSBizException {
        KSBizPrivateKeyInfo ksPrivateKeyInfo;

        // String.getBytes uses the platform default charset, so the same password must produce the
        // same bytes on every platform that opens this key.
        ksPrivateKeyInfo = this.dEncryptedPrivateKeyInfo(_encdPrivKey, pwd.getBytes());

        if (ksPrivateKeyInfo == null) {
            return false;
        } else {
            return true;
        }
    }

    public byte[] changePwd(byte[] _encdPrivKey, String orgPwd, String newPwd) throws KSBizException {
        KSBizPrivateKeyInfo ksPrivateKeyInfo;
        byte[] encdPrivKey = null;
        byte[] decdPrivKey = null;

        // Decrypt with original Password
        ksPrivateKeyInfo = this.dEncryptedPrivateKeyInfo(_encdPrivKey, orgPwd.getBytes());
        if (ksPrivateKeyInfo == null) {
            return null;
        }
        decdPrivKey = ksPrivateKeyInfo.getDerPrivateKey();

        // Encrypt with newPassword
        encdPrivKey = this.EncryptedPrivateKeyInfo(decdPrivKey, newPwd.getBytes(), ksPrivateKeyInfo.getRandom());
        return encdPrivKey;
    }

    public int changePwd(String path, String orgPwd, String newPwd) throws KSBizException, IOException {
        String keyPath = path + "/" + KSBizPkcs8Util.KEYFILE;

        // Read from File
        byte[] _encdPrivKey = KSBizUtil.readFile(keyPath);

        // A null result here means the original password failed. It becomes an exception so that
        // the file is left untouched.
        byte[] encdPrivKey = this.changePwd(_encdPrivKey, orgPwd, newPwd);
        if (encdPrivKey == null) {
            throw new KSBizException("Failed to decrypt private key with original password");
        }

        // Write file with new password beside the old one before replacing it
        File tmpFile = new File(keyPath + ".tmp");
        // The new key goes to a temporary file first, so a failed write never touches the existing
        // key.
        KSBizUtil.saveFile(tmpFile, encdPrivKey);

        File oldFile = new File(keyPath);

        // The old file is deleted before renaming, because File.renameTo may fail if the target
        // exists on some platforms. If the rename then fails, the .tmp file still holds the
        // re-encrypted key.
        oldFile.delete();
        if (!tmpFile.renameTo(oldFile)) {
            throw new IOException("could not replace " + keyPath);
        }

        return 0; // Succeeded
    }

    public boolean changePwd(byte[] encdPrivKey, String path, String orgPwd, String newPwd) throws KSBizException, IOException {
        String keyPath;

        byte[] p8EncPriKey = encdPrivKey;

        // A null key, or an original password that fails to decrypt, gives false instead of an
        // exception.
        if (p8EncPriKey == null) {
            return false;
        }

        // re-encrypt private key with the new password
        byte[] p8EncPriKeyWithNewPWD = this.changePwd(p8EncPriKey, orgPwd, newPwd);

        if (p8EncPriKeyWithNewPWD == null) {
            return false;
        }

        // key file path
        keyPath = path + SEP + KSBizPkcs8Util.KEYFILE;

        // write files
        KSBizUtil.saveFile(keyPath, p8EncPriKeyWithNewPWD);

        return true;
    }

    public byte[] getDecryptedPrivateKey(byte[] encdPrivKey, String pwd) throws KSBizException {

        return getDecryptedPrivateKey(encdPrivKey, pwd.getBytes());
    }

    public byte[] getDecryptedPrivateKey(byte[] encdPrivKey, byte[] pwd) throws KSBizException {
        KSBizPrivateKeyInfo ksPrivateKeyInfo;

        ksPrivateKeyInfo = this.dEncryptedPrivateKeyInfo(encdPrivKey, pwd);
        if (ksPrivateKeyInfo == null) {
            return null;
        }

        // Kept only after a successful decrypt, so that getPrivateKeyInfo can return it later.
        this.ksPrivateKeyInfo = ksPrivateKeyInfo;
        return ksPrivateKeyInfo.getDerPrivateKey();
    }

    public KSBizPrivateKeyInfo getPrivateKeyInfo() throws KSBizException {
        // Throws until getDecryptedPrivateKey has succeeded at least once on this instance.
        if (this.ksPrivateKeyInfo == null) {
            throw new KSBizException("KSPrivateKeyInfo is null");
        }

        return this.ksPrivateKeyInfo;
    }

    public byte[] getRandom(String path, String pwd) {
        try {
            String keyPath = path + "/" + KSBizPkcs8Util.KEYFILE;

            byte[] encdPrivKey = KSBizUtil.readFile(keyPath);

            KSBizPrivateKeyInfo ksPrivateKeyInfo = dEncryptedPrivateKeyInfo(encdPrivKey, pwd.getBytes());

            if (ksPrivateKeyInfo == null) {
                return null;
            }
            // Also null when the key has no 20-byte vid attribute, so null does not by itself
            // prove a wrong password.
            return ksPrivateKeyInfo.getRandom();
        } catch (Exception e) {
            // Every failure, including a missing file or malformed DER, is collapsed into null.
            return null;
        }
    }

    public byte[] getRandom(byte[] encdPrivKey, String pwd) {
        try {
            KSBizPrivateKeyInfo ksPrivateKeyInfo = dEncryptedPrivateKeyInfo(encdPrivKey, pwd.getBytes());

            if (ksPrivateKeyInfo == null) {
                return null;
            }
            return ksPrivateKeyInfo.getRandom();
        } catch (Exception e) {
            return null;
        }
    }
}
