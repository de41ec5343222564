package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizCertInfo;
import com.dalleria.ksbiz.crypto.KSBizPkcs7SignedData;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;

public class KSBiz_v2 implements Serializable {//NOSONAR
    private byte[] a = null;

    private static boolean e = false;


    private boolean g = true;
    private boolean h = false;

    private boolean i = false;
    private String k = null;
    private byte[] m = null;
    private static final int KSB_RAND_SIZE = 20;
    private static final int KSB_PEM_SERVER_CERT_SIZE = 4096;


    private byte[] n = null;
    private byte[] o = null;
    private int p = 0;
    private String q = "Success";
    private byte[] B = null;
    private int C = -1;
    private boolean D = false;


    /**
     * Method getCertInfo. Get Cert information
     * 전자서명시 전달된 인증서 정보를 제공한다.
     * @param String infoName (vidRandom 이면 Base64 인코딩하여 반환)
     * @return String
     **/
    public String getCertInfo(String infoName) {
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

        if (infoName.equalsIgnoreCase("vidRandom")) {
            try {
                return a(KSBizBase64.encode(certInfo));
            } catch (KSBizException e) {
                p = e.getErrorCode();
                q = "getCertInfo() : toString failed : " + e.getMessage();
                return "";
            }
        } else {
            try {
                return a(certInfo);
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

        g = h;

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

            bSignedData = KSBizBase64.decode(a(signedData));
        } catch (Exception e) {
            p = -10293;
            q = "getYessignNewVIDValueIDNfromSignedData() : Base64decode failed : " + e.getMessage();
            return "";
        }

        KSBizPkcs7SignedData kspd = new KSBizPkcs7SignedData();

        try {
            kspd.decodeSign(bSignedData);
        } catch (KSBizException e) {

            p = -10294;
            q = "getYessignNewVIDValueIDNfromSignedData() : decodeSign() returned : " + e.getMessage();
            return "";
        }

        try {
            return a(kspd.getyessign_New_VID_VALUE_IDN());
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

        g = h;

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

            bSignedData = KSBizBase64.decode(a(signedData));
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
            System.arraycopy(kspd.getyessign_New_VID_VALUE_Random(), 0, random, 0, KSB_RAND_SIZE);
        } catch (Exception ex) {
            p = -10298;
            q = "getYessignNewVIDValueIDNfromSignedData() : arraycopy failed : " + ex.getMessage();
            return "";
        }

        try {
            return a(KSBizBase64.encode(random));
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
        if (idn.length() > 20) {
            p = -10375;
            q = "verifyIdv() : invalid idn";
            return;
        }

        g = h;

        byte[] bVID = null;
        byte[] bRandom = null;

        // URL-safe base64 normalization and padding of random

        try {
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

            bRandom = KSBizBase64.decode(a(random));
        } catch (Exception e) {
            p = -10068;
            q = "verifyIdv() : Base64decode failed : " + e.getMessage();
            return;
        }

        try {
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
            return a(cert);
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
		    retData = a(cert).replaceAll("\n", "\\\\n");
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "getPemServerCertScript() : toString failed : " + e.getMessage();
            return "";
        }

            String resData = "";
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

        if ((retVal = KSBiz_v2_Native.decodeEnvFile(file, envFile, cert, cert.length, key, key.length, passwd)) < 0) {
            p = retVal;
            q = "decodeEnvFile() : KSB_DeEnvelope_File() returned : " + retVal;
            return;
        }
    }    

}
