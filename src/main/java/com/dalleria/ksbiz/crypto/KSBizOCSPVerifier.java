/*
 * Checks a certificate's validity window against the current clock, then its revocation status
 * through a remote responder reached over a plain TCP socket. verifyPVD parses the certificate
 * into x509Util, which the two time checks read, and then calls checkOcsp. Each failure carries a
 * negative error code. Responder failures raised as KSBizOCSPException are rethrown as
 * KSBizException with the same code.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KSBizOCSPVerifier {
	/**
	 * Set by verifyPVD; checkValidTime and checkExpiredTime read it, so they need a prior
	 * verifyPVD call.
	 */
	private KSBizX509Util x509Util = null;
	
	public KSBizOCSPVerifier(){
	}

	public KSBizOCSPVerifier(String crypto_home){
		String certPath = crypto_home + "/ca/";
		String rootPath = crypto_home + "/root/";
	}

	/**
	 * Returns 1 only when the start-time, expiry and responder checks all pass, in that order. The
	 * first failure is logged and rethrown.
	 */
	public int verifyPVD(byte[] cert, String OCSP_host, int OCSP_port) throws KSBizException {
		try {
			x509Util = new KSBizX509Util(cert);
			KSBizLogger.log("1. Valid time checking...");			
			checkValidTime();
			KSBizLogger.log("1. Expire time checking...");
			checkExpiredTime();
			KSBizLogger.log("2. checkOCSP...");
			checkOcsp(cert, OCSP_host, OCSP_port);
			KSBizLogger.log("Cert is valid");
		}
		catch (KSBizException e) {
		    KSBizLogger.log(e);
		    throw e;
		}
		catch (KSBizOCSPException e) {
			KSBizLogger.log(e);
			int err_code = e.getErrorCode();
			throw new KSBizException ("KSBizOCSPException occured : " + e.getMessage(), err_code);
		}
		
		KSBizLogger.log("Path validation OK.");
		return 1;
	}
	
	/**
	 * Sends the certificate to the responder and returns 1 or throws with a code. Argument checks
	 * come first, so bad input fails with -10109 before any connection.
	 */
	private static int checkOcsp(byte[] cert, String ip, int port) throws KSBizOCSPException {
		int ocsp_returnValue = -1;
		
		if (cert == null || cert.length == 0) {
			throw new KSBizOCSPException("input cert is null", -10109);
		}
		
		if(ip == null || ip.length() == 0) {
			throw new KSBizOCSPException("input ip is null", -10109);
		}
		
		if(port <= 0){
			throw new KSBizOCSPException("invalid port", -10109);
		}
		
		// request: 4-byte big-endian length followed by the certificate
		byte[] ocspReqBuf = new byte[4 + cert.length];
		// The certificate length is sent big-endian in four bytes; a 1000-byte certificate gives
		// 0x00 0x00 0x03 0xE8.
		ocspReqBuf[0] =(byte) (cert.length >>> 24);
	    ocspReqBuf[1] =(byte) (cert.length >> 16);
	    ocspReqBuf[2] =(byte) (cert.length >> 8);
	    ocspReqBuf[3] =(byte) (cert.length);
	    System.arraycopy(cert, 0, ocspReqBuf, 4, cert.length);
	    
	    Socket ocspSocket = null;
	    DataOutputStream dos = null;
	    DataInputStream dis = null;
	    
	    try {
	    	ocspSocket = new Socket(ip.trim(), port);
		    dos = new DataOutputStream(ocspSocket.getOutputStream());
		    dis = new DataInputStream(ocspSocket.getInputStream());
		}
		catch (UnknownHostException uhe) {
			throw new KSBizOCSPException("UnknownHostException occured : " + uhe.getMessage(), -10110);
		}
		catch (IOException ie) {
			throw new KSBizOCSPException("IOException occured[VERIFYPVD_OCSP_IO_INIT_SOCKET_ERROR] getMessage[" + ie.getMessage() + "],toString[" + ie.toString() + "]", -10510);
		}
		
		int lenSize = 0;
		int recvLen = 0;
		byte[] recvBuf = null;
		try{
			dos.write(ocspReqBuf);
			
			// Three shifts by 8 equal a shift of 24, so the four unsigned bytes form a big-endian
			// int; a first byte of 0x80 or more makes it negative.
			lenSize += dis.readUnsignedByte() << 8 << 8 << 8;
			lenSize += dis.readUnsignedByte() << 8 << 8;
			lenSize += dis.readUnsignedByte() << 8;
			lenSize += dis.readUnsignedByte();

			recvLen = lenSize;
			// Rejecting zero and negative lengths also keeps recvLen - 1 at least 0 below, where
			// the status byte is split off.
			if(recvLen <= 0) {
				throw new KSBizOCSPException("received wrong msg", -10112);
			}
				
			// first byte is OCSPResponseStatus, the rest is the message
			recvBuf = new byte[recvLen];
			dis.readFully(recvBuf);
		}
		catch (IOException ie) {
			throw new KSBizOCSPException("IOException occured[VERIFYPVD_OCSP_IO_SEND_RECV_MSG_ERROR_SEND] getMessage[" + ie.getMessage() + "],toString[" + ie.toString() + "]", -10511);
		}
		finally{
			// Streams and socket are closed on every path; an IOException from closing replaces
			// any exception thrown in the try block.
			try{
				dos.close();
				dis.close();
				ocspSocket.close();
			}
			catch (IOException ie) {
				throw new KSBizOCSPException("IOException occured[VERIFYPVD_OCSP_IO_CLOSE_SOCKET_ERROR] getMessage[" + ie.getMessage() + "],toString[" + ie.toString() + "]", -10512);
			}
		}
		
		byte[] temp = new byte[recvLen-1];
		System.arraycopy(recvBuf, 1, temp, 0, temp.length);
		// The text after the status byte is decoded with the platform charset and searched for
		// revocation details.
		String recvMsg = new String(temp);

		//check  revoked 
		if (recvMsg.indexOf("revoked") >= 0) {
			Pattern pattern = Pattern.compile("CRL Reason = (\\d+)");
			Matcher matcher = pattern.matcher(recvMsg);
			if (matcher.find()) {
				String revokeString = matcher.group(1);
				int crlReason = Integer.parseInt(revokeString);

				switch(crlReason) {
				case 0:
					ocsp_returnValue = -10113;
					break;

				case 1:
					ocsp_returnValue = -10114;
					break;

				case 2:
					ocsp_returnValue = -10115;
					break;

				case 3:
					ocsp_returnValue = -10116;
					break;

				case 4:
					ocsp_returnValue = -10117;
					break;

				case 5:
					ocsp_returnValue = -10118;
					break;

				case 6:
					ocsp_returnValue = -10119;
					break;
				case 8:
					ocsp_returnValue = -10120;
					break;

				case 9:
					ocsp_returnValue = -10121;
					break;				

				case 10:
					ocsp_returnValue = -10122;
					break;

				default:
					ocsp_returnValue = -10123;
					break;
				}
			} else {
				ocsp_returnValue = -10125;
			}
		}

        // Only status 0 is success. Status 1 uses the revocation code worked out above, statuses 5
        // to 9 each have a fixed code, and any other status gives -10124.
        switch(recvBuf[0])
        {
		    case 0 : return 1; 			

		    case 1 : throw new KSBizOCSPException("verify cert failed : " + recvMsg, ocsp_returnValue);

		    case 5 : throw new KSBizOCSPException("verify cert failed, OCSPResponseStatus : " + recvMsg, -10501);

		    case 6 : throw new KSBizOCSPException("verify cert failed, OCSPResponseStatus : " + recvMsg, -10502);

		    case 7 : throw new KSBizOCSPException("verify cert failed, OCSPResponseStatus : " + recvMsg, -10503);

		    case 8 : throw new KSBizOCSPException("verify cert failed, OCSPResponseStatus : " + recvMsg, -10505);

		    case 9 : throw new KSBizOCSPException("verify cert failed, OCSPResponseStatus : " + recvMsg, -10506); 

		    default : throw new KSBizOCSPException("verify cert failed : " + recvMsg, -10124);
        }
	}

	public void checkValidTime() throws KSBizException  {
		Date v1 = x509Util.getNotBefore2();
		Calendar calv1 = Calendar.getInstance(Locale.KOREA);
		calv1.setTime(v1);
		
		// The Calendar keeps the same instant, so the locale does not change the comparison. A
		// start time later than now means not yet valid, code -10440.
		long idate = calv1.getTimeInMillis();
		long cdate = System.currentTimeMillis();
		long diff = idate - cdate;	
		if (diff > 0) {
			throw new KSBizException("CertificateException occured : The certificate is not yet valid.", -10440);
		}
	}	
	
	public void checkExpiredTime() throws KSBizException {
		Date v2 = x509Util.getNotAfter2();
		
		Calendar calv2 = Calendar.getInstance(Locale.KOREA);
		calv2.setTime(v2);
		
		long edate = calv2.getTimeInMillis();
		long cdate = System.currentTimeMillis();
		long diff = edate - cdate;
		
		// An end time even one millisecond before now means expired, code -10107; an end time
		// equal to now still passes.
		if (diff < 0) {
			throw new KSBizException("CertificateException occured : Certificate Expired", -10107);
		}
	}

}
