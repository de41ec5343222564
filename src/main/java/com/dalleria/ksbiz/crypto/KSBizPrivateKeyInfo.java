/*
 * Builds and parses the inner PKCS#8 PrivateKeyInfo: a SEQUENCE of INTEGER 0, the RSA algorithm
 * identifier, the key as an OCTET STRING, and an optional vid attribute. On encoding, the vid
 * bytes are appended raw after the vidAttribute constant. On decoding, the random is recovered by
 * looking for that constant exactly 20 bytes before the end. So the random survives a round trip
 * only when the vid is 20 bytes long.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizPrivateKeyInfo {
    private int version;
    private byte[] algorithmId;
    private byte[] derPrivateKey;

    private byte[] random;

    public KSBizPrivateKeyInfo() {
    }

    public KSBizPrivateKeyInfo(byte[] der) throws KSBizException {
        DecodePrivateKeyInfo(der);
    }

    public KSBizPrivateKeyInfo(byte[] derPrivateKey, byte[] vid) throws KSBizException {
        // Encoding and then decoding fills every field the same way that parsing real input would.
        DecodePrivateKeyInfo(EncodePrivateKeyInfo(derPrivateKey, vid));
    }

    ///////////////////////////////////////////////
    // PKCS#8 Encoder/Decoder
    ///////////////////////////////////////////////
    public byte[] EncodePrivateKeyInfo(byte[] derPrivateKey, byte[] vid) {
        byte[] version = KSBizDer.INTEGER(0);
        // Copied verbatim. It must already be a complete DER SEQUENCE, because
        // DecodePrivateKeyInfo parses this position as one.
        byte[] algorithmIdentifier = KSBizOid.RSAEncryption;
        byte[] keyBytes = KSBizDer.OCTETSTRING(derPrivateKey);

        byte[] vidAttribute = null;
        int vidAttrLen = 0;

        if (vid != null) {
            vidAttribute = KSBizOid.vidAttribute;
            // Room is reserved for the constant plus the raw vid bytes. Without a vid, the
            // SEQUENCE ends at the key.
            vidAttrLen = vidAttribute.length + vid.length;
        }

        byte[] seq = new byte[version.length + algorithmIdentifier.length + keyBytes.length + vidAttrLen];

        int offset = 0;

        System.arraycopy(version, 0, seq, offset, version.length);
        offset += version.length;

        System.arraycopy(algorithmIdentifier, 0, seq, offset, algorithmIdentifier.length);
        offset += algorithmIdentifier.length;

        System.arraycopy(keyBytes, 0, seq, offset, keyBytes.length);
        offset += keyBytes.length;

        if (vidAttrLen != 0) {
            System.arraycopy(vidAttribute, 0, seq, offset, vidAttribute.length);
            offset += vidAttribute.length;

            System.arraycopy(vid, 0, seq, offset, vid.length);
        }

        byte[] privateKeyInfo = KSBizDer.SEQUENCE(seq);

        return privateKeyInfo;
    }

    public void DecodePrivateKeyInfo(byte[] der) throws KSBizException {

        int index = 0;
        index += KSBizDer.dSEQUENCE(der, index).ret;

        KSBizDerType derVersion = KSBizDer.dINTEGER(der, index);
        version = derVersion.num;
        index += derVersion.ret; // index of algorithmIdentifier

        KSBizDerType derAlgorithmId = KSBizDer.dSEQUENCE(der, index);
        // ret covers the header and len covers the contents, so their sum is the whole element,
        // which is copied out tag and all.
        int algorithmIdLen = derAlgorithmId.ret + derAlgorithmId.len;
        algorithmId = new byte[algorithmIdLen];
        System.arraycopy(der, index, algorithmId, 0, algorithmIdLen);

        index += algorithmIdLen; // index of derPrivateKey

        KSBizDerType derPrivKey = KSBizDer.dOCTETSTRING(der, index);
        derPrivateKey = derPrivKey.dest;
        index += derPrivKey.ret;
        // get random from vid, when the vid attribute is present
        int vidStart = der.length - 20 - KSBizOid.vidAttribute.length;
        // Requiring vidStart >= index stops the search from matching bytes inside the key itself.
        if (vidStart >= index && KSBizDer.byteCompare(der, vidStart, KSBizOid.vidAttribute, 0, KSBizOid.vidAttribute.length) == 0) {
            random = new byte[20];
            System.arraycopy(der, der.length - 20, random, 0, 20);
        } else {
            random = null;
        }
    }

    public int getVersion() {
        return version;
    }

    public byte[] getPrivateKeyAlgorithmId() {
        return algorithmId;
    }

    public byte[] getDerPrivateKey() {
        return derPrivateKey;
    }

    public byte[] getRandom() {
        return random;
    }
}
