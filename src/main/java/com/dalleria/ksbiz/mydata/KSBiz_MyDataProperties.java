/*
 * Loads a Java properties file into public static fields for a daemon endpoint and four groups
 * named yessign, kica, signkorea and crosscert. Each group holds an IP, a port, and kmcert and
 * signcert entries with key and passwd values. Constructing an instance does all the work:
 * loadProperties fills the instance's Properties, then the constructor copies every key into the
 * static fields. The static getters and setters then read and overwrite those fields. Because the
 * fields are static, each construction replaces the values seen by every caller.
 */
package com.dalleria.ksbiz.mydata;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class KSBiz_MyDataProperties {
	
	/**
	 * Filled by loadProperties and read only by the constructor; nothing uses it afterward.
	 */
	private Properties properties = null;
	
	/**
	 * Daemon endpoint from ksbiz.mydata.daemon.ip and .port; the port stays 0 until a constructor
	 * or setter assigns it.
	 */
	public static String 	serverIP;
	public static int 		serverPort;
	/**
	 * Each of the four groups repeats this shape, with keys ksbiz.mydata.<group>.ip, .port,
	 * .kmcert, .kmcert.key, .kmcert.passwd, .signcert, .signcert.key and .signcert.passwd.
	 */
	public static String 	yessignIP;
	public static int 		yessignPort;
	public static String 	yessignKmcert;
	public static String 	yessignKmcertKey;
	public static String 	yessignKmcertKeyPw;
	public static String 	yessignSigncert;
	public static String 	yessignSigncertKey;
	public static String 	yessignSigncertKeyPw;
	
	/**
	 * kica group, read from keys under ksbiz.mydata.kica.
	 */
	public static String 	kicaIP;
	public static int 		kicaPort;
	public static String 	kicaKmcert;
	public static String 	kicaKmcertKey;
	public static String 	kicaKmcertKeyPw;
	public static String 	kicaSigncert;
	public static String 	kicaSigncertKey;
	public static String 	kicaSigncertKeyPw;
	
	/**
	 * signkorea group, read from keys under ksbiz.mydata.signkorea.
	 */
	public static String 	signkoreaIP;
	public static int 		signkoreaPort;
	public static String 	signkoreaKmcert;
	public static String 	signkoreaKmcertKey;
	public static String 	signkoreaKmcertKeyPw;
	public static String 	signkoreaSigncert;
	public static String 	signkoreaSigncertKey;
	public static String 	signkoreaSigncertKeyPw;
	
	/**
	 * crosscert group, read from keys under ksbiz.mydata.crosscert.
	 */
	public static String 	crosscertIP;
	public static int 		crosscertPort;
	public static String 	crosscertKmcert;
	public static String 	crosscertKmcertKey;
	public static String 	crosscertKmcertKeyPw;
	public static String 	crosscertSigncert;
	public static String 	crosscertSigncertKey;
	public static String 	crosscertSigncertKeyPw;
	
	public KSBiz_MyDataProperties(String filePath) {
		// Must run first: every getProperty below reads the Properties object that loadProperties
		// creates.
		loadProperties(filePath);
		
		// A missing key gives null for String fields, with no error.
		serverIP 					= properties.getProperty("ksbiz.mydata.daemon.ip");
		// Integer.parseInt throws NumberFormatException on a missing key (null) or on non-digit
		// text. Properties keeps trailing spaces, so a value of "8080 " fails. Fields are assigned
		// in order, so a failure here leaves every later field with its previous value. No range
		// check is made, so 70000 is accepted.
		serverPort 					= Integer.parseInt(properties.getProperty("ksbiz.mydata.daemon.port"));
		yessignIP 					= properties.getProperty("ksbiz.mydata.yessign.ip");
		// Same parsing rule as the daemon port; a failure here stops the constructor after the
		// fields above have already been replaced.
		yessignPort 				= Integer.parseInt(properties.getProperty("ksbiz.mydata.yessign.port"));
		yessignKmcert 				= properties.getProperty("ksbiz.mydata.yessign.kmcert");
		yessignKmcertKey 			= properties.getProperty("ksbiz.mydata.yessign.kmcert.key");
		yessignKmcertKeyPw 			= properties.getProperty("ksbiz.mydata.yessign.kmcert.passwd");
		yessignSigncert 			= properties.getProperty("ksbiz.mydata.yessign.signcert");
		yessignSigncertKey 			= properties.getProperty("ksbiz.mydata.yessign.signcert.key");
		yessignSigncertKeyPw 		= properties.getProperty("ksbiz.mydata.yessign.signcert.passwd");
		
		kicaIP 						= properties.getProperty("ksbiz.mydata.kica.ip");
		// Same parsing rule; on failure the daemon and yessign fields keep their new values while
		// the rest keep their old ones.
		kicaPort 					= Integer.parseInt(properties.getProperty("ksbiz.mydata.kica.port"));
		kicaKmcert 					= properties.getProperty("ksbiz.mydata.kica.kmcert");
		kicaKmcertKey 				= properties.getProperty("ksbiz.mydata.kica.kmcert.key");
		kicaKmcertKeyPw 			= properties.getProperty("ksbiz.mydata.kica.kmcert.passwd");
		kicaSigncert 				= properties.getProperty("ksbiz.mydata.kica.signcert");
		kicaSigncertKey 			= properties.getProperty("ksbiz.mydata.kica.signcert.key");
		kicaSigncertKeyPw 			= properties.getProperty("ksbiz.mydata.kica.signcert.passwd");
		
		signkoreaIP 				= properties.getProperty("ksbiz.mydata.signkorea.ip");
		// Same parsing rule as the other ports.
		signkoreaPort 				= Integer.parseInt(properties.getProperty("ksbiz.mydata.signkorea.port"));
		signkoreaKmcert 			= properties.getProperty("ksbiz.mydata.signkorea.kmcert");
		signkoreaKmcertKey 			= properties.getProperty("ksbiz.mydata.signkorea.kmcert.key");
		signkoreaKmcertKeyPw 		= properties.getProperty("ksbiz.mydata.signkorea.kmcert.passwd");
		signkoreaSigncert 			= properties.getProperty("ksbiz.mydata.signkorea.signcert");
		signkoreaSigncertKey 		= properties.getProperty("ksbiz.mydata.signkorea.signcert.key");
		signkoreaSigncertKeyPw 		= properties.getProperty("ksbiz.mydata.signkorea.signcert.passwd");
		
		crosscertIP 				= properties.getProperty("ksbiz.mydata.crosscert.ip");
		// Same parsing rule; this is the last parse, so passing it means every field was assigned.
		crosscertPort 				= Integer.parseInt(properties.getProperty("ksbiz.mydata.crosscert.port"));
		crosscertKmcert 			= properties.getProperty("ksbiz.mydata.crosscert.kmcert");
		crosscertKmcertKey 			= properties.getProperty("ksbiz.mydata.crosscert.kmcert.key");
		crosscertKmcertKeyPw 		= properties.getProperty("ksbiz.mydata.crosscert.kmcert.passwd");
		crosscertSigncert 			= properties.getProperty("ksbiz.mydata.crosscert.signcert");
		crosscertSigncertKey 		= properties.getProperty("ksbiz.mydata.crosscert.signcert.key");
		crosscertSigncertKeyPw 		= properties.getProperty("ksbiz.mydata.crosscert.signcert.passwd");
	}
	
	public void loadProperties(String path) {
		FileInputStream in = null;
		try {
			// The Properties object is created before the file is opened. If opening or reading
			// fails, the constructor still sees an empty or partly filled set, and the first
			// parseInt of a missing port then throws.
			this.properties = new Properties();
			in = new FileInputStream(path);
			this.properties.load(in);
		} catch (IOException e) {
			e.getStackTrace();
		}
	}
	
	
	/**
	 * KSBiz 마이데이터 설정용 getter/setter
	**/
	public static String getServerIP() {
		// Returns the static value as last set by a constructor or setter; it is null (0 for
		// ports) if neither has run.
		return serverIP;
	}

	/**
	 * Setters write only the static field. Nothing is written back to the file, and a later
	 * constructor call overwrites the value.
	 */
	public static void setServerIP(String serverIP) {
		KSBiz_MyDataProperties.serverIP = serverIP;
	}

	public static int getServerPort() {
		return serverPort;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public static void setServerPort(int serverPort) {
		KSBiz_MyDataProperties.serverPort = serverPort;
	}

	/**
	 * yessign accessors follow, one getter and one setter per field, in declaration order.
	 */
	public static String getYessignIP() {
		return yessignIP;
	}

	public static void setYessignIP(String yessignIP) {
		KSBiz_MyDataProperties.yessignIP = yessignIP;
	}

	public static int getYessignPort() {
		return yessignPort;
	}

	public static void setYessignPort(int yessignPort) {
		KSBiz_MyDataProperties.yessignPort = yessignPort;
	}

	public static String getYessignKmcert() {
		return yessignKmcert;
	}

	public static void setYessignKmcert(String yessignKmcert) {
		KSBiz_MyDataProperties.yessignKmcert = yessignKmcert;
	}

	public static String getYessignKmcertKey() {
		return yessignKmcertKey;
	}

	public static void setYessignKmcertKey(String yessignKmcertKey) {
		KSBiz_MyDataProperties.yessignKmcertKey = yessignKmcertKey;
	}

	public static String getYessignKmcertKeyPw() {
		return yessignKmcertKeyPw;
	}

	public static void setYessignKmcertKeyPw(String yessignKmcertKeyPw) {
		KSBiz_MyDataProperties.yessignKmcertKeyPw = yessignKmcertKeyPw;
	}

	public static String getYessignSigncert() {
		return yessignSigncert;
	}

	public static void setYessignSigncert(String yessignSigncert) {
		KSBiz_MyDataProperties.yessignSigncert = yessignSigncert;
	}

	public static String getYessignSigncertKey() {
		return yessignSigncertKey;
	}

	public static void setYessignSigncertKey(String yessignSigncertKey) {
		KSBiz_MyDataProperties.yessignSigncertKey = yessignSigncertKey;
	}

	public static String getYessignSigncertKeyPw() {
		return yessignSigncertKeyPw;
	}

	public static void setYessignSigncertKeyPw(String yessignSigncertKeyPw) {
		KSBiz_MyDataProperties.yessignSigncertKeyPw = yessignSigncertKeyPw;
	}

	/**
	 * kica accessors, same pattern as the yessign group.
	 */
	public static String getKicaIP() {
		return kicaIP;
	}

	public static void setKicaIP(String kicaIP) {
		KSBiz_MyDataProperties.kicaIP = kicaIP;
	}

	public static int getKicaPort() {
		return kicaPort;
	}

	public static void setKicaPort(int kicaPort) {
		KSBiz_MyDataProperties.kicaPort = kicaPort;
	}

	public static String getKicaKmcert() {
		return kicaKmcert;
	}

	public static void setKicaKmcert(String kicaKmcert) {
		KSBiz_MyDataProperties.kicaKmcert = kicaKmcert;
	}

	public static String getKicaKmcertKey() {
		return kicaKmcertKey;
	}

	public static void setKicaKmcertKey(String kicaKmcertKey) {
		KSBiz_MyDataProperties.kicaKmcertKey = kicaKmcertKey;
	}

	public static String getKicaKmcertKeyPw() {
		return kicaKmcertKeyPw;
	}

	public static void setKicaKmcertKeyPw(String kicaKmcertKeyPw) {
		KSBiz_MyDataProperties.kicaKmcertKeyPw = kicaKmcertKeyPw;
	}

	public static String getKicaSigncert() {
		return kicaSigncert;
	}

	public static void setKicaSigncert(String kicaSigncert) {
		KSBiz_MyDataProperties.kicaSigncert = kicaSigncert;
	}

	public static String getKicaSigncertKey() {
		return kicaSigncertKey;
	}

	public static void setKicaSigncertKey(String kicaSigncertKey) {
		KSBiz_MyDataProperties.kicaSigncertKey = kicaSigncertKey;
	}

	public static String getKicaSigncertKeyPw() {
		return kicaSigncertKeyPw;
	}

	public static void setKicaSigncertKeyPw(String kicaSigncertKeyPw) {
		KSBiz_MyDataProperties.kicaSigncertKeyPw = kicaSigncertKeyPw;
	}

	/**
	 * signkorea accessors, same pattern.
	 */
	public static String getSignkoreaIP() {
		return signkoreaIP;
	}

	public static void setSignkoreaIP(String signkoreaIP) {
		KSBiz_MyDataProperties.signkoreaIP = signkoreaIP;
	}

	public static int getSignkoreaPort() {
		return signkoreaPort;
	}

	public static void setSignkoreaPort(int signkoreaPort) {
		KSBiz_MyDataProperties.signkoreaPort = signkoreaPort;
	}

	public static String getSignkoreaKmcert() {
		return signkoreaKmcert;
	}

	public static void setSignkoreaKmcert(String signkoreaKmcert) {
		KSBiz_MyDataProperties.signkoreaKmcert = signkoreaKmcert;
	}

	public static String getSignkoreaKmcertKey() {
		return signkoreaKmcertKey;
	}

	public static void setSignkoreaKmcertKey(String signkoreaKmcertKey) {
		KSBiz_MyDataProperties.signkoreaKmcertKey = signkoreaKmcertKey;
	}

	public static String getSignkoreaKmcertKeyPw() {
		return signkoreaKmcertKeyPw;
	}

	public static void setSignkoreaKmcertKeyPw(String signkoreaKmcertKeyPw) {
		KSBiz_MyDataProperties.signkoreaKmcertKeyPw = signkoreaKmcertKeyPw;
	}

	public static String getSignkoreaSigncert() {
		return signkoreaSigncert;
	}

	public static void setSignkoreaSigncert(String signkoreaSigncert) {
		KSBiz_MyDataProperties.signkoreaSigncert = signkoreaSigncert;
	}

	public static String getSignkoreaSigncertKey() {
		return signkoreaSigncertKey;
	}

	public static void setSignkoreaSigncertKey(String signkoreaSigncertKey) {
		KSBiz_MyDataProperties.signkoreaSigncertKey = signkoreaSigncertKey;
	}

	public static String getSignkoreaSigncertKeyPw() {
		return signkoreaSigncertKeyPw;
	}

	public static void setSignkoreaSigncertKeyPw(String signkoreaSigncertKeyPw) {
		KSBiz_MyDataProperties.signkoreaSigncertKeyPw = signkoreaSigncertKeyPw;
	}

	/**
	 * crosscert accessors, same pattern.
	 */
	public static String getCrosscertIP() {
		return crosscertIP;
	}

	public static void setCrosscertIP(String crosscertIP) {
		KSBiz_MyDataProperties.crosscertIP = crosscertIP;
	}

	public static int getCrosscertPort() {
		return crosscertPort;
	}

	public static void setCrosscertPort(int crosscertPort) {
		KSBiz_MyDataProperties.crosscertPort = crosscertPort;
	}

	public static String getCrosscertKmcert() {
		return crosscertKmcert;
	}

	public static void setCrosscertKmcert(String crosscertKmcert) {
		KSBiz_MyDataProperties.crosscertKmcert = crosscertKmcert;
	}

	public static String getCrosscertKmcertKey() {
		return crosscertKmcertKey;
	}

	public static void setCrosscertKmcertKey(String crosscertKmcertKey) {
		KSBiz_MyDataProperties.crosscertKmcertKey = crosscertKmcertKey;
	}

	public static String getCrosscertKmcertKeyPw() {
		return crosscertKmcertKeyPw;
	}

	public static void setCrosscertKmcertKeyPw(String crosscertKmcertKeyPw) {
		KSBiz_MyDataProperties.crosscertKmcertKeyPw = crosscertKmcertKeyPw;
	}

	public static String getCrosscertSigncert() {
		return crosscertSigncert;
	}

	public static void setCrosscertSigncert(String crosscertSigncert) {
		KSBiz_MyDataProperties.crosscertSigncert = crosscertSigncert;
	}

	public static String getCrosscertSigncertKey() {
		return crosscertSigncertKey;
	}

	public static void setCrosscertSigncertKey(String crosscertSigncertKey) {
		KSBiz_MyDataProperties.crosscertSigncertKey = crosscertSigncertKey;
	}

	public static String getCrosscertSigncertKeyPw() {
		return crosscertSigncertKeyPw;
	}

	/**
	 * Last accessor; each of the 34 static fields has exactly one getter and one setter.
	 */
	public static void setCrosscertSigncertKeyPw(String crosscertSigncertKeyPw) {
		KSBiz_MyDataProperties.crosscertSigncertKeyPw = crosscertSigncertKeyPw;
	}
	
}
