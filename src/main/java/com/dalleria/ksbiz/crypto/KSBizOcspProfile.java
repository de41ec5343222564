package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

/**
 * 설정 클래스
 */
public class KSBizOcspProfile
{
	public static final String version = "1.00";
	
	/**
	 * All settings are static, so every client in the JVM shares one key, one certificate and one
	 * CA address.
	 */
	private static byte[] signCert;
	private static byte[] encryptedSignPrikey;
	private static byte[] signPrikeyPure;
	private static byte[] requestorName;
	private static byte[] issuerNameHash;
	private static byte[] issuerKeyHash;
	private static String caIp;
	private static int caPort;
	private static int myPort;
	private static int timeoutMilisec;
	
	static {
		signCert = null;
		encryptedSignPrikey = null;
		signPrikeyPure = null;
		requestorName = null;
		issuerNameHash = null;
		issuerKeyHash = null;
		caIp = null;
		caPort = 0;
		myPort = 0;
		timeoutMilisec = 0;
	}

	/**
	 * 설정 값을 한꺼번에 모두 초기화 한다.
	 *
	 * @param cert the file path of the DER encoded signCert
	 * @param prikey the file path of the encrypted signPrikey
	 * @param passWord the seed encrypted hex string of signPrikey password
	 * @param nameHash the SHA1 hash data of subject DN
	 * @param keyHash the SHA1 hash data of rsa publickey bir string
	 * @param ip the CA ip
	 * @param port the CA port
	 * @throws KSBizException the KSBizException
	 */
	public static void setAll(String cert, String prikey, String passWord, String nameHash, String keyHash, String ip, int port) throws KSBizException {
		// setSignCert also derives requestorName, and setSignPrikey needs its password at once.
		// Any step that throws leaves the later settings unchanged.
		KSBizOcspProfile.setSignCert(cert);
		KSBizOcspProfile.setSignPrikey(prikey, passWord);
		KSBizOcspProfile.setIssuerNameHash(nameHash);
		KSBizOcspProfile.setIssuerKeyHash(keyHash);
		KSBizOcspProfile.setCaAddress(ip, port);
	}

	/**
	 * set signCert
	 *
	 * @param cert the file path of the DER encoded signCert
	 * @throws KSBizException the KSBizException
	 */
	public static void setSignCert(String cert) throws KSBizException {
		KSBizOcspProfile.signCert = KSBizUtil.readFile(cert);
    	// requestorName always follows signCert here, because both are set together.
    	KSBizOcspProfile.requestorName = new KSBizX509Util(KSBizOcspProfile.signCert).getSubjectDer();
	}

	/**
	 * set signPrikey ans decrypt it
	 *
	 * @param prikey the file path of the encrypted signPrikey
	 * @param passWord the seed encrypted hex string of signPrikey password
	 * @throws KSBizException the KSBizException
	 */
	public static void setSignPrikey(String prikey, String passWord) throws KSBizException {
		KSBizOcspProfile.encryptedSignPrikey = KSBizUtil.readFile(prikey);
		KSBizPkcs8Util pkcs8Util = new KSBizPkcs8Util();
		
		byte[] passWordSeedKey = KSBizOcspProfile.seedDecrypt(passWord);
		// If decryption throws, encryptedSignPrikey is already replaced while signPrikeyPure keeps
		// its previous value.
		KSBizOcspProfile.signPrikeyPure = pkcs8Util.getDecryptedPrivateKey(KSBizOcspProfile.encryptedSignPrikey, passWordSeedKey);
	}

	/**
	 * set signPrikey and not decrypt
	 *
	 * @param prikey the file path of the encrypted signPrikey
	 * @throws KSBizException the KSBizException
	 */
	public static void setSignPrikey(String prikey) throws KSBizException {
		// This overload only stores the encrypted key. setSignPassCode must run before eSignature
		// can use the key.
		KSBizOcspProfile.encryptedSignPrikey = KSBizUtil.readFile(prikey);
		new KSBizPkcs8Util();
	}

	/**
	 * decrypt signPrikey
	 *
	 * @param passWord the seed encrypted hex string of signPrikey password
	 * @throws KSBizException the KSBizException
	 */
	public static void setSignPassCode(String passWord) throws KSBizException {
		// Needs encryptedSignPrikey from one of the setSignPrikey overloads first.
		byte[] passWordSeedKey = KSBizOcspProfile.seedDecrypt(passWord);
		KSBizPkcs8Util pkcs8Util = new KSBizPkcs8Util();
		
		KSBizOcspProfile.signPrikeyPure = pkcs8Util.getDecryptedPrivateKey(KSBizOcspProfile.encryptedSignPrikey, passWordSeedKey);
	}
	
	/**
	 * decrypt signPrikey password with seed cbc algorithm
	 *
	 * @param passKeyEnc the seed encrypted hex string of signPrikey password
	 * @return the byte array
	 * @throws KSBizException the KSBizException
	 */
	private static byte[] seedDecrypt(String passKeyEnc) throws KSBizException {
		byte[] iv = new byte[16];
		byte[] keyBytes = "SEED_KEY_16BYTES".getBytes();
		KSBizSeed seed = new KSBizSeed();
		
		// The input is hex. The decrypted bytes are passed straight on as the password for the
		// PKCS#8 key.
		return seed.CBCDecrypt(KSBizHex.decode(passKeyEnc), iv, keyBytes);
	}

	/**
	 * set hteCA issue name SHA1 hashed DN byte data
	 *
	 * @param DN the hex string of SHA1 hashed subject DN byte data
	 */
	public static void setIssuerNameHash(String DN) {
		// Stored as raw bytes and wrapped in an OCTET STRING by eCertID. A SHA-1 digest is 20
		// bytes, so 40 hex characters.
		KSBizOcspProfile.issuerNameHash = KSBizHex.decode(DN);
	}

	/**
	 * set the CA issue key SHA1 hashed PublicKey byte data
	 *
	 * @param publicKey the hex string of SHA1 hashed PublicKey bit data
	 */
	public static void setIssuerKeyHash(String publicKey) {
		KSBizOcspProfile.issuerKeyHash = KSBizHex.decode(publicKey);
	}

	/**
	 * set the CA address
	 *
	 * @param ip the CA IP
	 * @param port the CA port
	 */
	public static void setCaAddress(String ip, int port) {
		KSBizOcspProfile.caIp = ip;
		KSBizOcspProfile.caPort = port;
	}

	/**
	 * set the CA ip
	 *
	 * @param ip the CA IP
	 */
	public static void setCaIp(String ip) {
		KSBizOcspProfile.caIp = ip;
	}

	/**
	 * set the CA port
	 *
	 * @param port the CA port
	 */
	public static void setCaPort(int port) {
		KSBizOcspProfile.caPort = port;
	}

	/**
	 * set the CA port
	 *
	 * @param port the CA port string data
	 */
	public static void setCaPort(String port) {
		// Surrounding spaces are allowed; a non-numeric value throws NumberFormatException.
		KSBizOcspProfile.caPort = Integer.parseInt(port.trim());
	}
	
	/**
	 * set the POS port
	 *
	 * @param port the POS port string data
	 */
	public static void setMyPort(String port) {
		KSBizOcspProfile.myPort = Integer.parseInt(port.trim());
	}
	
	/**
	 * set the Client timeout miri-second
	 *
	 * @param milisec the timeout data
	 */
	public static void setTimeoutMilisec(String milisec) {
		KSBizOcspProfile.timeoutMilisec = Integer.parseInt(milisec.trim());
	}

	/**
	 * get the version
	 *
	 * @return the version
	 */
	public static String getVersion() {
		return KSBizOcspProfile.version;
	}

	/**
	 * get the signCert(DER) byte[] data
	 *
	 * @return the signCert
	 */
	public static byte[] getSignCert() {
		return KSBizOcspProfile.signCert;
	}

	/**
	 * get the signPrikey(pure) byte[] data
	 *
	 * @return the signPrikeyPure
	 */
	public static byte[] getSignPrikeyPure() {
		return KSBizOcspProfile.signPrikeyPure;
	}

	/**
	 * get the signCert's subject DN byte[] data
	 *
	 * @return the subject   DN
	 */
	public static byte[] getRequestorName() {
		return KSBizOcspProfile.requestorName;
	}

	/**
	 * get the CA issue name SHA1 hashed DN byte data
	 *
	 * @return the issuer name Hash
	 */
	public static byte[] getIssuerNameHash() {
		return KSBizOcspProfile.issuerNameHash;
	}

	/**
	 * get the CA issue key SHA1 hashed Publickey byte data 
	 *
	 * @return the issuer key Hash
	 */
	public static byte[] getIssuerKeyHash() {
		return KSBizOcspProfile.issuerKeyHash;
	}

	/**
	 * get the CAip
	 *
	 * @return the ip
	 */
	public static String getCaIp() {
		return KSBizOcspProfile.caIp;
	}

	/**
	 * get the CA port
	 *
	 * @return the port
	 */
	public static int getCaPort() {
		return KSBizOcspProfile.caPort;
	}
	
	/**
	 * get the POS port
	 *
	 * @return the port
	 */
	public static int getMyPort() {
		return KSBizOcspProfile.myPort;
	}
	
	/**
	 * get the timout milisec
	 *
	 * @return the milisec
	 */
	public static int getTimoutMilisec() {
		return KSBizOcspProfile.timeoutMilisec;
	}
}
