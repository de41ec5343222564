/*
 * Builds DER-encoded OCSP requests for one client certificate and decodes the server's OCSP
 * response into shared state. On the request side, eOCSPRequest or eOCSPRequest_YessignFinance
 * calls eTBSRequest, which assembles the CertID, the nonce and response-type extensions, and
 * optionally a requestor name and an RSA signature made with keys held by KSOcspProfile. On the
 * response side, dOCSPResponse walks the DER bytes top-down. The helper d-methods take the buffer
 * and a start offset and return a length that the caller adds to its own offset, except that
 * dOCSPResponseStatus returns negative codes for unsuccessful statuses. Decoded values, including
 * the certificate status code, land in ocspResponse, and the request's nonce is kept in
 * ocspRequest.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizUtil;

public class KSOcsp {
	// OCSP request
	public KSOcspRequest ocspRequest = new KSOcspRequest();
	// OCSP Response server response
	public KSOcspResponse ocspResponse = new KSOcspResponse();
	// client cetificate
	public byte[] signCert = null;
	// X509util
	public KSX509Util x509util = null;

	/** ocsp result status */
	private int resultStatus = 0;

	/**
	 * Leaves signCert and x509util null, so eOCSPRequest throws until they are assigned.
	 */
	public KSOcsp() {
	}

	/**
	 * Parses the certificate once so later encoding calls can read its fields; a parse failure
	 * surfaces here as KSException.
	 */
	public KSOcsp(byte[] signCert) throws KSException {
		this.signCert = signCert;
		this.x509util = new KSX509Util(signCert);
	}

	public String getStatusMsg() {
		return this.ocspResponse.statusText;
	}
	/**
	 * Builds the OCSP request message, signed when client signing is on.
	 */
	public byte[] eOCSPRequest() throws KSException {
		// Only signCert is checked here; the signature itself uses the key and certificate from
		// KSOcspProfile, not this field.
		if (signCert == null)
			throw new KSException("client cert is null");

		// eTBSRequest is called once, so the nonce stored in ocspRequest and the bytes signed
		// below belong to the same request.
		byte[] tbsRequest = eTBSRequest();
		byte[] DERSeq = null;
		// The same profile flag is read in eTBSRequest: when on, the TBS carries a requestorName
		// and the signature in tag [0] is appended after it inside the outer SEQUENCE.
		if (KSOcspProfile.getOCSPClientSign().equals("on")) {

			byte[] sig = KSDer.CONTEXTSPECIFIC(eSignature(tbsRequest),
					(byte) 0);
			DERSeq = new byte[tbsRequest.length + sig.length];
			int offset = 0;
			System.arraycopy(tbsRequest, 0, DERSeq, offset, tbsRequest.length);
			offset += tbsRequest.length;
			System.arraycopy(sig, 0, DERSeq, offset, sig.length);

		} else {

			DERSeq = new byte[tbsRequest.length];
			int offset = 0;
			System.arraycopy(tbsRequest, 0, DERSeq, offset, tbsRequest.length);
		}

		// Result is SEQUENCE { tbsRequest, [0] signature when signing is on }.
		return KSDer.SEQUENCE(DERSeq);
	}

	/**
	 * Always signs, whatever the OCSPClientSign flag says, using the profile's _YessignFinance key
	 * and certificate getters; the TBS part still follows the flag, so a requestorName is included
	 * only when it is on.
	 */
	public byte[] eOCSPRequest_YessignFinance() throws KSException {
		if (signCert == null)
			throw new KSException("client cert is null");

		byte[] tbsRequest = eTBSRequest();
		byte[] sig = KSDer.CONTEXTSPECIFIC(
				eSignature_YessignFinance(tbsRequest), (byte) 0);
		byte[] DERSeq = new byte[tbsRequest.length + sig.length];
		int offset = 0;
		System.arraycopy(tbsRequest, 0, DERSeq, offset, tbsRequest.length);
		offset += tbsRequest.length;
		System.arraycopy(sig, 0, DERSeq, offset, sig.length);

		return KSDer.SEQUENCE(DERSeq);
	}
	/**
	 * Builds the TBSRequest part of the OCSP request.
	 */
	public byte[] eTBSRequest() throws KSException {
		// The request list is a SEQUENCE holding exactly one Request, for signCert.
		byte[] requestList = KSDer.SEQUENCE(eRequest());
		// Extensions go in context tag [2], and no version [0] field is written.
		byte[] extensions = KSDer.CONTEXTSPECIFIC(eExtensions(),
				(byte) 2);
		byte[] tmp;
		byte[] tbs;
		int offset = 0;
		if (KSOcspProfile.getOCSPClientSign().equals("on")) {
			// send signature
			// RequestorName and signature
			byte[] requestorName = KSDer.CONTEXTSPECIFIC(
					eRequestorName(), (byte) 1);
			// Layout when signing is [1] requestorName, requestList, [2] extensions, in that
			// order; without signing the name is left out and offset stays 0 for the copies below.
			tbs = new byte[requestorName.length + requestList.length
					+ extensions.length];
			System.arraycopy(requestorName, 0, tbs, 0, requestorName.length);
			offset += requestorName.length;
		} else {
			tbs = new byte[requestList.length + extensions.length];
		}
		System.arraycopy(requestList, 0, tbs, offset, requestList.length);
		offset += requestList.length;
		System.arraycopy(extensions, 0, tbs, offset, extensions.length);
		tmp = tbs;

		return KSDer.SEQUENCE(tmp);
	}

	// version
	public byte[] eVersion(int version) throws KSException {
		return KSDer.INTEGER(version);
	}

	// requestor name, context tag 4
	public byte[] eRequestorName() throws KSException {
		// The profile's name bytes are wrapped in tag [4], the directoryName choice of
		// GeneralName; eTBSRequest then wraps the result in [1].
		return KSDer.CONTEXTSPECIFIC(KSOcspProfile.getRequestorName(),
				(byte) 4);
	}

	// request tag 16
	public byte[] eRequest() throws KSException {
		// The Request carries only the CertID; no per-request extensions are added.
		return KSDer.SEQUENCE(eCertID());
	}

	public byte[] eCertID() throws KSException {
		// The CertID hash algorithm is fixed to SHA-1, matching the SHA-1 issuer name hash
		// computed below.
		byte[] hashAlgorithmSHA1 = KSBizOid.digestAlgorithmSha1;
		byte[] issuerNameHash = KSDer.OCTETSTRING(new KSSha1().digest(this.x509util.getIssuerDer()));
		// The issuer key hash is taken from the certificate's authorityKeyIdentifierHash field
		// rather than by hashing an issuer public key, so no issuer certificate is needed here.
		byte[] IssuerPublicKeyHash = KSDer.OCTETSTRING(this.x509util.extension.authorityKeyIdentifierHash);
		// Already DER-encoded, so it is copied as is.
		byte[] serialNumber =  this.x509util.getSerialNumberDer();
		byte[] DERSeq = new byte[hashAlgorithmSHA1.length + issuerNameHash.length
				+ IssuerPublicKeyHash.length + serialNumber.length];
		int offset = 0;
		System.arraycopy(hashAlgorithmSHA1, 0, DERSeq, offset, hashAlgorithmSHA1.length);
		offset += hashAlgorithmSHA1.length;
		System.arraycopy(issuerNameHash, 0, DERSeq, offset, issuerNameHash.length);
		offset += issuerNameHash.length;
		System.arraycopy(IssuerPublicKeyHash, 0, DERSeq, offset, IssuerPublicKeyHash.length);
		offset += IssuerPublicKeyHash.length;
		System.arraycopy(serialNumber, 0, DERSeq, offset, serialNumber.length);

		return KSDer.SEQUENCE(DERSeq);

	}

	// OCSP_REQUEST_EXTENSIONS seq
	public byte[] eExtensions() throws KSException{
		// Each call draws a fresh nonce, so calling eTBSRequest twice produces different request
		// bytes.
		ocspRequest.extensionNonce = eExtensionNonce();
		byte[] b = eExtensionResponse();
		byte[] DERSeq = new byte[ocspRequest.extensionNonce.length+b.length];
		int offset = 0;
		System.arraycopy(ocspRequest.extensionNonce, 0, DERSeq, offset, ocspRequest.extensionNonce.length);
		offset += ocspRequest.extensionNonce.length;
		System.arraycopy(b, 0, DERSeq, offset, b.length);
		return KSDer.SEQUENCE(DERSeq);
	}

	// add Nonce
	public byte[] eExtensionNonce() throws KSException{//seq
		byte[] b1=KSBizOid.oidPkixOcspNonce;
		// Twenty random bytes wrapped as an OCTET STRING; the result is SEQUENCE { nonce OID,
		// OCTET STRING(random) }.
		byte[] r=new KSRand().getRandByte(20);
		byte[] r1 = KSDer.OCTETSTRING(r);
		byte[] DERSeq = new byte[b1.length+r1.length];
		int offset = 0;
		System.arraycopy(b1, 0, DERSeq, offset, b1.length);
		offset += b1.length;
		System.arraycopy(r1, 0, DERSeq, offset, r1.length);
		return KSDer.SEQUENCE(DERSeq);
	}

	// add PreferredSignatureAlgorithms
	public byte[] eExtensionPreferredAlg() throws KSException{
		// Encodes SEQUENCE { preferred signature algorithms OID, SHA256WithRSAEncryption
		// identifier }.
		byte[] b1 = KSBizOid.oidPkixOcspPrefSigAlgs;
		byte[] b2 = KSBizOid.SHA256WithRSAEncryption;
		byte[] DERSeq = new byte[b1.length+b2.length];
		int offset = 0;
		System.arraycopy(b1, 0, DERSeq, offset, b1.length);
		offset += b1.length;
		System.arraycopy(b2, 0, DERSeq, offset, b2.length);
		return KSDer.SEQUENCE(DERSeq);
	}

	public byte[] eExtensionResponse() throws KSException{
		byte[] b1 = KSBizOid.oidPkixOcspResponse;
		// The extension value is an OCTET STRING holding a SEQUENCE of the basic response type
		// OID, naming the one response format the client accepts.
		byte[] b2 = KSDer.OCTETSTRING(KSDer.SEQUENCE(KSBizOid.oidPkixOcspBasic));
		byte[] DERSeq = new byte[b1.length+b2.length];
		int offset = 0;
		System.arraycopy(b1, 0, DERSeq, offset, b1.length);
		offset += b1.length;
		System.arraycopy(b2, 0, DERSeq, offset, b2.length);
		return KSDer.SEQUENCE(DERSeq);
	}

	public byte[] eSignature(byte[] tbsRequest) throws KSException {
		byte[] b1 = KSBizOid.SHA256WithRSAEncryption;
		// b1 declares SHA-256 with RSA, so the digest used by RsassaPkcs1V15Sign has to agree with
		// it for the responder to verify the signature.
		KSPkcs1PrivateKey clientPkcs1PrivateKey = new KSPkcs1PrivateKey(
				KSOcspProfile.getSignPrikeyPure());
		KSPkcs1 pkcs = new KSPkcs1(2);
		byte[] b2 = KSDer.BITSTRING(pkcs
				.RsassaPkcs1V15Sign(clientPkcs1PrivateKey, tbsRequest), 0);
		// The signer certificate goes into certs [0] as a one-element SEQUENCE.
		byte[] b3 = KSDer.CONTEXTSPECIFIC(KSDer.SEQUENCE(KSOcspProfile.getSignCert()), (byte) 0);
		byte[] DERSeq = new byte[b1.length + b2.length + b3.length];
		int offset = 0;
		System.arraycopy(b1, 0, DERSeq, offset, b1.length);
		offset += b1.length;
		System.arraycopy(b2, 0, DERSeq, offset, b2.length);
		offset += b2.length;
		System.arraycopy(b3, 0, DERSeq, offset, b3.length);
		// Returns SEQUENCE { algorithm, BIT STRING signature, [0] certs }; eOCSPRequest adds the
		// outer [0] tag.
		return KSDer.SEQUENCE(DERSeq);
	}
	
	/**
	 * Same layout as eSignature, differing only in the profile getters for the key and the
	 * certificate.
	 */
	public byte[] eSignature_YessignFinance(byte[] tbsRequest) throws KSException {
		byte[] b1;
		byte[] b2;
		byte[] b3;
		int offset;
		b1 = KSBizOid.SHA256WithRSAEncryption;
		KSPkcs1PrivateKey clientPkcs1PrivateKey = new KSPkcs1PrivateKey(
				KSOcspProfile.getSignPrikeyPure_YessignFinance());
		KSPkcs1 pkcs = new KSPkcs1(2);
		b2 = KSDer.BITSTRING(pkcs
				.RsassaPkcs1V15Sign(clientPkcs1PrivateKey, tbsRequest), 0);
		b3 = KSDer.CONTEXTSPECIFIC(KSDer.SEQUENCE(KSOcspProfile.getSignCert_YessignFinance()), (byte) 0);

		byte[] DERSeq = new byte[b1.length + b2.length + b3.length];
		offset = 0;
		System.arraycopy(b1, 0, DERSeq, offset, b1.length);
		offset += b1.length;
		System.arraycopy(b2, 0, DERSeq, offset, b2.length);
		offset += b2.length;
		System.arraycopy(b3, 0, DERSeq, offset, b3.length);
		return KSDer.SEQUENCE(DERSeq);
	}

	
	
	
	
	/*
	 * OCSP response value
	 */
	public int dOCSPResponse(byte[] source) throws KSException{
		int offset = 0;
		
		// Only the header of the outer SEQUENCE is skipped; its contents are parsed in place.
		KSDerType ocspResSeq = KSDer.dSEQUENCE(source, offset);
		offset+=ocspResSeq.ret;
		// Unsuccessful statuses 1, 2, 3, 5 and 6 map to certStatus 5 through 9. Example: status 3
		// returns -1003, so certStatus becomes 7 and 0 is returned; callers must read
		// ocspResponse.certStatus, because a return of 0 alone does not mean the certificate is
		// good.
		int ret = dOCSPResponseStatus(source, offset);
		if (ret == -1001){
			ocspResponse.certStatus=5;
			return 0;
		}else if (ret == -1002){
			ocspResponse.certStatus=6;
			return 0;
		}else if (ret == -1003){
			ocspResponse.certStatus=7;
			return 0;
		}else if (ret == -1005){
			ocspResponse.certStatus=8;
			return 0;
		}else if (ret == -1006){
			ocspResponse.certStatus=9;
			return 0;
		}
		offset += ret;
		
		// responseBytes is optional; when the buffer ends right after the status, nothing more is
		// decoded before getCertStatus is returned.
		if (source.length > offset) {
			// responseBytes must sit in explicit tag [0]; any other tag throws.
			KSDerType responseType = KSDer.dCONTEXTSPECIFIC(source, offset);
			if (0!=responseType.spec){
				throw new KSException("CONTEXTSPECIFIC is not 0 : "+responseType.spec);
			}
			offset += responseType.ret;
			dResponseBytes(source, offset);
		}
		return ocspResponse.getCertStatus();
	}
	

	public int dOCSPResponseStatus(byte[] source, int offset) throws KSException{
		int start = offset;

		// Here the decoder's ret covers the whole ENUMERATED element, so returning offset-start
		// lets dOCSPResponse step past it.
		KSDerType ocspResponseStatus = KSDer			.dENUMERATED(source, offset);
		offset += ocspResponseStatus.ret;
		this.resultStatus = ocspResponseStatus.num;
		String status = "";
		// Status 4 and any value outside 0 to 6 throw instead of returning a code; statusText is
		// set before each non-zero return so getStatusMsg can report it.
		switch (this.resultStatus) {
		case 0:
			status = "Response has valid confirmations";
			ocspResponse.statusText=status;
			break;
		case 1:
			status = "Illegal confirmation request";
			ocspResponse.statusText=status;
			return -1001;
		case 2:
			status = "Internal error in issuer";
			ocspResponse.statusText=status;
			return -1002;
		case 3:
			status = "Try again later";
			ocspResponse.statusText=status;
			return -1003;
		case 5:
			status = "Must sign the request";
			ocspResponse.statusText=status;
			return -1005;
		case 6:
			status = "Request unauthorized";
			ocspResponse.statusText=status;
			return -1006;
		default:
			throw new KSException("result status is not defined : "+ this.resultStatus);
		}
		if (this.resultStatus != 0) {
			throw new KSException("resultStatus Error from server : \"" + status + "\"");
		}
		// On success, returns the encoded length of the status element.
		return offset-start;
	}
	public int dResponseBytes(byte[] source, int offset) throws KSException{
		int start = offset;
		// ResponseBytes is SEQUENCE { responseType OID, response OCTET STRING }; only the basic
		// response type is accepted, compared byte for byte with its full encoding.
		KSDerType ResponseBytesSeq = KSDer.dSEQUENCE(source, offset);
		offset += ResponseBytesSeq.ret;
		if (!KSBizUtil.bytesCompare(KSBizOid.oidPkixOcspBasic, source, offset))
			throw new KSException("oid is not oidPkixOcspBasic");
		offset += KSBizOid.oidPkixOcspBasic.length;
		
		KSDerType BasicOcspResponseType = KSDer.dOCTETSTRING(source, offset);
		// The OCTET STRING contents form a separate buffer, so the nested parse starts at 0 and
		// every later offset, tbsResponseData included, is relative to it.
		dResponse(BasicOcspResponseType.dest, 0);
		offset +=BasicOcspResponseType.ret;
		
		return offset-start;
	}
	public int dResponse(byte[] source, int offset) throws KSException{
		int start = offset;
		KSDerType ResponseSeq = KSDer.dSEQUENCE(source, offset);
		offset += ResponseSeq.ret;
		// The order follows BasicOCSPResponse: tbsResponseData, signatureAlgorithm, signature,
		// certs. Each call starts where the previous one ended, so one wrong length shifts every
		// later field.
		offset += dResponseData(source,offset);
		offset += dSignatureAlgorithm(source,offset);
		offset += dSignature(source,offset);
		offset += dCerts(source,offset);
		return offset-start;
	}
	
	public int dResponseData(byte[] source, int offset) throws KSException{
		int start = offset;
		KSDerType ResponseDataSeq = KSDer.dSEQUENCE(source, offset);
		offset += ResponseDataSeq.ret;
		// Full encoded length of tbsResponseData, header included. Example: header 30 82 01 2C
		// gives ret 4 and len 300, so 304 bytes from start are copied.
		int tbsresponselen = ResponseDataSeq.len+ResponseDataSeq.ret;
		offset += dResponderID(source,offset);
		offset += dProducedAt(source,offset);
		offset += dResponses(source,offset);
		offset += dResponseExtensions(source,offset);
		// Copied only after every field has parsed, so a parse failure leaves the previous
		// tbsResponseData in place.
		ocspResponse.tbsResponseData = new byte[tbsresponselen];
		System.arraycopy(source, start, ocspResponse.tbsResponseData, 0, tbsresponselen);
		return offset-start;
		
	}
	
	public int dResponderID(byte[] source, int offset) throws KSException {
		int start = offset;
		KSDerType responderidtype = KSDer.dCONTEXTSPECIFIC(source, offset);
		// tagnum=1:byName / 2:byKey
		offset += responderidtype.ret;
		
		// Both branches keep only the contents of the explicit tag: for byName the encoded Name,
		// and for byKey the encoded OCTET STRING holding the key hash.
		if (responderidtype.spec == 0x01 ){
			ocspResponse.byName = new byte[responderidtype.len];
			System.arraycopy(source, offset, ocspResponse.byName, 0, responderidtype.len);
		}else if(responderidtype.spec == 0x02 ){
			ocspResponse.byKey = new byte[responderidtype.len];
			System.arraycopy(source, offset, ocspResponse.byKey, 0, responderidtype.len);
		} else {
			throw new KSException("undefined ResponderID : "+responderidtype.spec);
		}
		offset += responderidtype.len;
		return offset - start;
	}

	
	public int dProducedAt(byte[] source, int offset) throws KSException {
		int start = offset;
		KSDerType Typ = KSDer.dGeneralizedTime(source, offset);
		// Typ.dest holds the time string bytes and Typ.len their count; ret alone advances past
		// the element here.
		ocspResponse.producedAt = new byte[Typ.len];
		System.arraycopy(Typ.dest, 0, ocspResponse.producedAt, 0, Typ.len);
		offset += Typ.ret;
		return offset - start;
	}

	public int dResponses(byte[] source, int offset) throws KSException {
		int start = offset;
		KSDerType SingleResponseSeq = KSDer.dSEQUENCE(source, offset);
		// Only the first SingleResponse is parsed, so when a response holds several, only the
		// first status is kept.
		offset += SingleResponseSeq.ret;
		offset += dSingleResponse(source,offset);
		return offset - start;
	}
	
	

	public int dSingleResponse(byte[] source, int offset) throws KSException {
		KSDerType SingleResponseSeq = KSDer.dSEQUENCE(source, offset);
		offset +=SingleResponseSeq.ret;
		// Returns the whole SingleResponse length, so nextUpdate and singleExtensions inside it
		// are passed over unread; the offset advanced below only positions each step.
		int total = SingleResponseSeq.len+SingleResponseSeq.ret;

		offset += dCertID(source, offset);
		offset += dCertStatus(source, offset);
		offset += dThisUpdate(source, offset);
		
		return total;
	}

	/*
	 * cid
	 */
	public int dCertID(byte[] source, int offset) throws KSException {
		// The CertID is skipped as a whole; its fields are not compared with the CertID that was
		// sent.
		KSDerType CertIDSeq = KSDer.dSEQUENCE(source, offset);
		int total = CertIDSeq.len+CertIDSeq.ret;

		return total;
	}

	/*
	 * CERT Status
	 */
	public int dCertStatus(byte[] source, int offset) throws KSException {
		int start = offset;
		KSDerType certStatusType = KSDer.dCONTEXTSPECIFIC(source, offset);
		offset += certStatusType.ret;
		// The good and unknown choices carry empty content, so stepping past the tag header is
		// enough; revoked is followed by RevokedInfo.
		if (certStatusType.spec == 0) {// good
			ocspResponse.certStatus = 0;
		} else if (certStatusType.spec == 1) {// revoked
			ocspResponse.certStatus = 1;
			offset += dRevokedInfo(source, offset);
		} else if (certStatusType.spec == 2) {// unknown
			ocspResponse.certStatus = 2;
		} else {
			throw new KSException("undefined CertStatus : "+certStatusType.spec);
		}
		return offset - start;
	}

	public int dThisUpdate(byte[] source, int offset) throws KSException {
		int start = offset;
		// The value is stored in ocspResponse.thisUpdate; the length returned here is discarded by
		// dSingleResponse, which returns its own total.
		KSDerType Typ = KSDer.dGeneralizedTime(source, offset);
		ocspResponse.thisUpdate = new byte[Typ.len];
		System.arraycopy(Typ.dest, 0, ocspResponse.thisUpdate, 0, Typ.len);
		offset += Typ.ret+Typ.len;
		return offset - start;
	}

	public int dNextUpdate(byte[] source, int offset) throws KSException {
		int start = offset;
		// Reads an explicit [0] wrapper and stores the GeneralizedTime inside it in
		// ocspResponse.nextUpdate.
		KSDerType Typ = KSDer.dCONTEXTSPECIFIC(source, offset);
		if (0!=Typ.spec){
			throw new KSException("CONTEXTSPECIFIC spec is not 1 : "+Typ.spec);
		}
		offset += Typ.ret;
		KSDerType Typ1 = KSDer.dGeneralizedTime(source, offset);
		ocspResponse.nextUpdate = new byte[Typ1.len];
		System.arraycopy(Typ1.dest, 0, ocspResponse.nextUpdate, 0, Typ1.len);
		offset += Typ1.ret+Typ1.len;
		return offset - start;
	}
	public int dRevokedInfo(byte[] source, int offset) throws KSException{
		int start = offset;
		// RevokedInfo is parsed as revocationTime followed by an explicit [0] reason; both must be
		// present here, and any other tag after the time throws.
		KSDerType Typ = KSDer.dGeneralizedTime(source, offset);
		ocspResponse.revocationTime = new byte[Typ.len];
		System.arraycopy(Typ.dest, 0, ocspResponse.revocationTime, 0, Typ.len);
		offset += Typ.ret;
		KSDerType Typ1 = KSDer.dCONTEXTSPECIFIC(source, offset);
		if (0!=Typ1.spec){
			throw new KSException("CONTEXTSPECIFIC spec is not 1 : "+Typ1.spec);
		}
		offset += Typ1.ret;
		
		offset+=dCRLReason(source, offset);

		return offset - start;
	}
	
	public int dCRLReason(byte[] source, int offset) throws KSException{
		int start = offset;
		KSDerType enumeratedType = KSDer.dENUMERATED(source, offset);
		offset += enumeratedType.ret;
		
		// Values not listed, including 7, throw; crlReason is assigned only after a message is
		// chosen, so a throw leaves it unchanged.
		switch (enumeratedType.num) {
		case 0:
			ocspResponse.crlReasonMsg = "unspecified";
			break;
		case 1:
			ocspResponse.crlReasonMsg = "keyCompromise";
			break;		
		case 2:
			ocspResponse.crlReasonMsg = "cACompromise";
			break;	
		case 3:
			ocspResponse.crlReasonMsg = "affiliationChanged";
			break;	
		case 4:
			ocspResponse.crlReasonMsg = "superseded";
			break;	
		case 5:
			ocspResponse.crlReasonMsg = "cessationOfOperation";
			break;	
		case 6:
			ocspResponse.crlReasonMsg = "certificateHold";
			break;
		case 8:
			ocspResponse.crlReasonMsg = "removeFromCRL";
			break;
		case 9:
			ocspResponse.crlReasonMsg = "privilegeWithdrawn";
			break;		
		case 10:
			ocspResponse.crlReasonMsg = "aACompromise";
			break;	
		default:
			throw new KSException("undefined CRLReason  : "+enumeratedType.num);
		}
		ocspResponse.crlReason = enumeratedType.num;
		
		
		 
		return offset - start;
	}

	public int dResponseExtensions(byte[] source, int offset) throws KSException{
		int start = offset;
		// responseExtensions must be present in tag [1]; their contents, including any nonce, are
		// skipped unread.
		KSDerType Typ = KSDer.dCONTEXTSPECIFIC(source, offset);
		if (1!=Typ.spec){
			throw new KSException("CONTEXTSPECIFIC spec is not 1 : "+Typ.spec);
		}
		offset += Typ.ret;
		KSDerType Typ1 = KSDer.dSEQUENCE(source, offset);
		offset += Typ1.ret;
		
		// Returns both headers plus the SEQUENCE contents. Example: a 2-byte [1] header and a
		// 2-byte SEQUENCE header with 35 content bytes give 39.
		return Typ1.len+offset-start;
	}
	
	public int dSignatureAlgorithm(byte[] source, int offset) throws KSException{
		int start = offset;
		
		// Matches raw AlgorithmIdentifier encodings for SHA-256 and SHA-1 with RSA, each with and
		// without a NULL parameter; any other algorithm throws.
		if (KSBizUtil.bytesCompare(KSBizOid.SHA256WithRSAEncryption, source, offset))
			offset += KSBizOid.SHA256WithRSAEncryption.length;
		else if (KSBizUtil.bytesCompare(KSBizOid.SHA1WithRSAEncryption, source, offset))
			offset += KSBizOid.SHA1WithRSAEncryption.length;		
		else if (KSBizUtil.bytesCompare(KSBizOid.SHA256WithRSAEncryptionNoNull, source, offset))
			offset += KSBizOid.SHA256WithRSAEncryptionNoNull.length;	
		else if (KSBizUtil.bytesCompare(KSBizOid.SHA1WithRSAEncryptionNoNull, source, offset))
			offset += KSBizOid.SHA1WithRSAEncryptionNoNull.length;	
		else
			throw new KSException("oid is not SHA1WithRSAEncryption or SHA256WithRSAEncryption");
		
		return offset - start;
	}
	
	public int dSignature(byte[] source, int offset) throws KSException{
		int start = offset;
		KSDerType Typ = KSDer.dBITSTRING(source, offset);
		offset += Typ.ret;
		// The decoded BIT STRING value is stored in ocspResponse.signature, and ret moves the
		// offset past the whole element.
		ocspResponse.signature = Typ.dest;
		return offset - start;
	}
	
	public int dCerts(byte[] source, int offset) throws KSException{
		int start = offset;
		KSDerType Typ = KSDer.dCONTEXTSPECIFIC(source, offset);
		// certs must be in tag [0] here; its contents, the SEQUENCE of certificates, are copied
		// without being parsed.
		if (0!=Typ.spec){
			throw new KSException("CONTEXTSPECIFIC type is not 0 : "+Typ.spec);
		}
		offset += Typ.ret;
		ocspResponse.certs = new byte[Typ.len];
		System.arraycopy(source, offset, ocspResponse.certs, 0, Typ.len);
		offset += Typ.len;
		
		return offset - start;
	}



}
