/*
 * Produces random byte arrays of any length by concatenating 20-byte SHA-1 blocks from KSBizSha1,
 * each hashed from the seed's hex digits, fresh SecureRandom bytes and a fixed 16-byte array.
 */
package com.dalleria.ksbiz.crypto;

import java.security.SecureRandom;

/**
* Random Number Generator Class<br><br>
*
* Seed is Default as 0
*/    
public class KSBizRand{
    /**
     * Matches the 20-byte digest that nextBlock writes into block.
     */
    private int size = 20; // Block의 크기를 나타낸다.
    private short seed;
    private byte[] block;
    private final SecureRandom random = new SecureRandom();
    // fixed salt mixed into every block
    private byte[] fixedBytes = {
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
        (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00
    };

    public KSBizRand() {
        block = new byte[size];
        seed = 0;
    }

    /**
    * Default는 0이다.
    */
    public KSBizRand(short seed) 
    {
        block = new byte[size];
        this.seed = seed;
    }

    /**
    * 난수를 생성
    *
    * @param cnt 필요한 난수의 길이
    *
    * @return cnt길이의 byte[]
    */
    public byte[] getRandByte(int cnt)
    {
        int index = 0;
        byte[] retBytes = new byte[cnt];

        // Only blocks with more than 20 bytes still needed are copied whole; e.g. cnt 45 takes two
        // full blocks and 5 bytes of a third, cnt 40 takes one block here and the second in the
        // tail branch, and cnt 0 hashes nothing.
        for (; cnt - index > size; index += size) {
            nextBlock();
            System.arraycopy(block, 0, retBytes, index, size);
        }

        if (cnt - index > 0) {
            nextBlock();
            System.arraycopy(block, 0, retBytes, index, cnt - index);
        }
        return retBytes;
    }    
    
    private void nextBlock()
    {
        byte[] charIndexArr = new byte[4];
        byte[] entropy = new byte[size];
        random.nextBytes(entropy);

        // The low 16 bits of seed become four uppercase hex characters, e.g. seed -1 gives "FFFF";
        // adding 0x37 turns 10 into 'A'.
        charIndexArr[0] = (byte)((seed >> 12) & 0x0F);
        charIndexArr[1] = (byte)((seed >> 8) & 0x0F);
        charIndexArr[2] = (byte)((seed >> 4) & 0x0F);
        charIndexArr[3] = (byte)(seed & 0x0F);
        
        charIndexArr[0] += (charIndexArr[0] < 10 ? 0x30 : 0x37);  // HEX값으로 바꿈...
        charIndexArr[1] += (charIndexArr[1] < 10 ? 0x30 : 0x37);
        charIndexArr[2] += (charIndexArr[2] < 10 ? 0x30 : 0x37);
        charIndexArr[3] += (charIndexArr[3] < 10 ? 0x30 : 0x37);

        KSBizSha1 ksSha1 = new KSBizSha1();
        
        ksSha1.update(charIndexArr, 0, charIndexArr.length);
        ksSha1.update(entropy, 0, entropy.length);
        ksSha1.update(fixedBytes, 0, fixedBytes.length);

        ksSha1.doFinal(block, 0);
    }

}
