/*
 * Declares the static native entry points of the KSB_v2_jni library and loads that library;
 * callers use only its static members. The static initializer tries the load when the class is
 * initialized and sets isLoadModule on success, and after an UnsatisfiedLinkError the flag stays
 * false so loadModule can try again. Most methods return an int and take byte arrays that the
 * caller allocates and the native side can write into, along with explicit lengths and strings.
 * Since the load flag is the only field, whatever state persists between calls can live only in
 * the native library.
 */
package com.dalleria.ksbiz;

public class KSBiz_v2_Native {

	/**
	 * JNI binds each method by a name built from package, class and method, with each underscore
	 * written as _1. For example, createCtx resolves to
	 * Java_com_dalleria_ksbiz_KSBiz_1v2_1Native_createCtx, so renaming this class, its package or
	 * a method can leave calls unlinked.
	 */
	public native static int createCtx(byte[] sid);
	public native static int libInit();
	public native static int clientlibInit(String serverip, String serverport,int daemonport);
	/**
	 * A String argument reaches the native side as a Java string reference; unlike the byte
	 * arrays, it cannot carry data back to the caller.
	 */
	public native static int decodeEnv(byte[] input,byte[] sid,byte[] userinfo,int reqType,String PilfohtTahw);
	public native static int encodeRes(byte[] userinfo,byte[] encRes,byte[] sid,int reqType);
	public native static int decodeRes(byte[] encRes,byte[] encRes2User,byte[] rtnMsg,int sidLen);
	public native static int getCertInfo(byte[] input,byte[] output,int inputLen,String svn);
	public native static int verify(byte[] nonce,byte[] input,int nonceLen);
	/**
	 * Each int length here travels separately from its array, and nothing on the Java side
	 * compares the two, so callers must keep them consistent.
	 */
	public native static int verifyPKCS1(byte[] aContent,int aContentLen,byte[] aPkcs1Sig,int aPkcs1SigLen,byte[] aCert,int aCertLen);
	public native static int verifyPKCS1WithAlg(byte[] aHash,int aHashLen,byte[] aPkcs1Sig,int aPkcs1SigLen,byte[] aCert,int aCertLen,int aAlg);
	public native static int verifyPKCS1WithAlg_PDF_PSS(byte[] aHash,int aHashLen,byte[] aPkcs1Sig,int aPkcs1SigLen,byte[] aCert,int aCertLen,int aAlg);
	public native static int makePDFauthAttr(byte[] aContent,byte[] authAttr,int aContentLen,String aHashoid);
	public native static int makePDFauthAttr_str(byte[] aContent,byte[] authAttr,int strLen,String aHashoid);
	public native static int verifywithNoContent(byte[] input,int inputLen,byte[] signature,int signatureLen);
	public native static int verify_PDF_PSS(byte[] input,byte[] signature,int inputLen);
	public native static int verify_adobePDF(byte[] input,byte[] cert,int inputLen);
	public native static int verify_smartBank(byte [] aContent,byte[] aPkcs1Sig,int aContentLen);

	/**
	 * No name in this class is overloaded, so JNI can use the short symbol form; adding an
	 * overload of any name switches that name to the longer form, which also encodes the parameter
	 * types.
	 */
	public native static int genSid(byte[] input,String type);
	public native static int genNonce(byte[] input);
	public native static int getParamName(byte[] paraName);
	public native static int getCertStorePath(byte[] storePath);
	public native static int getOCSPIp(byte[] ocspip);
	/**
	 * No-argument methods like this can pass back only their int result, while neighbours taking a
	 * byte array can also return data through it.
	 */
	public native static int getOCSPPort();
	public native static int getCRLIp(byte[] crlip);
	public native static int getCRLPort();
	public native static int getRAIp(byte[] raip);
	public native static int getCrlDP(byte[] crlDP,String inputPath);
	public native static int getRAPort();
	public native static int getCRIp(byte[] crip);
	public native static int getCRPort();
	public native static int getOrgCode(byte[] inOrgCode);
	public native static int getCertValidityOpt();
	public native static int getEnvValidityOpt();
	public native static int verifyIdv(byte[] input,int inputLen,byte[] env,int envLen,String rand);
	public native static int getPemServerCert(byte[] pemServerCert);
	public native static int getServerCert(byte[] serverCert);
	public native static int getSecServerKey(byte[] secServerKey);
	public native static int getSecServerKeyCodec(byte[] secServerKey);
	public native static int getCRLCacheoptionOpt();
	public native static int getLdapTimeoutOpt();
	public native static int getXC3SupportOpt();
	public native static int getServerLicenseFile(byte[] serverLicenseFile);
	public native static int getCertValidityOpt_yessignFinance();
	public native static int getOCSPIp_yessignFinance(byte[] ocspip_yessignFinance);
	public native static int getOCSPPort_yessignFinance();
	public native static int getLicensecheck();
	public native static int getKsbizToMydataDaemonTIMEOUT();

	public native static int encodeEnvFile(String inFile,  String outFile,  byte[] in_key,  int in_keylen ,  int algorithmType);
	public native static int decodeEnvFile(String inFile,  String outFile, byte[] userinfo,int reqType,byte[] derCert,int certSize, String svn);
	public native static int encodeEnvFileX(String inFile,  String outFile,   byte[] in_key,  int in_keylen );
	public native static int encodeEnvFileX_withencAlg(String inFile,  String outFile,   byte[] in_key,  int in_keylen ,int encAlg );
	public native static int decodeEnvFileX(String inFile,  String outFile, byte[] userinfo,int reqType,byte[] derCert,int certSize, String svn);


	public native static int encodeEnvFile_H(String inFile,  String outFile,  byte[] in_key,  int in_keylen ,byte[] hashCodeBuf,int hashCodeBufLen,int algorithmType);
	public native static int decodeEnvFile_H(String inFile,  String outFile, byte[] userinfo,int reqType,byte[] derCert,int certSize, byte [] hashCodeBuf ,int  hashCodeBufLen, byte [] tmpBuf,int tmpBufLen,String hashCodePath,String hashCodeContent);
	public native static int encodeEnvFileX_H(String inFile,  String outFile,   byte[] in_key,  int in_keylen ,byte[] hashCodeBuf,int hashCodeBufLen);
	public native static int encodeEnvFileX_withencAlg_H(String inFile,  String outFile,   byte[] in_key,  int in_keylen ,byte[] hashCodeBuf,int hashCodeBufLen, int encAlg );
	public native static int decodeEnvFileX_H(String inFile,  String outFile, byte[] userinfo,int reqType,byte[] derCert,int certSize, byte [] hashCodeBuf ,int  hashCodeBufLen, byte [] tmpBuf,int tmpBufLen,String hashCodePath,String hashCodeContent);
	public native static int decodeEnvFileX_Hangul_H(byte[] inBuf, int inBufLen, byte[] userinfo, int    reqType,byte[] derCert,int certSize, byte [] hashCodeBuf ,int  hashCodeBufLen, byte [] clDecode,int clDecodeLen, byte [] tmpBuf,int tmpBufLen,String hashCodePath,String hashCodeContent);
	public native static int decodeEnvFileX_Hangul(byte[] inBuf, int inBufLen, byte[] userinfo, int    reqType,byte[] derCert,int certSize, byte [] hashCodeBuf ,int  hashCodeBufLen,String hashCodePath);
	public native static int encodeFileW(byte [] keyBuf,String src,String dest);
	public native static int decodeEnvFileW(String src,String dest);
	public native static int decodeEnvFileW_Hangul(byte [] inBuf,int inBufLen,byte [] outBuf,int outBufLen);
	public native static int encodeEnvBufX(byte [] aInBuf,byte [] aOutEnvBuf,int aOutEnvBufLen,byte [] aKeyHashBuf,int aKeyHashBufLen,byte [] aBuf,int aBufLen);
	public native static int decodeEnvBufX(byte [] aInBuf,byte [] aOutBuf,int aOutBufLen,byte [] aKeyHashBuf,int aKeyHashBufLen,byte [] aBuf1,int aBuf1Len,String aHashStr);
	public native static int verifySignIdv(byte [] data,byte [] signature,int dataLen,byte[] keyHashBuf2,int hashBufLen2);
	public native static int verifySignIdvW(byte [] data,byte [] signature,int dataLen,byte [] key,int keyLen,String hashCodePath);
	public native static int signFile(String inputFilePath ,String outputFilePath,byte [] derCert,int certLen,byte [] strKey,int keyLen,String key);
	public native static int signVerifyFile(byte [] derCert,String signedFilePath);
	public native static int getOrgSignfile(byte [] outOriginalFile,String inSignFilaPath);
	public native static int getCertSignfile(byte [] outDerCert , byte [] inSignedBuffer);
	public native static int signRSA(String sn8 , String file ,byte[] derCert , int derCertLen);
	public native static int compressFile(String file,String fileName);
	public native static int decompressFile(String file,String fileName);
	public native static int envenc(byte[] userinfo, byte[] encRes,int reqType,byte[] derCert,int certSize);
	public native static int envenc_ex(byte[] userinfo, byte[] encRes,int reqType,byte[] derCert,int certSize,int encAlg);
	public native static int envenc_max(byte[] userinfo, byte[] encRes,int reqType,byte[] derCert,int certSize);
	public native static int envdec(byte[] encRes,byte[] encRes2User,int encResLen,byte[] rtnMsg,int reqType,byte[] derCert,int certSize,String PilfohtTahw);
	public native static int clientInit(byte[] key,byte[] der);
	public native static int clientFinal(byte[] key,byte[] clientKey,int keyLength);
	public native static int serverFinal(byte[] clientKey,byte[] sid,byte[] sKey,int sKeyLength);
	public native static int encrypt(byte[] sKey, byte[]  encKey,byte[] encRes,int Length);
	public native static int decrypt(byte[] sKey, byte[]  encKey,byte[] encRes,int Length);
	public native static int encryptMsg(byte[] encKey,     byte[] hashKey, int hashKeyLen, byte[] encRES,int encResLen,byte[] encMsg,int encMsgLen ,int algorithm);
	public native static int decryptMsg(byte[] encMsg,     byte[] hashKey, int hashKeyLen, byte[] encRES,int encResLen,byte[] encUserInfo,int encUserInfoLen,int algorithm);
	public native static int encryptSym(byte[] encKey, byte[] hashKey, int hashKeyLen, byte[] plain,int plainLen,byte[] enc,int encLen,int algorithm);
	public native static int decryptSym(byte[] encKey, byte[] hashKey, int hashKeyLen, byte[] plain2,int plainLen,byte[] enc,int encLenOrigin,int algorithm);
	public native static int digest(byte[] clientKey,byte[] outKey,int Length,int algorithm);
	public native static void sidCheckOn();
	public native static void sidCheckOff();
	public native static int genServerValueMsg(byte[] input, byte[] plainText, byte[] output, int output_len);
	public native static int genServerFinishedMsg(byte[] input, byte[] output, byte[] buf, int input_len);
	public native static int symEnCryptMsg(byte[] input, byte[] buf, byte[] userinfo, int input_len);
	public native static int symDeCryptMsg(byte[] userinfo, byte[] rtnMsg, byte[] encRes2User, int input_len);
	public native static int removeCtx(byte[] input);
	
	//NX decrypt
	public native static int nxNonce(byte[] nonce, byte[] output);
	public native static int nxSid(byte[] sid, byte[] output);
	public native static int encryptNX(byte[] input, byte[] userinfo, byte[] sid, int sidLen, byte[] nonce, int nonceLen, byte[] certDer, int certDerLen, byte[] servSid, int servSidLen, int userinfoLen);
	public native static int decryptNX(byte[] encRes, byte[] plainRes, byte[] nonce, int nonceLen);

	/**
	 * These return a String built by the native side rather than writing into a caller-supplied
	 * buffer, so nothing needs sizing in advance.
	 */
	public native static String getVersionInfo();
	public native static String getVersionInfo_jni();

	public native static int testFunc(byte[] sid,int returnInt);
	public native static int decodeEnv_simple(byte[] env,byte[] sid,byte[] userinfo,int reqType);
	public native static int encodeRes_simple(byte[] userinfo,byte[] encRes,byte[] sid,int reqType);
	public native static int decodeRes_simple(byte[] encRes,byte[] encRes2User,byte[] rtnMsg,int reqType);


    //MyData
	public native static int checkhostId(String hostId);
    /**
     * Underscores in method names are escaped too, so verify_mydata binds to
     * Java_com_dalleria_ksbiz_KSBiz_1v2_1Native_verify_1mydata.
     */
    public native static int verify_mydata(byte[] nonce,int nonceLen, String path, byte[] sigedData, int sigedLen, byte[] derCert, int derCertLen);
    public native static int verify_mydata_return_cert(byte[] authAttr, byte[] sigedData, int sigedLen, String digestMethod, byte[] derCert, int derCertLen, byte[] caCertDir, int caCertDirLen);
    public native static int verify_mydata_return_cert_caName(byte[] nonce, byte[] sigedData, byte[] authAttrBuf, int authAttrLen, String digestMethod, byte[] derCert, int derCertLen, byte[] caCertDir, int caCertDirLen, String hashedByte, String pdest1, String pdest2);

    public native static String getMydataPropertiesPath();
    /**
     * The only method returning an object: the native side builds the KSBiz_PersonInfo itself. JNI
     * finds that class's fields and methods by name and type signature, so renaming or retyping
     * them can break this call.
     */
    public native static KSBiz_PersonInfo ResponseParsingEx(byte[] jsonStr, int strLen, byte[] dvnInCert, int derCertLen, byte[] userinfo, int reqType, String svn, String callerName,int mydataflag);
    public native static int encodeUCPIDRequest(byte[] jsonStr , String jsonPath,int strLen, int pathLen,  byte[] serverName, int snLen, String callerName, byte[] der, int derLen, byte[] nonce, int nonceLen,  byte[] nPki, int nPkiLen, byte[] mydataCert, int myLen, byte[] encRes, int encResLen, byte[] rtnMsg, int rtnMsgLen);

    //InnerUtil
	public native static String getksbiz_module_dir();
	public native static String asnOIDEncode(String inStr);
	public native static String asnOIDDecode(String inStr);
	
	//For Debug
	public native static void func_JNISTUDY();
	public native static void free_Dylib();

	
	/**
	 * loadModule skips loading whenever this is true, and it is set true here only right after a
	 * successful loadLibrary; being public and non-final, any code can also change it.
	 */
	public static boolean isLoadModule = false;
	/**
	 * Returns true when the library is already marked loaded or loads now, and false after
	 * printing the error otherwise. Calling it after a failed static load is how the load is
	 * retried, for example once the library file is placed where the JVM looks.
	 */
	public static boolean loadModule(){
        try {
            if(!isLoadModule) {
                // The name is mapped to a platform file, such as libKSB_v2_jni.so on Linux or
                // KSB_v2_jni.dll on Windows, searched on java.library.path.
                System.loadLibrary("KSB_v2_jni");
                isLoadModule = true;
            }
        }catch(UnsatisfiedLinkError ule){
            System.out.println(ule.getMessage());
            return false;
        }
        catch(Exception e){
            System.out.println(e.getStackTrace());
            return false;
        }

		return true;
	}

	static {

		// Runs once when the class is initialized; an UnsatisfiedLinkError is caught, but any
		// other exception escapes as ExceptionInInitializerError and leaves the class unusable.
		try {
			System.loadLibrary("KSB_v2_jni");
			isLoadModule = true;
		}catch(UnsatisfiedLinkError ule){
			// After this failure the class still initializes, but a native method throws
			// UnsatisfiedLinkError when called while the library is not loaded.
			System.out.println(ule.getMessage());
		}

	}
}
