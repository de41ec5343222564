package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizIniCr;
import com.dalleria.ksbiz.crypto.KSBizIniRa;
import com.dalleria.license.RSLicenseChecker;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

/**
 * KeySharpBiz Class
 * 
 */
public class KSBiz_v2 implements Serializable {

	private byte[] 		a 				= null; // KSB Handle
	private byte[] 		b 				= null; // buffer
	private static Object c   = new Object();
	private static boolean         d = false; // client library initialized
	private static boolean         e = false; // library initialized
	private int                      f            	= 2;    // charset (0: default, 1: EUC-KR, 2: UTF-8)
	private boolean                g 		= true;  // URL encoding
	private boolean                h 		= false; // URL encoding of signatures
	
	private boolean                i        = false;
	
	private boolean            	j 		 			= false;	
	private String              	k            	= null;
	private String              	l                 	= null;
	private byte[]				m				= null;
	private byte[]				n				= null;
	private byte[]				o				= null;
	
	private int                	 p      	= 0;	   // error code
	private String 			   q 	= "Success"; // error message
	
	private byte[]             r	= null;
	private byte[]             s 	= null;
	private byte[]             t 	= null;
	private byte[]             u 		= null;
	private byte[]             v 	= null;
	
	private KSBizIniRa 	   w 				= null;
	private KSBizIniCr 	   x 				= null;
	private int		   		y 	= 0;
	private int		   		z 	= 0;
	
	private String 		   A  		= null; 
	private byte[]			   B			= null;
	
	private int C = -1; // license check result
	
	private boolean D = false; // license verified
	
	public void HelloJNI() {
		System.out.println("I'm in Java Area");
		KSBiz_v2_Native.func_JNISTUDY();	
	}
	
	public KSBiz_v2() {

		a = new byte[8192];
		b = new byte[8192];
		
	}

	public void close() {
		if(a == null) {
			return;
		}
		KSBiz_v2_Native.removeCtx(a);
		a = null;
		p = 0;
		
	}

	public void setCharset(int cs)
			throws KSBizException {
		if(cs >= 0 && cs <= 2) {
			this.f = cs;
		} else {
			throw new KSBizException(new String("not supported character set"), -10001);		
		}
	}

    public void setCharset(String charsetName) throws KSBizException {
        p = 0;
        
	    if(charsetName == null) {
	        setCharset(0);
            return;
        } else if (charsetName.compareTo("EUC-KR") == 0) {
            setCharset(1);
            return;
        } else if (charsetName.compareTo("UTF-8") == 0) {
            setCharset(2);
            return;
        } else {
            p = -10001;
            q = "setCharset() not supported character set";
            return;
        }
    
	}

	public boolean isUrlEncoding() {
		return g;
	}

	public void setURLEncoding(boolean urlEncoding) {
		this.g = urlEncoding;
	}

	public boolean isUrlEncodingSig() {
		return h;
	}

	public void setUrlEncodingSig(boolean urlEncodingSig) {
		this.h = urlEncodingSig;
	}
	
	public void libInit() throws KSBizException {
		String strLicense = null;
		synchronized(c) {

			if( e ) {
                C = 0;				
				return;
			}
			
			int ret;

			if ((ret=KSBiz_v2_Native.libInit()) < 0) {
				p = ret;
				throw new KSBizException( new String("libInit() : KSBiz_Lib_INIT() returned : " + ret ), ret );
			}
			
			C = KSBiz_v2_Native.getLicensecheck();
			
			if(C != 0){
				String licenseType = null;
				List schemalist;
				
				boolean hostIdFound = false;
				boolean wildcard = false;
				boolean specificIp = false;
				byte[] bufferOut = new byte[1024];
				if ( (ret = KSBiz_v2_Native.getServerLicenseFile(bufferOut))<=0 ) {
					p = ret;
					throw new KSBizException( new String("libInit() : getServerLicenseFile() returned : " + ret ), ret );
				}
				
				strLicense = new String(bufferOut);
				strLicense = strLicense.trim();
		
				RSLicenseChecker rsLicenseChecker = new RSLicenseChecker();
				
				if ( (ret = rsLicenseChecker.checkLicneseFile(strLicense))!=0 ) {
					p = -10716;
					throw new KSBizException( new String("libInit() : RSLicenseChecker.checkLicneseFile() errorcode : " + ret), ret );
				}
				
				if ( (ret = rsLicenseChecker.doubleCheckLicense())!=0 ) {
					p = -10717;
					throw new KSBizException( new String("libInit() : RSLicenseChecker.doubleCheckLicense() errorcode : " + ret), ret );
				}

				licenseType = rsLicenseChecker.getLicenseType();
				
				schemalist = rsLicenseChecker.getSchema_Ip();
				
				for(int idx=0; idx< schemalist.size(); idx++){
					String ip = null;
					ip = (String)schemalist.get(idx);
					
					if(ip.equals("*.*.*.*")){
						wildcard = true;
					}else{
						specificIp = true;
					}
					
					if(ip.equals("127.0.0.1") && !licenseType.equals("TEST")){
						p = -10714;
						throw new KSBizException( new String("libInit() : LocalhostIP use only TEST licenseType. errorcode : -10714"), -10714 );
					}
				}
				
				
				List hostIdlist;
				String hostId = null;
				
				hostIdlist = rsLicenseChecker.getSchema_HostId();
				
				if(hostIdlist.size() > 0){
					hostIdFound = true;
				}
				
				if ((wildcard == true && hostIdFound) || 
					(wildcard != true && hostIdFound && specificIp != true) ||
					(wildcard == true && hostIdFound && specificIp != true)){
					
					hostId = String.valueOf(hostIdlist.get(0));
					
					if ( (ret = KSBiz_v2_Native.checkhostId(hostId)) != 0 ) {
						p = -10711;
						throw new KSBizException( new String("libInit() : checkhostId errorcode : " + ret), -10711 );
					}
				}
				D = true;
			}		
			e = true;
		}
	}

	public String getVersion() {
		String version = KSBiz_v2_Native.getVersionInfo();
		String version_jni = KSBiz_v2_Native.getVersionInfo_jni();
		String version2 = "KeySharpbiz JAR ver : 2.2.0.9";
		return (version + version_jni + version2);
	}

	public void clientLibInit(String firewallIp, String sendMode, int startEnv)
			throws KSBizException {

		synchronized(c) {
  		    if( d ) {
				return;
			}
  		    int clientInitResult = -1;
            
            if(( clientInitResult = KSBiz_v2_Native.clientlibInit(firewallIp,sendMode,startEnv)) < 0 ){
                 throw new KSBizException( new String("clientInit() : KSBiz_Client_Lib_INIT() returned : " + clientInitResult) , clientInitResult );
            }
             
			d = true;
		}

	}

	/**
	 * filePath input file name
	 * return input file data 
	 */
	public byte[] readFile(String filePath) {
		
		File file = new File(filePath); 

		byte[] fileData = new byte[(int)file.length()];
		try {
			FileInputStream fis = new FileInputStream(filePath);
			fis.read(fileData);
			fis.close();
		} catch (Exception ex) {
			p = -10052;
			q = ex.getMessage();
		}
		
		return fileData;
	}
	
	/**
	 * save file data
	 * 
	 * @param filePath
	 * @param data
	 */
	public void saveFile(String filePath, byte[] data) {
		p = 0;

		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(data);
			fos.close();
		} catch (FileNotFoundException fe) {
			p = -10053;
			q = fe.getMessage() + filePath;
		} catch (IOException ex) {
			p = -10053;
			q = "File write failed";
		}
	}

	/**
	 * urlencoding string decode
	 * 
	 * @param source
	 * @return
	 * @throws KSBizException
	 */
	private String a(String source) throws KSBizException {
		if(source == null || source.length() == 0) {
			throw new KSBizException(new String("urlDecode() : input is null"));
		}
		if(g == false)
	 	{
	 		return source;
	 	}

		try {
			if(f == 0) {
				return URLDecoder.decode(source, "UTF-8");
			} else if(f == 1) {
				return URLDecoder.decode(source, "EUC-KR");
			} else if(f == 2) {
				return URLDecoder.decode(source, "UTF-8");
			} else {
				throw new KSBizException(new String("not supported charater set"), -10001);
			}
		} catch(UnsupportedEncodingException ue) {
			throw new KSBizException(ue.getMessage(), -10001);
		}
	}
	
	/**
	 * byte to string convert
	 * 
	 * @param source
	 * @return
	 * @throws KSBizException
	 */
	private String a(byte[] source) throws KSBizException {
		if(source == null || source.length == 0) {
			throw new KSBizException(new String("toString() : input is null"), -10003);
		}
		
		try {
			if(f == 0) {
				return new String(source);
			} else if(f == 1) {
				return new String(source, "EUC-KR");
			} else if(f == 2) {
				return new String(source, "UTF-8");
			} else {
				throw new KSBizException(new String("not supported charater set"), -10001);
			}
		} catch(UnsupportedEncodingException ue) {
			throw new KSBizException(ue.getMessage(), -10001);
		}
	}
	
	/**
	 * string to bytes convert
	 * 
	 * @param source
	 * @return
	 * @throws KSBizException
	 */
	private byte[] b(String source) throws KSBizException {
		if(source == null || source.length() == 0) {
			throw new KSBizException(new String("toBytes() : input is null"), -10004);
		}
		try {
			if(f == 0) {
				return source.getBytes();
			} else if(f == 1) {
				return source.getBytes("EUC-KR");
			} else if(f == 2) {
				return source.getBytes("UTF-8");
			} else {
				throw new KSBizException(new String("not supported charater set"), -10001);
			}
		} catch(UnsupportedEncodingException ue) {
			throw new KSBizException(ue.getMessage(), -10001);
		}
	}
	
	/**
	 * Tag name 연결 
	 * */
	private int E = 0;
	
	public static final short SESSION_STATUS_Init 				= 0;
	public static final short SESSION_STATUS_0 					= 1;
	public static final short SESSION_STATUS_1 					= 2;
	public static final short SESSION_STATUS_2 					= 3;
	public static final short SESSION_STATUS_3 					= 4;
	
	public static final short SESSION_WORK_ServerR				= 0;
	
	public static final short SESSION_WORK_ServerF				= 1;
	
	/**
	 * (javascript용) tag name을 만드는 함수 
	 * 
	 * @return tag name (KSBizTag_x)
	 */
	public String getEncTagID()
	{
		String retStr = "KSBizTag_";
		retStr += E++;
		
		return retStr;
	}
	
	/**
	 * (jquery용) tag name을 만드는 함수 
	 * 
	 * @return tag name (NXBizTag_x)
	 */
	public String getEncTagIDNX()
	{
		String retStr = "NXBizTag_";
		retStr += E++;
		
		return retStr;
	}
		
	/**
	 * javascript 출력하기 위해 데이터를 처리하는 함수
	 * 
	 * @param body escape 스트링
	 * @return script 출력 스트링 
	 */
	public String transScript(String body)throws KSBizException
	{
		String encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
		encScript += "KeySharpBiz.channelDecrypt('"+jsStringContent(body)+"');\r\n";
		encScript += "//]]>\n</script>";
		
		// escape script
		String escapeStr = getEscape(encScript);
		
		// output script (span tag사용) 
		String retStr = "<span id='";
		retStr += getEncTagID();
		retStr += "'>";
		retStr += "<script type='text/javascript'>\n//<![CDATA[\n";
		retStr += "document.write(unescape('"+escapeStr+"'));\n";
		retStr += "//]]>\n</script>";
		retStr += "</span>"; 
		
		return retStr;
	}
	
	/**
	 * 자바스크립트 비동기용  
	 * 
	 * @param jwt 암호문(JWT String)
	 * 
	 */
	public String transScriptAsync(String jwt)throws KSBizException
	{
		String tag = getEncTagIDNX();
		String encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
		encScript += "KeySharpBiz.channelDecryptAsync('"+jsStringContent(jwt)+"','"+tag+"');\r\n";
		encScript += "//]]>\n</script>";
		
		// escape script
		String escapeStr = getEscape(encScript);
		
		// output script (span tag사용) 
		String retStr = "<span id='";
		retStr += tag;
		retStr += "'>";
		retStr += "<script type='text/javascript'>\n//<![CDATA[\n";
		retStr += "document.write(unescape('"+escapeStr+"'));\n";
		retStr += "//]]>\n</script>";
		retStr += "</span>"; 
		
		return retStr;
	}

	/**
	 * 비동기용  
	 * 
	 * @param jwt 암호문(JWT String)
	 * @param mode 1 = tag 전달, 2 = complete_decrypt 콜백 사용, 그 외에는 빈 문자열
	 * 
	 */
	public String transScriptAsync(String jwt, int mode)throws KSBizException
	{
		String retStr = "";
		String tag = getEncTagIDNX();
		String encScript = "";
		if (mode == 1) {
			encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
			encScript += "KeySharpBiz.channelDecryptAsync('"+jsStringContent(jwt)+"','"+tag+"');\r\n";
			encScript += "//]]>\n</script>";			
		}
		else if (mode == 2) {
			encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
			encScript += "KeySharpBiz.channelDecryptAsync('"+jsStringContent(jwt)+"',{complete:complete_decrypt, context:'"+tag+"'});\r\n";			
			encScript += "//]]>\n</script>";
		}
		
		if (encScript.length() != 0) {
			// escape script
			String escapeStr = getEscape(encScript);
			
			// output script (span tag사용) 
			retStr = "<span id='";
			retStr += tag;
			retStr += "'>";
			retStr += "<script type='text/javascript'>\n//<![CDATA[\n";
			retStr += "document.write(unescape('"+escapeStr+"'));\n";
			retStr += "//]]>\n</script>";
			retStr += "</span>"; 			
		}

		
		return retStr;
	}

	/**
	 * 콜백 지정 비동기용  
	 * 
	 * @param jwt 암호문(JWT String)
	 * @param callback 콜백함수
	 * 
	 */
	public String transScriptAsync(String jwt, String callback)throws KSBizException
	{
		String tag = getEncTagIDNX();
		String encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
		encScript += "KeySharpBiz.channelDecryptAsync('"+jsStringContent(jwt)+"',{complete:"+callback+", context:'"+tag+"'});\r\n";
		encScript += "//]]>\n</script>";
		
		// escape script
		String escapeStr = getEscape(encScript);
		
		// output script (span tag사용) 
		String retStr = "<span id='";
		retStr += tag; 
		retStr += "'>";
		retStr += "<script type='text/javascript'>\n//<![CDATA[\n";
		retStr += "document.write(unescape('"+escapeStr+"'));\n";
		retStr += "//]]>\n</script>";
		retStr += "</span>";  		
		
		return retStr;
	}
	
	/**
	 * javascript 문자열 리터럴 내용으로 변환
	 * 
	 * @param value 입력 문자열
	 * @return 리터럴 내용 문자열
	 */
	private static String jsStringContent(String value)
	{
		if (value == null) {
			return "null";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int idx = 0; idx < value.length(); idx++) {
			char ch = value.charAt(idx);
			switch (ch) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\r': sb.append("\\r"); break;
				case '\n': sb.append("\\n"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '&': sb.append("\\u0026"); break;
				default:
					if (ch < 0x20 || ch == '\u2028' || ch == '\u2029') {
						sb.append(String.format("\\u%04x", (int) ch));
					} else {
						sb.append(ch);
					}
			}
		}
		return sb.toString();
	}
	
	/**
	 * 문자열에서 % 추가하는 함수
	 * 
	 * @param source 입력 byte[]
	 * @return escape 문자열
	 */
	public static byte[] getEscape(byte[] source)
	{
		byte[] retValue = new byte[source.length*3];
		short temp = 0;
		
		for(int idx=0; idx<source.length; idx++) 
		{			
			retValue[idx*3] = '%';
			
			temp = (short)((source[idx] & 0xF0) >> 4);
			retValue[idx*3+1] = (byte)( temp>=10  ? ( (temp-10) + 'a' ) : (temp + '0') );
			
			temp = (short)(source[idx] & 0x0F);
			retValue[idx*3+2] = (byte)( temp>=10  ? ( (temp-10) + 'a' ) : (temp + '0') );
		}
		
		return retValue;
	}

	/**
	 * 문자열에서 % 추가하는 함수
	 * 
	 * @param source 입력 String
	 * @return escape 문자열
	 */
	public static String getEscape(String source)
	{
		return new String(getEscape(source.getBytes()));
	}
	
	/**
	 * 암호문을 복호화
	 * 
	 * @param src 복호화할 암호문 (Base64)
	 * @param sid 세션 ID
	 * @return 복호화된 평문, 실패 시 빈 문자열
	 */
	public String decodeEnv(String src, String sid) {	
		p = 0;
		byte[] bufferOut;
		byte[] dataCipher;
		byte[] dataPlain;
		int result = 0;
		
		if(C == -1 && D == false){
			p = -10715;
			q = "decodeEnv() : RSLicense Check is failed";
			return "";
		}
		
		if(src == null || src.length() == 0) {
			p = -10005;
			q = "decodeEnv() : input is null";
			return "";
		}
		if(sid == null || sid.length() != 20) {
			p = -10010;
			q = "decodeEnv() : SID length is invalid";
			return "";
		}

		try{
			dataCipher = KSBizBase64.decode(src);
		} catch(Exception ex) {
			p = -10054;
			q = "decodeEnv() : Base64decode failed : " + ex.getMessage();
			return "";
		}

		bufferOut = new byte[dataCipher.length];
		if ((result = KSBiz_v2_Native.decodeEnv( a, bufferOut, dataCipher, dataCipher.length, sid))<0) {
			p = result;
			q = "decodeEnv() : KSB_Env_DecryptM() returned : " + result;
			return "";
		}

		dataPlain = new byte[result];
		
		try{
			java.lang.System.arraycopy(bufferOut, 0, dataPlain, 0, result);

		} catch(Exception ex) {
			p = -10057;
			q = "decodeEnv() : arraycopy failed : " + ex.getMessage();
			return "";
		} 
		
		String decryptStr = "";
		
		try{
			decryptStr = a(dataPlain );
		} catch (KSBizException kse) {
			p = kse.getErrorCode();
			q = "decodeEnv() : toString failed : " + kse.getMessage();
			return "";
		}

		String returnStr = "";
		
		if(KSBiz_v2_Native.getXC3SupportOpt() ==1){
			String srcstr = "";
			
			try{
				// escape stray '%' and '+' so that they survive URL decoding
				srcstr = decryptStr.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
				
				returnStr = URLDecoder.decode(srcstr, "utf-8");
				
			}catch(Exception ex) {
				p = -10085;
				q = "decodeEnv() : urlDecode failed : " + p;
				ex.printStackTrace();
				return "";
			}
			
		}else{
			try{
				returnStr = a(decryptStr);
			} catch (KSBizException kse) {
				p = kse.getErrorCode();
                q = "decodeEnv() : urlDecode failed : " + kse.getMessage();
				return "";
			}
		}

		return returnStr;
		
	}
	
	/**
	 * 암호문을 복호화
	 * 
	 * @param src 복호화할 암호문
	 * @param sid 세션 ID
	 * @return 복호화된 평문, 실패 시 빈 배열
	 */
	public byte[] decodeEnv(byte[] src, String sid) {	
		p = 0;
		byte[] bufferOut;
		byte[] dataPlain;
		int result = 0;
		
		if(src == null || src.length == 0) {
			p = -10005;
			q = "decodeEnv() : input is null";
			return "".getBytes();
		}
		if(sid == null || sid.length() != 20) {
			p = -10005;
			q = "decodeEnv() : SID length is invalid";
			return "".getBytes();
		}

		bufferOut = new byte[src.length];
		
		if ((result = KSBiz_v2_Native.decodeEnv( a, bufferOut, src, src.length, sid))<=0) {
			p = result;
			q = "decodeEnv() : KSB_Env_DecryptM() returned : " + result;
			return "".getBytes();
		}
		
		dataPlain = new byte[result];
		
		try{
			java.lang.System.arraycopy(bufferOut, 0, dataPlain, 0, result);

		} catch(Exception ex) {
			p = -10057;
			q = "decodeEnv() : arraycopy failed : " + ex.getMessage();
			return "".getBytes();
		} 
		
		return dataPlain;
	}

}
