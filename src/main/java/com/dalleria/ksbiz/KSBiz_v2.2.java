package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizPkcs7;
import com.dalleria.ksbiz.crypto.KSBizSeed;
import com.dalleria.ksbiz.crypto.KSBizUtil;
import java.io.Serializable;
import java.net.URLDecoder;

public class KSBiz_v2 implements Serializable {
	private byte[] a = null;
	private byte[] b = null;
	private static boolean e = false;
	private int p = 0;
	private String q = "Success";

	private byte[] r = null;
	private byte[] s = null;
	private byte[] t = null;
	private byte[] u = null;
	private byte[] v = null;
	private int C = -1;
	private boolean D = false;

	public String decodeEnvX ( String envelopedData, String sessionID ) {
		this.p = 0;
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "decodeEnvX() : RSLicense Check is failed";
			return "";
		}
		
		byte[] reqByte = null;
		if( envelopedData == null || envelopedData.length() == 0 ) {
			this.p = -10005;
			this.q = "decodeEnvX() : input is null";
			return "";
		}
		if( ( sessionID == null ) || ( sessionID.length() != 20 ) ) {
			this.p = -10010;
			this.q = "decodeEnvX() : SID length is invalid";
			return "";
		}

		try{ reqByte = KSBizBase64.decode(envelopedData); } 
		catch (Exception e) {
			this.p = -10054;
			this.q = "decodeEnvX() : Base64decode failed : " + e.getMessage();
			return "";
		}

		//Get ServerKey
		byte[] serverKeyBuff = new byte[2048];
		byte[] codecBuff = new byte[256];
		
		int serverKeyBuffLen = 0;
	
		if( (serverKeyBuffLen = KSBiz_v2_Native.getSecServerKey(serverKeyBuff)) < 0 ) {
			this.p = serverKeyBuffLen;
			this.q = "decodeEnvX() : getSecServerKey() returned : " + serverKeyBuffLen;
			return "";
		}

		byte[] serverKey = new byte[serverKeyBuffLen];
		try {
			System.arraycopy(serverKeyBuff, 0, serverKey, 0, serverKeyBuffLen);
		} catch (Exception e) {
			this.p = -10057;
			this.q = "decodeEnvX() : arraycopy failed : " + e.getMessage();
			return "";
		}
	  		
    	int codecbufflen = 0;
		if( (codecbufflen = KSBiz_v2_Native.getSecServerKeyCodec(codecBuff)) < 0 ) {
			this.p = codecbufflen;
			this.q = "decodeEnvX() : getSecServerKey() returned : " + codecbufflen;
			return "";
		}

	  	//Codec ServerKey
		byte[] codec = new byte[codecbufflen];
			
		try {
			System.arraycopy(codecBuff, 0, codec, 0, codecbufflen);
		} catch (Exception e) {
			this.p = -10057;
			this.q = "decodeEnvX() : arraycopy failed : " + e.getMessage();
			return "";
		}
		byte[] codecData = KSBizUtil.makeCodecData(codec, codecbufflen);

		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		try {
			System.arraycopy(codecData, 0, key, 0, 16);
			System.arraycopy(codecData, 16, iv, 0, 16);
		} catch (Exception e) {
			this.p = -10057;
			this.q = "decodeEnvX() : arraycopy failed : " + e.getMessage();
			return "";
		}
		
		KSBizSeed bizSeed = new KSBizSeed();
		byte[] cbcDecData = null;
		try {
			cbcDecData = bizSeed.CBCDecrypt(serverKey, iv, key);
		} catch (KSBizException e) {
			this.p = -10057;
			this.q = "decodeEnvX() : CBCDecrypt failed : " + e.getMessage();
			return "";
		}
		
		int padLen = cbcDecData[cbcDecData.length - 1];
		if( padLen > 15) {
			this.p = -10057;
			this.q = "decodeEnvX() : Invalid padding. padLen = "+cbcDecData[cbcDecData.length - 1];
			return "";
		}
		byte[] seedKey = new byte[cbcDecData.length - padLen];
		System.arraycopy(cbcDecData, 0, seedKey, 0, cbcDecData.length - padLen);
		
	  	KSBizPkcs7 p7 = new KSBizPkcs7();
		byte[] out = null;
		try {
			out = p7.decodeEnvelopedData(reqByte, seedKey);
		} catch (KSBizException e) {
			e.printStackTrace();
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : decodeEnvelopedData failed : " + e.getMessage();
			return "";
		}

		this.v = new byte[20];
		this.r = new byte[16];
		this.s = new byte[16];
		this.t = new byte[20];
		this.u = new byte[8];

		// layout: 20-byte SID, two 16-byte values, 20 bytes, 8 skipped bytes, then the payload
		byte[] encData = new byte[out.length - (this.v.length+this.s.length+this.r.length+this.t.length+this.u.length)];
		try {
			System.arraycopy(out, 0, this.v, 0, this.v.length);
			System.arraycopy(out, this.v.length, this.s, 0, this.s.length);
			System.arraycopy(out, this.v.length+this.s.length, this.r, 0, this.r.length);
			System.arraycopy(out, this.v.length+this.s.length+this.r.length, this.t, 0, this.t.length);
			System.arraycopy(out, this.v.length+this.s.length+this.r.length+this.t.length+this.u.length, encData, 0, encData.length);
		} catch (Exception e) {
			this.p = -10057;
			this.q = "decodeEnvX() : arraycopy failed : " + e.getMessage();
			return "";
		}
	
		boolean cmp = KSBizUtil.bytesCmp(sessionID.getBytes(), this.v);
		if( cmp == false ) {
			this.p = -10057;
			this.q = "decodeEnvX() : bytesCmp failed : ";
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(encData);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : toString failed : " + e.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = a(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : urlDecode failed : " + e.getMessage();
			return "";
		}

		return retString;
	}
	
	public String decodeEnv_simple ( String envelopedData ) {
		this.p = 0;
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "decodeEnv_simple() : RSLicense Check is failed";
			return "";
		}
		
		byte[] reqByte = null;
		if( envelopedData == null || envelopedData.length() == 0 ) {
			this.p = -10005;
			this.q = "decodeEnv_simple() : input is null";
			return "";
		}

		try {reqByte = KSBizBase64.decode(envelopedData); } 
		catch (Exception e) { 
			this.p = -10054;
			this.q = "decodeEnv_simple() : Base64decode failed : " + e.getMessage();
			return "";
		}

		byte[] out = new byte[reqByte.length];
		int outLen = 0;
		if (( outLen = KSBiz_v2_Native.decodeEnv_simple(this.a, out, reqByte, reqByte.length )) < 0) {
			this.p = outLen;
			this.q = "decodeEnv_simple() : KSB_Env_DecryptM_simple() returned : " + outLen;
			return "";			
		}

		byte[] out1 = new byte[outLen];
		try {
			System.arraycopy(out, 0, out1, 0, outLen);
		} catch (Exception e) {
			this.p = -10057;
			this.q = "decodeEnv() : arraycopy failed : " + e.getMessage();
			return "";
		}
		String outStr = null;
		try {outStr = a(out1); } 
		catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeEnv() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		// stray '%' and '+' are escaped so they survive URL decoding literally
		String urlDecode;
		try {
			urlDecode = outStr.replaceAll( "%(?![0-9a-fA-F]{2})", "%25" );
			urlDecode = urlDecode.replaceAll( "\\+", "%2B" );
			urlDecode = URLDecoder.decode( urlDecode, "utf-8" );
		} catch (Exception e) {
			this.p = -10085;
			this.q = "decodeEnv() : urlDecode failed : " + this.p;
			e.printStackTrace();
			return "";
		}

		return urlDecode;
	}

	public String encodeResScript(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScript() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScript() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScript() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = transScript(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScript() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}

	public String encodeResScriptAsync(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptAsync() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = transScriptAsync(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScriptAsync() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}

	public String encodeResScriptAsync(String input, int delayTime) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptAsync() : input is null";
			return "";
		}
		
		if(delayTime != 1 && delayTime != 2) {
			this.p = -10374;
			this.q = "encodeResScriptAsync() : input is null";
			return "";			
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = transScriptAsync(tmpString, delayTime);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScriptAsync() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}	

	public String encodeResScriptAsync(String input, String jsName) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptAsync() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = transScriptAsync(tmpString, jsName);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScriptAsync() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}

	public String encodeRes(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeRes() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	public byte[] encodeRes(byte[] input) throws KSBizException {
		if (input == null || input.length == 0)
			throw new KSBizException(new String("encodeRes() : input is null"), -10007);

		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.encodeRes(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("encodeRes() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}

	public String encodeRes_simple(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeRes_simple() : input is null";
			return "";
		}
		
		try {
			outByteN = encodeRes_simple(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes_simple() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {retString = a(KSBizBase64.encode(outByteN)); } 
		catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes_simple() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	public byte[] encodeRes_simple(byte[] input) throws KSBizException {
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "encodeRes_simple() : RSLicense Check is failed";
			return null;			
		}
		
		if (input == null || input.length == 0)
			throw new KSBizException(new String("encodeRes_simple() : input is null"), -10007);

		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.encodeRes_simple(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("encodeRes_simple() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}
	
	public String encodeResScriptX(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptX() : input is null";
			return "";
		}

		try {
			outByteN = encodeResX(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptX() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptX() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = transScript(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScriptX() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}

	public String encodeResX(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeResX() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(b(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResX() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = a(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResX() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	public byte[] encodeResX(byte[] input) throws KSBizException {
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "encodeResX() : RSLicense Check is failed";
			return null;			
		}
		
		if (input == null || input.length == 0)
			throw new KSBizException(new String("encodeResX() : input is null"), -10007);

		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		byte[] decryptBuffer = new byte[200];
		decryptBuffer[0] = (byte)2;
		decryptBuffer[1] = (byte)0;
		if ((outLen = KSBiz_v2_Native.encodeRes(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("encodeResX() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}

	public String decodeRes(String input) {
		byte[] cbcKeyInputByte = null;
		byte[] cbcKeyOutputData = null;
		this.p = 0;

		if (input == null || input.length() == 0) {
			this.p = -10376;
			this.q = "decodeRes() : input is null";
			return "";
		}

		try {
			cbcKeyInputByte = KSBizBase64.decode(input);
		} catch (KSBizException v2Exception) {
			this.p = v2Exception.getErrorCode();
			this.q = "decodeRes() : toString failed : " + v2Exception.getMessage();
			return "";
		}

		try {
			cbcKeyOutputData = decodeRes(cbcKeyInputByte);
		} catch (KSBizException v2Exception) {
			this.p = v2Exception.getErrorCode();
			this.q = "decodeRes() :  failed : " + v2Exception.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = a(cbcKeyOutputData);
		} catch (KSBizException v2Exception) {
			this.p = v2Exception.getErrorCode();
			this.q = "decodeRes() : toString failed : " + v2Exception.getMessage();
			return "";
		}

		return retString;
	}

	public byte[] decodeRes(byte[] input) throws KSBizException {
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "decodeRes() : RSLicense Check is failed";
			return null;			
		}
		
		if (input == null || input.length == 0)
			throw new KSBizException(new String("decodeRes() : input is null"), -10376);

		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.decodeRes(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("decodeRes() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}

	public String decodeRes_simple(String input) {
		byte[] cbcKeyInputByte = null;
		byte[] cbcKeyOutputData = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10376;
			this.q = "decodeRes_simple() : input is null";
			return "";
		}

		try {
			cbcKeyInputByte = KSBizBase64.decode(input);
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeRes_simple() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		try {
			cbcKeyOutputData = decodeRes_simple(cbcKeyInputByte);
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeRes_simple() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = a(cbcKeyOutputData);
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeRes_simple() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	public byte[] decodeRes_simple(byte[] input) throws KSBizException {
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "decodeRes_simple() : RSLicense Check is failed";
			return null;			
		}
		
		if (input == null || input.length == 0)
			throw new KSBizException(new String("decodeRes_simple() : input is null"), -10376);

		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.decodeRes_simple(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("decodeRes_simple() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}
}
