/*
 * Builds one fixed-format text request for a certificate's status, sends it to an RA server over
 * KSBizNet and decodes the reply. sendRequest drives the chain: encodRequest asks makeRecord for
 * the '$'-separated record of organisation code, OID and serial, then prefixes type, a timestamp
 * from getToday and the record count. getResponseBody writes the message, reads the answer as
 * EUC-KR and passes it to decodeMsg, which maps the returned status to 0 or an error code and
 * stores userUID. The constructor taking a certificate must be used, since makeRecord reads
 * x509util.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
*
* KSBizRaClient is RAサーバに接続して、証明書の状態をやり取りするクラスである。
*/
public class KSBizRaClient{

    public byte[] signCert = null;
    public String org_code;
    public KSBizX509Util x509util = null;
    /**
     * Replaced on each getResponseBody call and closed there.
     */
    public KSBizNet net;

    /**
     * Set by decodeMsg only when the reply's first record token is 0; stays null otherwise.
     */
    public String userUID = null;
    
    /**
     * Message type codes: requests start with "50" and decodeMsg accepts only replies starting
     * with "51".
     */
    public static final String KSBIZ_RA_REQUEST = "50";
    public static final String KSBIZ_RA_RESPONSE = "51";
    public static final String KSBIZ_RA_RECORDNUM = "0001";
    public static final String KSBIZ_RA_CHECKCODE = "1";
    public static final String KSBIZ_RA_DESI = "$";
    /**
     * Status codes in the reply: "10" maps to 0, while "30" and "40" map to the revoked and
     * suspended errors.
     */
    public static final String KSBIZ_RA_CERTSTATUS_VALID = "10";
    public static final String KSBIZ_RA_CERTSTATUS_REVOCATED = "30";
    public static final String KSBIZ_RA_CERTSTATUS_SUSPENDED = "40";

    public KSBizRaClient() {

    }

    /**
     * RAサーバに接続して、証明書の状態をやり取りするクラス
     *
     * @param signCert DER形式の証明書
     * @param org_code 機関コード
     * @throws KSBizException
     */
    public KSBizRaClient(byte[] signCert, String org_code) throws KSBizException
    {
		// Parses the certificate up front, so a bad certificate fails here with KSBizException.
		x509util = new KSBizX509Util(signCert);
		this.org_code= org_code;
    }

    /**
     * 証明書の状態を聞くリクエストを送る
     *
     * @param raAddr RA サーバのIP
     * @param port RAサーバのPort
     *
     * @return 証明書が有効な場合は0を返す
     * @exception KSBizException
     */
    public int sendRequest(String raAddr, int port) throws KSBizException {
        String msg = "";

        try {
            // Any failure building the message is reported as -10259 and its original code is
            // dropped.
            msg = encodRequest();
        } catch (KSBizException e) {
			throw new KSBizException("make encodRequest is fail", -10259);
        }

        try {
            // Errors from sending or decoding keep their code; only the message gains a prefix.
            return getResponseBody(msg, raAddr, port);
        } catch (KSBizException e) {
			throw new KSBizException("getResponseBody is error " +e.getMessage()
									, e.getErrorCode());
        }
    }


    /**
     * リクエスト電文を生成する。
     *
     * @return totalLen(4) + messageType(2) + today(14) + recordNum(4) + record
     */
    public String encodRequest() throws KSBizException
    {
		String szRecord="";
		// The same four-digit formatter pads both length fields; a length above 9999 would print
		// more digits and shift every later field.
		NumberFormat nf = new DecimalFormat("0000");
		szRecord = makeRecord(nf);//make recode
		String szToday=getToday();//get To Day
		String szRecordNum=KSBIZ_RA_RECORDNUM;
		StringBuffer msgBuffer=new StringBuffer();
		
		msgBuffer.append(KSBIZ_RA_REQUEST);
		msgBuffer.append(szToday);
		msgBuffer.append(szRecordNum);
		msgBuffer.append(szRecord);  
		// The total length counts its own four digits: with a 50-character record the body is
		// 2+14+4+50 = 70, so "0074" is prepended.
		msgBuffer.insert(0,nf.format(msgBuffer.length() + 4));
		
		return msgBuffer.toString();
    }

    /**
     * RAサーバからのレスポンスを処理する
     *
     * @param msg リクエスト
     * @param addr サーバーアドレス
     * @param port Port
     *
     * @return decodeMsgの結果
     */
    public int getResponseBody(String msg, String addr, int port) throws KSBizException {

		String returnMsg="";
		try
		{
			net = new KSBizNet(addr, port);
			// getBytes uses the platform default charset, while the reply is decoded as EUC-KR.
			net.write(msg.getBytes());
			byte[] buffer = net.readToken2();
			returnMsg = new String(buffer, "euc-kr");
		}
		catch( UnsupportedEncodingException e )
		{
			throw new KSBizException("decodeMsg unsupported encoding Error",-10282);
		}
		catch( KSBizException e )
		{
			// On a network error the connection is closed if it was opened, and the cause is
			// replaced by -10260.
			if(net !=null)
				net.close();
			throw new KSBizException("RADamon Socket Error", -10260);
		}
	
		// The connection is closed before decoding, so decode errors do not leave it open.
		net.close();

		int ret=0;
		try
		{
			ret = decodeMsg(returnMsg);//decode Messase
		}
		catch(KSBizException e)
		{
			throw new KSBizException("decodeMsg Error"+e.getMessage(),
									  e.getErrorCode());	
		}
		return ret;
    }

    /**
     * 現在の時間を文字列に変換する
     * @return "yyyymmddhh24miss"
     */

    public String getToday() {
        Calendar now = Calendar.getInstance();

        // Calendar.MONTH is zero-based, so values below 9 are months 1 to 9 and get a leading
        // zero; e.g. MONTH 8 gives "09" and MONTH 11 gives "12".
        String szMonth= (now.get(Calendar.MONTH) < 9 ) ?  "0"+(now.get(Calendar.MONTH)+1):(now.get(Calendar.MONTH)+1)+"";
        String szDay  = (now.get(Calendar.DAY_OF_MONTH) < 10) ? "0"+now.get(Calendar.DAY_OF_MONTH) :now.get(Calendar.DAY_OF_MONTH)+"";
        String szMin  = now.get(Calendar.MINUTE) < 10 ? "0"+now.get(Calendar.MINUTE) : now.get(Calendar.MINUTE)+"";
        String szSec  = now.get(Calendar.SECOND) < 10 ? "0"+now.get(Calendar.SECOND) : now.get(Calendar.SECOND)+"";
        // Not 12 but 24: HOUR_OF_DAY
        String szHour = now.get(Calendar.HOUR_OF_DAY) < 10? "0"+now.get(Calendar.HOUR_OF_DAY):now.get(Calendar.HOUR_OF_DAY)+"";
        int nYear = now.get(Calendar.YEAR);

        // The year is not padded and the other five parts are two digits each, so a four-digit
        // year gives the 14 characters that decodeMsg skips at offsets 2 to 16; e.g. hour 14,
        // minute 5 and second 9 end the string with "140509".
        String szDate = nYear + szMonth + szDay + szHour + szMin + szSec ;
        return szDate;
    }

	/**
	 * getNumberOfDecimal (int nNum)
	 * Returns the number of decimal digits of nNum
	 */
    public final int getNumberOfDecimal(int nNum)
    {
		int nDecimal=0;
		// Negative input is counted by its magnitude, so -250 gives 3.
		if( nNum < 0 ) nNum = -nNum;
		// Thresholds are tested from the largest down; e.g. 12345 is above 9999 but not above
		// 99999, giving 5.
		if(nNum >999999999)
		{
			nDecimal=10;  // get Number of Deci
		}
		else if (nNum > 99999999 )
		{
			nDecimal=9;
		}
		else if(nNum > 9999999)
		{
			nDecimal=8;
		}
		else if(nNum > 999999)
		{
			nDecimal=7;
		}
		else if(nNum > 99999)
		{
			nDecimal=6;
		}
		else if(nNum > 9999)
		{
			nDecimal=5;
		}
		else if(nNum > 999)
		{
			nDecimal=4;
		}
		else if(nNum > 99)
		{
			nDecimal=3;
		}
		else if(nNum > 9)
		{
			nDecimal=2;
		}
		else 
		{
			nDecimal=1;
		}
	
		return nDecimal;
    }

	/**
	 * getNumberOfDecimalLen (int nNum)
	 * Returns the number of decimal digits (at most 4), -1 if longer
	 */
    public final int getNumberOfDecimalLen(int nNum)
    {
		int nDecimal=0;
		// Unlike getNumberOfDecimal, negative input is not negated and falls through to 1;
		// anything above 9999 gives -1, e.g. 10000 gives -1 and 999 gives 3.
		if(nNum >9999)
		{
			nDecimal=-1;
		}
		else if(nNum > 999)
		{
			nDecimal=4;
		}
		else if(nNum > 99)
		{
			nDecimal=3;
		}
		else if(nNum >9)
		{
			nDecimal=2;
		}
		else 
		{
			nDecimal=1;
		}
	
		return nDecimal;
    }


	/** 
	 *  make Record Message
	 * 
	 *  @return Record 
	 */
    public String makeRecord(NumberFormat nf) throws KSBizException{

		// Fixed code sent as the second record field.
		String szShilsaCode = "sso11"; // Only Cert Check but sso11
		String szOID =x509util.getOidCode(); // get OID Code 
		byte[] baSerial  = x509util.getSerialNumberbyte();
		// Signum 1 reads the serial bytes as an unsigned big-endian number, so bytes 0x01 0x00
		// become "256" and a leading high bit never yields a negative value.
		String szSerial = new BigInteger(1, baSerial).toString(); 
		szSerial = new String(szSerial.getBytes());
		
		// Fields are organisation code, fixed code, OID, check code, serial and the two fixed IDs,
		// each followed by '$', the last one included.
		StringBuffer recordBuffer= new StringBuffer();
		// org code
		recordBuffer.append(this.org_code);
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append(szShilsaCode);
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append(szOID);
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append(KSBIZ_RA_CHECKCODE);  // check code fix '1'?
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append(szSerial);  // client cert serial
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append("000"); // 1'st CA ID
		recordBuffer.append(KSBIZ_RA_DESI);
		recordBuffer.append("001"); //  2'nd CA ID
		recordBuffer.append(KSBIZ_RA_DESI);
		// The record's length prefix excludes its own four digits, unlike the total in
		// encodRequest; a 46-character body becomes "0046" plus the body.
		recordBuffer.insert(0,nf.format(recordBuffer.length()));
	
		return recordBuffer.toString();
    }

    /**
     * RAサーバからのレスポンスをデコードする。
     *
     * @return 証明書が有効な場合は0
     */
    public int decodeMsg(String pMessage) throws KSBizException {
        byte[] bpMessage =null;
	
		String szType="";
		String szToDay ="";
		String szRecordNum="";
		String szRecoderLen="";
		int nRecoderLen=0;
		String szRecoder="";

		try
		{
		    // The EUC-KR bytes are used only for the length check and the record copy; the header
		    // fields are read from the String by character index.
		    bpMessage = pMessage.getBytes("euc-kr");
		}
		catch(UnsupportedEncodingException e1)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10264);
		}
		catch(NullPointerException e2)
		{
			// A null reply is caught here as NullPointerException and reported as -10265.
			throw new KSBizException("decodeMsg is NULL", -10265);
		}

	    // Header layout is type at 0-2, timestamp at 2-16, record count at 16-20 and record length
	    // at 20-24; timestamp and count are read but not checked.
	    szType = pMessage.substring(0,2);
	    if(!szType.equalsIgnoreCase(KSBIZ_RA_RESPONSE))
		{
			throw new KSBizException("decodeMsg invalid type Error", -10262);
		}
	
		szToDay = pMessage.substring(2,16);		
		szRecordNum = pMessage.substring(16,20);

		// CHECK RecorderLen....
		szRecoderLen = pMessage.substring(20,24);		
		// A non-numeric length throws NumberFormatException, which is not converted to
		// KSBizException.
		nRecoderLen = Integer.parseInt(szRecoderLen);
		byte[] bRecoder = new byte[nRecoderLen];
		// The declared length must equal the byte count after the 24-byte header, e.g. a 124-byte
		// reply needs "0100".
		if(nRecoderLen != bpMessage.length -24)
		{
			throw new KSBizException("decodeMsg invalid recordlen Error", -10263);
		}

		System.arraycopy(bpMessage, 24, bRecoder, 0, nRecoderLen);
		// The record bytes are turned back into text with the default charset.
		szRecoder = new String(bRecoder);	
	
		//read checkcode type => String  
		StringTokenizer token = new StringTokenizer(szRecoder,"$");
		// The first '$'-separated token chooses the branch: 0 means a status record follows, any
		// other number means an error text follows.
		String szCertCount=token.nextToken().trim(); 		
	
		if(Integer.parseInt(szCertCount) == 0)
		{
		    // The status branch expects thirteen more tokens in fixed order; a shorter record
		    // makes nextToken throw NoSuchElementException.
		    String szOrgCode = token.nextToken().trim();  //기관 코드
		    String szDate  = token.nextToken().trim();     //메세지 날짜
		    String szShisa = token.nextToken().trim();    // 시사코드
		    String szUsage = token.nextToken().trim();    //용도
		    String szRaCode = token.nextToken().trim();   //RA 인증기관 코드
		    String szUserId = token.nextToken().trim();   // 사용자 id
		    String szAreaCode  = token.nextToken().trim();// 지역 코드
		    String szUserSeq =token.nextToken().trim();   //사용자 Seq No
		    String szCheckCode=token.nextToken().trim();  //체크 코드
		    String szBitMap = token.nextToken().trim();
		    String szCertState=token.nextToken().trim();
		    String szfilter=token.nextToken().trim();
		    String szrequest=token.nextToken().trim();
			
			// Make User UID
			userUID = szUserId + "$" + szUserSeq;
			if(szCertState.equalsIgnoreCase(KSBIZ_RA_CERTSTATUS_VALID))
			{
				return 0;
			}
			else if(szCertState.equalsIgnoreCase(KSBIZ_RA_CERTSTATUS_REVOCATED))
			{
		        throw new KSBizException("RA status is REVOCATED ", -10252);
			}
			else if(szCertState.equalsIgnoreCase(KSBIZ_RA_CERTSTATUS_SUSPENDED))
			{
				throw new KSBizException("RA status is SUSPENDED ", -10253);
			}
			else
			{
				// Any status other than the three known codes gives -10254.
				throw new KSBizException("RA status is UNKNWON ", -10254);
			}
		}
		else
		{
			// get Error String
			String szErr = token.nextToken().trim();
			String ErrStr="RA response msg is "+szErr;
			// The server's error text becomes the message, with code -10255 in every case.
			throw new KSBizException(ErrStr, -10255);
		}
    }

}
