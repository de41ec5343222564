/*
 * Holds the values of one OCSP response: signed data, responder name or key, signature,
 * certificates, times and revocation details. Its getters return the stored arrays themselves, not
 * copies.
 */
package com.dalleria.kscvr;

public class KSOcspResponse {
	
	String statusText;
	
	//Response
	byte[] tbsResponseData = null;
	byte[] byName = null;
	byte[] byKey = null;
	byte[] signature = null;
	byte[] certs = null;
	
	//Response Data
	byte[] producedAt = null;
	
	//Single Response
	byte[] thisUpdate = null;
	byte[] nextUpdate = null;
	byte[] revocationTime = null;
	
	//Revoke
	int certStatus = -1;	
	/**
	 * Like certStatus, it starts at -1 and keeps that value until one is stored.
	 */
	int crlReason = -1;
	String crlReasonMsg;
	
	public byte[] getTbsResponseData(){
		return tbsResponseData;
	}
	
	public byte[] getByName(){
		return byName;
	}
	
	public byte[] getByKey(){
		return byKey;
	}
	
	public byte[] getSignature(){
		return signature;
	}
	
	public byte[] getCerts(){
		return certs;
	}
	
	public byte[] getProducedAt(){
		return producedAt;
	}
	
	public byte[] getThisUpdate(){
		return thisUpdate;
	}
	
	public byte[] getNextUpdate(){
		return nextUpdate;
	}
	
	public byte[] getRevocationTime(){
		return revocationTime;
	}
	
	public String getCrlReasonMsg(){
		return crlReasonMsg;
	}
	
	public int getCertStatus(){
		return certStatus;
	}
	
	public int getCrlReason(){
		return crlReason;
	}
}
