/*
 * Acts as a client that asks a remote authority about a signing certificate's status, or enrolls a
 * certificate, over a socket, and keeps the answers in instance fields for later lookup. Each
 * public operation resets errorCode and errorMsg, builds a text request, reads the server address
 * and port from KSBiz_v2_Native, sends the request through a new KSBizNetRa, and decodes the
 * '$'-separated reply into fields. Failures are reported through errorCode and errorMsg, not
 * thrown, and the getters then read the stored results. All results live in instance fields that
 * each call overwrites, so one instance serves one sequence of calls at a time.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;

public class KSBizIniCr {

	/**
	 * Result of the most recent public call: 0 and "Success" after a clean run, a negative code
	 * and text otherwise; every operation and lookup resets the code first.
	 */
	private int errorCode = 0;
	private String errorMsg = "Success";
	/**
	 * Set by checkCertStatus and checkCertStatusAuto before the request is built, because
	 * encodRequestStatus reads the issuer, key hash, serial, AIA and OID from it.
	 */
	private KSBizX509Util x509Util = null;
	/**
	 * Connection for the exchange in progress; each exchange opens a new one and closes it once
	 * the reply is read or the read fails.
	 */
	private KSBizNetRa netRa;

	/**
	 * Request type codes written at the very start of each request; the odd-numbered partners pair
	 * with the even request codes.
	 */
	public static final String KSBIZ_RA_CHECKSTATUS = "50";
	public static final String KSBIZ_RA_CHECKSTATUS_RES = "51";
	public static final String KSBIZ_RA_CHECKSTATUS_AUTO = "80";
	public static final String KSBIZ_RA_CHECKSTATUS_AUTO_RES = "81";
	public static final String KSBIZ_RA_ENROLLCERT = "82";
	public static final String KSBIZ_RA_ENROLLCERT_RES = "83";

	public static final String KSBIZ_RA_RECORDNUM = "0001";
	/**
	 * Field separator used both when building request bodies and when splitting replies.
	 */
	public static final String KSBIZ_RA_DESI = "$";

	/**
	 * Filled by decodeMsgCheckStatus; any value the latest reply does not reach keeps whatever an
	 * earlier reply stored.
	 */
	private String status = null;
	private String isdn = null;
	private String certSerial = null;
	private String revokeTime = null;
	private String revokeReason = null;
	private String thisUpdate = null;
	private String nextUpdate = null;
	private String juminNum = null;
	private String bankId = null;

	private String reqMsg = null;
	private String resMsg = null;
	private String autoReqMsg = null;
	private String autoResMsg = null;
	private String enrollReqMsg = null;
	private String enrollResMsg = null;

	/**
	 * 1 means UTF-8 (the default) and 2 means EUC-KR; checked when a status request is prepared
	 * for sending.
	 */
	private int charsetType = 1;

	/**
	 * Result code and text taken from the server's own reply, kept apart from errorCode so a
	 * caller can tell a local failure from a refusal by the server.
	 */
	private String crErrorMsg = null;
	private int crErrorCode = 0;

	/**
	 * An unrecognised name leaves charsetType unchanged and reports -10001 through errorCode
	 * instead of throwing; a null name throws NullPointerException from equalsIgnoreCase.
	 */
	public void setCharset(String charset) throws KSBizException {
		errorCode = 0;
		if (charset.equalsIgnoreCase("EUC-KR")) {
			this.charsetType = 2;
		} else if (charset.equalsIgnoreCase("UTF-8")) {
			this.charsetType = 1;
		} else {
			errorCode = -10001;
			errorMsg = "setCharset() not supported character set";
			return;
		}
	}

	public void checkCertStatus(String keyID, byte[] bSignCert) {
		errorCode = 0;
		errorMsg = "Success";
		if (bSignCert != null && bSignCert.length > 0) {
			try {
				x509Util = new KSBizX509Util(bSignCert);
			} catch (KSBizException ke) {
				errorCode = -10347;
				errorMsg = "checkCertStatus : " + "KSBizX509Util() returned : "
						+ ke.getMessage();
				return;
			}

			int ret = 0;
			// getOrgCode fills this buffer and returns the byte count; only the first ret bytes
			// are copied, so a return of 0 or less stops here with -10336.
			byte[] cbOrgCode = new byte[128];
			if ((ret = KSBiz_v2_Native.getOrgCode(cbOrgCode)) <= 0) {
				errorCode = -10336;
				errorMsg = "checkCertStatus() : " + "getORGCode() returned : "
						+ ret;
				return;
			}
			byte[] temp = new byte[ret];
			System.arraycopy(cbOrgCode, 0, temp, 0, ret);
			String orgCode = new String(temp);

			ret = 0;
			String message = null;

			try {
				message = encodRequestStatus(keyID, KSBIZ_RA_CHECKSTATUS,
						orgCode);
			} catch (KSBizException ke) {
				errorCode = -10337;
				errorMsg = "checkCertStatus()  : make encodRequest is fail";
				return;
			}

			// In UTF-8 mode the message is turned into UTF-8 bytes and those bytes are read back
			// as EUC-KR text before sending; in EUC-KR mode it is sent unchanged.
			String newMessage = null;
			if (this.charsetType == 1) {
				try {
					newMessage = new String((message.toString().getBytes("UTF-8")), "euc-kr");
				} catch (UnsupportedEncodingException uee) {
					errorCode = -10001;
					errorMsg = "checkCertStatus is UnsupportedEncodingException";
				}
			} else {
				newMessage = message;
			}

			// Stored before the network step, so getCertStatusMsg("REQ") returns the request even
			// when the exchange later fails.
			reqMsg = newMessage;
			// set Authority ip & port
			byte[] cbRAIP = new byte[128];
			if ((ret = KSBiz_v2_Native.getCRIp(cbRAIP)) <= 0) {
				errorCode = -10338;
				errorMsg = "checkCertStatus : " + "getRAIp() returned : " + ret;
				return;
			}
			// The whole 128-byte buffer is turned into text and trim() removes the trailing zero
			// characters, since trim strips every char up to a space.
			String strRAIp = new String(cbRAIP).trim();
			ret = 0;
			// A port of 0 passes this check, unlike the address length above, which must be
			// positive.
			if ((ret = KSBiz_v2_Native.getCRPort()) < 0) {
				errorCode = -10339;
				errorMsg = "checkCertStatus : "
						+ "getRAPort() returned : " + ret;
				return;
			}
			int port = ret;
			// Logging is switched on just for this line and off again straight after.
			KSBizLogger.setLog(true);
			KSBizLogger
					.log("[KSBIZRASDK] KSBizIniCr.checkCertStatus(), enmessage : "
							+ newMessage);
			KSBizLogger.setLog(false);
			try {
				getResponseBodyStatus(newMessage, strRAIp, port);
			} catch (KSBizException ke) {
				// Takes the code from the exception, for example -10348 for a socket failure or
				// -10345 when the server refuses.
				errorCode = ke.getErrorCode();
				errorMsg = "checkCertStatus() : "
						+ "getResponseBodyStatus() returned : "
						+ ke.getMessage() + ke.getErrorCode();
				return;
			}
		} else {
			errorCode = -10333;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
	}

	/**
	 * Same sequence as checkCertStatus but with request type 80, storing its request and reply in
	 * autoReqMsg and autoResMsg and its decoded values in juminNum and bankId.
	 */
	public void checkCertStatusAuto(String keyID, byte[] bSignCert) {
		errorCode = 0;
		errorMsg = "Success";
		if (bSignCert != null && bSignCert.length > 0) {
			try {
				x509Util = new KSBizX509Util(bSignCert);
			} catch (KSBizException ke) {
				errorCode = -10347;
				errorMsg = "checkCertStatusAuto : "
						+ "KSBizX509Util() returned : " + ke.getMessage();
				return;
			}

			int ret = 0;
			byte[] cbOrgCode = new byte[128];
			if ((ret = KSBiz_v2_Native.getOrgCode(cbOrgCode)) <= 0) {
				errorCode = -10336;
				errorMsg = "checkCertStatusAuto() : "
						+ "getORGCode() returned : " + ret;
				return;
			}
			byte[] temp = new byte[ret];
			System.arraycopy(cbOrgCode, 0, temp, 0, ret);
			String orgCode = new String(temp);

			ret = 0;
			String message = null;

			try {
				message = encodRequestStatus(keyID,
						KSBIZ_RA_CHECKSTATUS_AUTO, orgCode);
			} catch (KSBizException ke) {
				errorCode = -10337;
				errorMsg = "checkCertStatusAuto()  : make encodRequest is fail";
				return;
			}

			String newMessage = null;
			if (this.charsetType == 1) {
				try {
					newMessage = new String((message.toString().getBytes("UTF-8")), "euc-kr");
				} catch (UnsupportedEncodingException uee) {
					errorCode = -10001;
					errorMsg = "checkCertStatus is UnsupportedEncodingException";
				}
			} else {
				newMessage = message;
			}

			autoReqMsg = newMessage;
			// set Authority ip & port
			byte[] cbRAIP = new byte[128];
			if ((ret = KSBiz_v2_Native.getCRIp(cbRAIP)) <= 0) {
				errorCode = -10338;
				errorMsg = "checkCertStatusAuto : " + "getRAIp() returned : "
						+ ret;
				return;
			}
			String strRAIp = new String(cbRAIP).trim();
			ret = 0;
			if ((ret = KSBiz_v2_Native.getCRPort()) < 0) {
				errorCode = -10339;
				errorMsg = "checkCertStatusAuto : "
						+ "getRAPort() returned : " + ret;
				return;
			}
			int port = ret;
			KSBizLogger.setLog(true);
			KSBizLogger
					.log("[KSBIZRASDK] KSBizIniCr.checkCertStatusAuto(), enmessage : "
							+ newMessage);
			KSBizLogger.setLog(false);
			try {
				getResponseBodyStatusAuto(newMessage, strRAIp, port);
			} catch (KSBizException ke) {
				errorCode = ke.getErrorCode();
				errorMsg = "checkCertStatusAuto() : "
						+ "getResponseBodyStatus() returned : "
						+ ke.getMessage() + ke.getErrorCode();
				return;
			}
		} else {
			errorCode = -10333;
			errorMsg = "checkCertStatusAuto() : returned : " + errorCode;
			return;
		}
	}

	/**
	 * The certificate is sent as Base64 text, not parsed, so x509Util and the organisation code
	 * play no part and no charset conversion is applied.
	 */
	public void enrollCert(String strSeqNum, String name, byte[] bSignCert) {
		errorCode = 0;
		errorMsg = "Success";
		if (bSignCert != null && bSignCert.length > 0) {
			String encodedSignCert = null;
			try {
				byte[] b = KSBizBase64.encode(bSignCert);
				encodedSignCert = new String(b);
			} catch (Exception e) {
				errorCode = -10350;
				errorMsg = "enrollCert() : "
						+ "KSBizBase64() returned : " + e.getMessage();
				return;
			}
			int ret = 0;

			String message = null;

			try {
				message = encodRequestEnrollCert(KSBIZ_RA_ENROLLCERT, strSeqNum, name, encodedSignCert);
			} catch (KSBizException ke) {
				errorCode = -10337;
				errorMsg = "enrollCert()  : make encodRequest is fail";
				return;
			}

			enrollReqMsg = message;
			// set Authority ip & port
			byte[] cbRAIP = new byte[128];
			if ((ret = KSBiz_v2_Native.getCRIp(cbRAIP)) <= 0) {
				errorCode = -10338;
				errorMsg = "enrollCert : " + "getRAIp() returned : " + ret;
				return;
			}
			String strRAIp = new String(cbRAIP).trim();
			ret = 0;
			if ((ret = KSBiz_v2_Native.getCRPort()) < 0) {
				errorCode = -10339;
				errorMsg = "enrollCert : "
						+ "getRAPort() returned : " + ret;
				return;
			}
			KSBizLogger.setLog(true);
			KSBizLogger
					.log("[KSBIZRASDK] KSBizIniCr.enrollCert(), message : "
							+ message);
			KSBizLogger.setLog(false);
			try {
				// ret still holds the port returned by getCRPort, since nothing reassigns it after
				// the check.
				getResponseBodyEnrollCert(message, strRAIp, ret);
			} catch (KSBizException ke) {
				errorCode = ke.getErrorCode();
				errorMsg = "enrollCert() : "
						+ "getResponseBodyStatus() returned : " + ke.getMessage() + ke.getErrorCode();
				return;
			}
		} else {
			errorCode = -10333;
			errorMsg = "enrollCert() : returned : " + errorCode;
			return;
		}
	}

	/**
	 * Keys are matched without regard to case; an unknown key returns an empty string with
	 * errorCode -10340. A known key may return null if no reply has filled that field yet. A null
	 * key throws NullPointerException.
	 */
	public String getResCertStatus(String key) {
		errorCode = 0;
		if (key.equalsIgnoreCase("STATUS"))
			return status;
		if (key.equalsIgnoreCase("CERTSERIAL"))
			return certSerial;
		if (key.equalsIgnoreCase("ISSDN"))
			return isdn;
		if (key.equalsIgnoreCase("REVOKETIME"))
			return revokeTime;
		if (key.equalsIgnoreCase("REVOKEREASON"))
			return revokeReason;
		if (key.equalsIgnoreCase("THISUPDATE"))
			return thisUpdate;
		if (key.equalsIgnoreCase("NEXTUPDATE"))
			return nextUpdate;
		else {
			errorCode = -10340;
			errorMsg = "CRCient  getResCertStatus returned "
					+ errorCode;
			return "";
		}
	}

	/**
	 * Only JUMINNUM and BANKID are recognised, both filled by decodeMsgCheckStatusAuto.
	 */
	public String getResCertStatusAuto(String key) {
		errorCode = 0;
		if (key.equalsIgnoreCase("JUMINNUM"))
			return juminNum;
		if (key.equalsIgnoreCase("BANKID"))
			return bankId;
		else {
			errorCode = -10340;
			errorMsg = "CRCient  getResCertStatusAuto returned "
					+ errorCode;
			return "";
		}
	}

	/**
	 * "REQ" gives the last request sent and "RES" gives the raw reply text, stored before
	 * decoding, so it is there even when decoding failed.
	 */
	public String getCertStatusMsg(String key) {
		errorCode = 0;
		if (key.equalsIgnoreCase("REQ"))
			return reqMsg;
		if (key.equalsIgnoreCase("RES"))
			return resMsg;
		else {
			errorCode = -10340;
			errorMsg = "CR Cient  getCertStatusMsg returned "
					+ errorCode;
			return "";
		}
	}

	public String getCertStatusAutoMsg(String key) {
		errorCode = 0;
		if (key.equalsIgnoreCase("REQ"))
			return autoReqMsg;
		if (key.equalsIgnoreCase("RES"))
			return autoResMsg;
		else {
			errorCode = -10340;
			errorMsg = "CR Cient  getCertStatusAutoMsg returned "
					+ errorCode;
			return "";
		}
	}

	public String getEnrollCertMsg(String key) {
		errorCode = 0;
		if (key.equalsIgnoreCase("REQ"))
			return enrollReqMsg;
		if (key.equalsIgnoreCase("RES"))
			return enrollResMsg;
		else {
			errorCode = -10340;
			errorMsg = "CR Cient  getEnrollCertMsg returned "
					+ errorCode;
			return "";
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public int getCrErrorCode() {
		return crErrorCode;
	}

	public String getCrErrorMsg() {
		return crErrorMsg;
	}

	/*******************************************************************
	 * Builds the RA status request: type, timestamp, record number and
	 * a '$'-separated body prefixed with its 4-digit EUC-KR byte length.
	 *
	 * @param (String) keyId : key
	 * @param (String) pType : request type
	 * @param (String) orgCode : organization code
	 * @return (String)
	 ********************************************************************/
	public String encodRequestStatus(String keyId, String pType, String orgCode)
			throws KSBizException {
		// The pattern "0000" pads to at least four digits, so 57 becomes "0057"; a value above
		// 9999 gives five or more digits.
		NumberFormat nf = new DecimalFormat("0000");
		String dName = x509Util.getIssuerDn();
		// Turned into lower-case hex, while the serial comes out in upper-case hex.
		byte[] keyIdentifier = x509Util.getAuthorityKeyIdentifierHash();
		String keyHash = KSBizHex.encodeLower(keyIdentifier);
		String serial = x509Util.getSerialUpperHex();
		byte[] aia = x509Util.getAIA();
		String strAIA = new String(aia);
		String oid = x509Util.getOID();

		// Every field is followed by '$', so the body ends in a separator:
		// orgCode$keyId$issuerDn$keyHash$serial$AIA$oid$.
		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append(orgCode);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(keyId);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(dName);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(keyHash);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(serial);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(strAIA);
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(oid);
		bodyBuffer.append(KSBIZ_RA_DESI);

		int bodyLen = 0;
		try {
			// The length counts EUC-KR bytes, not characters, so a non-ASCII issuer name adds more
			// than one per character.
			bodyLen = bodyBuffer.toString().getBytes("euc-kr").length;
		} catch (UnsupportedEncodingException uee) {
			throw new KSBizException(
					"encodRequestStatus is UnsupportedEncodingException",
					-10001);

		}

		bodyBuffer.insert(0, nf.format(bodyLen));

		String timestamp = getToday();
		StringBuffer sb = new StringBuffer();

		// Final layout is type, 14-digit timestamp, record number "0001", 4-digit body length,
		// body; for type "50" with a 57-byte body the text after the timestamp begins "00010057".
		sb.append(pType);
		sb.append(timestamp);
		sb.append(KSBIZ_RA_RECORDNUM);
		sb.append(bodyBuffer.toString());

		return sb.toString();
	}

	public String encodRequestEnrollCert(String pType, String strSeqNum, String strName, String EnSignCert) throws KSBizException {
		NumberFormat nf = new DecimalFormat("0000");

		StringBuffer bodyBuffer = new StringBuffer();
		// Body layout is seq$name$certificate$, again ending with the separator.
		bodyBuffer.append(strSeqNum);// SEQ
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(strName);// NAME
		bodyBuffer.append(KSBIZ_RA_DESI);
		bodyBuffer.append(EnSignCert);// DER
		bodyBuffer.append(KSBIZ_RA_DESI);
		// length prefix counts characters here, not bytes
		bodyBuffer.insert(0, nf.format(bodyBuffer.length()));

		String timestamp = getToday();
		StringBuffer sb = new StringBuffer();

		sb.append(pType);
		sb.append(timestamp);
		sb.append(KSBIZ_RA_RECORDNUM);
		sb.append(bodyBuffer.toString());

		return sb.toString();
	}

	public int getResponseBodyStatus(String message, String strRAIp, int port)
			throws KSBizException {
		String resMessage = null;
		try {
			// Opens the socket, writes the request, reads one reply through readToken3 and decodes
			// it as EUC-KR.
			this.netRa = new KSBizNetRa(strRAIp, port);
			this.netRa.write(message);
			byte[] temp = this.netRa.readToken3();
			resMessage = new String(temp, "euc-kr");
		} catch (UnsupportedEncodingException e1) {
			throw new KSBizException("decodeMsg unsupported encoding Error",
					-10342);
		} catch (KSBizException e) {
			// Any KSBizException from connecting, writing or reading is replaced by -10348, so the
			// original message and code are lost.
			if (this.netRa != null)
				this.netRa.close();

			throw new KSBizException("RADamon Socket Error",
					-10348);
		}

		// Saved before decoding so the raw reply stays readable even if decoding throws.
		resMsg = resMessage;

		KSBizLogger.setLog(true);
		KSBizLogger
				.log("[KSBIZRASDK] KSBizIniCr.getResponseBodyStatus(), res : "
						+ resMessage);
		KSBizLogger.setLog(false);
		this.netRa.close();

		try {
			decodeMsgCheckStatus(resMessage);
		} catch (KSBizException ke) {
			// The decoder's code (-10342, -10343 or -10345) is kept and its message is appended to
			// a fixed prefix.
			throw new KSBizException("decodeMsg Error" + ke.getMessage(),
					ke.getErrorCode());
		}

		// Always 0 here; failures arrive only as exceptions.
		return 0;
	}

	public void decodeMsgCheckStatus(String message) throws KSBizException {
		crErrorMsg = null;
		crErrorCode = 0;

		byte[] temp = null;
		try {
			// A null message throws NullPointerException here, which is turned into code -10343.
			temp = message.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			throw new KSBizException("decodeMsg unsupported encoding Error",
					-10342);
		} catch (NullPointerException e) {
			throw new KSBizException("decodeMsg is NULL",
					-10343);
		}

		int resultCode;
		// The EUC-KR bytes are read back with the platform default charset before splitting.
		String newMessage = new String(temp);
		// The backslash makes '$' a literal in the regex; split also drops empty trailing fields,
		// so a reply ending in '$' produces no empty last token.
		String[] token = newMessage.split("\\" + "$");
		int len = token.length;

		String code = token[0].trim();
		// A first token that is not a whole number throws NumberFormatException, which is not
		// caught here.
		resultCode = Integer.parseInt(code);
		// Zero means success. Tokens 4 to 10 map in turn to issuer, serial, status, revoke time,
		// revoke reason, this update and next update. For "0$a$b$c$ISS$1A$good" len is 7, so isdn
		// is ISS, certSerial is 1A and status is good, while the last four keep earlier values.
		if (resultCode == 0) {
			if (1 < len)
				token[1].trim();
			if (2 < len)
				token[2].trim();
			if (3 < len)
				token[3].trim();
			if (4 < len)
				isdn = token[4].trim();
			if (5 < len)
				certSerial = token[5].trim();
			if (6 < len)
				status = token[6].trim();
			if (7 < len)
				revokeTime = token[7].trim();
			if (8 < len)
				revokeReason = token[8].trim();
			if (9 < len)
				thisUpdate = token[9].trim();
			if (10 < len)
				nextUpdate = token[10].trim();
		} else {
			// Any non-zero code is a refusal: the code and the text in token 1 are kept for
			// getCrErrorCode and getCrErrorMsg, then -10345 is thrown.
			crErrorCode = resultCode;
			crErrorMsg = token[1].trim();
			throw new KSBizException("RA response msg is " + crErrorMsg,
					-10345);
		}
	}

	public int getResponseBodyStatusAuto(String message, String strRAIp, int port)
			throws KSBizException {
		String resMessage = null;
		try {
			this.netRa = new KSBizNetRa(strRAIp, port);
			this.netRa.write(message);
			byte[] temp = this.netRa.readToken3();
			resMessage = new String(temp, "euc-kr");
		} catch (UnsupportedEncodingException e1) {
			throw new KSBizException("decodeMsg unsupported encoding Error",
					-10342);
		} catch (KSBizException e) {
			if (this.netRa != null)
				this.netRa.close();

			throw new KSBizException("RADamon Socket Error",
					-10348);
		}

		autoResMsg = resMessage;

		KSBizLogger.setLog(true);
		KSBizLogger
				.log("[KSBIZRASDK] KSBizIniCr.getResponseBodyStatusAuto(), res length : "
						+ resMessage.length());
		KSBizLogger.setLog(false);
		this.netRa.close();

		try {
			decodeMsgCheckStatusAuto(resMessage);
		} catch (KSBizException ke) {
			throw new KSBizException("decodeMsgCheckStatusAuto Error"
					+ ke.getMessage(), ke.getErrorCode());
		}

		return 0;
	}

	public void decodeMsgCheckStatusAuto(String message) throws KSBizException {
		crErrorMsg = null;
		crErrorCode = 0;

		byte[] temp = null;
		try {
			temp = message.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			throw new KSBizException("decodeMsg unsupported encoding Error",
					-10342);
		} catch (NullPointerException e) {
			throw new KSBizException("decodeMsg is NULL",
					-10343);
		}

		int resultCode;
		String newMessage = new String(temp);
		String[] token = newMessage.split("\\" + "$");
		int len = token.length;

		String code = token[0].trim();
		resultCode = Integer.parseInt(code);
		// On success only positions 2 and 3 are stored, as juminNum and bankId; token 1 is not
		// kept.
		if (resultCode == 0) {
			if (1 < len)
				token[1].trim();
			if (2 < len)
				juminNum = token[2].trim();
			if (3 < len)
				bankId = token[3].trim();
		} else {
			crErrorCode = resultCode;
			crErrorMsg = token[1].trim();
			throw new KSBizException("RA response msg is " + crErrorMsg,
					-10345);
		}
	}

	public int getResponseBodyEnrollCert(String message, String strRAIp, int port)
			throws KSBizException {
		String resMessage = null;
		try {
			this.netRa = new KSBizNetRa(strRAIp, port);
			this.netRa.write(message);
			byte[] temp = this.netRa.readToken3();
			resMessage = new String(temp, "euc-kr");
		} catch (UnsupportedEncodingException e1) {
			throw new KSBizException("getResponseBodyEnrollCert unsupported encoding Error",
					-10342);
		} catch (KSBizException e) {
			if (this.netRa != null)
				this.netRa.close();

			throw new KSBizException("getResponseBodyEnrollCert RADamon Socket Error",
					-10348);
		}

		enrollResMsg = resMessage;

		KSBizLogger.setLog(true);
		KSBizLogger
				.log("[KSBIZRASDK] KSBizIniCr.getResponseBodyEnrollCert(), res : "
						+ resMessage);
		KSBizLogger.setLog(false);
		this.netRa.close();

		try {
			decodeMsgEnrollCert(resMessage);
		} catch (KSBizException ke) {
			throw new KSBizException("decodeMsgEnrollCert Error"
					+ ke.getMessage(), ke.getErrorCode());
		}

		return 0;
	}

	/*******************************************************************
	 *
	 * @param (String)message : decode of the RA response msg.
	 ********************************************************************/
	public void decodeMsgEnrollCert(String message) throws KSBizException {
		crErrorMsg = null;
		crErrorCode = 0;

		byte[] temp = null;
		try {
			temp = message.getBytes("euc-kr");
		} catch (UnsupportedEncodingException e) {
			throw new KSBizException("decodeMsgEnrollCert decodeMsg unsupported encoding Error",
					-10342);
		} catch (NullPointerException e) {
			throw new KSBizException("decodeMsgEnrollCert decodeMsg is NULL",
					-10343);
		}

		int resultCode;
		String newMessage = new String(temp);
		String[] token = newMessage.split("\\" + "$");
		int len = token.length;

		String code = token[0].trim();
		resultCode = Integer.parseInt(code);
		// A zero code stores nothing; the raw reply in enrollResMsg is the only record of success.
		if (resultCode == 0) {
			if (1 < len)
				token[1].trim();
		} else {
			// Only the text is kept; crErrorCode stays at the 0 set at the top of this method.
			crErrorMsg = token[1].trim();
			throw new KSBizException("RA response msg is " + crErrorMsg, -10345);
		}
	}

	// current time as yyyyMMddHHmmss
	public String getToday() {
		// Every part is read from the same Calendar instance, so all six come from one moment in
		// the default time zone.
		Calendar cal = Calendar.getInstance();

		String imsi_mon;
		// MONTH counts from 0, so values below 9 are months 1 to 9 and need a leading zero; MONTH
		// 2 gives "03".
		if (cal.get(Calendar.MONTH) < 9)
			imsi_mon = "0" + (cal.get(Calendar.MONTH) + 1);
		else
			imsi_mon = "" + (cal.get(Calendar.MONTH) + 1);

		String imsi_day;
		if (cal.get(Calendar.DAY_OF_MONTH) < 10)
			imsi_day = "0" + cal.get(Calendar.DAY_OF_MONTH);
		else
			imsi_day = "" + cal.get(Calendar.DAY_OF_MONTH);

		String imsi_min;
		if (cal.get(Calendar.MINUTE) < 10)
			imsi_min = "0" + cal.get(Calendar.MINUTE);
		else
			imsi_min = "" + cal.get(Calendar.MINUTE);

		String imsi_sec;
		if (cal.get(Calendar.SECOND) < 10)
			imsi_sec = "0" + cal.get(Calendar.SECOND);
		else
			imsi_sec = "" + cal.get(Calendar.SECOND);

		String imsi_hour;
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			imsi_hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
		else
			imsi_hour = "" + cal.get(Calendar.HOUR_OF_DAY);

		// Output is assembled in year, month, day, hour, minute, second order, giving 14
		// characters for a four-digit year.
		return cal.get(Calendar.YEAR)
				+ imsi_mon
				+ imsi_day
				+ imsi_hour
				+ imsi_min
				+ imsi_sec;
	}

	// number of decimal digits of the absolute value
	public final int getNumberOfDecimal(int revoke) {
		// Counts digits by comparing against powers of ten: -12345 becomes 12345, which is above
		// 9999 but not above 99999, giving 5; 0 gives 1.
		int len = 1;
		int num = Math.abs(revoke);

		if (num > 999999999)
			len = 10;
		else if (num > 99999999)
			len = 9;
		else if (num > 9999999)
			len = 8;
		else if (num > 999999)
			len = 7;
		else if (num > 99999)
			len = 6;
		else if (num > 9999)
			len = 5;
		else if (num > 999)
			len = 4;
		else if (num > 99)
			len = 3;
		else if (num > 9)
			len = 2;
		else
			len = 1;

		return len;
	}

	// number of decimal digits, or -1 if more than four
	public final int getNumberOfDecimalLen(int len) {
		// Maps a value to its digit count for use as a four-digit length: 9999 gives 4, 10000
		// gives -1, and zero or any negative value gives 1.
		if (len > 9999)
			len = -1;
		else if (len > 999)
			len = 4;
		else if (len > 99)
			len = 3;
		else if (len > 9)
			len = 2;
		else
			len = 1;

		return len;
	}
}
