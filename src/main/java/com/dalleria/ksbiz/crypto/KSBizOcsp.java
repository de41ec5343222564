package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

/**
 * Ocsp 기본 클래스
 *
 * 기본적인 Ocsp 정보를 가진다.(ocspRequest, ocspResponse, signCert )
 * Base클래스로서 Client 또는 Server로 구현을 확장해 나가면 된다.
 */
public class KSBizOcsp
{
	/**
	 * The request and response holders are created with the object, so the parsers can write into
	 * them without null checks. One instance carries one exchange: building a second request
	 * replaces the stored nonce that the response is checked against.
	 */
	public KSBizOcspRequest ocspRequest = new KSBizOcspRequest();
	public KSBizOcspResponse ocspResponse= new KSBizOcspResponse();
	public byte[] signCert = null;
	public KSBizX509Util x509util = null;
	/**
	 * Holds the last parsed responseStatus. Any value other than 0 makes dOCSPResponseStatus
	 * throw, so after a normal parse this is 0.
	 */
	private int resultStatus = 0;

	/**
	 * Instantiates a new KSBizOcsp.
	 */
	public KSBizOcsp() {}
	
    /**
     * Instantiates a new KSBizOcsp.
     *
     * @param signCert the DER encoded signCert of user
     * @throws KSBizException the KSBizException
     */
	public KSBizOcsp(byte[] signCert) throws KSBizException {
		this.signCert = signCert;
		// x509util is set only here and eCertID reads the serial number from it. Both fields must
		// therefore describe the same certificate.
		this.x509util = new KSBizX509Util(signCert);
	}

	/**
	 * Gets the ocsp응답 result message.
	 *
	 * @return the ocsp응답 result message
	 */
	public String getStatusMsg() {
		return ocspResponse.statusMsg;
	}

	/**
	 * ocsp Request를 생성
	 *
	 * @return the DER encoded byte array of OCSPRequest
	 * @throws KSBizException the KSBizException
	 */
	public byte[] eOCSPRequest() throws KSBizException {
		if (this.signCert == null) throw new KSBizException("client cert is null");
		
		//tbsRequest와 signature를 만든다. 
		byte[] tbsRequest = this.eTBSRequest();
		// The signature covers the exact DER bytes of tbsRequest, so these bytes must not be
		// rebuilt between signing and sending. Tag [0] marks the optional signature field of
		// OCSPRequest.
		byte[] tmp = KSBizDer.CONTEXTSPECIFIC(this.eSignature(tbsRequest), (byte) 0);
		
		//tbsRequest와 signature를 합쳐 SEQUNCE로 감싼다.
		byte[] tmpRequestInfo = new byte[tbsRequest.length + tmp.length];
		System.arraycopy(tbsRequest, 0, tmpRequestInfo, 0, tbsRequest.length);
		System.arraycopy(tmp, 0, tmpRequestInfo, 0 + tbsRequest.length, tmp.length);
		// Result is SEQUENCE { tbsRequest, [0] signature }.
		return KSBizDer.SEQUENCE(tmpRequestInfo);
	}

	/**
	 * tbsRequest를 생성
	 *
	 * @return the DER encoded byte array of tbsRequest
	 * @throws KSBizException the KSBizException
	 */
    public byte[] eTBSRequest() throws KSBizException {
    	// No [0] version field is written, so the version takes its default in the OCSP request
    	// syntax. requestorName goes under [1] and is already wrapped in [4] by eRequestorName.
    	byte[] tmp = KSBizDer.CONTEXTSPECIFIC(this.eRequestorName(), (byte) 1);
    	// eRequest already returns one Request SEQUENCE. Wrapping it once more gives a requestList
    	// with exactly one entry.
    	byte[] tmp1 = KSBizDer.SEQUENCE(this.eRequest());
    	// Calling eExtensions makes a new nonce and stores it, so every call to eTBSRequest
    	// changes the value the response must echo.
    	byte[] tmp2 = KSBizDer.CONTEXTSPECIFIC(this.eExtensions(), (byte) 2);
    	
    	// tmp, tmp1, tmp2를 tmps에 합친다. tmps는 요청정보를 TLV로 가지고 있다.
    	byte[] tmps = new byte[tmp.length + tmp1.length + tmp2.length];
    	System.arraycopy(tmp, 0, tmps, 0, tmp.length);
    	int point = 0 + tmp.length;
    	System.arraycopy(tmp1, 0, tmps, point, tmp1.length);
    	point += tmp1.length;
    	System.arraycopy(tmp2, 0, tmps, point, tmp2.length);
    	
    	// 모든 값을 SEQUENCE로 감싼다.
    	return KSBizDer.SEQUENCE(tmps);
	}

    /**
     * version을 생성
     *
     * @param no the version 번호
     * @return the DER encoded byte array of version
     * @throws KSBizException the KSBizException
     */
    public byte[] eVersion(int no) throws KSBizException {
    	return KSBizDer.INTEGER(no);
    }
    
    /**
     * RequestorName생성
     *
     * @return the DER encoded byte array of requestorName
     * @throws KSBizException the KSBizException
     */
    public byte[] eRequestorName() throws KSBizException {
    	// The name comes from the profile and is null until KSBizOcspProfile.setSignCert has run.
    	return KSBizDer.CONTEXTSPECIFIC(KSBizOcspProfile.getRequestorName(), (byte) 4);
    }
    
    /**
     * Request를 생성
     *
     * @return the DER encoded byte array of Request
     * @throws KSBizException the KSBizException
     */
    public byte[] eRequest() throws KSBizException {
    	return KSBizDer.SEQUENCE(this.eCertID());
    }
    
    /**
     * CertID를 생성
     *
     * @return the DER encoded byte array of CertID
     * @throws KSBizException the KSBizException
     */
    public byte[] eCertID() throws KSBizException {
    	// The KSBizOid constants are concatenated as they are, so each must already be a complete
    	// DER element with tag and length. The issuer hashes come from the profile, not from
    	// signCert, and must match this hash algorithm.
    	byte[] tmpalgorithm = KSBizOid.digestAlgorithmSha1;
    	byte[] tmpissuerNameHash = KSBizDer.OCTETSTRING(KSBizOcspProfile.getIssuerNameHash());
    	byte[] tmpissuerKeyHash = KSBizDer.OCTETSTRING(KSBizOcspProfile.getIssuerKeyHash());
    	// The serial number is taken from the certificate being checked, already encoded as a DER
    	// INTEGER.
    	byte[] tmpSerialNumber = this.x509util.getSerialNumberDer();
    	byte[] tmp = new byte[tmpalgorithm.length + tmpissuerNameHash.length + tmpissuerKeyHash.length + tmpSerialNumber.length];

    	System.arraycopy(tmpalgorithm, 0, tmp, 0, tmpalgorithm.length);
    	int point = 0 + tmpalgorithm.length;
    	System.arraycopy(tmpissuerNameHash, 0, tmp, point, tmpissuerNameHash.length);
    	point += tmpissuerNameHash.length;
    	System.arraycopy(tmpissuerKeyHash, 0, tmp, point, tmpissuerKeyHash.length);
    	point += tmpissuerKeyHash.length;
    	System.arraycopy(tmpSerialNumber, 0, tmp, point, tmpSerialNumber.length);
    	
    	// Field order follows CertID: hashAlgorithm, issuerNameHash, issuerKeyHash, serialNumber.
    	return KSBizDer.SEQUENCE(tmp);
    }
    
    /**
     * Extensions를 생성
     *
     * @return the DER encoded byte array of Extensions
     * @throws KSBizException the KSBizException
     */
    public byte[] eExtensions() throws KSBizException {
    	// The stored nonce is the whole encoded Extension SEQUENCE, not just the random bytes.
    	// dResponseExtensions compares the response against this full encoding.
    	this.ocspRequest.nonce = this.eExtensionNonce();
    	byte[] tmpresponse = this.eExtensionResponse();
    	byte[] tmps = new byte[this.ocspRequest.nonce.length + tmpresponse.length];

    	System.arraycopy(this.ocspRequest.nonce, 0, tmps, 0, this.ocspRequest.nonce.length);
    	int point = 0 + this.ocspRequest.nonce.length;
    	System.arraycopy(tmpresponse, 0, tmps, point, tmpresponse.length);

    	return KSBizDer.SEQUENCE(tmps);
    }

    /**
     * Extension_Nonce필드를 생성
     *
     * @return the DER encoded byte array of Extension_Nonce
     * @throws KSBizException the KSBizException
     */
    public byte[] eExtensionNonce() throws KSBizException {
    	byte[] tmpNonceOid = KSBizOid.oidPkixOcspNonce;
    	// 20 new random bytes are drawn on every call.
    	byte[] tmpNonceValue = KSBizDer.OCTETSTRING(new KSBizRand().getRandByte(20));
    	byte[] tmps = new byte[tmpNonceOid.length + tmpNonceValue.length];

    	System.arraycopy(tmpNonceOid, 0, tmps, 0, tmpNonceOid.length);
    	int point = 0 + tmpNonceOid.length;
    	System.arraycopy(tmpNonceValue, 0, tmps, point, tmpNonceValue.length);

    	return KSBizDer.SEQUENCE(tmps);
    }
    
    /**
     * Extension_Response를 생성
     *
     * @return the DER encoded byte array Extension_Response
     * @throws KSBizException the KSBizException
     */
    public byte[] eExtensionResponse() throws KSBizException {
    	byte[] tmpResponseOid = KSBizOid.oidPkixOcspResponse;
    	// The acceptable-responses value is a SEQUENCE holding only the basic response OID.
    	// dResponseBytes later rejects any other response type.
    	byte[] tmpResponseValue = KSBizDer.OCTETSTRING(KSBizDer.SEQUENCE(KSBizOid.oidPkixOcspBasic));
    	byte[] tmps = new byte[tmpResponseOid.length + tmpResponseValue.length];

    	System.arraycopy(tmpResponseOid, 0, tmps, 0, tmpResponseOid.length);
    	int point = 0 + tmpResponseOid.length;
    	System.arraycopy(tmpResponseValue, 0, tmps, point, tmpResponseValue.length);

    	return KSBizDer.SEQUENCE(tmps);
    }
    
    /**
     * Signature를 생성
     *
     * @param tbsRequest the DER encoded byte array of tbsRequest
     * @return the DER encoded byte array of Signature
     * @throws KSBizException the KSBizException
     */
    public byte[] eSignature(byte[] tbsRequest) throws KSBizException {
    	byte[] signatureAlgorithm = KSBizOid.SHA256WithRSAEncryption;
    	// The signing key and certificate are the requestor's from the profile, not signCert of
    	// this instance, which is the certificate being checked.
    	KSBizPkcs1PrivateKey pkcs1PrivateKey = new KSBizPkcs1PrivateKey(KSBizOcspProfile.getSignPrikeyPure());
    	byte[] sig = new KSBizPkcs1(2).RsassaPkcs1V15Sign(pkcs1PrivateKey, tbsRequest);
    	// 0 unused bits, since an RSA signature is a whole number of bytes.
    	byte[] signature = KSBizDer.BITSTRING(sig, 0);
    	// certs is [0] SEQUENCE OF Certificate and holds only the profile's signing certificate.
    	byte[] certs = KSBizDer.CONTEXTSPECIFIC(KSBizDer.SEQUENCE(KSBizOcspProfile.getSignCert()), (byte) 0);
    	byte[] tmps = new byte[signatureAlgorithm.length + signature.length + certs.length];

    	System.arraycopy(signatureAlgorithm, 0, tmps, 0, signatureAlgorithm.length);
    	int point = 0 + signatureAlgorithm.length;
    	System.arraycopy(signature, 0, tmps, point, signature.length);
    	point += signature.length;
    	System.arraycopy(certs, 0, tmps, point, certs.length);

    	return KSBizDer.SEQUENCE(tmps);
    }

    /**
     * ocsp 응답 Data에서 Response를 파싱
     *
     * @param tmps the DER encoded byte array of OCSPResponse
     * @return the ocsp response상태 code
     * @throws KSBizException the KSBizException
     */
    public int dOCSPResponse(byte[] tmps) throws KSBizException {
        int point = 0;
        // Only the outer header is consumed here, so point moves to the first child element.
        point += KSBizDer.dSEQUENCE(tmps, point).ret;
        point += this.dOCSPResponseStatus(tmps, point);
        // responseBytes is optional. When it is absent nothing more is parsed, and the returned
        // certStatus stays at its initial -1.
        if (tmps.length > point) {
            KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
            if (derType.spec != 0x00)
                throw new KSBizException("CONTEXTSPECIFIC is not 0 : " + derType.spec);
            point += derType.ret;
            point += this.dResponseBytes(tmps, point);
        }
        return ocspResponse.getCertStatus();
    }

    /**
     * ocsp Response중 Status를 파싱
     *
     * @param tmps the DER encoded byte array of ocspResponse의 ocsp_response_status
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dOCSPResponseStatus(byte[] tmps, int point) throws KSBizException {
    	int old_point = point;
        KSBizDerType dt = KSBizDer.dENUMERATED(tmps, point);
        point += dt.ret;
        this.resultStatus = dt.num;
        // Codes follow OCSPResponseStatus. 4 is not used there, so it falls to default and throws.
        switch (this.resultStatus) {
	        case 0:	// successful 
	        	ocspResponse.statusMsg = "Response has valid confirmations";
	        	break;
	        case 1:	// malformedRequest 
	        	ocspResponse.statusMsg = "Illegal confirmation request";
	        	break;
	        case 2:	// internalError 
	        	ocspResponse.statusMsg = "Internal error in issuer";
	        	break;
	        case 3:	// tryLater 
	        	ocspResponse.statusMsg = "Try again later";
	        	break;
	        case 5:	// sigRequired
	        	ocspResponse.statusMsg = "Must sign the request";
	        	break;
	        case 6:	// unauthorized
	        	ocspResponse.statusMsg = "Request unauthorized";
	        	break;
        	default:
                throw new KSBizException("result status is not defined : " + this.resultStatus);
		}
        // statusMsg is set before this throw, so a caller that catches the exception can still
        // read the reason through getStatusMsg.
        if (this.resultStatus != 0)
            throw new KSBizException("resultStatus Error from server : \"" + ocspResponse.statusMsg + "\"");
        return point - old_point;
    }
    
    /**
     * 
     * ocsp Response중 RespnseBytes를 파싱
     *
     * @param tmps the DER encoded byte array of ocspResponse의 ocsp_response_bytes
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponseBytes(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        point += KSBizDer.dSEQUENCE(tmps, point).ret;
        // responseType must be id-pkix-ocsp-basic, compared byte for byte at the current offset.
        if (!KSBizUtil.bytesCompare(KSBizOid.oidPkixOcspBasic, tmps, point))
            throw new KSBizException("oid is not oidPkixOcspBasic");
        point += KSBizOid.oidPkixOcspBasic.length;
        KSBizDerType derType = KSBizDer.dOCTETSTRING(tmps, point);
        // The inner response is parsed from the OCTET STRING content, with offsets starting at 0
        // in that array.
        this.dResponse(derType.dest, 0);
        point += derType.ret;
        return point - old_point;
    }
    
    /**
     * ocspResponse를 파싱
     *
     * @param response the DER encoded byte array of ocspResponseBytes의 basicOCSPResponse_response
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponse(byte[] response, int point) throws KSBizException {
    	// ocsp응답은 data부분과 sign부분으로 나누는데 나중에 sign검증을 위해 data부분을 별도로 저장해 둔다.
        int old_point = point;
        // Order must follow BasicOCSPResponse: tbsResponseData, signatureAlgorithm, signature,
        // certs. Each parser returns the number of bytes it consumed.
        point += KSBizDer.dSEQUENCE(response, point).ret;
        point += this.dResponseData(response, point);
        point += this.dSignatureAlgorithm(response, point);
        point += this.dSignature(response, point);
        point += this.dCerts(response, point);
        return point - old_point;
    }
    
    /**
     * ocspResponse_Data를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response의 tbsResponseData
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponseData(byte[] tmps, int point) throws KSBizException {
        KSBizDerType derType = KSBizDer.dSEQUENCE(tmps, point);
        // Header plus content. For example, 30 82 01 0A gives ret 4 and len 266, so 270 bytes.
        int totalLength = derType.len + derType.ret;
        int old_point = point;
        point += derType.ret;
        point += this.dResponderID(tmps, point);
        point += this.dProducedAt(tmps, point);
        point += this.dResponses(tmps, point);
        point += this.dResponseExtensions(tmps, point);
        // The copy includes the SEQUENCE header: these are exactly the bytes the responder signed.
        // It is made only after all sub-parsers succeed.
        ocspResponse.tbsResponseData = new byte[totalLength];
        System.arraycopy(tmps, old_point, ocspResponse.tbsResponseData, 0, totalLength);
        return point - old_point;
    }
    
    /**
     * ocspResponse_ResponderID를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 ResponderID
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponderID(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
        point += derType.ret;
        // ResponderID is [1] byName or [2] byKey. Only the content is stored, without tag and
        // length.
        if (derType.spec == 0x01) {
            ocspResponse.byName = new byte[derType.len];
            System.arraycopy(tmps, point, ocspResponse.byName, 0, derType.len);
        } else if (derType.spec == 0x02) {
            ocspResponse.byKey = new byte[derType.len];
            System.arraycopy(tmps, point, ocspResponse.byKey, 0, derType.len);
        } else {
            throw new KSBizException("undefined ResponderID : " + derType.spec);
        }
        point += derType.len;
        return point - old_point;
    }
    
    /**
     * ocspResponse_ProducedAt를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 producedAt
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dProducedAt(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        KSBizDerType derType = KSBizDer.dGeneralizedTime(tmps, point);
        ocspResponse.producedAt = new byte[derType.len];
        System.arraycopy(derType.dest, 0, ocspResponse.producedAt, 0, derType.len);
        point += derType.ret;
        return point - old_point;
    }
    
    /**
     * ocspResponse_Responses를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 responses
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponses(byte[] tmps, int point) throws KSBizException {
    	// Responses는 SEQUNCE가 중복 사용되는 부분이다. 그래서 한꺼번에 처리할 수 있도록 SEQUNCE까지 모두 처리한다.
        int old_point = point;
        point += KSBizDer.dSEQUENCE(tmps, point).ret;
        // Only one SingleResponse is read, matching the single Request that eTBSRequest sends.
        point += this.dSingleResponse(tmps, point);
        return point - old_point;
    }
    
    /**
     * ocspResponse_SingleResponse를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dSingleResponse(byte[] tmps, int point) throws KSBizException {
        KSBizDerType derType = KSBizDer.dSEQUENCE(tmps, point);
        int totalLength = derType.len + derType.ret;
        point += derType.ret;
        point += this.dCertID(tmps, point);
        point += this.dCertStatus(tmps, point);
        point += this.dThisUpdate(tmps, point);
        // Returns the full encoded length, so the caller steps past optional trailing fields such
        // as nextUpdate that are not parsed here.
        return totalLength;
    }
    
    /**
     * ocspResponse_CertID를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse -> CertID
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dCertID(byte[] tmps, int point) throws KSBizException {
        int totalLength = 0;
        KSBizDerType dt = KSBizDer.dSEQUENCE(tmps, point);
        // CertID is measured, not decoded. Returning header plus content steps past it in one
        // move.
        totalLength = dt.len + dt.ret;
        return totalLength;
    }

    /**
     * ocspResponse_CertStatus를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse -> CertStatus
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dCertStatus(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
        point += derType.ret;
        // The context tag picks the status: [0] good, [1] revoked, [2] unknown. certStatus uses
        // the same numbers.
        if (derType.spec == 0x00) {
        	ocspResponse.certStatus = 0;  // good
        } else if (derType.spec == 0x01) {
        	ocspResponse.certStatus = 1;  // revoked
        	point += this.dRevokedInfo(tmps, point);
        } else if (derType.spec == 0x02) {
        	ocspResponse.certStatus = 2;  // unknown
        	point += derType.len;  // NULL이므로 0500. 뒷 부분은 패스
        } else {
            throw new KSBizException("undefined CertStatus : " + derType.spec);
        }
        return point - old_point;
    }

    /**
     * ocspResponse_ThisUpdate를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse -> ThisUpdate
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dThisUpdate(byte[] tmps, int point) throws KSBizException {
    	int old_point = point;
        KSBizDerType derType = KSBizDer.dGeneralizedTime(tmps, point);
        ocspResponse.thisUpdate = new byte[derType.len];
        System.arraycopy(derType.dest, 0, ocspResponse.thisUpdate, 0, derType.len);
        point += (derType.ret + derType.len);
        return point - old_point;
    }

    /**
     * 폐기인증서의 경우 RevokeInfo를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse -> CertStatus -> Revoked -> RevokedInfo
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dRevokedInfo(byte[] tmps, int point) throws KSBizException {
    	int old_point = point;
        KSBizDerType derType = KSBizDer.dGeneralizedTime(tmps, point);
        ocspResponse.revocationTime = new byte[derType.len];
        System.arraycopy(derType.dest, 0, ocspResponse.revocationTime, 0, derType.len);
        point += derType.ret;
        
        derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
        // The reason must be present under [0]. A RevokedInfo without it throws.
        if (derType.spec != 0x00) {
            throw new KSBizException("CONTEXTSPECIFIC spec is not 1 : " + derType.spec);
        }
        point += derType.ret;
        point += this.dCRLReason(tmps, point);
        return point - old_point;
    }
    
    /**
     * 폐기인증서의 경우 CRLReason를 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 SingleResponse -> CertStatus -> Revoked -> RevokedInfo -> CRLReason
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dCRLReason(byte[] tmps, int point) throws KSBizException {
    	int old_point = point;
    	KSBizDerType derType = KSBizDer.dENUMERATED(tmps, point);
		point += derType.ret;
		// Codes follow CRLReason. 7 is not used there, and codes above 8 are not listed, so both
		// throw.
		switch (derType.num) {
			case 0:		//unspecified
	        	ocspResponse.crlReasonMsg = "unspecified";
	        	break;
			case 1:		//keyCompromise
	        	ocspResponse.crlReasonMsg = "keyCompromise";
	        	break;
			case 2:		//cACompromise
	        	ocspResponse.crlReasonMsg = "cACompromise";
	        	break;
			case 3:		//affiliationChanged
	        	ocspResponse.crlReasonMsg = "affiliationChanged";
	        	break;
			case 4:		//superseded
	        	ocspResponse.crlReasonMsg = "superseded";
	        	break;
			case 5:		//cessationOfOperation
	        	ocspResponse.crlReasonMsg = "cessationOfOperation";
	        	break;
			case 6:		//certificateHold
	        	ocspResponse.crlReasonMsg = "certificateHold";
	        	break;
			case 8:		//removeFromCRL
	        	ocspResponse.crlReasonMsg = "removeFromCRL";
	        	break;
			default:		//undefined 
	            throw new KSBizException("undefined CRLReason  : " + derType.num);
		}
		// Set only after a recognised code, so an unknown reason leaves the previous value.
		ocspResponse.crlReason = derType.num;
        return point - old_point;
    }
    
    /**
     * ocspResponse_responseExtensions 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> responseData의 Extensions
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dResponseExtensions(byte[] tmps, int point) throws KSBizException {
    	int old_point = point;
        KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
        // responseExtensions must be present under [1]. A response without them throws.
        if (derType.spec != 0x01)
            throw new KSBizException("CONTEXTSPECIFIC spec is not 1 : " + derType.spec);
        else
        	point += derType.ret;
        derType = KSBizDer.dSEQUENCE(tmps, point);
        point += derType.ret;
        // point is now at the first Extension. It must be byte-identical to the whole nonce
        // Extension sent in the request and must come first.
        if (!KSBizUtil.bytesCompare(this.ocspRequest.nonce, tmps, point))
        	throw new KSBizException("extension mismatched");
        // Skips the whole Extensions content, including any extensions after the nonce.
        point += derType.len;	
        return point - old_point;
    }
    
    /**
     * ocspResponse_signatureAlgorithm 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> signatureAlgoritm
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dSignatureAlgorithm(byte[] tmps, int point) throws KSBizException {
    	// 서명알고리즘은 sha256WithRSA로 고정함. 만약 다른 알고리즘이면 수신불가
    	int old_point = point;
        // Compared byte for byte, so the AlgorithmIdentifier must be encoded exactly as the
        // constant, parameters included.
        if (!KSBizUtil.bytesCompare(KSBizOid.SHA256WithRSAEncryption, tmps, point))
            throw new KSBizException("oid is not SHA256WithRSAEncryption");
        point += KSBizOid.SHA256WithRSAEncryption.length;
        return point - old_point;
    }
    
    /**
     * ocspResponse_signature 파싱
     *
     * ocspResponse에서는 서명 검증을 수행하지 않는다. 최초 길이를 측정할때에만 필요
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> signature
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dSignature(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        KSBizDerType dt = KSBizDer.dBITSTRING(tmps, point);
        point += dt.ret;
        ocspResponse.signature = dt.dest;
        return point - old_point;
    }
    
    /**
     * ocspResponse_Certx509 파싱
     *
     * @param tmps the DER encoded byte array of basicOCSPResponse_response -> Certs
     * @param point the point
     * @return the result로 받은 파싱한 크기
     * @throws KSBizException the KSBizException
     */
    public int dCerts(byte[] tmps, int point) throws KSBizException {
        int old_point = point;
        KSBizDerType derType = KSBizDer.dCONTEXTSPECIFIC(tmps, point);
        // certs is required here. A response without [0] certs throws.
        if (derType.spec != 0x00)
            throw new KSBizException("CONTEXTSPECIFIC type is not 0 : " + derType.spec);
        point += derType.ret;
        ocspResponse.certs = new byte[derType.len];
        // Stored with the inner SEQUENCE OF header, without the [0] tag.
        System.arraycopy(tmps, point, ocspResponse.certs, 0, derType.len);
        point += derType.len;
        return point - old_point;
    }
}
