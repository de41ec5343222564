package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizHex;
import com.dalleria.ksbiz.crypto.KSBizHmacSha;
import com.dalleria.ksbiz.crypto.KSBizPkcs1;
import com.dalleria.ksbiz.crypto.KSBizPkcs1PublicKey;
import com.dalleria.ksbiz.crypto.KSBizPkcs7SignedData;
import com.dalleria.ksbiz.crypto.KSBizSha1;
import com.dalleria.ksbiz.crypto.KSBizX509Util;
import com.dalleria.ksbiz.log.KSBizLogger;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;

public class KSBiz_v2 implements Serializable {

	private byte[] a = null;                            //키 교환 컨텍스트
	private byte[] b = null;
	private static Object c = new Object();
	private static boolean e = false;
	private boolean i = false;                          //서명 검증 결과
	private String k = null;
	private int p = 0;                                  //에러코드
	private String q = "Success";                       //에러메시지
	private String A = null;                            //SigningTime

	private int C = -1;
	private boolean D = false;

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
			saveFile(envfileName, input);
			retLen = KSBiz_v2_Native.decodeEnvFile(resultfileName, envfileName, cert, cert.length, key, key.length, passwd);

			if (retLen < 0) {
				p = retLen;
				q = "decodeEnvFile() : envDec_ext() returned : " + retLen;
				return "".getBytes();
			}

			byte[] result = readFile(resultfileName);

			return result;
		} finally {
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

		if (seed == null || seed.length() == 0) {
			p = -10306;
			q = "genMacKey() : input is null";
			return ("").getBytes();
		}

		KSBizSha1 md = new KSBizSha1();

		byte[] tmpMsgDigest = md.digest(seed.getBytes());
		byte[] msgDigest = new byte[10];
		System.arraycopy(tmpMsgDigest, 0, msgDigest, 0, 10);
		String sb = KSBizHex.encodeLower(msgDigest);

		return sb.getBytes();
	}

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

		if (macKey.length != MACKEYLENGTH) {
			p = -10308;
			q = "digestHmac() : mackey len is not 20byte";
			return ("").getBytes();
		}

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

		byte[] sign = KSBizHex.decode(getsign);
		byte[] cert = KSBizHex.decode(getCert);
		byte[] plan = KSBizHex.decode(getPlain);
		
		KSBizX509Util xu = null;

		try {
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

		KSBizPkcs1 Sharp = new KSBizPkcs1(2);
		int isVerify = 0;
		try {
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

		KSBizLogger.setLog(false);
		KSBizLogger.log("[DALLERIA] processServerMsg(), ksbiz_status: " + F);

		// 라이선스 검증 (RSLicenseCheck 실패시) 
		if ( C == -1 && D == false ) { 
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
			clientBytes = KSBizBase64.decode(clientMsg);
		} catch (Exception e) {
			throw new KSBizException(new String("genServerMessage() : Base64decode fail : " + e.getMessage()),
					-10603);
		}

		if (true == a()) {
			throw new KSBizException(
					new String("genServerMessage() : It's already finished to make a Key Exchange Channel."), -10601);
		}

		byte[] retb64 = null;
		byte[] serverMsg = null;
		switch (F) {
		case 0:
			serverMsg = b(clientBytes);
			break;
		case 2:
			serverMsg = c(clientBytes);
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
	private byte[] b(byte[] clientM) throws KSBizException {
		if (false == a(0, true)) {
			throw new KSBizException(new String("genServerRandom() fail : This message didn't order."), -10601);
		}
		byte[] returnR = null;

		if (clientM.length != 37) { // Client Random Length Check(37)
			throw new KSBizException(new String("genServerRandom() fail : clientR.length is Not 37"), -10608);
		}

		returnR = new byte[4096];
		int retLength = -1;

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

		if (false == a(0, false)) {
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
	private byte[] c(byte[] clientM) throws KSBizException {
		if (false == a(1, true)) {
			throw new KSBizException(new String("genServerFinished() fail : This message didn't order."), -10601);
		}

		byte[] returnM = null;

		if (clientM.length != 229) { // Client KEF Length Check(229)
			throw new KSBizException(new String("genServerFinished() fail : clientKEF.length is Not 229"), -10609);
		}

		returnM = new byte[133];
		int retLength = -1;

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

		if (false == a(1, false)) {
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
			p = -10715;
			q = "symEnCrypt() : RSLicense Check is failed";
			return "";
		}

		if (false == a()) {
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
		int cipher_totLength = plan.length() + 1024;
		byte[] outdata;
		outdata = new byte[cipher_totLength];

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
			p = -10715;
			q = "symDeCrypt() : RSLicense Check is failed";
			return "";
		}

		if (false == a()) {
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
			planb64 = KSBizBase64.encode(plan);
		} catch (Exception e) {
			throw new KSBizException(new String("symDeCrypt() : Base64encode() is fail : " + e.getMessage()), -10634);
		}
		return new String(planb64);
	}

	/**
	 * 키 교환 완료 상태 체크
	 */
	private boolean a() {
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
	private boolean a(int proc_name, boolean swEnter) {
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
}
