/*
 * Checks a DER certificate's status before use: verifyPVD parses it with KSBizX509Util, rejects it
 * if its notAfter has passed, then picks a server by the issuer DN. Issuers containing the tested
 * CA marker go to an RA server through KSBizRaClient, using the IP, port and organisation code
 * from KSBiz_v2_Native; all others go to a CR server through KSBizCrClient. The parsed
 * certificate, the last RA client and the raFlag mode are kept in fields, so checkExpiredTime,
 * getRAFlag and getUserUid read what the latest verifyPVD call left.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KSBizRAVerifier{

    /**
     * Starts true and is set to false only when verifyPVD takes the CR branch; nothing in the
     * class sets it back to true.
     */
    private boolean raFlag = true;
    /**
     * Set by verifyPVD; checkExpiredTime reads it, so it needs a successful parse first.
     */
    private KSBizX509Util x509util = null;
    /**
     * Holds the client of the latest RA request; getUserUid reads its userUID.
     */
    private KSBizRaClient raClient = null;
    private KSBizCrClient crClient = null;
    
    public KSBizRAVerifier() {
    }

    public KSBizRAVerifier(String propertyFilePath) {
        String caPath = propertyFilePath + "/ca/";
        String rootPath = propertyFilePath + "/root/";
    }

	/**
	 * PVD Check
	 * 
	 * @param cert
	 * @return RA: ORG code length, CR: CR port
	 * @throws KSBizException
	 */
    public int verifyPVD(byte[] cert) throws KSBizException {
    	String szIssuerDN=null;
        try {
            x509util = new KSBizX509Util(cert);
            szIssuerDN= x509util.getIssuerDn();
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            // Parse failures are reported as -10257 with the original message appended.
            throw new KSBizException ("CertificateException occured : " + e.getMessage(), -10257);
        }
        
        try {
        	KSBizLogger.log("1. Expire time checking..."); // PVD Check Client
            // Any failure here, including the plain expiry exception, is rewrapped as -10258.
            checkExpiredTime();
        } catch (Exception e) {
        	KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10258);       
        }
        
		int iRetval;
        // A case-sensitive substring match anywhere in the issuer DN selects the RA path.
        if (szIssuerDN.indexOf("yessignCA") >=0 )
        {
			// RA Request  /* call RA */
			byte[] szRAIP=new byte[128];
			byte[] szORGCODE=new byte[128];
			// Only a negative port is rejected below; a port of 0 passes here and is then refused
			// by requestRa with -10109.
			int nRAPort=0;
			int nORGCodeLen =0;
			// The native call fills the zero-initialised 128-byte buffer; a result of 0 or less
			// means no IP and gives -10249.
			if(( iRetval =KSBiz_v2_Native.getRAIp(szRAIP)) <= 0)
			{	
			   String szErr="verifyPVD() : getRAIp() returned : "+ -10249;
					throw new KSBizException(szErr, -10249);
			}
			// trim also strips the trailing NUL bytes left in the buffer, since they are below the
			// space character.
			String szIP= new String(szRAIP).trim();
			
			// get RA Port
			if((nRAPort=KSBiz_v2_Native.getRAPort()) < 0)
			{
				String szErr="verifyPVD() : getRAPort() returned : "
							+ -10250;
				throw new KSBizException(szErr, -10250);
			}
			
			// get ORG Code
			if((nORGCodeLen=KSBiz_v2_Native.getOrgCode(szORGCODE)) <= 0)
			{
				String szErr="verifyPVD() : getORGCode() returned : "
							+ -10251;
				throw new KSBizException(szErr, -10251);
			}
			// Only the first nORGCodeLen bytes are used, so the rest of the 128-byte buffer never
			// reaches the request.
			byte[] orgCode = new byte[nORGCodeLen];
			System.arraycopy(szORGCODE, 0, orgCode, 0, nORGCodeLen);
			String szOrg= new String(orgCode);
			// On the RA path the method returns the organisation code length, e.g. 5 for a
			// five-byte code.
			iRetval = nORGCodeLen;
			
			try {
				requestRa(cert, szIP, nRAPort, szOrg);
			} catch (KSBizOCSPException e) {
				// The OCSP exception from requestRa is turned back into a KSBizException keeping
				// its error code.
				throw new KSBizException (e.getMessage(), e.getErrorCode());
			}
        } else {
			this.raFlag = false;
			// CR Request
			byte[] szCRIP=new byte[128];
			String szCrIP;
			int nCRPort=0;
			
			//get CRIP
            if((iRetval=KSBiz_v2_Native.getCRIp(szCRIP)) <= 0)
			{	
				String szErr="verifyPVD() : getCRIp() returned : "+ -10271;
				throw new KSBizException(szErr, -10271);
			}
			// Same trimming as the RA IP; a result of 0 or less from getCRIp already gave -10271.
			szCrIP= new String(szCRIP).trim();
			
			//get CRPort
			if((nCRPort=KSBiz_v2_Native.getCRPort()) < 0)
			{
				String szErr="verifyPVD() : getCRPort() returned : "+ -10272;
				throw new KSBizException(szErr, -10272);
			}
			// On the CR path the method returns the CR port instead, so the meaning of the result
			// depends on getRAFlag.
			iRetval = nCRPort;
			
            try {
                requestCr(cert, szCrIP, nCRPort);
            } catch (KSBizOCSPException e) {
                throw new KSBizException(e.getMessage(), e.getErrorCode());
            }
        }

        return iRetval;
    }

    /**
     * RAに要求する
     *
     * @param cert RAに要求するための証明書
     * @param ip RAサーバーのIP
     * @param port RAサーバーのPort
     * @param szCode 機関コード
     *
     * @return 常に0を返す(失敗した場合は例外)
     */
    private int requestRa(byte[] cert, String ip, int port, String szCode) throws KSBizOCSPException {
        // Both request helpers reject an empty certificate, an empty IP or a port of 0 or less
        // with the same code -10109.
        if (cert == null || cert.length == 0) { 
            throw new KSBizOCSPException ("input cert is null", -10109); 
        }
        if (ip.length() == 0) { 
            throw new KSBizOCSPException ("input ip is null", -10109); 
        }
        if (port <= 0) { 
            throw new KSBizOCSPException ("invalid port", -10109); 
        }

        try {
            // A new client is made per call and kept in raClient; its constructor parses the
            // certificate again.
            raClient = new KSBizRaClient(cert, szCode);
            raClient.sendRequest(ip, port);

        } catch (KSBizException e) {
            throw new KSBizOCSPException(e.getMessage(), e.getErrorCode());
        }
        return 0;
    }

    /**
     * CRに要求する
     *
     * @param cert CRに要求するための証明書
     * @param ip CRサーバーのIP
     * @param port CRサーバーのPort
     *
     * @return 常に0を返す(失敗した場合は例外)
     */
    private int requestCr(byte[] cert, String ip, int port) throws KSBizOCSPException {
        if (cert == null || cert.length == 0) { 
            throw new KSBizOCSPException ("input cert is null", -10109); 
        }
        if (ip.length() == 0) { 
            throw new KSBizOCSPException ("input ip is null", -10109); 
        }
        if (port <= 0) { 
            throw new KSBizOCSPException ("invalid port", -10109); 
        }

        try {
            crClient = new KSBizCrClient(cert);
            crClient.sendRequest(ip, port);
        } catch (KSBizException e) {
            throw new KSBizOCSPException(e.getMessage(), e.getErrorCode());
        }
        return 0;
    }


    /**
     * 有効期限を調べて、有効期限が過ぎたかどうかチェック
     *
	 * @throws KSBizException
     */
    public void checkExpiredTime() throws KSBizException {
        // Requires x509util from a prior verifyPVD; getNotAfter2 supplies the certificate's
        // expiry.
        Date expDate = x509util.getNotAfter2();

        // The Korean-locale calendar only converts the date back to epoch milliseconds, so the
        // locale does not change the gap.
        Calendar expCal = Calendar.getInstance(Locale.KOREA);
        expCal.setTime(expDate);

        long expTime = expCal.getTimeInMillis();
        long gap = expTime - System.currentTimeMillis();

        // A gap of exactly 0 still passes; the exception carries no error code and verifyPVD maps
        // it to -10258.
        if (gap < 0) {
            throw new KSBizException("Certificate Expired");
        }
    }

    public boolean getRAFlag() throws KSBizException {
        return this.raFlag;
    }

   
    public String getUserUid() throws KSBizException {
        // Reads userUID from the latest RA client, which decodeMsg sets to the user id and
        // sequence joined by '$'.
        return this.raClient.userUID;
    }

}
