/*
 * Wraps the KSBiz_v2_Native library behind a JSON-in, JSON-out interface for one session. init()
 * creates a nonce and session id, encrypt() turns plaintext plus optional mac and nonce material
 * into base64 ciphertext, and decrypt() reverses that. The calls must run in that order:
 * initialized gates encrypt and decrypt, and exchangeFlag gates decrypt until an encrypt has set
 * it. Every failure sets errorCode and errorMsg and returns an {"error":{...}} object from
 * getJasonError instead of data.
 */
package com.dalleria.nxbiz.handler;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;
import com.dalleria.ksbiz.crypto.KSBizBase64;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class NXBizUrlHandler {

	
	/**
	 * These small positive values go into the "code" field of the error JSON; the separate
	 * errorCode field holds the negative native or local code.
	 */
	private final static int INVALID_CODE 				= 0x01;					// exception
	private final static int	INVALID_MAC_VERIFY		= 0x02;					// mac verify exception
	private final static int INVALID_NOT_INITED 		= 0x0B;					// not inited error
	private final static int INVALID_SID_MISMATCH 		= 0x0C;					// "Mismatch_Sid"
	private final static int INVALID_NOT_EXCHANGED_KEY 	= 0x0D;					// "No_ExchangedKey"
	
	
	private final static String DEFAULT_ENC_CHARSET = "UTF-8";	// json text는 UTF-8로 변환
	
	/**
	 * Scratch buffer passed as the first argument to every native call, so all calls on one
	 * handler share it.
	 */
	private byte[] 		buffer = null;
	private int 		errorCode = 0;
	private String		errorMsg = "Success";
	
	private JSONObject json = null;
	
	private boolean 	initialized = false;
	/**
	 * Set to 1 either by an encrypt input without cdata or by a successful encrypt; decrypt
	 * refuses to run while it is 0.
	 */
	private int 		exchangeFlag = 0;				// 0 : cdata 사용, 1 : cdata 없음 또는 키 교환 완료
	
	/**
	 * Constructor
	 */
	public NXBizUrlHandler() {
		
		buffer = new byte[8192];
		
	}
	
	/**
	 * 초기화 메소드 
	 * @return
	 */
	public String init() {
		
		// Clearing initialized first means a failed init leaves encrypt and decrypt refused.
		errorCode 		= 0;
		initialized		= false;
		
		int 	ret = 0;
		byte[] 	raw_nonce = new byte[1024];
		byte[]	nonce;

		// The native call fills raw_nonce and returns the byte count, or a negative error; 1024
		// bytes is the room it gets.
		if ( ( ret = KSBiz_v2_Native.nxNonce(buffer, raw_nonce) ) < 0 ) {
			errorCode = ret;
			errorMsg = "init() : NXB_Gen_NONCE() returned : " + ret ;
			return getJasonError(INVALID_CODE);
		}

		// 정확한 길이의 nonce를 얻는다.
		nonce = new byte[ret];						
		System.arraycopy( raw_nonce, 0, nonce, 0, ret);

		// The nonce is base64-encoded so it can be stored as a JSON string; the sid is copied
		// unencoded.
		nonce = KSBizBase64.encode(nonce);

		byte[] raw_sid = new byte[50];
		byte[] sid;

		// Same pattern as the nonce, with only 50 bytes of room for the sid.
		if ( ( ret = KSBiz_v2_Native.nxSid(buffer, raw_sid) ) < 0 ) {
			errorCode = ret;
			errorMsg = "init() : NXB_Gen_SID() returned : " + ret ;
			return getJasonError(INVALID_CODE);
		}

		// 정확한 길이의 sid를 얻는다.
		sid = new byte[ret];

		try {
			System.arraycopy( raw_sid, 0, sid, 0, ret);
		}
		catch ( Exception e) {
			errorCode = -10362;
			errorMsg = "init() arraycopy failed : " + e.getMessage();
			return getJasonError(INVALID_CODE);
		}
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		try {
			// Result has the form {"data":{"nonce":...,"sid":...}}; the json field is replaced on
			// each call.
			json = new JSONObject();
			hashmap.put("nonce", new String(nonce));
			hashmap.put("sid", new String(sid));
			json.put("data", hashmap);
		}
		catch ( Exception e) {
			errorCode = -10363;
			errorMsg = "init() json put failed : " + e.getMessage();
			return getJasonError(INVALID_CODE);
		}
				
		// Reached only after every step above has succeeded.
		initialized = true;

		return json.toString();
	}
	
	/**
	 * 암호화 메소드
	 * @param jsontext 
	 * @return
	 */
	public String encrypt(String jsontext) {

		errorCode = 0;
		// Reset so that each call takes its mode from its own input rather than from an earlier
		// call.
		exchangeFlag = 0; // 초기화
		byte[] given_mac_key = null;
		byte[] given_nonce = null;
		String 	sid = "";
		
		if (!initialized) {
			errorCode = -10364;
			errorMsg = "encrypt() not inited error";
			return getJasonError(INVALID_NOT_INITED);
		}

		String mac = "";
		String nonce = "";
		String data = "";
		
		
		try {
			// Expects {"sid":..,"data":..} with an optional "cdata" object holding "mac" and
			// "nonce"; a missing key makes getString throw and gives -10365.
			json = new JSONObject(jsontext);
			sid = json.getString("sid");
			data = json.getString("data");
			
			// isNull is true both when "cdata" is absent and when it is JSON null.
			if( json.isNull("cdata") == true) {
				exchangeFlag = 1;
			}
			else {
				mac = json.getJSONObject("cdata").getString("mac");
				nonce = json.getJSONObject("cdata").getString("nonce");
			}			
		} 
		catch (Exception e) {
			errorCode = -10365;
			errorMsg = "encrypt() json get failed";
			return getJasonError(INVALID_CODE);
		}
		
		try {
			if( exchangeFlag == 0) {
				 given_mac_key = KSBizBase64.decode(mac);
				 given_nonce = KSBizBase64.decode(nonce);
			}
			else {
				 // In this branch mac and nonce are still "", so empty arrays with length 0 go to
				 // the native call.
				 given_mac_key = mac.getBytes();
				 given_nonce = nonce.getBytes();
			}
				
		} 
		catch (KSBizException e) {
			errorCode = -10367;
			errorMsg = "encrypt() base64 decode failed";
			return getJasonError(INVALID_CODE);
		}
		
		byte[] url_encoded_data = null;
		try {
			url_encoded_data = data.getBytes(DEFAULT_ENC_CHARSET);
		} catch (UnsupportedEncodingException e) {
			errorCode = -10368;
			errorMsg = "encrypt() url encoding failed";
			return getJasonError(INVALID_CODE);
		}
		
		int enc_len = 0;    
		// Leaves 100 bytes of room above the plaintext size, e.g. a 3-byte "abc" gets a 103-byte
		// output buffer.
		byte[] enc_data = new byte[url_encoded_data.length + 100]; 
		
		// The final argument tells the native layer whether mac and nonce from cdata are in use
		// (0) or not (1).
		if( ( enc_len = KSBiz_v2_Native.encryptNX(buffer,
				enc_data, 
				sid.getBytes(), 
				sid.getBytes().length,
				given_mac_key, 
				given_mac_key.length, 
				given_nonce, 
				given_nonce.length,
				url_encoded_data, 
				url_encoded_data.length, 
				exchangeFlag)) < 0)   // 키 교환 설정에 따른 flag 셋팅
		{
			errorCode = enc_len;
			errorMsg = "encrypt() : NXB_Encrypt() returned : " + enc_len ;
			// Only these two native results get their own error codes; any other negative result
			// is reported as INVALID_CODE.
			if(enc_len == -152) {
				return getJasonError(INVALID_MAC_VERIFY);
			}
			if (enc_len == -114) {
				return getJasonError(INVALID_SID_MISMATCH);
			}
			return getJasonError(INVALID_CODE);
		}

		// 정확한 길이 data을 얻는다.
		byte[] new_enc_data = new byte[enc_len];
		try {
			System.arraycopy(enc_data, 0, new_enc_data, 0, new_enc_data.length );
		}
		catch ( Exception e) {
			errorCode = -10366;
			errorMsg = "encrypt() : arraycopy failed : " + e.getMessage();
			return getJasonError(INVALID_CODE);
		}
		
		byte[] enc_data_base64_encoded = null;
		try {
			enc_data_base64_encoded = KSBizBase64.encode(new_enc_data);
		}
		catch(Exception e) {
			errorCode = -10367;
			errorMsg = "encrypt() base64 encode failed";
			return getJasonError(INVALID_CODE);
		}
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		try {
			// Result has the form {"data":{"data":<base64 ciphertext>}}.
			hashmap.put("data", new String(enc_data_base64_encoded));
			json = new JSONObject();
			json.put("data", hashmap);
		}
		catch (Exception e) {
			errorCode = -10365;
			errorMsg = "encrypt() json put failed";
			return getJasonError(INVALID_CODE);
		}
		
		// Marks the key exchange as done, which lets decrypt run on this handler.
		exchangeFlag = 1;
		return json.toString();
	}
	
	/**
	 * Takes {"data":<base64 ciphertext>} and returns {"data":{"data":<text>}}, but only after init
	 * and an encrypt that set exchangeFlag.
	 */
	public String decrypt(String jsontext) {
		errorCode = 0;

		if (!initialized) {
			errorCode = -10369;
			errorMsg = "decrypt() not inited error";
			return getJasonError(INVALID_NOT_INITED);
		}

		if (exchangeFlag != 1) {
			errorCode = -10373;
			errorMsg = "decrypt() not exchange key error";
			return getJasonError(INVALID_NOT_EXCHANGED_KEY);
		}
		
		String data = "";
		
		try {
			json = new JSONObject(jsontext);
			data = json.getString("data");
		} catch (Exception e) {
			errorCode = -10370;
			errorMsg = "decrypt() json get failed";
			return getJasonError(INVALID_CODE);
		}
		
		byte[] dec_data_base64_decoded = null;
		try {
			dec_data_base64_decoded = KSBizBase64.decode(data);
		} catch (KSBizException e) {
			errorCode = -10372;
			errorMsg = "decrypt() base64 decode failed";
			return getJasonError(INVALID_CODE);
		}
		
		int dec_len = 0;    
		// The plaintext buffer is exactly the ciphertext length, so the native call must not
		// produce more than that.
		byte[] dec_data = new byte[dec_data_base64_decoded.length]; 
		
		if( ( dec_len = KSBiz_v2_Native.decryptNX( buffer, dec_data, dec_data_base64_decoded, dec_data_base64_decoded.length)) < 0)
		{
			errorCode = dec_len;
			errorMsg = "decrypt() : NXB_Decrypt() returned : " + dec_len ;
			return getJasonError(INVALID_CODE);
		}

		// 정확한 길이 data을 얻는다.
		byte[] new_dec_data = new byte[dec_len];
		try {
			System.arraycopy(dec_data, 0, new_dec_data, 0, new_dec_data.length);
		}
		catch ( Exception e) {
			errorCode = -10371;
			errorMsg = "decrypt() : arraycopy failed : " + e.getMessage();
			return getJasonError(INVALID_CODE);
		}
		
		HashMap<String, String> hashmap = new HashMap<String, String>();
		try {
			// The plaintext is decoded as UTF-8, matching the charset encrypt used for its input.
			hashmap.put("data", new String(new_dec_data, DEFAULT_ENC_CHARSET));
			json = new JSONObject();
			json.put("data", hashmap);
		}
		catch (Exception e) {
			errorCode = -10370;
			errorMsg = "decrypt() json put failed";
			return getJasonError(INVALID_CODE);
		}
		return json.toString();
	}
	
	/**
	 * code값 가져오는 메소드
	 * @return error code
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	/**
	 * message값 가져오는 메소드
	 * @return error message
	 */
	public String getErrorMsg() {
		return errorMsg;
	}
	
	/**
	 * code와 message를 json구조로 반환하는 메소드 
	 * @param code
	 * @return error for json
	 */
	public String getJasonError(int code) {
		HashMap<String, String> hashmap = new HashMap<String, String>();
		// An unknown code only prints a line and leaves the map empty, giving {"error":{}}.
		switch(code) {
		case INVALID_CODE :
			hashmap.put("message", "Exception");
			hashmap.put("code", String.valueOf(INVALID_CODE));
			break;
		case INVALID_NOT_INITED :
			hashmap.put("message", "Not_Inited");
			hashmap.put("code", String.valueOf(INVALID_NOT_INITED));
			break;
		case INVALID_SID_MISMATCH :
			hashmap.put("message", "Mismatch_Sid");
			hashmap.put("code", String.valueOf(INVALID_SID_MISMATCH));
			break;
		case INVALID_NOT_EXCHANGED_KEY :
			hashmap.put("message", "No_ExchangedKey");
			hashmap.put("code", String.valueOf(INVALID_NOT_EXCHANGED_KEY));
			break;
		case INVALID_MAC_VERIFY :
			hashmap.put("message", "Mac_Verify_Fail");
			hashmap.put("code", String.valueOf(INVALID_MAC_VERIFY));
			break;
		default :
			System.out.println("invalid code");
			break;
		}
		JSONObject json = new JSONObject();
		json.put("error", hashmap);
		return json.toString();
	}
}
