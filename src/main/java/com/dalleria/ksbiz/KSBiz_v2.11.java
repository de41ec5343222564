package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.log.KSBizLogger;
import com.dalleria.ksbiz.mydata.KSBiz_MyDataProperties;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

public class KSBiz_v2 implements Serializable {
	private byte[] a = null;
	private static Object c = new Object();
	private static boolean e = false;
	// set once the last verification succeeded
	private boolean i = false;
	// certificate taken from the last verified signed data
	private byte[] o = null;
	// last result code
	private int p = 0;
	// last result message
	private String q = "Success";
	private int C = -1;
	private boolean D = false;
		
	public void verify_myData_simple(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce) throws KSBizException {
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_myData_simple() : RSLicense Check is failed";
			
			return;
		}
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : signedConsent is null";
			
			return;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : consentNonce is null";
			
			return;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : signedPersonInfoReq is null";
			
			return;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : ucpidNonce is null";
			
			return;
		}
		
		byte[] decodedConsent = decodeURLSafeBase64ToByteArray(signedConsent);
		byte[] decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		byte[] decodedUcpidNonce = decodeURLSafeBase64ToByteArray(ucpidNonce);
				
		int nResult;
		
		nResult = KSBiz_v2_Native.verify_mydata(decodedConsent, decodedConsent.length, 
				consentNonce, decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length);
		
		if (nResult < 0) {
			p = nResult;
			q = "verify_myData_simple() : verify_mydata() returned : " + nResult;
		}
	}

	public void verify_myData(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce) throws KSBizException {
		byte[] certBuf;
		byte[] decodedConsent;
		byte[] decodedPersonInfoReq;
		byte[] decodedUcpidNonce;
		byte[] cert;
		
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_myData() : RSLicense Check is failed";
			
			return;
		}
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "verify_myData() : signedConsent is null";
			
			return;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "verify_myData() : consentNonce is null";
			
			return;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "verify_myData() : signedPersonInfoReq is null";
			
			return;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "verify_myData() : ucpidNonce is null";
			
			return;
		}
		
		decodedConsent			= decodeURLSafeBase64ToByteArray(signedConsent);
		decodedPersonInfoReq	= decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		decodedUcpidNonce		= decodeURLSafeBase64ToByteArray(ucpidNonce);
		
		certBuf = new byte[65536];
		
		int nResult;
		
		if ((nResult = KSBiz_v2_Native.verify_mydata_return_cert(certBuf, decodedConsent, decodedConsent.length, consentNonce, 
				decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length)) < 0) {
			p = nResult;
			q = "verify_myData() : verify_mydata_return_cert() returned : " + nResult;
			
			return;
		}
		
		KSBizLogger.log("[DALLERIA] get cert from signedData");
		
		cert = new byte[nResult];
		
		try {
			System.arraycopy(certBuf, 0, cert, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "verify_myData() : arraycopy failed : " + e.getMessage();
			
			return;
		}
		
		o = cert;
		
		int nVerifyOpt = KSBiz_v2_Native.getCertValidityOpt();
		
		if (nVerifyOpt < 0) {
			p = nVerifyOpt;
			q = "verify_myData() : getCertValidityOpt() returned : " + nVerifyOpt;
			
			return;
		}
		
		KSBizLogger.log("[DALLERIA] verifyOpt : " + nVerifyOpt);
		
		if (nVerifyOpt == 1) {
			verifyPvdCRL(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 2) {
			verifyPvdOCSP(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 3) {
			verifyPvdRA(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 4) {
			verifyPvdCRLD(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 5) {
			verifyPvdConf(o);
			
			if (p < 0) {
				return;
			}
		}
		
		i = true;
	}

	public String encode_UCPIDRequest_myData(String cpCode, String ucpidNonce, String cpRequestNumber,
		String signedPersonInfoReq, byte[] ispKmCert, byte[] ispSignCert, byte[] ispSignPrikey, String passwd, byte[] signCert) throws KSBizException {
		byte[] encodedBuf;
		byte[] decodedPersonInfoReq;
		byte[] result;
		byte[] base64Result;
		String sResult;
		
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "encode_UCPIDRequest_myData() : RSLicense Check is failed";
			
			return "";
		}
		
		if (cpCode == null || cpCode.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : cpCode is null";
			
			return "";
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ucpidNonce is null";
			
			return "";
		}
		
		if (cpRequestNumber == null || cpRequestNumber.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : cpRequestNumber is null";
			
			return "";
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : signedPersonInfoReq is null";
			
			return "";
		}
		
		if (ispKmCert == null || ispKmCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispKmCert is null";
			
			return "";
		}
		
		if (ispSignCert == null || ispSignCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispSignCert is null";
			
			return "";
		}
		
		if (ispSignPrikey == null || ispSignPrikey.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispSignPrikey is null";
			
			return "";
		}
		
		if (passwd == null || passwd.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : passwd is null";
			
			return "";
		}
		
		if (signCert == null || signCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : PersonInfo signCert is null";
			
			return "";
		}
		
		encodedBuf = new byte[65536];
		decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		
		int nResult;
		
		nResult = KSBiz_v2_Native.encodeUCPIDRequest(encodedBuf, cpCode, 2, 1, ucpidNonce.getBytes(), ucpidNonce.getBytes().length, 
				cpRequestNumber, ispKmCert, ispKmCert.length, decodedPersonInfoReq, decodedPersonInfoReq.length, 
				ispSignCert, ispSignCert.length, ispSignPrikey, ispSignPrikey.length, passwd.getBytes(), passwd.getBytes().length, signCert, signCert.length);
		
		if (nResult <= 0) {
			p = nResult;
			q = "encode_UCPIDRequest_myData() : encodeUCPIDRequest() returned : " + nResult;
			
			return "";
		}
		
		result = new byte[nResult];
		
		try {
			System.arraycopy(encodedBuf, 0, result, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "encode_UCPIDRequest_myData() : arraycopy failed : " + e.getMessage();
			
			return "";
		}
		
		try {
			base64Result = KSBizBase64.encode(result);
		} catch (Exception e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : Base64encode() is fail : " + e.getMessage(), -10803);
		}
		
		sResult = new String(base64Result);
		
		return sResult.replaceAll("\\+", "-").replaceAll("/", "_");
	}
	
	public byte[] decodeURLSafeBase64ToByteArray(String data) throws KSBizException {
		String sData;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "decodeURLSafeBase64ToByteArray() : RSLicense Check is failed";
			
			return null;
		}
		
		try {
			int nLen;
			
			sData = data;
			
			if (sData.indexOf('-') != -1 || sData.indexOf('_') != -1) {
				sData = sData.replaceAll("-", "\\+").replaceAll("_", "/");
			}
			
			nLen = sData.length();
			
			// restore the padding stripped by the URL-safe form
			if (nLen % 4 == 1) {
				sData = sData.concat("===");
			} else if (nLen % 4 == 2) {
				sData = sData.concat("==");
			} else if (nLen % 4 == 3) {
				sData = sData.concat("=");
			} 
			
			return KSBizBase64.decode(sData);
		} catch (Exception e) {
			throw new KSBizException("decodeURLSafeBase64ToByteArray() : Base64decode failed : " + e.getMessage(), -10081);
		}
	}
	
	
	public KSBiz_PersonInfo processMydataToCA(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce,
			String cpCode, String cpRequestNumber) throws KSBizException {
		byte[] certBuf = null;
		
		byte[] szKmcert = null;
		byte[] szKmcertKey = null;
		
		byte[] szSigncert = null;
		byte[] szSigncertKey = null;
		
		byte[] decodedConsent;
		byte[] decodedPersonInfoReq;
		byte[] decodedUcpidNonce;
		
		String ServerIP = null;
		String strKmCertKeyPW = "";
		String strSignCertKeyPW = "";
		
		int ServerPort = 0;
		
		byte[] caNameBuf;
		byte[] response;
		byte[] cert;
		byte[] base64Nonce;
		
		String strCaName;
		
		int castype = 0;
		
		String encodedUcpidReq;
		String safeBase64UcpidNonce;
		String logTemp;
		String strOid;
		String strSubjectCN;
		String propertiesPath;
		
		int nResult;
		
		KSBiz_PersonInfo result;
		
		ArrayList<String> certList;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "processMydataToCA() : RSLicense Check is failed";
			
			return null;
		}
		
		p = 0;
		i = false;
		
		certList = new ArrayList<String>();
		
		certList.add("yessign");
		certList.add("SignKorea");
		certList.add("KICA");
		certList.add("CrossCert");
		
		strCaName = null;
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : signedConsent is null";
			
			return null;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : consentNonce is null";
			
			return null;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : signedPersonInfoReq is null";
			
			return null;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : ucpidNonce is null";
			
			return null;
		}
		
		if (cpCode == null || cpCode.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : cpCode is null";
			
			return null;
		}
		
		if (cpRequestNumber == null || cpRequestNumber.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : cpRequestNumber is null";
			
			return null;
		}
		
		decodedConsent = decodeURLSafeBase64ToByteArray(signedConsent);
		decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		decodedUcpidNonce = decodeURLSafeBase64ToByteArray(ucpidNonce);
		
		certBuf = new byte[65536];
		caNameBuf = new byte[1024];
		
		if ((nResult = KSBiz_v2_Native.verify_mydata_return_cert_caName(certBuf, caNameBuf, decodedConsent, decodedConsent.length, 
				consentNonce, decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length,
				cpCode, cpRequestNumber, ucpidNonce)) < 0) {
			p = nResult;
			q = "processMydataToCA() : verify_mydata_return_cert_caName() returned : " + nResult;
			
			return null;
		}
		
		strCaName = (new String(caNameBuf)).trim();
		
		KSBizLogger.log("[DALLERIA] strCaName :" + strCaName);
		
		cert = new byte[nResult];
		
		try {
			System.arraycopy(certBuf, 0, cert, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "processMydataToCA() : arraycopy failed : " + e.getMessage();
			
			return null;
		}
		
		o = cert;
		
		if ((nResult = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
			p = nResult;
			q = "processMydataToCA() : getCertValidityOpt() returned : " + nResult;
			
			return null;
		}
		
		// 107: certificate policy OID
		strOid = getCertInfo(107);
		
		if (getErrorCode() < 0) {
			p = -10441;
			q = "processMydataToCA() : getCertInfo(KSBizCertInfo.OID) returned : " + getErrorMsg();
			
			return null;
		}
		
		// 112: subject CN
		strSubjectCN = getCertInfo(112);
		
		if (getErrorCode() < 0) {
			p = -10443;
			q = "processMydataToCA() : getCertInfo(KSBizCertInfo.SUBJECTCN) returned : " + getErrorMsg();
			
			return null;
		}
		
		logTemp = "[RAONSEUCRE_TEMPLOG] processMydataToCA [" + strSubjectCN + "]" +
				", signedConsent.length() :" + signedConsent.length() +
				", consentNonce.length() :" + consentNonce.length() +
				", signedPersonInfoReq.length() :" + signedPersonInfoReq.length() +
				", ucpidNonce.length() :" + ucpidNonce.length() +
				", cpCode.length() :" + cpCode.length() +
				", cpRequestNumber.length() :" + cpRequestNumber.length();
		
		KSBizLogger.logWithTimeMillis(logTemp);
		
		// these policy OIDs use the separate yessign finance validity option
		if (strOid.equals("1.2.410.200005.1.1.1.10") || strOid.equals("1.2.410.200005.1.1.8.11") || strOid.equals("1.2.410.200005.1.1.8.12")
				|| strOid.equals("1.2.410.200005.1.1.8.13") || strOid.equals("1.2.410.200005.1.1.6.10")) {
			if ((nResult = KSBiz_v2_Native.getCertValidityOpt_yessignFinance()) < 0) {
				p = nResult;
				q = "processMydataToCA() : getCertValidityOpt_yessignFinance() returned : " + nResult;
				
				return null;
			}
			
			if (nResult == 1) {
				verifyPvdCRL(o);
						
				if (p < 0) {
					return null;
				}
			} else if (nResult == 2) {
				verifyPvdOCSP(o);
						
				if (p < 0) {
					return null;
				}
			}
		} else {
			if (nResult == 1) {
				verifyPvdCRL(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 2) {
				verifyPvdOCSP(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 3) {
				verifyPvdRA(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 4) {
				verifyPvdCRLD(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 5) {
				verifyPvdConf(o);
				
				if (p < 0) {
					return null;
				}
			}
		}
		
		i = true;
		
		propertiesPath = KSBiz_v2_Native.getMydataPropertiesPath().trim();
		
		if (propertiesPath == null || propertiesPath.equals("")) {
			p = -10806;
			q = "processMydataToCA() : mydata.properties load fail";
			
			return null;
		}
		
		try {
			new KSBiz_MyDataProperties(propertiesPath);
		} catch (Exception e) {
			p = -10806;
			q = "processMydataToCA() : mydata.properties file load fail - " + propertiesPath;
			
			return null;
		}
		
		certBuf = null;
		
		if (certList.contains(strCaName)) {
			if (strCaName.equals("yessign")) {
				ServerIP			= KSBiz_MyDataProperties.getYessignIP();
				ServerPort			= KSBiz_MyDataProperties.getYessignPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignSigncertKey());
				szSigncertKey		= certBuf;
				strKmCertKeyPW		= KSBiz_MyDataProperties.getYessignKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getYessignSigncertKeyPw();
				
				castype				= 1;
			} else if (strCaName.equals("SignKorea")) {
				ServerIP			= KSBiz_MyDataProperties.getSignkoreaIP();
				ServerPort			= KSBiz_MyDataProperties.getSignkoreaPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaSigncertKey());
				szSigncertKey		= certBuf;
				strKmCertKeyPW		= KSBiz_MyDataProperties.getSignkoreaKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getSignkoreaSigncertKeyPw();
				
				castype				= 2;
			} else if (strCaName.equals("KICA")) {
				ServerIP			= KSBiz_MyDataProperties.getKicaIP();
				ServerPort			= KSBiz_MyDataProperties.getKicaPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaSigncertKey());
				szSigncertKey		= certBuf;
				
				strKmCertKeyPW		= KSBiz_MyDataProperties.getKicaKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getKicaSigncertKeyPw();
				
				castype				= 3;
			} else if (strCaName.equals("CrossCert")) {
				ServerIP			= KSBiz_MyDataProperties.getCrosscertIP();
				ServerPort			= KSBiz_MyDataProperties.getCrosscertPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertSigncertKey());
				szSigncertKey		= certBuf;
				
				strKmCertKeyPW		= KSBiz_MyDataProperties.getCrosscertKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getCrosscertSigncertKeyPw();
				
				castype				= 4;
			}
		} else {
			p = -10805;
			q = "processMydataToCA() : issure invalid error";
			
			return null;
		}
		
		if (p < 0) {
			return null;
		}
		
		strKmCertKeyPW			= c(strKmCertKeyPW).trim();
		strSignCertKeyPW		= c(strSignCertKeyPW).trim();
		
		// fresh nonce for the UCPID request
		byte[] szRan = new byte[16];
		SecureRandom sRan;
		
		try {
			sRan = SecureRandom.getInstance("SHA1PRNG");
			
			sRan.nextBytes(szRan);
		} catch (NoSuchAlgorithmException e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : ucpidNonce create fail : " + e.getMessage(), -10814);
		}
		
		try {
			base64Nonce = KSBizBase64.encode(szRan);
		} catch (Exception e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : Base64encode() is fail : " + e.getMessage(), -10803);
		}
		
		safeBase64UcpidNonce = new String(base64Nonce);
		
		ucpidNonce = safeBase64UcpidNonce.replaceAll("\\+", "-").replaceAll("/", "_");
		encodedUcpidReq = encode_UCPIDRequest_myData(cpCode, ucpidNonce, cpRequestNumber, signedPersonInfoReq,
				szKmcert, szSigncert, szSigncertKey, strSignCertKeyPW, o);
		
		if (p != 0) {
			return null;
		}
		
		response = a(encodedUcpidReq, ServerIP, ServerPort, KSBiz_MyDataProperties.getServerIP(), KSBiz_MyDataProperties.getServerPort(), strCaName, strSubjectCN);

		result = KSBiz_v2_Native.ResponseParsingEx(response, response.length, o, o.length, szKmcertKey,
				szKmcertKey.length, strKmCertKeyPW, ucpidNonce, castype);
		
		return result;
	}
}
