/*
 * Acts as a client for a registration-authority (RA) server. Each public operation validates its
 * arguments, reads the organisation code, server address and port from KSBiz_v2_Native, builds a
 * dollar-separated text request and hands it to sendRequest. sendRequest exchanges the request
 * over a KSBizNet connection and routes the reply to a decoder chosen by the reply's two-character
 * type code. The decoders store reply fields in instance fields, which callers then read through
 * getResDataFromUser, getResCertStatus, getMissRecordNum and getCertStatusMsg. Failures are not
 * thrown to callers: they are recorded in errorCode and errorMsg, with the server's own result
 * code kept in raErrorCode. Callers should check getErrorCode right after an operation, because
 * every getter resets it, and nothing synchronises the shared fields.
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
 * The constructor does no work, so every field starts at its declared default: result getters
 * return null and getMissRecordNum returns 0 until a matching reply has been decoded.
 */
public class KSBizRa {

    /**
     * Connection used by the latest sendRequest; each call replaces it with a new KSBizNet and
     * closes it after the reply is read, so no connection is reused between requests.
     */
    private KSBizNet net;

    //java 오류관련 멤버변수
    private int errorCode = 0;
    /**
     * Starts as "Success" and is only overwritten on failure; operations reset errorCode to 0 but
     * leave this text alone, so after a success it may still hold an earlier failure's message,
     * and errorCode is the value to test.
     */
    private String errorMsg = "Success";	// 에러메세지


    //[TYPE1]가입자RA담당자부가정보 전송시 사용하는 코드 영역
    public static final String KSBIZ_RA_ENROLLMENT 		= "20";	//Real가입요청코드
    public static final String KSBIZ_RA_REENROLLMENT 	= "25";	//Real재가입요청코드
    public static final String KSBIZ_RA_UPDATEUSER		= "28"; //Real가입자정보변경요청
    public static final String KSBIZ_RA_CHANGESTATUS 	= "40";	//Real가입자상태변경요청코드
    /**
     * Each reply code is its request code plus one (20 to 21, 25 to 26, 28 to 29, 40 to 41, 50 to
     * 51, 60 to 61); sendRequest picks a decoder from these reply values, not from which request
     * was sent.
     */
    public static final String KSBIZ_RA_ENROLLMENT_RES 	= "21";	//Real가입응답코드
    public static final String KSBIZ_RA_REENROLLMENT_RES= "26";	//Real재가입응답코드
    public static final String KSBIZ_RA_UPDATEUSER_RES	= "29"; //Real가입자정보변경응답
    public static final String KSBIZ_RA_CHANGESTATUS_RES= "41";	//Real가입자상태변경응답코드
    public static final String KSBIZ_RA_REQUEST 		= "50";	//Real인증서효력요청코드
    public static final String KSBIZ_RA_RESPONSE 		= "51";	//Real인증서효력응답코드
    public static final String KSBIZ_RA_MISSNUM 		= "60";	//Real민원감시요청코드
    public static final String KSBIZ_RA_MISSNUM_RES		= "61";	//Real민원감시응답코드
    /**
     * Written as the record count in every request header; the decoders read the reply's count
     * from the same four-character slot at offsets 16 to 20.
     */
    public static final String KSBIZ_RA_RECORDNUM 		= "0001";		//RealRecord수
    public static final String KSBIZ_RA_CHECKCODE 		= "1";		//Real인증서상태검증구분코드
    /**
     * Separator for every request and reply body; the split-based decoders escape it as the regex
     * \\$ because a bare $ is an end-of-input anchor in a regular expression.
     */
    public static final String KSBIZ_RA_DESI 			= "$";		//Real구분자
    public static final String KSBIZ_RA_CERTSTATUS_VALID 		= "10";
    public static final String KSBIZ_RA_CERTSTATUS_REVOCATED	= "30";
    public static final String KSBIZ_RA_CERTSTATUS_SUSPENDED	= "40";

    /**
     * The res* fields are filled by the enroll, re-enroll and update decoders, while
     * decodeMsgChaStu fills only date, policy type, ref code and auth code; none are cleared
     * before a decode, so a field absent from a reply keeps an earlier call's value.
     */
    private String resDate = null;			//응답날짜
    private String resSerialNum = null;			//응답일련번호
    private String resUserId = null;				//응답사용자ID
    private String resUserNum = null;			//응답사용자고유번호
    private String resPolicyType = null;			//응답정책종류
    private String resRefCode = null;			//응답참조코드
    private String resAuthCode = null;			//응답인증코드
    private String resRootCa = null;			//응답Root인증서선택

    /**
     * Server's numeric result code from the first field of the last decoded record; each decoder
     * resets it to 0 before parsing and sets it only when that code is non-zero.
     */
    private int raErrorCode = 0;				//ra오류코드

    /**
     * The cert* fields are filled only by decodeMsg from a type-51 reply and read back through
     * getResCertStatus.
     */
    private String certStatus = null;			//인증서상태
    private String certPolicyType = null;			//인증서정책종류
    private String certSerial = null;			//인증서일련번호
    private String certUserId = null;			//인증서사용자ID
    private String certUserDn = null;			//인증서사용자DN
    private String certJuminNum = null;			//인증서고유번호
    private String certValidBegin = null;			//인증서유효기간시작
    private String certValidEnd = null;			//인증서유효기간끝


    //민원감시응답 레코드별 필드값
    private String[] missNumData1 = null;
    /**
     * Parallel arrays filled by decodeMissNum: slot i holds fields 5, 6, 10, 12 and 13 of record
     * i, slot 0 is unused, and each array has length recordCount plus one.
     */
    private String[] missNumData2 = null;
    private String[] missNumData3 = null;
    private String[] missNumData4 = null;
    private String[] missNumData5 = null;

    /**
     * Record count from the header of the last type-61 reply, stored before the records are
     * parsed, so it is set even when parsing a record then fails.
     */
    private int missRecordNum = 0;				//민원감시용민원확인필요건수



    /**
     * Set only by checkCertStatusNew, after its message is built and before the server lookups, so
     * it holds that request even if the send then fails.
     */
    private String certStatusRequest = null;		//인증서효력요청메세지
    /**
     * Set by sendRequest to the decoded text of every reply, whatever its type, so
     * getCertStatusMsg("RES") returns the last reply of any operation.
     */
    private String certStatusResponse = null;		//인증서효력응답메세지

    /**
     *	KSBizRa::KSBizRa()<br><br>
     *
     *	KSBizRa 생성자<br><br>
     *  @return KSBizRa 객체<br><br>
     */

    public KSBizRa() throws KSBizException {
    }



    /**
     *	KSBizRa::enrollUser()<br><br>
     *
     *	KSBizRa::EnrollUser<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void enrollUser(String userId, String userType, String parentUserId,
                           String userName,String userDescription,
                           String userEmail, String userTel, String userAddress,
                           String userPost, String userCountry ,String userState,
                           String userSsn , String userSsnSerial, String userSsnIssueDate ,
                           String userBizNumber, String userBizName,String userBizManager)
    {
        // Holds the length returned by the IP lookup and is then reused for the port number from
        // the native layer.
        int raBufLen;

        // Cleared first so a success leaves 0; each later failing step sets its own code and
        // returns at once, so a call reports at most one code.
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((userType==null)  || (userType.length() <= 0))
                ||((userName==null)  || (userName.length() <= 0))
                ||((userEmail==null)  || (userEmail.length() <= 0))
                ||((userTel==null)  || (userTel.length() <= 0))
                ||((userAddress==null)  || (userAddress.length() <= 0))
                )
        {
            // A null or empty mandatory common field stops the call here with -10311, before any
            // native call or network use.
            errorCode = -10311;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(개인)
        if(userType.equals("1")
                &&(((userSsn==null)  || (userSsn.length() <= 0))
                ||((userSsnSerial==null)  || (userSsnSerial.length() <= 0))
                ||((userSsnIssueDate==null)  || (userSsnIssueDate.length() <= 0)))
                )
        {
            // Only type "1" needs the three SSN fields; these are the values buildEnrollRequest
            // appends without a null check when the type is "1".
            errorCode = -10312;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(법인,사업자)
        if(userType.equals("2")
                &&(((parentUserId==null)  || (parentUserId.length() <= 0))
                ||((userBizNumber==null)  || (userBizNumber.length() <= 0))
                ||((userBizName==null)  || (userBizName.length() <= 0))
                ||((userBizManager==null)  || (userBizManager.length() <= 0)))
                )
        {
            // Type "2" needs the parent ID and three business fields, which buildEnrollRequest
            // appends unconditionally for that type; any other type passes with only the common
            // check.
            errorCode = -10313;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        // The native call fills up to 128 bytes and returns how many of them are meaningful; zero
        // or a negative result means no code is available and gives -10314.
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);

        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "enrollUser() : getORGCode() returned : " + int_RetLen;
            return;
        }

        byte[] final_bufORG = new byte[int_RetLen];
        // Copying only the returned length drops the unused tail of the buffer, so the org code
        // carries no trailing zero bytes into the message.
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        //요청 Message생성
        String msg = null;
        try{
            // The builder's parameters take these values by position, so userState arrives as
            // manager, userSsn as kind, userSsnSerial as ssn, userSsnIssueDate as ssn_date and
            // userBizManager as bizChuja.
            msg = buildEnrollRequest(KSBIZ_RA_ENROLLMENT, userId, userType, parentUserId,
                    userName, userDescription, userEmail, userTel, userAddress, userPost,
                    userCountry, userState, userSsn, userSsnSerial, userSsnIssueDate,
                    userBizNumber, userBizName, userBizManager, orgCode);
        }
        catch(Exception e)
        {
            // Catching Exception rather than KSBizException means any runtime failure while
            // building is also reported as -10315.
            errorCode = -10315;
            errorMsg = "enrollUser() : encodeRequest() returned : " + errorCode;
            return;
        }

        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "enrollUser() : getRAIp() returned : " + raBufLen;
            return;
        }
        // The whole 128-byte buffer is decoded and then trimmed; String.trim strips characters up
        // to U+0020, which includes the zero bytes left after the address.
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        // Unlike the IP and org-code checks, zero passes here; only a negative result is treated
        // as failure.
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "enrollUser() : getRAPort() returned : " + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            // sendRequest connects, sends, reads and decodes; on success the reply fields are
            // ready for getResDataFromUser.
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            // The exception's code is the one set where the failure arose (socket -10328, encoding
            // -10320, decode codes such as -10322 or -10323), because every rethrow in sendRequest
            // carries the code forward.
            errorCode = e.getErrorCode();
            errorMsg = "enrollUser() : getResponseBody() returned : "  +e.getMessage()+ e.getErrorCode();
            return;
        }
    }//end of enrollUser();


    /**
     *	KSBizRa::enrollUserNew()<br><br>
     *
     *	KSBizRa::EnrollUser<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void enrollUserNew(String userId, String userType, String parentUserId,
                              String userName,String userDescription,
                              String userEmail, String userTel, String userAddress,
                              String userPost, String userCountry ,String userState,
                              String userSsn , String userSsnSerial, String userSsnIssueDate ,
                              String userBizNumber, String userBizName,String userBizManager,
                              String userName2, String userSenSoNo, String userMutual)
    {
        // Filled by buildRequestToMake2KeyServerNew, whose body layout differs from
        // buildEnrollRequest's even though the request code is the same.
        String msg = null;
        String requestStr22_1;
        String requestStr0;
        String orgCode;
        String enUserID;
        int raBufLen;

        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((userType==null)  || (userType.length() <= 0))
                ||((userName==null)  || (userName.length() <= 0))
                ||((userTel==null)  || (userTel.length() <= 0))
                ||((userEmail==null)  || (userEmail.length() <= 0))
                ||((userCountry==null)  || (userCountry.length() <= 0))
                )
        {
            // The common check here requires userCountry instead of userAddress; userAddress,
            // userPost and userMutual are not checked and go into the message as given.
            errorCode = -10311;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(개인)
        if(userType.equals("1")
                &&(((userSsnIssueDate==null)  || (userSsnIssueDate.length() <= 0))
                ||((userBizNumber==null)  || (userBizNumber.length() <= 0))
                ||((userBizName==null)  || (userBizName.length() <= 0)))
                )
        {
            // For type "1" this variant requires the issue date, business number and business
            // name, exactly the three fields buildRequestToMake2KeyServerNew appends without a
            // null check for that type.
            errorCode = -10312;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(법인,사업자)
        if(userType.equals("2")
                &&(((parentUserId==null)  || (parentUserId.length() <= 0))
                ||((userBizManager==null)  || (userBizManager.length() <= 0))
                ||((userName2==null)  || (userName2.length() <= 0))
                ||((userSenSoNo==null)  || (userSenSoNo.length() <= 0)))
                )
        {
            // For type "2" it requires parentUserId plus the manager, userName2 and userSenSoNo
            // fields that the builder appends unconditionally for that type.
            errorCode = -10313;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);

        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "enrollUser() : getORGCode() returned : " + int_RetLen;
            return;
        }

        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        // Same trimming as enrollUser: only the first int_RetLen bytes become the org code string.
        orgCode = new String(final_bufORG);

        try{
            // The literal request code has the same value as KSBIZ_RA_ENROLLMENT, so a type-21
            // reply is routed to decodeMsgEnRoll just as for enrollUser.
            requestStr0 = "20";
            enUserID = userId;
            requestStr22_1 = buildRequestToMake2KeyServerNew(requestStr0,orgCode,enUserID,userType,
                    parentUserId,userName,userDescription,userEmail,userTel,userAddress,userPost,
                    userCountry,userState,userSsn,userSsnSerial,userSsnIssueDate,userBizNumber,userBizName,
                    userBizManager,userName2, userSenSoNo, userMutual);

            msg=requestStr22_1;
        }
        catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "enrollUser() : encodeRequest() returned : " + errorCode;
            return;
        }

        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        // The server address and port are looked up only after the message is built, so a build
        // failure never reaches the native RA calls.
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "enrollUser() : getRAIp() returned : " + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "enrollUser() : getRAPort() returned : " + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            // On success the enrolment reply fields are readable through getResDataFromUser; on
            // failure errorCode carries the code from sendRequest.
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "enrollUser() : getResponseBody() returned : "  +e.getMessage()+ e.getErrorCode();
            return;
        }
    }//end of enrollUserNew();



    /**
     *	KSBizRa::enrollReUser()<br><br>
     *
     *	KSBizRa::EnrollReUser<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void enrollReUser(String userId, String userType, String parentUserId,
                             String userName,String userDescription,
                             String userEmail, String userTel, String userAddress,
                             String userPost, String userCountry ,String userState,
                             String userSsn , String userSsnSerial, String userSsnIssueDate ,
                             String userBizNumber, String userBizName,String userBizManager)
    {
        int raBufLen;
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((userType==null)  || (userType.length() <= 0))
                ||((userName==null)  || (userName.length() <= 0))
                ||((userEmail==null)  || (userEmail.length() <= 0))
                ||((userTel==null)  || (userTel.length() <= 0))
                ||((userAddress==null)  || (userAddress.length() <= 0))
                )
        {
            // The argument rules are the same as enrollUser's: common fields first, then SSN
            // fields for type "1" and business fields for type "2".
            errorCode = -10311;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(개인)
        if(userType.equals("1")
                &&(((userSsn==null)  || (userSsn.length() <= 0))
                ||((userSsnSerial==null)  || (userSsnSerial.length() <= 0))
                ||((userSsnIssueDate==null)  || (userSsnIssueDate.length() <= 0)))
                )
        {
            errorCode = -10312;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(법인,사업자)
        if(userType.equals("2")
                &&(((parentUserId==null)  || (parentUserId.length() <= 0))
                ||((userBizNumber==null)  || (userBizNumber.length() <= 0))
                ||((userBizName==null)  || (userBizName.length() <= 0))
                ||((userBizManager==null)  || (userBizManager.length() <= 0)))
                )
        {
            errorCode = -10313;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);

        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "enrollUser() : getORGCode() returned : " + int_RetLen;
            return;
        }

        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        //요청 Message생성
        String msg = null;
        try{
            // Only the request code differs from enrollUser; a type-26 reply is decoded by
            // decodeMsgReEnRoll into the same res* fields.
            msg = buildEnrollRequest(KSBIZ_RA_REENROLLMENT, userId, userType, parentUserId,
                    userName, userDescription, userEmail, userTel, userAddress, userPost,
                    userCountry, userState, userSsn, userSsnSerial, userSsnIssueDate,
                    userBizNumber, userBizName, userBizManager, orgCode);
        }
        catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "enrollUser() : encodeRequest() returned : " + errorCode;
            return;
        }

        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "enrollUser() : getRAIp() returned : " + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "enrollUser() : getRAPort() returned : " + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "enrollUser() : getResponseBody() returned : "  +e.getMessage()+ e.getErrorCode();
            return;
        }
    }//end of enrollReUser();



    /**
     *	KSBizRa::updateUser()<br><br>
     *
     *	KSBizRa::upDateUser<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void updateUser(String userId, String userType, String parentUserId,
                           String userName,String userDescription,
                           String userEmail, String userTel, String userAddress,
                           String userPost, String userCountry ,String userState,
                           String userSsn , String userSsnSerial, String userSsnIssueDate ,
                           String userBizNumber, String userBizName,String userBizManager)
    {
        int raBufLen;
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((userType==null)  || (userType.length() <= 0))
                ||((userName==null)  || (userName.length() <= 0))
                ||((userEmail==null)  || (userEmail.length() <= 0))
                ||((userTel==null)  || (userTel.length() <= 0))
                ||((userAddress==null)  || (userAddress.length() <= 0))
                )
        {
            // Validation mirrors enrollUser because the same builder appends the same unguarded
            // fields for each type.
            errorCode = -10311;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(개인)
        if(userType.equals("1")
                &&(((userSsn==null)  || (userSsn.length() <= 0))
                ||((userSsnSerial==null)  || (userSsnSerial.length() <= 0))
                ||((userSsnIssueDate==null)  || (userSsnIssueDate.length() <= 0)))
                )
        {
            errorCode = -10312;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //인증서가입분류별 arg체크(법인,사업자)
        if(userType.equals("2")
                &&(((parentUserId==null)  || (parentUserId.length() <= 0))
                ||((userBizNumber==null)  || (userBizNumber.length() <= 0))
                ||((userBizName==null)  || (userBizName.length() <= 0))
                ||((userBizManager==null)  || (userBizManager.length() <= 0)))
                )
        {
            errorCode = -10313;
            errorMsg = "enrollUser() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);

        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "enrollUser() : getORGCode() returned : " + int_RetLen;
            return;
        }

        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        //요청 Message생성
        String msg = null;
        try{
            // Request code 28; a type-29 reply is decoded by decodeMsgUpDat, which reads the same
            // field positions as the enrolment decoders.
            msg = buildEnrollRequest(KSBIZ_RA_UPDATEUSER, userId, userType, parentUserId,
                    userName, userDescription, userEmail, userTel, userAddress, userPost,
                    userCountry, userState, userSsn, userSsnSerial, userSsnIssueDate,
                    userBizNumber, userBizName, userBizManager, orgCode);
        }
        catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "enrollUser() : encodeRequest() returned : " + errorCode;
            return;
        }

        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "enrollUser() : getRAIp() returned : " + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "enrollUser() : getRAPort() returned : " + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "enrollUser() : getResponseBody() returned : "  +e.getMessage()+ e.getErrorCode();
            return;
        }

    }//end of updateUser();



    /**
     *	KSBizRa::checkCertStatus()<br><br>
     *
     *	KSBizRa::CertStatus<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResCertStatus())사용<br><br>
     */
    public void checkCertStatus(String userId, String policyType, String checkType, String juminNum)
    {

        // Results land in the cert* fields read by getResCertStatus; unlike checkCertStatusNew,
        // this variant does not update certStatusRequest.
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((policyType==null)  || (policyType.length() <= 0))
                ||((checkType==null)  || (checkType.length() <= 0))
                ||((juminNum==null)  || (juminNum.length() <= 0))
                )
        {
            // All four arguments are required, and each one becomes a field of the type-50 request
            // body.
            errorCode = -10311;
            errorMsg = "checkCertStatus() : returned : " + errorCode;
            return;
        }
        //checkType가 1,2,3이 아니면 에러처리
        if((! checkType.equals("1"))
                && (! checkType.equals("2"))
                && (! checkType.equals("3")))
        {
            // checkType must be exactly "1", "2" or "3" as a case-sensitive string match; anything
            // else gives -10331 before any native call.
            errorCode = -10331;
            errorMsg = "checkCertStatus() : returned : " + errorCode;
            return;
        }


        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);
        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "checkCertStatus() : getORGCode() returned : " + int_RetLen;
            return;
        }
        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode2 = new String(final_bufORG);

        String msg = null;
        try{
            // Produces a type-50 request; a type-51 reply is parsed by decodeMsg into the cert*
            // fields.
            msg = buildChkCertMsg(orgCode2,userId,policyType,checkType,juminNum);
        }catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
            return;
        }
        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        int raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "checkCertStatus() : getRAIp() returned : "  + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "checkCertStatus() : getRAPort() returned : "  + raBufLen;
            return;
        }

        int raPort = raBufLen;

        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "KSBizConst() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
            return;
        }
    }//end of checkCertStatus();



    /**
     *	KSBizRa::checkCertStatusNew()<br><br>
     *
     *	KSBizRa::CertStatus<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResCertStatus())사용<br><br>
     */
    public void checkCertStatusNew(String userId, String policyType, String certSerial , String juminNum,
                                   String checkType, String userDn, String enUserId)
    {

        // Validation covers userId, juminNum, checkType and userDn only; policyType, certSerial
        // and enUserId are not checked and are appended to the body as given.
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((juminNum==null)  || (juminNum.length() <= 0))
                ||((checkType==null)  || (checkType.length() <= 0))
                ||((userDn==null)  || (userDn.length() <= 0))
                )
        {
            errorCode = -10311;
            errorMsg = "checkCertStatus() : returned : " + errorCode;
            return;
        }
        //checkType가 1,2,3이 아니면 에러처리
        if((! checkType.equals("1"))
                && (! checkType.equals("2"))
                && (! checkType.equals("3")))
        {
            errorCode = -10331;
            errorMsg = "checkCertStatus() : returned : " + errorCode;
            return;
        }


        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);
        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "checkCertStatus() : getORGCode() returned : " + int_RetLen;
            return;
        }
        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode2 = new String(final_bufORG);

        String msg = null;
        try{
            // The argument order differs from buildChkCertMsg: here certSerial sits between
            // policyType and juminNum, and checkType comes after juminNum.
            msg = buildChkCertMsgNew(orgCode2,userId,policyType,certSerial,juminNum,checkType,userDn,enUserId);
        }catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
            return;
        }


        // Saved before the server lookups, so getCertStatusMsg("REQ") returns the exact text built
        // for this call even when a later step fails.
        certStatusRequest = msg;

        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        int raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "checkCertStatus() : getRAIp() returned : "  + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "checkCertStatus() : getRAPort() returned : "  + raBufLen;
            return;
        }

        int raPort = raBufLen;

        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "KSBizConst() : getResponseBody() returned : " + e.getMessage() + e.getErrorCode();
            return;
        }
    }//end of checkCertStatusNew();



    /**
     *	KSBizRa::changeCertStatus()<br><br>
     *
     *	KSBizRa::ChangeCertStatus<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void changeCertStatus(String userId, String certSerial,
                                 String statusCode, String reasonCode)
    {
        int raBufLen;
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((certSerial==null)  || (certSerial.length() <= 0))
                ||((statusCode==null)  || (statusCode.length() <= 0))
                ||((reasonCode==null)  || (reasonCode.length() <= 0))
                )
        {
            // All four values are required; statusCode and reasonCode are passed through
            // unchanged, with no comparison against the KSBIZ_RA_CERTSTATUS_* values.
            errorCode = -10311;
            errorMsg = "changeCertStatus() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);
        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "checkCertStatus() : getORGCode() returned : "  + int_RetLen;
            return;
        }
        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        String msg = null;
        try {
            // Request code 40; a type-41 reply is decoded by decodeMsgChaStu, which fills only
            // resDate, resPolicyType, resRefCode and resAuthCode.
            msg = buildChangeStatusRequest(userId, certSerial, statusCode,
                    reasonCode, orgCode);
        }catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
            return;
        }
        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "checkCertStatus() : getRAIp() returned : "  + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "checkCertStatus() : getRAPort() returned : "  + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "KSBizConst() : getResponseBody() returned : " +e.getMessage()+ e.getErrorCode();
            return;
        }

    }//end of changeCertStatus();


    /**
     *	KSBizRa::changeCertStatusNew()<br><br>
     *
     *	KSBizRa::ChangeCertStatus<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     *  @return void(KSBizRa::getResDataFromUser())사용<br><br>
     */
    public void changeCertStatusNew(String userId, String certSerial,
                                    String statusCode, String reasonCode)
    {
        // Runs the same validation, message building and exchange as changeCertStatus, step for
        // step and with the same error codes.
        int raBufLen;
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((certSerial==null)  || (certSerial.length() <= 0))
                ||((statusCode==null)  || (statusCode.length() <= 0))
                ||((reasonCode==null)  || (reasonCode.length() <= 0))
                )
        {
            errorCode = -10311;
            errorMsg = "changeCertStatus() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);
        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "checkCertStatus() : getORGCode() returned : "  + int_RetLen;
            return;
        }
        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        String msg = null;
        try {
            msg = buildChangeStatusRequest(userId, certSerial, statusCode,
                    reasonCode, orgCode);
        }catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
            return;
        }
        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "checkCertStatus() : getRAIp() returned : "  + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "checkCertStatus() : getRAPort() returned : "  + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "KSBizConst() : getResponseBody() returned : " +e.getMessage()+ e.getErrorCode();
            return;
        }

    }//end of changeCertStatusNew();







    /**
     *	KSBizRa::handleMissNum()<br><br>
     *
     *	KSBizRa::MissNum<br><br>
     *	@param  필요한 가입자 정보들<br><br>
     */
    public void handleMissNum(String userId, String agent, String policyType, String ssn)
    {
        int raBufLen;
        errorCode = 0;

        //arg체크
        if(((userId==null) || (userId.length() <= 0))
                ||((agent==null)  || (agent.length() <= 0))
                ||((policyType==null)  || (policyType.length() <= 0))
                ||((ssn==null)  || (ssn.length() <= 0))
                )
        {
            // All four inputs are required; buildHandleMissNumMsg places them in the type-60
            // request body.
            errorCode = -10311;
            errorMsg = "handleMissNum() : returned : " + errorCode;
            return;
        }

        //ORG Code를 받아옴
        byte[] bufORG = new byte[128];
        int int_RetLen = KSBiz_v2_Native.getOrgCode(bufORG);
        if(int_RetLen <= 0) {
            errorCode = -10314;
            errorMsg = "handleMissNum() : getORGCode() returned : " + int_RetLen;
            return;
        }
        byte[] final_bufORG = new byte[int_RetLen];
        System.arraycopy(bufORG, 0, final_bufORG, 0, int_RetLen);
        String orgCode = new String(final_bufORG);

        String msg = null;
        try {
            // Request code 60; a type-61 reply goes to decodeMissNum, after which getMissRecordNum
            // gives the record count.
            msg = buildHandleMissNumMsg(userId, orgCode, agent, policyType, ssn);
        }catch(Exception e)
        {
            errorCode = -10315;
            errorMsg = "checkCertStatus() make encodRequest is fail" + errorCode;
            return;
        }
        //처리시 필요한 RA서버주소받기
        byte[] bufIp = new byte[128];
        raBufLen = KSBiz_v2_Native.getRAIp(bufIp);
        if(raBufLen <= 0) {
            errorCode = -10316;
            errorMsg = "checkCertStatus() : getRAIp() returned : "  + raBufLen;
            return;
        }
        String raIp = new String(bufIp).trim();

        //처리시 필요한 RA서버포트받기
        raBufLen = KSBiz_v2_Native.getRAPort();
        if(raBufLen < 0) {
            errorCode = -10317;
            errorMsg = "checkCertStatus() : getRAPort() returned : "  + raBufLen;
            return;
        }
        int raPort = raBufLen;

        //RA Host와 연결하여 서비스를 받음
        try {
            sendRequest(msg, raIp, raPort);
        }
        catch(KSBizException e)
        {
            errorCode = e.getErrorCode();
            errorMsg = "KSBizConst() : getResponseBody() returned : " +e.getMessage()+ e.getErrorCode();
            return;
        }
    }//end of handleMissNum();



    /**
     * KSBizRa::getCertStatusMsg();<br><br>
     *
     * KSBizRa::인증서상태요청 및 응답메세지 리턴<br><br>
     * @param  String(REQ,RES 리턴여부)<br><br>
     *	String(해당 요청 및 응답 메세지 리턴)<br><br>
     */

    public String getCertStatusMsg(String nodeName)
    {
        // Resets errorCode even for a valid key, so calling this after a failed operation erases
        // that failure's code.
        errorCode = 0;
        // Keys are matched ignoring case, so "req" also works; a null nodeName throws
        // NullPointerException at this call.
        if(nodeName.equalsIgnoreCase("REQ")){
            return certStatusRequest;
        }
        if(nodeName.equalsIgnoreCase("RES")){
            return certStatusResponse;
        }
        // Any other key sets -10318 and returns an empty string, while a valid key whose message
        // was never stored returns null.
        errorCode = -10318;
        errorMsg = "RACient  getCertStatusMsg returned " + errorCode;
        return "";
    }



    /**
     * KSBizRa::getResDataFromUser();<br><br>
     *
     * KSBizRa::사용자가입및 변경관련 응답데이터 필드값 리턴<br><br>
     * @param  String<br><br>
     *	String(응답데이터 필드중 파라미터 key값에 해당되는 값 리턴)<br><br>
     */
    public String getResDataFromUser(String key)
    {
        // A valid key returns the trimmed token stored by the last enrol, re-enrol, update or
        // status-change reply, or null if no reply has set that field yet.
        errorCode = 0;
        if(key.equalsIgnoreCase("DATE")){
            return resDate;
        }else if(key.equalsIgnoreCase("SERIALNUM")){
            return resSerialNum;
        }else if(key.equalsIgnoreCase("USERID")){
            return resUserId;
        }else if(key.equalsIgnoreCase("USERNUM")){
            return resUserNum;
        }else if(key.equalsIgnoreCase("POLICYTYPE")){
            return resPolicyType;
        }else if(key.equalsIgnoreCase("REFCODE")){
            return resRefCode;
        }else if(key.equalsIgnoreCase("AUTHCODE")){
            return resAuthCode;
        }else if(key.equalsIgnoreCase("ROOTCA")){
            return resRootCa;
        }

        // An unknown key gives -10318 and an empty string; keys are compared ignoring case.
        errorCode = -10318;
        errorMsg = "RACient  getResDataFromUser returned " + errorCode;
        return "";
    }


    /**
     * KSBizRa::getResCertStatus();<br><br>
     *
     * KSBizRa::인증서상태응답 필드값 리턴<br><br>
     * @param  String<br><br>
     *	String(인증서상태응답 데이터 필드중 파라미터 key값에 해당되는 값 리턴)<br><br>
     */
    public String getResCertStatus(String key)
    {
        // Each key maps to one field that decodeMsg set from the last type-51 reply; this getter
        // also clears errorCode.
        errorCode = 0;
        if(key.equalsIgnoreCase("STATUS")){
            return certStatus;
        }else if(key.equalsIgnoreCase("CERTSERIAL")){
            return certSerial;
        }else if(key.equalsIgnoreCase("USERID")){
            return certUserId;
        }else if(key.equalsIgnoreCase("JUMINNUM")){
            return certJuminNum;
        }else if(key.equalsIgnoreCase("POLICYTYPE")){
            return certPolicyType;
        }else if(key.equalsIgnoreCase("USERDN")){
            return certUserDn;
        }else if(key.equalsIgnoreCase("VALIDBEGIN")){
            return certValidBegin;
        }else if(key.equalsIgnoreCase("VALIDEND")){
            return certValidEnd;
        }

        errorCode = -10318;
        errorMsg = "RACient  getResCertStatus returned " + errorCode;
        return "";
    }


    /**
     * KSBizRa::getMissNumData();<br><br>
     *
     * KSBizRa::민원감시응답 필드값 리턴(알려진 key는 null을 리턴)<br><br>
     * @param  String, int<br><br>
     */
    public String getMissNumData(String key, int index)
    {
        String returnString = null;
        // Key matching ignores case; an unknown key sets -10318 and returns an empty string.
        errorCode = 0;

        if(key.equalsIgnoreCase("DATE")){
            return returnString;
        }else if(key.equalsIgnoreCase("SERIALNUM")){
            return returnString;
        }else if(key.equalsIgnoreCase("USERDN")){
            return returnString;
        }else if(key.equalsIgnoreCase("POLICYTYPE")){
            return returnString;
        }else if(key.equalsIgnoreCase("JUMINNUM")){
            return returnString;
        }

        errorCode = -10318;
        errorMsg = "RACient  getMissNumData returned " + errorCode;
        return "";
    }

    /**
     * KSBizRa::getMissRecordNum();<br><br>
     *
     * KSBizRa::민원감시대상데이터 개수 리턴<br><br>
     *	int(민원감시응답 데이터 레코드 개수 리턴)<br><br>
     */
    public int getMissRecordNum()
    {
        // Taken straight from the reply header's count, so it stays 0 until a type-61 reply
        // arrives and is not reset by other operations.
        return missRecordNum;
    }



    /**
     * KSBizRa::getErrorCode();<br><br>
     *
     * KSBizRa::ksbiz 자체에서 발생한 errcode얻을 때<br><br>
     */
    public int getErrorCode()
    {
        // 0 means the last operation or getter succeeded; negative values are set by this class,
        // while the server's own code is kept separately in raErrorCode.
        return errorCode;
    }

    /**
     * KSBizRa::getRaErrorCode();<br><br>
     *
     * KSBizRa::ra에서 발생한 errcode얻을 때<br><br>
     *	ra에서 발생한 에러 코드<br><br>
     */
    public int getRaErrorCode()
    {
        // Non-zero only when the last decoded reply carried a non-zero result code; failures
        // before decoding, such as bad arguments or socket errors, leave the previous value.
        return raErrorCode;
    }


    /**
     * KSBizRa::getErrorMsg();<br><br>
     *
     * KSBizRa::에러발생시 에러메세지 얻을 때<br><br>
     *	에러메세지<br><br>
     */
    public String getErrorMsg()
    {
        return errorMsg;
    }




    //인증서상태 변경 요청 메세지 작성
    private String buildChangeStatusRequest(String userID, String certSerial, String statusCode,
                                            String reasonCode, String orgCode) {

        // Uses the two-layer framing shared by every builder. Example with orgCode AB, userID u1,
        // certSerial 123, statusCode 40, reasonCode 1: the body AB$u1$123$40$1$ has 15 characters
        // and becomes 0015AB$u1$123$40$1$ (19). The header adds 40, the 14 timestamp digits and
        // 0001, giving 39. The outer prefix 0043 counts its own four digits, for a total of 43.
        StringBuffer msgBuf = new StringBuffer();

        msgBuf.append(orgCode);
        // Every field, including the last, is followed by the separator, so the body always ends
        // in $.
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(userID);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(certSerial);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(statusCode);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(reasonCode);
        msgBuf.append(KSBIZ_RA_DESI);

        //record length
        int msgLen  = msgBuf.length();

        // The pattern pads to four digits; a length above 9999 prints more digits and no longer
        // fits the four-character slot the decoders read.
        NumberFormat nf = new DecimalFormat("0000");

        // The length is measured before the insert, so it counts only the body and not its own
        // four digits.
        msgBuf.insert(0, nf.format(msgLen));

        String message = msgBuf.toString();

        //Part2 생성
        String date = timestamp();

        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();

        //전문코드
        msgBuf2.append(KSBIZ_RA_CHANGESTATUS);

        //날짜
        msgBuf2.append(date);

        //레코드수
        msgBuf2.append(recordNum);

        //본문
        msgBuf2.append(message);

        // Unlike the body length, the total adds 4 so that it includes the four digits about to be
        // inserted in front.
        int msgLen2 = msgBuf2.length();

        //총길이
        msgBuf2.insert(0, nf.format(msgLen2+4));

        String requestStrFinal = msgBuf2.toString();

        return requestStrFinal;
    }


    /**
     * Builds the request for enroll, re-enroll and update, with appType supplying the
     * two-character code. The body holds orgCode, id, a timestamp, an empty field, volan, the
     * parent ID, name(description), email, tel, address, zip, country, manager, kind, ssn,
     * ssn_date, bizNumber, bizName and bizChuja, each followed by $. Fields required for the given
     * volan are appended without null checks, relying on the callers' validation.
     */
    private String buildEnrollRequest(String appType, String id,String volan,  String parentId,
                                      String username, String infoList, String email,
                                      String tel, String address, String zipCode,
                                      String country, String manager, String kind,
                                      String ssn, String ssn_date, String bizNumber,
                                      String bizName, String bizChuja, String orgCode) throws KSBizException
    {

        StringBuffer msgBuf = new StringBuffer();
        NumberFormat nf = new DecimalFormat("0000");

        msgBuf.append(orgCode);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(id);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(timestamp());
        msgBuf.append(KSBIZ_RA_DESI);
        // The doubled separator leaves an empty field between the timestamp and volan.
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(volan);
        msgBuf.append(KSBIZ_RA_DESI);

        //법인용은 상위아이디를 붙임
        if ( volan.equals("2")) {
            msgBuf.append(parentId);
            msgBuf.append(KSBIZ_RA_DESI);
            msgBuf.append(username);
            // The description is wrapped in parentheses after the name; a null description still
            // yields name(), keeping the field count unchanged.
            msgBuf.append("(");
            if(infoList != null){
                msgBuf.append(infoList);
            }
            msgBuf.append(")");
        }
        else {
            msgBuf.append(KSBIZ_RA_DESI);
            msgBuf.append(username);
            msgBuf.append("(");
            if(infoList != null){
                msgBuf.append(infoList);
            }
            msgBuf.append(")");
        }
        msgBuf.append(KSBIZ_RA_DESI);

        // email, tel and address are appended without null checks; every caller rejects null or
        // empty values for them first.
        msgBuf.append(email);
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append(tel);
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append(address);
        msgBuf.append(KSBIZ_RA_DESI);

        // An optional field is skipped when null, but its separator is still written, so the
        // server sees an empty field and every later position stays fixed.
        if(zipCode != null){
            msgBuf.append(zipCode);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if(country != null){
            msgBuf.append(country);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if(manager != null){
            msgBuf.append(manager);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        // For type "1" these three fields are appended unguarded because the callers' type-1 check
        // already required them; for other types they are optional.
        if ( volan.equals("1")) {
            msgBuf.append(kind);
        }
        else {
            if(kind != null){
                msgBuf.append(kind);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( volan.equals("1")) {
            msgBuf.append(ssn);
        }
        else {
            if(ssn != null){
                msgBuf.append(ssn);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( volan.equals("1")) {
            msgBuf.append(ssn_date);
        }
        else {
            if(ssn_date != null){
                msgBuf.append(ssn_date);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        // Same pattern for type "2": the business number, name and bizChuja are unguarded because
        // the type-2 check requires them.
        if ( volan.equals("2")) {
            msgBuf.append(bizNumber);
        }
        else {
            if(bizNumber != null){
                msgBuf.append(bizNumber);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( volan.equals("2")) {
            msgBuf.append(bizName);
        }
        else {
            if(bizName != null){
                msgBuf.append(bizName);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( volan.equals("2")) {
            msgBuf.append(bizChuja);
        }
        else {
            if(bizChuja != null){
                msgBuf.append(bizChuja);
            }
        }
        msgBuf.append(KSBIZ_RA_DESI);

        //record length
        msgBuf.insert(0, nf.format(msgBuf.length()));
        // As in the other builders, the body length was measured before its own four digits were
        // inserted.
        String message = msgBuf.toString();

        //Part2 생성 가입요청 message생성
        String date = timestamp();
        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();
        //전문코드
        msgBuf2.append(appType);
        //날짜
        msgBuf2.append(date);
        //레코드수
        msgBuf2.append(recordNum);
        //본문
        msgBuf2.append(message);

        // Adding 4 makes the total include its own prefix, matching buildChangeStatusRequest's
        // framing.
        int msgLen2 = msgBuf2.length();

        //총길이
        msgBuf2.insert(0, nf.format(msgLen2+4));

        String requestStrFinal = msgBuf2.toString();

        return requestStrFinal;
    }


    /**
     * Body for enrollUserNew: unlike buildEnrollRequest it has no timestamp or empty field after
     * the user ID. It carries userName2, userSenSoNo and userMutual and ends with five empty
     * fields. The header framing is the same: code, timestamp, record count 0001, then the body,
     * with an outer length that counts itself.
     */
    private String buildRequestToMake2KeyServerNew(String requestStr0, String orgCode, String enUserID,
                                                   String userType, String parentUserId, String userName,
                                                   String userDescription, String userEmail, String userTel,
                                                   String userAddress, String userPost, String userCountry,
                                                   String userState, String userSsn, String userSsnSerial,
                                                   String userSsnIssueDate, String userBizNumber, String userBizName,
                                                   String userBizManager, String userName2, String userSenSoNo,
                                                   String userMutual)
    {
        StringBuffer msgBuf = new StringBuffer();
        NumberFormat nf = new DecimalFormat("0000");

        msgBuf.append(orgCode);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(enUserID);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(userType);
        msgBuf.append(KSBIZ_RA_DESI);

        //법인용은 상위아이디를 붙임
        if ( userType.equals("2")) {
            msgBuf.append(parentUserId);
            msgBuf.append(KSBIZ_RA_DESI);
            msgBuf.append(userName);
            msgBuf.append("(");
            if(userDescription != null){
                msgBuf.append(userDescription);
            }
            msgBuf.append(")");
        }
        else {
            msgBuf.append(KSBIZ_RA_DESI);
            msgBuf.append(userName);
            msgBuf.append("(");
            if(userDescription != null){
                msgBuf.append(userDescription);
            }
            msgBuf.append(")");
        }
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append(userEmail);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(userTel);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(userAddress);
        msgBuf.append(KSBIZ_RA_DESI);
        // userCountry was checked as non-empty by enrollUserNew; userPost is appended as given.
        msgBuf.append(userPost);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(userCountry);
        msgBuf.append(KSBIZ_RA_DESI);

        if(userState != null){
            msgBuf.append(userState);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if(userSsn != null){
            msgBuf.append(userSsn);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if(userSsnSerial != null){
            msgBuf.append(userSsnSerial);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        // This required-field split matches enrollUserNew's checks: the issue date, business
        // number and name are unguarded for type "1", and the manager, userName2 and userSenSoNo
        // are unguarded for type "2".
        if ( userType.equals("1")) {
            msgBuf.append(userSsnIssueDate);
        }
        else if(userSsnIssueDate != null){
            msgBuf.append(userSsnIssueDate);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( userType.equals("1")) {
            msgBuf.append(userBizNumber);
        }
        else if(userBizNumber != null){
            msgBuf.append(userBizNumber);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( userType.equals("1")) {
            msgBuf.append(userBizName);
        }
        else if(userBizName != null){
            msgBuf.append(userBizName);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( userType.equals("2")) {
            msgBuf.append(userBizManager);
        }
        else if(userBizManager != null){
            msgBuf.append(userBizManager);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( userType.equals("2")) {
            msgBuf.append(userName2);
        }
        else if(userName2 != null){
            msgBuf.append(userName2);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        if ( userType.equals("2")) {
            msgBuf.append(userSenSoNo);
        }
        else if(userSenSoNo != null){
            msgBuf.append(userSenSoNo);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        // userMutual is appended as given; the separator after it closes the field, and the next
        // five form the empty trailing fields.
        msgBuf.append(userMutual);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);

        //record length
        msgBuf.insert(0, nf.format(msgBuf.length()));
        String message = msgBuf.toString();

        // The header repeats the shared framing, and the outer length again adds 4 for its own
        // digits.
        String date = timestamp();
        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();
        //전문코드
        msgBuf2.append(requestStr0);
        //날짜
        msgBuf2.append(date);
        //레코드수
        msgBuf2.append(recordNum);
        //본문
        msgBuf2.append(message);

        //총길이
        msgBuf2.insert(0, nf.format(msgBuf2.length()+4));

        return msgBuf2.toString();
    }



    /**
     * Opens a fresh connection, writes the request in the platform default charset, reads one
     * reply and closes the connection, then decodes the reply by its first two characters. It
     * returns 0 on success; every failure comes back as a KSBizException whose code the public
     * caller copies into errorCode.
     */
    private int sendRequest (String requestMsg, String raIp, int raPort) throws KSBizException {

        String res = null;

        try {
            net = new KSBizNet(raIp, raPort);
            net.write(requestMsg.getBytes());

            byte[] recivemsg = net.readToken2();
            // The reply bytes are decoded as EUC-KR, and this text is stored as certStatusResponse
            // for every reply type before any checking.
            res = new String(recivemsg,"euc-kr");
            certStatusResponse = res;

        }
        catch (UnsupportedEncodingException e) {
            throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
        }
        catch (KSBizException e)
        {
            // Any KSBizException from opening, writing or reading closes the connection if one was
            // created and is replaced by code -10328, so the lower-level code is not passed on.
            if(net != null){net.close();}
            throw new KSBizException("RADamon Socket Error", -10328);
        }
        //RA 소켓을 끊어줌
        net.close();


        //recvMsg 확인
        String recvMsg = res;


        try{
            byte[] recivemsg = null;
            try{
                // Re-encoding as EUC-KR gives the byte array the decoders parse, so their length
                // checks count EUC-KR bytes, while the type check below reads characters of the
                // decoded string.
                recivemsg = recvMsg.getBytes("euc-kr");
            }catch(UnsupportedEncodingException e)
            {
                throw new KSBizException("decodeMsg unsupported encoding Error", -10320);
            }catch(NullPointerException e){
                // A null reply text surfaces here as NullPointerException and is converted to
                // -10321.
                throw new KSBizException("decodeMsg is NULL", -10321);
            }

            //수신완료
            String msgType = recvMsg.substring(0, 2);
            // The decoder is picked by the reply's type code, not by the request that was sent; a
            // reply code this class does not know gives -10319.
            if(msgType.equalsIgnoreCase(KSBIZ_RA_RESPONSE)){
                try{
                    decodeMsg(recivemsg);
                }
                catch(KSBizException e){
                    // Each branch rewraps the decoder's exception with a longer message but the
                    // same code.
                    throw new KSBizException("decodeMsgRes is ERROR >> "+e.getMessage(), e.getErrorCode());
                }
            }
            else if(msgType.equalsIgnoreCase(KSBIZ_RA_ENROLLMENT_RES)){
                try{
                    decodeMsgEnRoll(recivemsg);
                }
                catch(KSBizException e){
                    throw new KSBizException("decodeMsgEnRoll is ERROR >> "+e.getMessage(), e.getErrorCode());
                }
            }
            else if(msgType.equalsIgnoreCase(KSBIZ_RA_REENROLLMENT_RES)){
                try{
                    decodeMsgReEnRoll(recivemsg);
                }
                catch(KSBizException e){
                    throw new KSBizException("decodeMsgReEnRoll is ERROR >> "+e.getMessage(), e.getErrorCode());
                }

            }
            else if(msgType.equalsIgnoreCase(KSBIZ_RA_UPDATEUSER_RES)){
                try{
                    decodeMsgUpDat(recivemsg);

                }catch(KSBizException e){
                    throw new KSBizException("decodeMsgUpdateUser is ERROR >> "+e.getMessage(), e.getErrorCode());
                }
            }
            else if(msgType.equalsIgnoreCase(KSBIZ_RA_CHANGESTATUS_RES)){
                try{
                    decodeMsgChaStu(recivemsg);
                }
                catch(KSBizException e){
                    throw new KSBizException("decodeMsgChageStatus is ERROR >> "+e.getMessage(), e.getErrorCode());
                }
            }
            else if(msgType.equalsIgnoreCase(KSBIZ_RA_MISSNUM_RES)){
                try{
                    decodeMissNum(recivemsg);

                }catch(KSBizException e){
                    throw new KSBizException("decodeMsgMissNum is ERROR >> "+e.getMessage(), e.getErrorCode());
                }
            }
            else{
                throw new KSBizException("decodeMsg invalid type Error type == "+msgType, -10319);
            }
        }
        catch(KSBizException e)
        {
            // Prefixes the message once more and leaves the code unchanged, so callers see the
            // decoder's original value.
            throw new KSBizException("decodeMsg Error >> " + e.getMessage(), e.getErrorCode());
        }

        return 0;
    }

    //인증서효력응답 해석
    private void decodeMsg(byte[] recivemsg) throws KSBizException {
        // The layout read here and by the other single-record decoders: characters 0 to 2 are the
        // type, 2 to 16 the timestamp, 16 to 20 the record count, 20 to 24 the record length, and
        // the record follows.
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        String transTime = recvMsg.substring(2, 16);
        String recordNum = recvMsg.substring(16, 20);
        int rLength = Integer.parseInt(recvMsg.substring(20, 24));

        byte[] dummy0 = new byte[rLength];
        // The record length must equal the bytes after offset 24 exactly, or -10322 is raised; for
        // example, a 124-byte reply passes only if its length field reads 0100.
        if(rLength != recivemsg.length - 24){
            throw new KSBizException("decodeMsg invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
        }
        System.arraycopy(recivemsg, 24, dummy0, 0, rLength);
        String dummy1 = new String(dummy0);

        // StringTokenizer treats runs of $ as one separator and never returns empty tokens, so
        // positions here count only non-empty fields, unlike the split-based decoders.
        StringTokenizer st = new StringTokenizer(dummy1, KSBIZ_RA_DESI);

        // The first token is the server result code; a non-zero value is recorded in raErrorCode
        // and raises -10330 with the next token as the message text.
        int rReturnCodeNum = Integer.parseInt(st.nextToken().trim());
        if(rReturnCodeNum != 0){
            raErrorCode = rReturnCodeNum;
            throw new KSBizException("RA response msg is "+st.nextToken().trim(), -10330);
        }

        // The three tokens after the result code are skipped, and the next eight are stored in a
        // fixed order.
        st.nextToken();
        st.nextToken();
        st.nextToken();
        certPolicyType = st.nextToken().trim();
        certSerial = st.nextToken().trim();
        certUserId = st.nextToken().trim();
        certUserDn = st.nextToken().trim();
        certJuminNum = st.nextToken().trim();
        certValidBegin = st.nextToken().trim();
        certValidEnd = st.nextToken().trim();
        certStatus = st.nextToken().trim();
        st.nextToken();
        st.nextToken();
    }//end of decodeMsg

    private void decodeMissNum(byte[] recivemsg) throws KSBizException {
        // Unlike the other decoders, this reply may hold several records, each with its own
        // four-digit length; st0 tracks the next unread byte offset and ends up past the
        // 20-character header.
        int st0 = 0;
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        st0 += 2;

        String transTime = recvMsg.substring(2, 16);
        st0 += 14;

        // The four characters at 16 to 20 are the record count here rather than a fixed 0001, and
        // they drive the loop below.
        int recordLen = Integer.parseInt(recvMsg.substring(16, 20));
        missRecordNum = recordLen;
        st0 += 4;

        //레코드별 필드값 저장공간 (인덱스는 1부터 사용)
        int arrLen = Math.max(recordLen, 0) + 1;
        // The arrays get one extra slot because records are stored from index 1, and Math.max
        // keeps the size at least 1 for a negative count. For example, a count of 0002 gives
        // arrays of length 3 with records at indexes 1 and 2.
        missNumData1 = new String[arrLen];
        missNumData2 = new String[arrLen];
        missNumData3 = new String[arrLen];
        missNumData4 = new String[arrLen];
        missNumData5 = new String[arrLen];

        // Each pass reads a four-digit length at st0 and then that many bytes; a count of zero or
        // less skips the loop.
        for(int i = 1; i  <=  recordLen ; i++){
            int rLength = Integer.parseInt(new String(recivemsg, st0, 4));
            st0 += 4;

            byte[] dummy0 = new byte[rLength];
            // Only overruns are rejected: a length larger than the bytes left gives -10322, while
            // leftover bytes after the last record are allowed. For example, with st0 at 24 in a
            // 60-byte reply, a length of 40 exceeds the 36 bytes left.
            if(rLength > recivemsg.length - st0){
                throw new KSBizException("decodeMsgMissNum invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
            }
            System.arraycopy(recivemsg,st0,dummy0,0,dummy0.length);
            st0 += rLength;
            String dummy1 = new String(dummy0);

            // String.split drops trailing empty strings but keeps inner ones, so the length guards
            // below cover short records, and fields not present stay null in the freshly created
            // arrays.
            String []feildToken1 = dummy1.split("\\$");
            int intToken = feildToken1.length;

            int rReturnCodeNum = Integer.parseInt(feildToken1[0].trim());

            // A non-zero result code stops at this record with -10332; records stored before it
            // stay in the arrays.
            if(rReturnCodeNum != 0){
                errorCode = -10332;
                raErrorCode = rReturnCodeNum;
                throw new KSBizException("RA decodeMsgMissNum msg is "+feildToken1[1].trim(), errorCode);
            }

            // Only tokens 5, 6, 10, 12 and 13 are kept, each trimmed, in the five arrays in that
            // order.
            if(5 < intToken)
                missNumData1[i] = feildToken1[5].trim();
            if(6 < intToken)
                missNumData2[i] = feildToken1[6].trim();
            if(10 < intToken)
                missNumData3[i] = feildToken1[10].trim();
            if(12 < intToken)
                missNumData4[i] = feildToken1[12].trim();
            if(13 < intToken)
                missNumData5[i] = feildToken1[13].trim();
        }

    }//end of decodeMissNum


    /**
     * Uses the same header and exact-length check as decodeMsg, but the record is split on $, so
     * empty fields keep their positions.
     */
    private void decodeMsgChaStu(byte[] recivemsg) throws KSBizException {
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        String transTime = recvMsg.substring(2, 16);
        String recordNum = recvMsg.substring(16, 20);
        int rLength = Integer.parseInt(recvMsg.substring(20, 24));

        byte[] dummy0 = new byte[rLength];
        if(rLength != recivemsg.length - 24){
            throw new KSBizException("decodeMsg invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
        }
        System.arraycopy(recivemsg, 24, dummy0, 0, rLength);
        String dummy1 = new String(dummy0);

        String []feildToken1 = dummy1.split("\\$");
        int intToken = feildToken1.length;

        int rReturnCodeNum = Integer.parseInt(feildToken1[0].trim());

        // For a non-zero server result, errorCode is set to -10324 directly and also carried in
        // the exception, with the message text taken from token 1.
        if(rReturnCodeNum != 0){
            errorCode = -10324;
            raErrorCode = rReturnCodeNum;
            throw new KSBizException("RA response msg is "+feildToken1[1].trim(), errorCode);
        }

        // Tokens 4 to 7 fill the date, policy type, reference code and auth code; an index past
        // the end of the array leaves that field's previous value untouched.
        if(4 < intToken)
            resDate = feildToken1[4].trim();
        if(5 < intToken)
            resPolicyType = feildToken1[5].trim();
        if(6 < intToken)
            resRefCode = feildToken1[6].trim();
        if(7 < intToken)
            resAuthCode = feildToken1[7].trim();

    }//end of decodeMsgChaStu



    /**
     * Parses the type-29 reply with the same layout as decodeMsgEnRoll; only the error code for a
     * non-zero server result differs (-10325).
     */
    private void decodeMsgUpDat(byte[] recivemsg) throws KSBizException {
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        String transTime = recvMsg.substring(2, 16);
        String recordNum = recvMsg.substring(16, 20);
        int rLength = Integer.parseInt(recvMsg.substring(20, 24));

        byte[] dummy0 = new byte[rLength];
        if(rLength != recivemsg.length - 24){
            throw new KSBizException("decodeMsg invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
        }
        System.arraycopy(recivemsg, 24, dummy0, 0, rLength);
        String dummy1 = new String(dummy0);

        String []feildToken1 = dummy1.split("\\$");
        int intToken = feildToken1.length;

        int rReturnCodeNum = Integer.parseInt(feildToken1[0].trim());

        if(rReturnCodeNum != 0){
            errorCode = -10325;
            raErrorCode = rReturnCodeNum;
            throw new KSBizException("RA response msg is "+feildToken1[1].trim(), errorCode);
        }

        // Token 4 is the date and token 5 the serial number; tokens 6 and 7 are skipped, and
        // tokens 8 to 13 hold the user ID, user number, policy type, reference code, auth code and
        // root CA choice.
        if(4 < intToken)
            resDate = feildToken1[4].trim();
        if(5 < intToken)
            resSerialNum = feildToken1[5].trim();
        if(8 < intToken)
            resUserId = feildToken1[8].trim();
        if(9 < intToken)
            resUserNum = feildToken1[9].trim();
        if(10 < intToken)
            resPolicyType = feildToken1[10].trim();
        if(11 < intToken)
            resRefCode = feildToken1[11].trim();
        if(12 < intToken)
            resAuthCode = feildToken1[12].trim();
        if(13 < intToken)
            resRootCa = feildToken1[13].trim();

    }//end of decodeMsgUpDat



    /**
     * Type-21 reply: the header is checked as in decodeMsg, the record is split on $, and a server
     * failure is reported as -10323.
     */
    private void decodeMsgEnRoll(byte[] recivemsg) throws KSBizException {
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        String transTime = recvMsg.substring(2, 16);
        String recordNum = recvMsg.substring(16, 20);
        int rLength = Integer.parseInt(recvMsg.substring(20, 24));

        byte[] dummy0 = new byte[rLength];
        if(rLength != recivemsg.length - 24){
            throw new KSBizException("decodeMsg invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
        }
        System.arraycopy(recivemsg, 24, dummy0, 0, rLength);
        String dummy1 = new String(dummy0);

        String []feildToken1 = dummy1.split("\\$");
        int intToken = feildToken1.length;

        int rReturnCodeNum = Integer.parseInt(feildToken1[0].trim());

        if(rReturnCodeNum != 0){
            errorCode = -10323;
            raErrorCode = rReturnCodeNum;
            throw new KSBizException("RA response msg is "+feildToken1[1].trim(), errorCode);
        }

        // Field positions match decodeMsgUpDat; for example, a record splitting into 6 tokens sets
        // only the date and serial number and leaves the later res* fields as an earlier call left
        // them.
        if(4 < intToken)
            resDate = feildToken1[4].trim();
        if(5 < intToken)
            resSerialNum = feildToken1[5].trim();
        if(8 < intToken)
            resUserId = feildToken1[8].trim();
        if(9 < intToken)
            resUserNum = feildToken1[9].trim();
        if(10 < intToken)
            resPolicyType = feildToken1[10].trim();
        if(11 < intToken)
            resRefCode = feildToken1[11].trim();
        if(12 < intToken)
            resAuthCode = feildToken1[12].trim();
        if(13 < intToken)
            resRootCa  = feildToken1[13].trim();

    }//end of decodeMsgEnRoll

    /**
     * Type-26 reply, parsed the same way as decodeMsgEnRoll, with -10326 for a non-zero server
     * result.
     */
    private void decodeMsgReEnRoll(byte[] recivemsg) throws KSBizException {
        raErrorCode = 0;

        String recvMsg = new String(recivemsg);

        String msgType = recvMsg.substring(0, 2);
        String transTime = recvMsg.substring(2, 16);
        String recordNum = recvMsg.substring(16, 20);
        int rLength = Integer.parseInt(recvMsg.substring(20, 24));

        byte[] dummy0 = new byte[rLength];
        if(rLength != recivemsg.length - 24){
            throw new KSBizException("decodeMsg invalid recordlen Error >>recivemsg == "+recvMsg, -10322);
        }
        System.arraycopy(recivemsg, 24, dummy0, 0, rLength);
        String dummy1 = new String(dummy0);

        String []feildToken1 = dummy1.split("\\$");
        int intToken = feildToken1.length;

        int rReturnCodeNum = Integer.parseInt(feildToken1[0].trim());

        if(rReturnCodeNum != 0){
            errorCode = -10326;
            raErrorCode = rReturnCodeNum;
            throw new KSBizException("RA response msg is "+feildToken1[1].trim(), errorCode);
        }

        if(4 < intToken)
            resDate = feildToken1[4].trim();
        if(5 < intToken)
            resSerialNum = feildToken1[5].trim();
        if(8 < intToken)
            resUserId = feildToken1[8].trim();
        if(9 < intToken)
            resUserNum = feildToken1[9].trim();
        if(10 < intToken)
            resPolicyType = feildToken1[10].trim();
        if(11 < intToken)
            resRefCode = feildToken1[11].trim();
        if(12 < intToken)
            resAuthCode = feildToken1[12].trim();
        if(13 < intToken)
            resRootCa = feildToken1[13].trim();

    }//end of decodeMsgReEnRoll



    /**
     * Builds the type-50 request for checkCertStatusNew: orgCode, userId, policyType, certSerial,
     * juminNum, checkType, userDn, two fixed fields, enUserId, then five empty fields, wrapped in
     * the shared length-prefixed header.
     */
    private String buildChkCertMsgNew(String orgCode2,String userId,
                                      String policyType, String certSerial, String juminNum,
                                      String checkType, String userDn, String enUserId)
    {

        String msg1 = null;
        StringBuffer msgBuf = new StringBuffer();

        //조직코드
        msgBuf.append(orgCode2);
        msgBuf.append(KSBIZ_RA_DESI);

        //사용자아이디
        msgBuf.append(userId);
        msgBuf.append(KSBIZ_RA_DESI);

        //정책타입
        msgBuf.append(policyType);
        msgBuf.append(KSBIZ_RA_DESI);

        //인증서일련번호
        msgBuf.append(certSerial);
        msgBuf.append(KSBIZ_RA_DESI);

        //주민번호
        msgBuf.append(juminNum);
        msgBuf.append(KSBIZ_RA_DESI);

        //인증서검증종류
        msgBuf.append(checkType);
        msgBuf.append(KSBIZ_RA_DESI);

        //인증서 DN
        if(userDn != null){
            msgBuf.append(userDn);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append("000");
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append("001");
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append(enUserId);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);

        //record length
        int msgLen  = msgBuf.length();
        NumberFormat nf = new DecimalFormat("0000");

        msgBuf.insert(0, nf.format(msgLen));

        //초기 메세지 셋팅완료
        msg1 = msgBuf.toString();


        //Part2 생성
        String date = timestamp();

        String requestStr0 = KSBIZ_RA_REQUEST;
        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();

        //전문코드
        msgBuf2.append(requestStr0);

        //날짜
        msgBuf2.append(date);

        //레코드수
        msgBuf2.append(recordNum);

        //본문
        msgBuf2.append(msg1);

        // Adding 4 again makes the outer prefix count itself.
        int msgLen2 = msgBuf2.length();

        //총길이
        msgBuf2.insert(0, nf.format(msgLen2+4));

        String requestStrFinal = msgBuf2.toString();

        return requestStrFinal;
    }


    /**
     * Builds the type-50 request for checkCertStatus: orgCode, userId, policyType (empty if null),
     * checkType, juminNum and the same two fixed fields, with no certSerial, DN or trailing empty
     * fields. Note that checkType precedes juminNum here, the reverse of buildChkCertMsgNew.
     */
    private String buildChkCertMsg(String orgCode2,String userId,String policyType,
                                   String checkType, String juminNum)
    {

        String msg1 = null;
        StringBuffer msgBuf = new StringBuffer();

        //조직코드
        msgBuf.append(orgCode2);
        msgBuf.append(KSBIZ_RA_DESI);

        //사용자아이디
        msgBuf.append(userId);
        msgBuf.append(KSBIZ_RA_DESI);

        //정책타입
        if(policyType != null){
            msgBuf.append(policyType);
        }
        msgBuf.append(KSBIZ_RA_DESI);

        //인증서검증종류
        msgBuf.append(checkType);
        msgBuf.append(KSBIZ_RA_DESI);
        //주민번호
        msgBuf.append(juminNum);
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append("000");
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append("001");
        msgBuf.append(KSBIZ_RA_DESI);

        //record length
        int msgLen  = msgBuf.length();
        NumberFormat nf = new DecimalFormat("0000");

        msgBuf.insert(0, nf.format(msgLen));

        //초기 메세지 셋팅완료
        msg1 = msgBuf.toString();

        //Part2 생성
        String date = timestamp();

        String requestStr0 = KSBIZ_RA_REQUEST;
        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();

        //전문코드
        msgBuf2.append(requestStr0);

        //날짜
        msgBuf2.append(date);

        //레코드수
        msgBuf2.append(recordNum);

        //본문
        msgBuf2.append(msg1);

        int msgLen2 = msgBuf2.length();

        //총길이
        msgBuf2.insert(0, nf.format(msgLen2+4));

        String requestStrFinal = msgBuf2.toString();

        return requestStrFinal;
    }


    /**
     * Builds the type-60 request from userId, orgCode, agent, policyType (empty if null) and ssn,
     * followed by five empty fields, and wraps it in the shared header.
     */
    private String buildHandleMissNumMsg (String userId, String orgCode, String agent, String policyType, String ssn)
    {
        String msg1 = null;
        StringBuffer msgBuf = new StringBuffer();

        // userId and orgCode are written back to back with no $ between them, so together they
        // form the first field.
        msgBuf.append(userId);
        //조직코드
        msgBuf.append(orgCode);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(agent);
        msgBuf.append(KSBIZ_RA_DESI);
        //정책타입
        if(policyType != null){
            msgBuf.append(policyType);
        }
        msgBuf.append(KSBIZ_RA_DESI);
        //주민번호
        msgBuf.append(ssn);
        msgBuf.append(KSBIZ_RA_DESI);

        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);
        msgBuf.append(KSBIZ_RA_DESI);


        //record length
        int msgLen  = msgBuf.length();
        NumberFormat nf = new DecimalFormat("0000");

        msgBuf.insert(0, nf.format(msgLen));

        //초기 메세지 셋팅완료
        msg1 = msgBuf.toString();

        //Part2 생성
        String date = timestamp();

        String requestStr0 = KSBIZ_RA_MISSNUM;
        String recordNum = KSBIZ_RA_RECORDNUM;

        StringBuffer msgBuf2 = new StringBuffer();

        //전문코드
        msgBuf2.append(requestStr0);

        //날짜
        msgBuf2.append(date);

        //레코드수
        msgBuf2.append(recordNum);

        //본문
        msgBuf2.append(msg1);

        // As in the other builders, the total adds 4 for its own prefix digits.
        int msgLen2 = msgBuf2.length();

        //총길이
        msgBuf2.insert(0, nf.format(msgLen2+4));

        String requestStrFinal = msgBuf2.toString();

        return requestStrFinal;
    }

    //yyyyMMddHHmmss 형식의 현재시각
    private static String timestamp(){

        // The clock is read once through a single Calendar instance, so every part comes from the
        // same moment.
        Calendar cal = Calendar.getInstance();

        String month = "";
        int year = cal.get(Calendar.YEAR);

        // Calendar.MONTH counts from 0, so values below 9 are months one to nine and need a
        // leading zero after adding 1; for example, index 2 becomes 03 and index 10 becomes 11.
        if(cal.get(Calendar.MONTH) < 9){
            month = "0" +  (cal.get(Calendar.MONTH) + 1);
        }
        else{
            month = "" + (cal.get(Calendar.MONTH) + 1);
        }

        String day = "";
        // Day, minute, second and hour are each padded to two digits the same way; for example, 7
        // becomes 07.
        if(cal.get(Calendar.DAY_OF_MONTH) < 10){
            day = "0" + cal.get(Calendar.DAY_OF_MONTH);
        }
        else{
            day = "" + cal.get(Calendar.DAY_OF_MONTH);
        }

        String minute = "";
        if(cal.get(Calendar.MINUTE) < 10){
            minute = "0" + cal.get(Calendar.MINUTE);
        }
        else{
            minute = "" + cal.get(Calendar.MINUTE);
        }

        String second = "";
        if(cal.get(Calendar.SECOND) < 10){
            second = "0" + cal.get(Calendar.SECOND);
        }
        else{
            second = "" + cal.get(Calendar.SECOND);
        }

        // HOUR_OF_DAY ranges from 0 to 23, so the stamp uses a 24-hour clock.
        String hour = "";
        if(cal.get(Calendar.HOUR_OF_DAY) < 10){
            hour = "0" + cal.get(Calendar.HOUR_OF_DAY);
        }
        else{
            hour = "" + cal.get(Calendar.HOUR_OF_DAY);
        }

        // The parts are joined as year, month, day, hour, minute, second, giving 14 characters for
        // a four-digit year, the width the decoders skip at offsets 2 to 16.
        String retstr = year + month + day + hour + minute + second;

        return retstr;

    }

}//end of class KSBizRa
