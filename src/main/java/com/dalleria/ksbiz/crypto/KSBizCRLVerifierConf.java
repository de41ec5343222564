/*
 * Validates a user certificate by checking its expiry, loading or fetching the CRL named by its
 * distribution point, finding the issuing CA and root certificates, checking revocation and then
 * verifying the signature chain. The verifyPVD methods and verifyPVD_env differ in how they find
 * the directory host: a native lookup keyed by issuer DN, numbered environment variables, or
 * handing revocation to a daemon over a socket. The steps pass data to each other through instance
 * fields (userCert, baseCrldp, crlDp, crlDir, crlBytes, caCert, caIssuerDn, authKeyId, rootCert),
 * so they must run in the order the entry points call them. Failures surface as KSBizException
 * carrying a negative code, and revocation as KSBizRevokedException.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Fields are filled in by the steps of one verification and are not cleared between calls on the
 * same instance.
 */
public class KSBizCRLVerifierConf {		
	/**
	 * Root under which crl/<hash>/ directories are built; pathConstruction appends a trailing
	 * slash when it is missing.
	 */
	private String baseDir = null;
	/**
	 * Local CA store searched by issuer DN and key id; searchCaCert appends a hash subdirectory to
	 * this field when it saves a downloaded CA.
	 */
	private String caDir = null;	
	private String rootDir = null;	
	private String baseCrldp = null;
	private byte[] caCertDer = null;
	private byte[] rootCertDer = null;
	/**
	 * Raw CRL read from disk or downloaded by pathConstruction, and replaced by checkCrl when it
	 * refreshes.
	 */
	private byte[] crlBytes = null;	
	/**
	 * Authority key id of the CA certificate, used with caIssuerDn to find the root certificate.
	 */
	private byte[] authKeyId = null;
	private KSBizX509Util userCert = null;
	private KSBizX509Util caCert = null;
	private KSBizX509Util rootCert = null;
	/**
	 * Distribution point string from the user certificate; its SHA-1 hex names the CRL directory.
	 */
	private String crlDp = null;
	private String crlDir = null;	 
	private String caSubjectDn = null;
	private String caIssuerDn = null;
	
	
	/**
	 * Derives the ca/ and root/ stores from the given directory; the no-argument constructor
	 * leaves baseDir, caDir and rootDir null, yet pathConstruction and both certificate searches
	 * read them.
	 */
	public KSBizCRLVerifierConf(String caDir) {
		this.baseDir = caDir;
		this.caDir = caDir + "/ca/";
		rootDir = caDir + "/root/";
	}
	public KSBizCRLVerifierConf() {
	}
	
	/**
	 * Runs full local validation: it resolves the directory host for the certificate's issuer via
	 * the native getCrlDP lookup, then runs the expiry, CRL path, CA and root search, revocation
	 * and two signature checks in that order. Each step's checked exceptions are rethrown with a
	 * step-specific code, and 1 is returned when every step passes.
	 */
	public int verifyPVD(byte[] certByte) throws KSBizException, KSBizRevokedException {
		int ret = 1;
		// The native call writes into this 256-byte buffer and returns the number of bytes
		// written; zero or a negative length means the issuer is unknown (-10288).
		byte[] crlDpBuf = new byte[256];
		int crlDpLen = -1;		
		String issuerDn = null;
		byte[] byteBaseCrldp = null;

				
		KSBizLogger.log("[DALLERIA] KSBizCRLVerifierConf.verifyPVD()");
		
		try {
			userCert = new KSBizX509Util(certByte);
			issuerDn = userCert.getIssuerDn();
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("IOException occured : " + e.getMessage(),  -10243);
		}
		KSBizLogger.log("[DALLERIA] KSBizCRLVerifierConf.verifyPVD(), issuerDn : " + issuerDn);
		crlDpLen = KSBiz_v2_Native.getCrlDP(crlDpBuf, issuerDn); 
		if(crlDpLen <= 0){
			throw new KSBizException("KSBiz_v2_Native Exception occured : GETCRLDP failed",  -10288);
		}
		KSBizLogger.log("[DALLERIA] KSBizCRLVerifierConf.verifyPVD(), crlDp : " + crlDpBuf + ", issuerDn : " + issuerDn);
		// Only the first crlDpLen bytes are kept, so unused buffer bytes do not end up in the host
		// string; a 20-byte result yields a 20-character host.
		byteBaseCrldp = new byte[crlDpLen];

		try {
			System.arraycopy(crlDpBuf, 0, byteBaseCrldp, 0, crlDpLen);
		} catch(Exception e) {
			throw new KSBizException("verifyPVD() : arraycopy failed : ",  -10071);
		} 

		try {
			// Decoded with the platform default charset.
			baseCrldp = new String(byteBaseCrldp);
			KSBizLogger.log("[DALLERIA] KSBizCRLVerifierConf.verifyPVD(), baseCrldp : " + baseCrldp);
		} catch(Exception e) {
			throw new KSBizException("verifyPVD() : toString failed : ",  -10289);
		} 
				
		try {
			KSBizLogger.log("[DALLERIA] 1. Expire time checking...");
			// Expiry is checked before any disk or network work.
			checkExpiredTime();
		} catch (Exception e) {
			KSBizLogger.log(e);
			throw new KSBizException("Exception occured : " + e.getMessage(), -10244);
		}
		try {
			KSBizLogger.log("[DALLERIA] 2. pathConstruction...");
			// Must precede checkCrl, since it sets crlDp, crlDir and crlBytes.
			pathConstruction();
		} catch (NamingException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() KSBizException occured : " + e.getMessage(), -10245);
		}
		try {
			KSBizLogger.log("[DALLERIA]3. searchCaCert...");
			// searchCaCert fills caIssuerDn and authKeyId, which searchRootCert needs, so the two
			// must stay in this order.
			searchCaCert();
			KSBizLogger.log("[DALLERIA]4. searchRootCert...");
			searchRootCert();
		} catch (NamingException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() KSBizException occured : " + e.getMessage(), -10245);
		}
		
		try {
			KSBizLogger.log("[DALLERIA] 5. checkCrl...");
			ret = checkCrl(certByte);
			// Any result other than 1, including -10225 for a CRL that is still stale after a
			// refresh, is thrown with that value as the code.
			if (ret!=1){ //Cert is revoked
				KSBizLogger.log("[DALLERIA] Cert is revoked");
				throw new KSBizRevokedException("Certificate is Revoked error", ret);
			}
		} catch (NamingException e) {
			KSBizLogger.log(e);			
			throw new KSBizException("NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("KSBizException occured : " + e.getMessage(), -10245);
		}
		
        
        KSBizLogger.log("[DALLERIA] 6. checkCertChain(user-ca)...");
        // The user certificate is checked against the CA, then the CA against the root; if no root
        // was found locally, rootCert is null and verifyChainSignature throws -10248.
        if(!verifyChainSignature(userCert, caCert)) {
        	throw new KSBizException("invalid ca signature",  -10246);
        }
        KSBizLogger.log("[DALLERIA] 7. checkCertChain(ca-root)...");
        if(!verifyChainSignature(caCert, rootCert)) {
        	throw new KSBizException("invalid rootCA signature",  -10247);
        }
				
		KSBizLogger.log("[DALLERIA] Path validation OK.");
		return ret;
	}
	
	
	/**
	 * Same steps as verifyPVD, but the directory host comes from environment variable pairs
	 * KSBIZCONF_ISSUER_DN_n and KSBIZCONF_CRLDP_n for n from 1 to 15.
	 */
	public int verifyPVD_env(byte[] certByte) throws KSBizException, KSBizRevokedException {
		int ret = 1;
				
		// Logging is switched on only around the environment lookup and switched off again before
		// the validation steps.
		KSBizLogger.setLog(true);
		
		String issuerDn = null;
		
		try {
			userCert = new KSBizX509Util(certByte);
			issuerDn = userCert.getIssuerDn();
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("IOException occured : " + e.getMessage(),  -10243);
		}
		
		String[] issuerDnCat = new String[15];
		String[] crldpCat    = new String[15];
		String issuerDnEnv = null;
		String crldpEnv = null;
		// The first case-insensitive match wins: if the issuer DN equals KSBIZCONF_ISSUER_DN_3,
		// baseCrldp becomes KSBIZCONF_CRLDP_3 and the loop stops. Unset variables are replaced by
		// empty strings so the comparison never sees null.
		for(int i=0; i<15 ; i++){
			issuerDnEnv = "KSBIZCONF_ISSUER_DN_" + Integer.toString(i+1);
			issuerDnCat[i] = System.getenv(issuerDnEnv);
			if(issuerDnCat[i] == null){
				issuerDnCat[i] = "";
			}
			
			crldpEnv = "KSBIZCONF_CRLDP_" + Integer.toString(i+1);
			crldpCat[i]    = System.getenv(crldpEnv);
			if(crldpCat[i] == null){
				crldpCat[i] = "";
			}
			
			if(issuerDn.equalsIgnoreCase(issuerDnCat[i])){
				baseCrldp = crldpCat[i];
				break;
			}			
		}
				
		// baseCrldp stays null only when no pair matched and no earlier call on this instance set
		// it.
		if(baseCrldp == null){
			throw new KSBizException("baseCrldp is null ",  -10455);
		}
		
		KSBizLogger.setLog(false);
		try {
			KSBizLogger.log("[DALLERIA] 1. Expire time checking...");
			checkExpiredTime();
		} catch (Exception e) {
			KSBizLogger.log(e);
			throw new KSBizException("Exception occured : " + e.getMessage(), -10244);
		}
		try {
			KSBizLogger.log("[DALLERIA] 2. pathConstruction...");
			pathConstruction();
		} catch (NamingException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("pathConstruction() KSBizException occured : " + e.getMessage(), -10245);
		}
		try {
			KSBizLogger.log("[DALLERIA]3. searchCaCert...");
			searchCaCert();
			KSBizLogger.log("[DALLERIA]4. searchRootCert...");
			searchRootCert();
		} catch (NamingException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("searchCaCert() KSBizException occured : " + e.getMessage(), -10245);
		}
		
		try {
			KSBizLogger.log("[DALLERIA] 5. checkCrl...");
			ret = checkCrl(certByte);
			if (ret!=1){ //Cert is revoked
				KSBizLogger.log("[DALLERIA] Cert is revoked");
				throw new KSBizRevokedException("Certificate is Revoked error", ret);
			}
		} catch (NamingException e) {
			KSBizLogger.log(e);			
			throw new KSBizException("NamingException occured : " + e.getMessage(), -10228);
		} catch (IOException e) {
			KSBizLogger.log(e);
			throw new KSBizException("IOException occured : " + e.getMessage(), -10227);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("KSBizException occured : " + e.getMessage(), -10245);
		}
		
        
        KSBizLogger.log("[DALLERIA] 6. checkCertChain(user-ca)...");
        if(!verifyChainSignature(userCert, caCert)) {
        	throw new KSBizException("invalid ca signature",  -10246);
        }
        KSBizLogger.log("[DALLERIA] 7. checkCertChain(ca-root)...");
        if(!verifyChainSignature(caCert, rootCert)) {
        	throw new KSBizException("invalid rootCA signature",  -10247);
        }
				
		KSBizLogger.log("[DALLERIA] Path validation OK.");
		return ret;
	}
	
	/**
	 * Daemon variant: it only parses the certificate and checks expiry locally, then sends
	 * revocation to the daemon at ip:port; no CRL or chain signature checks run here, and it
	 * returns 1 or throws.
	 */
	public int verifyPVD(byte[] userDer, String ip, int port) throws KSBizException, KSBizCrlDException, KSBizRevokedException {
		int ret = 1;		
		try {
			userCert = new KSBizX509Util(userDer);
		} catch (KSBizException e) {
			KSBizLogger.log(e);
			throw new KSBizException("IOException occured : " + e.getMessage(),  -10243);
		}
		
		try {
			KSBizLogger.log("[DALLERIA] 1. Expire time checking...");
			checkExpiredTime();
		} catch (Exception e) {
			KSBizLogger.log(e);
			throw new KSBizException("Exception occured : " + e.getMessage(), -10244);
		}
		
		KSBizLogger.log("[DALLERIA] 2. checkCRLD...");
		checkCrlDaemon(userDer, ip, port);
		
		KSBizLogger.log("Path validation OK.");
		return ret;
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : crldaemon 과통신을 통해 인증서의 유효성 검사를 수행한다.
	 * 2. 처리개요 
	 *    - crldaemon과 소켓 연결을 수행함 
	 *    - crldaemon에 입력받은 인증서를 보내어 결과를 유효여부를 전달받음
	 * </PRE>
	 * @param input_cert - 인증서
	 * @param ip - ip
	 * @param port - port
	 * @return int - 결과값
	 *
	 * @exception KSBizException
	 * @exception KSBizCrlDException
	 * @see
	 */
	private static int checkCrlDaemon(byte[] input_cert, String ip, int port ) throws KSBizException, KSBizCrlDException, KSBizRevokedException {
		// Each invalid input (missing certificate, missing ip, or port of zero or less) fails with
		// -10285 before any connection is made.
		if(input_cert == null ||input_cert.length == 0 ) {
			throw new KSBizException("input cert is null",  -10285);
		}
		
		if(ip == null ||ip.length() == 0 ) {
			throw new KSBizException("input ip is null",  -10285);
		}
		
		if(port <= 0) {
			throw new KSBizException("invalid port",  -10285);
		}
		
		// Request frame is a 4-byte big-endian length followed by the certificate; a 1234-byte
		// certificate gives header bytes 0x00 0x00 0x04 0xD2.
		byte[] req_msg = new byte[input_cert.length+4];
		req_msg[0] = (byte)(input_cert.length >>> 24);
		req_msg[1] = (byte)(input_cert.length >> 16);
		req_msg[2] = (byte)(input_cert.length >> 8);
		req_msg[3] = (byte)(input_cert.length);
				
		System.arraycopy(input_cert, 0, req_msg, 4, input_cert.length);
		Socket socket = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		int res_length = 0;
		byte[] res_msg = null;
		try {
			// Connection failures map to -10286 for an unresolved host and -10287 for other I/O
			// errors.
			socket = new Socket(ip, port);
			out = new DataOutputStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
		} catch (UnknownHostException e){
			throw new KSBizException("UnknownHostException occured : " + e.getMessage(),  -10286);
		} catch (IOException e) {
			throw new KSBizException("IOException occured : " + e.getMessage(),  -10287);
		}

		try {
			
			int ch1 = 0;
			int ch2 = 0;    
	        int ch3 = 0;    
	        int ch4 = 0;
	        out.write(req_msg);
	        
			// Response frame mirrors the request: the four bytes are read as unsigned and combined
			// big-endian into the payload length, and a non-positive length is rejected with
			// -10284.
			ch1 = in.readUnsignedByte();
	        ch2 = in.readUnsignedByte();    
	        ch3 = in.readUnsignedByte();    
	        ch4 = in.readUnsignedByte();
	       
	        res_length = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	        if (res_length <= 0) {
	        	throw new KSBizException("received wrong msg",  -10284);
	        }
	        
	        res_msg = new byte[res_length];
	        // Blocks until the whole payload arrives; an early end of stream raises an
	        // IOException, which maps to -10227.
	        in.readFully(res_msg);
	        
		} catch(IOException e) {
			throw new KSBizException("IOException occured : " + e.getMessage(),  -10227);
		} finally {
			try {
				out.close();
				in.close();
				socket.close();
			} catch (IOException e) {
				throw new KSBizException("IOException occured : " + e.getMessage(),  -10227);
			}
		}
	    
        // The first payload byte is a status and the rest is a text message; a 5-byte payload
        // gives a 4-byte message.
        byte[] real_res_msg = new byte[res_length-1];
        System.arraycopy(res_msg, 1, real_res_msg, 0, real_res_msg.length);
        
        String retMsg = new String(real_res_msg);
        
        // Status 0x01 means the certificate is valid, whatever the message says.
        if(res_msg[0] == 0x01) {
        	return 1;
        }
        else if(retMsg.indexOf("revoked") >= 0){
	        Pattern p = Pattern.compile("CRL Reason = ([0-9]*)");	
            Matcher m = p.matcher(retMsg);
            
            if ( m.find()){            	
        		String str_crlReason = m.group(1);
        		int crlReason = Integer.parseInt(str_crlReason);
        		int retErr = 0;
        		
            	switch ( crlReason ) {
            	case 10229:
            		retErr = -10229;
            		break;
            	case 10230:
            		retErr = -10230;
            		break;
            	case 10231:
            		retErr = -10231;
            		break;
            	case 10232:
            		retErr = -10232;
            		break;
            	case 10233:
            		retErr = -10233;
            		break;
            	case 10234:
            		retErr = -10234;
            		break;
            	case 10235:
            		retErr = -10235;
            		break;
            	case 10236:
            		retErr = -10236;
            		break;
            	case 10237:
            		retErr = -10237;
            		break;
            	case 10238:
            		retErr = -10238;
            		break;
            	default :
            		retErr = -10239;
            		break;
            	}
            	throw new KSBizRevokedException("Certificate is Revoked error",  retErr);
            } else {
            	throw new KSBizRevokedException("Certificate is Revoked error",  -10241);            	
            }
        }
        else if ( retMsg.indexOf("crldaemon") >= 0 ) {
        	Pattern p = Pattern.compile("error Reason = ([0-9]*)");	
            Matcher m = p.matcher(retMsg);

        	if( m.find()) {
        		String str_crlReason = m.group(1);
        		int crlReason = Integer.parseInt(str_crlReason);
        		int retErr = (-1) * crlReason;
        		throw new KSBizCrlDException("crldaemon error",  retErr);
        	} else {
        		throw new KSBizCrlDException("crldaemon error",  -10241);
        	}
        } else {
        	// Any other response is thrown as a daemon error with -10239.
        	throw new KSBizCrlDException("crldaemon  unkwon rror",  -10239);
        }	
	}
	
	/**
	 * Reads from userCert, so an entry point must have parsed the user certificate first.
	 */
	public String getCrlDistributionPoint() throws KSBizException {
		return userCert.getCrlDpStr();
    }

	/**
	 * <PRE>
	 * 1. 기능 : 발급자 인증서로 하위 인증서의 서명을 검증한다.
	 * 2. 처리개요
	 *  - 하위 인증서의 TBS 영역과 서명값을 발급자 인증서의 공개키로 검증한다.
	 * </PRE>
	 * @param userCert - 검증할 인증서
	 * @param caCert - 발급자 인증서
	 * @return boolean
	 *
	 * @exception KSBizException
	 * @see
	 */
	private static boolean verifyChainSignature(KSBizX509Util userCert, KSBizX509Util caCert) throws KSBizException {
		KSBizPkcs1 pkcs1 = null;
		String signAlgorithm = null;
		
        if (userCert == null) {
        	throw new KSBizException("user cert is null",  -10248);
		}else if (caCert == null) {
			throw new KSBizException("issuer cert is null",  -10248);
		}
	    // Algorithm name "sha1RSA", in any case, selects KSBizPkcs1 mode 1; every other name
	    // selects mode 2.
	    signAlgorithm = userCert.signatureAlgorithm;
	    if (signAlgorithm.equalsIgnoreCase("sha1RSA")) {
	    	pkcs1 = new KSBizPkcs1(1);
	    } else{
	    	pkcs1 = new KSBizPkcs1(2);
	    }
        
        boolean ret = false;
		try {
			// Verifies the child's TBS bytes and signature with the issuer's key; any exception
			// becomes -10247, while a false result is left for the caller to map.
			ret = pkcs1.verifySign(caCert, userCert.getTbsCertficate(), userCert.getSignatureValue());
		} catch(Exception e)
	    {
			throw new KSBizException("issuer signature verify fail",  -10247);			
	    }
		return ret;
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : 유효기간 검증을 수행한다.
	 * 2. 처리개요 
	 *  - 사용자 인증서의 만료 시각을 현재 시각(Asia/Seoul)과 비교한다.
	 * </PRE>
	 * @return void
	 *
	 * @exception KSBizException
	 * @see
	 */
	public void checkExpiredTime() throws KSBizException {
		// Both times are formatted in Asia/Seoul as yyyyMMddHHmmss and compared as longs.
		// Fixed-width digits make a larger number a later time, and precision is one second, so a
		// notAfter within the current second still passes.
		TimeZone kst = TimeZone.getTimeZone("Asia/Seoul");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		sdf.setTimeZone(kst);
		Date notAfter = userCert.getNotAfter2();
		Calendar date1 = Calendar.getInstance(kst);
		date1.setTime(notAfter);
		long dAfterTime = Long.parseLong(sdf.format(date1.getTime()));
		date1 = Calendar.getInstance(kst);
		long currentTime = Long.parseLong(sdf.format(date1.getTime()));
		
		if (dAfterTime < currentTime) {
			throw new KSBizException("Certificate Expired");
		}
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : CRL 저장 경로를 구성하고 CRL을 준비한다.
	 * 2. 처리개요
	 *  - 사용자 인증서의 CRL 배포지점 SHA-1 해시로 CRL 저장 디렉토리를 정한다.
	 *  - 저장된 .crl 파일이 있으면 읽고, 없으면 디렉토리 서버에서 다운로드하여 저장한다.
	 * </PRE>
	 * @return void
	 *
	 * @exception	IOException, NamingException, KSBizException
	 * @see
	 */
	public void pathConstruction() throws IOException, NamingException, KSBizException {
		// The SHA-1 of the distribution point, as 40 lowercase hex characters, names the CRL
		// directory, so each distribution point gets its own cache.
		crlDp = getCrlDistributionPoint();
		KSBizSha1 sha1 = new KSBizSha1();
		byte[] sha_byte = sha1.digest(crlDp.getBytes());
		String sha_hex = KSBizHex.encodeLower(sha_byte);
		// Reads the last character, so baseDir must be non-null and non-empty.
		String check = baseDir.substring(baseDir.length() -1, baseDir.length());
		if (!check.equals("/")) {
			baseDir = baseDir + "/";
		}		
		crlDir = baseDir + "crl/" + sha_hex + "/";
		
		File file = new File(crlDir);
		
		// A missing or empty directory triggers a download; mkdirs runs before the file is saved
		// as cert.crl.
		if ( !file.exists() || file.listFiles().length == 0) {
			crlBytes = downloadCrl(crlDp, baseCrldp);
			file.mkdirs();
			KSBizUtil.saveFile(crlDir + "cert.crl", crlBytes);
		}
		else {
			// Only files ending in .crl are read. With several, each read overwrites crlBytes and
			// the last one in listing order wins; if none match, crlBytes keeps its previous
			// value.
			File[] list = file.listFiles(new FileFilter() {
				@Override
				public final boolean accept(File pathname) {
					return pathname.getName().endsWith(".crl");
				}
			});
			int size = list == null ? 0 : list.length;
			KSBizLogger.log("size file.getAbsolutePath()"+size);
			for(int i= 0 ; i< size ; i++) {
				File crlFile = list[i];
				if( crlFile != null) {
					KSBizLogger.log("file.getAbsolutePath()"+crlFile.getAbsolutePath());
					crlBytes = KSBizUtil.readFile(crlFile.getAbsolutePath());
				}
			}
		}
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : CA 인증서를 검색한다.
	 * 2. 처리개요
	 *  - 사용자 인증서의 IssuerDN과 인증기관 공개키 ID(authKeyIdentifier) 확장영역 값을 이용하여 인증기관(CA) 인증서를 검색한다.
	 *  - 다운로드한 CA 인증서를 파일로 저장한다.
	 * </PRE>
	 * @return void
	 *
	 * @exception IOException, NamingException, KSBizException
	 * @see
	 */
	public void searchCaCert() throws IOException, NamingException, KSBizException {
		String issuerDN = userCert.getIssuerDn();				
		String caURL = null;
		byte[] authKeyIdentifier = userCert.getAuthKeyIdentifier();				
		KSBizFileListExporter flistExport = new KSBizFileListExporter();				
		// Searches the local CA store for a certificate matching the user's issuer DN and
		// authority key id; on a hit the exporter exposes the matched bytes in caCertDer.
		int certCount = flistExport.getFileCount(new File(caDir), issuerDN, authKeyIdentifier);
				
		if (certCount > 0)	{
			caCertDer = new byte[flistExport.caCertDer.length];
			System.arraycopy(flistExport.caCertDer, 0, caCertDer, 0, flistExport.caCertDer.length);		
			setCaCertInfo();
		}
		else {
			// On a miss, the cACertificate attribute is fetched from the directory entry named by
			// the issuer DN. The certificate is parsed and saved as cert.der under the SHA-1 hex
			// of its subject DN, and caDir keeps that subdirectory appended. mkdir creates only
			// that last level.
			caURL = "ldap://" + baseCrldp + "/";
			KSBizLogger.log("caURL = " + caURL);		
			caCertDer = downloadCaCert(caURL, issuerDN);
			setCaCertInfo();
			KSBizSha1 sha1 = new KSBizSha1();
			byte[] sha_byte = sha1.digest(caSubjectDn.getBytes());
			String sha_hex = KSBizHex.encodeLower(sha_byte);
			caDir = caDir + sha_hex;			
			File file = new File(caDir);
			file.mkdir();				
			KSBizUtil.saveFile(caDir + "/cert.der", caCertDer);
		}		
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : CA 인증서정보를 저장한다.
	 * 2. 처리개요
	 *  - 로드된 인증기관 인증서의 정보들을 저장한다.
	 * </PRE>
	 * @return void
	 *
	 * @exception IOException, KSBizException
	 * @see
	 */
	public void setCaCertInfo() throws IOException, KSBizException{
		// Parses the CA certificate and caches its subject DN, its issuer DN and its own authority
		// key id; the issuer DN and key id drive the root search.
		caCert = new KSBizX509Util(caCertDer);
		caSubjectDn = caCert.getSubjectDn();
		caIssuerDn = caCert.getIssuerDn();
		authKeyId = caCert.getAuthKeyIdentifier();
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : ROOT 인증서를 검색한다.
	 * 2. 처리개요
	 *  - CA 인증서의 IssuerDN과 authKeyIdentifier 확장영역을 이용하여 인증기관(ROOT CA) 인증서를 검색한다.
	 * </PRE>
	 * @return void
	 *
	 * @exception IOException, KSBizException
	 * @see
	 */
	public void searchRootCert() throws IOException, KSBizException {
		KSBizFileListExporter flist = new KSBizFileListExporter();
		// Searched only locally with no download; on a miss rootCert is left unchanged.
		int rootCount = flist.getFileCount(new File(rootDir), caIssuerDn, authKeyId);		
		if (rootCount > 0)	{
			rootCertDer = new byte[flist.caCertDer.length];
	        System.arraycopy(flist.caCertDer, 0, rootCertDer, 0, flist.caCertDer.length);
	        rootCert = new KSBizX509Util(rootCertDer);
		}
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : CRL을 수행한다.
	 * 2. 처리개요
	 *  - CRL의 NextUpdate 시간을 비교하여 최신 CRL을 다운로드 받아 업데이트 한다.
	 *  - 사용자 인증서가 해지되지 않았는지를 확인한다.
	 *  - 인증서가 해지된 경우에는 그 이유도 알아낸다.
	 * </PRE>
	 * @param userCert - 사용자 인증서(byte[])
	 * @return int - 리턴값
	 *
	 * @exception IOException, NamingException, KSBizException
	 * @see
	 */
	public int checkCrl(byte[] userCert) throws IOException, NamingException, KSBizException {
		// Parses crlBytes, so pathConstruction must have run.
		KSBizCrl crl = new KSBizCrl(crlBytes);		
		
		// nextUpdate and the current time are compared as formatted numbers in the same way as
		// checkExpiredTime. If nextUpdate has passed, the CRL is downloaded again once.
		Date currentTime = crl.getNextUpdate();
		TimeZone kst = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(kst);
        Calendar date1 = Calendar.getInstance(kst);
        date1.setTime(currentTime);
        long cNextUpdate = Long.parseLong(sdf.format(date1.getTime()));
        date1 = Calendar.getInstance(kst);
        long cUpdate = Long.parseLong(sdf.format(date1.getTime()));
        
		if(cNextUpdate  < cUpdate) {        	
			KSBizLogger.log("[RAONSEUCRE] downloadCrl start.");
        	KSBizLogger.log("[RAONSEUCRE] downloadCrl crlDp "+crlDp );
			crlBytes = downloadCrl(crlDp, baseCrldp);
        	crl = new KSBizCrl(crlBytes);
        	currentTime = crl.getNextUpdate();
        	date1.setTime(currentTime);
            long cNUpdate = Long.parseLong(sdf.format(date1.getTime()));
            // If the fresh CRL is also past nextUpdate, -10225 is returned without saving it;
            // otherwise it overwrites cert.crl in crlDir.
            if (cNUpdate < cUpdate) {
            	return -10225;
            }
            KSBizUtil.saveFile(crlDir + "cert.crl", crlBytes);
		}
		
		// The CRL must be signed by caCert, with the mode chosen by the same rule as
		// verifyChainSignature, so searchCaCert must have run.
		if (!new KSBizPkcs1(crl.signatureAlgorithm.equalsIgnoreCase("sha1RSA") ? 1 : 2).verifySign(caCert, crl.tbsCertificate, crl.signatureValue)) {
			throw new KSBizException("invalid crl signature",  -10246);
		}

		if (crl.isRevoked(userCert)) {
			int ret = 0;
			int crlReason = crl.getCrlReasonNum();
    		
        	// Reason codes 0 to 6 map to -10229 through -10235, codes 8, 9 and 10 map to -10236
        	// through -10238, and any other code, including 7, maps to -10239.
        	switch ( crlReason ) {
        	case 0:
        		ret = -10229;
        		break;
        	case 1:
        		ret = -10230;
        		break;
        	case 2:
        		ret = -10231;
        		break;
        	case 3:
        		ret = -10232;
        		break;
        	case 4:
        		ret = -10233;
        		break;
        	case 5:
        		ret = -10234;
        		break;
        	case 6:
        		ret = -10235;
        		break;
        	case 8:
        		ret = -10236;
        		break;
        	case 9:
        		ret = -10237;
        		break;
        	case 10:
        		ret = -10238;
        		break;
        	default :
        		ret = -10239;
        		break;
        	}
			return ret;
		}
		
		// 1 means the CRL is current, correctly signed and does not list the certificate.
		return 1;		
	}

	/**
	 * <PRE>
	 * 1. 기능 : CRL파일을 다운로드 한다.
	 * 2. 처리개요
	 *  - input_crldp에 해당하는 Directory서버에서 CRL 정보를 검색하여 byte[]로 리턴한다.
	 *  - Directory를 검색하기 위해 문자열을 parsing 한다.
	 *  - ldap_url = ldap://baseCrldp/
	 *  - 디렉토리 서버에 접속하여 조회한다.
	 * </PRE>
	 * @param input_crldp, baseCrldp
	 * @return byte[] 
	 *
	 * @exception IOException, NamingException, KSBizException
	 * @see
	 */
	public byte[] downloadCrl(String input_crldp, String baseCrldp) throws IOException, NamingException, KSBizException {
		
		StringBuffer ldapUrl = new StringBuffer();
		String dir = null;
		String crlURL = null;
		int idx = 0;
		int idx2 = 0;		
		// For a value of the form prefix/NAME?attribute, dir is NAME: the text after the last
		// slash and before the last question mark, or to the end when there is no question mark.
		int len = input_crldp.length();
		idx = input_crldp.lastIndexOf("/") + 1;
		crlURL = input_crldp.substring(0, idx);
		ldapUrl.append("ldap://");
		// The server comes from baseCrldp, not from the host inside the distribution point; the
		// parsed NAME becomes the entry to read.
		ldapUrl.append(baseCrldp);
		ldapUrl.append("/");
		idx2 = input_crldp.lastIndexOf("?");
	    if (idx2 >= 0)
	    {
	      dir = input_crldp.substring(idx, idx2);
	    } else {	      
	      dir = input_crldp.substring(idx, len);	      
	    }
	  	    
	    KSBizLogger.log("[RAONSEUCRE] downloadCrl baseDn " + dir);
	    KSBizLogger.log("[RAONSEUCRE] downloadCrl crlURL " + crlURL);
	    return download(ldapUrl.toString(),"certificateRevocationList", dir);
	}
	
	/**
	 * <PRE>
	 * 1. 기능 : CA 인증서파일을 다운로드 한다.
	 * 2. 처리개요
	 *  - download 리턴값을 호출자에게 돌려준다.
	 * </PRE>
	 * @param caURL, issuerDn
	 * @return byte[] 
	 *
	 * @exception IOException, NamingException, KSBizException
	 * @see
	 */
	public byte[] downloadCaCert(String caURL, String issuerDn) throws IOException, NamingException, KSBizException {
		KSBizLogger.log("CaCert downloading.. : " + caURL);
		KSBizLogger.log("CaCert issuredn.. : " + issuerDn);
		// The issuer DN is used directly as the directory entry name.
		return download(caURL, "cACertificate", issuerDn);
	}	 
	/**
	 * <PRE>
	 * 1. 기능 : Directory 서버에 접근하여 검색한다.
	 * 2. 처리개요
	 *  - Directory 서버에 접근하여 검색한다.	  
	 * </PRE>
	 * @param ldapUrl, attr, baseDn
	 * @return byte[] 
	 *
	 * @exception IOException, NamingException, KSBizException
	 * @see
	 */
	public byte[] download(String ldapUrl, String attr, String baseDn) throws IOException, NamingException, KSBizException {
		
		// "NULL" placeholder value returned by some directory servers
		byte[] byts = new byte[4];
		byts[0] = 78;
		byts[1] = 85;
		byts[2] = 76;
		byts[3] = 76;
		
		byte[] test = null;
	
		// Anonymous JNDI LDAP connection with a read timeout of 300000 ms, which is five minutes.
		Hashtable env = new Hashtable();
	    env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory"); //Naming factory 넣음
	    env.put("java.naming.provider.url", ldapUrl); //LDAP 서버 설정
	    env.put("com.sun.jndi.ldap.read.timeout", "300000"); //read time out 설정
	    env.put("java.naming.security.authentication", "none"); //Naming security level 넣음 
	    
	    KSBizLogger.log("[RAONSEUCRE] download() Ldap connecting... ");
	    
	    DirContext ctx = new InitialDirContext(env); 
	    // Reads all attributes of the entry baseDn in one call.
	    Attributes aAttr = ctx.getAttributes(baseDn);	  
	    KSBizLogger.log("[RAONSEUCRE]download() InitialDirContext.getAttributes");
	    
	    try {	    	
	    	// The ";binary" form is tried first; when the entry lacks it, the lookup returns null
	    	// and calling get on it raises the NullPointerException that drives the retry with the
	    	// plain name.
	    	attr = attr + ";binary";
	    	KSBizLogger.log("[RAONSEUCRE] download dir " + attr);
	    	test = (byte[])aAttr.get(attr).get();
	    	// If the first value equals the 4-byte marker in byts, the attribute's second value is
	    	// used instead.
	    	if (KSBizUtil.bytesCmp(test, byts))
	    	{
	    		KSBizLogger.log("[RAONSEUCRE] download dir3 " + attr);
	    		test = (byte[])aAttr.get(attr).get(1);
	    	}
	    }
	    catch(NullPointerException e)
	    {
	    	int idx = attr.lastIndexOf(";");
	    	if (idx >= 0)
	    	{
	    		attr = attr.substring(0, idx);
	    	}
	    	test = (byte[])aAttr.get(attr).get();
	    	KSBizLogger.log("[RAONSEUCRE] download dir2 " + attr);
	    }
	    catch(NamingException e)
	    {
	    	// Rethrown with only the URL, so the original message is not carried on.
	    	throw new NamingException("download NamingException url = " + ldapUrl);
	    }
	    finally
	    {
	    	ctx.close();
	    }
	      

	    // A null result fails with a KSBizException that names the attribute and URL but carries
	    // no explicit code.
	    if (test == null) {
	    	throw new KSBizException("cannot download : dir = " + attr + " , url = " + ldapUrl);
	    }
	    
	    return test;
		
	}	
}
