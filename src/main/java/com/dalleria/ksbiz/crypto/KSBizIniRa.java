/*
 * Builds text request messages for an RA server (and, for the certificate-buffer status check, a
 * CR server), sends each over a new KSBizNetRa connection and parses the reply into instance
 * fields that the getters return afterwards. Each public request method resets errorCode, checks
 * its arguments, and encodes a message made of a type code, a yyyyMMddHHmmss timestamp, record
 * count 0001, a four-digit body length and dollar-terminated fields. It then looks up host and
 * port through KSBiz_v2_Native, and sends and decodes. Results and failures are not returned but
 * left in errorCode, errorMsg and the ra* fields, so callers read getErrorCode() straight after a
 * request and before any getter that resets it. Decoding is chosen by the reply type the
 * connection reports, each reply constant being its request code plus one, and a multi-record
 * status query reads up to 20 replies into 1-based arrays.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * One instance keeps the outcome of its latest request in fields, so a later request can overwrite
 * values an earlier one left behind; read what is needed before issuing the next call on the same
 * instance.
 */
public class KSBizIniRa
{
	/**
	 * Connection of the request in progress; each send method replaces it with a new KSBizNetRa
	 * built from the host and port it was given, and the decoders take the reply type from its
	 * resType after the read.
	 */
	private KSBizNetRa netRa;

	/**
	 * Request type codes written as the first two characters of a request; each _RES constant is
	 * the matching request code plus one, and that is what decodeResponse compares against the
	 * type the connection reports.
	 */
	public static final String KSBIZ_RA_ENROLLMENT = "20";
	public static final String KSBIZ_RA_ENROLLMENT_RES = "21";
	public static final String KSBIZ_RA_REENROLLMENT = "25";
	public static final String KSBIZ_RA_REENROLLMENT_RES = "26";
	public static final String KSBIZ_RA_UPDATEUSER = "28";
	public static final String KSBIZ_RA_UPDATEUSER_RES = "29";
	public static final String KSBIZ_RA_CHECKSTATUS = "50";
	public static final String KSBIZ_RA_CHECKSTATUS_RES = "51";
	public static final String KSBIZ_RA_CHANGESTATUS = "40";
	public static final String KSBIZ_RA_CHANGESTATUS_RES = "41";
	public static final String KSBIZ_RA_CHECKUSERSTATUS = "44";
	public static final String KSBIZ_RA_CHECKUSERKSTATUS_RES = "45";
	public static final String KSBIZ_RA_CHECKSTATUSV2 = "58";
	public static final String KSBIZ_RA_CHECKSTATUSV2_RES = "59";
	public static final String KSBIZ_RA_MISSNUM = "60";
	public static final String KSBIZ_RA_MISSNUM_RES = "61";
	public static final String KSBIZ_RA_CHECKSYSSTATUS = "80"; 
	public static final String KSBIZ_RA_CHECKSYSSTATUS_RES = "81"; 
	public static final String KSBIZ_RA_REVOKEREFCODE = "82"; 
	public static final String KSBIZ_RA_REVOKEREFCODE_RES = "83"; 
	public static final String KSBIZ_RA_REGOTHERBANK = "90"; 
	public static final String KSBIZ_RA_REGOTHERBANK_RES = "91"; 

	/**
	 * Record count placed after the timestamp in request headers that are built inline; the
	 * encoders use the same literal 0001 locally.
	 */
	public static final String KSBIZ_RA_RECORDNUM = "0001";

	/**
	 * Field terminator: every request field, including the last, is followed by it, so a body of n
	 * fields carries n dollar signs. Replies are split on the same character.
	 */
	public static final String KSBIZ_RA_DESI     = "$";

	/**
	 * Codes for the untact requests, paired as request and request plus one like the others; they
	 * go through encodeUntactUser and sendRequestTemp instead of encodeUser and sendRequest.
	 */
	public static final String KSBIZ_RA_ENROLLMENT_UNTACT = "10";
	public static final String KSBIZ_RA_ENROLLMENT_RES_UNTACT = "11";
	public static final String KSBIZ_RA_REENROLLMENT_UNTACT = "12";
	public static final String KSBIZ_RA_REENROLLMENT_RES_UNTACT = "13";
	public static final String KSBIZ_RA_UPDATEUSER_UNTACT = "14";
	public static final String KSBIZ_RA_UPDATEUSER_RES_UNTACT = "15";	
	
	// 요청 처리 결과 코드.
	private int errorCode = 0;
	/**
	 * Text for errorCode; only failure paths assign it, so after a successful call it may still
	 * hold the message of an earlier failure, and getErrorCode() is what tells success.
	 */
	private String errorMsg = "Success";
	/**
	 * The ra* fields come from the reply itself: a non-zero first field sets raErrorCode and, when
	 * present, the next three fields fill the message, the additional code and the additional
	 * message before the decoder throws.
	 */
	private String raErrorMsg = "Success";
	private int raErrorCode = 0;
	private String raAddErrorMsg = "Success";
	private int raAddErrorCode = 0;

	// 요청 처리 결과 데이터
	private String date = null;
	/**
	 * Enrollment-style reply values: decodeResponse takes refCode, authCode and date from split
	 * fields 2, 3 and 4 of a 21, 26, 29, 11, 13 or 15 reply, and getResDataFromUser returns them.
	 */
	private String refCode = null;
	private String authCode = null;
	/**
	 * Single-record certificate status values, written by decodeStatusBody for 51 and 59 replies
	 * and by decodeCertStatusCount from the first reply of a multi-record query, so they show
	 * whichever of these ran last.
	 */
	private String status = null;
	private String policyType = null;
	private String certSerial = null;
	private String userId = null;
	private String userDn = null;
	private String juminNum = null;
	private String validBegin = null;
	private String validEnd = null;	
	/**
	 * Record count from the first multi-record reply, kept as text; decodeCertStatusCount parses
	 * it to decide how many further replies to read.
	 */
	private String recordNum = null;

	/**
	 * Per-record values of a multi-record query, sized records + 1 by allocateArrays; slot 0 stays
	 * null and record n sits at index n.
	 */
	private String[] statusArr = null;
	private String[] policyTypeArr = null;
	private String[] certSerialArr = null;
	private String[] userIdArr = null;
	private String[] userDnArr = null;
	private String[] juminNumArr = null;
	private String[] validBeginArr = null;
	private String[] validEndArr = null;	
	private String[] totalRecNumArr = null;
	private String[] currentNumArr = null;
	/**
	 * Set only from a 59 reply, from the token that follows status.
	 */
	private String   secureToken = null;
	
	// getUserStatus
	private String limitIssue = null;
	/**
	 * limitIssue through bankId are filled only from a 45 reply, in reply order, and read through
	 * getResUserStatus; userPolicyType and userUserId are kept apart from the policyType and
	 * userId used by the certificate status replies.
	 */
	private String limitOrg = null;
	private String limitDate = null;
	private String userStatus = null;
	private String userDate = null;
	private String userOrg = null;
	private String userPolicyType = null;
	private String userUserId = null;
	private String bankId = null;
	
	// reserved
	private String[] reservedArr1 = null;
	private String[] reservedArr2 = null;
	private String[] reservedArr3 = null;
	private String[] reservedArr4 = null;
	private String[] reservedArr5 = null;

	// handleMissNum용
	private int missRecordNum = 0;
	
	// request/response data
	private String enrollReq = null;	
	/**
	 * sendRequest and sendRequestTemp store every raw reply they read here, whatever its type,
	 * before decoding; the enrollment-style decode branches set it again.
	 */
	private String enrollRes = null;

	/**
	 * Shared by all checkCertStatus forms, checkCertStatusV2 and checkSysStatus, so it holds the
	 * request of whichever of them ran last.
	 */
	private String certStatusReq = null;
	/**
	 * Also holds the first raw reply of a multi-record query and the 81 reply of checkSysStatus;
	 * getCertStatusMsg and getSysStatusMsg both read it.
	 */
	private String certStatusRes = null;	// "51", "59", "81"
	/**
	 * Raw text of each reply of a multi-record query, indexed from 1 like the value arrays; its
	 * length follows the requested count when the server reports exactly one record, and the
	 * capped count otherwise.
	 */
	private String[] certStatusRecords = null;
	
	private String changeReq = null;
	private String changeRes = null;	// "41"

	private String userStatusReq = null;
	private String userStatusRes = null;	// "45"
	
	private String revokeReq = null;
	private String revokeRes = null;	// "83"

	private String regBankReq = null;
	private String regBankRes = null;	// "91"

	/**
	 * Parser of the certificate passed to checkCertStatus(String, byte[]); a new one replaces it
	 * on each such call.
	 */
	private KSBizX509Util certUtil = null;
	
	/**
	 * EUC-KR, UTF-8 이외의 charset 이면 에러를 설정한다. charset 자체는 저장하지 않는다.
	 */
	public void setCharset(String charset)
	{
		// Only the name is validated, case-insensitively; request lengths and reply text are
		// worked out with euc-kr whatever is passed here. A null charset throws
		// NullPointerException at the comparison.
		errorCode = 0;

		if (!charset.equalsIgnoreCase("EUC-KR") && !charset.equalsIgnoreCase("UTF-8"))
		{
			errorCode = -10001;
			errorMsg = "setCharset() not supported character set";
		}
	}

	/**
	 * RA 신규 발급 요청
	 */
	public void enrollUser(
		String orgCode, String userType, String refCode,
		String userCode, String authValue, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5)
	{
		// Resetting first keeps a failed earlier call from showing through; the returns below
		// leave -10311 for a missing common field, -10312 or -10313 for type-specific fields,
		// -10315 for encoding, -10316 for host lookup, -10317 for port lookup, or the code carried
		// up by the send failure.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		// authValue, birthDate and reserved1 to reserved5 may be null here; encodeUser leaves a
		// null one as an empty field or as empty parentheses after userCode.
		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "enrollUser() : returned : " + errorCode;
			return;
		}
		// User type 1 additionally needs reserved3 to reserved5; a userType other than 1 or 2
		// passes with only the common fields.
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10312;
			errorMsg = "enrollUser() : returned : " + errorCode;
			return;
		}
		// User type 2 also needs refCode, which encodeUser writes as its own field for types 2 and
		// 3.
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10313;
			errorMsg = "enrollUser() : returned : " + errorCode;
			return;
		}
		try
		{
			// Any exception from encoding, including the euc-kr lookup failure that encodeUser
			// reports as a KSBizException, collapses into -10315.
			reqMsg = encodeUser(KSBIZ_RA_ENROLLMENT, orgCode, userType, refCode,
			userCode, authValue, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "enrollUser() : encodeRequest() returned : " + errorCode;
			return;
		}
		
		// Stored before the network step, so getEnrollUserMsg("REQ") shows the request even when
		// host lookup or sending fails.
		enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		// The native call fills the 128-byte buffer with the host and returns a positive value on
		// success; zero or less stops here with -10316.
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "enrollUser() : getRAIp() returned : " + ret;
			return;
		}
		// The buffer is decoded in full and trim() drops the trailing zero bytes as well as
		// spaces, because it removes every character up to U+0020 from both ends.
		raIp = new String(result).trim();
		// A negative port is the failure signal; zero is passed on to the connection unchanged.
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "enrollUser() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			// sendRequest connects, writes, reads one reply and decodes it, so the reply fields
			// are set by the time it returns; its int result is not used.
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			// The send path's code is kept as is: -10328 for socket trouble, -10320 for encoding,
			// or the decoder's own code, such as -10323 for a non-zero 21 reply.
			errorCode = e.getErrorCode();
			errorMsg = "enrollUser() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}
		
	/**
	 * RA 재발급 요청
	 */
	public void enrollReUser(
		String orgCode, String userType, String refCode,
		String userCode, String authValue, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5)
	{
		// Same steps and error codes as enrollUser; only the type code 25 differs, so the reply is
		// expected as 26 and a non-zero result there is reported as -10326.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "enrollReUser() : returned : " + errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10312;
			errorMsg = "enrollReUser() : returned : " + errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10313;
			errorMsg = "enrollReUser() : returned : " + errorCode;
			return;
		}
		try
		{
			reqMsg = encodeUser(KSBIZ_RA_REENROLLMENT, orgCode, userType, refCode,
			userCode, authValue, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "enrollReUser() : encodeRequest() returned : " + errorCode;
			return;
		}
		
		// The request lands in the same enrollReq field as enrollUser's, so
		// getEnrollUserMsg("REQ") shows whichever of the two ran last.
		enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "enrollReUser() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "enrollReUser() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "enrollReUser() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}

	/**
	 * RA 사용자 정보 업데이트 요청
	 */
	public void updateUser(
		String orgCode, String userType, String refCode,
		String userCode, String authValue, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5)
	{
		// Same steps as enrollUser with type code 28; a non-zero 29 reply is reported as -10325.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
				|| userCode == null || userCode.length() <= 0
				|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
				|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
				|| address == null || address.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "updateUser() : returned : " + errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10312;
			errorMsg = "updateUser() : returned : " + errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			errorCode = -10313;
			errorMsg = "updateUser() : returned : " + errorCode;
			return;
		}
		try
		{
			reqMsg = encodeUser(KSBIZ_RA_UPDATEUSER, orgCode, userType, refCode,
			userCode, authValue, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "updateUser() : encodeRequest() returned : " + errorCode;
			return;
		}
		
		// enrollReq is shared by every enrollment-style method, the untact ones included.
		enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "updateUser() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "updateUser() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "updateUser() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}

	/**
	 * 인증서로부터 정보를 얻어 CR 서버에 인증서 상태 확인
	 * @param orgCode
	 * @param certBuf 		certificate.
	 */
	public void checkCertStatus(String orgCode, byte[] certBuf)
	{
		// Takes the certificate itself instead of its fields: authCode, oidCode and the decimal
		// serial are read from it, the user code is fixed to 01 and certType to 1, and the request
		// goes to the CR host and port instead of the RA ones.
		errorCode = 0;
		String reqMsg = null;
		String crIp = null;
		int crPort = 0;
		int ret = 0;
		String AuthCode = null;
		String OidCode = null;
		String CertType = null;
		String SerialNo = null;

		if(certBuf == null || certBuf.length <= 0)
		{
			errorCode = -10311;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
		
		try
		{
			// A certificate that KSBizX509Util cannot parse stops with -10352; failing to read the
			// three fields from a parsed one gives -10351.
			certUtil = new KSBizX509Util(certBuf);
		}
		catch (KSBizException e)
		{
			errorCode = -10352;
			errorMsg = "checkCertStatus : KSBizX509Util() returned : " + e.getMessage();
			return;
		}
		
		try
		{
			AuthCode = certUtil.getAuthCode();
			OidCode = certUtil.getOidCode();
			CertType = "1";
			SerialNo = certUtil.getSerialDeciMal();
		}
		catch (KSBizException e)
		{
			errorCode = -10351;
			errorMsg = "checkCertStatus()  : getcertinfo is fail";
			return;
		}
		try
		{
			reqMsg = encodeCertStatus(orgCode, "01", AuthCode, OidCode, CertType, SerialNo);
		}
		catch (KSBizException e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatus()  : make encodRequest is fail";
			return;
		}
		certStatusReq = reqMsg;
		
		byte[] result = new byte[128];
		// The CR lookups are checked the same way as the RA lookups elsewhere: a non-positive
		// result or a negative port stops the call.
		ret = KSBiz_v2_Native.getCRIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatus : getRAIp() returned : " + ret;
			return;
		}
		crIp = new String(result).trim();
		crPort = KSBiz_v2_Native.getCRPort();
		if (crPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatus : getRAPort() returned : " + crPort;
			return;
		}
		
		try
		{
			// The reply is decoded by its reported type; a 51 reply fills the single-record status
			// fields through decodeStatusBody.
			sendRequest(reqMsg, crIp, crPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "KSBizConst() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}		
	}	// end of checkCertStatus()	
	
	/**
	 * RA 서버에 인증서 상태 확인
	 */
	public void checkCertStatus(String orgCode, String userCode, String authCode,
		String oidCode, String certType, String serialNum)
	{
		// Sends the caller's certificate fields as a type 50 request built by encodeCertStatus,
		// which appends the fixed trailing pair 000 and 001.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0
			|| serialNum == null || serialNum.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
		// certType must be exactly 1, 2 or 3; anything else stops with -10331 before encoding.
		if (!certType.equals("1") && !certType.equals("2") && !certType.equals("3"))
		{
			errorCode = -10331;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
		try
		{
			reqMsg = encodeCertStatus(orgCode, userCode, authCode, oidCode, certType, serialNum);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
			return;
		}
		certStatusReq = reqMsg;

		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatus() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "checkCertStatus() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}
	
	/**
	 * 다건 조회를 위한 인증서 상태 확인
	 * @param orgCode 
	 * @param userCode 
	 * @param authCode 
	 * @param oidCode 
	 * @param certType 
	 * @param serialNum 
	 * @param reqStartRecord
	 * @param reqRecordCount 요청 레코드 수 (최대 20건까지 수신)
	 */
	public void checkCertStatus(String orgCode, String userCode, String authCode,
		String oidCode, String certType, String serialNum, 
		String reqStartRecord, String reqRecordCount)
	{
		// Multi-record form: the request carries reqStartRecord and reqRecordCount in the two
		// trailing positions where encodeCertStatus puts 000 and 001, and the replies are read by
		// requestCertStatusRecords into the per-record arrays.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		// Both paging values must be present; reqRecordCount is later parsed with
		// Integer.parseInt, so it has to be a decimal number.
		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0
			|| serialNum == null || serialNum.length() <= 0
			|| reqStartRecord == null || reqStartRecord.length() <= 0
			|| reqRecordCount == null || reqRecordCount.length() <= 0) 
		{
			errorCode = -10311;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
		if (!certType.equals("1") && !certType.equals("2") && !certType.equals("3"))
		{
			errorCode = -10331;
			errorMsg = "checkCertStatus() : returned : " + errorCode;
			return;
		}
		try
		{
			StringBuffer sbuf = new StringBuffer();
			
			sbuf.append(orgCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(userCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(authCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(oidCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(certType);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(serialNum);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(reqStartRecord);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(reqRecordCount);
			sbuf.append(KSBIZ_RA_DESI);

			// The length prefix counts characters of the body, every dollar sign included; a body
			// of 40 characters, for example, is sent with 0040 in front of it.
			int tempInt = sbuf.length();
			NumberFormat formatter = new DecimalFormat("0000");
			String tempStr = formatter.format(tempInt);

			// The length is inserted before the header is built, giving type, timestamp, 0001,
			// length and body in that order.
			sbuf.insert(0, tempStr);
			StringBuffer sbuf_header = new StringBuffer();
			sbuf_header.append(KSBIZ_RA_CHECKSTATUS);
			sbuf_header.append(currentTimestamp());
			sbuf_header.append(KSBizIniRa.KSBIZ_RA_RECORDNUM);
			sbuf_header.append(sbuf.toString());
			reqMsg = sbuf_header.toString();
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
			return;
		}
		certStatusReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatus() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			// reqRecordCount sets how many replies to wait for; the server's own count and the cap
			// of 20 can lower it.
			requestCertStatusRecords(reqMsg, reqRecordCount, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "checkCertStatus() : getResponseBodyA() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}
	
	/**
	 * 인증서 상태 변경
	 */
	public void changeCertStatus(String orgCode, String userCode, String authCode,
		String oidCode, String certType, String serialNo)
	{
		// Builds the type 40 message inline with the same six fields as encodeCertStatus but
		// without the 000 and 001 pair.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;

		// Only orgCode, oidCode, certType and serialNo are required here; userCode and authCode
		// are not checked, and a null one would be appended by StringBuffer as the text null.
		// certType is not limited to particular values.
		if (orgCode == null || orgCode.length() <= 0 || oidCode == null || oidCode.length() <= 0
			|| certType == null || certType.length() <= 0
			|| serialNo == null || serialNo.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "changeCertStatus() : returned : " + errorCode;
			return;
		}

		try
		{
			StringBuffer sbuf = new StringBuffer();
			
			sbuf.append(orgCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(userCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(authCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(oidCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(certType);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(serialNo);
			sbuf.append(KSBIZ_RA_DESI);

			int tempInt = sbuf.length();
			NumberFormat formatter = new DecimalFormat("0000");
			String tempStr = formatter.format(tempInt);

			sbuf.insert(0, tempStr);
			StringBuffer sbuf_header = new StringBuffer();
			sbuf_header.append(KSBIZ_RA_CHANGESTATUS);
			sbuf_header.append(currentTimestamp());
			sbuf_header.append(KSBizIniRa.KSBIZ_RA_RECORDNUM);
			sbuf_header.append(sbuf.toString());
			reqMsg = sbuf_header.toString();
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
			return;
		}
		
		changeReq = reqMsg;
		
		byte[] result = new byte[128];
		int	ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatus() : getRAPort() returned : " + raPort;
			return;
		}	
		
		try
		{
			// A 41 reply is decoded for its result code; a non-zero code gives -10324 and fills
			// the ra* fields.
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "changeCertStatus() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}
	
	/**
	 * 사용자 상태 확인
	 */
	public void checkUserStatus(String orgCode, String userCode, String authCode,
		String oidCode, String certType, String serialNo)
	{
		// Sends type 44 through encodeStatus with the six fields plus the 000 and 001 pair; the 45
		// reply fills the limit and user fields read by getResUserStatus.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;

		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0
			|| serialNo == null || serialNo.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "checkUserStatus() : returned : " + errorCode;
			return;
		}
		// Unlike the certificate status checks, certType 3 is rejected here with -10331.
		if (!certType.equals("1") && !certType.equals("2"))
		{
			errorCode = -10331;
			errorMsg = "checkUserStatus() : returned : " + errorCode;
			return;
		}
		try
		{
			reqMsg = encodeStatus(KSBIZ_RA_CHECKUSERSTATUS, orgCode, userCode, authCode, oidCode, certType, serialNo);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkUserStatus() make encodRequest is fail" + errorCode;
			return;
		}
		
		userStatusReq = reqMsg;
		
		byte[] result = new byte[128];
		int ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkUserStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkUserStatus() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "checkUserStatus() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}		
	}
	
	/**
	 * 인증서 상태 확인, version. 2
	 */
	public void checkCertStatusV2(String orgCode, String userCode, String authCode, 
		String oidCode, String certType, String serialNo)
	{
		// Same inputs and checks as the six-argument checkCertStatus, sent as type 58 through
		// encodeStatus; the 59 reply is decoded with the extra secureToken field.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;

		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0
			|| serialNo == null || serialNo.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "checkCertStatusV2() : returned : " + errorCode;
			return;
		}
		if (!certType.equals("1") && !certType.equals("2") && !certType.equals("3"))
		{
			errorCode = -10331;
			errorMsg = "checkCertStatusV2() : returned : " + errorCode;		
			return;
		}
		
		try
		{
			reqMsg = encodeStatus(KSBIZ_RA_CHECKSTATUSV2, orgCode, userCode, authCode, oidCode, certType, serialNo);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatusV2() make encodRequest is fail" + errorCode;
			return;
		}
		
		// Shares certStatusReq, so getCertStatusMsg("REQ") shows this request after a V2 call.
		certStatusReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatusV2() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatusV2() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "checkCertStatusV2() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}	// end of checkCertStatusV2()	
	
	/**
	 * RA system 상태 확인
	 */
	public void checkSysStatus(String orgCode, String userCode, String authCode)
	{
		// Only the three identifying fields are needed, because encodeStatus writes nothing
		// further for type 80.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;

		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
				|| authCode == null || authCode.length() <= 0) 
		{
			errorCode = -10311;
			errorMsg = "checkSysStatus() : returned : " + errorCode;
			return;
		}
		
		try
		{
			// Null is passed for the remaining fields; encodeStatus appends them only for types
			// other than 80.
			reqMsg = encodeStatus(KSBIZ_RA_CHECKSYSSTATUS, orgCode, userCode, authCode, null, null, null);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkSysStatus() make encodRequest is fail" + errorCode;
			return;
		}
		
		// Stored in certStatusReq, which is why getSysStatusMsg and getCertStatusMsg return the
		// same request.
		certStatusReq = reqMsg;

		byte[] result = new byte[128];
		int ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkSysStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkSysStatus() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "checkSysStatus() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}	
	
	/**
	 * 참조번호 폐기
	 */
	public void revokeRefCode(String orgCode, String userCode, String authCode, 
		String oidCode, String certType, String serialNo)
	{
		// Sends type 82 with the six fields and no trailing 000 and 001 pair; the 83 reply is
		// checked for its result code only. certType is required but not limited to particular
		// values.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
	
		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0
			|| serialNo == null || serialNo.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "revokeRefCode() : returned : " + errorCode;
			return;
		}

		try
		{
			reqMsg = encodeStatus(KSBIZ_RA_REVOKEREFCODE, orgCode, userCode, authCode, oidCode, certType, serialNo);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "revokeRefCode() make encodRequest is fail" + errorCode;
			return;
		}
		
		revokeReq = reqMsg;
		
		byte[] result = new byte[128];
		int ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "revokeRefCode() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "revokeRefCode() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "revokeRefCode() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}		
	}	

	/**
	 * 다른 은행 등록 확인
	 */
	public void regOtherBank(String orgCode, String userCode, String authCode, 
		String oidCode, String certType, String serialNo)
	{
		// Same shape as revokeRefCode with type 90; the 91 reply is checked for its result code
		// only and kept in regBankRes.
		errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
	
		if (orgCode == null || orgCode.length() <= 0 || userCode == null || userCode.length() <= 0
			|| authCode == null || authCode.length() <= 0
			|| oidCode == null || oidCode.length() <= 0 || certType == null || certType.length() <= 0		
			|| serialNo == null || serialNo.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "regOtherBank() : returned : " + errorCode;
			return;
		}

		try
		{
			reqMsg = encodeStatus(KSBIZ_RA_REGOTHERBANK, orgCode, userCode, authCode, oidCode, certType, serialNo);
		}
		catch (Exception e)
		{
			errorCode = -10315;
			errorMsg = "regOtherBank() make encodRequest is fail" + errorCode;
			return;
		}
		
		regBankReq = reqMsg;
		
		byte[] result = new byte[128];
		int ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "regOtherBank() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "regOtherBank() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "regOtherBank() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}	
	
	/**
	 * MissNum 처리 요청
	 */
	public void handleMissNum(String certIssueServer, String userCode, String refCode, String userDn)
	{
		// Sends a type 60 message whose body starts with certIssueServer followed directly by this
		// side's org code from the native layer, and whose whole message carries an extra
		// four-digit total length in front. The 61 reply is parsed by decodeMissNum, and its
		// record count is read with getMissRecordNum.
		errorCode = 0;
		String reqMsg = null;
		byte[] result = null;
		int ret = 0;
		String raIp = null;
		int raPort = 0;

		if (certIssueServer == null || certIssueServer.length() <= 0 
			|| userCode == null || userCode.length() <= 0
			|| refCode == null || refCode.length() <= 0
			|| userDn == null || userDn.length() <= 0)
		{
			errorCode = -10311;
			errorMsg = "handleMissNum() : returned : " + errorCode;
			return;
		}

		result = new byte[128];
		// getOrgCode returns how many bytes it wrote; zero or less stops with -10314.
		ret = KSBiz_v2_Native.getOrgCode(result);
		if (ret <= 0)
		{
			errorCode = -10314;
			errorMsg = "handleMissNum() : getORGCode() returned : " + ret;
			return;
		}
		
		// Exactly ret bytes are copied, so unlike the host lookups no trailing buffer bytes reach
		// the message and no trim is needed.
		byte[] tempMyOrgCodeBuf = new byte[ret];
		System.arraycopy(result, 0, tempMyOrgCodeBuf, 0, ret);
		String myOrgCode = new String(tempMyOrgCodeBuf);
		
		try
		{
			// 전문 생성
			StringBuffer sbuf = new StringBuffer();
			// certIssueServer and the org code are joined with no separator, so together they form
			// the first field of the body.
			sbuf.append(certIssueServer);
			sbuf.append(myOrgCode);
			sbuf.append(KSBIZ_RA_DESI);
						
			sbuf.append(userCode);
			sbuf.append(KSBIZ_RA_DESI);

			sbuf.append(refCode);
			sbuf.append(KSBIZ_RA_DESI);
			
			sbuf.append(userDn);		
			sbuf.append(KSBIZ_RA_DESI);

			// 공백이어야 하는 field들
			sbuf.append(KSBIZ_RA_DESI);
			// With the separator above, five dollar signs follow userDn's terminator, that is five
			// empty fields, and all of them count toward the length prefix.
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(KSBIZ_RA_DESI);

			// Worked example: certIssueServer S, org code O, userCode U, refCode R and userDn D
			// give SO$U$R$D$$$$$$, 14 characters, so 0014 is put in front.
			int tempInt = sbuf.length();
			NumberFormat formatter = new DecimalFormat("0000");
			String tempStr = formatter.format(tempInt);
		
			sbuf.insert(0, tempStr);

			// 헤더 생성, 전체 길이를 앞에 붙인다
			StringBuffer sbuf_header = new StringBuffer();		
			// The header goes in front of the already prefixed body, and a total length then goes
			// in front of the header, so this message carries two length prefixes.
			sbuf_header.append(KSBIZ_RA_MISSNUM);
			sbuf_header.append(currentTimestamp());
			sbuf_header.append(KSBIZ_RA_RECORDNUM);
			sbuf_header.append(sbuf.toString());
			// The outer length counts the whole message including its own four digits: in the
			// example above, 2 type characters, 14 timestamp digits, 0001 and the 18-character
			// body make 38, plus 4 gives 0042.
			tempInt = sbuf_header.length() + 4;
			tempStr = formatter.format(tempInt);
			sbuf_header.insert(0, tempStr);
			reqMsg = sbuf_header.toString();
		}
		catch(Exception e)
		{
			errorCode = -10315;
			errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
			return;
		}

		byte[] result1 = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result1);
		if (ret <= 0)
		{
			errorCode = -10316;
			errorMsg = "checkCertStatus() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result1).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			errorCode = -10317;
			errorMsg = "checkCertStatus() : getRAPort() returned : " + raPort;
			return;
		}
		
		try
		{
			// No copy of this request is kept; the reply is stored in enrollRes by sendRequest and
			// decoded into missRecordNum.
			sendRequest(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			errorCode = e.getErrorCode();
			errorMsg = "KSBizConst() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
			return;
		}
	}

	/**
	 * enrollUser(), enrollReUser(), updateUser() 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getEnrollUserMsg(String type)
	{
		// Each getter from here to getMissNumData clears errorCode on entry, so read
		// getErrorCode() for a request before calling any of them. A type other than REQ or RES
		// sets -10318, and a null type throws NullPointerException.
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return enrollReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			// sendRequest sets this field for every single-record reply, so after checkUserStatus,
			// for instance, it holds the 45 reply.
			return enrollRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getEnrollUserMsg returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * checkCertStatus 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getCertStatusMsg(String type)
	{
		// Returns null before the first status request, since the fields start out null.
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return certStatusReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return certStatusRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getCertStatusMsg returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * 다건 요청시 index값에 따른 데이터 리턴
	 */
	public String getCertStatusIndexMsg(String type,  int index)
	{
		// For RES, index follows the 1-based record order of the last multi-record query: index 0
		// gives null and an index past the array throws ArrayIndexOutOfBoundsException. Before any
		// multi-record query the array is null and RES throws NullPointerException.
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return certStatusReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return certStatusRecords[index];
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getCertStatusIndexMsg returned " + errorCode;
			return "";
		}
	}	
	
	/**
	 * changeCertStatus 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getChangeStatusMsg(String type)
	{
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return changeReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return changeRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getChangeStatusMsg returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * checkUserStatus 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getUserStatusMsg(String type)
	{
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return userStatusReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return userStatusRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getUserStatusMsg returned " + errorCode;
			return "";
		}
	}

	/**
	 * checkSysStatus 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getSysStatusMsg(String type)
	{
		// Reads the same two fields as getCertStatusMsg, so it reflects whichever status-style
		// call ran last, not necessarily checkSysStatus.
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return certStatusReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return certStatusRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getSysStatusMsg returned " + errorCode;
			return "";
		}
	}	
	
	/**
	 * revokeRefCode 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getRevokeRefMsg(String type)
	{
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return revokeReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return revokeRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getRevokeRefMsg returned " + errorCode;
			return "";
		}
	}	
	
	/**
	 * regOtherBank 요청/수신 메시지 리턴\n
	 * @param type : REQ(전송), RES(수신)
	 * @return 메시지. 잘못된 type 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getRegOtherBankMsg(String type)
	{
		errorCode = 0;
		if (type.equalsIgnoreCase("REQ"))
		{
			return regBankReq;
		}
		else if (type.equalsIgnoreCase("RES"))
		{
			return regBankRes;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient getRegOtherBankMsg returned " + errorCode;
			return "";
		}
	}	
	
	/**
	 * 등록 계열 요청의 수신 메시지 값 리턴\n
	 * @param key : DATE, REFCODE, AUTHCODE
	 * @return key에 해당하는 값. 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */	
	public String getResDataFromUser(String key)
	{
		// The values come from the last enrollment-style reply whose result code was zero; a
		// failed reply throws before assigning them and leaves earlier values in place.
		errorCode = 0;
		if (key.equalsIgnoreCase("DATE"))
		{
			return date;
		}
		else if (key.equalsIgnoreCase("REFCODE"))
		{
			return refCode;
		}		
		else if (key.equalsIgnoreCase("AUTHCODE"))
		{
			return authCode;
		}		
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getResDataFromUser returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * 입력된 키에 따라 checkCertStatus() 수신 메시지 값 리턴\n
	 * @param key : STATUS, CERTSERIAL, USERID, JUMINNUM, POLICYTYPE, USERDN, VALIDBEGIN, VALIDEND
	 * @return 입력된 키에 따른 값. 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getResCertStatus(String key)
	{
		// These keys read the single-record fields, which a multi-record query also overwrites
		// with the values of its first reply.
		errorCode = 0;
		if (key.equalsIgnoreCase("STATUS"))
		{
			return status;
		}
		else if (key.equalsIgnoreCase("CERTSERIAL"))
		{
			return certSerial;
		}		
		else if (key.equalsIgnoreCase("USERID"))
		{
			return userId;
		}		
		else if (key.equalsIgnoreCase("JUMINNUM"))
		{
			return juminNum;
		}		
		else if (key.equalsIgnoreCase("POLICYTYPE"))
		{
			return policyType;
		}		
		else if (key.equalsIgnoreCase("USERDN"))
		{
			return userDn;
		}	
		else if (key.equalsIgnoreCase("VALIDBEGIN"))
		{
			return validBegin;
		}
		else if (key.equalsIgnoreCase("VALIDEND"))
		{
			return validEnd;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getResCertStatus returned " + errorCode;
			return "";
		}
	}

	/**
	 * 다건 조회시 index번째 레코드에서 입력된 키에 따른 값 리턴\n
	 * @param key : STATUS, CERTSERIAL, USERID, JUMINNUM, POLICYTYPE, USERDN, VALIDBEGIN, VALIDEND,
		TOTALRECNUM, CURRENTNUM
	 * @return 입력된 키에 따른 값. 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getResCertStatusIndex(String key, int index)
	{
		// index is 1-based as laid out by allocateArrays; TOTALRECNUM and CURRENTNUM come from the
		// two tokens after status in each reply.
		errorCode = 0;
		if (key.equalsIgnoreCase("STATUS"))
		{
			return statusArr[index];
		}
		else if (key.equalsIgnoreCase("CERTSERIAL"))
		{
			return certSerialArr[index];
		}
		else if (key.equalsIgnoreCase("USERID"))
		{
			return userIdArr[index];
		}
		else if (key.equalsIgnoreCase("JUMINNUM"))
		{
			return juminNumArr[index];
		}
		else if (key.equalsIgnoreCase("POLICYTYPE"))
		{
			return policyTypeArr[index];
		}
		else if (key.equalsIgnoreCase("USERDN"))
		{
			return userDnArr[index];
		}
		else if (key.equalsIgnoreCase("VALIDBEGIN"))
		{
			return validBeginArr[index];
		}
		else if (key.equalsIgnoreCase("VALIDEND"))
		{
			return validEndArr[index];
		}
		else if (key.equalsIgnoreCase("TOTALRECNUM"))
		{
			return totalRecNumArr[index];
		}
		else if (key.equalsIgnoreCase("CURRENTNUM"))
		{
			return currentNumArr[index];
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getResCertStatusIndex returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * 다건 요청시 받은 레코드 수 리턴
	 */
	public int getCertStatusRecivedRecnum()
	{
		errorCode = 0;
		// This is the total the first reply reports, not how many replies were read, which the
		// requested count or the cap of 20 can make smaller. With no multi-record query done yet
		// it throws NullPointerException.
		return Integer.parseInt(totalRecNumArr[1]);
	}	

	/**
	 * checkCertStatusV2() 수신 메시지 값 리턴\n
	 * @param key : STATUS, CERTSERIAL, USERID, JUMINNUM, POLICYTYPE, USERDN, VALIDBEGIN, VALIDEND, SECURETOKEN
	 * @return 입력된 키에 따른 값. 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getResCertStatusV2(String key)
	{
		// Same keys as getResCertStatus plus SECURETOKEN; the shared fields reflect whichever
		// status decode ran last, while SECURETOKEN keeps its value from the last 59 reply.
		errorCode = 0;
		if (key.equalsIgnoreCase("STATUS"))
		{
			return status;
		}
		else if (key.equalsIgnoreCase("CERTSERIAL"))
		{
			return certSerial;
		}		
		else if (key.equalsIgnoreCase("USERID"))
		{
			return userId;
		}		
		else if (key.equalsIgnoreCase("JUMINNUM"))
		{
			return juminNum;
		}		
		else if (key.equalsIgnoreCase("POLICYTYPE"))
		{
			return policyType;
		}		
		else if (key.equalsIgnoreCase("USERDN"))
		{
			return userDn;
		}	
		else if (key.equalsIgnoreCase("VALIDBEGIN"))
		{
			return validBegin;
		}
		else if (key.equalsIgnoreCase("VALIDEND"))
		{
			return validEnd;
		}
		else if (key.equalsIgnoreCase("SECURETOKEN"))
		{
			return secureToken;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getResCertStatus returned " + errorCode;
			return "";
		}
	}

	/**
	 * checkUserStatus() 수신 메시지 값 리턴\n
	 * @param key : LIMITISSUE, LIMITORG, LIMITDATE, USERSTATUS, USERDATE, USERORG, POLICYTYPE, USERID, BANKID
	 * @return 입력된 키에 따른 값. 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */
	public String getResUserStatus(String key)
	{
		// Values come from the last 45 reply with a zero result code; POLICYTYPE and USERID here
		// return the user-status copies, not the certificate status ones.
		errorCode = 0;
		if (key.equalsIgnoreCase("LIMITISSUE"))
		{
			return limitIssue;
		}
		else if (key.equalsIgnoreCase("LIMITORG"))
		{
			return limitOrg;
		}		
		else if (key.equalsIgnoreCase("LIMITDATE"))
		{
			return limitDate;
		}		
		else if (key.equalsIgnoreCase("USERSTATUS"))
		{
			return userStatus;
		}		
		else if (key.equalsIgnoreCase("USERDATE"))
		{
			return userDate;
		}		
		else if (key.equalsIgnoreCase("USERORG"))
		{
			return userOrg;
		}	
		else if (key.equalsIgnoreCase("POLICYTYPE"))
		{
			return userPolicyType;
		}
		else if (key.equalsIgnoreCase("USERID"))
		{
			return userUserId;
		}
		else if (key.equalsIgnoreCase("BANKID"))
		{
			return bankId;
		}
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getResUserStatus returned " + errorCode;
			return "";
		}
	}
	
	/**
	 * handleMissNum 수신 메시지 값 리턴\n
	 * @param key : DATE, SERIALNUM, USERDN, POLICYTYPE, JUMINNUM
	 * @return 유효한 키이면 null, 잘못된 key 이면 빈 문자열 리턴. getErrorCode() 로 에러코드 확인
	 */

	public String getMissNumData(String key, int index)
	{
		// A null key throws NullPointerException at the first comparison.
		errorCode = 0;
		if (key.equalsIgnoreCase("DATE"))
		{
			return null;
		}
		else if (key.equalsIgnoreCase("SERIALNUM"))
		{
			return null;
		}		
		else if (key.equalsIgnoreCase("USERDN"))
		{
			return null;
		}		
		else if (key.equalsIgnoreCase("POLICYTYPE"))
		{
			return null;
		}		
		else if (key.equalsIgnoreCase("JUMINNUM"))
		{
			return null;
		}		
		else
		{
			errorCode = -10318;
			errorMsg = "RACient  getMissNumData returned " + errorCode;
			return "";
		}
	}

	/**
	 * 수신받은 Miss Num의 개수 리턴\n
	 * @return missRecordNum : 수신받은 Miss Num의 개수
	 */
	public int getMissRecordNum()
	{
		// Leaves errorCode untouched, unlike the getters above; the count stays 0 until a 61 reply
		// is decoded and then keeps the last decoded value.
		return missRecordNum;
	}

	/**
	 * 에러 코드 리턴\n
	 */
	public int getErrorCode()
	{
		// Reflects the last request or getter call, since both reset it; 0 means success, and the
		// failures set in this class are negative.
		return errorCode;
	}
	
	/**
	 * 에러 메시지 리턴\n
	 */
	public String getErrorMsg()
	{
		return errorMsg;
	}

	/**
	 * RA 에러 코드 리턴\n
	 */
	public int getRaErrorCode()
	{
		// Set from the first field of a reply with a non-zero result; each decode resets it to 0
		// first, while socket or encoding failures leave the value from an earlier call.
		return raErrorCode;
	}
	
	/**
	 * RA 에러 메시지 리턴\n
	 */
	public String getRaErrorMsg()
	{
		return raErrorMsg;
	}
	
	/**
	 * RA additional 에러 코드 리턴\n
	 */
	public int getRaAddErrorCode()
	{
		// Third field of a non-zero reply; the split-based decoders leave it at 0 when the reply
		// has fewer fields.
		return raAddErrorCode;
	}
	
	/**
	 * RA additional 에러 메시지 리턴\n
	 */
	public String getRaAddErrorMsg()
	{
		return raAddErrorMsg;
	}

	/*======================================================================
	 *
	 *			PRIVATE FUNCTIONS
	 * 
	 =======================================================================*/

	private String encodeUser(String type, String orgCode, String userType, String refCode, 
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5 ) throws KSBizException
	{
		// Builds the body field by field, prefixes its euc-kr byte length as four digits, then
		// puts type, timestamp and 0001 in front. For userType 1, orgCode X, userCode U and
		// authCode A the body begins X$1$$U(A)$, the empty field standing where refCode goes for
		// types 2 and 3.
		String encodeMsg = null;
		int tempInt = 0;
		StringBuffer sbuf = new StringBuffer();
		NumberFormat formatter = new DecimalFormat("0000");
		String tempStr = "";

		sbuf.append(orgCode);
		sbuf.append(KSBIZ_RA_DESI);
		
		sbuf.append(userType);
		sbuf.append(KSBIZ_RA_DESI);
		// Types 2 and 3 write refCode in the field after userType, and other types leave that
		// field empty; either way userCode and the optional authCode share one field as
		// userCode(authCode).
		if (userType.equals("2") || userType.equals("3"))
		{
			sbuf.append(refCode);
			sbuf.append(KSBIZ_RA_DESI);				
			sbuf.append(userCode);
			sbuf.append("(");		
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}	
		else
		{
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(userCode);
			sbuf.append("(");	
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}
		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(userName);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(juminNum);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(phoneNo);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(email);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(address);			
		sbuf.append(KSBIZ_RA_DESI);

		// A null optional value still gets its terminator, so the body keeps 15 terminated fields
		// whatever is omitted.
		if (birthDate != null) sbuf.append(birthDate);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved1 != null) sbuf.append(reserved1);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved2 != null) sbuf.append(reserved2);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved3 != null) sbuf.append(reserved3);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved4 != null) sbuf.append(reserved4);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved5 != null) sbuf.append(reserved5);
		sbuf.append(KSBIZ_RA_DESI);

		try
		{
			// The length is counted in euc-kr bytes, not characters, so each Hangul character adds
			// 2: a body of 30 ASCII characters and 5 Hangul characters is prefixed 0040.
			tempInt = sbuf.toString().getBytes("euc-kr").length;
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("encodeRequestEnroll is UnsupportedEncodingException", -10001);
		}
		// DecimalFormat with pattern 0000 pads to four digits but does not truncate, so a body of
		// 12345 bytes would be prefixed with five digits.
		tempStr = formatter.format(tempInt);
		sbuf.insert(0, tempStr);
		
		encodeMsg = sbuf.toString();
		
		// The timestamp is taken after the body is built; header and body are joined as type,
		// yyyyMMddHHmmss, 0001, length and body.
		String timeBuf = currentTimestamp();
		String recordNum = "0001"; // Record number
	
		sbuf = new StringBuffer();
		sbuf.append(type);
		sbuf.append(timeBuf);
		sbuf.append(recordNum);
		sbuf.append(encodeMsg);
		
		return sbuf.toString();
	}	// end of encodeUser()	
	
	/**
	 * 비대면 전문 생성, encodeUser() 의 필드 뒤에 reserved6 ~ reserved9 가 추가됨
	 */
	private String encodeUntactUser(String type, String orgCode, String userType, String refCode, 
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String reserved6, String reserved7, String reserved8, String reserved9) throws KSBizException
	{
		// This body has 19 terminated fields; enrollUser_untact, enrollReUser_untact and the
		// 20-argument updateUser_untact build their messages with it under types 10, 12 and 14.
		String encodeMsg = null;
		int tempInt = 0;
		StringBuffer sbuf = new StringBuffer();
		NumberFormat formatter = new DecimalFormat("0000");
		String tempStr = "";

		sbuf.append(orgCode);
		sbuf.append(KSBIZ_RA_DESI);
		
		sbuf.append(userType);
		sbuf.append(KSBIZ_RA_DESI);
		if (userType.equals("2") || userType.equals("3"))
		{
			sbuf.append(refCode);
			sbuf.append(KSBIZ_RA_DESI);				
			sbuf.append(userCode);
			sbuf.append("(");		
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}	
		else
		{
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(userCode);
			sbuf.append("(");	
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}
		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(userName);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(juminNum);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(phoneNo);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(email);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(address);			
		sbuf.append(KSBIZ_RA_DESI);

		if (birthDate != null) sbuf.append(birthDate);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved1 != null) sbuf.append(reserved1);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved2 != null) sbuf.append(reserved2);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved3 != null) sbuf.append(reserved3);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved4 != null) sbuf.append(reserved4);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved5 != null) sbuf.append(reserved5);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved6 != null) sbuf.append(reserved6);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved7 != null) sbuf.append(reserved7);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved8 != null) sbuf.append(reserved8);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved9 != null) sbuf.append(reserved9);
		sbuf.append(KSBIZ_RA_DESI);

		try
		{
			tempInt = sbuf.toString().getBytes("euc-kr").length;
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("encodeRequestEnroll is UnsupportedEncodingException", -10001);
		}
		tempStr = formatter.format(tempInt);		
		sbuf.insert(0, tempStr);		
		encodeMsg = sbuf.toString();
		
		String timeBuf = currentTimestamp();
		String recordNum = "0001"; // Record number
	
		sbuf = new StringBuffer();
		sbuf.append(type);
		sbuf.append(timeBuf);
		sbuf.append(recordNum);
		sbuf.append(encodeMsg);
		
		return sbuf.toString();
	}	// end of encodeUntactUser()
	
	/**
	 * 비대면 전문 생성, encodeUser() 의 필드 뒤에 tempCertInfoDB 하나가 추가됨
	 */
	private String encodeUntactUser(String type, String orgCode, String userType, String refCode, 
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String tempCertInfoDB) throws KSBizException
	{
		// This body has 16 terminated fields; the 17-argument updateUser_untact builds its message
		// with this overload.
		String encodeMsg = null;
		int tempInt = 0;
		StringBuffer sbuf = new StringBuffer();
		NumberFormat formatter = new DecimalFormat("0000");
		String tempStr = "";

		sbuf.append(orgCode);
		sbuf.append(KSBIZ_RA_DESI);
		
		sbuf.append(userType);
		sbuf.append(KSBIZ_RA_DESI);
		if (userType.equals("2") || userType.equals("3"))
		{
			sbuf.append(refCode);
			sbuf.append(KSBIZ_RA_DESI);				
			sbuf.append(userCode);
			sbuf.append("(");		
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}	
		else
		{
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(userCode);
			sbuf.append("(");	
			if (authCode != null) sbuf.append(authCode);
			sbuf.append(")");
		}
		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(userName);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(juminNum);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(phoneNo);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(email);		
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(address);			
		sbuf.append(KSBIZ_RA_DESI);

		if (birthDate != null) sbuf.append(birthDate);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved1 != null) sbuf.append(reserved1);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved2 != null) sbuf.append(reserved2);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved3 != null) sbuf.append(reserved3);		
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved4 != null) sbuf.append(reserved4);
		sbuf.append(KSBIZ_RA_DESI);
		if (reserved5 != null) sbuf.append(reserved5);
		sbuf.append(KSBIZ_RA_DESI);
		if (tempCertInfoDB != null) sbuf.append(tempCertInfoDB);
		sbuf.append(KSBIZ_RA_DESI);

		try
		{
			tempInt = sbuf.toString().getBytes("euc-kr").length;
		} 
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("encodeRequestEnroll is UnsupportedEncodingException", -10001);
		}
		tempStr = formatter.format(tempInt);		
		sbuf.insert(0, tempStr);		
		encodeMsg = sbuf.toString();
		
		String timeBuf = currentTimestamp();
		String recordNum = "0001"; // Record number
	
		sbuf = new StringBuffer();
		sbuf.append(type);
		sbuf.append(timeBuf);
		sbuf.append(recordNum);
		sbuf.append(encodeMsg);
		
		return sbuf.toString();
	}	// end of encodeUntactUser()
	
	/**
	 * 인증서 상태 확인 전문 생성 ("50")
	 */	
	private String encodeCertStatus(String orgCode, String userCode, String authCode, 
		String oidCode, String certType, String serialNum) throws KSBizException
	{
		// The type code is fixed at 50; the body has eight fields ending with 000 and 001, and its
		// length prefix counts characters instead of the euc-kr bytes that encodeUser counts.
		String encodeMsg = null;
		int tempInt = 0;
		StringBuffer sbuf = new StringBuffer();
		NumberFormat formatter = new DecimalFormat("0000");
		String resereved1 = "000";
		String resereved2 = "001";
		String tempStr = "";

		sbuf.append(orgCode);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(userCode);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(authCode);
		sbuf.append(KSBIZ_RA_DESI);
		
		sbuf.append(oidCode);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(certType);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(serialNum);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(resereved1);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(resereved2);
		sbuf.append(KSBIZ_RA_DESI);

		// Example: org O, user U, auth A, oid D, type 1 and serial 9 give O$U$A$D$1$9$000$001$, 20
		// characters, so the body is sent as 0020 followed by those fields.
		tempInt = sbuf.length();
		tempStr = formatter.format(tempInt);
		sbuf.insert(0, tempStr);
		
		encodeMsg = sbuf.toString();
		
		String timeBuf = currentTimestamp();
		String recordNum = "0001"; // Record number
	
		sbuf = new StringBuffer();
		sbuf.append(KSBIZ_RA_CHECKSTATUS);
		sbuf.append(timeBuf);
		sbuf.append(recordNum);
		sbuf.append(encodeMsg);
		
		return sbuf.toString();
	}	// end of encodeCertStatus() 
	
	/**
	 * 전문 생성 - 44, 58, 80, 82, 90
	 */
	private String encodeStatus(String type, String orgCode, String userCode,
		String authCode, String oidCode, String certType, String serialNum ) throws KSBizException
	{
		// Builds the body by type: 80 carries three fields, 82 and 90 carry six, and the remaining
		// types, 44 and 58 in this class, carry six plus 000 and 001; the length prefix is a
		// character count.
		String encodeMsg = null;
		int tempInt = 0;
		StringBuffer sbuf = new StringBuffer();
		NumberFormat formatter = new DecimalFormat("0000");		
		String reserved1 = "000";
		String reserved2 = "001";
		String tempStr = "";

		sbuf.append(orgCode);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(userCode);
		sbuf.append(KSBIZ_RA_DESI);
		sbuf.append(authCode);
		sbuf.append(KSBIZ_RA_DESI);

		// The comparison is case-insensitive although the codes are digits; a type other than 80,
		// 82 or 90 falls through to the last branch.
		if (type.equalsIgnoreCase(KSBIZ_RA_CHECKSYSSTATUS))
		{ /* 80 has no further fields */
		}
		else if (type.equalsIgnoreCase(KSBIZ_RA_REVOKEREFCODE) || type.equalsIgnoreCase(KSBIZ_RA_REGOTHERBANK) )
		{
			sbuf.append(oidCode);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(certType);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(serialNum);
			sbuf.append(KSBIZ_RA_DESI);
		}
		else
		{
			sbuf.append(oidCode);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(certType);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(serialNum);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(reserved1);
			sbuf.append(KSBIZ_RA_DESI);
			sbuf.append(reserved2);
			sbuf.append(KSBIZ_RA_DESI);			
		}

		// For type 80 with O, U and A the body is O$U$A$, six characters, so it follows the header
		// as 0006O$U$A$.
		tempInt = sbuf.length();
		tempStr = formatter.format(tempInt);
		sbuf.insert(0, tempStr);
		
		encodeMsg = sbuf.toString();

		String timeBuf = currentTimestamp();
		String recordNum = "0001"; // Record number
	
		sbuf = new StringBuffer();
		sbuf.append(type);
		sbuf.append(timeBuf);
		sbuf.append(recordNum);
		sbuf.append(encodeMsg);
		
		return sbuf.toString();
	}	// end of encodeStatus()

	/**
	 * 요청 메시지를 전송하고 단건 응답을 수신하여 decodeResponse() 로 파싱한다.
	 * @param reqMsg RA 요청 메시지
	 * @return 성공시 0
	 */
	private int sendRequest(String reqMsg, String ip, int port) throws KSBizException
	{
		// Three stages with separate failure handling: connect and write, read one reply, then
		// decode. Socket failures close netRa when it exists and become -10328; decode failures
		// keep their own code, with decodeMsg Error prepended to the message.
		try
		{
			netRa = new KSBizNetRa(ip, port);
			netRa.write(reqMsg);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket Error", -10328);
		}

		String resMsg = null;
		try
		{
			byte[] buf = netRa.readToken3();
			resMsg = new String(buf, "euc-kr");
			// Stored before decoding, so the raw reply survives even when decoding fails.
			enrollRes = resMsg;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket read Error", -10328);
		}

		// The connection is closed before decoding, so netRa.resType has to hold the reply type
		// from the read above.
		netRa.close();
		try
		{
			// Dispatch follows the type the connection reports, not what was sent, so a reply of
			// an unexpected type is decoded as that type or rejected with -10319.
			decodeResponse(resMsg, netRa.resType);
		}
		catch (KSBizException e)
		{
			throw new KSBizException("decodeMsg Error >> " + e.getMessage(), e.getErrorCode());
		}

		return 0;
	}	// end of sendRequest()
	
	/**
	 * sendRequest() 와 같으나 응답을 readToken3_temp() 로 읽는다. 비대면 요청에 사용
	 */
	private int sendRequestTemp(String reqMsg, String ip, int port) throws KSBizException
	{
		// Connect, close and decode failures map to the same codes as in sendRequest; the untact
		// requests send through here.
		try
		{
			netRa = new KSBizNetRa(ip, port);
			netRa.write(reqMsg);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket Error", -10328);
		}

		String resMsg = null;
		try
		{
			byte[] buf = netRa.readToken3_temp();
			resMsg = new String(buf, "euc-kr");
			enrollRes = resMsg;
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket read Error", -10328);
		}

		netRa.close();

		try
		{
			decodeResponse(resMsg, netRa.resType);
		}
		catch (KSBizException e)
		{
			throw new KSBizException("decodeMsg Error >> " + e.getMessage(), e.getErrorCode());
		}

		return 0;
	}	// end of sendRequestTemp()	
	
	 /**
	  * 다건 요청 별도 처리, 최대 20건까지 수신
	  * @param reqMsg 
	  * @param recordNum 요청 레코드 수
	  * @param ip 
	  * @param port 
	  */
	private int requestCertStatusRecords(String reqMsg, String recordNum, String ip, int port) throws KSBizException
	{	
		// Reads the first reply, learns the record count from it, then reads the remaining replies
		// on the same connection and decodes each into the next array slot. For a positive
		// recordNum the number of replies read is the smaller of the server's count and recordNum,
		// capped at 20, with a server count of 1 giving one reply.
		try
		{
			netRa = new KSBizNetRa(ip, port);
			netRa.write(reqMsg);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket Error", -10328);
		}

		String resMsg = null;
		try
		{
			byte[] buf = netRa.readToken3();
			resMsg = new String(buf, "euc-kr");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (KSBizException e)
		{
			if (netRa != null) netRa.close();
			throw new KSBizException("RADamon Socket read Error", -10328);
		}

		// Kept before the count is decoded, so getCertStatusMsg("RES") shows the first reply even
		// if decoding fails.
		certStatusRes = resMsg;
		
		int newIssuedRecordNum = 0;
		try
		{
			// Besides returning the count, this fills the single-record fields from the first
			// reply; a non-zero result code closes the connection and gives -10330.
			newIssuedRecordNum = decodeCertStatusCount(resMsg, netRa.resType);
		}
		catch (KSBizException e)
		{
			netRa.close();
			throw new KSBizException("decodeMsg Error >> " + e.getMessage(), e.getErrorCode());
		}
		
		int desireRecordNum = Integer.parseInt(recordNum);
		// With one record the raw-record array follows the requested size while the value arrays
		// hold one record, so only index 1 carries data.
		if (newIssuedRecordNum == 1 )
		{
			certStatusRecords = new String[desireRecordNum + 1];
			allocateArrays (1);
			
			// The first reply is decoded a second time, now into slot 1 of the value arrays and of
			// the raw-record store.
			decodeCertStatusIndex (resMsg, netRa.resType, 1);
			netRa.close();
			
			return 0;
		}			
		else if (newIssuedRecordNum > 1 && newIssuedRecordNum >= desireRecordNum )
		{
			// Example: the server reports 35 and 25 were requested; since 35 is at least 25 the
			// count becomes 25, capped to 20, so slots 1 to 20 are filled and 19 more replies are
			// read.
			if ( desireRecordNum > 20) desireRecordNum = 20;
			certStatusRecords = new String[desireRecordNum + 1];
			allocateArrays (desireRecordNum);
			
			decodeCertStatusIndex (resMsg, netRa.resType, 1);
			
			// Each further reply is read from the same connection in turn and lands at its loop
			// index, so reply order decides slot order.
			for (int i = 2; i <= desireRecordNum; i++)
			{
				String result = null;
				try
				{
					byte[] buf = netRa.readToken3();
					result = new String(buf, "euc-kr");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
				}
				catch (KSBizException e)
				{
					if (netRa != null) netRa.close();
					throw new KSBizException("RADamon Socket read Error", -10328);
				}
		
				decodeCertStatusIndex (result, netRa.resType, i);
			}
			netRa.close();
			
			return 0;	
		}
		else if (newIssuedRecordNum > 1 && newIssuedRecordNum < desireRecordNum )
		{			
			// Example: the server reports 5 and 10 were requested; 5 is used, the arrays get 6
			// slots and replies 2 to 5 are read.
			if ( newIssuedRecordNum > 20) newIssuedRecordNum = 20;
			certStatusRecords = new String[newIssuedRecordNum + 1];
			allocateArrays (newIssuedRecordNum);
			
			decodeCertStatusIndex (resMsg, netRa.resType, 1);
			
			for (int i = 2; i <= newIssuedRecordNum; i++)
			{
				String result = null;
				try
				{
					byte[] buf = netRa.readToken3();
					result = new String(buf, "euc-kr");
				}
				catch (UnsupportedEncodingException e)
				{
					throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
				}
				catch (KSBizException e)
				{
					if (netRa != null) netRa.close();
					throw new KSBizException("RADamon Socket read Error", -10328);
				}
		
				decodeCertStatusIndex (result, netRa.resType, i);
			}
			netRa.close();
			
			return 0;	
		}	
		else
		{
			// A count of zero or less leaves no record to read, so the call fails with -10354
			// after closing.
			netRa.close();
			throw new KSBizException("decodeMsg Error >> wrong record_num = " + newIssuedRecordNum, -10354);
		}
	}
	
	/**
	 * Each array gets one slot more than records so record numbers serve directly as indexes;
	 * earlier contents are dropped.
	 */
	private void allocateArrays (int records)
	{
		policyTypeArr = new String[records + 1];
		certSerialArr = new String[records + 1];		
		userIdArr = new String[records + 1];
		userDnArr = new String[records + 1];
		juminNumArr = new String[records + 1];
		validBeginArr = new String[records + 1];
		validEndArr = new String[records + 1];		
		statusArr = new String[records + 1];				
		totalRecNumArr = new String[records + 1];
		currentNumArr = new String[records + 1];		
	}
	
	/**
	 * RA 응답 메시지를 파싱한다. 해당 메시지는 raMsgType == 21, 26, 29, 51, 41, 45, 59, 81, 83, 91, 61, 11, 13, 15
	 * @param resMsg RA 응답 메시지.
	 * @param msgType RA 응답 메시지의 타입.
	 */
	private void decodeResponse(String resMsg, String msgType) throws KSBizException
	{
		// Turns the reply into euc-kr bytes, then chooses a parser by msgType. Enrollment-style
		// and 41 replies are split on dollar signs with String.split here, while status, user
		// status and result-only replies go through StringTokenizer, and 61 replies go to
		// decodeMissNum.
		byte[] resMsg1 = null;

		// convert to byte[]
		try
		{
			// A null resMsg throws NullPointerException here, which the catch turns into -10321.
			resMsg1 = resMsg.getBytes("euc-kr");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (NullPointerException e)
		{
			throw new KSBizException("decodeMsg is NULL", -10321);
		}

		if (msgType.equalsIgnoreCase(KSBIZ_RA_ENROLLMENT_RES))
		{
			try
			{
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				
				// String.split keeps empty fields between separators but drops trailing empty
				// ones, so field positions match the reply layout and the length checks below
				// guard only against a shortened tail.
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				// The first field is the result code; zero means success, and any other value is
				// copied into raErrorCode before -10323 is thrown.
				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("RA response msg is " + raErrorMsg, -10323);
				}
				
				// Field 1 is passed over; the values kept start at field 2.
				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				// Example: a reply 0$x$R1$A1$D1$ splits into five fields and leaves refCode R1,
				// authCode A1 and date D1.
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgEnRoll is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}
		else if (msgType.equalsIgnoreCase(KSBIZ_RA_REENROLLMENT_RES))
		{
			try
			{
				// This and the 29 branch repeat the 21 parsing; they differ in the exception code
				// for a non-zero result, -10326 here and -10325 there.
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("RA response msg is " + raErrorMsg, -10326);
				}
				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgReEnRoll is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}
		else if (msgType.equalsIgnoreCase(KSBIZ_RA_UPDATEUSER_RES))
		{
			try
			{
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("RA response msg is " + raErrorMsg, -10325);				
				}

				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1		
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgUpdateUser is ERROR >> " + e.getMessage(), e.getErrorCode());
			}		
		}
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKSTATUS_RES))
		{
			try
			{
				certStatusRes = resMsg;
				
				// Passing 1 selects the layout without secureToken.
				decodeStatusBody(resMsg1, 1);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgRes is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}
		else if (msgType.equalsIgnoreCase(KSBIZ_RA_CHANGESTATUS_RES))
		{
			try
			{
				changeRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;		
				
				String resBody = new String(resMsg1);		
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
					
					throw new KSBizException("RA response msg is " + raErrorMsg, -10324);
				}
		
				// A success reply needs at least two fields here, since field 1 is read without a
				// length check.
				temparr[1].trim();	//reservedCd
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgChageStatus is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}	
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKUSERKSTATUS_RES))
		{
			try
			{
				userStatusRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;

				String resBody = new String(resMsg1);
				
				// StringTokenizer skips empty fields, so a blank value in the reply shifts every
				// later value one place; running out of tokens throws NoSuchElementException.
				StringTokenizer tokens = new StringTokenizer(resBody, "$");
				int errorCd = Integer.parseInt(tokens.nextToken().trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					raErrorMsg = tokens.nextToken().trim();
					raAddErrorCode = Integer.parseInt(tokens.nextToken().trim());
					raAddErrorMsg = tokens.nextToken().trim();
					
					throw new KSBizException("RA response msg is " + raErrorMsg, -10330);			
				}

				// After this reserved token come limitIssue, limitOrg, limitDate, userStatus,
				// userDate, userOrg, policy type and user id, two passed-over tokens, then bankId:
				// thirteen tokens in all counting the result code.
				tokens.nextToken().trim(); //reservedCd

				limitIssue = tokens.nextToken().trim();
				limitOrg = tokens.nextToken().trim();
				limitDate = tokens.nextToken().trim();
				userStatus = tokens.nextToken().trim();
				userDate = tokens.nextToken().trim();
		
				userOrg = tokens.nextToken().trim();
				userPolicyType = tokens.nextToken().trim();
				userUserId = tokens.nextToken().trim();
				tokens.nextToken().trim();  //reserved
				tokens.nextToken().trim();  
				bankId = tokens.nextToken().trim();
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgCheckUserStatus is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}		
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKSTATUSV2_RES))
		{
			try
			{
				certStatusRes = resMsg;

				// Passing 2 reads secureToken and one further token after status.
				decodeStatusBody(resMsg1, 2);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgCheckStatus is ERROR >> " + e.getMessage(), e.getErrorCode());
			}		
		}	
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKSYSSTATUS_RES))
		{
			try
			{
				certStatusRes = resMsg;

				// The 81, 83 and 91 replies share the one-argument decodeStatusBody, which checks
				// the result code and reads no values.
				decodeStatusBody(resMsg1);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgSysStatus is ERROR >> " + e.getMessage(), e.getErrorCode());
			}			
		}	
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_REVOKEREFCODE_RES))
		{
			try
			{
				revokeRes = resMsg;

				decodeStatusBody(resMsg1);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgRevokeRef is ERROR >> " + e.getMessage(), e.getErrorCode());
			}		
		}	
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_REGOTHERBANK_RES))
		{
			try
			{
				regBankRes = resMsg;

				decodeStatusBody(resMsg1);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgRevokeRef is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}	
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_MISSNUM_RES))
		{
			try
			{
				// The 61 reply has its own fixed-offset layout, so it is handed over as bytes to
				// decodeMissNum.
				decodeMissNum(resMsg1);
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgMissNum is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}		
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_ENROLLMENT_RES_UNTACT))
		{
			// The untact replies 11, 13 and 15 are parsed like 21, 26 and 29 and feed the same
			// refCode, authCode and date fields; they differ in the exception codes -10387, -10389
			// and -10390.
			try
			{
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("decodeMsgEnRoll_untact() RA response msg is " + raErrorMsg, -10387);
				}
				
				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgEnRoll_untact is ERROR >> " + e.getMessage(), e.getErrorCode());
			}		
		}
		else if (msgType.equalsIgnoreCase(KSBIZ_RA_REENROLLMENT_RES_UNTACT))
		{
			try
			{
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("decodeMsgReEnRoll_untact(), RA response msg is " + raErrorMsg, -10389);
				}
				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgReEnRoll_untact is ERROR >> " + e.getMessage(), e.getErrorCode());
			}
		}
		else if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_UPDATEUSER_RES_UNTACT))
		{
			try
			{
				enrollRes = resMsg;
				
				raErrorCode = 0;
				raErrorMsg = null;
				raAddErrorCode = 0;
		
				String resBody = new String(resMsg1);
				String temparr[] = resBody.split("\\$");
				int tmpnum = temparr.length;

				int errorCd = Integer.parseInt(temparr[0].trim());
				if (errorCd != 0)
				{
					raErrorCode = errorCd;
					if (1 < tmpnum) raErrorMsg = temparr[1].trim();
					if (2 < tmpnum) raAddErrorCode = Integer.parseInt(temparr[2].trim());
					if (3 < tmpnum) raAddErrorMsg = temparr[3].trim();
		
					throw new KSBizException("decodeMsgUpdateUser_untact(), RA response msg is " + raErrorMsg, -10390);				
				}

				if (1 < tmpnum) temparr[1].trim(); //reservedCd
		
				if (2 < tmpnum) refCode = temparr[2].trim();
				if (3 < tmpnum) authCode = temparr[3].trim();
				if (4 < tmpnum) date = temparr[4].trim();
				if (5 < tmpnum) temparr[5].trim(); //reservedCd1		
			}
			catch (KSBizException e)
			{
				throw new KSBizException("decodeMsgUpdateUser_untact is ERROR >> " + e.getMessage(), e.getErrorCode());
			}		
		}			
		else
		{
			// Any other type, including a request code echoed back, ends here with -10319.
			throw new KSBizException("decodeMsg invalid type Error type == " + msgType, -10319);
		}		
	}	// end of decodeResponse()	

	/**
	 * 다건 요청의 첫 응답을 파싱하여 전체 레코드 수를 리턴한다.
	 * @param resMsg 
	 * @param msgType 
	 */	
	private int decodeCertStatusCount(String resMsg, String msgType) throws KSBizException
	{
		// Reads the first reply of a multi-record query; a 51 reply is the one type accepted, and
		// anything else gives -10319.
		byte[] resMsg1;

		// convert to byte[]
		try
		{
			resMsg1 = resMsg.getBytes("euc-kr");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (NullPointerException e)
		{
			throw new KSBizException("decodeMsg is NULL", -10321);
		}

		if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKSTATUS_RES))
		{
			int resTotalRecNestNum = 0;
			raErrorCode = 0;
			raErrorMsg = null;
			raAddErrorCode = 0;
	
			String resBody = new String(resMsg1);
											
			StringTokenizer tokens = new StringTokenizer(resBody, "$");
			// A non-zero result stores the next three tokens in the ra* fields and throws -10330,
			// which needs the reply to carry all three.
			int errorCd = Integer.parseInt(tokens.nextToken().trim());
			if (errorCd != 0)
			{
				raErrorCode = errorCd;
				raErrorMsg = tokens.nextToken().trim();
				raAddErrorCode = Integer.parseInt(tokens.nextToken().trim());
				raAddErrorMsg = tokens.nextToken().trim();
	
				throw new KSBizException("RA response msg is " + raErrorMsg, -10330);
			}
			
			// After three reserved tokens come the eight values in the same order decodeStatusBody
			// reads them, so getResCertStatus also works after a multi-record query.
			tokens.nextToken().trim();       //reservedCd
			tokens.nextToken().trim();       //reservedCd
			tokens.nextToken().trim();       //reservedCd
			policyType = tokens.nextToken().trim();
			certSerial = tokens.nextToken().trim();
			userId = tokens.nextToken().trim();
			userDn = tokens.nextToken().trim();
			juminNum = tokens.nextToken().trim();
			validBegin = tokens.nextToken().trim();
			validEnd = tokens.nextToken().trim();
			status = tokens.nextToken().trim();
			// The token after status is the total record count and the one after it is read and
			// dropped; a count token of 12, for example, makes this method return 12.
			recordNum = tokens.nextToken().trim();
			tokens.nextToken().trim();       //rnReserved
			resTotalRecNestNum = Integer.parseInt(recordNum);
			
			return resTotalRecNestNum;
		}
		else
		{
			throw new KSBizException("decodeMsg invalid type Error type == " + msgType, -10319);
		}
	}
	
	/**
	 * Parses one reply of a multi-record query into slot index of the value arrays; allocateArrays
	 * must have run with at least index records, or the stores throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private int decodeCertStatusIndex(String resMsg, String msgType, int index) throws KSBizException
	{
		byte[] resMsg1;
		// The raw reply is stored before parsing, and only when index fits the raw-record array,
		// which is sized separately from the value arrays.
		if (index < certStatusRecords.length) certStatusRecords[index] = resMsg;

		// convert to byte[]
		try
		{
			resMsg1 = resMsg.getBytes("euc-kr");
		}
		catch (UnsupportedEncodingException e)
		{
			throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
		}
		catch (NullPointerException e)
		{
			throw new KSBizException("decodeMsg is NULL", -10321);
		}

		if (msgType.equalsIgnoreCase(KSBizIniRa.KSBIZ_RA_CHECKSTATUS_RES))
		{
			int resTotalRecNestNum = 0;
			raErrorCode = 0;
			raErrorMsg = null;
			raAddErrorCode = 0;
	
			String resBody = new String(resMsg1);
	
			StringTokenizer tokens = new StringTokenizer(resBody, "$");
			int errorCd = Integer.parseInt(tokens.nextToken().trim());
			if (errorCd != 0)
			{
				raErrorCode = errorCd;
				raErrorMsg = tokens.nextToken().trim();
				raAddErrorCode = Integer.parseInt(tokens.nextToken().trim());
				raAddErrorMsg = tokens.nextToken().trim();
	
				throw new KSBizException("RA response msg is " + raErrorMsg, -10330);
			}
			// Token layout matches decodeCertStatusCount: result code, three reserved tokens,
			// eight values, then the total count and the current number.
			tokens.nextToken().trim();       //reservedCd
			tokens.nextToken().trim();       //reservedCd
			tokens.nextToken().trim();       //reservedCd
			policyTypeArr[index] = tokens.nextToken().trim();
			certSerialArr[index] = tokens.nextToken().trim();
			userIdArr[index] = tokens.nextToken().trim();
			userDnArr[index] = tokens.nextToken().trim();
			juminNumArr[index] = tokens.nextToken().trim();
			validBeginArr[index] = tokens.nextToken().trim();
			validEndArr[index] = tokens.nextToken().trim();
			statusArr[index] = tokens.nextToken().trim();
			
			// Unlike decodeCertStatusCount, the token after the total is kept, as this reply's
			// current number.
			totalRecNumArr[index] = tokens.nextToken().trim();
			currentNumArr[index] = tokens.nextToken().trim();
			
			resTotalRecNestNum = Integer.parseInt(totalRecNumArr[index]);
			
			return resTotalRecNestNum;
		}
		else
		{
			throw new KSBizException("decodeMsg invalid type Error type == " + msgType, -10319);
		}
	}	
	
	/**
	 * 인증서 상태 응답 본문 파싱. checkStatusV2 == 2 이면 secureToken 필드를 추가로 읽는다.
	 */
	private void decodeStatusBody(byte[] resMsg1, int checkStatusV2) throws KSBizException
	{
		// After a zero result code the reply holds three reserved tokens, the eight values in the
		// order assigned below, then for V2 secureToken and one more, then two trailing tokens: 14
		// tokens for a 51 reply and 16 for a 59.
		raErrorCode = 0;
		raErrorMsg = null;
		raAddErrorCode = 0;		
		
		String resBody = new String(resMsg1);		

		StringTokenizer tokens = new StringTokenizer(resBody, "$");
		int errorCd = Integer.parseInt(tokens.nextToken().trim());
		if (errorCd != 0)
		{
			raErrorCode = errorCd;
			raErrorMsg = tokens.nextToken().trim();
			raAddErrorCode = Integer.parseInt(tokens.nextToken().trim());
			raAddErrorMsg = tokens.nextToken().trim();

			throw new KSBizException("RA response msg is " + raErrorMsg, -10330);
		}
		
		tokens.nextToken().trim();  	//reservedCd
		tokens.nextToken().trim();  	//reservedCd
		tokens.nextToken().trim();  	//reservedCd
		policyType = tokens.nextToken().trim();
		certSerial = tokens.nextToken().trim();
		userId = tokens.nextToken().trim();
		userDn = tokens.nextToken().trim();
		juminNum = tokens.nextToken().trim();
		validBegin = tokens.nextToken().trim();
		validEnd = tokens.nextToken().trim();
		status = tokens.nextToken().trim();

		// Any checkStatusV2 value other than 2 reads the 51 layout.
		if (checkStatusV2 == 2)
		{
			secureToken = tokens.nextToken().trim();
			tokens.nextToken().trim();
		}
		// The two trailing tokens must be present although their values are dropped; a reply that
		// stops after status throws NoSuchElementException here.
		tokens.nextToken().trim();  //rnReserved
		tokens.nextToken().trim();  //rnReserved
	}	
	
	/**
	 * 결과 코드만 확인하는 응답 본문 파싱 (81, 83, 91)
	 */
	private void decodeStatusBody(byte[] resMsg1) throws KSBizException
	{
		// Used for replies that carry no values: on success it needs the result code and one more
		// token.
		raErrorCode = 0;
		raErrorMsg = null;
		raAddErrorCode = 0;
		
		String resBody = new String(resMsg1);				
		StringTokenizer tokens = new StringTokenizer(resBody, "$");
		int errorCd = Integer.parseInt(tokens.nextToken().trim());
		if (errorCd != 0)
		{
			raErrorCode = errorCd;
			raErrorMsg = tokens.nextToken().trim();
			raAddErrorCode = Integer.parseInt(tokens.nextToken().trim());
			raAddErrorMsg = tokens.nextToken().trim();

			throw new KSBizException("RA response msg is " + raErrorMsg, -10330);
		}

		tokens.nextToken().trim();       //reservedCd
	}	
	
	/**
	 * missNum 응답 파싱
	 * @param  resMsg1 
	 */
	private void decodeMissNum(byte[] resMsg1) throws KSBizException
	{
		// Layout: 2 characters of type, 14 of timestamp and 4 of record count, then for each
		// record a four-digit byte length and that many bytes of dollar-separated fields.
		int offset = 0;
		String tempStr = null;
		int certLen = 0;

		raErrorCode = 0;
		raErrorMsg = null;
		raAddErrorCode = 0;
		
		String resBody = new String(resMsg1);
													
		// Type and timestamp are read to move the offset; the offset is shared between character
		// positions here and byte positions below, so the first 20 characters have to take one
		// byte each.
		tempStr = resBody.substring(offset,offset + 2);
		offset += 2;

		tempStr = resBody.substring(offset,offset + 14);
		offset += 14;

		tempStr = resBody.substring(offset,offset + 4);
		// A count that is not a decimal number throws NumberFormatException; a count of zero or
		// less gives the record loop no pass.
		missRecordNum = Integer.parseInt(tempStr);
		offset += 4;
		
		// record values, indexed from 1
		int arraySize = Math.max(missRecordNum, 0) + 1;
		// Arrays are 1-based like the multi-record arrays, with at least one slot so a zero or
		// negative count still allocates.
		String[] policyTypes = new String[arraySize];
		String[] serialNums = new String[arraySize];
		String[] validBegins = new String[arraySize];
		String[] validEnds = new String[arraySize];
		String[] statuses = new String[arraySize];
		
		String tempArray[] = null;
		for (int i = 1; i <= missRecordNum; i++)
		{
			// Example: a record prefixed 0042 makes the next 42 bytes one record and moves offset
			// past them to the next length.
			tempStr = new String(resMsg1, offset, 4);
			offset += 4;				

			certLen = Integer.parseInt(tempStr);
			byte[] tempBuf = new byte[certLen];
			// A length longer than the bytes left fails with -10322 before anything is copied.
			if (certLen > (resMsg1.length - offset))
			{
				throw new KSBizException("decodeMsgMissNum invalid recordlen Error >>recivemsg == " + resBody,
										-10322);
			}
			System.arraycopy(resMsg1, offset, tempBuf, 0, tempBuf.length);
			offset += certLen;

			tempStr = new String(tempBuf);
			tempArray = tempStr.split("\\$");
			int tmpnum = tempArray.length;

			// A non-zero result in a record stops the whole decode with -10332, with earlier
			// records already processed and raErrorCode set from this one.
			int errorCd = Integer.parseInt(tempArray[0].trim());
			if (errorCd != 0)
			{
				raErrorCode = errorCd;
				if (1 < tmpnum) raErrorMsg = tempArray[1].trim();
				if (2 < tmpnum) raAddErrorCode = Integer.parseInt(tempArray[2].trim());
				if (3 < tmpnum) raAddErrorMsg = tempArray[3].trim();
	
				throw new KSBizException("RA decodeMsgMissNum msg is " + raErrorMsg,
										-10332);
			}
			
			if (1 < tmpnum) tempArray[1].trim(); //reservedCd
			if (2 < tmpnum) tempArray[2].trim(); //reservedCd
			if (3 < tmpnum) tempArray[3].trim(); //reservedCd
			if (4 < tmpnum) tempArray[4].trim();
			
			// Fields 5, 6, 10, 12 and 13 of a record are taken as policy type, serial number,
			// validity start, validity end and status; the others are passed over.
			if (5 < tmpnum) policyTypes[i] = tempArray[5].trim();
			if (6 < tmpnum) serialNums[i] = tempArray[6].trim();
			if (7 < tmpnum) tempArray[7].trim();
			if (8 < tmpnum) tempArray[8].trim();
			if (9 < tmpnum) tempArray[9].trim();
			if (10 < tmpnum) validBegins[i] = tempArray[10].trim();
			if (11 < tmpnum) tempArray[11].trim();
			if (12 < tmpnum) validEnds[i] = tempArray[12].trim();
			if (13 < tmpnum) statuses[i] = tempArray[13].trim();
		}
	}	// end of decodeMissNum()	

	/**
	 * 현재 시각을 yyyyMMddHHmmss 형식으로 리턴
	 */
	private static String currentTimestamp()
	{
		// Every part is read from one Calendar instance, so they describe the same instant.
		// Calendar.MONTH counts from 0, so the padding test is against 9 and 1 is added: month
		// index 2 becomes 03, and day 5 becomes 05.
		Calendar now = Calendar.getInstance();
		String mon = "", day = "", min = "", sec = "", hour = "", timeStamp = "";

		if (now.get(Calendar.MONTH) < 9)
		{
			mon = "0" + (now.get(Calendar.MONTH) + 1);
		}
		else
		{
			mon = "" + (now.get(Calendar.MONTH) + 1);
		}
		if (now.get(Calendar.DATE) < 10)
		{
			day = "0" + now.get(Calendar.DATE);
		}
		else
		{
			day = "" + now.get(Calendar.DATE);
		}
		if (now.get(Calendar.MINUTE) < 10)
		{
			min = "0" + now.get(Calendar.MINUTE);
		}
		else
		{
			min = "" + now.get(Calendar.MINUTE);
		}
		if (now.get(Calendar.SECOND) < 10)
		{
			sec = "0" + now.get(Calendar.SECOND);
		}
		else
		{
			sec = "" + now.get(Calendar.SECOND);
		}
		if (now.get(Calendar.HOUR_OF_DAY) < 10)
		{
			hour = "0" + now.get(Calendar.HOUR_OF_DAY);
		}
		else
		{
			hour = "" + now.get(Calendar.HOUR_OF_DAY);
		}

		// The year is not padded, so the result is 14 characters for four-digit years.
		timeStamp = now.get(Calendar.YEAR) + mon + day + hour + min + sec;

		return timeStamp;
	}	// end currentTimestamp
	
	/**
	 * 비대면 신규 발급 요청
	 */
	public void enrollUser_untact(
		String orgCode, String userType, String refCode,
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate,
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String reserved6, String reserved7, String reserved8, String reserved9)
    {
		// Same validation and error codes as enrollUser, but the message is encoded with the
		// 19-field encodeUntactUser under type 10 and sent with sendRequestTemp; a non-zero 11
		// reply becomes -10387.
		this.errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;
		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			this.errorCode = -10311;
			this.errorMsg = "enrollUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10312;
			this.errorMsg = "enrollUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10313;
			this.errorMsg = "enrollUser_untact() : returned : " + this.errorCode;
			return;
		}
		try
		{						
			reqMsg = encodeUntactUser(KSBIZ_RA_ENROLLMENT_UNTACT, orgCode, userType, refCode,
			userCode, authCode, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5, reserved6, reserved7, reserved8, reserved9);
		}
		catch (Exception e)
		{
			this.errorCode = -10315;
			this.errorMsg = "enrollUser_untact() : encodeRequest() returned : " + this.errorCode;
			return;
		}
		
		this.enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			this.errorCode = -10316;
			this.errorMsg = "enrollUser_untact() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			this.errorCode = -10317;
			this.errorMsg = "enrollUser_untact() : getRAPort() returned : " + raPort;
			return;
		}
		try
		{
			// Reply values land in refCode, authCode and date as for enrollUser, read with
			// getResDataFromUser.
			sendRequestTemp(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			this.errorCode = e.getErrorCode();
			this.errorMsg = "enrollUser_untact() : getResponseBody_untact() returned : " + e.getMessage() + ", errorCode : " + e.getErrorCode();
			return;
		}
    }
	
	/**
	 * 비대면 재발급 요청
	 */
	public void enrollReUser_untact(
		String orgCode, String userType, String refCode,
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String reserved6, String reserved7, String reserved8, String reserved9)
	{
		// Type 12 counterpart of enrollUser_untact; a non-zero 13 reply becomes -10389.
		this.errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;
    	
		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			this.errorCode = -10311;
			this.errorMsg = "enrollReUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10312;
			this.errorMsg = "enrollReUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10313;
			this.errorMsg = "enrollReUser_untact() : returned : " + this.errorCode;
			return;
		}
		try
		{
			reqMsg = encodeUntactUser(KSBIZ_RA_REENROLLMENT_UNTACT, orgCode, userType, refCode,
			userCode, authCode, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5, reserved6, reserved7, reserved8, reserved9);
		}
		catch (Exception e)
		{
			this.errorCode = -10315;
			this.errorMsg = "enrollReUser_untact() : encodeRequest() returned : " + this.errorCode;
			return;
		}
		
		this.enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			this.errorCode = -10316;
			this.errorMsg = "enrollReUser_untact() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			this.errorCode = -10317;
			this.errorMsg = "enrollReUser_untact() : getRAPort() returned : " + raPort;
			return;
		}
		try
		{
			sendRequestTemp(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			this.errorCode = e.getErrorCode();
			this.errorMsg = "enrollReUser_untact() : getResponseBody_untact() returned : " + e.getMessage() + ", errorCode : " + e.getErrorCode();
			return;
		}
    }
	    
	/**
	 * 비대면 사용자 정보 업데이트 요청
	 */
	public void updateUser_untact(
		String orgCode, String userType, String refCode,
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String reserved6, String reserved7, String reserved8, String reserved9)
    {
		// Type 14 counterpart with reserved6 to reserved9; a non-zero 15 reply becomes -10390.
		this.errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;
		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			this.errorCode = -10311;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10312;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10313;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		try
		{
			reqMsg = encodeUntactUser(KSBizIniRa.KSBIZ_RA_UPDATEUSER_UNTACT, orgCode, userType, refCode,
			userCode, authCode, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5, reserved6, reserved7, reserved8, reserved9);
		}
		catch (Exception e)
		{
			this.errorCode = -10315;
			this.errorMsg = "updateUser_untact() : encodeRequest() returned : " + this.errorCode;
			return;
		}
		
		this.enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			this.errorCode = -10316;
			this.errorMsg = "updateUser_untact() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			this.errorCode = -10317;
			this.errorMsg = "updateUser_untact() : getRAPort() returned : " + raPort;
			return;
		}
		try
		{
			sendRequestTemp(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			this.errorCode = e.getErrorCode();
			this.errorMsg = "updateUser_untact() : getResponseBody_untact() returned : " + e.getMessage() + ", errorCode : " + e.getErrorCode();
			return;
		}			
    }
	
	/**
	 * 비대면 사용자 정보 업데이트 요청, reserved5 뒤에 tempCertInfoDB 필드 하나를 보낸다.
	 */
	public void updateUser_untact(
		String orgCode, String userType, String refCode,
		String userCode, String authCode, String userName, String juminNum,
		String phoneNo, String email, String address, String birthDate, 
		String reserved1, String reserved2, String reserved3, String reserved4, String reserved5,
		String tempCertInfoDB)
    {
		// Also type 14, but the last field is tempCertInfoDB in place of reserved6 to reserved9,
		// giving a 16-field body; a null tempCertInfoDB is sent as an empty field.
		this.errorCode = 0;
		String reqMsg = null;
		String raIp = null;
		int raPort = 0;
		int ret = 0;
		if (orgCode == null || orgCode.length() <= 0 || userType == null || userType.length() <= 0
			|| userCode == null || userCode.length() <= 0
			|| userName == null || userName.length() <= 0 || juminNum == null || juminNum.length() <= 0
			|| phoneNo == null || phoneNo.length() <= 0 || email == null || email.length() <= 0
			|| address == null || address.length() <= 0)
		{
			this.errorCode = -10311;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("1") && (reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10312;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		if (userType.equals("2") && (refCode == null || refCode.length() <= 0
			|| reserved3 == null || reserved3.length() <= 0
			|| reserved4 == null || reserved4.length() <= 0
			|| reserved5 == null || reserved5.length() <= 0))
		{
			this.errorCode = -10313;
			this.errorMsg = "updateUser_untact() : returned : " + this.errorCode;
			return;
		}
		try
		{
			reqMsg = encodeUntactUser(KSBizIniRa.KSBIZ_RA_UPDATEUSER_UNTACT, orgCode, userType, refCode,
			userCode, authCode, userName, juminNum, phoneNo, email, address, birthDate, 
			reserved1, reserved2, reserved3, reserved4, reserved5, tempCertInfoDB);
		}
		catch (Exception e)
		{
			this.errorCode = -10315;
			this.errorMsg = "updateUser_untact() : encodeRequest() returned : " + this.errorCode;
			return;
		}
		
		this.enrollReq = reqMsg;
		
		byte[] result = new byte[128];
		ret = KSBiz_v2_Native.getRAIp(result);
		if (ret <= 0)
		{
			this.errorCode = -10316;
			this.errorMsg = "updateUser_untact() : getRAIp() returned : " + ret;
			return;
		}
		raIp = new String(result).trim();
		raPort = KSBiz_v2_Native.getRAPort();
		if (raPort < 0)
		{
			this.errorCode = -10317;
			this.errorMsg = "updateUser_untact() : getRAPort() returned : " + raPort;
			return;
		}
		try
		{
			sendRequestTemp(reqMsg, raIp, raPort);
		}
		catch (KSBizException e)
		{
			this.errorCode = e.getErrorCode();
			this.errorMsg = "updateUser_untact() : getResponseBody_untact() returned : " + e.getMessage() + ", errorCode : " + e.getErrorCode();
			return;
		}		
    }         
}	// end of class KSBizIniRa
