/*
 * Keeps the OCSP client's settings in static fields shared by the whole process. These are the
 * signing certificate and private key, the issuer hashes, the server address and request path,
 * proxy settings, switches and timeouts, plus a parallel certificate, key and server address in
 * the _YessignFinance fields. Setters read files, decode Base64 or KSHex text, or parse numbers as
 * values arrive, and each call overwrites the previous value. Getters return the stored fields
 * themselves, arrays included. Key setup runs in two steps: the encrypted key is loaded first,
 * then a pass code is decoded and used to decrypt it into the plain key.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizFLogger;
import com.dalleria.ksbiz.crypto.KSBizSeed;
import com.dalleria.ksbiz.crypto.KSBizUtil;

import com.dalleria.ksbiz.crypto.KSBizBase64;

public class KSOcspProfile {

	public static final String version = "1.22"; //KSOcspProfile

/**
 * Encrypted key bytes as loaded; signPrikeyPure holds the form decrypted from them with a pass
 * code.
 */
private static byte[] signCert = null;
private static byte[] signPrikey = null;
private static byte[] signPrikeyPure = null;
/**
 * DER subject of signCert, refreshed each time signCert is set from a file or from Base64.
 */
private static byte[] requestorName = null;
private static byte[] issuerNameHash = null;
private static byte[] issuerKeyHash = null;

private static String caIp = null;    		 //OCSP Server ip
/**
 * KSOcspClient uses this as the path in its HTTP POST line.
 */
private static String caIpRemainder = null;    		 //OCSP Server remainder
private static int caPort = 0;              //OCSP Server port
private static int myPort = 0;
private static int timeoutMilisec = 0;
private static String proxySwitch  = null;
private static String proxyserverIp = null;
private static int    proxyserverPort = 0;
/**
 * KSOcspClient compares this with "on"; "on" makes doJob report status 0 without sending any
 * request.
 */
private static String certStatusisgoodSwitch  = null;
/**
 * A value of 0 makes the direct connection open without a timeout argument.
 */
private static int    ocspServertimoutMilisec = 0;

private static byte[] signCertYessignFinance = null;
private static byte[] signPrikeyYessignFinance = null;
private static byte[] signPrikeyPureYessignFinance = null;
private static byte[] requestorNameYessignFinance = null;
private static String caIpYessignFinance = null;    		 //OCSP Server ip
private static int caPortYessignFinance = 0;              //OCSP Server port
private static String ocspClientSign = null;


/**
 * Runs the setters in order: certificate and requestor name, key decrypted with passwd, both
 * issuer hashes, then server address. An exception stops the sequence and leaves the earlier
 * fields already set.
 */
public static void setAll(String cert_path, String prikey_path, String passwd, String name, String key, String ip, int port) throws KSException{
	setSignCert(cert_path);
	setSignPrikey(prikey_path, passwd);
	setIssuerNameHash(name);
	setIssuerKeyHash(key);
	setCaAddress(ip, port);
}

public static void setSignCert(String file) throws KSException{
	signCert = KSBizUtil.readFile(file);
	KSX509Util x509util = new KSX509Util(signCert);
	requestorName = x509util.getSubjectDer();
}

/**
 * Loads and decrypts in one step; passwd must be a pass code that decodePassCode accepts.
 */
public static void setSignPrikey(String file, String passwd) throws KSException{
	signPrikey = KSBizUtil.readFile(file);
	KSPkcs8Util pkcs8util = new KSPkcs8Util();
	byte[] password = decodePassCode(passwd);
	signPrikeyPure = pkcs8util.getDecryptedPrivateKey(signPrikey, password);
}

/**
 * Loads the encrypted key only; setSignPassCode must follow to fill signPrikeyPure.
 */
public static void setSignPrikey(String file) throws KSException{
	signPrikey = KSBizUtil.readFile(file);
}

/**
 * If Base64 decoding throws, the stack trace is printed and both signCert and requestorName keep
 * their earlier values.
 */
public static void setSignCert_ENV(String cert) throws KSException{
	try {
		signCert = KSBizBase64.decode(cert);
	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
	KSX509Util x509util = new KSX509Util(signCert);
	requestorName = x509util.getSubjectDer();
}

/**
 * If decoding fails, the stack trace is printed and signPrikey keeps its earlier value.
 */
public static void setSignPrikey_ENV(String prikey) throws KSException{
	try {
		signPrikey = KSBizBase64.decode(prikey);
	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
}

/**
 * Decrypts whatever signPrikey holds at the time, so setSignPrikey or setSignPrikey_ENV must run
 * first. A null result from KSPkcs8Util is reported as a wrong password.
 */
public static void setSignPassCode(String passCode) throws KSException{
	byte[] passwd = decodePassCode(passCode);

	KSPkcs8Util pkcs8util = new KSPkcs8Util();
	signPrikeyPure = pkcs8util.getDecryptedPrivateKey(signPrikey, passwd);

	if (signPrikeyPure == null)
		throw new KSException("wrong passwd : input passwd is [****]");
}

/**
 * Prints each byte as two uppercase hex digits, with no separator or newline. %02X treats a Byte
 * as unsigned, so -1 prints FF.
 */
public static void printHEX(byte[] buffer){
	for(int i=0; i<buffer.length; i++)
		System.out.format("%02X", buffer[i]);
}

/**
 * Only pass codes of 32, 64 or 96 characters are accepted. The code is passed through KSHex.decode
 * and decrypted with KSBizSeed.CBCDecrypt, and the last decrypted byte gives how many trailing
 * bytes to drop. A count not below the decrypted length is rejected.
 */
private static byte[] decodePassCode(String passCode) throws KSException{
	if(passCode.length() != 32 && passCode.length() != 64 &&passCode.length() != 96){ //32, 64, 96byte
		throw new KSException("invalid passwd : <signPassCode> length must be 32. but " + passCode.length());

	} else {
		// 16 Bytes PK	// 16 Byte IV
		byte[] key = new byte[16];
		byte[] iv = "forever hankoo?!".getBytes();
		
		KSBizSeed eseed = new KSBizSeed();
		byte[] passwd = eseed.CBCDecrypt(KSHex.decode(passCode), key, iv);
		// last byte is the padding length
		if(passwd[passwd.length-1] >= passwd.length) throw new KSException("wrong passwd");

		KSBizFLogger.info("<passwd.length> = " + passwd.length);

		// With 32 decrypted bytes and a last byte of 7, the copy keeps the first 25.
		byte[] passwd2 = new byte[passwd.length - passwd[passwd.length - 1]];
		System.arraycopy(passwd, 0, passwd2, 0, passwd2.length);

		return passwd2;
	}
}

/**
 * Stores KSHex.decode of the value; setIssuerKeyHash does the same for the key hash.
 */
public static void setIssuerNameHash(String value){
	issuerNameHash = KSHex.decode(value);
}

public static void setIssuerKeyHash(String value){
	issuerKeyHash = KSHex.decode(value);
}

public static void setCaAddress(String ip, int port){
	caIp = ip;
	caPort = port;
}

public static void setCaIp(String ip){
	caIp = ip;
}

public static void setCaIpRemainder(String ip){
	caIpRemainder = ip;
}

public static void setCaPort(int port){
	caPort = port;
}

/**
 * The String port and timeout setters trim before parseInt, so " 8080 " gives 8080 and a
 * non-number throws NumberFormatException.
 */
public static void setCaPort(String port){
	caPort = Integer.parseInt(port.trim());
}

public static void setMyPort(String port){
	myPort = Integer.parseInt(port.trim());
}

public static void setTimeoutMilisec(String timeout){
	timeoutMilisec = Integer.parseInt(timeout.trim());
}

/**
 * KSOcspClient routes through the SOCKS proxy only when this is exactly "on".
 */
public static void setProxySwitch(String value){
	proxySwitch = value;
}

public static void setProxyserverIp(String value){
	proxyserverIp = value;
}

public static void setProxyserverPort(String value){
	proxyserverPort =  Integer.parseInt(value.trim());
}

public static void setcertStatusisgoodSwitch(String value){
	certStatusisgoodSwitch = value;
}

public static void setOCSPServertimoutMilisec(String value){
	ocspServertimoutMilisec =  Integer.parseInt(value.trim());
}


/**
 * Same as setSignCert, but it fills the _YessignFinance certificate and requestor name.
 */
public static void setSignCert_YessignFinance(String file) throws KSException{
	signCertYessignFinance = KSBizUtil.readFile(file);
	KSX509Util x509util = new KSX509Util(signCertYessignFinance);
	requestorNameYessignFinance = x509util.getSubjectDer();
}

/**
 * Loads the encrypted key only; setSignPassCode_YessignFinance must follow to decrypt it.
 */
public static void setSignPrikey_YessignFinance(String file) throws KSException{
	signPrikeyYessignFinance = KSBizUtil.readFile(file);
}

/**
 * Uses the same pass code rules as setSignPassCode.
 */
public static void setSignPassCode_YessignFinance(String passCode) throws KSException{
	byte[] passwd = decodePassCode(passCode);

	KSPkcs8Util pkcs8util = new KSPkcs8Util();
	signPrikeyPureYessignFinance = pkcs8util.getDecryptedPrivateKey(signPrikeyYessignFinance, passwd);

	if (signPrikeyPureYessignFinance == null)
		throw new KSException("wrong passwd : input passwd is [****]");
}

/**
 * On a decoding failure, both _YessignFinance fields keep their earlier values.
 */
public static void setSignCert_YessignFinance_ENV(String cert) throws KSException{
	try {
		signCertYessignFinance = KSBizBase64.decode(cert);
	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
	KSX509Util x509util = new KSX509Util(signCertYessignFinance);
	requestorNameYessignFinance = x509util.getSubjectDer();
}

public static void setSignPrikey_YessignFinance_ENV(String prikey) throws KSException{
	try {
		signPrikeyYessignFinance = KSBizBase64.decode(prikey);
	} catch (Exception e) {
		e.printStackTrace();
		return;
	}
}

public static void setCaIp_YessignFinance(String ip){
	caIpYessignFinance = ip;
}

public static void setCaPort_YessignFinance(int port){
	caPortYessignFinance = port;
}

public static void setCaPort_YessignFinance(String port){
	caPortYessignFinance = Integer.parseInt(port.trim());
}

public static void setOCSPClientSign(String value){
	ocspClientSign = value;
}

public static String getVersion(){
	return version;
}

public static byte[] getSignCert(){
	return signCert;
}

public static byte[] getSignPrikeyPure(){
	return signPrikeyPure;
}

public static byte[] getRequestorName(){
	return requestorName;
}

public static byte[] getSignCert_YessignFinance(){
	return signCertYessignFinance;
}

public static byte[] getSignPrikeyPure_YessignFinance(){
	return signPrikeyPureYessignFinance;
}

public static byte[] getRequestorName_YessignFinance(){
	return requestorNameYessignFinance;
}

public static byte[] getIssuerNameHash(){
	return issuerNameHash;
}

public static byte[] getIssuerKeyHash(){
	return issuerKeyHash;
}

public static String getCaIp(){
	return caIp;
}

public static String getCaIpRemainder(){
	return caIpRemainder;
}

public static int getCaPort(){
	return caPort;
}

public static String getCaIp_YessignFinance(){
	return caIpYessignFinance;
}

public static int getCaPort_YessignFinance(){
	return caPortYessignFinance;
}

public static int getMyPort(){
	return myPort;
}

public static int getTimoutMilisec(){
	return timeoutMilisec;
}

public static String getProxySwitch(){
	return proxySwitch;
}

public static String getProxyserverIp(){
	return proxyserverIp;
}

public static int getProxyserverPort(){
	return proxyserverPort;
}

public static String getcertStatusisgoodSwitch(){
	return certStatusisgoodSwitch;
}

public static int getOCSPServertimoutMilisec(){
	return ocspServertimoutMilisec;
}

public static String getOCSPClientSign(){
	return ocspClientSign;
}
}
