package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizPem;
import com.dalleria.ksbiz.crypto.KSBizPkcs7SignedData;
import com.dalleria.ksbiz.log.KSBizLogger;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * 
 * KSBiz_v2 Class.
 */

public class KSBiz_v2 implements Serializable
{
	private byte[] a = null;
	private static boolean e = false;
	private boolean g = true;
	private boolean h = false;
	private boolean i = false;
	private String k = null;
	private byte[] m = null;
	private byte[] n = null;
	private byte[] o = null;
	private int p = 0;
	private String q = "Success";
	private String A = null;
	private byte[] B = null;
	private int C = -1;
	private boolean D = false;

	/**
	 * <pre>
	 * 
	 * - Description
	 * Verify SignedData that carries no content.
	 * 
	 * </pre>
	 * 
	 * @param sBase64EncSignedData Base64 SignedData value
	 * 
	 */
	public void verify_noContent(String sBase64EncSignedData)
	{
		byte[] baSignedData = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		int iRet = 0;

		p = 0;
		i = false;

		if (C == -1 && !D) {
			p = -10715;
			q = "verify_noContent() : RSLicense Check is failed";

			return;
		}

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {

			g = h;

			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baSignedData = KSBizBase64.decode(a(isoStr));

			} catch (Exception e)
			{
				/*
				 * Base64 decode failed.
				 */
				p = -10081;
				q = "verify_noContent() : Base64decode failed : " + e.getMessage();
				return;
			}
			baTmp = new byte[baSignedData.length];
			iRet = KSBiz_v2_Native.verify_adobePDF (baTmp, baSignedData, baSignedData.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verify_adobePDF() : KSB_SignVerify_adobePDF() returned : " + iRet;
				return;
			}
			
			KSBizLogger.log("[KSBIZ] verify_noContent OK -  signedData");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verify_noContent() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				this.B = baSignedContent;

			}

			this.n = new byte[baSignedData.length];
			try
			{
				System.arraycopy(baSignedData, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verify_adobePDF() : arraycopy failed : " + ex.getMessage();
				return;
			}

			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				kSignedData.decodeSign(baSignedData);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verify_adobePDF() : decodeSign() returned : " + ex.getMessage();
				return;
			}

			this.o = kSignedData.getSignerCert();

			i = true;

		} else
		{
			p = -10009;
			q = "verify_noContent() : input is null";
			return;
		}

	}

	/**
	 * 
	 * Verify smart banking SignedData.
	 * <p>
	 * <ul>
	 * <li> - License를 검증한다.
	 * <li> - SignedData를 검증한다.
	 * <li> - SignedContent를 추출한다.
	 * <li> - SignedContent를 디코딩한다.
	 * <li> - 디코딩된 SignedContent를 스트링객체로 변환한다.
	 * <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다.
	 * </ul>
	 * 
	 * @param sBase64EncSignedData
	 *            Base64 SignedData value
	 */
	public void verify_smartBank(String sBase64EncSignedData)
	{
		int iRet = 0;
		byte[] baPlain = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		int iVerifyOpt = -1;
		String sTmp = null;
		String sOidTmp = null;
		p = 0;
		this.i = false;

		/*
		 * verify license
		 */
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_smartBank() : RSLicense Check is failed";

			return;
		}

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {

			g = h;

			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baPlain = KSBizBase64.decode(a(isoStr));

			} catch (Exception e)
			{
				p = -10081;
				q = "verify_smartBank() : Base64decode failed : " + e.getMessage();
				return;
			}

			baTmp = new byte[baPlain.length];
			iRet = KSBiz_v2_Native.verify_smartBank (baTmp, baPlain, baPlain.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verify_smartBank() : KSB_SignVerify() returned : " + iRet;
				return;
			}

			KSBizLogger.log("[KSBIZ] verify_smartBank OK -  signedData");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verify_smartBank() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				this.m = baSignedContent;

				try
				{
					sTmp = a(a(baSignedContent));
				}
				catch (KSBizException e1)
				{
					p = e1.getErrorCode();
					q = "verify_smartBank() :  urldecoding failed : " + e1.getMessage();
					return;
				}

				this.k = sTmp;
			}
			else if(iRet == 0)
			{
				this.k = "";
			}

			this.n = new byte[baPlain.length];
			try
			{
				System.arraycopy(baPlain, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verify_smartBank() : arraycopy failed : " + ex.getMessage();
				return;
			}
			
			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				kSignedData.decodeSign_NoContent(baPlain);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verify_smartBank() : decodeSign_NoContent() returned : " + ex.getMessage();
				return;
			}
			
			this.o = kSignedData.getSignerCert();

			this.A = kSignedData.getSigningTime();

			KSBizLogger.log("[KSBIZ] get cert from signedData");

			iVerifyOpt = KSBiz_v2_Native.getCertValidityOpt();
			if (iVerifyOpt < 0)
			{
				p = iVerifyOpt;
				q = "verify_smartBank() : getCertValidityOpt() returned : " + iVerifyOpt;
				return;
			}
			
			KSBizLogger.log("[KSBIZ] verifyOpt : " + iVerifyOpt);
			
			// 107 : certificate policy OID
			sOidTmp = this.getCertInfo(107);
			iRet = this.getErrorCode();
			if (iRet < 0)
			{
				p = -10441;
				q = "verify_smartBank() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
				return;
			}
			KSBizLogger.log("[KSBIZ] verify_smartBank Cert OID : " + sOidTmp);
			
			
			if(iVerifyOpt == 1)
			{
				verifyPvdCRL(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 2)
			{
				verifyPvdOCSP(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 3)
			{
				verifyPvdRA(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 4)
			{
				verifyPvdCRLD(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 5)
			{
				verifyPvdConf(this.o);
				
				if(p<0)
				{
					return;
				}
			}

			this.i = true;

		} else
		{
			p = -10009;
			q = "verify_smartBank() : input is null";
			return;
		}
	}
	

	/**
	 * 
	 * Verify SignedData, checking certificate validity as configured by environment variables.
	 * <p>
	 * <ul>
	 *  <li> - SignedData를 검증한다.
	 *  <li> - SignedContent를 추출한다.
	 *  <li> - SignedContent를 디코딩한다.
	 *  <li> - 디코딩된 SignedContent를 스트링객체로 변환한다.
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignedData
	 *            Base64 SignedData value
	 * @param iSvrType 0 : login, 1 : sign, 2 : VID
	 */
	public void verifyEnvoption(String sBase64EncSignedData,int iSvrType)
	{
		int iRet = 0;
		byte[] baPlain = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		String sTmp = null;
		String sOidTmp = null;
		p = 0;
		this.i = false;

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {

			g = h;

			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baPlain = KSBizBase64.decode(a(isoStr));

			} catch (Exception e)
			{
				p = -10081;
				q = "verifyEnvoption() : Base64decode failed : " + e.getMessage();
				return;
			}

			baTmp = new byte[baPlain.length];
			iRet = KSBiz_v2_Native.verify (baTmp, baPlain, baPlain.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verifyEnvoption() : KSB_SignVerify() returned : " + iRet;
				return;
			}

			KSBizLogger.log("[KSBIZ] verifyEnvoption OK.");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verifyEnvoption() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				this.m = baSignedContent;

				try
				{
					sTmp = a(a(baSignedContent));
				}
				catch (KSBizException e1)
				{
					p = e1.getErrorCode();
					q = "verifyEnvoption() :  urldecoding failed : " + e1.getMessage();
					return;
				}

				this.k = sTmp;
			}
			else if(iRet == 0)
			{
				this.k = "";
			}

			this.n = new byte[baPlain.length];
			try
			{
				System.arraycopy(baPlain, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verifyEnvoption() : arraycopy failed : " + ex.getMessage();
				return;
			}
			
			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				kSignedData.decodeSign(baPlain);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verifyEnvoption() : decodeSign() returned : " + ex.getMessage();
				return;
			}

			this.o = kSignedData.getSignerCert();

			this.A = kSignedData.getSigningTime();

			KSBizLogger.log("[KSBIZ] get cert from signedData");

			
			
			// 107 : certificate policy OID
			sOidTmp = this.getCertInfo(107);
			iRet = this.getErrorCode();
			if (iRet < 0)
			{
				p = -10441;
				q = "verifyEnvoption() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
				return;
			}
			KSBizLogger.log ("[KSBIZ] verifyEnvoption Cert OID : " + sOidTmp);
			
			if (    !sOidTmp.equals("1.2.410.200005.1.1.1.10")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.11")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.12")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.13")
				 && !sOidTmp.equals("1.2.410.200005.1.1.6.10")
				) {
				int iVerifyOpt = -1;
				
				if (iSvrType == 0)
				{
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYLOGINCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10445;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYLOGINCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else if ( iSvrType == 1)
				{
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYSIGNCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10446;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYSIGNCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else if ( iSvrType == 2)
				{
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYVIDCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10447;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYVIDCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else 
				{
					p = -10451;
					q = "verifyEnvoption() : Invalid Type";
					return;
				}
				// unknown options fall back to 0
				if ( iVerifyOpt != 0
					 && iVerifyOpt != 1     
					 && iVerifyOpt != 2
					) {
					iVerifyOpt = 0;
				}
				
				if(iVerifyOpt == 1)  {
					verifyPvdConf_env(this.o);
					if(p<0){
						return;
					}
				}
				else if(iVerifyOpt == 2) {
					verifyPvdLocalOCSP_Env(this.o);
					if(p<0){
						return;
					}
				}
			}
			else // certificates issued through the yessign SDK
			{				
				int iVerifyOpt = -1;
				if (iSvrType == 0) {
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYLOGINCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10448;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYLOGINCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				} 
				else if (iSvrType == 1) {
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYSIGNCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10449;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYSIGNCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				}
				else if (iSvrType == 2)
				{
					System.out.println("verifyEnvoption() : VID - YESSIGNSDK");
					if(sOidTmp.equals("1.2.410.200005.1.1.1.10"))
					{
						p = -10456;
						q = "verifyEnvoption() : VERIFYENVOPTION_VIDCHECK_ONLY_SUPPORT_YESSIGNSDKCERT_BUSINESS" ;
						return; 
					}
					
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYVIDCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10457;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYVIDCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				}
				else 
				{
					p = -10451;
					q = "verifyEnvoption() : Invalid Type for yessignCert";
					return;
				}
				// unknown options fall back to 0
				if ( iVerifyOpt != 0
					 && iVerifyOpt != 1     
					 && iVerifyOpt != 2
					) {
					iVerifyOpt = 0;
				}
				
				if(iVerifyOpt == 1)  {
					verifyPvdConf_env(this.o);
					if(p<0){
						return;
					}
				}
				else if(iVerifyOpt == 2) {
					verifyPvdLocalOCSP_Env(this.o);
					if(p<0){
						return;
					}
				}
			}

			this.i = true;
		} else
		{
			p = -10009;
			q = "verifyEnvoption() : input is null";
			return;
		}
	}
	
	
/**
	 * 
	 * Verify PKCS#1 signature
	 * <p>
	 * <ul>
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignature
	 *            Base64 Signed value
	 * @param sSrcMsg Source message
	 * @param sPubKeyPEM public key
	 */
 
	public void verifyPKCS1(String sBase64EncSignature, String sSrcMsg, String sPubKeyPEM)
	{
		verifyPKCS1(sBase64EncSignature,sSrcMsg,sPubKeyPEM,0);
	}

	public void verifyPKCS1(String sBase64EncSignature, String sSrcMsg, String sPubKeyPEM, int iCharSet)
	{
		int iRet = 0;
		int iCertValidityOpt = 0;
		byte[] baSignature = null;
		byte[] baSrcMsg = null;
		byte[] baPubKeyPEM = null;

		p = 0;
		this.i = false;

		if (C == -1 && !D) {
			p = -10715;
			q = "verifyPKCS1() : RSLicense Check is failed";

			return;
		}

		if (sSrcMsg != null && sSrcMsg.length() != 0 && sBase64EncSignature != null && sBase64EncSignature.length() != 0
				&& sPubKeyPEM != null && sPubKeyPEM.length() != 0) {
			
			// input is "signature" or "signature|signatureType"
			String signatureType = "";
	        String signature = "";
	        int signingType = 0; // 0 : default, 1 : rsaEncryption, 2 : rsaPSS
	        
	        if(sBase64EncSignature.lastIndexOf("|")>=0)
	        {	
	        	StringTokenizer strToken = new StringTokenizer(sBase64EncSignature, "|");
	            signature = strToken.nextToken();
	            signatureType = strToken.nextToken();
	            
	            if(signatureType.equalsIgnoreCase("rsaEncryption"))
	            	signingType = 1;
	            else if(signatureType.equalsIgnoreCase("rsaPSS"))
	            	signingType = 2;
	        }
	        else
	        {
	        	signature = sBase64EncSignature;
	        }

			g = h;

			try
			{
				// URL-safe Base64 to standard Base64
				if (signature.indexOf('-') != -1 || signature.indexOf('_') != -1) {
					signature = signature.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = signature;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baSignature = KSBizBase64.decode(isoStr);
				baPubKeyPEM = KSBizPem.decode(sPubKeyPEM);
			} catch (Exception e)
			{
				p = -10301;
				q = "verifyPKCS1() : Base64decode failed : " + e.getMessage();
				return;
			}

			if(iCharSet == 1)
			{
				try {
					baSrcMsg = sSrcMsg.getBytes("EUC-KR");
				} catch (UnsupportedEncodingException e) {
					p = -10304;
					q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
					return;
				}
			}
			else if(iCharSet == 2)
			{
				try {
					baSrcMsg = sSrcMsg.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					p = -10304;
					q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
					return;
				}
			}
			else
			{
				baSrcMsg = sSrcMsg.getBytes();
			}
			
			iRet = KSBiz_v2_Native.verifyPKCS1WithAlg(baSignature, baSignature.length, baSrcMsg, baSrcMsg.length, baPubKeyPEM, baPubKeyPEM.length, signingType);
			if (iRet < 0)
			{
				p = iRet;
				q = "verifyPKCS1() : KSB_SignVerify() returned : " + iRet;
				return;
			} 
			
			if(iRet == 0)
			{
				try
				{
					this.o = new byte[baPubKeyPEM.length];
					System.arraycopy(baPubKeyPEM, 0, this.o, 0, baPubKeyPEM.length);
				}
				catch (Exception ex)
				{
					p = -10302;
					q = "verifyPKCS1() :  arraycopy failed : " + ex.getMessage();
					return;
				}				
				
				this.k = sSrcMsg;
			}
			
			iCertValidityOpt = KSBiz_v2_Native.getCertValidityOpt();
					
			if (iCertValidityOpt < 0)
			{
				p = iCertValidityOpt;
				q = "verifyPKCS1() : getCertValidityOpt() returned : " + iCertValidityOpt;
				return;
			}
		
			if(iCertValidityOpt == 1)
			{
				verifyPvdCRL(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 2)
			{
				verifyPvdOCSP(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 3)
			{
				verifyPvdRA(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 4)
			{
				verifyPvdCRLD(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 5)
			{
				verifyPvdConf(this.o);
				
				if(p<0)
				{
					return;
				}
			}
				
			this.i = true;
		}
		else
		{
			p = -10300;
			q = "verifyPKCS1() : input is null";
			return;
		}
	}
	
	/**
	 * 
	 * Verify PKCS#1 multi signature
	 * <p>
	 * <ul>
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignature
	 *            Base64 Signature value
	 * @param sSrcMsg plain data
	 * @param sRSAHash public key List
	 */
	public void verifyPKCS1m(String sBase64EncSignature, String sSrcMsg, String sRSAHash)
	{
		verifyPKCS1m(sBase64EncSignature,sSrcMsg,sRSAHash,0);
	}
}
