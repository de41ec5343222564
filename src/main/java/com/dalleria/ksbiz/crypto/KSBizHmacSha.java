/*
 * Computes an HMAC over KSBizSha1 with a 64-byte block. The constructor pads the key and starts
 * the inner digest over the key XOR 0x36. update streams message bytes into that digest. doFinal
 * closes it, then hashes the key XOR 0x5c followed by the 20-byte inner result. Calls are expected
 * in the order constructor, update, then doFinal.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizHmacSha {

    public static final int HMACSHA_MAXCBLOCK = 64;
    private byte[] paddedKey = new byte[HMACSHA_MAXCBLOCK];
    private KSBizSha1 innerSha;
    private int keyLength;

    public KSBizHmacSha(byte[] key) {
        byte[] k = key;
        // A key longer than one block is replaced by its 20-byte digest, and any shorter key stays
        // zero-filled up to 64 bytes by the array's default values.
        if (key.length > HMACSHA_MAXCBLOCK) {
            KSBizSha1 keySha = new KSBizSha1();
            keySha.update(key, 0, key.length);
            k = new byte[20];
            keySha.doFinal(k, 0);
        }
        this.keyLength = k.length;
        System.arraycopy(k, 0, paddedKey, 0, keyLength);

        byte[] innerHash = new byte[HMACSHA_MAXCBLOCK];

        // Inner key : (K+ XOR ipad), where ipad is 0x36
        for (int i = 0; i < HMACSHA_MAXCBLOCK; i++)
            innerHash[i] = (byte) (paddedKey[i] ^ 0x36);

        this.innerSha = new KSBizSha1();
        this.innerSha.update(innerHash, 0, HMACSHA_MAXCBLOCK);
    }

    public void update(byte[] messageBlock) {
        innerSha.update(messageBlock, 0, messageBlock.length);
    }

    public byte[] doFinal() {
        // complete inner Hash computation
        byte[] innerDigest = new byte[20];
        innerSha.doFinal(innerDigest, 0);

        // Outer Hash Computation
        byte[] outerHash = new byte[HMACSHA_MAXCBLOCK];
        // outer key : (K+ XOR opad), where opad is 0x5c
        for (int i = 0; i < HMACSHA_MAXCBLOCK; i++)
            outerHash[i] = (byte) (paddedKey[i] ^ 0x5c);

        KSBizSha1 outerSha = new KSBizSha1();
        // outer hash transform
        outerSha.update(outerHash, 0, HMACSHA_MAXCBLOCK);
        // The outer digest covers the 64-byte outer pad and then the inner digest, 84 bytes in
        // all.
        outerSha.update(innerDigest, 0, 20);
        byte[] outerDigest = new byte[20];
        // complete outer Hash computation
        outerSha.doFinal(outerDigest, 0);
        return outerDigest;
    }

}
