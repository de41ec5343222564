/*
 * Mutable result holder for the DER helpers: bytes consumed, length, content and decoded values.
 */
package com.dalleria.kscvr;

public class KSDerType
{
	public int ret;
	public int len;
	public byte[] dest;
	public int unusedBit;
	public int spec;
	public boolean	bool;
	public int num;
	public KSDerType() {}
	public KSDerType(int len)
	{
		dest = new byte[len];
	}
}
