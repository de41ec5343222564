package com.dalleria.ksbiz.crypto;

/**
 * The Class KSBizOcspRequest.
 */
public class KSBizOcspRequest
{
	/**
	 * The full encoded nonce Extension, set by eExtensions when a request is built.
	 */
	byte[] nonce = null;
    /**
     * nonce getter
     *
     * @return the nonce
     */
	public byte[] getExtensionNonce() {
		return this.nonce;
	}
}
