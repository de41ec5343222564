/*
 * Carries one DER result: ret bytes consumed, len a length, dest content, plus decoded num, spec,
 * unusedBit, bool.
 */
package com.dalleria.ksbiz.crypto;

public class KSBizDerType {
    public int ret;
    public int len;
    public int num;
    public int spec;
    public int unusedBit;
    public byte[] dest;
    public boolean bool;

    public KSBizDerType() {
    }

    public KSBizDerType(int len) {
        this.dest = new byte[len];
    }
}
