/*
 * Carries an OCSP request's nonce extension bytes, which stay null until set within the package.
 */
package com.dalleria.kscvr;

public class KSOcspRequest {
	
	//Request Extention. RFC 2560
	byte[] extensionNonce = null;
	
	public byte[] getExtensionNonce(){
		return extensionNonce;
	}
}
