/*
 * Gives certificate factories CRL support by wrapping DER bytes in a KSBizCrl.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public abstract class KSBizX509List extends KSBizCertFactory 
{
	@Override
	public KSBizCrl generateCRL(final byte[] derCrl) throws KSBizException
	{
		return new KSBizCrl(derCrl);
	}

}
