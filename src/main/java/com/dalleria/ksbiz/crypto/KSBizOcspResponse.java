package com.dalleria.ksbiz.crypto;

/**
 * The Class KSBizOcspResponse.
 */
public class KSBizOcspResponse
{
	String statusMsg;
	/**
	 * Includes the SEQUENCE header: the exact bytes the responder signed.
	 */
	byte[] tbsResponseData = null;
	byte[] byName = null;
	byte[] byKey = null;
	byte[] signature = null;
	byte[] certs = null;
	byte[] producedAt = null;
	byte[] thisUpdate = null;
	byte[] revocationTime = null;
    
    /**
     * Stays -1 until a SingleResponse is parsed. After that it is 0 good, 1 revoked or 2 unknown.
     */
    int certStatus = -1;
    /**
     * Stays -1 unless the certificate is revoked and a listed reason code was parsed.
     */
    int crlReason = -1;
    String crlReasonMsg;
    
    /**
     * getter
     *
     * @return the tbsResponseData
     */
	public byte[] getTbsResponseData() {
		return tbsResponseData;
	}
    
    /**
     * getter
     *
     * @return the byName
     */
	public byte[] getByName() {
		return byName;
	}
    
    /**
     * getter
     *
     * @return the byKey
     */
	public byte[] getByKey() {
		return byKey;
	}
    
    /**
     * getter
     *
     * @return the signature
     */
	public byte[] getSignature() {
		return signature;
	}
    
    /**
     * getter
     *
     * @return the certs
     */
	public byte[] getCerts() {
		return certs;
	}
    
    /**
     * getter
     *
     * @return the producedAt
     */
	public byte[] getProducedAt() {
		return producedAt;
	}
    
    /**
     * getter
     *
     * @return the thisUpdate
     */
	public byte[] getThisUpdate() {
		return thisUpdate;
	}
    
    /**
     * getter
     *
     * @return the revocationTime
     */
	public byte[] getRevocationTime() {
		return revocationTime;
	}
    
    /**
     * getter
     *
     * @return the crlReasonMsg
     */
	public String getCrlReasonMsg() {
		return crlReasonMsg;
	}

	/**
	 * getter
	 *
	 * @return the certStatus(cert Good, Revoked, Unkown)
	 */
	public int getCertStatus() {
		return certStatus;
	}
	
	/**
	 * getter
	 *
	 * @return the crlReason(unspecified, keyCompromise, cACompromise, affiliationChanged, superseded, cessationOfOperation, certificateHold, removeFromCRL)
	 */
	public int getCrlReason() {
		return crlReason;
	}
}
