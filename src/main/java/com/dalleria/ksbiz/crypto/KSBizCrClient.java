/*
 * Builds a fixed-width text request that describes one certificate, sends it over a KSBizNet
 * socket, and turns the reply into a status result. The certificate fields are the issuer DN, the
 * authority key identifier hash, the serial number and the AIA value. sendRequest runs
 * encodRequest, which calls makeRecord and getToday, and then getResponseBody, which writes the
 * request, reads one reply, decodes it as EUC-KR and hands it to decodeMsg. x509util must be set
 * through the byte[] constructor before a request is built. The net field is replaced on every
 * call, so one instance should not serve overlapping requests.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

public class KSBizCrClient
{
    public byte[]            signCert = null;
    public String            org_code;
    /**
     * Source of every certificate field placed in the request record; it stays null after the
     * no-argument constructor.
     */
    public KSBizX509Util     x509util = null;
    /**
     * Connection used by the most recent getResponseBody call; it is closed before the reply is
     * decoded.
     */
    public KSBizNet          net;
    public String            userUID;

    /**
     * Two-character message type codes: "50" opens each request, and a reply must start with "51".
     */
    public final static String KSBIZ_RA_REQUEST = "50";
    public final static String KSBIZ_RA_RESPONSE = "51";
    public final static String KSBIZ_RA_RECORDNUM = "0001";
    public final static String KSBIZ_RA_CHECKCODE = "1";
    /**
     * Field separator inside the record; a separator comes before and after every field.
     */
    public final static String KSBIZ_RA_DESI = "$";

    /**
     * Certificate status values read from a successful reply; decodeMsg returns 0 only for "10".
     */
    public final static String KSBIZ_RA_CERTSTATUS_VALID = "10";
    public final static String KSBIZ_RA_CERTSTATUS_REVOCATED = "30";
    public final static String KSBIZ_RA_CERTSTATUS_SUSPENDED = "40";

    public KSBizCrClient()
    {
    }


    public KSBizCrClient (byte[] cert) throws KSBizException
    {
        x509util = new KSBizX509Util(cert);
    }

    /**
     * Returns 0 when the server reports the certificate as valid and throws otherwise. Any failure
     * while building the request is reported as -10273, and the original code is dropped. Response
     * failures keep their original code, and their message is prefixed.
     */
    public int sendRequest(String ip, int port)  throws KSBizException
    {
        String request_msg = null;

        try
        {
            request_msg = encodRequest();
        }
        catch (KSBizException e)
        {
            throw new KSBizException ("make encodRequest is fail", -10273);
        }
            
        try
        {
            return getResponseBody (request_msg, ip, port);
        }
        catch (KSBizException e)
        {
            throw new KSBizException ("getResponseBody is error "+e.getMessage(),e.getErrorCode());
        }
        
    }   

    /**
     * Request layout: a 4-digit total length, "50", a 14-digit timestamp, "0001" and the record.
     * Lengths are counted in characters. Example: a 100-character record gives 2+14+4+100 = 120,
     * and the prefix is "0124" because it counts its own four digits.
     */
    public String encodRequest() throws KSBizException
    {
        DecimalFormat df4 = new DecimalFormat("0000");
        String record = makeRecord(df4);
        String time = getToday();
        String msg;

        msg = KSBizCrClient.KSBIZ_RA_REQUEST;
        StringBuffer sb = new StringBuffer();
        sb.append(msg);
        sb.append(time);
        sb.append(KSBizCrClient.KSBIZ_RA_RECORDNUM);
        sb.append(record);
        // total length prefix includes its own 4 digits
        sb.insert(0, df4.format(sb.length()+4));
        return sb.toString();    
    }

    /**
     * A socket failure closes the connection and is reported as -10274, whatever code it
     * originally had. The request is sent as platform-default bytes, while the reply is read as
     * EUC-KR. Decoding errors keep their code, and their message gets a "decodeMsg Error" prefix.
     */
    public int getResponseBody(String msg, String ip, int port) throws KSBizException
    {
        String response_msg;

        try
        {
            net = new KSBizNet(ip, port);
            net.write(msg.getBytes());
            byte[] response_bytes = net.readToken2();
            response_msg = new String(response_bytes, "euc-kr");
        }
        
        catch(UnsupportedEncodingException e)
        {
            throw new KSBizException ("decodeMsg unsupported encoding Error", -10282);
        }
        catch(KSBizException e)
        {
            if(net != null)
                net.close();
            
            throw new KSBizException ("RADamon Socket Error", -10274);
        }
        
        // Reached only after a successful read, so the connection is closed on both the success
        // path and the socket-failure path before any parsing.
        net.close();
        
        try
        {
            return decodeMsg(response_msg);
        }
        catch (KSBizException e)
        {
            throw new KSBizException ("decodeMsg Error"+e.getMessage(),e.getErrorCode());
        }
    }
    
    /**
     * Returns yyyyMMddHHmmss in the default time zone, which is 14 characters for a four-digit
     * year; each field below is zero-padded to two digits.
     */
    public String getToday() 
    {
        String month, date, minute, second,hour;
        Calendar today = Calendar.getInstance();
        
        // Calendar.MONTH is zero-based, so values 0 to 8 are months 1 to 9 and need a leading
        // zero; for example, March is 2 and becomes "03".
        if(today.get ( Calendar.MONTH ) < 9) 
            month = "0" + (today.get(Calendar.MONTH)+1);
        else
            month = "" + (today.get(Calendar.MONTH)+1);
        
        if(today.get ( Calendar.DATE ) < 10) 
            date = "0" + today.get(Calendar.DATE);
        else
            date = ""+ today.get(Calendar.DATE);
        
        if(today.get ( Calendar.MINUTE )  < 10) 
            minute = "0" + today.get ( Calendar.MINUTE );
        else
            minute = "" + today.get ( Calendar.MINUTE ) ;
        
        if(today.get ( Calendar.SECOND )  < 10) 
            second = "0" + today.get ( Calendar.SECOND );
        else
            second = "" + today.get ( Calendar.SECOND );
        
        if(today.get ( Calendar.HOUR_OF_DAY )  < 10)
            hour = "0" + today.get ( Calendar.HOUR_OF_DAY );
        else
            hour = "" + today.get ( Calendar.HOUR_OF_DAY );
        
        return today.get(Calendar.YEAR) + month + date + hour + minute + second;
    }

    /**
     * Counts the decimal digits of the absolute value; for example, -12345 gives 5, and 0 gives 1.
     */
    public final int getNumberOfDecimal(int i) 
    {
        if (i < 0) {
            i = -i;
        }

        if (i > 999999999) {
            return 10;
        }
        if (i > 99999999) {
            return 9;
        }
        if (i > 9999999) {
            return 8;
        }
        if (i > 999999) {
            return 7;
        }
        if (i > 99999) {
            return 6;
        }
        if (i > 9999) {
            return 5;
        }
        if (i > 999) {
            return 4;
        }
        if (i > 99) {
            return 3;
        }
        if (i > 9) {
            return 2;
        }
        return 1;
    }

    /**
     * Digit count for values up to 9999, matching a four-digit length field. It returns -1 for
     * anything larger, and any negative value falls through to 1.
     */
    public final int getNumberOfDecimalLen(int i) 
    {
        if (i > 9999) {
            return -1;
        }
        if (i > 999) {
            return 4;
        }
        if (i > 99) {
            return 3;
        }
        if (i > 9) {
            return 2;
        }
        return 1;
    }


    /**
     * Record layout: a 4-digit length of the body, then "$internet$issuer$authorKid$serial$aia$".
     * The prefix does not count itself, unlike the total length prefix in encodRequest.
     */
    public String makeRecord(NumberFormat d4) throws KSBizException
    {
        StringBuffer sb = new StringBuffer();

        String checkcode = "internet";
        String issuerdn    = x509util.getIssuerDn();
        // The authority key identifier hash is sent as lowercase hex text.
        String authorKid = KSBizHex.encodeLower(x509util.getAuthorityKeyIdentifierHash());
        String serialnum  = x509util.getSerialHex(); 
        String aiaurl = new String(x509util.getAIA());

        sb.append(KSBizCrClient.KSBIZ_RA_DESI);
        sb.append(checkcode);
        sb.append(KSBizCrClient.KSBIZ_RA_DESI + issuerdn);
        sb.append(KSBizCrClient.KSBIZ_RA_DESI + authorKid);
        sb.append(KSBizCrClient.KSBIZ_RA_DESI + serialnum);
        sb.append(KSBizCrClient.KSBIZ_RA_DESI + aiaurl);
        sb.append(KSBizCrClient.KSBIZ_RA_DESI);
        // Example: a 96-character body gets the prefix "0096", which makes a 100-character record.
        sb.insert(0, d4.format(sb.length()));
        
        return sb.toString();
    }
    
    /**
     * Reply layout: type at 0-2, date at 2-16, a 4-character field at 16-20, the record length at
     * 20-24, then the record. Returns 0 for a valid certificate; every other outcome throws with a
     * code from -10275 to -10283.
     */
    public int decodeMsg (String msg) throws KSBizException
    {
        int recordlen = 0;
        String charType = "euc-kr";
        String resultCode;
        byte[] encMsgByte;
        try
        {
             // Encoding the reply first also catches a null message, which is reported as -10283,
             // before any substring calls.
             encMsgByte = msg.getBytes(charType);
        }
        catch(UnsupportedEncodingException e)
        {
            throw new KSBizException ("decodeMsg unsupported encoding Error", -10282);
        }
        catch(NullPointerException e)
        {
            throw new KSBizException ("decodeMsg is NULL", -10283);
        }
        
        String type = msg.substring(0, 2);
        if(!type.equalsIgnoreCase(KSBizCrClient.KSBIZ_RA_RESPONSE))
        {
            throw new KSBizException ("decodeMsg invalid type Error", -10280);
        }

        String date = msg.substring(2, 16);
        String recordbizcodenum =msg.substring(16, 20);                
        
        recordlen = Integer.parseInt(msg.substring(20, 24));
        byte[] recordByte = new byte[recordlen];
        String record = null;

        // The length check counts EUC-KR bytes, not characters, so a multibyte field in the record
        // still matches its declared length.
        if(recordlen != (encMsgByte.length-24))
            throw new KSBizException ("decodeMsg invalid recordlen Error", -10281);

        System.arraycopy(encMsgByte, 24, recordByte, 0, recordlen);
        record = new String(recordByte);

        // StringTokenizer drops empty tokens, so an empty field between two "$" shifts every later
        // field left by one position.
        StringTokenizer st = new StringTokenizer(record, "$");
        resultCode = st.nextToken().trim();
        
        // A result code of 0 means a full record follows; in it, the certificate status is the
        // seventh field after the result code.
        if (Integer.parseInt(resultCode) == 0)
        {
             String errorCode = st.nextToken().trim();
             String status = st.nextToken().trim();

             String corpName = st.nextToken().trim();
             String po_zipcode = st.nextToken().trim();
             String po_address = st.nextToken().trim();

             String representative = st.nextToken().trim();
             String certStatus = st.nextToken().trim();
             String startDate = st.nextToken().trim();
             String expirationDate = st.nextToken().trim();
             String businessNo = st.nextToken().trim();

             if(certStatus.equalsIgnoreCase(KSBizCrClient.KSBIZ_RA_CERTSTATUS_VALID) ) //10이면 유효
                 return 0;
             else if(certStatus.equalsIgnoreCase(KSBizCrClient.KSBIZ_RA_CERTSTATUS_REVOCATED))
                 throw new KSBizException ("CR status is REVOCATED ", -10275);
             else if(certStatus.equalsIgnoreCase(KSBizCrClient.KSBIZ_RA_CERTSTATUS_SUSPENDED))
                 throw new KSBizException ("CR status is SUSPENDED ", -10276);
             else
                 throw new KSBizException ("CR status is UNKNWON ", -10277);
             
        }
        else
        {
            //에러 메시지
            String errorMsg = st.nextToken().trim();
            throw new KSBizException ("CR response msg is "+errorMsg, -10278);
        }    
    }
}
