/*
 * Encrypts and decrypts a PKCS#8 EncryptedPrivateKeyInfo, which is a DER SEQUENCE holding an
 * encryption algorithm identifier followed by an OCTET STRING of encrypted PrivateKeyInfo.
 * Encoding draws a fresh salt and writes it, with the iteration count, into the algorithm
 * identifier. It then encrypts the KSBizPrivateKeyInfo encoding through KSBizPkcs5 using that same
 * salt. Decoding walks the DER with a running index: each d-method returns the bytes it consumed
 * and records the algorithm id, salt, iteration count, IV and scheme id in fields, which
 * dEncryptedData then reads. These fields persist on the instance, so a decode changes the
 * iteration count and algorithm id that a later encode on the same object uses.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPkcs8 {
    /**
     * Id 15 or 4 selects PBES1 and 13 selects PBES2, as set by dEncryptionAlgorithmIdentifier. The
     * default 15 is the id paired with the pbeWithSHA1AndSEED1 OID that encoding writes.
     */
    private int algorithmId = 15;
    private int encryptionSchemeId;
    /**
     * Used by encoding until a decode overwrites it with the count read from the input.
     */
    private int iterationCount = 1024;
    /**
     * Replaced by every PBESParameter call and by every PBES1 or PBKDF2 parameter decode.
     */
    private byte[] salt;
    /**
     * Set only when decoding PBES2 parameters; it is passed to KSBizPkcs5 only on the algorithm-13
     * path.
     */
    private byte[] iv;


    //
    // PKCS#8 Encoding
    //

    public byte[] EncryptedPrivateKeyInfo(byte[] derPrivateKey, byte[] random, byte[] vid) throws KSBizException {
        byte[] ret = null;

        // This call must come before EncryptedData because it generates the salt that
        // EncryptedData encrypts with. In the other order, the key would be encrypted under an old
        // or null salt that does not match the one written out.
        byte[] encryptionAlgorithmIdentifier = EncryptionAlgorithmIdentifier();

        KSBizPrivateKeyInfo ksPrivateKeyInfo = new KSBizPrivateKeyInfo();

        // The key and vid are wrapped into a PrivateKeyInfo SEQUENCE first, because that whole
        // structure is what gets encrypted.
        byte[] keyInfo = ksPrivateKeyInfo.EncodePrivateKeyInfo(derPrivateKey, vid);

        byte[] encryptedPrivateKeyInfo = EncryptedData(keyInfo, random);

        // The two complete DER elements are joined to form the contents of the outer SEQUENCE.
        byte[] seq = new byte[encryptionAlgorithmIdentifier.length + encryptedPrivateKeyInfo.length];

        System.arraycopy(encryptionAlgorithmIdentifier, 0, seq, 0, encryptionAlgorithmIdentifier.length);
        System.arraycopy(encryptedPrivateKeyInfo, 0, seq, encryptionAlgorithmIdentifier.length, encryptedPrivateKeyInfo.length);

        ret = KSBizDer.SEQUENCE(seq);

        return ret;
    }

    public byte[] EncryptionAlgorithmIdentifier() throws KSBizException {
        // The OID written here does not depend on algorithmId.
        byte[] pbeOid = KSBizOid.pbeWithSHA1AndSEED1;
        byte[] pbesParam = PBESParameter();

        byte[] seq = new byte[pbeOid.length + pbesParam.length];
        System.arraycopy(pbeOid, 0, seq, 0, pbeOid.length);

        System.arraycopy(pbesParam, 0, seq, pbeOid.length, pbesParam.length);
        byte[] encryptionAlgorithmIdentifier = KSBizDer.SEQUENCE(seq);

        return encryptionAlgorithmIdentifier;
    }

    public byte[] PBESParameter() throws KSBizException {
        // Eight new random bytes are drawn on every call, so each encoding gets its own salt.
        salt = new KSBizRand().getRandByte(8);
        byte[] saltDer = KSBizDer.OCTETSTRING(salt);// salt
        // With the default count of 1024, DER gives the 4-byte INTEGER 02 02 04 00. The 8-byte
        // salt becomes a 10-byte OCTET STRING, so the enclosing SEQUENCE is 16 bytes.
        byte[] iterationDer = KSBizDer.INTEGER(iterationCount); // iteration count

        byte[] t = new byte[saltDer.length + iterationDer.length];
        System.arraycopy(saltDer, 0, t, 0, saltDer.length);
        System.arraycopy(iterationDer, 0, t, saltDer.length, iterationDer.length);

        byte[] PBESParameter = KSBizDer.SEQUENCE(t);
        return PBESParameter;
    }

    //
    // PKCS#8 Decoding
    //	

    public KSBizPrivateKeyInfo dEncryptedPrivateKeyInfo(byte[] encryptedPrivateKeyInfo, byte[] random) throws KSBizException {

        int index = 0;
        // Only the SEQUENCE header is skipped, so the index lands on the first child, the
        // algorithm identifier.
        index += KSBizDer.dSEQUENCE(encryptedPrivateKeyInfo, index).ret;
        // This must run before decryption, because it fills in the salt, count, IV and algorithm
        // id that dEncryptedData reads.
        index += dEncryptionAlgorithmIdentifier(encryptedPrivateKeyInfo, index);
        byte[] decryptedKeyInfo = dEncryptedData(encryptedPrivateKeyInfo, index, random);
        // A null from decryption is handed back unchanged. KSBizPkcs8Util treats it as a wrong
        // password.
        if (decryptedKeyInfo == null) {
            return null;
        }
        KSBizPrivateKeyInfo ksPrivateKeyInfo = new KSBizPrivateKeyInfo(decryptedKeyInfo);
        return ksPrivateKeyInfo;
    }

    /*
     * EncryptionAlgorithmIdentifier ::= SEQUENCE {
     *	oid		Object Identifier,
     *	parameters	Parameter Object Identifier
     * }
     */
    public int dEncryptionAlgorithmIdentifier(byte[] der, int from) throws KSBizException {
        int index = from;

        index += KSBizDer.dSEQUENCE(der, index).ret;

        // decode algorithm identifier.
        KSBizDerType pkcsSpec = KSBizDer.dOBJECTIDENTIFIER(der, index);
        byte[] oid = pkcsSpec.dest;
        index += pkcsSpec.ret;

        // The comparison starts at offset 2 of the constant, skipping its first two bytes, and
        // compares oid.length bytes against the decoded OID value.
        if (KSBizDer.byteCompare(oid, 0, KSBizOid.idPBES2, 2, oid.length) == 0) {
            /*
             * If PKCS#5 v2.0, PCKS#5 id is reassigned
             */
            algorithmId = 13;
            // For PBES2, the salt and count come from the PBKDF2 parameters, and the IV and cipher
            // come from the encryption scheme.
            index += dPBES2Param(der, index);
        } else if (KSBizDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
            algorithmId = 4;

            index += dPBESParam(der, index);
        } else if (KSBizDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
            algorithmId = 15;

            index += dPBESParam(der, index);
        } else {
            /*
             * algorithm other than PCKS#5v1.0 or PKCS#5v2.0 not supported
             */
            throw new KSBizException("Not supported EncryptionAlgorithm");
        }
        // Returns the bytes consumed, so the caller can add it to its own index.
        return index - from;
    }

    //
    // PBES1
    //	

    /*
     * PBES1 parameters ::= SEQUENCE {
     *	salt		OCTET STRING,
     *	iteration count	INTEGER
     * }
     */
    public int dPBESParam(byte[] der, int from) throws KSBizException {
        int index = from;

        // Skips the SEQUENCE header so that the salt OCTET STRING is read next.
        index += KSBizDer.dSEQUENCE(der, index).ret;

        KSBizDerType derSalt = KSBizDer.dOCTETSTRING(der, index);
        salt = derSalt.dest;
        index += derSalt.ret;

        KSBizDerType derIterationCount = KSBizDer.dINTEGER(der, index);
        iterationCount = derIterationCount.num;
        index += derIterationCount.ret;

        return index - from;
    }

    //
    // PBES2
    //	

    /*
     * PBES2 parameters ::= SEQUENCE {
     *	keyDerivationFunc AlgorithmIdentifier,
     *	encryptionScheme AlgorithmIdentifier
     * }
     */
    public int dPBES2Param(byte[] der, int from) throws KSBizException {
        int index = from;

        // After the header, the two AlgorithmIdentifiers are decoded in order, each advancing the
        // index by its own length.
        index += KSBizDer.dSEQUENCE(der, index).ret;
        index += dKeyDerivationFunc(der, index);
        index += dEncryptionScheme(der, index);

        return index - from;
    }

    /*
     * keyDerivationFunc ::= AlgorithmIdentifier {
     *	Oid	pbkdf2PRFAlgorithm
     *	Parameter params
     * }
     */
    public int dKeyDerivationFunc(byte[] der, int from) throws KSBizException {
        int index = from;

        index += KSBizDer.dSEQUENCE(der, index).ret;

        KSBizDerType pbkdf2Algorithm = KSBizDer.dOBJECTIDENTIFIER(der, index);
        byte[] oid = pbkdf2Algorithm.dest;
        index += pbkdf2Algorithm.ret;

        // check OID
        if (KSBizDer.byteCompare(oid, 0, KSBizOid.idPBKDF2, 2, oid.length) == 0) {
            // PBKDF2 parameters are parsed with the PBES1 layout of salt followed by iteration
            // count, so the same method fills salt and iterationCount.
            index += dPBESParam(der, index);
        } else {
            throw new KSBizException("Oid is not PBKDF2");
        }

        return index - from;
    }

    /*
     * encryptionScheme ::= AlgorithmIdentifier {
     *	Oid encryptionAlgorithm
     *	OCTETSTRING iv
     * }
     */
    public int dEncryptionScheme(byte[] der, int from) throws KSBizException {
        int index = from;

        // set index to OID
        index += KSBizDer.dSEQUENCE(der, index).ret;

        KSBizDerType encSchemType = KSBizDer.dOBJECTIDENTIFIER(der, index);
        byte[] oid = encSchemType.dest;
        index += encSchemType.ret;

        // get encryption OID
        if (KSBizDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED, 2, oid.length) == 0) {
            encryptionSchemeId = 4;
        } else if (KSBizDer.byteCompare(oid, 0, KSBizOid.pbeWithSHA1AndSEED1, 2, oid.length) == 0) {
            encryptionSchemeId = 15;
        } else {
            /*
             * algorithm other than PCKS#5v1.0 or PKCS#5v2.0 not supported
             */
            throw new KSBizException("Not supported EncryptionAlgorithm");
        }

        // The IV is expected as an OCTET STRING directly after the scheme OID.
        KSBizDerType ivType = KSBizDer.dOCTETSTRING(der, index);
        iv = ivType.dest;
        index += ivType.ret;

        return index - from;
    }

    //
    // Common
    //
    public byte[] EncryptedData(byte[] plainTextPrivateKeyInfo, byte[] random) throws KSBizException {
        byte[] ret = null;
        byte[] encryptedData = null;

        // Ids 13, 15 and 4 all go through Pbes1Encrypt, using the salt and count currently held in
        // the fields.
        if (algorithmId == 13) {
            KSBizPkcs5 v2 = new KSBizPkcs5();
            encryptedData = v2.Pbes1Encrypt(plainTextPrivateKeyInfo, random, salt, iterationCount);
        } else if ((algorithmId == 15) || (algorithmId == 4)) {
            KSBizPkcs5 v1 = new KSBizPkcs5();
            encryptedData = v1.Pbes1Encrypt(plainTextPrivateKeyInfo, random, salt, iterationCount);
        } else {
            // Any other id returns null here, whereas dEncryptedData throws for the same case.
            return null;
        }
        ret = KSBizDer.OCTETSTRING(encryptedData);
        return ret;
    }

    public byte[] dEncryptedData(byte[] der, int from, byte[] random) throws KSBizException {

        // Only the decoded contents are used; the consumed length is ignored because this OCTET
        // STRING is the last element.
        KSBizDerType derEncData = KSBizDer.dOCTETSTRING(der, from);

        byte[] encryptedData = derEncData.dest;

        if ((algorithmId == 15) || (algorithmId == 4)) {
            KSBizPkcs5 v1 = new KSBizPkcs5();
            // The PBES1 id, 4 or 15, tells KSBizPkcs5 which of the two SEED variants to use.
            v1.setAlgorithmId(algorithmId);

            return v1.Pbes1Decrypt(encryptedData, random, salt, iterationCount);
        } else if (algorithmId == 13) {
            // PBES2 needs the IV decoded from the encryption scheme, plus the scheme id in place
            // of algorithmId.
            KSBizPkcs5 v2 = new KSBizPkcs5(iv);
            v2.setAlgorithmId(encryptionSchemeId);

            return v2.Pbes2Decrypt(encryptedData, random, salt, iterationCount);
        } else {
            throw new KSBizException("Not supported EncryptionAlgorithm");
        }
    }

    public void setAlgorithmId(int algorithmID) {
        algorithmId = algorithmID;
    }

    public int getAlgorithmId() {
        return algorithmId;
    }
}
