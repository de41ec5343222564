package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizHex;
import com.dalleria.ksbiz.crypto.KSBizPkcs1;
import com.dalleria.ksbiz.crypto.KSBizPkcs1PrivateKey;
import com.dalleria.ksbiz.crypto.KSBizSeed;
import com.dalleria.ksbiz.crypto.KSBizUtil;
import com.dalleria.ksbiz.log.KSBizLogger;
import com.dalleria.ksbiz.ucpid.ucpidAPIHandler;
import com.dalleria.ksbiz.util.ByteArrayUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 *  KSBiz API v2 사용자 API 및 Mydata daemon 과의 Socket 연결을 지원하는 class.
 */

public class KSBiz_v2 implements Serializable {

	private static Object c = new Object();
	private static boolean e = false;

	private byte[] a 						= null;

	// error code & message
	private int p 					= 0;
	private String q 			= "Success";

	// RSLicense result
	private int C = -1;
	private boolean D = false;
	
	private boolean  i = false; 
	
	////////////////////////////////////////////////////////////////////////////////
	//
	//  입력 문자열을 SEED-CBC 로 암호화하여 대문자 HEX 형태의 Passcode 로 반환한다.
	//  오류 시 빈 문자열을 반환한다.
	//
	//  @param 문자열
	//  @return PassCode
	//  
	////////////////////////////////////////////////////////////////////////////////
	public String getPasscode(String message) {

		byte ivSalt[] = new byte[16]; // 0 fixed memory
		byte key[];
		String passcode = "";
		byte zeroPadded[] = null;
		
		try {
			key = "SEED_KEY_16BYTES".getBytes();

			KSBizSeed ksbizSeed = new KSBizSeed();

			byte[] messageBytes = message.getBytes();
			int lenPadding = 16 - messageBytes.length % 16;
			zeroPadded = new byte[messageBytes.length + lenPadding];

			// 기존 값을 그대로 복사
			System.arraycopy(messageBytes, 0, zeroPadded, 0, messageBytes.length);

			// (size - padding length)번 째 위치(0-based)부터 size위치까지 padding length 값으로 채움
			for (int i = 0; i < lenPadding; i++) {
				zeroPadded[zeroPadded.length - i - 1] = (byte) (lenPadding & 0xff);
			}

			passcode = KSBizHex.encodeUpper(ksbizSeed.CBCEncrypt(zeroPadded, ivSalt, key));
		}catch(KSBizException e) {
			e.printStackTrace();
			this.p = -10807;
			this.q = "getPasscode() : password encoding error";
		}

        return passcode;
	}
	

	////////////////////////////////////////////////////////////////////////////////
	//
	//  HEX 형태의 SignPasscode 를 SEED-CBC 로 복호화하고 padding 을 제거하여 Passcode 를 반환한다.
	//
	//  @param 문자열 signPassCode
	//  @return PassCode
	//  
	////////////////////////////////////////////////////////////////////////////////
	private static String c(String signPassCode) throws KSBizException {

		if(signPassCode.length() != 32 && signPassCode.length() != 64 && signPassCode.length() != 96 )
			throw new KSBizException("invalid passwd : <signPassCode> length must be 32. but " + signPassCode.length());

		byte ivSalt[] = new byte[16];
		byte key[] = "SEED_KEY_16BYTES".getBytes();
		KSBizSeed ksbizSeed = new KSBizSeed();
		byte[] tempBytes = ksbizSeed.CBCDecrypt(KSBizHex.decode(signPassCode), ivSalt, key);

		if(tempBytes[tempBytes.length - 1] >= tempBytes.length) {
			throw new KSBizException("wrong passwd");
		}

		byte[] retByteArray = new byte[tempBytes.length - tempBytes[tempBytes.length - 1]];
		System.arraycopy(tempBytes, 0, retByteArray, 0, retByteArray.length);

        return new String(retByteArray);
	}	


	////////////////////////////////////////////////////////////////////////////////
	//
	// mydata daemon 과의 송신 및 수신을 처리하는 함수
	//
	////////////////////////////////////////////////////////////////////////////////
	private byte[] a(String ucpidStr, String caIP, int caPort, String mydataDaemonIP, int mydataDaemonPort, String CA, String osid)
			throws KSBizException {
	    
		if (null == ucpidStr || ucpidStr.equals("") ) {
		    
			this.p = -10801;
			this.q = "poolingUCPIDRequest() : ucpidRequest Data null";

			throw new KSBizException(this.q, this.p) ;
		}
		
		if (null == caIP || caIP.equals("") ) {
			this.p = -10801;
			this.q = "poolingUCPIDRequest() : caIP Data null";

			throw new KSBizException(this.q, this.p) ;
		}
		
		if (caPort <= 0) {
			this.p = -10801;
			this.q = "poolingUCPIDRequest() : caPort Data null";

			throw new KSBizException(this.q, this.p) ;
		}		
		
		// UCPIDRequest V2 바이트 배열 정의   
		byte[] requestUCPIDBytes = null; 

		// 0. URLSafeBase64 문자열을 byte배열로 변경 	
		byte[] decodedUCPIDRequestBytes = this.decodeURLSafeBase64ToByteArray(ucpidStr);
		
		////////////////////////////////////////////////////////////////////////////////
		// 1. requestUCPIDDataBytes 전체 처리를 수행한다.
		////////////////////////////////////////////////////////////////////////////////
		// - ucpidRequestData의 바이트 배열을 추출 
		requestUCPIDBytes = a(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(decodedUCPIDRequestBytes.length, 4)); // UCPIDRequest의 길이에 대한 4바이트 
		requestUCPIDBytes = a(requestUCPIDBytes, decodedUCPIDRequestBytes); // UCPIDRequest byte 형태 데이터 
		// - CA IP 길이 바이트 추출 
		requestUCPIDBytes = a(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(caIP.length(), 2)); // CA IP의 길이에 대한 2바이트 
		requestUCPIDBytes = a(requestUCPIDBytes, caIP.getBytes()); // CA IP byte 형태 데이터 
		// - CA PORT 처리
		requestUCPIDBytes = a(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(caPort, 2)); // CA PORT 2바이트 
		
			
		// - 확인용으로 requestUCPIDBytes 를 파일에 기록  
		FileOutputStream outputBinTest = null;
		
		 try 
		 {
			outputBinTest = new FileOutputStream("./requestUCPIDBytes.bin");
			outputBinTest.write(requestUCPIDBytes);
			outputBinTest.close();
		 } catch (IOException e) {
			  e.printStackTrace();
		 }
		
		////////////////////////////////////////////////////////////////////////////////
		// 2. 위에서 만든 UCPIDRequest_Data 데이터를 기반으로 최종메시지 처리 수행 
		////////////////////////////////////////////////////////////////////////////////
		byte[] requestMsgDataBytes = null; // 최종 전송 BYTE 데이터 
		// - UCPIDRequest의 길이 바이트 데이터 
	    requestMsgDataBytes = a(requestMsgDataBytes, ByteArrayUtil.getHexArrayByte(requestUCPIDBytes.length, 4)); 
	    
		// 2-3. 전체 UCPIDRequest 바이트 데이터 
		requestMsgDataBytes = a(requestMsgDataBytes, requestUCPIDBytes); // UCPIDRequest byte 형태 데이터 

		// - 확인용으로 requestMsgBytes 를 파일에 기록  
		FileOutputStream outputBinTest2 = null;
		 try 
		 {
			outputBinTest2 = new FileOutputStream("./requestMsgBytes.bin");
			outputBinTest2.write(requestMsgDataBytes);
			outputBinTest2.close();
		 } catch (IOException e) {
			  e.printStackTrace();
		 }
		 
		////////////////////////////////////////////////////////////////////////////////
		// 3. Key&모바일 데몬과의 소켓 송신 수행
		////////////////////////////////////////////////////////////////////////////////		  
		Socket socket = null;
		DataOutputStream out = null;
		DataInputStream in = null;
		int socketTimeout = -1;
				
		if((socketTimeout = KSBiz_v2_Native.getKsbizToMydataDaemonTIMEOUT()) < 0) 
		{
		    this.p = socketTimeout;
			this.q = "poolingUCPIDRequest() : getKsbizToMydataDaemonTIMEOUT() returned : " + socketTimeout ;
			throw new KSBizException(this.q, this.p) ;
		  
		}
				
		try 
		{
			// Key&모바일 데몬과의 소켓 생성  
			socket = new Socket(); // 소켓 오브젝트 생성  
			socket.connect(new InetSocketAddress(mydataDaemonIP, mydataDaemonPort), socketTimeout); // Mydata daemon IP , PORT 로 접속 
			out = new DataOutputStream(socket.getOutputStream()); // 송신 수행  
			in = new DataInputStream(socket.getInputStream()); // 응답 수신
			
			// socket 생성 로그 처리 
			KSBizLogger.logWithTimeMillis("[RAONSEUCRE_TEMPLOG] processMydataToCA-poolingUCPIDRequest [" + osid + "], socket create.");
		} 
		catch (UnknownHostException e) {
			throw new KSBizException("UnknownHostException occured : " + e.getMessage(), -10809);
		} catch (IOException e) {
			throw new KSBizException("IOException occured[MYDATA_DAEMON_INIT_SOCKET_ERROR] getMessage[" + e.getMessage() + "],toString[" + e.toString() + "]", -10810);
		}
		
		try {
		    
			//  byte[] 형태 데이터 전송
			out.write(requestMsgDataBytes);
			
			// socket write to daemon 로그 처리 
			KSBizLogger.logWithTimeMillis("[RAONSEUCRE_TEMPLOG] processMydataToCA-poolingUCPIDRequest [" + osid + "], socket write to Key#Mydata daemon.");  

			////////////////////////////////////////////////////////////////////////////////
			// 4. Key&모바일 데몬과의 소켓 수신 수행 
			////////////////////////////////////////////////////////////////////////////////	
			int recvMsgLen = 0;
			recvMsgLen += in.readUnsignedByte() << 8 << 8 << 8;
			recvMsgLen += in.readUnsignedByte() << 8 << 8;
			recvMsgLen += in.readUnsignedByte() << 8;
			recvMsgLen += in.readUnsignedByte();

			KSBizLogger.log("[RAONSEUCRE_TEMPLOG] recvMsgLen : " + recvMsgLen);

			if (recvMsgLen <= 0) {
				throw new KSBizException("received wrong msg", -10811);
			}

			byte[] recvMsgBytes = new byte[recvMsgLen];
			in.readFully(recvMsgBytes);
			
			// 동작 테스트 시 메시지 확인 로그 남김.  
			KSBizLogger.log("[RAONSEUCRE_TEMPLOG] recvMsg : " + recvMsgBytes);

			// socket read from daemon 로그 처리 
			KSBizLogger.logWithTimeMillis("[RAONSEUCRE_TEMPLOG] processMydataToCA-poolingUCPIDRequest [" + osid + "], socket read from Key#Mydata daemon.");

			return recvMsgBytes;
		} catch (IOException e) {
			throw new KSBizException("IOException occured[MYDATA_DAEMON_IO_SEND_RECV_MSG_ERROR_SEND"
					+ "] getMessage[" + e.getMessage() + "],toString[" + e.toString() + "], " + "CA["+CA+"]", -10812);			
		} finally {	
			try {
				out.close();
				in.close();
				socket.close();
			} catch (IOException e) {
				throw new KSBizException("IOException occured[MYDATA_DAEMON_IO_CLOSE_SOCKET_ERROR] getMessage["
						+ e.getMessage() + "],toString[" + e.toString() + "]", -10813);			
			}
						
			// close socket 로그 처리 
			KSBizLogger.logWithTimeMillis("[RAONSEUCRE_TEMPLOG] processMydataToCA-poolingUCPIDRequest [" + osid + "], socket close.");  
			KSBizLogger.setLog(false);		 
		}
	}
	
	// private 함수 (byte[] Array 를 합치는 함수)  
	private static byte[] a(byte[] arr1, byte[] arr2)
	{		
		byte[] arr = null;
		
		if (arr1 == null) {
			arr = new byte[arr2.length];
		} else {
			
			int dstLen = arr1.length;
			arr = new byte[dstLen + arr2.length];
			System.arraycopy(arr1, 0, arr, 0, arr1.length);
		}
		
		System.arraycopy(arr2, 0, arr, ( (arr1 == null) ? 0 : arr1.length), arr2.length);
		
		return arr;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	//
	//  KSBiz Native call 기능 지원 
	//  로드된 KSBiZ V2 Dylib 라이브러리를 해제하는 기능을 수행한다.
	//  
	////////////////////////////////////////////////////////////////////////////////
	public void free_Dylib() {

        KSBiz_v2_Native.free_Dylib();
	}

	// UCPID Service 의 token 발급용 API 함수
	public void ucpid_Set_Oauth() throws Exception {

		// 헤더정보 로드 
		HashMap<String, String> ucpidHeaderMap = new HashMap<String, String>();

		String oauthClientId = "";
		String oauthClientSecret = "";
		String oauthScope = "";
		String oauthGrantType = "";
		String oauthServerID = "";
		String oauthReissue = "";
		String API_URL = "";
		
		this.p = 0;
		
		if ( (oauthClientId = System.getenv("KSBIZCONF_UCPID_CLIENT_ID")) == null )
			oauthClientId = "";
		
		if ( (oauthClientSecret = System.getenv("KSBIZCONF_UCPID_CLIENT_SECRET")) == null )
			oauthClientSecret = "";
		
		if ( (oauthScope = System.getenv("KSBIZCONF_UCPID_SCOPE")) == null )
			oauthScope= "";
		
		if ( (oauthGrantType = System.getenv("KSBIZCONF_UCPID_GRANT_TYPE")) == null )
			oauthGrantType= "";
		
		if ( (oauthServerID = System.getenv("KSBIZCONF_UCPID_SERVER_ID")) == null )
			oauthServerID= "";
		
		if ( (oauthReissue = System.getenv("KSBIZCONF_UCPID_REISSUE")) == null )
			oauthReissue= "";		
		
		if ( (API_URL = System.getenv("KSBIZCONF_UCPID_APIURL")) == null )
			API_URL= "";
		
		// UCPID Service를 위한 oAuth Header 생성 및 추가 
		ucpidHeaderMap.put("client_id", oauthClientId);
		ucpidHeaderMap.put("client_secret", oauthClientSecret);
		ucpidHeaderMap.put("scope", oauthScope);
		ucpidHeaderMap.put("grant_type", oauthGrantType);
		ucpidHeaderMap.put("server_id", oauthServerID);
		ucpidHeaderMap.put("reissue", oauthReissue);
		
		ucpidAPIHandler.api_call(API_URL, "/oauth/2.0/api/token", ucpidHeaderMap);
		
		if(ucpidAPIHandler.UCPID_Response_errorCode > 0)
		{
			this.p = -(ucpidAPIHandler.UCPID_Response_errorCode);
			this.q = "ucpid_Set_Oauth() : ucpidAPIHandler.api_call() failed.";
			return;
		}
	}
	
	// UCPID 정보 조회용 API 함수 
	public void ucpid_Set_UCPID(String requestInfo, String ucpidNonce) throws IOException {

		// 헤더정보 로드 
		HashMap<String, String> ucpidHeaderMap = new HashMap<String, String>();

		String cp_code = "";
		String API_URL = "";
		
		this.p = 0;
		
		if ( (cp_code = System.getenv("KSBIZCONF_UCPID_CP_CODE")) == null )
			cp_code= "";
		
		if ( (API_URL = System.getenv("KSBIZCONF_UCPID_APIURL")) == null )
			API_URL= "";

		// UCPID 조회 요청 파라미터 생성 및 추가 
		ucpidHeaderMap.put("ucpid_request_info", requestInfo);
		ucpidHeaderMap.put("cp_code", cp_code);
		ucpidHeaderMap.put("ucpid_nonce", ucpidNonce);
		
		ucpidAPIHandler.api_call(API_URL, "/v1/ucpid/ucpid-info", ucpidHeaderMap);
		
		if(ucpidAPIHandler.UCPID_Response_errorCode > 0)
		{
			this.p = -(ucpidAPIHandler.UCPID_Response_errorCode);
			this.q = "ucpid_Set_UCPID() : ucpidAPIHandler.api_call() failed.";
			return;
		}
	}
	
	public String getUCPIDResponseValue(String key){
		
		this.p = 0;
		
		if(this.C == -1 && this.D == false){
			this.p = -10715;
			this.q = "getUCPIDResponseValue() : RSLicense Check is failed";
			return "";
		}
		
		if(key == null){
			this.p = -10452;
			this.q = "getUCPIDResponseValue() : input is null";
			return "" ;
		}
		
		if(key.equalsIgnoreCase("api_tran_id")){
			return ucpidAPIHandler.UCPID_Response_api_tran_id;	
		}else if(key.equalsIgnoreCase("dn")){
			return ucpidAPIHandler.UCPID_Response_dn;
		}else if(key.equalsIgnoreCase("ci")){
			return ucpidAPIHandler.UCPID_Response_ci;
		}else if(key.equalsIgnoreCase("ci2")){
			return ucpidAPIHandler.UCPID_Response_ci2;
		}else if(key.equalsIgnoreCase("ci_update")){
			return Integer.toString(ucpidAPIHandler.UCPID_Response_ci_update);
		}else if(key.equalsIgnoreCase("di")){
			return ucpidAPIHandler.UCPID_Response_di;
		}else if(key.equalsIgnoreCase("real_name")){
			return ucpidAPIHandler.UCPID_Response_real_name;
		}else if(key.equalsIgnoreCase("gender")){
			return Integer.toString(ucpidAPIHandler.UCPID_Response_gender);
		}else if(key.equalsIgnoreCase("national_info")){
			return Integer.toString(ucpidAPIHandler.UCPID_Response_national_info);
		}else if(key.equalsIgnoreCase("birth_date")){
			return ucpidAPIHandler.UCPID_Response_birth_date;
		}else{
			return "";
		}
	}
	
	// 파일의 RSA 개인키로 고정 암호문을 복호화해 출력하는 테스트 함수  
	public void test_RSA() throws KSBizException {
		
		KSBizPkcs1 rsaProcessor = new KSBizPkcs1();		

		byte[] prvKey = KSBizUtil.readFile("D:\\DEV_WORK\\MTCS_server\\trunk\\JAVA_BASE\\MTransKeySrv\\src\\MTransKeySrvLib\\Private2048.key.der");
		KSBizPkcs1PrivateKey decryptKey = new KSBizPkcs1PrivateKey(prvKey);

		String StrCrypt = 
				"NEwPDhn3h99MO+JDRNVFtceBysmV68ljfpk/95G6koie4pcC+sZtLDMfnaYHTVMEjPguy/jDKvQ93IbOltQFUWCZEm8whaX9pmn613wrhOGJHVYzuN9O5TVNaNS/RtR4q3kg/LYs5HAxqAjsQEitcJAAcMwz1Q5EOA/kZTOTI1Qyf/TFRIU6JT8orOi2Ei+ksRJVOcvdrFftYkNOIJbItIMg9x+O9XZY0sZyVkJntYLU0TNrLY9TcFNAvgc+ks8t5JMzfZ+mQCWavAoDGXHUBZC5dg8XEULHNfQm7X88Uid3k5rm2SzHvjrHxZXS887Vz/XYyBszK69sX0utHXr+Fw=="
			    ;

		// base64 decode
		byte[] decodeByte = KSBizBase64.decode(StrCrypt);

		// RSA modular decoding
		byte[] decryptedSecureKey = rsaProcessor.RsaesPkcs1V15Decrypt(decryptKey, decodeByte);
		System.out.println("MTK_DecryptCipher(), decrypted SecureKey : " 
				+ new String(decryptedSecureKey) + ", length : " + decryptedSecureKey.length);	

	}

}
