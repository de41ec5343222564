/*
 * Asks a remote certificate-status server about one certificate over a socket and keeps its
 * answer. checkCertStatus parses the certificate into certUtil and builds a '$'-delimited request
 * through encodRequestStatus, makeRecordStatus and getToday. It then reads the server address from
 * KSBiz_v2_Native and calls getResponseBody, which sends the request, reads the reply as EUC-KR
 * and hands it to decodeMsg to fill the status fields. Failures go into errorCode and errorMsg
 * instead of being thrown. The status fields are written only by a successful decodeMsg, so after
 * a failed check they keep earlier values or null.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class KSBizCr {
	
	/**
	 * 0 means success. Other codes are negative constants from this class, or the code carried by
	 * a KSBizException from getResponseBody.
	 */
	private int errorCode = 0;
	private String errorMsg = "Success"; 
	/**
	 * makeRecord and makeRecordStatus read this field, so it must be set, as checkCertStatus does,
	 * before encodRequestStatus runs.
	 */
	private KSBizX509Util certUtil = null;
	private KSBizNet net = null;
	
	/**
	 * "50" starts each request, and decodeMsg rejects any reply that does not start with "51".
	 */
	public final static String KSBIZ_RA_REQUEST = "50";
    public final static String KSBIZ_RA_RESPONSE = "51";
    /**
     * Fixed at one record per request.
     */
    public final static String KSBIZ_RA_RECORDNUM = "0001";
    public final static String KSBIZ_RA_CHECKCODE = "1";
    /**
     * The field delimiter used both when building records and when tokenizing replies.
     */
    public final static String KSBIZ_RA_DESI = "$";
    
    /**
     * Values compared with the string returned by getResCertStatus("STATUS").
     */
    public final static String KSBIZ_RA_CERTSTATUS_VALID = "10";
    public final static String KSBIZ_RA_CERTSTATUS_REVOCATED = "30";
    public final static String KSBIZ_RA_CERTSTATUS_SUSPENDED = "40";

    private String status = null;
    private String issuerDn = null;
    private String certSerial = null;
    private String revokeTime = null;
    private String revokeReason = null;
    private String thisUpdate = null;
    private String nextUpdate = null;
        
    /**
     * 인증서 상태를 CR 서버에 요청하고 응답 값을 저장한다.
     * 결과는 getErrorCode(), getErrorMsg(), getResCertStatus() 로 확인한다.
     * @param   cert : 인증서 DER 바이트 배열
     */
		public void checkCertStatus(byte[] cert)
		{
			// Reset on each call so a result never carries an earlier error.
			errorCode = 0;
			errorMsg = "Success";
    		
    		if(cert == null || cert.length <=0)
    		{
    			// A null or empty certificate stops before any parsing or network work.
    			errorCode = -10333; 
    			errorMsg = "checkCertStatus() : returned : " + errorCode;
    			return;
    		}
    
        	try {
        		certUtil = new KSBizX509Util(cert);
        	}
      	catch (KSBizException kex) {
      		errorCode = -10347; 
      		errorMsg = "checkCertStatus : KSBizX509Util() returned : " + kex.getMessage();
      		return;
      	}
      	
      	String tmptoken;
        try {
        	// Must follow the certUtil assignment above, because the record is built from that
        	// parsed certificate.
        	tmptoken = encodRequestStatus();
        } catch (KSBizException kex)
        {
            errorCode = -10337; 
            errorMsg = "checkCertStatus()  : make encodRequest is fail" ;            
            return;
        }
        
        byte []ipByte = new byte[128];
        // The native call fills ipByte. A result of zero or less is treated as failure.
        int iInfo = KSBiz_v2_Native.getCRIp(ipByte); 
        if(iInfo <= 0)
        {
            errorCode = -10338;
            errorMsg = "checkCertStatus : getRAIp() returned : " + iInfo;            
            return;
        }
        
        // String.trim drops every character at or below U+0020, which includes the zero bytes left
        // unused in the 128-byte buffer.
        String rnIp = new String(ipByte).trim();
        int port =  KSBiz_v2_Native.getCRPort() ; 
        // Only negative values are rejected, so port 0 passes through.
        if(port < 0)
        {
        	errorCode = -10339;
        	errorMsg = "checkCertStatus : getRAPort() returned : " + port;            
        	return;                     
        }
        
        try
        {
            getResponseBody(tmptoken, rnIp, port );
        } 
        catch(KSBizException kex) {
        	// Keeps the code from the exception, so network and decode failures report distinct
        	// codes.
        	errorCode = kex.getErrorCode();
        	errorMsg = "KSBizConst() : getResponseBody() returned : " + kex.getMessage() + kex.getErrorCode();            
        		return;
        	}

		}
    	
    public String getResCertStatus(String type) 
    {
    	// Resets only errorCode. errorMsg still holds the last message.
    	errorCode = 0; 
    	String ret = "";
    		
    	// Key matching ignores case. A null type throws NullPointerException, and every value is
    	// null until a check has succeeded.
    	if(type.equalsIgnoreCase("STATUS")) {
    		ret = status;
    }
    	else if(type.equalsIgnoreCase("CERTSERIAL")){
    	ret = certSerial;
    }
    	else if(type.equalsIgnoreCase("ISSDN")){
        ret = issuerDn;
    }
    	else if(type.equalsIgnoreCase("REVOKETIME")){
        ret = revokeTime;
    }
    	else if(type.equalsIgnoreCase("REVOKEREASON")){
        ret = revokeReason;
    }
    	else if(type.equalsIgnoreCase("THISUPDATE")){
        ret = thisUpdate;
    }
    	else if(type.equalsIgnoreCase("NEXTUPDATE")){
        ret = nextUpdate;
    }
		else{
	  	ret = "";
	  	errorCode = -10340;
	  	errorMsg = "CRCient  getResCertStatus returned " + errorCode;  
		}			
    	
		return ret; 
	}
    
	public int getErrorCode()
	{
		return errorCode;
	}
	
	public String getErrorMsg()
	{
		return errorMsg;
	}

	/**
	 * 인증서 유효성 검증을 요청하기 위한 요청값을 생성을 위한 메소드 
	 * @return  요청 메시지
	 * @exception KSBizException
	 */											
    public String encodRequestStatus() throws KSBizException 
    {
         StringBuffer sb = null;
         // Pads numbers to four digits. Values of 10000 or more print with more digits.
         NumberFormat nf = new DecimalFormat("0000");
         String record = makeRecordStatus(nf);
         String today = getToday();
         
         String iNumber = KSBIZ_RA_RECORDNUM;
         
         sb = new StringBuffer();
         sb.append(KSBIZ_RA_REQUEST);
         sb.append(today);
         sb.append(iNumber);
         sb.append(record);       
         // The prefix counts its own four digits. Example: an 80-char record gives 2+14+4+80 = 100
         // chars, so "0104" is prepended. Lengths are counted in Java chars.
         sb.insert(0, nf.format(sb.length()+4));
         return sb.toString();
     }
	    
    public int getResponseBody(String req, String ip, int port) throws KSBizException
    { 	
    	String res = null; 
        try
        {
        	// A new connection is opened for each request.
        	net = new KSBizNet(ip, port);        	
        	net.write(req.getBytes());
        	byte[] bRes = net.readToken2();
        	res = new String(bRes, "euc-kr");
        } 
        catch(UnsupportedEncodingException uee)
        {
        	throw new KSBizException("decodeMsg unsupported encoding Error", -10342);
        }
        catch(KSBizException nue)
        { 
        	// Closes the socket before rethrowing any I/O failure as -10348.
        	if(net != null)
				 net.close();
			    throw new KSBizException("RADamon Socket Error", -10348 );
        }
        net.close();
        
        try
        {
  		  decodeMsg(res); 
        }
        catch(KSBizException kex)
        {
        	// Keeps decodeMsg's error code and adds its message to the text.
        	throw new KSBizException("decodeMsg Error" + kex.getMessage(), kex.getErrorCode());
        }
        // Success always returns 0. Every failure is thrown.
        return 0;
    }

	/**
	 * 인증서 유효성 검증을 요청하기 위한 레코드를 생성하는 메소드 
	 * @param   nf : 포맷용
	 * @return  길이가 앞에 붙은 레코드 문자열
	 * @exception KSBizException
	 */
    public String makeRecord(NumberFormat nf) throws KSBizException {
         
        // Same field layout as makeRecordStatus but without the trailing OID code.
        String policy = "internet";
        String subject = certUtil.getIssuerDn(); 
        byte []bAuthHash = certUtil.getAuthorityKeyIdentifierHash();
        String authhash = KSBizHex.encodeLower(bAuthHash);
        String serial = certUtil.getSerialHex();  
        String aiaUri = new String(certUtil.getAIA());
        
        StringBuffer sb = new StringBuffer();
         
        sb.append(KSBIZ_RA_DESI);
        sb.append(policy);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(subject);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(authhash);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(serial);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(aiaUri);
        sb.append(KSBIZ_RA_DESI);
                 
        // formatting  
        sb.insert(0, nf.format(sb.length()));
         
        // Unlike encodRequestStatus, this prefix excludes its own digits. For example, a 76-char
        // body becomes "0076" followed by the body.
        return sb.toString();
    }

	/**
	 * 인증서 상태 요청용 레코드를 생성하는 메소드 (정책 OID 코드 포함)
	 * @param   nf : 포맷용
	 * @return  길이가 앞에 붙은 레코드 문자열
	 * @exception KSBizException
	 */
    public String makeRecordStatus(NumberFormat nf) throws KSBizException {
         
        String policy = "internet";
        String issuer = certUtil.getIssuerDn(); 
        byte []bAuthHash = certUtil.getAuthorityKeyIdentifierHash();
        String authhash = KSBizHex.encodeLower(bAuthHash);
        String serial = certUtil.getSerialHex();  
        String aiaUri = new String(certUtil.getAIA());
        // The only extra field compared with makeRecord, appended last.
        String oidcode = certUtil.getOidCode();
        
        StringBuffer sb = new StringBuffer();
         
        sb.append(KSBIZ_RA_DESI);
        sb.append(policy);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(issuer);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(authhash);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(serial);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(aiaUri);
        sb.append(KSBIZ_RA_DESI);
         
        sb.append(oidcode);
        sb.append(KSBIZ_RA_DESI);
                 
        // formatting  
        sb.insert(0, nf.format(sb.length()));
         
        // Returns "NNNN$internet$issuer$authhash$serial$aia$oidcode$", where NNNN is the length of
        // everything after it.
        return sb.toString();
    }
	    
    public String getToday()
     {
         // Reads local time in the default time zone.
         Calendar cal = Calendar.getInstance();
         
         String today = null;
         // Calendar.MONTH counts from zero, so values below 9 (months 1 to 9) are padded. For
         // example, MONTH 8 becomes "09".
         String year, month, day, hour, minute, second;
         
         // month가 한자리수 일때 0을 붙인다.
         if (cal.get(Calendar.MONTH) < 9) 
             month = "0" + (cal.get(Calendar.MONTH)+1);
         else 
             month = (cal.get(Calendar.MONTH)+1) + "";

         // date가 한자리수 일때 0을 붙인다.
         if (cal.get(Calendar.DATE) < 10) 
             day = "0" + cal.get(Calendar.DATE);
         else 
             day = cal.get(Calendar.DATE) + "";

         // minute가 한자리수 일때 0을 붙인다.
         if (cal.get(Calendar.MINUTE) < 10) 
             minute = "0" + cal.get(Calendar.MINUTE);
         else 
             minute = cal.get(Calendar.MINUTE) + "";
          
         // second가 한자리수 일때 0을 붙인다.
         if (cal.get(Calendar.SECOND) < 10) 
             second = "0" + cal.get(Calendar.SECOND);
         else 
             second = cal.get(Calendar.SECOND) + "";

         // hour가 한자리수 일때 0을 붙인다.
         if (cal.get(Calendar.HOUR_OF_DAY) < 10) 
             hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
         else 
             hour = cal.get(Calendar.HOUR_OF_DAY) + "";

         year = "" + cal.get(Calendar.YEAR);

         // Concatenates year, month, day, hour, minute and second, giving 14 chars for a
         // four-digit year, which fills offsets 2 to 16 of the request.
         today = year+month+day+hour+minute+second;
         
         return today;
     }
     
     /**
      * Counts the decimal digits of |x|, so -12345 gives 5. For Integer.MIN_VALUE the negation
      * overflows and stays negative, so every test fails and 1 is returned.
      */
     public final int getNumberOfDecimal(int x) 
     {
     	if(x < 0) 
     		x = -x;
         if (x > 999999999)
             return 10;
         if (x > 99999999)
             return 9;
         if (x > 9999999)
             return 8;
         if (x > 999999)
             return 7;
         if (x > 99999)
             return 6;
         if (x > 9999)
             return 5;
         if (x > 999)
             return 4;
         if (x > 99)
             return 3;
         if (x > 9)
             return 2;
         
         return 1;
     }
     
     /**
      * Gives 1 to 4 for 0 to 9999 and -1 above that. Negative inputs fall through to 1.
      */
     public final int getNumberOfDecimalLen(int x) 
     {
         if (x > 9999)
             return -1;
         if (x > 999)
             return 4;
         if (x > 99)
             return 3;
         if (x > 9)
             return 2;
         
         return 1;
     }

     
     public void decodeMsg(String msg) throws KSBizException
     {
         String tp = null;
         String record = null;
         String length = null;
         String retCode = null;
         int recLen = 0;
         
         byte[] res = null; 
         try
         {
        	 // A null msg raises NullPointerException here, which is mapped to -10343.
        	 res = msg.getBytes("euc-kr");
         }
         catch(UnsupportedEncodingException uee)
         {
        	 throw new KSBizException("decodeMsg unsupported encoding Error", -10342);	
         }
         catch(NullPointerException npe)
         {
        	 throw new KSBizException("decodeMsg is NULL", -10343);
         }
         
        // Header offsets are char indices while the record copy uses byte indices. They line up
        // only because the first 24 chars are single-byte in EUC-KR.
        tp = msg.substring(0,2);
                 
        if(tp.equalsIgnoreCase(KSBIZ_RA_RESPONSE) == false) // 51
        {
        	throw new KSBizException("decodeMsg invalid type Error", -10341);
        }
         
        msg.substring(2, 16); // seq
         
        msg.substring(16, 20); // token length
         
        length = msg.substring(20, 24);       
        // Chars 20 to 24 hold the record length. A non-numeric value throws NumberFormatException,
        // which is not caught here.
        recLen = Integer.parseInt(length);
       
        byte[] dest = new byte[recLen];
         
        // The declared length must equal the byte count after the 24-byte header. For example, a
        // 124-byte reply needs "0100".
        if(recLen != res.length-24)
        {
        	throw new KSBizException("decodeMsg invalid recordlen Error", -10344);
        }
        System.arraycopy(res, 24, dest, 0, dest.length); 
 	    record = new String(dest);
 	    
 	    // StringTokenizer merges consecutive '$' characters, so an empty field vanishes and shifts
 	    // the positions of later fields. Too few tokens throws NoSuchElementException.
 	    StringTokenizer st = new StringTokenizer(record, "$");
 	    retCode = st.nextToken().trim();
 	    // The first field is the return code, and 0 means success.
 	    int iRetCode = Integer.parseInt(retCode);
 	    if(iRetCode == 0) // 성공
 	    {
	         // 앞의 세 필드는 사용하지 않는다
	         st.nextToken().trim();
	         st.nextToken().trim();
	         st.nextToken().trim();
	         // Fields four to ten fill the values that getResCertStatus returns.
	         issuerDn = st.nextToken().trim(); // issuerdn
	         certSerial = st.nextToken().trim(); // serial
	         status = st.nextToken().trim(); // status
	         revokeTime = st.nextToken().trim(); // revoketime
	         revokeReason = st.nextToken().trim(); // revokereason
	         thisUpdate = st.nextToken().trim(); // thisupdate
	         nextUpdate = st.nextToken().trim(); // nextupdate
 	    }
 	    else{
 	    	// On a non-zero code, the next field is taken as the server's message and thrown as
 	    	// -10345.
 	    	String errMsg = st.nextToken().trim();
 	    	throw new KSBizException("CR response msg is " + errMsg, -10345);	    		
 	    }
     }
     
}
