/*
 * Wraps a native cryptographic library in one stateful Java object whose methods share the native
 * context a, the error pair p and q, and the results of the last verification. Most public methods
 * first apply the license gate set up by libInit and check their inputs. They then call
 * KSBiz_v2_Native with Java-allocated output buffers and copy out only the number of bytes the
 * native call reports. Most failures set p and q and return an empty value instead of throwing, so
 * callers must read getErrorCode after each call. Verification methods store the plain text,
 * SignedData, signer certificate and signing time, and set the flag i that the getters check.
 * Other groups handle browser channel encryption, file and buffer envelopes, a four-step key
 * exchange tracked by F, MyData request encoding with a framed socket exchange to a daemon, and
 * UCPID HTTP calls.
 */
package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifier;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifierConf;
import com.dalleria.ksbiz.crypto.KSBizCertInfo;
import com.dalleria.ksbiz.crypto.KSBizCrlDException;
import com.dalleria.ksbiz.crypto.KSBizHex;
import com.dalleria.ksbiz.crypto.KSBizHmacSha;
import com.dalleria.ksbiz.crypto.KSBizIniCr;
import com.dalleria.ksbiz.crypto.KSBizIniRa;
import com.dalleria.ksbiz.crypto.KSBizOCSPVerifier;
import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizPem;
import com.dalleria.ksbiz.crypto.KSBizPkcs1;
import com.dalleria.ksbiz.crypto.KSBizPkcs1PrivateKey;
import com.dalleria.ksbiz.crypto.KSBizPkcs1PublicKey;
import com.dalleria.ksbiz.crypto.KSBizPkcs7;
import com.dalleria.ksbiz.crypto.KSBizPkcs7SignedData;
import com.dalleria.ksbiz.crypto.KSBizPrivateVerifier;
import com.dalleria.ksbiz.crypto.KSBizRAVerifier;
import com.dalleria.ksbiz.crypto.KSBizRevokedException;
import com.dalleria.ksbiz.crypto.KSBizSeed;
import com.dalleria.ksbiz.crypto.KSBizSha1;
import com.dalleria.ksbiz.crypto.KSBizUtil;
import com.dalleria.ksbiz.crypto.KSBizX509Util;
import com.dalleria.ksbiz.log.KSBizDebug;
import com.dalleria.ksbiz.log.KSBizLogger;
import com.dalleria.ksbiz.mydata.KSBiz_MyDataProperties;
import com.dalleria.ksbiz.ucpid.ucpidAPIHandler;
import com.dalleria.ksbiz.util.ByteArrayUtil;
import com.dalleria.ksbiz.crypto.KSBizFLogger;
import com.dalleria.kscvr.KSOcspClient;
import com.dalleria.kscvr.KSOcspProfile;
import com.dalleria.kscvr.KSXmlConfig;
import com.dalleria.license.RSLicenseChecker;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

/**
 * KeySharpBiz Class
 * 
 * KSBiz_v2 Class.
 *  KSBiz API v2 사용자 API 및 Mydata daemon 과의 Socket 연결을 지원하는 class.
 */
public class KSBiz_v2 implements Serializable {

	private byte[] 		a 				= null; // KSB Handle (native context; also key-exchange context and encodeFileW key)
	private byte[] 		b 				= null; // buffer (file-signature handle)
	/**
	 * Shared lock for every instance in the JVM. libInit and clientLibInit synchronize on it so
	 * the static flags d and e are tested and set by one thread at a time, and native
	 * initialization runs only once even when many objects are created at the same moment.
	 */
	private static Object c   = new Object();
	private static boolean         d = false; // client library initialized
	private static boolean         e = false; // library initialized
	private int                      f            	= 2;    // charset (0: default, 1: EUC-KR, 2: UTF-8)
	private boolean                g 		= true;  // URL encoding
	private boolean                h 		= false; // URL encoding of signatures
	
	private boolean                i        = false; // set once the last verification succeeded
	
	/**
	 * Set only by signVerifyFile after the native file verification succeeds, and cleared at the
	 * start of each signVerifyFile call. getOrgSignfile refuses to run while it is false.
	 * getCertSignfile does not consult it, so that method can read b even after a failed
	 * verification.
	 */
	private boolean            	j 		 			= false;	
	/**
	 * Verified plain text as a string. The verifiers convert the content with the instance charset
	 * and URL-decode it under h. The PKCS#1 verifiers store the caller's message here unchanged.
	 * getVerifiedPlainText returns it once i is true.
	 */
	private String              	k            	= null;
	/**
	 * User identifier that verifyPvdRA takes from the RA verifier. It is an empty string when the
	 * verifier reports no RA flag, and it stays null until verifyPvdRA has succeeded at least
	 * once. getUserID reads it.
	 */
	private String              	l                 	= null;
	/**
	 * Raw signed-content bytes from verify, verify_smartBank and verifyEnvoption. These methods
	 * write it only when the native call returns a positive length, so after a verification with
	 * no content it still holds the previous message's bytes.
	 */
	private byte[]				m				= null;
	/**
	 * Full copy of the decoded SignedData from the last verifier that got past native
	 * verification. getCertInfo(String) passes it to the native certificate-information lookup, so
	 * field names are resolved against the most recently stored signature.
	 */
	private byte[]				n				= null;
	/**
	 * Signer certificate bytes. The SignedData verifiers take it from the parsed signature, the
	 * PKCS#1 verifiers store the decoded PEM input, and verify_myData and processMydataToCA store
	 * the certificate returned by native code. The validity checks, getCertInfo(int) and the
	 * certificate getters all read it.
	 */
	private byte[]				o				= null;
	
	private int                	 p      	= 0;	   // error code
	private String 			   q 	= "Success"; // error message
	
	/**
	 * r, s, t, u and v are replaced with fresh arrays by each decodeEnvX call, which fills them
	 * from the header of the decrypted envelope. They keep the values of the last call for the
	 * life of the object, even when that call later fails.
	 */
	private byte[]             r	= null;
	private byte[]             s 	= null;
	private byte[]             t 	= null;
	private byte[]             u 		= null;
	/**
	 * Holds the 20-byte session ID found at the front of the decrypted envelope. decodeEnvX
	 * compares it byte for byte with the caller's sessionID and returns the payload only when the
	 * two match.
	 */
	private byte[]             v 	= null;
	
	/**
	 * Status client that checkCertStatus creates when the issuer DN matches the token it tests.
	 * getResCertStatus and getCertStatusMsg call it again later, so it must be the object that ran
	 * the query.
	 */
	private KSBizIniRa 	   w 				= null;
	/**
	 * Status client that checkCertStatus uses for every issuer DN that does not match the token. A
	 * new one is created on each such call, replacing the previous one.
	 */
	private KSBizIniCr 	   x 				= null;
	private int		   		y 	= 0; // which status query succeeded: 1 = iniRa, 2 = iniCr
	private int		   		z 	= 0; // which status source was chosen: 1 = iniRa, 2 = iniCr
	
	/**
	 * Signing time read from the last SignedData parsed by verify, verifym, verify_smartBank or
	 * verifyEnvoption. The other verifiers leave it unchanged, so getSigningTime may report an
	 * earlier signature's time after those calls.
	 */
	private String 		   A  		= null; 
	/**
	 * Content bytes returned by the native PDF/PSS and adobePDF verifiers. It is written only when
	 * the native length is positive, and getPDFFileHashValue returns it once i is true.
	 */
	private byte[]			   B			= null;
	
	/**
	 * Starts at -1. Every method guarded by the C == -1 && !D test therefore refuses to work until
	 * libInit has stored the native license result here. When the library was already initialized
	 * by another instance, libInit simply sets this to 0, which opens the gate.
	 */
	private int C = -1; // license check result
	
	/**
	 * Set only after the license file, its second check and the host-ID rule all pass. The gate
	 * passes when C is not -1 or D is true. For example, C = 0 with D false passes, and C = -1
	 * with D true also passes.
	 */
	private boolean D = false; // license verified
	
	/**
	 * Prints a marker line and calls a native test entry point. It touches no fields and needs no
	 * license.
	 */
	public void HelloJNI() {
		System.out.println("I'm in Java Area");
		KSBiz_v2_Native.func_JNISTUDY();	
	}
	
	/**
	 * Allocates the 8192-byte native context a and the 8192-byte file-signature buffer b. No
	 * native call happens here, so libInit must still run before any license-gated method will do
	 * work.
	 */
	public KSBiz_v2() {

		a = new byte[8192];
		b = new byte[8192];
		
	}

	/**
	 * Releases the native context and sets a to null. Later calls that hand a to native code would
	 * then pass null. A second close returns at the null check, and p is cleared so the object
	 * reports success.
	 */
	public void close() {
		if(a == null) {
			return;
		}
		KSBiz_v2_Native.removeCtx(a);
		a = null;
		p = 0;
		
	}

	/**
	 * Accepts only 0, 1 or 2. Any other value throws -10001 and leaves f unchanged. toString and
	 * toBytes read f on every call, and urlDecode reads it when decoding is on, so changing it
	 * affects every later text conversion on this instance.
	 */
	public void setCharset(int cs)
			throws KSBizException {
		if(cs >= 0 && cs <= 2) {
			this.f = cs;
		} else {
			throw new KSBizException(new String("not supported character set"), -10001);		
		}
	}

    /**
     * Unlike the int form, this never throws. An unknown name sets p to -10001 and returns. Null
     * selects the platform default (0). The comparison is case-sensitive, so "utf-8" in lower case
     * is rejected with -10001.
     */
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

	/**
	 * g is the default used by urlDecode(String), which serves decodeEnv, decodeEnvX, the
	 * non-simple string decoders and verify's helpers through urlDecode(source). Turning it off
	 * returns decrypted text without URL decoding.
	 */
	public void setURLEncoding(boolean urlEncoding) {
		this.g = urlEncoding;
	}

	public boolean isUrlEncodingSig() {
		return h;
	}

	/**
	 * h is passed explicitly by every SignedData verifier and by the VID helpers, so it controls
	 * URL decoding of both the incoming Base64 text and the extracted content. g has no effect on
	 * those methods.
	 */
	public void setUrlEncodingSig(boolean urlEncodingSig) {
		this.h = urlEncodingSig;
	}
	
	/**
	 * Initializes the native library once per JVM and, when native code asks for it, validates the
	 * server license file in Java. The static flag e makes later calls on any instance return at
	 * once after setting that instance's C to 0. Every failure records p and throws. For the two
	 * license-file checks, p holds -10716 or -10717 while the exception carries the checker's own
	 * code.
	 */
	public void libInit() throws KSBizException {
		String strLicense = null;
		synchronized(c) {

			if( e ) {
                C = 0;				
				return;
			}
			
			int ret;

			// A negative native result aborts before any license work. e stays false, so a later
			// call tries again from the start.
			if ((ret=KSBiz_v2_Native.libInit()) < 0) {
				p = ret;
				throw new KSBizException( new String("libInit() : KSBiz_Lib_INIT() returned : " + ret ), ret );
			}
			
			// A non-zero result means the license file has to be checked here. Zero skips the
			// whole block and leaves D false, which the gate still accepts because C is then not
			// -1.
			C = KSBiz_v2_Native.getLicensecheck();
			
			if(C != 0){
				String licenseType = null;
				List schemalist;
				
				boolean hostIdFound = false;
				boolean wildcard = false;
				boolean specificIp = false;
				byte[] bufferOut = new byte[1024];
				// The license text is written into a 1024-byte buffer, and the native call returns
				// how many bytes it wrote. A result of 0 or less means no license text was
				// available and aborts with that value.
				if ( (ret = KSBiz_v2_Native.getServerLicenseFile(bufferOut))<=0 ) {
					p = ret;
					throw new KSBizException( new String("libInit() : getServerLicenseFile() returned : " + ret ), ret );
				}
				
				// The buffer is decoded with the platform charset. trim removes the trailing zero
				// bytes left in the unused part of the buffer, because String.trim strips every
				// character at or below U+0020, NUL included.
				strLicense = new String(bufferOut);
				strLicense = strLicense.trim();
		
				RSLicenseChecker rsLicenseChecker = new RSLicenseChecker();
				
				// checkLicneseFile validates the license text. Any non-zero result stops
				// initialization with p = -10716, and the checker's result becomes the exception
				// code.
				if ( (ret = rsLicenseChecker.checkLicneseFile(strLicense))!=0 ) {
					p = -10716;
					throw new KSBizException( new String("libInit() : RSLicenseChecker.checkLicneseFile() errorcode : " + ret), ret );
				}
				
				// doubleCheckLicense is a second pass on the same checker object. A non-zero
				// result gives p = -10717.
				if ( (ret = rsLicenseChecker.doubleCheckLicense())!=0 ) {
					p = -10717;
					throw new KSBizException( new String("libInit() : RSLicenseChecker.doubleCheckLicense() errorcode : " + ret), ret );
				}

				// The license type and the IP list decide the host-binding rules that follow. The
				// type is read before the loop so the loopback rule can test it.
				licenseType = rsLicenseChecker.getLicenseType();
				
				schemalist = rsLicenseChecker.getSchema_Ip();
				
				// Each schema IP counts as a wildcard when it is exactly *.*.*.* and as specific
				// otherwise. The loopback address is allowed only with the TEST license type; any
				// other type throws -10714 as soon as that entry is reached.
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
				
				// Any host-ID entry counts as found, but only the first entry is checked below.
				if(hostIdlist.size() > 0){
					hostIdFound = true;
				}
				
				if ((wildcard == true && hostIdFound) || 
					(wildcard != true && hostIdFound && specificIp != true) ||
					(wildcard == true && hostIdFound && specificIp != true)){
					
					// String.valueOf accepts whatever element type the raw list holds, so the
					// first host ID becomes a string for the native comparison.
					hostId = String.valueOf(hostIdlist.get(0));
					
					// Any non-zero native result fails initialization, with -10711 both in p and
					// as the exception code.
					if ( (ret = KSBiz_v2_Native.checkhostId(hostId)) != 0 ) {
						p = -10711;
						throw new KSBizException( new String("libInit() : checkhostId errorcode : " + ret), -10711 );
					}
				}
				// Reached only when every license step passed. It opens the gate even if native
				// code reported a non-zero C.
				D = true;
			}		
			// Set on both paths, so the native init and the license check each run at most once
			// per JVM once they have succeeded.
			e = true;
		}
	}

	/**
	 * Concatenates the native library version, the JNI layer version and a fixed JAR label with no
	 * separators between them.
	 */
	public String getVersion() {
		String version = KSBiz_v2_Native.getVersionInfo();
		String version_jni = KSBiz_v2_Native.getVersionInfo_jni();
		String version2 = "KeySharpbiz JAR ver : 2.2.0.9";
		return (version + version_jni + version2);
	}

	/**
	 * Same once-per-JVM pattern as libInit but with its own flag d. A negative native result
	 * throws and leaves d false, so the next call retries. It does not touch C, D or p.
	 */
	public void clientLibInit(String firewallIp, String sendMode, int startEnv)
			throws KSBizException {

		synchronized(c) {
  		    if( d ) {
				return;
			}
  		    int clientInitResult = -1;
            
            // The firewall address, send mode and start environment go to native code exactly as
            // given.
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
		
		// Sizes the buffer from File.length() and reads into it. On any exception it records
		// -10052 and the message but still returns the buffer, which may be all zeros. p is not
		// reset on entry, so processMydataToCA can call it several times and test p once
		// afterwards.
		File file = new File(filePath); 

		// A missing file has length 0, so the result is an empty array, and the failed open adds
		// the -10052 code.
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
		// Writes the whole array and replaces any existing file. p is reset first and set to
		// -10053 on failure. When the file cannot be opened, the exception message is followed by
		// the path; other write errors get a fixed message.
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
	private String urlDecode(String source) throws KSBizException {
		// Delegates with the instance flag g. The two-argument form holds the rules.
		return urlDecode(source, g);
	}
	
	/**
	 * urlencoding string decode with the given URL encoding setting
	 */
	private String urlDecode(String source, boolean urlEncoding) throws KSBizException {
		// Null or empty input throws even when decoding is switched off. With urlEncoding false,
		// the string is returned unchanged. Charsets 0 and 2 both decode as UTF-8 and 1 as EUC-KR,
		// whereas toString treats 0 as the platform default.
		if(source == null || source.length() == 0) {
			throw new KSBizException(new String("urlDecode() : input is null"));
		}
		if(urlEncoding == false)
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
	private String toString(byte[] source) throws KSBizException {
		// Null or empty input throws -10003. Callers whose decrypted or verified data can be zero
		// bytes long must therefore expect that code. Charset 0 uses the platform default, 1
		// EUC-KR and 2 UTF-8.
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
	private byte[] toBytes(String source) throws KSBizException {
		// Reverse of toString for encoding. Empty input throws -10004, and charset 0 uses the
		// platform default through String.getBytes().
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
		// The counter E is shared with getEncTagIDNX and is incremented after it is appended. A
		// fresh instance therefore returns KSBizTag_0, and a following getEncTagIDNX call returns
		// NXBizTag_1. IDs are unique only within one instance.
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
		// Same counter as getEncTagID, with the NX prefix. After KSBizTag_0 has been issued, this
		// returns NXBizTag_1.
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
		// Builds an inner script that calls channelDecrypt with the escaped body. It then
		// percent-encodes that whole script with getEscape and wraps it in a span whose inline
		// script writes the decoded text back into the page. The body goes through jsStringContent
		// first so quotes and angle brackets cannot end the literal. Only %xx sequences reach the
		// outer quoted string, so it needs no further escaping.
		String encScript = "<script type='text/javascript'>\r\n//<![CDATA[\n";
		encScript += "KeySharpBiz.channelDecrypt('"+jsStringContent(body)+"');\r\n";
		encScript += "//]]>\n</script>";
		
		// escape script
		String escapeStr = getEscape(encScript);
		
		// output script (span tag사용) 
		String retStr = "<span id='";
		// This call advances the shared counter, so each transScript call uses up one number even
		// though the inner script never refers to the span ID.
		retStr += getEncTagID();
		retStr += "'>";
		retStr += "<script type='text/javascript'>\n//<![CDATA[\n";
		// unescape turns each %xx back into a character, and document.write inserts the resulting
		// inner script into the span, which then runs channelDecrypt.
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
		// The tag is taken first so the same ID names both the span and the second argument of
		// channelDecryptAsync. The asynchronous decrypt can then place its result in this span.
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
		// Mode 1 passes the tag ID. Mode 2 passes an options object that names complete_decrypt as
		// the callback and the tag as context. Any other mode returns an empty string, although
		// the counter has already advanced by one.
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
		
		// An empty inner script means the mode was not 1 or 2. Skipping the wrapper keeps the
		// result empty instead of emitting a span with nothing to run.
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
		// The callback text is placed into the script as given, without jsStringContent. It must
		// be a valid JavaScript function name or expression chosen by server code. The JWT itself
		// is still escaped.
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
		// Percent-encodes every byte, printable or not, as % plus two lowercase hex digits, so the
		// output is exactly three times the input length. For example, bytes 0x41 0xFE become
		// %41%fe, and a 10-byte input yields 30 bytes.
		byte[] retValue = new byte[source.length*3];
		short temp = 0;
		
		for(int idx=0; idx<source.length; idx++) 
		{			
			retValue[idx*3] = '%';
			
			// Masking before shifting keeps negative bytes in range. For 0xFE, (0xFE & 0xF0) >> 4
			// is 15, written as 'f', rather than a sign-extended negative value.
			temp = (short)((source[idx] & 0xF0) >> 4);
			// Values 10 to 15 map to 'a' to 'f' and 0 to 9 map to '0' to '9'. The low nibble below
			// uses the same rule.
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
		// Converts with the platform charset, not f, so any non-ASCII character in the script is
		// escaped as the default encoding's bytes, each becoming its own %xx.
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
		// Decrypts a Base64 envelope with the native context and a 20-character session ID, then
		// turns the plain bytes into text and URL-decodes it. Every failure sets p and returns an
		// empty string. A zero-length decrypted result also ends in failure, because toString
		// rejects empty input with -10003.
		p = 0;
		byte[] bufferOut;
		byte[] dataCipher;
		byte[] dataPlain;
		int result = 0;
		
		// License gate: with C still -1 and D false, libInit has not opened the library, so
		// nothing is decrypted.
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
		// The session ID must be exactly 20 characters. For example, a 19-character ID returns
		// -10010 before any decoding.
		if(sid == null || sid.length() != 20) {
			p = -10010;
			q = "decodeEnv() : SID length is invalid";
			return "";
		}

		try{
			// Only the standard Base64 alphabet is accepted here. The '-' and '_' conversion done
			// by the verifiers is not applied.
			dataCipher = KSBizBase64.decode(src);
		} catch(Exception ex) {
			p = -10054;
			q = "decodeEnv() : Base64decode failed : " + ex.getMessage();
			return "";
		}

		// The plain text is never longer than the cipher text here, so a buffer of the cipher
		// length holds the native output. The returned count is how many bytes were written.
		bufferOut = new byte[dataCipher.length];
		// Native decryption uses the context a and the session ID. A negative result is a native
		// error code and becomes p unchanged.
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
			decryptStr = toString(dataPlain );
		} catch (KSBizException kse) {
			p = kse.getErrorCode();
			q = "decodeEnv() : toString failed : " + kse.getMessage();
			return "";
		}

		String returnStr = "";
		
		// When the native option is 1, decoding always uses UTF-8, regardless of f and g, after
		// lone % signs and all + signs have been escaped. Otherwise urlDecode applies the instance
		// charset and the g switch, where + decodes to a space.
		if(KSBiz_v2_Native.getXC3SupportOpt() ==1){
			String srcstr = "";
			
			try{
				// escape stray '%' and '+' so that they survive URL decoding
				srcstr = decryptStr.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replaceAll("\\+", "%2B");
				
				// Example: "50%+a%41" becomes "50%25%2Ba%41" after escaping and decodes to
				// "50%+aA". The lone percent and the plus survive literally, and only the valid
				// %41 turns into a character.
				returnStr = URLDecoder.decode(srcstr, "utf-8");
				
			}catch(Exception ex) {
				p = -10085;
				q = "decodeEnv() : urlDecode failed : " + p;
				ex.printStackTrace();
				return "";
			}
			
		}else{
			try{
				returnStr = urlDecode(decryptStr);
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
		// Binary form with no license gate, no Base64 and no text decoding; it returns the
		// decrypted bytes. Both input checks use -10005. A zero-byte result counts as failure
		// here, giving an empty array with p set to 0.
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
		
		// Unlike the string form, zero is treated as failure too, so an envelope that decrypts to
		// nothing cannot be told apart from the error return by the array alone.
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



	/**
	 * Decrypts an envelope in Java rather than through the native context. It fetches the
	 * protected server key and its codec value from native code, derives a key and IV from the
	 * codec data, SEED-CBC-decrypts the server key and strips its padding. It then opens the
	 * PKCS#7 envelope with the result. The payload is returned only if the session ID embedded in
	 * the plain text matches the caller's.
	 */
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
	
		// getSecServerKey writes the protected server key into a 2048-byte buffer and returns its
		// length. A negative value aborts with that code.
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
		// The codec value must fit in the 256-byte buffer. A negative result aborts, although the
		// message names the key call.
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
		// makeCodecData must yield at least 32 bytes. The first 16 become the SEED key and the
		// next 16 the IV, and a shorter result lands in the -10057 arraycopy branch.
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
			// CBCDecrypt takes data, IV and key in that order, the same order c uses further down.
			cbcDecData = bizSeed.CBCDecrypt(serverKey, iv, key);
		} catch (KSBizException e) {
			this.p = -10057;
			this.q = "decodeEnvX() : CBCDecrypt failed : " + e.getMessage();
			return "";
		}
		
		// The last decrypted byte is read as the pad length, and values above 15 are rejected. For
		// example, a 48-byte result ending in 0x05 leaves a 43-byte key.
		int padLen = cbcDecData[cbcDecData.length - 1];
		if( padLen > 15) {
			this.p = -10057;
			this.q = "decodeEnvX() : Invalid padding. padLen = "+cbcDecData[cbcDecData.length - 1];
			return "";
		}
		// seedKey is the server key without padding. It is the only key used to open the envelope
		// below.
		byte[] seedKey = new byte[cbcDecData.length - padLen];
		System.arraycopy(cbcDecData, 0, seedKey, 0, cbcDecData.length - padLen);
		
	  	KSBizPkcs7 p7 = new KSBizPkcs7();
		byte[] out = null;
		try {
			// decodeEnvelopedData decrypts the request bytes with seedKey. Its own error code is
			// kept in p and the stack trace is printed.
			out = p7.decodeEnvelopedData(reqByte, seedKey);
		} catch (KSBizException e) {
			e.printStackTrace();
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : decodeEnvelopedData failed : " + e.getMessage();
			return "";
		}

		// Fresh arrays on every call, so the fields from a previous call are replaced even when
		// this one fails later.
		this.v = new byte[20];
		this.r = new byte[16];
		this.s = new byte[16];
		this.t = new byte[20];
		this.u = new byte[8];

		// layout: 20-byte SID, two 16-byte values, 20 bytes, 8 skipped bytes, then the payload
		byte[] encData = new byte[out.length - (this.v.length+this.s.length+this.r.length+this.t.length+this.u.length)];
		// The payload length is the output length minus the 80 header bytes (20 + 16 + 16 + 20 +
		// 8). For example, a 200-byte plain text leaves a 120-byte payload.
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
	
		// sessionID.getBytes() uses the platform charset. An ASCII 20-character ID yields the 20
		// bytes compared with v, and any mismatch returns -10057.
		boolean cmp = KSBizUtil.bytesCmp(sessionID.getBytes(), this.v);
		if( cmp == false ) {
			this.p = -10057;
			this.q = "decodeEnvX() : bytesCmp failed : ";
			return "";
		}

		String tmpString = null;
		try {
			tmpString = toString(encData);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : toString failed : " + e.getMessage();
			return "";
		}

		String retString = null;
		try {
			// The payload is decoded with the instance charset and the g switch, unlike
			// decodeEnv_simple, which always URL-decodes as UTF-8.
			retString = urlDecode(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "decodeEnvX() : urlDecode failed : " + e.getMessage();
			return "";
		}

		return retString;
	}
	
	/**
	 * Variant without a session ID. Native code decrypts with the context a, and the text is
	 * always URL-decoded as UTF-8 after lone % and + have been escaped. f affects only the
	 * byte-to-string step, and g is not consulted.
	 */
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
		// The output buffer equals the input size, and the native result is the plain length. A
		// negative value becomes p.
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
		try {outStr = toString(out1); } 
		catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeEnv() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		// stray '%' and '+' are escaped so they survive URL decoding literally
		String urlDecode;
		try {
			// Escaping first keeps literal signs. For example, "a+b" stays "a+b" instead of
			// becoming "a b", and "100%" stays "100%" instead of making URLDecoder throw.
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

	/**
	 * Encrypts text for the browser. The text is converted with the instance charset, encrypted
	 * natively with context a, Base64-encoded, and wrapped by transScript in a span that calls
	 * channelDecrypt. Any failure sets p and returns an empty string, so the page receives no
	 * markup.
	 */
	public String encodeResScript(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScript() : input is null";
			return "";
		}

		try {
			// toBytes would throw -10004 for empty text, but the check above already returns
			// -10006 in that case.
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScript() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			// Base64 output is ASCII, so toString gives the same text under every supported
			// charset.
			tmpString = toString(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScript() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			// transScript takes the next tag number even though the span ID is not used by
			// channelDecrypt.
			retString = transScript(tmpString);
		} catch (KSBizException e) {
			this.p = e.getErrorCode();
			this.q = "encodeResScript() : transScript failed : " + e.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * Same pipeline but ending in transScriptAsync, which uses the NX tag prefix and passes the
	 * tag to channelDecryptAsync so the result can fill this span.
	 */
	public String encodeResScriptAsync(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptAsync() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = toString(KSBizBase64.encode(outByteN));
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

	/**
	 * delayTime is passed on as the mode of transScriptAsync, so only 1 and 2 are accepted. Any
	 * other value returns -10374 before encryption, and the tag counter does not advance.
	 */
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
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = toString(KSBizBase64.encode(outByteN));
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

	/**
	 * jsName is written into the page script verbatim as the completion callback. The encrypted
	 * text is still escaped.
	 */
	public String encodeResScriptAsync(String input, String jsName) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptAsync() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptAsync() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = toString(KSBizBase64.encode(outByteN));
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

	/**
	 * Returns Base64 cipher text with no script wrapping. The text is converted with the instance
	 * charset before native encryption.
	 */
	public String encodeRes(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeRes() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = toString(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * Throws instead of setting p, and has no license gate. A zero or negative native result is
	 * raised with that value as the exception code.
	 */
	public byte[] encodeRes(byte[] input) throws KSBizException {
		if (input == null || input.length == 0)
			throw new KSBizException(new String("encodeRes() : input is null"), -10007);

		// Example: a 100-byte input gets a 1124-byte buffer, and the returned array is trimmed to
		// the length native code reports.
		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.encodeRes(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("encodeRes() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}

	/**
	 * Wraps the byte form with the instance charset and Base64. Exception codes from any stage
	 * become p.
	 */
	public String encodeRes_simple(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeRes_simple() : input is null";
			return "";
		}
		
		try {
			outByteN = encodeRes_simple(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes_simple() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {retString = toString(KSBizBase64.encode(outByteN)); } 
		catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeRes_simple() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * When the license gate fails, this returns null with p = -10715 instead of throwing. Callers
	 * of the byte form must check for null as well as catch the exception.
	 */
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
	
	/**
	 * Same as encodeResScript, but the bytes go through encodeResX, which applies the license gate
	 * before the same native encodeRes call.
	 */
	public String encodeResScriptX(String input) {
		byte[] outByteN = null;
		this.p = 0;
		
		if (input == null || input.length() == 0) {
			this.p = -10006;
			this.q = "encodeResScriptX() : input is null";
			return "";
		}

		try {
			outByteN = encodeResX(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResScriptX() : encodeRes failed : " + ksBizException.getMessage();
			return "";
		}

		String tmpString = null;
		try {
			tmpString = toString(KSBizBase64.encode(outByteN));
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

	/**
	 * This string form calls encodeRes(byte[]), not encodeResX(byte[]), so its result matches
	 * encodeRes(String) exactly.
	 */
	public String encodeResX(String input) {
		byte[] outByteN = null;
		this.p = 0;
		if (input == null || input.length() == 0) {
			this.p = -10007;
			this.q = "encodeResX() : input is null";
			return "";
		}

		try {
			outByteN = encodeRes(toBytes(input));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResX() :  failed : " + ksBizException.getMessage();
			return "";
		}

		String retString = null;
		try {
			retString = toString(KSBizBase64.encode(outByteN));
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "encodeResX() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * Same native call and buffer sizing as encodeRes(byte[]), preceded by the license gate that
	 * returns null with p = -10715.
	 */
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

	/**
	 * Reverse of encodeRes. It Base64-decodes, decrypts through the byte form with context a and
	 * converts with the instance charset. No URL decoding is applied.
	 */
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
			// A Base64 failure keeps the decoder's own error code in p.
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
			retString = toString(cbcKeyOutputData);
		} catch (KSBizException v2Exception) {
			this.p = v2Exception.getErrorCode();
			this.q = "decodeRes() : toString failed : " + v2Exception.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * License gate failure returns null with p = -10715. The other failures throw.
	 */
	public byte[] decodeRes(byte[] input) throws KSBizException {
		if( this.C == -1 && this.D == false ) {
			this.p = -10715;
			this.q = "decodeRes() : RSLicense Check is failed";
			return null;			
		}
		
		if (input == null || input.length == 0)
			throw new KSBizException(new String("decodeRes() : input is null"), -10376);

		// The output buffer is the input plus 1024 bytes. A result of 0 or less throws with that
		// value as the code.
		byte[] out = new byte[input.length + 1024];
		int outLen = 0;
		if ((outLen = KSBiz_v2_Native.decodeRes(this.a, out, input, input.length)) <= 0)
			throw new KSBizException(new String(new StringBuilder().append("decodeRes() : KSB_Encrypt_E2E() returned : ").append(outLen).toString()), outLen);

		byte[] out1 = new byte[outLen];
		System.arraycopy(out, 0, out1, 0, outLen);

		return out1;
	}

	/**
	 * _simple counterpart of decodeRes(String), using the native decodeRes_simple entry point.
	 */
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
			retString = toString(cbcKeyOutputData);
		} catch (KSBizException ksBizException) {
			this.p = ksBizException.getErrorCode();
			this.q = "decodeRes_simple() : toString failed : " + ksBizException.getMessage();
			return "";
		}

		return retString;
	}

	/**
	 * Same contract as decodeRes(byte[]) but with the _simple native call.
	 */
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


    /**
     * Strips the PKCS#7 ContentInfo wrapper. It Base64-decodes the input, parses a ContentInfo
     * expecting the SignedData type and returns the inner content re-encoded as Base64. Codes:
     * -10355 for empty input, -10356 for Base64 failure, -10358 for parse failure, -10357 for
     * empty content and -10359 for re-encoding failure.
     */
    public String removeContentType(String cert) {
        byte[] results = null;
        KSBizPkcs7 pkcs = null;
        this.p = 0;
        if (cert != null && cert.length() != 0) {
            byte[] byteCert = null;
            try {
                byteCert = KSBizBase64.decode(cert);
            } catch (Exception ex) {
                this.p = -10356;
                this.q = "removeContentType() : Base64decode failed : " + ex.getMessage();
                return "";
            }
            byte[] contentInfo = null;
            pkcs = new KSBizPkcs7();
            try {
                pkcs.dContentInfo(byteCert, KSBizOid.pkcs7SignedData);
                contentInfo = pkcs.getContent();
            } catch (KSBizException ke) {
                this.p = -10358;
                this.q = "removeContentType() : decontentinfo failed";
                return "";
            }
            if (contentInfo != null && contentInfo.length != 0) {
                try {
                    results = KSBizBase64.encode(contentInfo);
                } catch (Exception e) {
                    this.p = -10359;
                    this.q = "removeContentType() : base64encode failed" + e.getMessage();
                    return "";
                }
                return new String(results);
            }
            this.p = -10357;
            this.q = "removeContentType() : contentinfo is null";
            return "";
        }
        this.p = -10355;
        this.q = "removeContentType() : cert is null";
        return "";
    }
    
    /**
     * Main signature verification. It converts '-' and '_' to the standard alphabet, restores
     * padding, URL-decodes under h, verifies natively, and keeps the content as bytes m and text
     * k. It also copies the SignedData into n and extracts the signer certificate o and signing
     * time A. Finally it runs the certificate validity check chosen by native configuration, and i
     * is set only at the very end. Like verifyEnvoption, it has no license gate.
     */
    public void verify(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (signed != null && signed.length() != 0) {
            byte[] signedData = null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                // Padding restores a multiple of four. For example, a 22-character string gets
                // "==" to reach 24, and a 23-character one gets "=".
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                // URL decoding happens after the alphabet swap and padding. With h false the text
                // passes through unchanged.
                signedData = KSBizBase64.decode(urlDecode(signed, this.h));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify() : Base64decode failed : " + ex.getMessage();
                return;
            }
            // The content cannot be larger than the SignedData that holds it, so a buffer of the
            // same length is enough. The native result is the content length, and 0 means no
            // content.
            byte[] content = new byte[signedData.length];
            // A negative result is the native verification error. It becomes p, and i stays false.
            if ((retCode = KSBiz_v2_Native.verify(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify OK -  signedData");
            // A positive length means the content is copied and kept both raw in m and as text in
            // k. A zero length sets k to empty, and m keeps whatever an earlier call stored.
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                this.m = temp;
                String dummy = null;
                try {
                    // The content is converted with the instance charset before URL decoding under
                    // h.
                    dummy = urlDecode(toString(temp), this.h);
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify() :  urldecoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            // n is a full copy of the SignedData. getCertInfo(String) reads it later to look up
            // named certificate fields.
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify() : arraycopy failed : " + ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                // The SignedData is parsed again in Java only to get the signer certificate and
                // signing time. A parse failure gives -10069.
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify() : decodeSign() returned : " + ke.getMessage();
                return;
            }
            // o is replaced by each successful parse, so getSignedCert returns the certificate of
            // the latest verified message.
            this.o = ksbizTmp.getSignerCert();
            this.A = ksbizTmp.getSigningTime();

            KSBizLogger.log("[DALLERIA] get cert from signedData");
            int verifyOpt = 0;
            // The native option picks the check: 1 verifyPvdCRL, 2 verifyPvdOCSP, 3 verifyPvdRA, 4
            // verifyPvdCRLD, 5 verifyPvdConf, 6 verifyPvdLocalOCSP. 0 or any other value skips the
            // check. A negative option is an error.
            if ((verifyOpt = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
                this.p = verifyOpt;
                this.q = "verify() : getCertValidityOpt() returned : " + verifyOpt;
                return;
            }
            KSBizLogger.log("[DALLERIA] verifyOpt : " + verifyOpt);
            
            // Field 107 asks getCertInfo(int) for the certificate policy OID from o. The OID
            // decides which option set applies.
            String oid = this.getCertInfo(107);
            // getCertInfo resets p on entry, so this test sees only the OID lookup. A failure is
            // reported as -10441 with that lookup's message.
            if (this.getErrorCode() < 0) {
                this.p = -10441;
                this.q = "verify() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
                return;
            }
            KSBizLogger.log("[DALLERIA] verify Cert OID : " + oid);
            
            // certificates with these policy OIDs use their own validity option
            if (oid.equals("1.2.410.200005.1.1.1.10") ||
                    oid.equals("1.2.410.200005.1.1.8.11") ||
                    oid.equals("1.2.410.200005.1.1.8.12") ||
                    oid.equals("1.2.410.200005.1.1.8.13") ||
                    oid.equals("1.2.410.200005.1.1.6.10")) {
                int yesVerifyOpt = 0;
                // For the listed OIDs a separate native option applies: 1 verifyPvdCRL, 2
                // verifyPvdOCSP_yessignFinance, 3 verifyPvdCRLD. Other values skip the check.
                if ((yesVerifyOpt = KSBiz_v2_Native.getCertValidityOpt_yessignFinance()) < 0) {
                    this.p = yesVerifyOpt;
                    this.q = "verify() : getCertValidityOpt_yessignFinance() returned : " + yesVerifyOpt;
                    return;
                }
                
                if (yesVerifyOpt == 1) {
                    this.verifyPvdCRL(this.o);
                    // Each check reports only through p, so p < 0 after the call means the
                    // certificate failed and i stays false.
                    if (this.p < 0)
                        return;                 
                } else if (yesVerifyOpt == 2) {
                    this.verifyPvdOCSP_yessignFinance(this.o);
                    if (this.p < 0)
                        return;                    
                } else if(yesVerifyOpt == 3) {
                    
                    this.verifyPvdCRLD(this.o);
                    if (this.p < 0)
                        return;
                    
                }
                
            } else {
                
                if (verifyOpt == 1) {
                    this.verifyPvdCRL(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 2) {
                    this.verifyPvdOCSP(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 3) {
                    this.verifyPvdRA(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 4) {
                    this.verifyPvdCRLD(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 5) {
                    this.verifyPvdConf(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 6) {
                    this.verifyPvdLocalOCSP(this.o);
                    if (this.p < 0)
                        return;
                }
                
            }
            // Reached only after decoding, native verification, certificate extraction and the
            // chosen check have all succeeded.
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify() : input is null";
        }
    }
    
    
    /**
     * Detached form: the caller supplies the content separately and native code checks the
     * SignedData against it. The content is converted with getBytes() in the platform charset.
     * This form stores neither m nor A, and it uses options 1 to 5 with no OID branch and no
     * option 6.
     */
    public void verify(String signed, String content) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify() : RSLicense Check is failed";
                return;
            } 
        
        if (signed != null && signed.length() != 0) {
            byte[] signedData = null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(urlDecode(signed, this.h));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify() : Base64decode failed : " +
                ex.getMessage();
                return;
            }       
            
            
            // The platform charset decides the bytes that are checked, so the caller's text must
            // encode to exactly what was signed under that default.
            byte[] original = content.getBytes();
            
            // On success the native call returns the length used below to copy from the caller's
            // content. A negative value becomes p.
            if ((retCode = KSBiz_v2_Native.verifywithNoContent(signedData,signedData.length, original, original.length)) < 0) {
                this.p = retCode;
                this.q = "verify() : KSB_SignVerifywithNoContent() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify OK -  signedData");
            // The native result is used as a length into original, so k holds that many bytes of
            // the supplied content, converted with f and URL-decoded under h.
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(original, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify() :  arraycopy failed : " +
                    ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = urlDecode(toString(temp), this.h);
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify() :  urldecoding failed : " +
                    ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify() : arraycopy failed : " +
                ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify() : decodeSign_NoContent() returned : " + ke.getMessage();
                return;
            }
            // The signing time is not stored here, so getSigningTime keeps reporting whatever an
            // earlier verifier stored.
            this.o = ksbizTmp.getSignerCert();
            
            KSBizLogger.log("[DALLERIA] get cert from signedData");
            int verifyOpt = 0;
            if ((verifyOpt = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
                this.p = verifyOpt;
                this.q = "verify() : getCertValidityOpt() returned : " + verifyOpt;
                return;
            }
            KSBizLogger.log("[DALLERIA] verifyOpt : " + verifyOpt);

            if (verifyOpt == 1) {
                this.verifyPvdCRL(this.o);
                if (this.p < 0)
                    return;
            } else if (verifyOpt == 2) {
                this.verifyPvdOCSP(this.o);
                if (this.p < 0)
                    return;
            } else if (verifyOpt == 3) { 
                this.verifyPvdRA(this.o);
                if (this.p < 0)
                    return; 
            } else if (verifyOpt == 4) { 
                this.verifyPvdCRLD(this.o);
                if (this.p < 0)
                    return;               
            } else if (verifyOpt == 5) { 
                this.verifyPvdConf(this.o);
                if (this.p < 0)
                    return;               
            }
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify() : input is null";
        }
    }
    
    public void verify(byte[] signed) {
        byte[] encoded = null;
        this.p = 0;
        try {
            encoded = KSBizBase64.encode(signed);
        } catch (Exception ex) {
            this.p = -10309;
            this.q = "verify() : Base64encode failed : " + ex.getMessage();
            return;
        }
        // Re-encodes raw SignedData as Base64 and delegates to verify(String), which decodes it
        // again. Standard Base64 has no '-' or '_', so only padding and the h switch apply.
        this.verify(new String(encoded));
    }

    /**
     * Verification without any certificate validity check. It runs native verification, puts
     * content into k, copies the SignedData into n and stores the signer certificate in o and the
     * signing time in A. Error codes use the -10077 to -10080 range instead of verify's codes, and
     * m is not updated.
     */
    public void verifym(String signed) {
        int ret = 0;
        p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verifym() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            byte[] decoded = null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }

                int m = signed.length();

                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }

                decoded = KSBizBase64.decode(urlDecode(signed, this.h));
            } catch (Exception ex) {
                this.p = -10078;
                this.q = "verifym() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] tmp = new byte[decoded.length];
            // Same native verifier as verify. A negative result becomes p, and a positive one is
            // the content length.
            if ((ret = KSBiz_v2_Native.verify(tmp, decoded,decoded.length)) < 0) {
                this.p = ret;
                this.q = "verifym() : KSB_SignVerify() returned : " + ret;
                return;
            }

            if (ret > 0) {
                byte[] vec = new byte[ret];

                try {
                    System.arraycopy(tmp, 0, vec, 0, vec.length);
                } catch (Exception ex) {
                    this.p = -10080;
                    this.q = "verifym() : arraycopy failed : " + ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = urlDecode(toString(vec), this.h);
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verifym() : decoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (ret == 0) {
                this.k = "";
            }
            this.n = new byte[decoded.length];
            try {
                System.arraycopy(decoded, 0, this.n, 0,
                        this.n.length);
            } catch (Exception ex) {
                this.p = -10080;
                this.q = "verifym() : arraycopy failed : " +
                ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                ksbizTmp.decodeSign(decoded);
            } catch (KSBizException ke) {
                this.p = -10079;
                this.q = "verifym() : decodeSign() returned : " +
                ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            this.A = ksbizTmp.getSigningTime();
            this.i = true;
        } else {
            this.p = -10077;
            this.q = "verifym() : input is null";
        }
    }

    /**
     * Like verifym but with verify's error codes. The signing time A is not stored and no validity
     * check runs, so certificate status must be checked separately if needed.
     */
    public void verify_prv(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify_prv() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            byte[] signedData = null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(urlDecode(signed, this.h));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify_prv() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] content = new byte[signedData.length];
            if ((retCode = KSBiz_v2_Native.verify(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify_prv() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify_prv OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify_prv() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = urlDecode(toString(temp), this.h);
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify_prv() :  urldecoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify_prv() : arraycopy failed : " + ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();

            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify_prv() : decodeSign() returned : " + ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify_prv() : input is null";
        }
    }

    public void verify_PDF_PSS(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify_PDF_PSS() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            byte[] signedData = null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(urlDecode(signed, this.h));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify_PDF_PSS() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] content = new byte[signedData.length];
            // Uses the native PDF/PSS verifier. Its positive result is the length of the bytes
            // kept in B, not text in k.
            if ((retCode = KSBiz_v2_Native.verify_PDF_PSS(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify_PDF_PSS() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify_PDF_PSS OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify_PDF_PSS() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                // B is written only for a positive length, so a result of 0 leaves the previous B
                // in place.
                this.B = temp;
            }
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify_PDF_PSS() : arraycopy failed : " + ex.getMessage();
                return;
            }
            
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();

            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify_PDF_PSS() : decodeSign() returned : " + ke.getMessage();
                return;
            }

            this.o = ksbizTmp.getSignerCert();
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify_PDF_PSS() : input is null";
        }
    }


	/**
	 * <pre>
	 * 
	 * - Description
	 * Verify SignedData that carries no content.
	 * 
	 * </pre>
	 * 
	 * @param sBase64EncSignedData Base64 SignedData value
	 * 
	 */
	public void verify_noContent(String sBase64EncSignedData)
	{
		// Calls the native adobePDF verifier and keeps any returned bytes in B. It stores n and o
		// like verify_PDF_PSS, sets neither k nor A, and runs no validity check.
		byte[] baSignedData = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		int iRet = 0;

		p = 0;
		i = false;

		if (C == -1 && !D) {
			p = -10715;
			q = "verify_noContent() : RSLicense Check is failed";

			return;
		}

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {


			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				// Switch on the remainder: 3 adds one "=", 2 adds two and 1 adds three. A
				// remainder of 0 needs nothing.
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baSignedData = KSBizBase64.decode(urlDecode(isoStr, h));

			} catch (Exception e)
			{
				/*
				 * Base64 decode failed.
				 */
				p = -10081;
				q = "verify_noContent() : Base64decode failed : " + e.getMessage();
				return;
			}
			baTmp = new byte[baSignedData.length];
			// The native result is the length written to baTmp. 0 means there was nothing to copy,
			// and only a negative value is an error.
			iRet = KSBiz_v2_Native.verify_adobePDF (baTmp, baSignedData, baSignedData.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verify_adobePDF() : KSB_SignVerify_adobePDF() returned : " + iRet;
				return;
			}
			
			KSBizLogger.log("[KSBIZ] verify_noContent OK -  signedData");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verify_noContent() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				// B receives the exact-length copy for getPDFFileHashValue.
				this.B = baSignedContent;

			}

			this.n = new byte[baSignedData.length];
			try
			{
				System.arraycopy(baSignedData, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verify_adobePDF() : arraycopy failed : " + ex.getMessage();
				return;
			}

			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				kSignedData.decodeSign(baSignedData);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verify_adobePDF() : decodeSign() returned : " + ex.getMessage();
				return;
			}

			this.o = kSignedData.getSignerCert();

			i = true;

		} else
		{
			p = -10009;
			q = "verify_noContent() : input is null";
			return;
		}

	}

	/**
	 * 
	 * Verify smart banking SignedData.
	 * <p>
	 * <ul>
	 * <li> - License를 검증한다.
	 * <li> - SignedData를 검증한다.
	 * <li> - SignedContent를 추출한다.
	 * <li> - SignedContent를 디코딩한다.
	 * <li> - 디코딩된 SignedContent를 스트링객체로 변환한다.
	 * <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다.
	 * </ul>
	 * 
	 * @param sBase64EncSignedData
	 *            Base64 SignedData value
	 */
	public void verify_smartBank(String sBase64EncSignedData)
	{
		// Like verify, but it uses the native smart-bank verifier and parses the SignedData with
		// decodeSign_NoContent. The policy OID is fetched and logged, but the option switch is the
		// same for every OID and has no case 6.
		int iRet = 0;
		byte[] baPlain = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		int iVerifyOpt = -1;
		String sTmp = null;
		String sOidTmp = null;
		p = 0;
		this.i = false;

		/*
		 * verify license
		 */
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_smartBank() : RSLicense Check is failed";

			return;
		}

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {


			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baPlain = KSBizBase64.decode(urlDecode(isoStr, h));

			} catch (Exception e)
			{
				p = -10081;
				q = "verify_smartBank() : Base64decode failed : " + e.getMessage();
				return;
			}

			baTmp = new byte[baPlain.length];
			// Same contract as verify: negative on failure, otherwise the content length written
			// to baTmp.
			iRet = KSBiz_v2_Native.verify_smartBank (baTmp, baPlain, baPlain.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verify_smartBank() : KSB_SignVerify() returned : " + iRet;
				return;
			}

			KSBizLogger.log("[KSBIZ] verify_smartBank OK -  signedData");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verify_smartBank() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				this.m = baSignedContent;

				try
				{
					sTmp = urlDecode(toString(baSignedContent), h);
				}
				catch (KSBizException e1)
				{
					p = e1.getErrorCode();
					q = "verify_smartBank() :  urldecoding failed : " + e1.getMessage();
					return;
				}

				this.k = sTmp;
			}
			else if(iRet == 0)
			{
				this.k = "";
			}

			this.n = new byte[baPlain.length];
			try
			{
				System.arraycopy(baPlain, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verify_smartBank() : arraycopy failed : " + ex.getMessage();
				return;
			}
			
			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				// decodeSign_NoContent parses SignedData that carries no content. It still yields
				// the signer certificate and signing time read just below.
				kSignedData.decodeSign_NoContent(baPlain);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verify_smartBank() : decodeSign_NoContent() returned : " + ex.getMessage();
				return;
			}
			
			this.o = kSignedData.getSignerCert();

			this.A = kSignedData.getSigningTime();

			KSBizLogger.log("[KSBIZ] get cert from signedData");

			iVerifyOpt = KSBiz_v2_Native.getCertValidityOpt();
			if (iVerifyOpt < 0)
			{
				p = iVerifyOpt;
				q = "verify_smartBank() : getCertValidityOpt() returned : " + iVerifyOpt;
				return;
			}
			
			KSBizLogger.log("[KSBIZ] verifyOpt : " + iVerifyOpt);
			
			// 107 : certificate policy OID
			sOidTmp = this.getCertInfo(107);
			// getCertInfo(int) resets p on entry, so the code read right after it reflects only
			// that lookup.
			iRet = this.getErrorCode();
			if (iRet < 0)
			{
				p = -10441;
				q = "verify_smartBank() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
				return;
			}
			KSBizLogger.log("[KSBIZ] verify_smartBank Cert OID : " + sOidTmp);
			
			
			if(iVerifyOpt == 1)
			{
				verifyPvdCRL(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 2)
			{
				verifyPvdOCSP(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 3)
			{
				verifyPvdRA(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 4)
			{
				verifyPvdCRLD(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iVerifyOpt == 5)
			{
				verifyPvdConf(this.o);
				
				if(p<0)
				{
					return;
				}
			}

			this.i = true;

		} else
		{
			p = -10009;
			q = "verify_smartBank() : input is null";
			return;
		}
	}
	

	/**
	 * 
	 * Verify SignedData, checking certificate validity as configured by environment variables.
	 * <p>
	 * <ul>
	 *  <li> - SignedData를 검증한다.
	 *  <li> - SignedContent를 추출한다.
	 *  <li> - SignedContent를 디코딩한다.
	 *  <li> - 디코딩된 SignedContent를 스트링객체로 변환한다.
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignedData
	 *            Base64 SignedData value
	 * @param iSvrType 0 : login, 1 : sign, 2 : VID
	 */
	public void verifyEnvoption(String sBase64EncSignedData,int iSvrType)
	{
		// Same decoding and native verification as verify, but the validity check is taken from
		// environment variables keyed by iSvrType (0 login, 1 sign, 2 VID) and by whether the
		// signer OID is one of the five listed. Only options 1 (verifyPvdConf_env) and 2
		// (verifyPvdLocalOCSP_Env) run a check, and any other parsed number acts as 0. There is no
		// license gate.
		int iRet = 0;
		byte[] baPlain = null;
		byte[] baSignedContent = null;
		byte[] baTmp = null;
		String sTmp = null;
		String sOidTmp = null;
		p = 0;
		this.i = false;

		if (sBase64EncSignedData != null && sBase64EncSignedData.length() != 0) {


			try {
				// URL-safe Base64 to standard Base64
				if (sBase64EncSignedData.indexOf('-') != -1 || sBase64EncSignedData.indexOf('_') != -1) {
					sBase64EncSignedData = sBase64EncSignedData.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = sBase64EncSignedData;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				baPlain = KSBizBase64.decode(urlDecode(isoStr, h));

			} catch (Exception e)
			{
				p = -10081;
				q = "verifyEnvoption() : Base64decode failed : " + e.getMessage();
				return;
			}

			baTmp = new byte[baPlain.length];
			iRet = KSBiz_v2_Native.verify (baTmp, baPlain, baPlain.length);
			if (iRet < 0)
			{
				p = iRet;
				q = "verifyEnvoption() : KSB_SignVerify() returned : " + iRet;
				return;
			}

			KSBizLogger.log("[KSBIZ] verifyEnvoption OK.");

			if (iRet > 0)
			{
				baSignedContent = new byte[iRet];
				try
				{
					System.arraycopy(baTmp, 0, baSignedContent, 0, baSignedContent.length);
				}
				catch (Exception ex)
				{
					p = -10060;
					q = "verifyEnvoption() :  arraycopy failed : " + ex.getMessage();
					return;
				}

				this.m = baSignedContent;

				try
				{
					sTmp = urlDecode(toString(baSignedContent), h);
				}
				catch (KSBizException e1)
				{
					p = e1.getErrorCode();
					q = "verifyEnvoption() :  urldecoding failed : " + e1.getMessage();
					return;
				}

				this.k = sTmp;
			}
			else if(iRet == 0)
			{
				this.k = "";
			}

			this.n = new byte[baPlain.length];
			try
			{
				System.arraycopy(baPlain, 0, this.n, 0, this.n.length);
			}
			catch (Exception ex)
			{
				p = -10060;
				q = "verifyEnvoption() : arraycopy failed : " + ex.getMessage();
				return;
			}
			
			KSBizPkcs7SignedData kSignedData = new KSBizPkcs7SignedData();
			try
			{
				kSignedData.decodeSign(baPlain);
			}
			catch (KSBizException ex)
			{
				p = -10069;
				q = "verifyEnvoption() : decodeSign() returned : " + ex.getMessage();
				return;
			}

			this.o = kSignedData.getSignerCert();

			this.A = kSignedData.getSigningTime();

			KSBizLogger.log("[KSBIZ] get cert from signedData");

			
			
			// 107 : certificate policy OID
			sOidTmp = this.getCertInfo(107);
			iRet = this.getErrorCode();
			if (iRet < 0)
			{
				p = -10441;
				q = "verifyEnvoption() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
				return;
			}
			KSBizLogger.log ("[KSBIZ] verifyEnvoption Cert OID : " + sOidTmp);
			
			// When the OID is none of the five, the general variables are read. The else branch
			// reads the variables with the SDK suffix.
			if (    !sOidTmp.equals("1.2.410.200005.1.1.1.10")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.11")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.12")
				 && !sOidTmp.equals("1.2.410.200005.1.1.8.13")
				 && !sOidTmp.equals("1.2.410.200005.1.1.6.10")
				) {
				int iVerifyOpt = -1;
				
				if (iSvrType == 0)
				{
					try {
						// An unset variable yields null, and Integer.parseInt(null) throws
						// NumberFormatException. A missing variable is therefore reported with the
						// same code as a non-numeric one, here -10445.
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYLOGINCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10445;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYLOGINCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else if ( iSvrType == 1)
				{
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYSIGNCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10446;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYSIGNCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else if ( iSvrType == 2)
				{
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYVIDCERTCHECK"));
					} catch (NumberFormatException ex) {
						p = -10447;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYVIDCERTCHECK) failed returned : " + ex.getMessage();
						return; 
					}
				}
				else 
				{
					p = -10451;
					q = "verifyEnvoption() : Invalid Type";
					return;
				}
				// unknown options fall back to 0
				if ( iVerifyOpt != 0
					 && iVerifyOpt != 1     
					 && iVerifyOpt != 2
					) {
					iVerifyOpt = 0;
				}
				
				if(iVerifyOpt == 1)  {
					verifyPvdConf_env(this.o);
					if(p<0){
						return;
					}
				}
				else if(iVerifyOpt == 2) {
					verifyPvdLocalOCSP_Env(this.o);
					if(p<0){
						return;
					}
				}
			}
			else // certificates issued through the yessign SDK
			{				
				// SDK branch: login and sign read their own variables with codes -10448 and
				// -10449. VID adds the OID rule below.
				int iVerifyOpt = -1;
				if (iSvrType == 0) {
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYLOGINCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10448;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYLOGINCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				} 
				else if (iSvrType == 1) {
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYSIGNCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10449;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYSIGNCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				}
				else if (iSvrType == 2)
				{
					System.out.println("verifyEnvoption() : VID - YESSIGNSDK");
					// For VID in this branch, the first listed OID is rejected with -10456 before
					// the environment variable is read. The other four continue.
					if(sOidTmp.equals("1.2.410.200005.1.1.1.10"))
					{
						p = -10456;
						q = "verifyEnvoption() : VERIFYENVOPTION_VIDCHECK_ONLY_SUPPORT_YESSIGNSDKCERT_BUSINESS" ;
						return; 
					}
					
					try {
						iVerifyOpt = Integer.parseInt(System.getenv("KSBIZCONF_VERIFYVIDCERTCHECK_YESSIGNSDK"));
						
					} catch (NumberFormatException ex) {
						p = -10457;
						q = "verifyEnvoption() : getEnv(KSBIZCONF_VERIFYVIDCERTCHECK_YESSIGNSDK) failed returned : "
								+ ex.getMessage();
						return; 
					} 
				}
				else 
				{
					p = -10451;
					q = "verifyEnvoption() : Invalid Type for yessignCert";
					return;
				}
				// unknown options fall back to 0
				if ( iVerifyOpt != 0
					 && iVerifyOpt != 1     
					 && iVerifyOpt != 2
					) {
					iVerifyOpt = 0;
				}
				
				if(iVerifyOpt == 1)  {
					verifyPvdConf_env(this.o);
					if(p<0){
						return;
					}
				}
				else if(iVerifyOpt == 2) {
					verifyPvdLocalOCSP_Env(this.o);
					if(p<0){
						return;
					}
				}
			}

			// Reached only when the chosen environment option either skipped the check or passed
			// it.
			this.i = true;
		} else
		{
			p = -10009;
			q = "verifyEnvoption() : input is null";
			return;
		}
	}
	
	
/**
	 * 
	 * Verify PKCS#1 signature
	 * <p>
	 * <ul>
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignature
	 *            Base64 Signed value
	 * @param sSrcMsg Source message
	 * @param sPubKeyPEM public key
	 */
 
	public void verifyPKCS1(String sBase64EncSignature, String sSrcMsg, String sPubKeyPEM)
	{
		// Delegates with charset 0, so the message is converted with the platform default.
		verifyPKCS1(sBase64EncSignature,sSrcMsg,sPubKeyPEM,0);
	}

	/**
	 * Verifies a raw PKCS#1 signature over sSrcMsg with a PEM-encoded certificate or key. A
	 * "|rsaEncryption" or "|rsaPSS" suffix on the signature selects signing type 1 or 2, and no
	 * suffix or an unknown name leaves 0. Only a native result of 0 stores the decoded PEM in o
	 * and the message in k, and then the configured check runs on o.
	 */
	public void verifyPKCS1(String sBase64EncSignature, String sSrcMsg, String sPubKeyPEM, int iCharSet)
	{
		int iRet = 0;
		int iCertValidityOpt = 0;
		byte[] baSignature = null;
		byte[] baSrcMsg = null;
		byte[] baPubKeyPEM = null;

		p = 0;
		this.i = false;

		if (C == -1 && !D) {
			p = -10715;
			q = "verifyPKCS1() : RSLicense Check is failed";

			return;
		}

		if (sSrcMsg != null && sSrcMsg.length() != 0 && sBase64EncSignature != null && sBase64EncSignature.length() != 0
				&& sPubKeyPEM != null && sPubKeyPEM.length() != 0) {
			
			// input is "signature" or "signature|signatureType"
			String signatureType = "";
	        // The signature may carry a signing-type suffix after '|'. The split below separates
	        // the two parts before decoding.
	        String signature = "";
	        int signingType = 0; // 0 : default, 1 : rsaEncryption, 2 : rsaPSS
	        
	        if(sBase64EncSignature.lastIndexOf("|")>=0)
	        {	
	        	// Only the first two tokens are used. For example, "QUJD|rsaPSS" gives signature
	        	// QUJD and type 2, and a third field would be ignored.
	        	StringTokenizer strToken = new StringTokenizer(sBase64EncSignature, "|");
	            signature = strToken.nextToken();
	            signatureType = strToken.nextToken();
	            
	            if(signatureType.equalsIgnoreCase("rsaEncryption"))
	            	signingType = 1;
	            else if(signatureType.equalsIgnoreCase("rsaPSS"))
	            	signingType = 2;
	        }
	        else
	        {
	        	signature = sBase64EncSignature;
	        }


			try
			{
				// URL-safe Base64 to standard Base64
				if (signature.indexOf('-') != -1 || signature.indexOf('_') != -1) {
					signature = signature.replaceAll("-", "+").replaceAll("_", "/");
				}

				String isoStr = signature;
				int len = isoStr.length();
				int mod_remain = len % 4;
				switch (mod_remain) {
				case 3:
					isoStr += "=";
					break;
				case 2:
					isoStr += "==";
					break;
				case 1:
					isoStr += "===";
					break;
				}

				// The signature is not URL-decoded here, unlike the SignedData verifiers. Only the
				// alphabet swap and padding are applied.
				baSignature = KSBizBase64.decode(isoStr);
				// KSBizPem.decode removes the PEM armour and Base64. Its failure shares -10301
				// with the signature decode.
				baPubKeyPEM = KSBizPem.decode(sPubKeyPEM);
			} catch (Exception e)
			{
				p = -10301;
				q = "verifyPKCS1() : Base64decode failed : " + e.getMessage();
				return;
			}

			// 1 means EUC-KR, 2 UTF-8 and anything else the platform default. The bytes must equal
			// exactly what was signed.
			if(iCharSet == 1)
			{
				try {
					baSrcMsg = sSrcMsg.getBytes("EUC-KR");
				} catch (UnsupportedEncodingException e) {
					p = -10304;
					q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
					return;
				}
			}
			else if(iCharSet == 2)
			{
				try {
					baSrcMsg = sSrcMsg.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					p = -10304;
					q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
					return;
				}
			}
			else
			{
				baSrcMsg = sSrcMsg.getBytes();
			}
			
			// Native verification receives the decoded signature, the message bytes, the decoded
			// PEM and signing type 0, 1 or 2. A negative result is the error code.
			iRet = KSBiz_v2_Native.verifyPKCS1WithAlg(baSignature, baSignature.length, baSrcMsg, baSrcMsg.length, baPubKeyPEM, baPubKeyPEM.length, signingType);
			if (iRet < 0)
			{
				p = iRet;
				q = "verifyPKCS1() : KSB_SignVerify() returned : " + iRet;
				return;
			} 
			
			// Only a result of exactly 0 stores o and k, so the validity check below runs on the
			// key material just verified.
			if(iRet == 0)
			{
				try
				{
					this.o = new byte[baPubKeyPEM.length];
					System.arraycopy(baPubKeyPEM, 0, this.o, 0, baPubKeyPEM.length);
				}
				catch (Exception ex)
				{
					p = -10302;
					q = "verifyPKCS1() :  arraycopy failed : " + ex.getMessage();
					return;
				}				
				
				this.k = sSrcMsg;
			}
			
			// Same option numbering as verify, without option 6. A negative option becomes p.
			iCertValidityOpt = KSBiz_v2_Native.getCertValidityOpt();
					
			if (iCertValidityOpt < 0)
			{
				p = iCertValidityOpt;
				q = "verifyPKCS1() : getCertValidityOpt() returned : " + iCertValidityOpt;
				return;
			}
		
			if(iCertValidityOpt == 1)
			{
				verifyPvdCRL(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 2)
			{
				verifyPvdOCSP(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 3)
			{
				verifyPvdRA(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 4)
			{
				verifyPvdCRLD(this.o);
				
				if(p<0)
				{
					return;
				}
			}
			else if(iCertValidityOpt == 5)
			{
				verifyPvdConf(this.o);
				
				if(p<0)
				{
					return;
				}
			}
				
			this.i = true;
		}
		else
		{
			p = -10300;
			q = "verifyPKCS1() : input is null";
			return;
		}
	}
	
	/**
	 * 
	 * Verify PKCS#1 multi signature
	 * <p>
	 * <ul>
	 *  <li> - 기본적으로 모든 에러코드는 음수값으로 설정된다. 
	 * </ul>
	 * 
	 * @param sBase64EncSignature
	 *            Base64 Signature value
	 * @param sSrcMsg plain data
	 * @param sRSAHash public key List
	 */
	public void verifyPKCS1m(String sBase64EncSignature, String sSrcMsg, String sRSAHash)
	{
		// Delegates with encoding 0, so the message is converted with the platform default.
		verifyPKCS1m(sBase64EncSignature,sSrcMsg,sRSAHash,0);
	}


    /**
     * Same parsing and verification as verifyPKCS1, but no certificate validity check runs. On
     * success i is set without any status lookup, and error messages still name verifyPKCS1.
     */
    public void verifyPKCS1m(String signatureOrg, String data, String certPem, int encoding) {

        p = 0;
        i = false;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPKCS1m() : RSLicense Check is failed";
            return;
        }
        if (data == null || data.length() == 0 || signatureOrg == null || signatureOrg.length() == 0 || certPem == null
                || certPem.length() == 0) {
            p = -10300;
            q = "verifyPKCS1() : input is null";
            return;
        }

        String signature = signatureOrg;
        int flag = 0;

        // "signature|algorithm" selects the padding scheme
        int ii = signature.lastIndexOf("|");
        // A '|' anywhere in the text triggers the split. Only the two names below change the type
        // from 0.
        if (ii >= 0) {
            StringTokenizer st = new StringTokenizer(signature, "|");
            signature = st.nextToken();
            String algb64 = st.nextToken();
            if (algb64.equalsIgnoreCase("rsaEncryption")) {
                flag = 1;
            } else if (algb64.equalsIgnoreCase("rsaPSS")) {
                flag = 2;
            }
        }


        int ret;
        byte[] signD;
        try {
            // accept URL-safe Base64 and missing padding
            if ((signature.indexOf('-') != -1) || (signature.indexOf('_') != -1)) {
                signature = signature.replaceAll("-", "+").replaceAll("_", "/");
            }

            int pad = signature.length() % 4;
            if (pad == 1) {
                signature = signature.concat("===");
            } else if (pad == 2) {
                signature = signature.concat("==");
            } else if (pad == 3) {
                signature = signature.concat("=");
            }

            // Signature decoding failures report -10301 with a "_signD" message suffix.
            // Certificate decoding below uses the same code with "_cert".
            signD = KSBizBase64.decode(signature);
        } catch (Exception e) {
            p = -10301;
            q = "verifyPKCS1() : Base64decode failed_signD : " + e.getMessage();
            return;
        }

        byte[] certD;
        try {
            // certPem must be PEM text. Its decoded bytes are both the verification key input and
            // the value stored in o.
            certD = KSBizPem.decode(certPem);

        } catch (Exception e) {
            p = -10301;
            q = "verifyPKCS1() : Base64decode failed_cert : " + e.getMessage();
            return;
        }
        byte[] dataBuf = null;

        if (encoding == 1) {
            try {
                dataBuf = data.getBytes("EUC-KR");
            } catch (UnsupportedEncodingException e) {
                p = -10304;
                q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
                return;
            }
        } else if (encoding == 2) {

            try {
                dataBuf = data.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                p = -10304;
                q = "verifyPKCS1() : UnsupportedEncodingException failed : " + e.getMessage();
                return;
            }

        } else {
            dataBuf = data.getBytes();
        }

        // A return of 0 stores o and k. A positive value still sets i without storing them.
        ret = KSBiz_v2_Native.verifyPKCS1WithAlg(signD, signD.length, dataBuf, dataBuf.length, certD, certD.length,
                flag);
        if (ret < 0) {
            p = ret;
            q = "verifyPKCS1() : KSB_SignVerify() returned : " + ret;
            return;
        }

        if (ret == 0) {

            try {
                o = new byte[certD.length];
                System.arraycopy(certD, 0, o, 0, certD.length);
            } catch (Exception e) {
                p = -10302;
                q = "verifyPKCS1() :  arraycopy failed : " + e.getMessage();
                return;
            }

            k = data;
        }
        i = true;
    }

    /**
     * Verifies a PSS signature, with the type fixed at 2, over hex-decoded data instead of text.
     * No certificate validity check runs.
     */
    public void verifyPKCS1m_PDF_PSS(String signature, String data, String certPem) {

        p = 0;
        i = false;
        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPKCS1m_PDF_PSS() : RSLicense Check is failed";
            return;
        }
        if (data == null || data.length() == 0 || signature == null || signature.length() == 0 || certPem == null
                || certPem.length() == 0) {
            p = -10300;
            q = "verifyPKCS1() : input is null";
            return;
        }
        int flag = 2;

        int ret;

        byte[] signD;
        try {
            // accept URL-safe Base64 and missing padding
            if ((signature.indexOf('-') != -1) || (signature.indexOf('_') != -1)) {
                signature = signature.replaceAll("-", "+").replaceAll("_", "/");
            }

            int pad = signature.length() % 4;
            if (pad == 1) {
                signature = signature.concat("===");
            } else if (pad == 2) {
                signature = signature.concat("==");
            } else if (pad == 3) {
                signature = signature.concat("=");
            }
            signD = KSBizBase64.decode(signature);
        } catch (Exception e) {
            p = -10301;
            q = "verifyPKCS1() : Base64decode failed_signD : " + e.getMessage();
            return;
        }

        byte[] certD;
        try {
            certD = KSBizPem.decode(certPem);

        } catch (Exception e) {
            p = -10301;
            q = "verifyPKCS1() : Base64decode failed_cert : " + e.getMessage();
            return;
        }
        // Each pair of hex digits becomes one byte; for example, "0A1B" becomes the two bytes 0x0A
        // 0x1B. The result is then printed through the debug helper.
        byte[] inputSet = KSBizHex.decode(data);
        KSBizDebug.printHex("inputSet", inputSet);

        // A separate PDF/PSS native entry point is used with the same argument order as
        // verifyPKCS1WithAlg.
        ret = KSBiz_v2_Native.verifyPKCS1WithAlg_PDF_PSS(signD, signD.length, inputSet, inputSet.length, certD,
                certD.length, flag);
        if (ret < 0) {
            p = ret;
            q = "verifyPKCS1() : KSB_SignVerify() returned : " + ret;
            return;
        }
        if (ret == 0) {

            try {
                o = new byte[certD.length];
                System.arraycopy(certD, 0, o, 0, certD.length);
            } catch (Exception e) {
                p = -10302;
                q = "verifyPKCS1() :  arraycopy failed : " + e.getMessage();
                return;
            }
            k = data;
        }
        i = true;
    }

    /**
     * Builds PDF authenticated attributes natively from a 32-byte value and a 14-character signId.
     * Any other size returns -10439.
     */
    public String makePDFauthAttr(byte[] inputSet, String signId) {

        p = 0;
        int ret;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "makePDFauthAttr() : RSLicense Check is failed";
            return "";
        }

        // Exact sizes are required, so a 33-byte value or a 13-character signId is rejected before
        // the native call.
        if (inputSet == null || inputSet.length != 32 || signId == null || signId.length() != 14) {
            p = -10439;
            q = "makePDFauthAttr() : input is null";
            return "";
        }

        // The attribute set must fit in 1024 bytes, and the native result is its length.
        byte[] pdfAttr = new byte[1024];
        ret = KSBiz_v2_Native.makePDFauthAttr(pdfAttr, inputSet, inputSet.length, signId);
        if (ret < 0) {
            p = ret;
            q = "makePDFauthAttr() : KSB_P1_makePDFauthAttr() returned : " + ret;
            return "";
        }

        byte[] PDFattr = new byte[ret];
        try {
            System.arraycopy(pdfAttr, 0, PDFattr, 0, ret);
        } catch (Exception e) {
            p = -10057;
            q = "makePDFauthAttr() : arraycopy failed : " + e.getMessage();
            return "";
        }

        // Returned as uppercase hex, so a 300-byte attribute set becomes 600 characters.
        return KSBizHex.encodeUpper(PDFattr);
    }

    /**
     * Takes text of any length, encodes it as UTF-8 and uses a separate native entry point. signId
     * must still be 14 characters.
     */
    public String makePDFauthAttr(String stringSet, String signId) {

        p = 0;
        int ret;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "makePDFauthAttr() : RSLicense Check is failed";
            return "";
        }

        if (stringSet == null || stringSet.length() == 0 || signId == null || signId.length() != 14) {
            p = -10439;
            q = "makePDFauthAttr() : input is null";
            return "";
        }
        byte[] inputSet;
        try {
            inputSet = stringSet.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            p = -10304;
            q = "makePDFauthAttr() : UnsupportedEncodingException failed : " + e.getMessage();
            return "";
        }

        byte[] pdfAttr = new byte[1024];
        ret = KSBiz_v2_Native.makePDFauthAttr_str(pdfAttr, inputSet, inputSet.length, signId);
        if (ret < 0) {
            p = ret;
            q = "makePDFauthAttr() : KSB_P1_makePDFauthAttr() returned : " + ret;
            return "";
        }

        byte[] PDFattr = new byte[ret];
        try {
            System.arraycopy(pdfAttr, 0, PDFattr, 0, ret);
        } catch (Exception e) {
            p = -10057;
            q = "makePDFauthAttr() : arraycopy failed : " + e.getMessage();
            return "";
        }

        return KSBizHex.encodeUpper(PDFattr);
    }

    /**
     * Runs the validity check that the native option selects, on a DER certificate. Options 1 to 5
     * map to the same methods as in verify. Option 0 or any other value is an error here (-10076),
     * whereas verify treats such values as no check.
     */
    public void verifyPvd(byte[] certD) {

        int ret;

        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvd() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvd() : cert is null";
            return;
        }

        // the native configuration selects the validation method
        ret = KSBiz_v2_Native.getCertValidityOpt();
        // A negative option is passed back as p without running any check.
        if (ret < 0) {
            p = ret;
            q = "verifyPvd() : getCertValidityOpt() returned : " + ret;
            return;
        }

        if (ret == 1) {

            verifyPvdCRL(certD);

        } else if (ret == 2) {

            verifyPvdOCSP(certD);

        } else if (ret == 3) {

            verifyPvdRA(certD);

        } else if (ret == 4) {

            verifyPvdCRLD(certD);

        } else if (ret == 5) {

            verifyPvdConf(certD);

        } else {
            p = -10076;
            q = "verifyPvd() : option is 0";
            return;
        }
    }

    /**
     * PEM form: it decodes, runs the check, and only on success stores a copy of the certificate
     * in o for getCertInfo(int). It does not set i, so getSignedCert still depends on an earlier
     * verification.
     */
    public void verifyPvd(String certPem) {

        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvd() : RSLicense Check is failed";
            return;
        }

        if (certPem == null || certPem.length() == 0) {
            p = -10074;
            q = "verifyPvd() : cert is null";
            return;
        }

        byte[] certD;
        try {
            certD = KSBizPem.decode(certPem);
        } catch (Exception e) {
            p = -10226;
            q = "verifyPvd() : Base64decode failed : " + e.getMessage();
            return;
        }

        // verifyPvd(byte[]) resets p and sets it on failure, so the copy into o happens only when
        // p is not negative.
        verifyPvd(certD);
        if (p < 0)
            return;

        try {
            o = new byte[certD.length];
            System.arraycopy(certD, 0, o, 0, certD.length);
        } catch (Exception e) {
            p = -10071;
            q = "verifyPvd() :  arraycopy failed : " + e.getMessage();
            return;
        }
    }

    /**
     * Reads the OCSP server address and port from native configuration and asks KSBizOCSPVerifier
     * about the certificate. Any verifier exception sets p to its code, and the status value the
     * verifier returns is discarded.
     */
    public void verifyPvdOCSP(byte[] certD) {

        p = 0;
        int ret = 0;

        byte[] ocspIP = new byte[128];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdOCSP() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdOCSP() : cert is null";
            return;
        }

        // The native call fills a 128-byte buffer and returns the address length. 0 or less is
        // failure.
        ret = KSBiz_v2_Native.getOCSPIp(ocspIP);
        if (ret <= 0) {
            p = ret;
            q = "verifyPvdOCSP() : getOCSPIp() returned : " + ret;
            return;
        }

        String ip = new String(ocspIP);

        // Only a negative port is an error. 0 is passed on to the verifier unchanged.
        int port = KSBiz_v2_Native.getOCSPPort();
        if (port < 0) {
            p = port;
            q = "verifyPvdOCSP() : getOCSPPort() returned : " + port;
            return;
        }

        KSBizOCSPVerifier kv = new KSBizOCSPVerifier();
        try {
            kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP() : verifyPVD() returned : " + e.getMessage();
            return;

        }
    }

    /**
     * Same check with the caller supplying the OCSP address and port, so native configuration is
     * not consulted.
     */
    public void verifyPvdOCSP(byte[] certD, String ip, int port) {

        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdOCSP() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdOCSP() : cert is null";
            return;
        }

        KSBizOCSPVerifier kv = new KSBizOCSPVerifier();
        try {
            kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP() : verifyPVD() returned : " + e.getMessage();
            return;

        }
    }

    /**
     * Returns the verifier's status value instead of only setting p. It returns -1 for a missing
     * certificate or a verifier exception, and 0 with p = -10715 when the license gate fails.
     * Callers must read p to tell a gate failure from a status of 0.
     */
    public int verifyPvdOCSP_Ex(byte[] certD, String ip, int port) {

        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdOCSP_Ex() : RSLicense Check is failed";
            return 0;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdOCSP() : cert is null";
            return -1;
        }

        KSBizOCSPVerifier kv = new KSBizOCSPVerifier();
        int certState = 0;
        try {
            // The verifier's return value is the status passed back to the caller unchanged.
            certState = kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP() : verifyPVD() returned : " + e.getMessage();
            return -1;

        }

        return certState;
    }

    /**
     * Takes the OCSP host from KSBIZCONF_OCSPDIP, using only the part before the first '/', and
     * the port from KSBIZCONF_OCSPDPORT. Both must be set, and the port must be numeric; otherwise
     * parseUrl or parseInt throws an unchecked exception out of this method.
     */
    public int verifyPvdOCSP_Env(byte[] certD) {

        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdOCSP_Env() : RSLicense Check is failed";
            return 0;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdOCSP_Env() : cert is null";
            return -1;
        }

        // OCSP server address and port come from the environment
        String sURL = System.getenv("KSBIZCONF_OCSPDIP");
        // parseUrl keeps only the first path segment, so "ocsp.host:port/path" would pass
        // "ocsp.host:port" as the host.
        String[] urlParts = parseUrl(sURL);
        String ip = urlParts[0];

        String port_str = System.getenv("KSBIZCONF_OCSPDPORT");

        // trim allows spaces around the value, so " 8080 " parses as 8080.
        int port = (Integer.parseInt(port_str.trim()));

        KSBizOCSPVerifier kv = new KSBizOCSPVerifier();
        int certState = 0;
        try {
            certState = kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP_Env() : verifyPVD() returned : " + e.getMessage();
            return -1;
        }

        return certState;
    }

    // splits "host/path..." into the host and the remaining path
    public static String[] parseUrl(String oldUrl) {
        // Splits on '/' and returns {first token, rest}. For example, "host/a/b" gives {"host",
        // "/a/b"}, and a value with no slash gives {value, "/"}. Repeated slashes collapse because
        // StringTokenizer skips empty tokens.
        final String DIR_SEPARATOR = "/";
        StringTokenizer st = new StringTokenizer(oldUrl, DIR_SEPARATOR);
        String[] outStr = new String[2];
        outStr[0] = st.nextToken();
        outStr[1] = "";

        if (st.countTokens() == 0) {
            outStr[1] = DIR_SEPARATOR;
        }

        while (st.hasMoreElements()) {
            outStr[1] += DIR_SEPARATOR + st.nextToken();
        }
        return outStr;
    }

    /**
     * Same as verifyPvdOCSP but reads a separate native address and port. verify and
     * processMydataToCA use it for the listed finance-policy OIDs.
     */
    public void verifyPvdOCSP_yessignFinance(byte[] certD) {

        p = 0;
        int ret = 0;

        byte[] ocspIP = new byte[128];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdOCSP_yessignFinance() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdOCSP_yessignFinance() : cert is null";
            return;
        }

        ret = KSBiz_v2_Native.getOCSPIp_yessignFinance(ocspIP);
        if (ret <= 0) {
            p = ret;
            q = "verifyPvdOCSP_yessignFinance() : getOCSPIp_yessignFinance() returned : " + ret;
            return;
        }

        String ip = new String(ocspIP);

        int port = KSBiz_v2_Native.getOCSPPort_yessignFinance();
        if (port < 0) {
            p = port;
            q = "verifyPvdOCSP_yessignFinance() : getOCSPPort_yessignFinance() returned : " + port;
            return;
        }

        KSBizOCSPVerifier kv = new KSBizOCSPVerifier();
        try {
            kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP_yessignFinance() : verifyPVD() returned : " + e.getMessage();
            return;
        }
    }

    /**
     * Local CRL check. The native certificate-store path, up to 512 bytes, is converted with the
     * instance charset and handed to KSBizCRLVerifier. Both the general and the revocation
     * exception set p from their own code, so the caller tells them apart by the code alone.
     */
    public void verifyPvdCRL(byte[] certD) {

        p = 0;
        int ret = 0;

        byte[] certPath = new byte[512];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdCRL() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdCRL() : cert is null";
            return;
        }

        // The store path length is returned, and the bytes are copied into an exact-size array so
        // toString sees no trailing zeros.
        ret = KSBiz_v2_Native.getCertStorePath(certPath);
        if (ret <= 0) {
            p = ret;
            q = "verifyPvdCRL() : getCertStorePath() returned : " + ret;
            return;
        }

        byte[] storePath = new byte[ret];

        try {
            System.arraycopy(certPath, 0, storePath, 0, ret);
        } catch (Exception e) {
            p = -10071;
            q = "verifyPvdCRL() : arraycopy failed : " + e.getMessage();
            return;
        }

        String strStorePath;
        try {
            strStorePath = toString(storePath);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdCRL() : toString failed : " + e.getMessage();
            return;
        }

        // The verifier is created per call with the store path, so a changed path takes effect on
        // the next check.
        KSBizCRLVerifier kv = new KSBizCRLVerifier(strStorePath);
        try {
            kv.verifyPVD(certD);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdCRL() : verifyPVD() returned : " + e.getMessage();
            return;

        } catch (KSBizRevokedException e) {
            p = e.getErrorCode();
            q = "verifyPvdCRL() : verifyPVD() returned : " + e.getMessage();
            return;
        }
    }

    /**
     * Same flow as verifyPvdCRL, using KSBizCRLVerifierConf on the same store path.
     */
    public void verifyPvdConf(byte[] certD) {

        p = 0;
        int ret = 0;

        byte[] certPath = new byte[512];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyPvdConf() : RSLicense Check is failed";
            return;
        }

        if (certD == null || certD.length == 0) {
            p = -10074;
            q = "verifyPvdConf() : cert is null";
            return;
        }

        ret = KSBiz_v2_Native.getCertStorePath(certPath);
        if (ret <= 0) {
            p = ret;
            q = "verifyPvdConf() : getCertStorePath() returned : " + ret;
            return;
        }

        byte[] storePath = new byte[ret];

        try {
            System.arraycopy(certPath, 0, storePath, 0, ret);
        } catch (Exception e) {
            p = -10071;
            q = "verifyPvdConf() : arraycopy failed : " + e.getMessage();
            return;
        }

        String strStorePath;
        try {
            strStorePath = toString(storePath);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdConf() : toString failed : " + e.getMessage();
            return;
        }

        KSBizCRLVerifierConf kv = new KSBizCRLVerifierConf(strStorePath);
        try {
            kv.verifyPVD(certD);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdConf() : verifyPVD() returned : " + e.getMessage();
            return;

        } catch (KSBizRevokedException e) {
            p = e.getErrorCode();
            q = "verifyPvdConf() : verifyPVD() returned : " + e.getMessage();
            return;
        }
    }



    /**
     * Same as verifyPvdConf but calls verifyPVD_env on the verifier. Written with nested branches,
     * most error paths fall through to the end instead of returning.
     */
    public void verifyPvdConf_env(byte[] certBytes_) {
        this.p = 0;
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdConf_env() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdConf_env() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = toString(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : toString failed : " + e.getMessage());
                        return;
                    }
                    KSBizCRLVerifierConf crlV = new KSBizCRLVerifierConf(cert);
                    try {
                        crlV.verifyPVD_env(certBytes_);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : verifyPVD() returned : " + e.getMessage());
                    } catch (KSBizRevokedException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : verifyPVD() returned : " + e.getMessage());
                    }
                }
            } else {
                this.p = -10074;
                this.q = "verifyPvdConf_env() : cert is null";
            }
        } else {
            this.p = -10715;
            this.q = "verifyPvdConf_env() : RSLicense Check is failed";
        }
    }

    /**
     * CRL check through a daemon. It needs the store path plus the native CRL daemon address and
     * port. Three exception types, including the daemon-specific one, all end up in p.
     */
    public void verifyPvdCRLD(byte[] certBytes_) {
        this.p = 0;
        byte[] ip = new byte[128];
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;
        String crdip = null;
        int crdport = 0;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdCRL() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdCRL() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = toString(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdCRL() : toString failed : " + e.getMessage());
                        return;
                    }
                    // getCRLIp fills a 128-byte buffer and returns the address length. 0 or less
                    // is an error.
                    size = KSBiz_v2_Native.getCRLIp(ip);
                    if (size <= 0) {
                        this.p = size;
                        this.q = ("verifyPvdCRLD() : getCRLIp() returned : " + size);
                    } else {
                        crdip = new String(ip);
                        // Only a negative port is an error. 0 reaches the verifier.
                        crdport = KSBiz_v2_Native.getCRLPort();
                        if (crdport < 0) {
                            this.p = crdport;
                            this.q = ("verifyPvdCRLD() : getCRLPort() returned : " + crdport);
                        } else {
                            KSBizCRLVerifier crlV = new KSBizCRLVerifier(cert);
                            try {
                                // trim removes the zero bytes that fill the rest of the 128-byte
                                // address buffer before the address is used.
                                crlV.verifyPVD(certBytes_, crdip.trim(), crdport);
                            } catch (KSBizException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            } catch (KSBizRevokedException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            } catch (KSBizCrlDException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            }
                        }
                    }
                }
            } else {
                this.p = -10074;
                this.q = "verifyPvdCRLD() : cert is null";
            }
        } else {
            this.p = -10715;
            this.q = "verifyPvdCRLD() : RSLicense Check is failed";
        }
    }

    /**
     * Same as verifyPvdCRLD with the address taken from KSBIZCONF_CRLDIP (first path segment only)
     * and the port from KSBIZCONF_CRLDPORT. As in the OCSP environment form, both must be set.
     */
    public void verifyPvdCRLD_Env(byte[] certBytes_) {
        this.p = 0;
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;
        String crdip = null;
        int crdport = 0;
        String[] parseRet = null;
        if ((this.C == -1) && (!this.D)) {
            this.p = -10715;
            this.q = "verifyPvdCRLD_Env() : RSLicense Check is failed";
        } else if ((certBytes_ == null) || (certBytes_.length == 0)) {
            this.p = -10074;
            this.q = "verifyPvdCRLD_Env() : cert is null";
        } else {
            size = KSBiz_v2_Native.getCertStorePath(env);
            if (size <= 0) {
                this.p = size;
                this.q = ("verifyPvdCRLD_Env() : getCertStorePath() returned : " + size);
            } else {
                certStore = new byte[size];
                try {
                    System.arraycopy(env, 0, certStore, 0, size);
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdCRLD_Env() : arraycopy failed : " + e.getMessage());
                    return;
                }
                try {
                    cert = toString(certStore);
                } catch (KSBizException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : toString failed : " + e.getMessage());
                    return;
                }
                String tempcrlstr = System.getenv("KSBIZCONF_CRLDIP");
                parseRet = parseUrl(tempcrlstr);
                crdip = parseRet[0];
                String tempcrlport = System.getenv("KSBIZCONF_CRLDPORT");
                // trim permits spaces around the port value before parsing.
                crdport = Integer.parseInt(tempcrlport.trim());
                KSBizCRLVerifier crlV = new KSBizCRLVerifier(cert);
                try {
                    crlV.verifyPVD(certBytes_, crdip, crdport);
                } catch (KSBizException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizCrlDException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Uses the in-process OCSP client. It loads the XML configuration and reads the CA profile
     * values, then runs the client job and maps its status to an error code. Any exception during
     * loading gives -10071, and any exception from the job gives -10450.
     */
    public void verifyPvdLocalOCSP(byte[] certBytes_) {
        this.p = 0;

        String xmlConfigFileName = "Config.xml";

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                String rsDir = KSBiz_v2_Native.getksbiz_module_dir(); //rsdir+"conf"+"Config.xml"

                String slash = System.getProperty("file.separator");
                String confDir = rsDir + slash + "conf" + slash + xmlConfigFileName;
                try {
                    // The return values of these calls are discarded. Any exception they raise
                    // returns -10071 before the client is created.
                    KSXmlConfig.read();
                    KSOcspProfile.getCaIp();
                    KSOcspProfile.getCaPort();
                    KSOcspProfile.getTimoutMilisec();
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdLocalOCSP() : arraycopy failed : " + e.getMessage());
                    return;
                }

                try {
                    KSOcspClient ocsp_test = new KSOcspClient(certBytes_);
                    // doJob performs the OCSP exchange and returns the status number mapped below.
                    int resultStatus = ocsp_test.doJob();
                    KSBizFLogger.info("resultStatus : " + resultStatus);

                    // 0 is success and 1 means revoked (-10526). 5 to 9 map to -10501, -10502,
                    // -10503, -10505 and -10506. Any other status, including 2 to 4, gives -10450.
                    if (resultStatus == 0) {
                        this.p = 0;
                    } else if (resultStatus == 1) {
                        this.p = -10526;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_CERT_REVOKED");
                    } else if (resultStatus == 5) {
                        this.p = -10501;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_MALFORMEDREQUEST");
                    } else if (resultStatus == 6) {
                        this.p = -10502;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_INTERNALERROR");
                    } else if (resultStatus == 7) {
                        this.p = -10503;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_TRYLATER");
                    } else if (resultStatus == 8) {
                        this.p = -10505;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_SIGREQUIRED");
                    } else if (resultStatus == 9) {
                        this.p = -10506;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_UNAUTHORIZED");
                    } else {
                        this.p = -10450;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                    }

                } catch (Exception e) {
                    KSBizFLogger.warning(e);
                    this.p = -10450;
                    this.q = "verifyPvdLocalOCSP() : VERIFYPVD_ARRAYCOPY_ERROR";
                }
            } else {

                this.p = -10074;
                this.q = "verifyPvdLocalOCSP() : cert is null";
            }
        } else {

            this.p = -10715;
            this.q = "verifyPvdLocalOCSP() : RSLicense Check is failed";
        }
    }

    /**
     * Same configuration load and status mapping as verifyPvdLocalOCSP. A job exception returns at
     * once, and the mapping is applied outside the try block.
     */
    public void verifyPvdLocalOCSP_Env(byte[] certBytes_) {
        this.p = 0;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {

                try {
                    KSXmlConfig.read();
                    KSOcspProfile.getCaIp();
                    KSOcspProfile.getCaPort();
                    KSOcspProfile.getTimoutMilisec();
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdLocalOCSP_Env() : arraycopy failed : " + e.getMessage());
                    return;
                }

                int resultStatus;
                try {
                    KSOcspClient ocsp_test = new KSOcspClient(certBytes_);
                    resultStatus = ocsp_test.doJob();
                } catch (Exception e) {
                    KSBizFLogger.warning(e);
                    this.p = -10450;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                    System.out.println("[TEMPLOG]verifyPvdLocalOCSP_Env() FAILED.");
                    return;
                }
                KSBizFLogger.info("resultStatus : " + resultStatus);

                // The same table as verifyPvdLocalOCSP, so an unlisted status such as 3 gives
                // -10450.
                if (resultStatus == 0) {
                    this.p = 0;
                } else if (resultStatus == 1) {
                    this.p = -10526;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_CERT_REVOKED");
                } else if (resultStatus == 5) {
                    this.p = -10501;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_MALFORMEDREQUEST");
                } else if (resultStatus == 6) {
                    this.p = -10502;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_INTERNALERROR");
                } else if (resultStatus == 7) {
                    this.p = -10503;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_TRYLATER");
                } else if (resultStatus == 8) {
                    this.p = -10505;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_SIGREQUIRED");
                } else if (resultStatus == 9) {
                    this.p = -10506;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_UNAUTHORIZED");
                } else {
                    this.p = -10450;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                }
            } else {

                this.p = -10074;
                this.q = ("verifyPvdLocalOCSP_Env() : cert is null");
            }
        } else {
            this.p = -10715;
            this.q = ("verifyPvdLocalOCSP_Env() : RSLicense Check is failed");
        }
    }

    /**
     * RA-based check using the store path. On success l receives the user UID when the verifier's
     * RA flag is set and an empty string otherwise, and getUserID returns it. On failure l keeps
     * its previous value.
     */
    public void verifyPvdRA(byte[] certBytes_) {
        this.p = 0;

        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdRA() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdRA() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = toString(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdRA() : toString failed : " + e.getMessage());
                        return;
                    }
                    KSBizRAVerifier crlV = new KSBizRAVerifier(cert);
                    try {
                        crlV.verifyPVD(certBytes_);
                        // getRAFlag is read only after verifyPVD returned without an exception, so
                        // l always reflects a completed check.
                        if (crlV.getRAFlag())
                            this.l = crlV.getUserUid();
                        else
                            this.l = "";
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdRA() : verifyPVD() returned : " + e.getMessage());
                    }
                }
            } else {
                this.p = -10074;
                this.q = ("verifyPvdRA() : cert is null");
            }
        } else {
            this.p = -10715;
            this.q = ("verifyPvdRA() : RSLicense Check is failed");
        }
    }


    /**
     * Checks a user certificate against a caller-supplied CA certificate and CRL without native
     * configuration. All three arrays must be non-empty, otherwise -10430.
     */
    public void verifyPvd_Private(byte[] userCert, byte[] caCert, byte[] crlCert) {
        p = 0;

        if ((C != -1) || (D)) {
            if ((userCert == null) || (userCert.length == 0) || (caCert == null) || (caCert.length == 0) || (crlCert == null) || (crlCert.length == 0)) {
                p = -10430;
                q = ("verifyPvd_Private() : cert is null");
            } else {
                KSBizPrivateVerifier v = new KSBizPrivateVerifier();
                try {
                    v.verifyPVD(userCert, caCert, crlCert);
                } catch (KSBizException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_Private() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_Private() : verifyPVD() returned : " + e.getMessage());
                }
            }
        } else {
            p = -10715;
            q = ("verifyPvd_Private() : RSLicense Check is failed");
        }
    }

    /**
     * Same with no CRL, so only the user and CA certificates are passed to the verifier. Empty
     * inputs give -10438.
     */
    public void verifyPvd_PrivateCA(byte[] userCert, byte[] caCert) {
        p = 0;
        if ((C != -1) || (D)) {
            if ((userCert == null) || (userCert.length == 0) || (caCert == null) || (caCert.length == 0)) {
                p = -10438;
                q = ("verifyPvd_PrivateCA() : cert is null");
            } else {
                KSBizPrivateVerifier v = new KSBizPrivateVerifier();
                try {
                    v.verifyPVD(userCert, caCert);
                } catch (KSBizException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_PrivateCA() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_PrivateCA() : verifyPVD() returned : " + e.getMessage());
                }
            }
        } else {
            p = -10715;
            q = ("verifyPvd_PrivateCA() : RSLicense Check is failed");
        }
    }

    /**
     * Queries certificate status through one of two clients chosen by issuer DN. A matching DN
     * uses w and sets z to 1; others use x and set z to 2. y is set to the same value only when
     * the query succeeded. getResCertStatus therefore needs success, while getCertStatusMsg needs
     * only an attempt.
     */
    public void checkCertStatus(String idn, byte[] certBytes_) {
        this.p = 0;
        this.y = 0;
        this.z = 0;
        // Logging is switched off at entry and again on the success path at the end.
        KSBizLogger.setLog(false);
        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0) && (idn != null) && (idn.length() > 0)) {
                String issuerDN = null;
                KSBizX509Util x509Util = null;
                try {
                    // Only the issuer DN is read. A certificate that fails to parse gives -10108
                    // before either client is created.
                    x509Util = new KSBizX509Util(certBytes_);
                    issuerDN = x509Util.getIssuerDn();
                } catch (KSBizException e) {
                    this.p = -10108;
                    this.q = "checkCertStatus() : cert decode fail";
                    return;
                }
                // The test is > 0, so a match at index 0 of the DN takes the else branch.
                if (issuerDN.indexOf("yessign") > 0) {
                    this.z = 1;
                    this.w = new KSBizIniRa();
                    // The client keeps its own error code, which is read right after the call and
                    // copied into p when negative.
                    this.w.checkCertStatus(idn, certBytes_);
                    int ret = this.w.getErrorCode();
                    if (ret < 0) {
                        this.p = ret;
                        this.q = ("checkCertStatus() :iniRa.checkCertStatus returned : " + ret);
                        return;
                    }
                    this.y = 1;
                } else {
                    this.z = 2;
                    this.x = new KSBizIniCr();
                    this.x.checkCertStatus(idn, certBytes_);
                    int ret = this.x.getErrorCode();
                    if (ret < 0) {
                        this.p = ret;
                        this.q = ("checkCertStatus() :iniCr.checkCertStatus returned : " + ret);
                        return;
                    }
                    this.y = 2;
                }
            } else {
                this.p = -10074;
                this.q = ("checkCertStatus() : cert is null");
                return;
            }
        } else {
            this.p = -10715;
            this.q = ("checkCertStatus() : RSLicense Check is failed");
            return;
        }
        KSBizLogger.setLog(false);
    }

    /**
     * Returns the message from whichever client succeeded in the last checkCertStatus, selected by
     * y, and -10353 when neither did. p is not reset on success, so an older code may remain.
     */
    public String getResCertStatus(String cardID) {
        if ((this.C != -1) || (this.D)) {
            String certStatus = "";
            if (this.y == 1) {
                certStatus = this.w.getCertStatusMsg(cardID);
                int ret = this.w.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getResCertStatus() :iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else if (this.y == 2) {
                certStatus = this.x.getCertStatusMsg(cardID);
                int ret = this.x.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getResCertStatus() :this.iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else {
                this.p = -10353;
                this.q = ("getResCertStatus() : viewStatus flag is not setting: ");
                return "";
            }
            return certStatus;
        }
        this.p = -10715;
        this.q = ("getResCertStatus() : RSLicense Check is failed");
        return "";
    }

    /**
     * Like getResCertStatus but selected by z, so it reads from the client even after a failed
     * query. p is likewise not reset.
     */
    public String getCertStatusMsg(String machine) {
        if ((this.C != -1) || (this.D)) {
            String certStatus = "";
            if (this.z == 1) {
                certStatus = this.w.getCertStatusMsg(machine);
                int ret = this.w.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getCertStatusMsg() :iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else if (this.z == 2) {
                certStatus = this.x.getCertStatusMsg(machine);
                int ret = this.x.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getCertStatusMsg() :this.iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else {
                this.p = -10353;
                this.q = ("getCertStatusMsg() : viewStatus flag is not setting: ");
                return "";
            }
            return certStatus;
        }
        this.p = -10715;
        this.q = ("getCertStatusMsg() : RSLicense Check is failed");
        return "";
    }

    /**
     * Returns the signer certificate o itself, not a copy. It returns an empty array when i is
     * false or o is empty, and null only when the license gate fails.
     */
    public byte[] getSignedCert() {
        this.p = 0;
        if ((this.C != -1) || (this.D)) {
            if (!this.i) {
                this.p = -10083;
                this.q = ("getSignedCert() : signflag is false");
                return "".getBytes();
            }
            if ((this.o == null) || (this.o.length == 0)) {
                this.p = -10072;
                this.q = ("getSignedCert() : cert is null");
                return "".getBytes();
            }
        } else {
            this.p = -10715;
            this.q = ("getSignedCert() : RSLicense Check is failed");
            return null;
        }
        return this.o;
    }

    /**
     * PEM-encodes o with the CERTIFICATE label. An encoding failure sets -10082 and falls through
     * to the final empty return.
     */
    public String getSignedPemCert() {
        this.p = 0;
        if ((this.C != -1) || (this.D)) {
            if (!this.i) {
                this.p = -10083;
                this.q = ("getSignedPemCert() : signflag is false");
                return "";
            }
            if ((this.o != null) && (this.o.length != 0)) {
                try {
                    // A successful encoding returns here directly. Only the failure path reaches
                    // the end of the method.
                    return KSBizPem.encode("CERTIFICATE", this.o);
                } catch (KSBizException e) {
                    this.p = -10082;
                    this.q = ("getSignedPemCert() : pemencode failed");
                }
            } else {
                this.p = -10073;
                this.q = ("getSignedPemCert() : cert is null");
                return "";
            }
        } else {
            this.p = -10715;
            this.q = ("getSignedPemCert() : RSLicense Check is failed");
            return "";
        }
        return "";
    }

    /**
     * Returns l as set by verifyPvdRA. l is null until that method has run, which gives -10305,
     * and an empty string from a non-RA result is returned as is.
     */
    public String getUserID() {
        this.p = 0;
        String uid = null;
        if (this.l == null) {
            this.p = -10305;
            this.q = "getUserID() : UID is null";
            return "";
        }
        uid = this.l;
        return uid;
    }


    /**
     * KSB_RAND_SIZE is the number of bytes copied from the VID random.
     */
    private static final int KSB_RAND_SIZE = 20;
    private static final int KSB_PEM_SERVER_CERT_SIZE = 4096;


    /**
     * Method getCertInfo. Get Cert information
     * 전자서명시 전달된 인증서 정보를 제공한다.
     * @param String infoName (vidRandom 이면 Base64 인코딩하여 반환)
     * @return String
     **/
    public String getCertInfo(String infoName) {
        // Asks native code for a named field of the certificate inside the stored SignedData n,
        // using a 4096-byte buffer. The field vidRandom (case-insensitive) is returned as Base64,
        // and every other field is converted with the instance charset. A zero or negative native
        // result becomes p.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getCertInfo() : RSLicense Check is failed";
            return "";
        }

        if ((n == null) || (n.length == 0) || (infoName == null)) {
            p = -10008;
            q = "getCertInfo() : input is null";
            return "";
        }
        byte[] certInfo = null;

        int retVal = 0;
        byte[] buf = new byte[4096];

        // The positive native result is the field length. n must hold SignedData from an earlier
        // verification, or the -10008 check above returns first.
        if ((retVal = KSBiz_v2_Native.getCertInfo(buf, n, n.length, infoName)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10059;
                q = "getCertInfo() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            certInfo = arrBuf;
        } else {
            p = retVal;
            q = "getCertInfo() : KSB_Get_CertInfo() returned : " + retVal;
            return "";
        }

        // Example: a 20-byte vidRandom comes back as a 28-character Base64 string, since each 3
        // bytes become 4 characters and the last 2 bytes take a padded group.
        if (infoName.equalsIgnoreCase("vidRandom")) {
            try {
                return toString(KSBizBase64.encode(certInfo));
            } catch (KSBizException e) {
                p = e.getErrorCode();
                q = "getCertInfo() : toString failed : " + e.getMessage();
                return "";
            }
        } else {
            try {
                return toString(certInfo);
            } catch (KSBizException e) {
                p = e.getErrorCode();
                q = "getCertInfo() : toString failed : " + e.getMessage();
                return "";
            }
        }
    }

    /**
     * Method getCertInfo. Get Cert information
     * 전자서명시 전달된 인증서 파일정보를 제공한다.
     * @param int field
     * @return String
     **/

    public String getCertInfo(int field) {
        // Reads a field of o with KSBizCertInfo, so it works after any method that sets o,
        // including verifyPvd(String) and the PKCS#1 verifiers. This class uses field 107 for the
        // policy OID and 112 for the subject CN. Only a null o is rejected; an empty one reaches
        // the parser.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getCertInfo() : RSLicense Check is failed";
            return "";
        }

        if (o == null) {
            p = -10008;
            q = "getCertInfo() : input is null";
            return "";
        }

        String certField = "";

        KSBizCertInfo kcinfo;

        try {
            kcinfo = new KSBizCertInfo(this.o);
            try {
                certField = kcinfo.getCertInfoFromField(field);
            } catch (UnsupportedEncodingException e) {
                p = -10084;
                q = "getCertInfo() : UnsupportedEncodingException " + e.getMessage();
                return "";
            }
        } catch (KSBizException e) {
            p = -10084;
            q = "getCertInfo() : getCertInfoFromField " + e.getMessage();
            return "";
        }

        return certField;
    }



    /**
     * Method getCertInfo. Get Cert information
     * 전달된 인증서 파일정보를 제공한다.
     * @param byte[] certData
     * @param int field
     * @return String
     **/


    public String getCertInfo(byte[] certData, int field) {
        // Same lookup on caller-supplied certificate bytes. o is left untouched, so verification
        // state is unaffected.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getCertInfo() : RSLicense Check is failed";
            return "";
        }

        if ((certData == null) || (certData.length == 0)) {
            p = -10008;
            q = "getCertInfo() : input is null";
            return "";
        }

        String certField = "";

        KSBizCertInfo kcinfo;

        try {
            kcinfo = new KSBizCertInfo(certData);
            try {
                certField = kcinfo.getCertInfoFromField(field);
            } catch (UnsupportedEncodingException e) {
                p = -10084;
                q = "getCertInfo() : UnsupportedEncodingException " + e.getMessage();
                return "";
            }
        } catch (KSBizException e) {
            p = -10084;
            q = "getCertInfo() : getCertInfoFromField " + e.getMessage();
            return "";
        }

        return certField;
    }


    /**
     * Method getYessignNewVIDValueIDNfromSignedData. Get idn from signed vid data
     * @param String signedData
     * @return String
     **/
    public String getYessignNewVIDValueIDNfromSignedData(String signedData) {

        // Decodes SignedData (alphabet swap, padding, URL decoding under h) and returns the ID
        // value the parser extracts, converted with the instance charset. Only parsing is done;
        // the signature is not verified.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getYessignNewVIDValueIDNfromSignedData() : RSLicense Check is failed";
            return "";
        }

        if (signedData == null || signedData.length() == 0) {
            p = -10292;
            q = "getYessignNewVIDValueIDNfromSignedData() : input is null";
            return "";
        }


        // URL-safe base64 normalization and padding
        byte[] bSignedData = null;

        try {
            if (signedData.indexOf('-') != -1 || signedData.indexOf('_') != -1) {
                signedData = signedData.replaceAll("-", "+");
                signedData = signedData.replaceAll("_", "/");
            }

            int index = 0;

            if ((index = signedData.length()) % 4 == 1) {
                signedData = signedData.concat("===");
            } else if (index % 4 == 2) {
                signedData = signedData.concat("==");
            } else if (index % 4 == 3) {
                signedData = signedData.concat("=");
            }

            // Same normalization sequence as verify: swap the alphabet, pad, URL-decode under h,
            // then decode Base64.
            bSignedData = KSBizBase64.decode(urlDecode(signedData, h));
        } catch (Exception e) {
            p = -10293;
            q = "getYessignNewVIDValueIDNfromSignedData() : Base64decode failed : " + e.getMessage();
            return "";
        }

        KSBizPkcs7SignedData kspd = new KSBizPkcs7SignedData();

        try {
            // A parse failure gives -10294. The value is read only from a successfully parsed
            // structure.
            kspd.decodeSign(bSignedData);
        } catch (KSBizException e) {

            p = -10294;
            q = "getYessignNewVIDValueIDNfromSignedData() : decodeSign() returned : " + e.getMessage();
            return "";
        }

        try {
            return toString(kspd.getyessign_New_VID_VALUE_IDN());
        } catch (KSBizException e) {

            p = -10295;
            q = "getYessignNewVIDValueIDNfromSignedData() : toString failed : " + e.getMessage();
            return "";
        }
    }


    /**
     * Method getYessignNewVIDValueRandomfromSignedData. Get vidRandom from signed vid data
     * @param String signedData
     * @return String
     **/
    public String getYessignNewVIDValueRandomfromSignedData(String signedData) {

        // Same decoding as the ID form. It copies exactly KSB_RAND_SIZE (20) bytes of the VID
        // random and returns them as Base64, so the result is always 28 characters.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getYessignNewVIDValueRandomfromSignedData() : RSLicense Check is failed";
            return "";
        }

        if (signedData == null || signedData.length() == 0) {
            p = -10296;
            q = "getYessignNewVIDValueIDNfromSignedData() : input is null";
            return "";
        }


        // URL-safe base64 normalization and padding
        byte[] bSignedData = null;

        try {
            if (signedData.indexOf('-') != -1 || signedData.indexOf('_') != -1) {
                signedData = signedData.replaceAll("-", "+");
                signedData = signedData.replaceAll("_", "/");
            }

            int index = 0;

            if ((index = signedData.length()) % 4 == 1) {
                signedData = signedData.concat("===");
            } else if (index % 4 == 2) {
                signedData = signedData.concat("==");
            } else if (index % 4 == 3) {
                signedData = signedData.concat("=");
            }

            bSignedData = KSBizBase64.decode(urlDecode(signedData, h));
        } catch (Exception e) {
            p = -10297;
            q = "getYessignNewVIDValueIDNfromSignedData() : Base64decode failed : " + e.getMessage();
            return "";
        }

        KSBizPkcs7SignedData kspd = new KSBizPkcs7SignedData();

        try {
            kspd.decodeSign(bSignedData);
        } catch (KSBizException e) {

            p = -10299;
            q = "getYessignNewVIDValueIDNfromSignedData() : decodeSign() returned : " + e.getMessage();
            return "";
        }

        byte[] random = new byte[KSB_RAND_SIZE];

        try {
            // arraycopy throws when the parsed random is null or shorter than 20 bytes, and both
            // cases give -10298. Bytes past the 20th are dropped.
            System.arraycopy(kspd.getyessign_New_VID_VALUE_Random(), 0, random, 0, KSB_RAND_SIZE);
        } catch (Exception ex) {
            p = -10298;
            q = "getYessignNewVIDValueIDNfromSignedData() : arraycopy failed : " + ex.getMessage();
            return "";
        }

        try {
            return toString(KSBizBase64.encode(random));
        } catch (KSBizException e) {

            p = e.getErrorCode();
            q = "getYessignNewVIDValueIDNfromSignedData() : toString failed : " + e.getMessage();
            return "";
        }
    }


    /**
     * Method getVerifiedPlain. Get verified plain text.
     * 전자서명시 전달된 평문 데이터를 제공한다. (바이너리 데이터 일때 사용)
     *
     * @return byte[] 
     */
    public byte[] getVerifiedPlain() {
        // Returns m itself after a successful verification. It returns an empty array when i is
        // false or m is null. Because m is written only when content exists, it may still hold an
        // earlier message.
        p = 0;

        if (i != true) {
            p = -10083;
            q = "getVerifiedPlain() : signflag is false";
            return "".getBytes();
        }

        if (m == null) {
            p = -10050;
            q = "getVerifiedPlain() : input is null";
            return "".getBytes();
        }

        return m;
    }

    /**
     * Method getVerifiedPlainText. Get verified plain text.
     * 전자서명시 전달된 평문 데이터를 제공한다.
     * @return String
     **/

    public String getVerifiedPlainText() {
        // Returns k after a successful verification, or -10051 when no text was stored.
        p = 0;

        if (i != true) {
            p = -10083;
            q = "getVerifiedPlainText() : signflag is false";
            return "";
        }
        if (k == null) {
            p = -10051;
            q = "getVerifiedPlainText() : input is null";
            return "";
        }
        return k;
    }


    /**
     * Method ByteArraytoEucKR. Decode bytes as EUC-KR text
     * @param byte[] data
     * @return String
     **/
    public String ByteArraytoEucKR(byte[] data) {
        // Decodes with EUC-KR regardless of f. A null array makes the String constructor throw
        // inside the try, which is reported as -10442.
        try {
            return new String(data, "euc-kr");
        } catch (Exception e) {
            p = -10442;
            q = e.getMessage();
            return "";
        }
    }


    /**
     * Method getPDFFileHashValue. Get PDF file hash value
     * @return byte[]
     **/
    public byte[] getPDFFileHashValue() {
        // Returns B, which verify_PDF_PSS and verify_noContent set, once i is true.
        p = 0;

        if (i != true) {
            p = -10083;
            q = "getPDFFileHashValue() : signflag is false";
            return "".getBytes();
        }
        if (B == null) {
            p = -10051;
            q = "getPDFFileHashValue() : input is null";
            return "".getBytes();
        }
        return B;
    }


    /**
     * Method genSid. generate session id
     * 세션키를 생성한다.
     * @param String random
     * @return String
     **/
    public String genSid(String random) {
        // Generates a session ID natively from the caller's random string into a 32-byte buffer
        // and returns it as platform-charset text. decodeEnv and decodeEnvX accept only
        // 20-character IDs.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "genSid() : RSLicense Check is failed";
            return "";
        }

        if ((random == null) || ((random.length() == 0))) {
            p = -10010;
            q = "genSid() : invalid length";
            return "";
        }

        byte[] sid = null;
        int retVal = 0;
        byte[] buf = new byte[32];

        // The native call returns the ID length. 0 or less is failure and becomes p.
        if ((retVal = KSBiz_v2_Native.genSid(buf, random)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10061;
                q = "genSid() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            sid = arrBuf;
        } else {
            p = retVal;
            q = "genSid() : KSB_Gen_SID() returned : " + retVal;
            return "";
        }
        // Converted with the platform charset, not f.
        String sidstr = new String(sid);
        return sidstr;
    }    
    
    /**
     * Method genSidBin. generate session id
     * 세션키를 바이너리로 생성한다.
     * @param String random
     * @return byte[]
     **/
    public byte[] genSidBin(String random) {
        // Same as genSid but returns the bytes. It returns null only for a failed license gate and
        // an empty array for other failures, and its messages name genSid.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "genSidBin() : RSLicense Check is failed";
            return null;
        }

        if ((random == null) || ((random.length() == 0))) {
            p = -10010;
            q = "genSid() : invalid length";
            return "".getBytes();
        }

        byte[] sid = null;
        int retVal = 0;
        byte[] buf = new byte[32];

        if ((retVal = KSBiz_v2_Native.genSid(buf, random)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10061;
                q = "genSid() : arraycopy failed : " + ex.getMessage();
                return "".getBytes();
            }
            
            sid = arrBuf;
        } else {
            p = retVal;
            q = "genSid() : KSB_Gen_SID() returned : " + retVal;
            return "".getBytes();
        }
     
        return sid;
    }

    /**
     * Method genNonce. generate Nonce
     * 전자서명시 사용하는 NONCE 값을 생성한다.
     * @return String
     **/
    public String genNonce() {
        // Native nonce generation into a 32-byte buffer. The bytes are returned as
        // platform-charset text, trimmed to the native length.
        p = 0;

        byte[] nonce = null;
        int retVal = 0;
        byte[] buf = new byte[32];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "genNonce() : RSLicense Check is failed";
            return "";
        }

        if ((retVal = KSBiz_v2_Native.genNonce(buf)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10062;
                q = "genNonce() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            nonce = arrBuf;
        } else {
            p = retVal;
            q = "genNonce() : KSB_Gen_NONCE() returned : " + retVal;
            return "";
        }

        String nonceStr = new String(nonce);
        return nonceStr;
    }


    /**
     * Method getParamName. Get parameter name
     * 네이티브 모듈에서 파라미터 이름을 가져온다.
     * @return String
     **/
    public String getParamName() {
        // Reads a parameter name from native configuration into a 512-byte buffer and returns it
        // as platform-charset text.
        p = 0;

        int retVal = 0;
        byte[] buf = new byte[512];
        byte[] paramName = null;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getParamName() : RSLicense Check is failed";
            return "";
        }

        if ((retVal = KSBiz_v2_Native.getParamName(buf)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10062;
                q = "getParamName() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            paramName = arrBuf;
        } else {
            p = retVal;
            q = "getParamName() : KSB_Get_ParamName() returned : " + retVal;
            return "";
        }

        String paramNameStr = new String(paramName);
        return paramNameStr;
    }


    /**
     * Method verifyIdv. Verify identity (Base64 input)
     * @param String vid (Base64 VID)
     * @param String random (Base64 Random)
     * @param String idn
     * @return void
     **/
    public void verifyIdv(String vid, String random, String idn){
        // Identity check from Base64 inputs. vid is decoded as standard Base64 without conversion,
        // while random gets the alphabet swap, padding and URL decoding under h. Exceptions from
        // the byte form become p and q.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyIdv() : RSLicense Check is failed";
            return;
        }

        if ((vid == null) || (vid.length() == 0)) {
            p = -10011;
            q = "verifyIdv() : vid is null";
            return;
        }
        // random may be at most 50 characters, which after padding to 52 decodes to at most 37
        // bytes.
        if ((random == null) || (random.length() == 0) || (random.length() > 50)) {
            p = -10012;
            q = "verifyIdv() : random is null";
            return;
        }
        if ((idn == null) || (idn.length() == 0)) {
            p = -10013;
            q = "verifyIdv() : idn is null";
            return;
        }
        // An idn longer than 20 characters gives -10375 before any decoding.
        if (idn.length() > 20) {
            p = -10375;
            q = "verifyIdv() : invalid idn";
            return;
        }


        byte[] bVID = null;
        byte[] bRandom = null;

        // URL-safe base64 normalization and padding of random

        try {
            // vid is decoded as given, so it must already be standard Base64 with its padding.
            bVID = KSBizBase64.decode(vid);
            if (random.indexOf('-') != -1 || random.indexOf('_') != -1) {
                random = random.replaceAll("-", "+");
                random = random.replaceAll("_", "/");
            }

            int index = 0;

            if ((index = random.length()) % 4 == 1) {
                random = random.concat("===");
            } else if (index % 4 == 2) {
                random = random.concat("==");
            } else if (index % 4 == 3) {
                random = random.concat("=");
            }

            bRandom = KSBizBase64.decode(urlDecode(random, h));
        } catch (Exception e) {
            p = -10068;
            q = "verifyIdv() : Base64decode failed : " + e.getMessage();
            return;
        }

        try {
            // The byte form throws on empty inputs and native failures. This wrapper turns those
            // exceptions into p and q.
            verifyIdv(bVID, bRandom, idn);
        } catch (KSBizException e) {

            p = e.getErrorCode();
            q = "verifyIdv() : failed : " + e.getMessage();
            return;
        }

    }

    /**
     * Method verifyIdv. Verify identity (binary input)
     * @param byte[] vid
     * @param byte[] random
     * @param String idn
     * @return void
     **/
    public void verifyIdv(byte[] vid, byte[] random, String idn) throws KSBizException{
        // Clears i, throws on empty inputs, and sets i only when the native check returns 0 or
        // more. When the license gate fails it returns quietly with p = -10715 instead of
        // throwing.
        p = 0;
        this.i = false;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "verifyIdv() : RSLicense Check is failed";
            return;
        }

        if ((vid == null) || (vid.length == 0)) {
            throw new KSBizException(new String("vid is null"), -10011);
        }
        if ((random == null) || (random.length == 0)) {
            throw new KSBizException(new String("random is null"), -10012);
        }
        if ((idn == null) || (idn.length() == 0)) {
            throw new KSBizException(new String("idn is null"), -10013);
        }

        int retVal = 0;

        // A negative native result becomes the exception code, and i stays false.
        if ((retVal = KSBiz_v2_Native.verifyIdv(vid, vid.length, random, random.length, idn)) < 0) {
            throw new KSBizException(new String("verifyIdv() : KSB_Idv_Verify() returned : " + retVal), retVal);
        }

        this.i = true;
    }


    /**
     * Method getPemServerCert. Get PEM server certificate
     * 서버 인증서를 PEM 형식으로 반환한다.
     * @return String
     **/
    public String getPemServerCert() throws KSBizException {
        // Reads the server certificate in PEM form from native configuration into a 4096-byte
        // buffer and converts it with the instance charset. It is declared to throw, but it
        // reports every failure through p.
        p = 0;

        byte[] cert = null;
        int retVal = 0;
        byte[] buf = new byte[KSB_PEM_SERVER_CERT_SIZE];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getPemServerCert() : RSLicense Check is failed";
            return "";
        }

        if ((retVal = KSBiz_v2_Native.getPemServerCert(buf)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10063;
                q = "getPemServerCert() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            cert = arrBuf;
        } else {
            p = retVal;
            q = "getPemServerCert() : KSB_Get_PemServerCert() returned : " + retVal;
            return "";
        }

        try {
            return toString(cert);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "getPemServerCert() : toString failed : " + e.getMessage();
            return "";
        }
    }


    /**
     * Method getPemServerCertScript. Get PEM server certificate script
     * 서버 인증서를 javascript 블록으로 감싸 반환한다.
     * @return String
     **/
    public String getPemServerCertScript() {
        // Same certificate as getPemServerCert, wrapped in a script block that assigns it to
        // KSBizConfig.serverCert.
        p = 0;

        byte[] cert = null;
        int retVal = 0;

        byte[] buf = new byte[KSB_PEM_SERVER_CERT_SIZE];

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "getPemServerCertScript() : RSLicense Check is failed";
            return "";
        }

        if ((retVal = KSBiz_v2_Native.getPemServerCert(buf)) > 0) {
            byte[] arrBuf = new byte[retVal];
            try {
                System.arraycopy(buf, 0, arrBuf, 0, retVal);
            } catch (Exception ex) {
                p = -10063;
                q = "getPemServerCertScript() : arraycopy failed : " + ex.getMessage();
                return "";
            }

            cert = arrBuf;
        } else {
            p = retVal;
            q = "getPemServerCertScript() : KSB_Get_PemServerCert() returned : " + retVal;
            return "";
        }

        String retData = null;
        try {
		    // Each newline becomes the two characters backslash and n, so "A\nB" turns into A\nB
		    // on one line and fits in a double-quoted JavaScript string.
		    retData = toString(cert).replaceAll("\n", "\\\\n");
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "getPemServerCertScript() : toString failed : " + e.getMessage();
            return "";
        }

            String resData = "";
	        // The PEM text does not go through jsStringContent; newlines are the only characters
	        // converted.
	        resData += "<script type='text/javascript'>\r\n//<![CDATA[\n" + "KSBizConfig.serverCert=\"" + retData + "\";";
	        resData += "\r\n//]]>\n</script>";
	
        return resData;
    }


    /**
     * Method encodeEnvFile. File Envelope
     * 파일단위 Envelope를 생성한다.
     * @param String envFile
     * @param String file
     * @param byte[] cert
     * @param int mode
     * @return void
     **/
    public void encodeEnvFile(String envFile, String file, byte[] cert, int mode) {
        // File envelope to a recipient certificate. Native code reads file and writes envFile, and
        // mode is passed through unchanged.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "encodeEnvFile() : RSLicense Check is failed";
            return;
        }

        if ((envFile == null) || (envFile.length() == 0)) {
            p = -10020;
            q = "encodeEnvFile() : outputFileName is null";
            return;
        }
        if ((file == null) || (file.length() == 0)) {
            p = -10021;
            q = "encodeEnvFile() : inputFileName is null";
            return;
        }

        if ((cert == null) || (cert.length == 0)) {
            p = -10022;
            q = "encodeEnvFile() : cert is null";
            return;
        }

        int retVal = 0;

        // A negative native result becomes p. 0 or more is success.
        if ((retVal = KSBiz_v2_Native.encodeEnvFile(envFile, file, cert, cert.length, mode)) < 0) {
            p = retVal;
            q = "encodeEnvFile() : KSB_Envelope_File() returned : " + retVal;
            return;
        }
    }    
    
    /**
     * Method encodeEnvFile_H. Hybrid File Envelope
     * 이종혼합형(RSA+Kyber) 파일단위 Envelope를 생성한다.   
     * @param String envFile (암호화 파일경로+이름)
     * @param String file (원본 파일경로+이름)
     * @param byte[] rsaCert (rsa 인증서)
     * @param byte[] kyberCert (Kyber 인증서)
     * @param int mode
     * @return void
     **/
    public void encodeEnvFile_H(String envFile, String file, byte[] rsaCert, byte[] kyberCert, int mode) {
        // Hybrid form taking both an RSA and a Kyber certificate. Both must be non-empty and share
        // the code -10022.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "encodeEnvFile_H() : RSLicense Check is failed";
            return;
        }

        if ((envFile == null) || (envFile.length() == 0)) {
            p = -10020;
            q = "encodeEnvFile_H() : outputFileName is null";
            return;
        }
        if ((file == null) || (file.length() == 0)) {
            p = -10021;
            q = "encodeEnvFile_H() : inputFileName is null";
            return;
        }

        if ((rsaCert == null) || (rsaCert.length == 0)) {
            p = -10022;
            q = "encodeEnvFile_H() : rsa_cert is null";
            return;
        }

        if ((kyberCert == null) || (kyberCert.length == 0)) {
            p = -10022;
            q = "encodeEnvFile_H() : kyber_cert is null";
            return;
        }        

        int retVal = 0;

        if ((retVal = KSBiz_v2_Native.encodeEnvFile_H(envFile, file, rsaCert, rsaCert.length, kyberCert, kyberCert.length, mode)) < 0) {
            p = retVal;
            q = "encodeEnvFile_H() : KSB_Envelope_File_H() returned : " + retVal;
            return;
        }
    }    
    

    /**
     * Method decodeEnvFile. File De-Envelope
     * 파일단위 De-Envelope를 수행한다.
     * @param String file
     * @param String envFile
     * @param byte[] cert
     * @param byte[] key
     * @param String passwd
     * @return void
     **/
    public void decodeEnvFile(String file, String envFile, byte[] cert, byte[] key, String passwd) {
        // Opens a file envelope with the recipient certificate, private key and password. The
        // output path comes first, then the envelope path.
        p = 0;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "decodeEnvFile() : RSLicense Check is failed";
            return;
        }

        if ((file == null) || (file.length() == 0)) {
            p = -10023;
            q = "decodeEnvFile() : outputFileName is null";
            return;
        }
        if ((envFile == null) || (envFile.length() == 0)) {
            p = -10024;
            q = "decodeEnvFile() : inputFileName is null";
            return;
        }
        if ((cert == null) || (cert.length == 0)) {
            p = -10025;
            q = "decodeEnvFile() : cert is null";
            return;
        }
        if ((key == null) || (key.length == 0)) {
            p = -10026;
            q = "decodeEnvFile() : key is null";
            return;
        }
        if ((passwd == null) || (passwd.length() == 0)) {
            p = -10027;
            q = "decodeEnvFile() : passwd is null";
            return;
        }

        int retVal = 0;

        // Paths go to native code as Java strings here, unlike the Hangul entry points, which take
        // encoded byte paths.
        if ((retVal = KSBiz_v2_Native.decodeEnvFile(file, envFile, cert, cert.length, key, key.length, passwd)) < 0) {
            p = retVal;
            q = "decodeEnvFile() : KSB_DeEnvelope_File() returned : " + retVal;
            return;
        }
    }    



    /** 
     * 함수 정의 : 파일 이중화 암호화 해제
     * 파라미터 1 : 복호화 결과 경로, 파일명
     * 파라미터 2 : 암호화된 파일 경로, 파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : RSA 개인키
     * 파라미터 6 : Kyber 개인키
     * 파라미터 7 : RSA 비밀번호
     * 파라미터 8 : Kyber 비밀번호
     */
    public void decodeEnvFile_H(String out_file, String env_file, byte[] byte_rsacert, byte[] byte_kybercert, 
    							byte[] byte_rsapriv, byte[] byte_kyberpriv, String rsapasswd, String kyberpasswd) {    	
        // Hybrid decoding needs both certificates, both private keys and both passwords. Each must
        // be non-empty, and pairs share the codes -10025, -10026 and -10027.
        int nReturn = 0;
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFile_H() : RSLicense Check is failed";
        	return;
        }
        if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
            this.q = "decodeEnvFile_H() : outputFileName is null";
            return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
            this.q = "decodeEnvFile_H() : inputFileName is null";
            return;
        } else if (byte_rsacert == null || byte_rsacert.length == 0) {
        	this.p = -10025;
            this.q = "decodeEnvFile_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
        	this.p = -10025;
            this.q = "decodeEnvFile_H() : kyber_cert is null";
            return;
        } else if (byte_rsapriv == null || byte_rsapriv.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFile_H() : rsa_key is null";
            return;
        } else if (byte_kyberpriv == null || byte_kyberpriv.length == 0) {
            this.p = -10026;
            this.q = "decodeEnvFile_H() : kyber_key is null";
            return;
        } else if (rsapasswd == null || rsapasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFile_H() : rsa_passwd is null";
            return;
        } else if (kyberpasswd == null || kyberpasswd.length() == 0) {
            this.p = -10027;
            this.q = "decodeEnvFile_H() : kyber_passwd is null";
            return;
        }

        nReturn = KSBiz_v2_Native.decodeEnvFile_H(out_file, env_file,
                    	byte_rsacert, byte_rsacert.length, 
                    	byte_kybercert, byte_kybercert.length,
                    	byte_rsapriv, byte_rsapriv.length,
                    	byte_kyberpriv, byte_kyberpriv.length,
                    	rsapasswd,
                    	kyberpasswd
        				);

        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFile_H() : KSB_DeEnvelope_File_H() returned : " + nReturn;
            return;
        }
    }
    
    /**
     * 함수 정의 : X509 인증서를 이용하여 파일을 암호화
     * 파라미터 1 : 암호화 결과 경로/파일명
     * 파라미터 2 : 암호화 대상 경로/파일명
     * 파라미터 3 : X509인증서
     */
    public void encodeEnvFileX(String out_file, String env_file, byte[] byte_cert) {
        // Envelope with an X.509 certificate through the FileX native entry point, using the
        // native default algorithm.
        int nReturn = 0;

    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
        	this.q = "encodeEnvFileX() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10021;
        	this.q = "encodeEnvFileX() : inputFileName is null";
        	return;
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10022;
        	this.q = "encodeEnvFileX() : cert is null";
            return;
        }
       
        nReturn = KSBiz_v2_Native.encodeEnvFileX(out_file, env_file, byte_cert, byte_cert.length);
        if (nReturn < 0) {
        	this.p = nReturn;
        	this.q = "encodeEnvFileX() : KSB_Envelope_FileX() returned : " + nReturn;
            return;
        }
    }
    
    /* 
     * 함수 정의 : 파일을 X509 인증서를 이용하여 Legacy, KCMVP, Modern 알고리즘으로 암호화
     * 파라미터 1 : 파일 암호화 결과 경로/파일명
     * 파라미터 2 : 평문 입력된 경로/파일명
     * 파라미터 3 : X509인증서
     * 파라미터 4 : Algo 선택자(Legacy : 1 , KCMVP : 2, Modern : 3, 미입력시 Legacy)
     */
    public void encodeEnvFileX(String out_file, String env_file, byte[] byte_cert, int encAlg) {
    	// Maps selector 1 to native code 10, 2 to 12 and 3 to 13. Any other value keeps the
    	// default 10, so 0 or 7 behave like 1.
    	int nReturn = 0;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
    		this.q = "encodeEnvFileX() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10021;
    		this.q = "encodeEnvFileX() : inputFileName is null";
    		return;
    	} else if (byte_cert == null || byte_cert.length == 0) {
    		this.p = -10022;
    		this.q = "encodeEnvFileX() : cert is null";
    		return;
    	}
    	// 선택자를 네이티브 알고리즘 코드로 변환
    	int nEnc_alg = 10;
    	// Example: encAlg 2 sends 12 to native code, and encAlg 4 falls back to 10.
    	if (encAlg == 1) {
    		nEnc_alg = 10;
    	} else if (encAlg == 2) {
    		nEnc_alg = 12;
    	} else if (encAlg == 3) {
    		nEnc_alg = 13;
    	}
    	
    	nReturn = KSBiz_v2_Native.encodeEnvFileX_withencAlg(out_file, env_file, byte_cert, byte_cert.length, nEnc_alg);
    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "encodeEnvFileX() : KSB_Envelope_FileX() returned : " + nReturn;
    		return;
    	}
    }
    
    /* 
     * 함수 정의 : 파일을 Legacy, KCMVP, Modern 알고리즘으로 암호화
     * 파라미터 1 : 파일 암호화 결과 경로/파일명
     * 파라미터 2 : 평문 입력된 경로/파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : Algo 선택자(Legacy : 1 , KCMVP : 2, Modern : 3, 미입력시 Legacy)
     */
    public void encodeEnvFileX_H(String out_file, String env_file, byte[] byte_rsacert, byte[] byte_kybercert, int encAlg) {
    	// Same algorithm mapping as encodeEnvFileX with an RSA and a Kyber certificate.
    	int nReturn = 0;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "encodeEnvFileX_H() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10020;
    		this.q = "encodeEnvFileX_H() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10021;
    		this.q = "encodeEnvFileX_H() : inputFileName is null";
    		return;
    	} else if (byte_rsacert == null || byte_rsacert.length == 0) {
            this.p = -10022;
            this.q = "encodeEnvFileX_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
            this.p = -10022;
            this.q = "encodeEnvFileX_H() : kyber_cert is null";
            return;
        }
    	// 선택자를 네이티브 알고리즘 코드로 변환
    	int nEnc_alg = 10;
    	// Same selector table as the single-certificate form.
    	if (encAlg == 1) {
    		nEnc_alg = 10;
    	} else if (encAlg == 2) {
    		nEnc_alg = 12;
    	} else if (encAlg == 3) {
    		nEnc_alg = 13;
    	}
    	
		nReturn = KSBiz_v2_Native.encodeEnvFileX_withencAlg_H(out_file, env_file, byte_rsacert, byte_rsacert.length, byte_kybercert, byte_kybercert.length, nEnc_alg);
		    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "encodeEnvFileX_H() : KSB_Envelope_FileX_H() returned : " + nReturn;
    		return;
    	}
    }
    
    /**
     * 함수 정의 : X509 인증서를 이용하여 버퍼를 암호화한다.
     * 파라미터 1 : 암호화 대상 버퍼
     * 파라미터 2 : 비밀번호
     * 파라미터 3 : X509 인증서
     */
    public byte[] encodeEnvBufX(byte[] in_buf, String passwd, byte[] byte_cert) {
        // Encrypts a buffer with a certificate and a password. The password may be empty but not
        // null. The output is trimmed to the native length, and a zero result counts as failure.
        byte[] out_buf = null;
        int nReturn = 0;
        byte[] byte_passwd = null;
     
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "encodeEnvBufX() : RSLicense Check is failed";
        	return null;
        } else if (in_buf == null || in_buf.length == 0) {
        	this.p = -10378;
            this.q = "encodeEnvBufX() : input is null";
            return "".getBytes();
        } else if (passwd == null) {
        	this.p = -10378;
            this.q = "encodeEnvBufX() : input is null";
            return "".getBytes();
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10379;
            this.q = "encodeEnvBufX() : cert is null";
            return "".getBytes();
        }
        try {
            // The password is always converted as EUC-KR, regardless of f.
            byte_passwd = passwd.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10386;
            this.q = "encodeEnvBufX() : UnsupportedEncodingException";
            return "".getBytes();
        }

        // The output buffer is the input plus 1024 bytes. For example, a 500-byte buffer gets 1524
        // bytes of room.
        out_buf = new byte[in_buf.length + 1024];
        nReturn = KSBiz_v2_Native.encodeEnvBufX(out_buf, in_buf, in_buf.length, byte_passwd, byte_passwd.length, byte_cert, byte_cert.length);
        if (nReturn > 0) {
            try {
                byte[] byte_tmp = new byte[nReturn];
                System.arraycopy(out_buf, 0, byte_tmp, 0, nReturn);
                return byte_tmp;
            } catch (Exception e) {
            	this.p = -10380;
                this.q = "encodeEnvBufX() : arraycopy failed : " + e.getMessage();
                return "".getBytes();
            }
        } else {
        	this.p = nReturn;
            this.q = "encodeEnvBufX() : KSB_encodeEnvBufX() returned : " + nReturn;
            return "".getBytes();
        }
       
        
    }

    /**
     * 함수 정의 : X509인증서와 비밀번호를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : X509 인증서
     * 파라미터 4 : 개인키
     * 파리미터 5 : 비밀번호
     */
    public void decodeEnvFileX(String out_file, String env_file, byte[] byte_cert, byte[] byte_key, String passwd) {
        // Paths are passed as EUC-KR bytes to the Hangul entry point, so non-ASCII file names
        // reach native code in that encoding. The six-argument overload lets the caller pick the
        // charset.
        byte[] byte_envpath = null;
        byte[] byte_outputpath = null;
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileX() : RSLicense Check is failed";
        	return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
        	this.q = "decodeEnvFileX() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
        	this.q = "decodeEnvFileX() : inputFileName is null";
        	return;
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10025;
        	this.q = "decodeEnvFileX() : cert is null";
        	return;
        } else if (byte_key == null || byte_key.length == 0) {
        	this.p = -10026;
        	this.q = "decodeEnvFileX() : key is null";
        	return;
        } else if (passwd == null || passwd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX() : passwd is null";
            return;
        }
        try {
            // Both paths are converted as EUC-KR regardless of f, and the encoded byte lengths are
            // passed along with them.
            byte_envpath = env_file.getBytes("euc-kr");
            byte_outputpath = out_file.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10361;
        	this.q = "decodeEnvFileX() : UnsupportedEncodingException";
        	return;
        }
        
        nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
        if(nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFileX() : KSB_DeEnvelope_FileX() returned : " + nReturn;
            return;
        }
    }
    

    /**
     * 함수 정의 : X509인증서와 비밀번호를 이용하여 파일을 이중화 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : RSA 인증서
     * 파라미터 4 : Kyber 인증서
     * 파라미터 5 : RSA 개인키
     * 파라미터 6 : Kyber 개인키
     * 파라미터 7 : RSA 비밀번호
     * 파리미터 8 : Kyber 비밀번호
     */
    public void decodeEnvFileX_H(String out_file, String env_file,
    							byte[] byte_rsacert, byte[] byte_kybercert,
    							byte[] byte_rsakey, byte[] byte_kyberkey,
    							String rsapasswd, String kyberpasswd) {
        // Hybrid form of decodeEnvFileX. Paths are again EUC-KR bytes, and both key pairs and both
        // passwords are required.
        byte[] byte_envpath = null;
        byte[] byte_outputpath = null;
        int nReturn = 0;
        
        this.p = 0;
    	if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileX_H() : RSLicense Check is failed";
            return;
    	} else if (out_file == null || out_file.length() == 0) {
        	this.p = -10023;
        	this.q = "decodeEnvFileX_H() : outputFileName is null";
        	return;
    	} else if (env_file == null || env_file.length() == 0) {
        	this.p = -10024;
        	this.q = "decodeEnvFileX_H() : inputFileName is null";
        	return;
    	} else if (byte_rsacert == null || byte_rsacert.length == 0) {
            this.p = -10025;
            this.q = "decodeEnvFileX_H() : rsa_cert is null";
            return;
        } else if (byte_kybercert == null || byte_kybercert.length == 0) {
        	this.p = -10025;
        	this.q = "decodeEnvFileX_H() : kyber_cert is null";
        	return;
        } else if (byte_rsakey == null || byte_rsakey.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFileX_H() : rsa_key is null";
            return;
        } else if (byte_kyberkey == null || byte_kyberkey.length == 0) {
        	this.p = -10026;
            this.q = "decodeEnvFileX_H() : kyber_key is null";
            return;
        } else if (rsapasswd == null || rsapasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX_H() : rsa_passwd is null";
            return;
        } else if (kyberpasswd == null || kyberpasswd.length() == 0) {
        	this.p = -10027;
            this.q = "decodeEnvFileX_H() : kyber_passwd is null";
            return;
        }
        try {
            byte_envpath = env_file.getBytes("euc-kr");
            byte_outputpath = out_file.getBytes("euc-kr");
        } catch (UnsupportedEncodingException use) {
        	this.p = -10361;
        	this.q = "decodeEnvFileX_H() : UnsupportedEncodingException";
        	return;
        }
        
    	nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul_H(byte_outputpath, byte_outputpath.length, byte_envpath, 
    												byte_envpath.length, 
													byte_rsacert, byte_rsacert.length, 
													byte_kybercert, byte_kybercert.length, 
													byte_rsakey, byte_rsakey.length, 
													byte_kyberkey, byte_kyberkey.length, 
													rsapasswd, kyberpasswd
    												);


    	if(nReturn < 0) {
    		this.p = nReturn;
    		this.q = "[test] decodeEnvFileX_H() : KSB_DeEnvelope_FileX_H() returned : " + nReturn;
    		return;
    	}
    }
    
    
    /**
     * 함수 정의 : X509인증서와 비밀번호 이용하여 버퍼를 복호화 한다.
     * 파라미터 1 : 암호화된 버퍼
     * 파라미터 2 : X509 인증서
     * 파리미터 3 : 개인키
     * 파라미터 4 : 비밀번호
     */
    public byte[] decodeEnvBufX(byte[] env_buf, byte[] byte_cert, byte[] byte_key, String passwd) {
        // The plain text fits in a buffer the size of the envelope. A native result of 0 returns
        // an empty array with p = 0.
        byte[] out_buf = null;
        int nReturn;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvBufX() : RSLicense Check is failed";
        	return null;
        } else if (env_buf == null || env_buf.length == 0) {
        	this.p = -10381;
        	this.q = "decodeEnvBufX() : input is null";
        	return "".getBytes();
        } else if (byte_cert == null || byte_cert.length == 0) {
        	this.p = -10382;
        	this.q = "decodeEnvBufX() : cert is null";
        	return "".getBytes();
        } else if (byte_key == null || byte_key.length == 0) {
        	this.p = -10383;
        	this.q = "decodeEnvBufX() : key is null";
        	return "".getBytes();
        } else if (passwd == null || passwd.length() == 0) {
        	this.p = -10384;
            this.q = "decodeEnvBufX() : passwd is null";
            return "".getBytes();
        }
        // Output is sized from the envelope length, and only a negative native result is an error.
        out_buf = new byte[env_buf.length];
        nReturn = KSBiz_v2_Native.decodeEnvBufX(out_buf, env_buf, env_buf.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
        if(nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvBufX() : KSB_DeEnvelope_BufX() returned : " + nReturn;
            return "".getBytes();
        }
        byte[] byte_tmp = new byte[nReturn];
        try{
        	System.arraycopy(out_buf, 0, byte_tmp, 0, nReturn);
        }catch(Exception e){
        	this.p = -10385;
            this.q = "decodeEnvBufX() : arraycopy failed : " + e.getMessage();
        	return "".getBytes();
        }
        return byte_tmp;
    }
    
    /**
     * 함수 정의 : X509인증서와 개인키, 비밀번호를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : 인증서(X509)
     * 파라미터 4 : 개인키
     * 파라미터 5 : 비밀번호
     * 파라미터 6 : 경로 문자셋 선택자 (1 : EUC-KR, 2 : UTF-8, 그 외 : 기본 문자셋)
     */
    public void decodeEnvFileX(String out_file, String env_file, byte[] byte_cert, byte[] byte_key, String passwd, int encAlg) {
    	byte[] byte_envpath = null;
    	byte[] byte_outputpath = null;
    	int nReturn;
    	
    	this.p = 0;
    	if (this.C == -1 && D == false) {
    		this.p = -10715;
    		this.q = "decodeEnvFileX() : RSLicense Check is failed";
    		return;
    	} else if (out_file == null || out_file.length() == 0) {
    		this.p = -10023;
    		this.q = "decodeEnvFileX() : outputFileName is null";
    		return;
    	} else if (env_file == null || env_file.length() == 0) {
    		this.p = -10024;
    		this.q = "decodeEnvFileX() : inputFileName is null";
    		return;
    	} else if (byte_cert == null || byte_cert.length == 0) {
    		this.p = -10025;
    		this.q = "decodeEnvFileX() : cert is null";
    		return;
    	} else if (byte_key == null || byte_key.length == 0) {
    		this.p = -10026;
    		this.q = "decodeEnvFileX() : key is null";
    		return;
    	} else if (passwd == null || passwd.length() == 0) {
    		this.p = -10027;
    		this.q = "decodeEnvFileX() : passwd is null";
    		return;
    	}
    	if (encAlg == 1) {
        	try {
        		byte_envpath = env_file.getBytes("EUC-KR");
        		byte_outputpath = out_file.getBytes("EUC-KR");
        	} catch (UnsupportedEncodingException use) {
        		this.p = -10361;
        		this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
        		return;
        	}
    	} else if (encAlg == 2) {
    		try {
    			byte_envpath = env_file.getBytes("UTF-8");
    			byte_outputpath = out_file.getBytes("UTF-8");
    		} catch (UnsupportedEncodingException use) {
    			this.p = -10361;
    			this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
    			return;
    		}
    	} else {
    		byte_envpath = env_file.getBytes();
    		byte_outputpath = out_file.getBytes();
    	}
    	
    	// Same Hangul entry point as the five-argument form; only the path encoding differs.
    	nReturn = KSBiz_v2_Native.decodeEnvFileX_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length, byte_cert, byte_cert.length, byte_key, byte_key.length, passwd);
    	if(nReturn < 0) {
    		this.p = nReturn;
    		this.q = "decodeEnvFileX() : KSB_DeEnvelope_File() returned : " + nReturn;
    		return;
    	}
    }

    /**
     * 함수 정의 : 설정된 키(a)를 이용하여 파일을 암호화한다.
     * 파리미터 1 : 암호화 결과 경로/파일명
     * 파리미터 2 : 평문 입력 경로/파일명
     */
    public void encodeFileW(String out_file, String env_file) {
        // Encrypts a file with the context a.
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "encodeFileW() : RSLicense Check is failed";
            return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10028;
        	this.q = "encodeFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10029;
        	this.q = "encodeFileW() : inputFileName is null";
        	return;
        }

        // The context a is passed, so the result depends on the state held in a on this instance.
        nReturn = KSBiz_v2_Native.encodeFileW(this.a, out_file, env_file);
        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "encodeEnvFileW() : KSB_Envelope_FileW() returned : " + nReturn;
            return;
        }
    }

    /**
     * 함수 정의 : 라이브러리에 등록되어 있는 키를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     */
    public void decodeEnvFileW(String out_file, String env_file) {
        // Decrypts a file with no context argument; the native call receives only the two paths.
        int nReturn = 0;
        
        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileW() : RSLicense Check is failed";
            return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10030;
        	this.q = "decodeEnvFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10031;
        	this.q = "decodeEnvFileW() : inputFileName is null";
        	return;
        }

        nReturn = KSBiz_v2_Native.decodeEnvFileW(out_file, env_file);
        if (nReturn < 0) {
        	this.p = nReturn;
            this.q = "decodeEnvFileW() : KSB_DeEnvelope_FileW() returned : " + nReturn;
            return;
        }
    }

    /**
     * 함수 정의 : 라이브러리에 등록되어 있는 키를 이용하여 파일을 복호화한다.
     * 파라미터 1 : 복호화 결과 경로/파일명
     * 파라미터 2 : 암호화된 파일 경로/파일명
     * 파라미터 3 : 경로 문자셋 선택자 (1 : EUC-KR, 2 : UTF-8, 그 외 : 기본 문자셋)
     */
    public void decodeEnvFileW(String out_file, String env_file, int encAlg) {
    	// Same decryption with the path encoding chosen by encAlg: 1 EUC-KR, 2 UTF-8, otherwise
    	// the platform default.
    	int nReturn = 0;
    	
        this.p = 0;
    	if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "decodeEnvFileW() : RSLicense Check is failed";
    		return;
        } else if (out_file == null || out_file.length() == 0) {
        	this.p = -10030;
        	this.q = "decodeEnvFileW() : outputFileName is null";
        	return;
        } else if (env_file == null || env_file.length() == 0) {
        	this.p = -10031;
        	this.q = "decodeEnvFileW() : inputFileName is null";
        	return;
        }

    	byte[] byte_envpath = null;
    	byte[] byte_outputpath = null;
    	if (encAlg == 1) {
        	try {
        		byte_envpath = env_file.getBytes("EUC-KR");
        		byte_outputpath = out_file.getBytes("EUC-KR");
        	} catch (UnsupportedEncodingException use) {
        		this.p = -10361;
        		this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
        		return;
        	}
    	} else if (encAlg == 2) {
    		try {
    			byte_envpath = env_file.getBytes("UTF-8");
    			byte_outputpath = out_file.getBytes("UTF-8");
    		} catch (UnsupportedEncodingException use) {
    			this.p = -10361;
    			this.q = "decodeEnvFileX() : UnsupportedEncodingException failed : " + use.getMessage();
    			return;
    		}
    	} else {
    		byte_envpath = env_file.getBytes();
    		byte_outputpath = out_file.getBytes();
    	}
    	
		// Encoded path bytes and their lengths go to the Hangul variant of the same native call.
		nReturn = KSBiz_v2_Native.decodeEnvFileW_Hangul(byte_outputpath, byte_outputpath.length, byte_envpath, byte_envpath.length);
    	if (nReturn < 0) {
    		this.p = nReturn;
    		this.q = "decodeEnvFileW() : KSB_DeEnvelope_FileW() returned : " + nReturn;
    		return;
    	}
    }
   
    
    /**
     * 함수 정의 : 서명검증.
     * 파라미터 1 : 서명 수신 스트림
     * 파라미터 2 : 서명 거래를 위한 개인정보가 담긴 스트림
     */
    public byte[] verifySignIdv(byte[] in_buffer, byte[] in_buffer2) {
        // Native signature verification bound to identity data. It returns the extracted content
        // trimmed to the native length, and a zero result is treated as failure.
        byte[] out_buffer = null;
        int nReturn = 0;

        this.p = 0;
        if (this.C == -1 && D == false) {
            this.p = -10715;
            this.q = "verifySignIdv() : RSLicense Check is failed";
            return null;
        } else if (in_buffer == null || in_buffer.length == 0) {
        	this.p = -10035;
        	this.q = "verifySignIdv() : input is null";
        	return "".getBytes();
        } else if (in_buffer2 == null || in_buffer2.length == 0) {
        	this.p = -10036;
        	this.q = "verifySignIdv() : vid is null";
        	return "".getBytes();
        }
        
        // The output cannot exceed the signed input, so its size is used for the buffer.
        out_buffer = new byte[in_buffer.length];
        nReturn = KSBiz_v2_Native.verifySignIdv(out_buffer, in_buffer, in_buffer.length, in_buffer2, in_buffer2.length);
        if (nReturn > 0) {
            try {
                byte[] byte_tmp = new byte[nReturn];
                System.arraycopy(out_buffer, 0, byte_tmp, 0, nReturn);
                return byte_tmp;
            } catch (Exception e) {
            	this.p = -10066;
                this.q = "verifySignIdv() arraycopy failed : " + e.getMessage();
                return "".getBytes();
            }
        } else {
        	this.p = nReturn;
            this.q = "verifySignIdv() : KSB_SignIDV_Verify() returned : " + nReturn;
            return "".getBytes();
        }
    }


    /**
     * Same idea with a re-signed identity value and an idn. A zero or negative native result
     * returns an empty array with p set to that value.
     */
    public byte[] verifySignIdvW(byte data[], byte i_pReSignIDV[], String idn){
        int result = 0;

        p = 0;
        
        if(C == -1 && !D){
            p = -10715;
            q = "verifySignIdvW() : RSLicense Check is failed";
            return null;
        }

        if(data == null || data.length == 0){
            p = -10037;
            q = "verifySignIdvW() : input is null";
            return "".getBytes();
        }

        if(i_pReSignIDV == null || i_pReSignIDV.length == 0){
            p = -10038;
            q = "verifySignIdvW() : hashContent is null";
            return "".getBytes();
        }

        if(idn == null || idn.length() == 0){
            p = -10039;
            q = "verifySignIdvW() : idn is null";
            return "".getBytes();
        }

        byte org[] = new byte[data.length];

        if((result = KSBiz_v2_Native.verifySignIdvW(org, data, data.length, i_pReSignIDV, i_pReSignIDV.length, idn)) <= 0){
            p = result;
            q = "verifySignIdvW() : KSB_SignIDV_VerifyW() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(org,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10067;
            q = "verifySignIdvW() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    /**
     * Signs a file natively with the certificate, private key and password. All five inputs must
     * be non-empty, each with its own code from -10040 to -10044.
     */
    public void signFile(String outputFileName,String inputFileName, byte cert[], byte priv_key[], String password){
        int result = 0;

        p = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "signFile() : RSLicense Check is failed";
            return;
        }

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10040;
            q = "signFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10041;
            q = "signFile() : inputFileName is null";
            return;
        }

        if(cert == null || cert.length == 0){
            p = -10042;
            q = "signFile() : cert is null";
            return;
        }

        if(priv_key == null || priv_key.length == 0){
            p = -10043;
            q = "signFile() : key is null";
            return;
        }

        if(password == null || password.length() == 0){
            p = -10044;
            q = "signFile() : passwd is null";
            return;
        }

        if((result = KSBiz_v2_Native.signFile(outputFileName, inputFileName, cert, cert.length, priv_key, priv_key.length,password)) < 0){
            p = result;
            q = "signFile() : KSB_Sign_File() returned : " + result;
            return;
        }
    }

    /**
     * Verifies a signed file and keeps the native result in buffer b, with j recording success.
     * getOrgSignfile and getCertSignfile read b, so they must follow a successful call on the same
     * instance.
     */
    public void signVerifyFile(String inputFileName){
        int result = 0;

        p = 0;
        j = false;

        if(C == -1 && !D){
            p = -10715;
            q = "signVerifyFile() : RSLicense Check is failed";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10045;
            q = "signVerifyFile() : inputFileName is null";
            return;
        }

        // The native call stores its state in b, which the follow-up calls read back.
        if((result = KSBiz_v2_Native.signVerifyFile(b, inputFileName)) < 0){
            p = result;
            q = "signVerifyFile() : KSB_SignVerify_File() returned : "+ result;
            return;
        }
        else{
            j = true;
        }
    }

    /**
     * Writes the original content of the verified file to fileName using the state in b. It
     * requires j, and a result of 0 is treated as failure.
     */
    public void getOrgSignfile(String fileName){
        int result = 0;

        p = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "getOrgSignfile() : RSLicense Check is failed";
            return;
        }

        if(j == false){
            p = -10083;
            q = "getOrgSignfile() : signflag is false";
            return;
        }

        if((result = KSBiz_v2_Native.getOrgSignfile(b, fileName)) <= 0){
            p = result;
            q = "getOrgSignfile() : getOrgSignfile() returned : " + result;
            return;
        }
    }

    /**
     * Copies the signer certificate from b into up to 4096 bytes and returns it trimmed. It does
     * not check j.
     */
    public byte[] getCertSignfile(){
        int result = 0;
        
        p = 0;

        byte temp[] = new byte[4096];

        if(C == -1 && !D){
            p = -10715;
            q = "getCertSignfile() : RSLicense Check is failed";
            return null;
        }

        if((result = KSBiz_v2_Native.getCertSignfile(b, temp)) <= 0){
            p = result;
            q = "getCertSignfile() : getCertSignfile() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10063;
            q = "getCertSignfile() : arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    /**
     * Native compression with no license gate. Only non-empty names are required.
     */
    public void compressFile(String outputFileName, String inputFileName){
        int result = 0;

        p = 0;

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10046;
            q = "compressFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10047;
            q = "compressFile() : inputFileName is null";
            return;
        }

        if((result = KSBiz_v2_Native.compressFile(outputFileName, inputFileName)) < 0){
            p = result;
            q = "compressFile() : KSB_Compress_File() returned : " + result;
            return;
        }
    }

    /**
     * Native decompression with no license gate, the reverse of compressFile.
     */
    public void decompressFile(String outputFileName, String inputFileName){
        int result = 0;

        p = 0;

        if(outputFileName == null || outputFileName.length() == 0){
            p = -10048;
            q = "decompressFile() : outputFileName is null";
            return;
        }

        if(inputFileName == null || inputFileName.length() == 0){
            p = -10049;
            q = "decompressFile() : inputFileName is null";
            return;
        }
        
        if((result = KSBiz_v2_Native.decompressFile(outputFileName, inputFileName)) < 0){
            p = result;
            q = "decompressFile() : KSB_UnCompress_File() returned : " + result;
            return;
        }
    }

    /**
     * Last error code. Methods that reset p show 0 after success. Others, such as readFile,
     * digest, envenc and the status getters, leave an earlier value in place.
     */
    public int getErrorCode(){
        return p;
    }

    public String getErrorMsg(){
        return q;
    }

    /**
     * Switches a native session-ID check on; no field of this object records the setting.
     */
    public void sidCheckOn(){
        KSBiz_v2_Native.sidCheckOn();
    }

    public void sidCheckOff(){
        KSBiz_v2_Native.sidCheckOff();
    }

    /**
     * First message of a native key agreement on the context a. The message is up to 4096 bytes
     * and returned as Base64, with no license gate. serverFinal and clientFinal continue on the
     * same context, so all three must use one instance.
     */
    public String clientInit(){

        p = 0;
        int result = 0;

        byte temp[] = new byte[4096];

        // Writes the client's first message into temp and returns its length. A negative value
        // becomes p.
        if((result = KSBiz_v2_Native.clientInit(a, temp)) < 0){
            p = result;
            q = "clientInit() : returned : " + result;
            return "";
        }

        byte temp1[] = new byte[result];
        try{
            System.arraycopy(temp,0,temp1,0,temp1.length);
        }catch(Exception e){
            p = -10090;
            q = "clientInit() arraycopy failed : " + e.getMessage();
            return "";
        }

        byte temp2[];
        try{
            temp2 = KSBizBase64.encode(temp1);
        }catch(Exception e){
            p = -10091;
            q = "clientInit() base64encode failed : " + e.getMessage();
            return "";
        }

        String res = new String(temp2);

        return res;
    }

    /**
     * Processes the peer's Base64 message with context a and returns the reply as Base64.
     */
    public String serverFinal(String input){
        byte temp1[];
        int result = 0;

        p = 0;

        if(input == null || input.length() == 0){
            p = -10092;
            q = "serverFinal() input is null";
            return "";
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10093;
            q = "serverFinal() Base64decode failed : " + e.getMessage();
            return "";
        }
        
        byte temp2[] = new byte[8096];
        // The reply buffer holds 8096 bytes, and the native result is the reply length.
        if((result = KSBiz_v2_Native.serverFinal(a, temp2, temp1, temp1.length)) < 0){
            p = result;
            q = "serverFinal() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try{
            System.arraycopy(temp2,0,temp3,0,temp3.length);
        }catch(Exception e){
            p = -10094;
            q = "serverFinal() arraycopy failed : " + e.getMessage();
            return "";
        }

        byte temp4[];
        try{
            temp4 = KSBizBase64.encode(temp3);
        }catch(Exception e){
            p = -10095;
            q = "serverFinal() base64encode failed : " + e.getMessage();
            return "";
        }

        String res = new String(temp4);

        return res;
    }

    /**
     * Completes the exchange on context a.
     */
    public void clientFinal(String input){

        p = 0;
        byte temp1[];
        int result = 0;

        if(input == null || input.length() == 0){
            p = -10096;
            q = "clientFinal() input is null";
            return;
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10097;
            q = "clientFinal() Base64decode failed : " + e.getMessage();
            return;
        }

        if((result = KSBiz_v2_Native.clientFinal(a, temp1, temp1.length)) < 0){
            p = result;
            q = "clientFinal() : returned : " + result;
            return;
        }

        // p holds the native result even on success, so callers should test p < 0 rather than p !=
        // 0.
        p = result;
    }

    /**
     * Encrypts with the context set up by the exchange above. The input is converted with the
     * platform charset, not f, and the buffer has 100 bytes of extra room; a 30-byte message gets
     * a 130-byte buffer. decrypt converts back with f, so both sides need the same charset for
     * non-ASCII text.
     */
    public String encrypt(String input){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encrypt() : RSLicense Check is failed";
            return "";
        }

        if(input == null || input.length() == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }

        // getBytes is called three times with the same default charset, so the three results have
        // the same content and length.
        byte temp1[] = new byte[input.getBytes().length + 100];

        if((result = KSBiz_v2_Native.encrypt(a, temp1, input.getBytes(), input.getBytes().length)) < 0){
            p = result;
            q = "encrypt() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encrypt() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    public String decrypt(String input){

        p = 0;
        byte temp1[];
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "decrypt() : RSLicense Check is failed";
            return "";
        }

        if(input == null || input.length() == 0){
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }

        try{
            temp1 = KSBizBase64.decode(input);
        }catch(Exception e){
            p = -10103;
            q = "decrypt() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        // The plain text fits in a buffer the size of the cipher bytes. A negative native result
        // becomes p.
        if((result = KSBiz_v2_Native.decrypt(a, temp2, temp1, temp1.length)) < 0){
            p = result;
            q = "decrypt() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try{
            System.arraycopy(temp2,0,temp3,0,temp3.length);
        }catch(Exception e){
            p = -10104;
            q = "decrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        String res;
        try{
            res = toString(temp3);
        }catch(KSBizException e){
            p = e.getErrorCode();
            q = "decrypt() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }

    /**
     * Encrypts with a symmetric key and a recipient certificate passed straight to native code;
     * mode is not interpreted here. Failures reuse encrypt's codes and messages.
     */
    public String encryptMsg(String msg,byte symKey[],byte recvCert[],int mode){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encryptMsg() : RSLicense Check is failed";
            return "";
        }

        if(msg == null || msg.length() == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }
        
        if(symKey == null || symKey.length == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }
        
        if(recvCert == null || recvCert.length == 0){
            p = -10098;
            q = "encrypt() input is null";
            return "";
        }

        byte temp1[] = new byte[msg.getBytes().length + 100];
        
        if((result = KSBiz_v2_Native.encryptMsg(temp1, msg.getBytes(), msg.getBytes().length, 
                symKey, symKey.length, recvCert, recvCert.length, mode)) < 0){
            p = result;
            q = "encrypt() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encrypt() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encrypt() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    /**
     * Reverse of encryptMsg. It Base64-decodes, decrypts natively and converts with the instance
     * charset.
     */
    public String decryptMsg(String msg, byte symKey[], byte recvCert[], int mode) {
        p = 0;
        byte temp1[];
        int result = 0;

        if (C == -1 && !D) {
            p = -10715;
            q = "decryptMsg() : RSLicense Check is failed";
            return "";
        }

        if (msg == null || msg.length() == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }
        
        if (symKey == null || symKey.length == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }
        
        if (recvCert == null || recvCert.length == 0) {
            p = -10102;
            q = "decrypt() input is null";
            return "";
        }

        try {
            temp1 = KSBizBase64.decode(msg);
        } catch (Exception e) {
            p = -10103;
            q = "decrypt() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        if ((result = KSBiz_v2_Native.decryptMsg(temp2, temp1, temp1.length, 
                symKey, symKey.length, recvCert, recvCert.length, mode)) < 0) {
            p = result;
            q = "decrypt() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try {
            System.arraycopy(temp2, 0, temp3, 0, temp3.length);
        } catch (Exception e) {
            p = -10104;
            q = "decrypt() arraycopy failed : " + e.getMessage();
            return "";
        }

        String res;
        try {
            res = toString(temp3);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "decrypt() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }

    
    /**
     * Symmetric encryption with the caller's key and IV, returned as Base64. It leaves the same
     * 100 bytes of extra room as encrypt.
     */
    public String encryptSym(String msg,byte symKey[],byte IV[],int mode){

        p = 0;
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "encryptSym() : RSLicense Check is failed";
            return "";
        }

        if(msg == null || msg.length() == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }
        
        if(symKey == null || symKey.length == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }
        
        if(IV == null || IV.length == 0){
            p = -10098;
            q = "encryptSym() input is null";
            return "";
        }

        byte temp1[] = new byte[msg.getBytes().length + 100];
        
        if((result = KSBiz_v2_Native.encryptSym(temp1, msg.getBytes(), msg.getBytes().length, 
                symKey, symKey.length, IV, IV.length, mode)) < 0){
            p = result;
            q = "encryptSym() : returned : " + result;
            return "";
        }

        byte temp2[] = new byte[result];
        try{
            System.arraycopy(temp1,0,temp2,0,temp2.length);
        }catch(Exception e){
            p = -10100;
            q = "encryptSym() arraycopy failed : " + e.getMessage();
            return "";
        }
        
        byte temp3[];
        try{
            temp3 = KSBizBase64.encode(temp2);
        }catch(Exception e){
            p = -10101;
            q = "encryptSym() base64encode failed : " + e.getMessage();
            return "";
        }
        
        String res = new String(temp3);

        return res;
    }

    /**
     * Reverse of encryptSym. Output is converted with f, so an empty plain text fails with -10003
     * from toString.
     */
    public String decryptSym(String msg, byte symKey[], byte IV[], int mode) {
        p = 0;
        byte temp1[];
        int result = 0;

        if (C == -1 && !D) {
            p = -10715;
            q = "decryptSym() : RSLicense Check is failed";
            return "";
        }

        if (msg == null || msg.length() == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }
        
        if (symKey == null || symKey.length == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }
        
        if (IV == null || IV.length == 0) {
            p = -10102;
            q = "decryptSym() input is null";
            return "";
        }

        try {
            temp1 = KSBizBase64.decode(msg);
        } catch (Exception e) {
            p = -10103;
            q = "decryptSym() Base64decode failed : " + e.getMessage();
            return "";
        }

        byte temp2[] = new byte[temp1.length];
        if ((result = KSBiz_v2_Native.decryptSym(temp2, temp1, temp1.length, 
                symKey, symKey.length, IV, IV.length, mode)) < 0) {
            p = result;
            q = "decryptSym() : returned : " + result;
            return "";
        }

        byte temp3[] = new byte[result];
        try {
            System.arraycopy(temp2, 0, temp3, 0, temp3.length);
        } catch (Exception e) {
            p = -10104;
            q = "decryptSym() arraycopy failed : " + e.getMessage();
            return "";
        }

        String res;
        try {
            res = toString(temp3);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "decryptSym() toString failed : " + e.getMessage();
            return "";
        }

        return res;
    }
    
    /**
     * Native hash into a 32-byte buffer, so the chosen mode must produce at most 32 bytes. The
     * result is trimmed, for example to 20 bytes for a 20-byte digest. p is not reset on success.
     */
    public byte[] digest(byte input[], int mode){
        int result = 0;
        
        if(C == -1 && !D){
            p = -10715;
            q = "digest() : RSLicense Check is failed";
            return null;
        }
        
        if(input == null || input.length == 0){
            p = -10105;
            q = "decrypt() input is null";
            return "".getBytes();
        }
        
        byte temp1[] = new byte[32];
        // mode is passed straight to native code. A negative result becomes p.
        if((result = KSBiz_v2_Native.digest(temp1, input, input.length, mode)) < 0){
            p = result;
            q = "digest() : returned : " + result;
            return "".getBytes();
        }
        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp1,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10106;
            q = "digest() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }

    /**
     * Envelopes content to a certificate. A zero result is failure, giving an empty array with p =
     * 0.
     */
    public byte[] envenc(byte content[], byte cert[]){
        int result = 0;

        if(C == -1 && !D){
            p = -10715;
            q = "envenc() : RSLicense Check is failed";
            return null;
        }

        if(content == null || content.length == 0){
            p = -10014;
            q = "envenc() : input is null";
            return "".getBytes();
        }

        if(cert == null || cert.length == 0){
            p = -10015;
            q = "envenc() : cert is null";
            return "".getBytes();
        }

        // The buffer has 2048 bytes of room for envelope overhead. For example, a 1000-byte input
        // gets a 3048-byte buffer.
        byte temp[] = new byte[content.length + 2048];
        if((result = KSBiz_v2_Native.envenc(temp, content, content.length, cert, cert.length)) <= 0){
            p = result;
            q = "envenc() : KSB_Envelope() returned : " + result;
            return "".getBytes();
        }

        byte ret[] = new byte[result];
        try{
            System.arraycopy(temp,0,ret,0,ret.length);
        }catch(Exception e){
            p = -10064;
            q = "envenc() arraycopy failed : " + e.getMessage();
            return "".getBytes();
        }
        return ret;
    }


	/**
	 * 원문 메시지를 EE인증서로 암호화(Envelope) 합니다.
	 * 
	 * @param input
	 *            원문 메시지
	 * @param cert
	 *            EE인증서
	 * @param algorithm
	 *            암호화 알고리즘
	 * @return 암호화 메시지 배열
	 */
	public byte[] envenc(byte[] input, byte[] cert, int algorithm) {
		// 라이선스 검증 (RSLicenseCheck 실패시)
		if ( C == -1 && D == false ) {
		 // License gate failure returns null. Other failures return an empty array with p set.
		 p = -10715; q = "envenc() : RSLicense Check is failed";
		 return null; 
		} 

		if (input == null || input.length == 0) {
			p = -10014;
			q = "envenc() : input is null";
			return ("").getBytes();
		}

		if (cert == null || cert.length == 0) {
			p = -10015;
			q = "envenc() : cert is null";
			return ("").getBytes();
		}
		byte[] retBuf = null;
		int retLen = 0;

		// Only algorithm codes 1, 10, 12, 13, 14 and 15 reach native code. Anything else returns
		// -10310 without a native call.
		switch (algorithm) {
		case 1:
		case 10:
		case 12:
		case 13:
		case 14:
		case 15:
			retBuf = new byte[input.length + 2048];
			retLen = KSBiz_v2_Native.envenc_ex(retBuf, input, input.length, cert, cert.length, algorithm);
			if (retLen <= 0) {
				p = retLen;
				q = "envenc() : KSB_Envelope() returned : " + retLen;
				return "".getBytes();
			}
			break;
		default:
			p = -10310;
			q = "envenc() : unsupported Algorithm";
			return "".getBytes();
		}

		byte[] result = new byte[retLen];
		try {
			System.arraycopy(retBuf, 0, result, 0, retLen);
		} catch (Exception e) {
			p = -10064;
			q = "envenc() arraycopy failed : " + e.getMessage();
			return "".getBytes();
		}

		return result;
	}

	/**
	 * 입력값을 검사한 뒤 빈 배열을 반환합니다.
	 * 
	 * @param input
	 *            원문 메시지
	 * @param cert
	 *            타인인증서
	 * @return 빈 배열
	 */
	public byte[] envEnc_ext(byte[] input, byte[] cert) {
		if (input == null || input.length == 0) {
			p = -10014;
			q = "envEnc_ext() : input is null";
			return ("").getBytes();
		}

		if (cert == null || cert.length == 0) {
			p = -10015;
			q = "envEnc_ext() : cert is null";
			return ("").getBytes();
		}
		byte[] retBuf = new byte[0];

		return retBuf;
	}
	
	/**
	 * 원문 메시지를 EE인증서로 암호화(Envelope) 합니다.
	 * @param input		원문 메시지
	 * @param cert 		EE인증서
	 * @return 암호화 메시지 배열
	 */
	public byte[] envenc_max(byte[] input, byte[] cert) {
		// 라이선스 검증 (RSLicenseCheck 실패시)
		if ( C == -1 && D == false ) {
		 // Same checks as envenc, with the envenc_max native entry point.
		 p = -10715; q = "envenc_max() : RSLicense Check is failed";
		 return null; 
		} 

		if (input == null || input.length == 0) {
			p = -10014;
			q = "envenc_max() : input is null";
			return ("").getBytes();
		}

		if (cert == null || cert.length == 0) {
			p = -10015;
			q = "envenc_max() : cert is null";
			return ("").getBytes();
		}

		// Same 2048-byte allowance as envenc; the result is trimmed to the native length.
		byte[] retBuf = new byte[input.length + 2048];

		int retLen = KSBiz_v2_Native.envenc_max(retBuf, input, input.length, cert, cert.length);

		if (retLen <= 0) {
			p = retLen;
			q = "envenc_max() : KSB_Envelope() returned : " + retLen;
			return "".getBytes();
		}

		byte[] result = new byte[retLen];
		try {
			System.arraycopy(retBuf, 0, result, 0, retLen);
		} catch (Exception e) {
			p = -10064;
			q = "envenc_max() arraycopy failed : " + e.getMessage();
			return "".getBytes();
		}

		return result;
	}

	/**
	 * EE인증서 및 EE개인키로 암호화 메시지를 복호화 합니다.
	 * 
	 * @param input
	 *            암호화 메시지
	 * @param cert
	 *            EE인증서
	 * @param key
	 *            EE개인키
	 * @param passwd
	 *            EE개인키 비밀번호
	 * @return 원문 메시지
	 */
	public byte[] envdec(byte[] input, byte[] cert, byte[] key, String passwd) {
		// 라이선스 검증 (RSLicenseCheck 실패시)
		if ( C == -1 && D == false ) {
		 // When the native envelope option is 1, the recipient certificate is first checked
		 // against the local CRL, and a failure stops before decryption. The plain text fits in a
		 // buffer the size of the envelope.
		 p = -10715; q = "envdec() : RSLicense Check is failed";
		 return null; 
		} 

		if (input == null || input.length == 0) {
			p = -10016;
			q = "envdec() : input is null";
			return ("").getBytes();
		}
		if (cert == null || cert.length == 0) {
			p = -10017;
			q = "envdec() : cert is null";
			return ("").getBytes();
		}
		if (key == null || key.length == 0) {
			p = -10018;
			q = "envdec() : key is null";
			return ("").getBytes();
		}
		if (passwd == null || passwd.length() == 0) {
			p = -10019;
			q = "envdec() : passwd is null";
			return ("").getBytes();
		}

		int retLen = -1;
		// The envelope option is separate from the validity option used by verify, and only the
		// value 1 triggers a check.
		int optionValue = KSBiz_v2_Native.getEnvValidityOpt();
		if (optionValue < 0) {
			p = optionValue;
			q = "envdec() : getCertValidityOpt() returned : " + optionValue;
			return ("").getBytes();
		} else if (optionValue == 1) {
			verifyPvdCRL(cert);
			if (p < 0)
				return ("").getBytes();
		}

		byte[] retBuf = new byte[input.length];
		
		// A zero or negative native result fails, with p set to that value.
		retLen = KSBiz_v2_Native.envdec(retBuf, input, input.length, cert, cert.length, key, key.length, passwd);		

		if (retLen <= 0) {
			p = retLen;
			q = "envdec() : KSB_Envelope_Verify() returned : " + retLen;
			return "".getBytes();
		}

		byte[] result = new byte[retLen];
		try {
			System.arraycopy(retBuf, 0, result, 0, retLen);
		} catch (Exception e) {
			p = -10065;
			q = "envdec arraycopy failed : " + e.getMessage();
			return "".getBytes();
		}

		return result;
	}
	/**
	 * EE인증서 및 EE개인키로 암호화 메시지를 임시 파일을 거쳐 복호화 합니다.
	 * 
	 * @param input
	 *            암호화 메시지
	 * @param cert
	 *            EE인증서
	 * @param key
	 *            EE개인키
	 * @param passwd
	 *            EE개인키 비밀번호
	 * @return 원문 메시지
	 */
	public byte[] envDec_ext(byte[] input, byte[] cert, byte[] key, String passwd) {
		// 라이선스 검증 (RSLicenseCheck 실패시)
		if ( C == -1 && D == false ) {
		 // Decrypts through the file API. It writes the envelope to a temporary file in the
		 // working directory, runs native decodeEnvFile into a second temporary file, and reads
		 // the result back. Both files are deleted in the finally block.
		 p = -10715; q = "envDec_ext() : RSLicense Check is failed";
		 return null; 
		} 

		if (input == null || input.length == 0) {
			p = -10016;
			q = "envDec_ext() : input is null";
			return ("").getBytes();
		}
		if (cert == null || cert.length == 0) {
			p = -10017;
			q = "envDec_ext() : cert is null";
			return ("").getBytes();
		}
		if (key == null || key.length == 0) {
			p = -10018;
			q = "envDec_ext() : key is null";
			return ("").getBytes();
		}
		if (passwd == null || passwd.length() == 0) {
			p = -10019;
			q = "envDec_ext() : passwd is null";
			return ("").getBytes();
		}

		int retLen = -1;
		int optionValue = KSBiz_v2_Native.getEnvValidityOpt();		
		if (optionValue < 0) {
			p = optionValue;
			q = "envDec_ext() : getCertValidityOpt() returned : " + optionValue;
			return ("").getBytes();
		} else if (optionValue == 1) {
			verifyPvdCRL(cert);
			if (p < 0)
				return ("").getBytes();
		}

		File retryEnv = null;
		File retryEnv2 = null;
		try {
			// Both files are created in the current directory. If the second creation fails, the
			// first file is deleted in the catch.
			retryEnv = File.createTempFile("envdatatmp", ".bin", new File("."));
			retryEnv2 = File.createTempFile("devdatatmp", ".bin", new File("."));
		} catch (IOException e) {
			if (retryEnv != null)
				retryEnv.delete();
			p = -10065;
			q = "envDec_ext() : temp file creation failed : " + e.getMessage();
			return "".getBytes();
		}

		String envfileName = retryEnv.getPath();
		String resultfileName = retryEnv2.getPath();
		try {
			// saveFile writes the envelope bytes into the first temporary file and reports errors
			// only through p.
			saveFile(envfileName, input);
			// Native code reads envfileName and writes resultfileName with the given credentials.
			// A negative result returns an empty array.
			retLen = KSBiz_v2_Native.decodeEnvFile(resultfileName, envfileName, cert, cert.length, key, key.length, passwd);

			if (retLen < 0) {
				p = retLen;
				q = "decodeEnvFile() : envDec_ext() returned : " + retLen;
				return "".getBytes();
			}

			// readFile loads the decrypted file. Its error, if any, shows up in p.
			byte[] result = readFile(resultfileName);

			return result;
		} finally {
			// Runs on every path after both files exist, including the early return for a native
			// error.
			retryEnv.delete();
			retryEnv2.delete();
		}
	}

	/**
	 * KS_HMAC(key, text)의 key값을 생성합니다. (SHA1 앞 10byte의 hex 문자열, 20byte)
	 * 
	 * @param seed
	 *            SessionID
	 * @return genMacKey 메시지 배열
	 */
	public byte[] genMacKey(String seed) {

		// Hashes the seed bytes with SHA-1, keeps the first 10 bytes and writes them as lowercase
		// hex. The result is always 20 ASCII characters, the key length digestHmac requires.
		if (seed == null || seed.length() == 0) {
			p = -10306;
			q = "genMacKey() : input is null";
			return ("").getBytes();
		}

		KSBizSha1 md = new KSBizSha1();

		// getBytes uses the platform charset, so for an ASCII session ID the digest is the same on
		// every platform.
		byte[] tmpMsgDigest = md.digest(seed.getBytes());
		byte[] msgDigest = new byte[10];
		// SHA-1 gives 20 bytes, and only the first 10 are kept.
		System.arraycopy(tmpMsgDigest, 0, msgDigest, 0, 10);
		// Two characters per byte, so 10 bytes give 20. For example, leading bytes 0x1A 0x2B start
		// the key with "1a2b".
		String sb = KSBizHex.encodeLower(msgDigest);

		return sb.getBytes();
	}

	/**
	 * Required key length for digestHmac(byte[], byte[]); it matches genMacKey's 20-character
	 * output.
	 */
	private static final int MACKEYLENGTH = 20;

	/**
	 * HMAC Hash 를 생성합니다.
	 * 
	 * @param input
	 *            원문 메시지 배열
	 * @param macKey
	 *            genMacKey 로 생성된 MACKEY 배열
	 * @return HMAC Digest 메시지 배열
	 */
	public byte[] digestHmac(byte[] input, byte[] macKey) {

		// Computes an HMAC of the input with the given key. p is set only on failure and not reset
		// on success.
		if (input == null) {
			p = -10307;
			q = "digestHmac() : input is null";
			return ("").getBytes();
		}

		if (macKey == null) {
			p = -10307;
			q = "digestHmac() : mackey is null";
			return ("").getBytes();
		}

		// Any other length gives -10308, so a raw 10-byte digest must first be hex-encoded by
		// genMacKey.
		if (macKey.length != MACKEYLENGTH) {
			p = -10308;
			q = "digestHmac() : mackey len is not 20byte";
			return ("").getBytes();
		}

		// A new HMAC object is made per call; update followed by doFinal gives the tag for the
		// whole input.
		KSBizHmacSha mac = new KSBizHmacSha(macKey);

		mac.update(input);

		return mac.doFinal();
	}

	/**
	 * HMAC Hash 를 생성합니다.
	 * 
	 * @param input
	 *            원문 메시지 배열
	 * @param sid
	 *            sessionid
	 * @return HMAC Digest 메시지 배열
	 */
	public byte[] digestHmac(byte[] input, String sid) {

		// Derives the key with genMacKey from the session ID. It skips the 20-byte length check of
		// the other form.
		if (input == null) {
			p = -10307;
			q = "digestHmac() : input is null";
			return ("").getBytes();
		}

		if (sid == null) {
			p = -10307;
			q = "digestHmac() : sid is null";
			return ("").getBytes();
		}

		byte[] macKey = genMacKey(sid);

		KSBizHmacSha mac = new KSBizHmacSha(macKey);

		mac.update(input);

		return mac.doFinal();
	}

	/**
	 * Certificate 추출
	 * 
	 * @param encodeP7
	 *            pkcs7 data
	 */
	public byte[] decodeCert(byte[] encodeP7) {
		// Parses SignedData and returns the signer certificate. On a parse failure it returns the
		// five ASCII bytes of "empty" rather than an empty array, so callers must check p.
		KSBizPkcs7SignedData rsidecsd = new KSBizPkcs7SignedData();
		try {
			rsidecsd.decodeSign(encodeP7);
		} catch (KSBizException e) {
			p = -10069;
			q = "verify() : decodeSign() returned : " + e.getMessage();
			return "empty".getBytes();
		}
		return rsidecsd.getSignerCert();
	}

	/**
	 * Certificate 추출
	 * 
	 * @param sp
	 *            Base64 Encoding된 pkcs7 data
	 */
	public byte[] decodeCert(String sp) {
		// Decodes standard Base64 first. A decode failure also returns the "empty" bytes with p =
		// -10103.
		byte[] rsidenc;
		try {
			rsidenc = KSBizBase64.decode(sp);
		} catch (Exception e) {
			p = -10103;
			q = "decrypt() Base64decode failed : " + e.getMessage();
			return "empty".getBytes();
		}
		return decodeCert(rsidenc);

	}

	/**
	 * PKCS#1 서명을 인증서의 공개키로 검증합니다. 결과는 서명 검증 플래그에 저장됩니다.
	 * 
	 * @param getsign
	 *            HEX encoding된 서명값
	 * @param getPlain
	 *            HEX encoding된 원문
	 * @param getCert
	 *            HEX encoding된 인증서
	 */
	public void verifyPKCS1Sign(String getsign, String getPlain, String getCert){
		// Verification done entirely in Java. It hex-decodes the signature, message and
		// certificate, extracts the PKCS#1 public key and runs RSASSA-PKCS1-v1_5 verification. A
		// non-zero result and an exception both give -10069. No certificate validity check runs,
		// and neither o nor k is set.
		p = 0;
		i = false;

		// 라이선스 검증 (RSLicenseCheck 실패시) 
		if ( C == -1 && D == false ) { 
			p = -10715;
			q = "verifyPKCS1Sign() : RSLicense Check is failed";
		    return;
		}

		if (getPlain == null || getPlain.length() == 0 || getsign == null || getsign.length() == 0
				|| getCert == null || getCert.length() == 0) {
			// 입력값 미정의
			p = -10300;
			q = "verifyPKCS1Sign() : returned : " + p;
			return;
		}

		// All three inputs are hex strings; for example, "3082" becomes the two bytes 0x30 0x82.
		byte[] sign = KSBizHex.decode(getsign);
		byte[] cert = KSBizHex.decode(getCert);
		byte[] plan = KSBizHex.decode(getPlain);
		
		KSBizX509Util xu = null;

		try {
			// A certificate that KSBizX509Util cannot parse, or whose public key cannot be
			// extracted, gives -10108.
			xu = new KSBizX509Util(cert);
		} catch (KSBizException e) {
			// Cert Decoding fail
			p = -10108;
			q = "verifyPKCS1Sign() : returned : " + p;
			return;
		}

		KSBizPkcs1PublicKey pub = null;
		try {
			pub = xu.getPkcs1PublicKey();
		} catch (KSBizException e) {
			// Make Public Key fail
			p = -10108;
			q = "verifyPKCS1Sign() : returned : " + p;
			return;
		}

		// The constructor argument 2 is passed as given to the PKCS#1 helper.
		KSBizPkcs1 Sharp = new KSBizPkcs1(2);
		int isVerify = 0;
		try {
			// 0 means the signature matched the message under the certificate's key.
			isVerify = Sharp.RsassaPkcs1V15Verify(pub, plan, sign);
			if (isVerify != 0) {
				p = -10069;
				q = "verifyPKCS1Sign() RsassaPkcs1V15Verify signature is not matched : " + p;
				return;
			}
		} catch (KSBizException e) {
			p = -10069;
			q = "verifyPKCS1Sign() RsassaPkcs1V15Verify signature is not matched : " + p;
			return;
		}

		i = true;
	}

	/**
	 * Base64 Encoding => Binary Encoding Utility 함수
	 * 
	 * @param strb64
	 *            Base64 Encoding 메시지
	 */
	public byte[] Base64toBinEncode(String strb64) {
		// Returns null with p = -10401 when decoding fails.
		p = 0;
		byte[] bindata = null;
		try {
			bindata = KSBizBase64.decode(strb64);
		} catch (Exception e) {
			p = -10401;
			q = "Base64toBinEncode() : Base64decode failed : " + e.getMessage();
			return bindata;
		}
		return bindata;
	}

	/**
	 * KeyExchange Method [1] : 서버메시지를 구성한다.
	 * 
	 * 
	 * @param clientMsg
	 *            Base64 Encoding된 Client Message
	 * @return : Base64 Encoding된 Server Message
	 * @throws KSBizException
	 */
	public String processServerMsg(String clientMsg) throws KSBizException {

		// Server side of the four-step key exchange. In state 0, the 37-byte client random
		// produces the server value and F moves 0, 1, 2. In state 2, the 229-byte client message
		// produces the finished message and F moves 2, 3, 4. Any other state throws -10601,
		// including every call after completion.
		KSBizLogger.setLog(false);
		KSBizLogger.log("[DALLERIA] processServerMsg(), ksbiz_status: " + F);

		// 라이선스 검증 (RSLicenseCheck 실패시) 
		if ( C == -1 && D == false ) { 
			// Unlike the other failures here, a license failure returns an empty string instead of
			// throwing.
			p = -10715;
			q = "processServerMsg() : RSLicense Check is failed";
		    return "";
		}

		if (clientMsg == null || clientMsg.length() == 0) { // client Message가
															// 잘못되었을때
			throw new KSBizException("genServerMessage() clientMsg is null.", -10602);
		}

		byte[] clientBytes;
		try {
			// The client message is standard Base64. A decode failure throws -10603 before any
			// state is changed.
			clientBytes = KSBizBase64.decode(clientMsg);
		} catch (Exception e) {
			throw new KSBizException(new String("genServerMessage() : Base64decode fail : " + e.getMessage()),
					-10603);
		}

		// Once F is 4 the channel is finished, and further messages are refused with -10601.
		if (true == keyExchangeDone()) {
			throw new KSBizException(
					new String("genServerMessage() : It's already finished to make a Key Exchange Channel."), -10601);
		}

		byte[] retb64 = null;
		byte[] serverMsg = null;
		// F selects the step. States 1 and 3 exist only while a step is in progress and fall to
		// the default branch.
		switch (F) {
		case 0:
			serverMsg = genServerRandom(clientBytes);
			break;
		case 2:
			serverMsg = genServerFinished(clientBytes);
			break;
		default:
			throw new KSBizException(new String("genServerRandom() fail : This message didn't order."), -10601);
		}

		try {
			retb64 = KSBizBase64.encode(serverMsg);
		} catch (Exception e) {
			throw new KSBizException(new String("genServerMessage() Base64encode fail : " + e.getMessage()), -10604);
		}

		return new String(retb64);
	}

	/**
	 * KeyExchange Method [2] : 서버메시지를 구성 - ServerRandom
	 * 
	 * 
	 * @param clientM
	 *            client Message
	 * @return : byte array : Server Message
	 * @throws KSBizException
	 */
	private byte[] genServerRandom(byte[] clientM) throws KSBizException {
		// keyExchangeStep runs on entry and again on exit. If the length check or the native call
		// throws in between, F stays at 1. Later messages are then refused, and only a new
		// instance starts again from 0.
		if (false == keyExchangeStep(0, true)) {
			throw new KSBizException(new String("genServerRandom() fail : This message didn't order."), -10601);
		}
		byte[] returnR = null;

		// Exactly 37 bytes are accepted. For example, 36 bytes throw -10608 with F already at 1.
		if (clientM.length != 37) { // Client Random Length Check(37)
			throw new KSBizException(new String("genServerRandom() fail : clientR.length is Not 37"), -10608);
		}

		returnR = new byte[4096];
		int retLength = -1;

		// Native code writes the server value into a 4096-byte buffer from the client random, and
		// it keeps the exchange state in a.
		retLength = KSBiz_v2_Native.genServerValueMsg(a, returnR, clientM, clientM.length);

		if (retLength < 0) {
			throw new KSBizException(new String("genServerRandom() : Native fail."), retLength);
		}

		byte[] result = new byte[retLength];
		try {
			System.arraycopy(returnR, 0, result, 0, retLength);
		} catch (Exception e) {
			throw new KSBizException(new String("genServerRandom() : arraycopy() failed : " + e.getMessage()), -10606);
		}

		// The exit step moves F from 1 to 2, which allows genServerFinished next.
		if (false == keyExchangeStep(0, false)) {
			throw new KSBizException(new String("genServerRandom() fail : This message didn't order."), -10601);
		}
		return result;
	}

	/**
	 * Key Exchange Method [2] : 서버메시지를 구성 - ServerFinished
	 * 
	 * 
	 * @param clientM
	 *            client Message
	 * @return : byte array : Server Message
	 * @throws KSBizException
	 */
	private byte[] genServerFinished(byte[] clientM) throws KSBizException {
		// Entry moves F from 2 to 3, so this runs only after genServerRandom has finished.
		if (false == keyExchangeStep(1, true)) {
			throw new KSBizException(new String("genServerFinished() fail : This message didn't order."), -10601);
		}

		byte[] returnM = null;

		// Exactly 229 bytes are accepted. Other lengths throw -10609 with F left at 3.
		if (clientM.length != 229) { // Client KEF Length Check(229)
			throw new KSBizException(new String("genServerFinished() fail : clientKEF.length is Not 229"), -10609);
		}

		// The reply buffer is a fixed 133 bytes, and the native result is the length copied out.
		returnM = new byte[133];
		int retLength = -1;

		// Native code completes the key agreement in a, and the exit step then sets F to 4.
		retLength = KSBiz_v2_Native.genServerFinishedMsg(a, returnM, clientM, clientM.length);

		if (retLength < 0) {
			throw new KSBizException(new String("genServerFinished() : Native fail."), retLength);
		}

		byte[] result = new byte[retLength];
		try {
			System.arraycopy(returnM, 0, result, 0, retLength);
		} catch (Exception e) {
			throw new KSBizException(new String("genServerFinished() : arraycopy() is fail : " + e.getMessage()),
					-10607);
		}

		if (false == keyExchangeStep(1, false)) {
			throw new KSBizException(new String("genServerFinished() fail : This message didn't order."), -10601);
		}
		return result;

	}

	/**
	 * Generate Encrypted Message
	 * 
	 * @param plan
	 *            Base64 Encoding된 원문
	 * @return : Base64 Encoding된 암호화 Message
	 * @throws KSBizException
	 */
	public String symEnCrypt(String plan) throws KSBizException {

		// 라이선스 검증 (RSLicenseCheck 실패시) 
		if ( C == -1 && D == false ) { 
			// Encrypts Base64 plain data with the key held in a and requires F == 4. A license
			// failure returns an empty string without throwing.
			p = -10715;
			q = "symEnCrypt() : RSLicense Check is failed";
			return "";
		}

		// Using the channel before the exchange reaches state 4 throws -10601.
		if (false == keyExchangeDone()) {
			throw new KSBizException(
					new String("symEnCrypt() fail : It's not finished to make a Key Exchange Channel."), -10601);
		}

		if (plan == null || plan.length() == 0) {
			throw new KSBizException(new String("symEnCrypt() : Input is null.") , -10628);
		}

		byte[] planb64 = null;

		try {
			planb64 = KSBizBase64.decode(plan);
		} catch (Exception e) {
			throw new KSBizException(new String("symEnCrypt() : Base64decode is fail : " + e.getMessage()), -10629);
		}

		int outlen = -1;
		// The buffer is sized from the Base64 text length, which exceeds the decoded length. For
		// example, a 400-character input decodes to at most 300 bytes and gets a 1424-byte buffer.
		int cipher_totLength = plan.length() + 1024;
		byte[] outdata;
		outdata = new byte[cipher_totLength];

		// A zero or negative native result throws with that value as the code.
		outlen = KSBiz_v2_Native.symEnCryptMsg(a, outdata, planb64, planb64.length);

		if (outlen <= 0) {
			throw new KSBizException(new String("symEnCrypt() : Native is fail"), outlen);
		}
		
		byte[] cipher = new byte[outlen];
		
		try {
			System.arraycopy(outdata, 0, cipher, 0, outlen);
		} catch (Exception e) {
			throw new KSBizException(new String("symEnCrypt() : arraycopy() is fail : " + e.getMessage()), -10631);
		}

		byte[] cipherb64 = null;
		try {
			cipherb64 = KSBizBase64.encode(cipher);
		} catch (Exception e) {
			throw new KSBizException(new String("symEnCrypt() : Base64encode is fail : " + e.getMessage()), -10630);
		}

		return new String(cipherb64);
	}

	/**
	 * Generate Decrypted Message
	 * 
	 * @param cipher
	 *            Base64 Encoding된 암호화 Message
	 * @return : Base64 Encoding된 복호화 Message
	 * @throws KSBizException
	 */
	public String symDeCrypt(String cipher) throws KSBizException {

		// 라이선스 검증 (RSLicenseCheck 실패시) 
		if ( C == -1 && D == false ) { 
			// Reverse of symEnCrypt, with the same state and license rules.
			p = -10715;
			q = "symDeCrypt() : RSLicense Check is failed";
			return "";
		}

		// Decryption also requires the completed exchange in state 4.
		if (false == keyExchangeDone()) {
			throw new KSBizException(
					new String("symDeCrypt() fail : It's not finished to make a Key Exchange Channel."), -10601);
		}

		if (cipher == null || cipher.length() == 0) {
			throw new KSBizException(new String("symDeCrypt() : Input is null."), -10632);
		}

		byte[] cipherb64 = null;
		try {
			cipherb64 = KSBizBase64.decode(cipher);
		} catch (Exception e) {
			throw new KSBizException(new String("symDeCrypt() : Base64decode() is fail : " + e.getMessage()), -10633);
		}

		int outlen = -1;
		// The output buffer is the cipher length plus 1024 bytes.
		int cipher_totLength = cipherb64.length + 1024;
		byte[] outmsg = new byte[cipher_totLength];

		outlen = KSBiz_v2_Native.symDeCryptMsg(a, outmsg, cipherb64, cipherb64.length);
		if (outlen <= 0) {
			throw new KSBizException(new String("symDeCrypt() : Native is fail"), outlen);
		}

		byte[] plan = new byte[outlen];
		try {
			System.arraycopy(outmsg, 0, plan, 0, outlen);
		} catch (Exception e) {
			throw new KSBizException(new String("symDeCrypt() : arraycopy() is fail : " + e.getMessage()), -10635);
		}
		byte[] planb64 = null;
		try {
			// The plain data is returned Base64-encoded, matching what symEnCrypt accepts as
			// input.
			planb64 = KSBizBase64.encode(plan);
		} catch (Exception e) {
			throw new KSBizException(new String("symDeCrypt() : Base64encode() is fail : " + e.getMessage()), -10634);
		}
		return new String(planb64);
	}

	/**
	 * 키 교환 완료 상태 체크
	 */
	private boolean keyExchangeDone() {
		// State 4 is reached only through the two exit steps of keyExchangeStep.
		if (F == 4) {
			return true;
		}
		return false;
	}

	/**
	 * KeyExchange Method : 키 교환 컨텍스트를 0으로 초기화
	 * 
	 */
	public void resetBiz() {
		// Zeroes every byte of the context a in place without touching F. a must not be null, so
		// this cannot follow close.
		Arrays.fill(a, (byte) 0x00);
	}

	/**
	 * 키 교환 상태 전이
	 * 
	 * @param proc_name
	 *            0 : ServerRandom, 1 : ServerFinished
	 * @param swEnter
	 *            enter(true) or exit(false)
	 * @return 상태 변경 여부
	 */
	private boolean keyExchangeStep(int proc_name, boolean swEnter) {
		// Enforces the order of the exchange. Enter moves 0 to 1 or 2 to 3, exit moves 1 to 2 or 3
		// to 4, and any mismatch returns false without changing F. For example, step 1 enter while
		// F is 0 returns false, so a finished message sent before the random is refused.
		switch (proc_name) {
		case 0:
			if (swEnter == true) { // Enter
				if (F == 0) {
					F = 1;
				} else {
					return false;
				}
			} else { // Exit
				if (F == 1) {
					F = 2;
				} else {
					return false;
				}
			}
			break;
		case 1:
			if (swEnter == true) { // Enter
				if (F == 2) {
					F = 3;
				} else {
					return false;
				}
			} else { // Exit
				if (F == 3) {
					F = 4; // Final success
				} else {
					return false;
				}
			}
			break;
		default:

			return false;
		}
		return true;
	}

	// 키 교환 상태 (0 ~ 4, 4 : 완료)
	private short F = 0;

	/**
	 * 서명 검증 후 SigningTime 값을 반환합니다.
	 */
	public String getSigningTime() {

		// Returns A after a successful verification. verify, verifym, verify_smartBank and
		// verifyEnvoption set A; the other verifiers leave it as it was.
		p = 0;

		if (!i) {
			p = -10083;
			q = "getSigningTime() : signflag is false";
			return "";
		}
		if (k == null) {
			p = -10377;
			q = "getSigningTime() : input is null";
			return "";
		}
		return A;
	}

		
	/**
	 * Decodes three inputs in the URL variant of Base64 and asks native code to verify the consent
	 * and request with both nonces. It never sets i. Decoding failures throw from
	 * decodeURLSafeBase64ToByteArray, while native failures only set p.
	 */
	public void verify_myData_simple(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce) throws KSBizException {
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_myData_simple() : RSLicense Check is failed";
			
			return;
		}
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : signedConsent is null";
			
			return;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : consentNonce is null";
			
			return;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : signedPersonInfoReq is null";
			
			return;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "verify_myData_simple() : ucpidNonce is null";
			
			return;
		}
		
		// Each decode throws KSBizException -10081 on bad input, and that exception propagates out
		// of this method.
		byte[] decodedConsent = decodeURLSafeBase64ToByteArray(signedConsent);
		byte[] decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		byte[] decodedUcpidNonce = decodeURLSafeBase64ToByteArray(ucpidNonce);
				
		int nResult;
		
		// consentNonce is passed as text, not decoded. A negative native result becomes p.
		nResult = KSBiz_v2_Native.verify_mydata(decodedConsent, decodedConsent.length, 
				consentNonce, decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length);
		
		if (nResult < 0) {
			p = nResult;
			q = "verify_myData_simple() : verify_mydata() returned : " + nResult;
		}
	}

	/**
	 * Same native verification, but the call also returns the signer certificate, up to 65536
	 * bytes. That certificate becomes o and goes through the configured check (options 1 to 5)
	 * before i is set.
	 */
	public void verify_myData(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce) throws KSBizException {
		byte[] certBuf;
		byte[] decodedConsent;
		byte[] decodedPersonInfoReq;
		byte[] decodedUcpidNonce;
		byte[] cert;
		
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "verify_myData() : RSLicense Check is failed";
			
			return;
		}
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "verify_myData() : signedConsent is null";
			
			return;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "verify_myData() : consentNonce is null";
			
			return;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "verify_myData() : signedPersonInfoReq is null";
			
			return;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "verify_myData() : ucpidNonce is null";
			
			return;
		}
		
		decodedConsent			= decodeURLSafeBase64ToByteArray(signedConsent);
		decodedPersonInfoReq	= decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		decodedUcpidNonce		= decodeURLSafeBase64ToByteArray(ucpidNonce);
		
		// The certificate must fit in 64 KiB, and nResult is its length.
		certBuf = new byte[65536];
		
		int nResult;
		
		if ((nResult = KSBiz_v2_Native.verify_mydata_return_cert(certBuf, decodedConsent, decodedConsent.length, consentNonce, 
				decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length)) < 0) {
			p = nResult;
			q = "verify_myData() : verify_mydata_return_cert() returned : " + nResult;
			
			return;
		}
		
		KSBizLogger.log("[DALLERIA] get cert from signedData");
		
		cert = new byte[nResult];
		
		try {
			System.arraycopy(certBuf, 0, cert, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "verify_myData() : arraycopy failed : " + e.getMessage();
			
			return;
		}
		
		// o is replaced only after native verification succeeded, so a failed call keeps the
		// previous certificate.
		o = cert;
		
		int nVerifyOpt = KSBiz_v2_Native.getCertValidityOpt();
		
		if (nVerifyOpt < 0) {
			p = nVerifyOpt;
			q = "verify_myData() : getCertValidityOpt() returned : " + nVerifyOpt;
			
			return;
		}
		
		KSBizLogger.log("[DALLERIA] verifyOpt : " + nVerifyOpt);
		
		if (nVerifyOpt == 1) {
			verifyPvdCRL(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 2) {
			verifyPvdOCSP(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 3) {
			verifyPvdRA(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 4) {
			verifyPvdCRLD(o);
			
			if (p < 0) {
				return;
			}
		} else if (nVerifyOpt == 5) {
			verifyPvdConf(o);
			
			if (p < 0) {
				return;
			}
		}
		
		i = true;
	}

	/**
	 * Builds the signed and encrypted UCPID request natively. Inputs are the CP code, nonce,
	 * request number, decoded person-info request, the service's key-management and signing
	 * credentials, and the user's signing certificate. The output, up to 65536 bytes, is
	 * Base64-encoded and turned into the URL alphabet with '=' padding kept. i is cleared and
	 * never set here.
	 */
	public String encode_UCPIDRequest_myData(String cpCode, String ucpidNonce, String cpRequestNumber,
		String signedPersonInfoReq, byte[] ispKmCert, byte[] ispSignCert, byte[] ispSignPrikey, String passwd, byte[] signCert) throws KSBizException {
		byte[] encodedBuf;
		byte[] decodedPersonInfoReq;
		byte[] result;
		byte[] base64Result;
		String sResult;
		
		p = 0;
		i = false;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "encode_UCPIDRequest_myData() : RSLicense Check is failed";
			
			return "";
		}
		
		if (cpCode == null || cpCode.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : cpCode is null";
			
			return "";
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ucpidNonce is null";
			
			return "";
		}
		
		if (cpRequestNumber == null || cpRequestNumber.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : cpRequestNumber is null";
			
			return "";
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : signedPersonInfoReq is null";
			
			return "";
		}
		
		if (ispKmCert == null || ispKmCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispKmCert is null";
			
			return "";
		}
		
		if (ispSignCert == null || ispSignCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispSignCert is null";
			
			return "";
		}
		
		if (ispSignPrikey == null || ispSignPrikey.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : ispSignPrikey is null";
			
			return "";
		}
		
		if (passwd == null || passwd.length() == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : passwd is null";
			
			return "";
		}
		
		if (signCert == null || signCert.length == 0) {
			p = -10801;
			q = "encode_UCPIDRequest_myData() : PersonInfo signCert is null";
			
			return "";
		}
		
		// The request must fit in 64 KiB. signedPersonInfoReq is decoded, and the other strings go
		// to native code as text or bytes.
		encodedBuf = new byte[65536];
		decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		
		int nResult;
		
		// ucpidNonce and passwd are passed as their platform-charset bytes, not Base64-decoded.
		// The constants 2 and 1 go to native code as given.
		nResult = KSBiz_v2_Native.encodeUCPIDRequest(encodedBuf, cpCode, 2, 1, ucpidNonce.getBytes(), ucpidNonce.getBytes().length, 
				cpRequestNumber, ispKmCert, ispKmCert.length, decodedPersonInfoReq, decodedPersonInfoReq.length, 
				ispSignCert, ispSignCert.length, ispSignPrikey, ispSignPrikey.length, passwd.getBytes(), passwd.getBytes().length, signCert, signCert.length);
		
		if (nResult <= 0) {
			p = nResult;
			q = "encode_UCPIDRequest_myData() : encodeUCPIDRequest() returned : " + nResult;
			
			return "";
		}
		
		result = new byte[nResult];
		
		try {
			System.arraycopy(encodedBuf, 0, result, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "encode_UCPIDRequest_myData() : arraycopy failed : " + e.getMessage();
			
			return "";
		}
		
		try {
			base64Result = KSBizBase64.encode(result);
		} catch (Exception e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : Base64encode() is fail : " + e.getMessage(), -10803);
		}
		
		sResult = new String(base64Result);
		
		return sResult.replaceAll("\\+", "-").replaceAll("/", "_");
	}
	
	/**
	 * Reverses the URL variant of Base64. It swaps '-' and '_' back to '+' and '/', pads to a
	 * multiple of four and decodes. For example, "ab-_" becomes "ab+/", and the 6-character
	 * "YWJjZA" becomes "YWJjZA==". A null input throws -10081 through the caught
	 * NullPointerException; the license gate returns null instead.
	 */
	public byte[] decodeURLSafeBase64ToByteArray(String data) throws KSBizException {
		String sData;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "decodeURLSafeBase64ToByteArray() : RSLicense Check is failed";
			
			return null;
		}
		
		try {
			int nLen;
			
			sData = data;
			
			if (sData.indexOf('-') != -1 || sData.indexOf('_') != -1) {
				// In a replacement string a backslash quotes the next character, so \+ inserts a
				// plain '+'.
				sData = sData.replaceAll("-", "\\+").replaceAll("_", "/");
			}
			
			nLen = sData.length();
			
			// restore the padding stripped by the URL-safe form
			if (nLen % 4 == 1) {
				// The remainder decides how many '=' to add: 1 adds three, 2 adds two and 3 adds
				// one.
				sData = sData.concat("===");
			} else if (nLen % 4 == 2) {
				sData = sData.concat("==");
			} else if (nLen % 4 == 3) {
				sData = sData.concat("=");
			} 
			
			return KSBizBase64.decode(sData);
		} catch (Exception e) {
			throw new KSBizException("decodeURLSafeBase64ToByteArray() : Base64decode failed : " + e.getMessage(), -10081);
		}
	}
	
	
	/**
	 * Full MyData flow. Native code verifies the consent and request and returns the signer
	 * certificate and CA name, and the configured validity check then runs. Per-CA settings come
	 * from the properties file named by native configuration, and the stored key passwords are
	 * decrypted. A fresh nonce is used to encode a new UCPID request, which is sent through the
	 * daemon socket, and native code parses the reply into a KSBiz_PersonInfo. Input errors set p
	 * and return null, while decoding, nonce and socket errors throw.
	 */
	public KSBiz_PersonInfo processMydataToCA(String signedConsent, String consentNonce, String signedPersonInfoReq, String ucpidNonce,
			String cpCode, String cpRequestNumber) throws KSBizException {
		byte[] certBuf = null;
		
		byte[] szKmcert = null;
		byte[] szKmcertKey = null;
		
		byte[] szSigncert = null;
		byte[] szSigncertKey = null;
		
		byte[] decodedConsent;
		byte[] decodedPersonInfoReq;
		byte[] decodedUcpidNonce;
		
		String ServerIP = null;
		String strKmCertKeyPW = "";
		String strSignCertKeyPW = "";
		
		int ServerPort = 0;
		
		byte[] caNameBuf;
		byte[] response;
		byte[] cert;
		byte[] base64Nonce;
		
		String strCaName;
		
		int castype = 0;
		
		String encodedUcpidReq;
		String safeBase64UcpidNonce;
		String logTemp;
		String strOid;
		String strSubjectCN;
		String propertiesPath;
		
		int nResult;
		
		KSBiz_PersonInfo result;
		
		ArrayList<String> certList;
		
		if (C == -1 && !D) {
			p = -10715;
			q = "processMydataToCA() : RSLicense Check is failed";
			
			return null;
		}
		
		p = 0;
		i = false;
		
		// Only these four CA names are accepted. Any other name from the native call returns
		// -10805 after the certificate check.
		certList = new ArrayList<String>();
		
		certList.add("yessign");
		certList.add("SignKorea");
		certList.add("KICA");
		certList.add("CrossCert");
		
		strCaName = null;
		
		if (signedConsent == null || signedConsent.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : signedConsent is null";
			
			return null;
		}
		
		if (consentNonce == null || consentNonce.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : consentNonce is null";
			
			return null;
		}
		
		if (signedPersonInfoReq == null || signedPersonInfoReq.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : signedPersonInfoReq is null";
			
			return null;
		}
		
		if (ucpidNonce == null || ucpidNonce.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : ucpidNonce is null";
			
			return null;
		}
		
		if (cpCode == null || cpCode.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : cpCode is null";
			
			return null;
		}
		
		if (cpRequestNumber == null || cpRequestNumber.length() == 0) {
			p = -10801;
			q = "processMydataToCA() : cpRequestNumber is null";
			
			return null;
		}
		
		decodedConsent = decodeURLSafeBase64ToByteArray(signedConsent);
		decodedPersonInfoReq = decodeURLSafeBase64ToByteArray(signedPersonInfoReq);
		decodedUcpidNonce = decodeURLSafeBase64ToByteArray(ucpidNonce);
		
		certBuf = new byte[65536];
		caNameBuf = new byte[1024];
		
		// Native code verifies the MyData inputs with cpCode, cpRequestNumber and the caller's
		// ucpidNonce. It returns the certificate length and writes the CA name into the second
		// buffer.
		if ((nResult = KSBiz_v2_Native.verify_mydata_return_cert_caName(certBuf, caNameBuf, decodedConsent, decodedConsent.length, 
				consentNonce, decodedPersonInfoReq, decodedPersonInfoReq.length, decodedUcpidNonce, decodedUcpidNonce.length,
				cpCode, cpRequestNumber, ucpidNonce)) < 0) {
			p = nResult;
			q = "processMydataToCA() : verify_mydata_return_cert_caName() returned : " + nResult;
			
			return null;
		}
		
		// The name buffer starts zero-filled, and trim removes the NUL bytes after the name.
		strCaName = (new String(caNameBuf)).trim();
		
		KSBizLogger.log("[DALLERIA] strCaName :" + strCaName);
		
		cert = new byte[nResult];
		
		try {
			System.arraycopy(certBuf, 0, cert, 0, nResult);
		} catch (Exception e) {
			p = -10802;
			q = "processMydataToCA() : arraycopy failed : " + e.getMessage();
			
			return null;
		}
		
		o = cert;
		
		// nResult now holds the validity option and is reused for both option switches below.
		if ((nResult = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
			p = nResult;
			q = "processMydataToCA() : getCertValidityOpt() returned : " + nResult;
			
			return null;
		}
		
		// 107: certificate policy OID
		strOid = getCertInfo(107);
		
		// getCertInfo resets p on entry, so this check reflects only the OID lookup.
		if (getErrorCode() < 0) {
			p = -10441;
			q = "processMydataToCA() : getCertInfo(KSBizCertInfo.OID) returned : " + getErrorMsg();
			
			return null;
		}
		
		// 112: subject CN
		strSubjectCN = getCertInfo(112);
		
		// Field 112 is the subject CN, used only in the log line below.
		if (getErrorCode() < 0) {
			p = -10443;
			q = "processMydataToCA() : getCertInfo(KSBizCertInfo.SUBJECTCN) returned : " + getErrorMsg();
			
			return null;
		}
		
		// Only the subject CN and the input lengths are logged, not the input values.
		logTemp = "[RAONSEUCRE_TEMPLOG] processMydataToCA [" + strSubjectCN + "]" +
				", signedConsent.length() :" + signedConsent.length() +
				", consentNonce.length() :" + consentNonce.length() +
				", signedPersonInfoReq.length() :" + signedPersonInfoReq.length() +
				", ucpidNonce.length() :" + ucpidNonce.length() +
				", cpCode.length() :" + cpCode.length() +
				", cpRequestNumber.length() :" + cpRequestNumber.length();
		
		KSBizLogger.logWithTimeMillis(logTemp);
		
		// these policy OIDs use the separate yessign finance validity option
		if (strOid.equals("1.2.410.200005.1.1.1.10") || strOid.equals("1.2.410.200005.1.1.8.11") || strOid.equals("1.2.410.200005.1.1.8.12")
				|| strOid.equals("1.2.410.200005.1.1.8.13") || strOid.equals("1.2.410.200005.1.1.6.10")) {
			// For the finance-policy OIDs, nResult is replaced by the separate option, and only 1
			// and 2 are acted on.
			if ((nResult = KSBiz_v2_Native.getCertValidityOpt_yessignFinance()) < 0) {
				p = nResult;
				q = "processMydataToCA() : getCertValidityOpt_yessignFinance() returned : " + nResult;
				
				return null;
			}
			
			if (nResult == 1) {
				verifyPvdCRL(o);
						
				if (p < 0) {
					return null;
				}
			} else if (nResult == 2) {
				verifyPvdOCSP_yessignFinance(o);
						
				if (p < 0) {
					return null;
				}
			}
		} else {
			// Same option numbering as verify, without option 6. Any other value skips the check.
			if (nResult == 1) {
				verifyPvdCRL(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 2) {
				verifyPvdOCSP(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 3) {
				verifyPvdRA(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 4) {
				verifyPvdCRLD(o);
				
				if (p < 0) {
					return null;
				}
			} else if (nResult == 5) {
				verifyPvdConf(o);
				
				if (p < 0) {
					return null;
				}
			}
		}
		
		// i is set here and again after the request is encoded, because encode_UCPIDRequest_myData
		// clears it on entry.
		i = true;
		
		// An empty path means no properties file is configured and gives -10806.
		propertiesPath = KSBiz_v2_Native.getMydataPropertiesPath().trim();
		
		if (propertiesPath == null || propertiesPath.equals("")) {
			p = -10806;
			q = "processMydataToCA() : mydata.properties load fail";
			
			return null;
		}
		
		try {
			// The constructor loads the file. The values below are read through static getters, so
			// the instance itself is not kept.
			new KSBiz_MyDataProperties(propertiesPath);
		} catch (Exception e) {
			p = -10806;
			q = "processMydataToCA() : mydata.properties file load fail - " + propertiesPath;
			
			return null;
		}
		
		certBuf = null;
		
		// Each branch reads the CA's address and port, loads four credential files with readFile
		// and reads two stored passwords. castype is 1 to 4 in certList order and goes to the
		// response parser.
		if (certList.contains(strCaName)) {
			if (strCaName.equals("yessign")) {
				ServerIP			= KSBiz_MyDataProperties.getYessignIP();
				ServerPort			= KSBiz_MyDataProperties.getYessignPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getYessignSigncertKey());
				szSigncertKey		= certBuf;
				strKmCertKeyPW		= KSBiz_MyDataProperties.getYessignKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getYessignSigncertKeyPw();
				
				castype				= 1;
			} else if (strCaName.equals("SignKorea")) {
				ServerIP			= KSBiz_MyDataProperties.getSignkoreaIP();
				ServerPort			= KSBiz_MyDataProperties.getSignkoreaPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getSignkoreaSigncertKey());
				szSigncertKey		= certBuf;
				strKmCertKeyPW		= KSBiz_MyDataProperties.getSignkoreaKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getSignkoreaSigncertKeyPw();
				
				castype				= 2;
			} else if (strCaName.equals("KICA")) {
				ServerIP			= KSBiz_MyDataProperties.getKicaIP();
				ServerPort			= KSBiz_MyDataProperties.getKicaPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getKicaSigncertKey());
				szSigncertKey		= certBuf;
				
				strKmCertKeyPW		= KSBiz_MyDataProperties.getKicaKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getKicaSigncertKeyPw();
				
				castype				= 3;
			} else if (strCaName.equals("CrossCert")) {
				ServerIP			= KSBiz_MyDataProperties.getCrosscertIP();
				ServerPort			= KSBiz_MyDataProperties.getCrosscertPort();
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertKmcert());
				szKmcert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertKmcertKey());
				szKmcertKey			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertSigncert());
				szSigncert			= certBuf;
				certBuf				= readFile(KSBiz_MyDataProperties.getCrosscertSigncertKey());
				szSigncertKey		= certBuf;
				
				strKmCertKeyPW		= KSBiz_MyDataProperties.getCrosscertKmcertKeyPw();
				strSignCertKeyPW	= KSBiz_MyDataProperties.getCrosscertSigncertKeyPw();
				
				castype				= 4;
			}
		} else {
			p = -10805;
			q = "processMydataToCA() : issure invalid error";
			
			return null;
		}
		
		// readFile leaves p negative when any of the four files failed to load. This one check
		// covers them all.
		if (p < 0) {
			return null;
		}
		
		// The stored passwords are hex strings in the form getPasscode produces, and c turns them
		// back into text.
		strKmCertKeyPW			= c(strKmCertKeyPW).trim();
		strSignCertKeyPW		= c(strSignCertKeyPW).trim();
		
		// fresh nonce for the UCPID request
		byte[] szRan = new byte[16];
		// The caller's ucpidNonce served only the first verification. It is replaced here by 16
		// random bytes.
		SecureRandom sRan;
		
		try {
			// 16 random bytes become a 24-character Base64 nonce, which is converted to the URL
			// alphabet below.
			sRan = SecureRandom.getInstance("SHA1PRNG");
			
			sRan.nextBytes(szRan);
		} catch (NoSuchAlgorithmException e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : ucpidNonce create fail : " + e.getMessage(), -10814);
		}
		
		try {
			base64Nonce = KSBizBase64.encode(szRan);
		} catch (Exception e) {
			throw new KSBizException("encode_UCPIDRequest_myData() : Base64encode() is fail : " + e.getMessage(), -10803);
		}
		
		safeBase64UcpidNonce = new String(base64Nonce);
		
		ucpidNonce = safeBase64UcpidNonce.replaceAll("\\+", "-").replaceAll("/", "_");
		// The signing certificate, signing key and signing password go into the request. The
		// key-management key and password are kept for ResponseParsingEx.
		encodedUcpidReq = encode_UCPIDRequest_myData(cpCode, ucpidNonce, cpRequestNumber, signedPersonInfoReq,
				szKmcert, szSigncert, szSigncertKey, strSignCertKeyPW, o);
		
		// encode_UCPIDRequest_myData reports input and native failures through p and returns an
		// empty string, so a non-zero p stops here.
		if (p != 0) {
			return null;
		}
		
		i = true;
		
		// The CA address and port travel inside the framed message, and the socket itself goes to
		// the daemon address from the properties.
		response = poolingUCPIDRequest(encodedUcpidReq, ServerIP, ServerPort, KSBiz_MyDataProperties.getServerIP(), KSBiz_MyDataProperties.getServerPort(), strCaName, strSubjectCN);

		// The reply is parsed with the user certificate, the key-management private key and
		// password, the new nonce and castype, and the parser's object is returned directly.
		result = KSBiz_v2_Native.ResponseParsingEx(response, response.length, o, o.length, szKmcertKey,
				szKmcertKey.length, strKmCertKeyPW, ucpidNonce, castype);
		
		return result;
	}

	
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

		// Turns a text password into the stored form. The platform-charset bytes are padded with N
		// copies of N to a multiple of 16, encrypted with SEED-CBC using the same key and IV as c,
		// and written as uppercase hex. For example, a 5-byte password gets 11 bytes of 0x0B,
		// giving one 16-byte block and 32 hex characters.
		byte ivSalt[] = new byte[16]; // 0 fixed memory
		byte key[];
		String passcode = "";
		byte zeroPadded[] = null;
		
		try {
			key = "SEED_KEY_16BYTES".getBytes();

			KSBizSeed ksbizSeed = new KSBizSeed();

			byte[] messageBytes = message.getBytes();
			// 16 - len % 16 is never 0. A 16-byte input adds a whole block of sixteen 0x10 bytes,
			// and c relies on that to strip the padding.
			int lenPadding = 16 - messageBytes.length % 16;
			zeroPadded = new byte[messageBytes.length + lenPadding];

			// 기존 값을 그대로 복사
			System.arraycopy(messageBytes, 0, zeroPadded, 0, messageBytes.length);

			// (size - padding length)번 째 위치(0-based)부터 size위치까지 padding length 값으로 채움
			for (int i = 0; i < lenPadding; i++) {
				// Fills from the end: for a padding of 11, the last 11 positions all receive 0x0B.
				zeroPadded[zeroPadded.length - i - 1] = (byte) (lenPadding & 0xff);
			}

			// Any SEED failure leaves passcode empty and sets p to -10807.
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

		// Reverses getPasscode. It accepts 32, 64 or 96 hex characters, which is one to three
		// 16-byte blocks. It decrypts with the same key and IV and drops as many trailing bytes as
		// the last byte says. So a stored password can hold at most 47 bytes, because 48 bytes
		// plus a full padding block would need 128 hex characters.
		if(signPassCode.length() != 32 && signPassCode.length() != 64 && signPassCode.length() != 96 )
			throw new KSBizException("invalid passwd : <signPassCode> length must be 32. but " + signPassCode.length());

		byte ivSalt[] = new byte[16];
		byte key[] = "SEED_KEY_16BYTES".getBytes();
		KSBizSeed ksbizSeed = new KSBizSeed();
		byte[] tempBytes = ksbizSeed.CBCDecrypt(KSBizHex.decode(signPassCode), ivSalt, key);

		// A pad value not smaller than the decrypted length throws "wrong passwd". For example, 16
		// decrypted bytes ending in 0x10 would leave nothing.
		if(tempBytes[tempBytes.length - 1] >= tempBytes.length) {
			throw new KSBizException("wrong passwd");
		}

		// Example: 16 decrypted bytes ending in 0x0B leave a 5-byte password.
		byte[] retByteArray = new byte[tempBytes.length - tempBytes[tempBytes.length - 1]];
		System.arraycopy(tempBytes, 0, retByteArray, 0, retByteArray.length);

        return new String(retByteArray);
	}	


	////////////////////////////////////////////////////////////////////////////////
	//
	// mydata daemon 과의 송신 및 수신을 처리하는 함수
	//
	////////////////////////////////////////////////////////////////////////////////
	private byte[] poolingUCPIDRequest(String ucpidStr, String caIP, int caPort, String mydataDaemonIP, int mydataDaemonPort, String CA, String osid)
			throws KSBizException {
	    
		// Frames the Base64 UCPID request for the daemon and exchanges one message over a new
		// socket. The inner block is a 4-byte length, the request bytes, a 2-byte address length,
		// the address and a 2-byte port. The outer message puts the inner block's 4-byte length in
		// front of it. The reply is a 4-byte big-endian length followed by that many bytes, read
		// fully.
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
		requestUCPIDBytes = concat(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(decodedUCPIDRequestBytes.length, 4)); // UCPIDRequest의 길이에 대한 4바이트 
		// Example: a 300-byte request and a 9-character address give an inner block of 4 + 300 + 2
		// + 9 + 2 = 317 bytes and an outer message of 321 bytes.
		requestUCPIDBytes = concat(requestUCPIDBytes, decodedUCPIDRequestBytes); // UCPIDRequest byte 형태 데이터 
		// - CA IP 길이 바이트 추출 
		requestUCPIDBytes = concat(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(caIP.length(), 2)); // CA IP의 길이에 대한 2바이트 
		// caIP.length() counts characters while getBytes() is what is sent, so the two agree only
		// for single-byte characters such as a dotted IP.
		requestUCPIDBytes = concat(requestUCPIDBytes, caIP.getBytes()); // CA IP byte 형태 데이터 
		// - CA PORT 처리
		requestUCPIDBytes = concat(requestUCPIDBytes, ByteArrayUtil.getHexArrayByte(caPort, 2)); // CA PORT 2바이트 
		
			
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
	    requestMsgDataBytes = concat(requestMsgDataBytes, ByteArrayUtil.getHexArrayByte(requestUCPIDBytes.length, 4)); 
	    
		// 2-3. 전체 UCPIDRequest 바이트 데이터 
		requestMsgDataBytes = concat(requestMsgDataBytes, requestUCPIDBytes); // UCPIDRequest byte 형태 데이터 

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
				
		// The timeout comes from native configuration and bounds the connect call. A negative
		// value throws with that code.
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
			// The socket goes to the daemon address, not to the CA, which is named only inside the
			// message.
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
			// The shifts build a big-endian 32-bit length; for example, the bytes 00 00 01 2C give
			// 300.
			recvMsgLen += in.readUnsignedByte() << 8 << 8 << 8;
			recvMsgLen += in.readUnsignedByte() << 8 << 8;
			recvMsgLen += in.readUnsignedByte() << 8;
			recvMsgLen += in.readUnsignedByte();

			KSBizLogger.log("[RAONSEUCRE_TEMPLOG] recvMsgLen : " + recvMsgLen);

			// A zero length, or a first byte of 0x80 or more, which makes the int negative, is
			// rejected as -10811.
			if (recvMsgLen <= 0) {
				throw new KSBizException("received wrong msg", -10811);
			}

			byte[] recvMsgBytes = new byte[recvMsgLen];
			// readFully blocks until the whole reply has arrived or throws EOFException, an
			// IOException reported as -10812.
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
			// out, in and socket are all set once the connect block has succeeded, because any
			// failure there throws before this try.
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
	private static byte[] concat(byte[] arr1, byte[] arr2)
	{		
		// Returns a new array holding arr1 followed by arr2. A null arr1 counts as empty, which
		// lets the framing code start from null. arr2 must not be null.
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

        // Unloads the native library. The static flags d and e are not cleared, so libInit and
        // clientLibInit return early afterwards.
        KSBiz_v2_Native.free_Dylib();
	}

	// UCPID Service 의 token 발급용 API 함수
	public void ucpid_Set_Oauth() throws Exception {

		// 헤더정보 로드 
		HashMap<String, String> ucpidHeaderMap = new HashMap<String, String>();

		// Requests an OAuth token from the UCPID API with fields from seven environment variables.
		// The handler keeps its results in static fields, and a positive handler error code is
		// negated into p.
		String oauthClientId = "";
		String oauthClientSecret = "";
		String oauthScope = "";
		String oauthGrantType = "";
		String oauthServerID = "";
		String oauthReissue = "";
		String API_URL = "";
		
		this.p = 0;
		
		// Each variable defaults to an empty string, so a missing setting sends an empty value
		// rather than failing here.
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
		
		// The request goes to the fixed token path under API_URL, with the map built above.
		ucpidAPIHandler.api_call(API_URL, "/oauth/2.0/api/token", ucpidHeaderMap);
		
		// The handler's code is positive on failure and is negated so p follows this class's
		// negative convention.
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

		// Calls the UCPID info endpoint with the request info, the CP code from the environment
		// and the nonce. Results stay in the handler's static fields for getUCPIDResponseValue.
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
		
		// The info path is fixed, and the same negation of the handler code follows.
		ucpidAPIHandler.api_call(API_URL, "/v1/ucpid/ucpid-info", ucpidHeaderMap);
		
		if(ucpidAPIHandler.UCPID_Response_errorCode > 0)
		{
			this.p = -(ucpidAPIHandler.UCPID_Response_errorCode);
			this.q = "ucpid_Set_UCPID() : ucpidAPIHandler.api_call() failed.";
			return;
		}
	}
	
	/**
	 * Maps a case-insensitive key to the handler's last response field. ci_update, gender and
	 * national_info are returned as decimal strings, and an unknown key gives an empty string with
	 * p = 0. The values are static, so they reflect the latest call from any instance.
	 */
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
