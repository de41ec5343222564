package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifier;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifierConf;
import com.dalleria.ksbiz.crypto.KSBizHex;
import com.dalleria.ksbiz.crypto.KSBizOCSPVerifier;
import com.dalleria.ksbiz.crypto.KSBizPem;
import com.dalleria.ksbiz.crypto.KSBizRevokedException;
import com.dalleria.ksbiz.log.KSBizDebug;
import com.dalleria.ksbiz.util.KSBizHexConvert;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

public class KSBiz_v2 implements Serializable {

    private byte[] a = null;

    private static boolean e = false;

    private boolean g = true;

    private boolean h = false;

    private boolean i = false;

    private String k = null;

    private byte[] o = null;

    private int p = 0;

    private String q = "Success";

    private byte[] s = null;

    private int C = -1;

    private boolean D = false;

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

        g = h;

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

        g = h;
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
        byte[] inputSet = KSBizHex.decode(data);
        KSBizDebug.printHex("inputSet", inputSet);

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

    public String makePDFauthAttr(byte[] inputSet, String signId) {

        p = 0;
        int ret;

        if ((C == -1) && (D != true)) {
            p = -10715;
            q = "makePDFauthAttr() : RSLicense Check is failed";
            return "";
        }

        if (inputSet == null || inputSet.length != 32 || signId == null || signId.length() != 14) {
            p = -10439;
            q = "makePDFauthAttr() : input is null";
            return "";
        }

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

        return KSBizHexConvert.bytesToHex(PDFattr);
    }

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

        return KSBizHexConvert.bytesToHex(PDFattr);
    }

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

        ret = KSBiz_v2_Native.getOCSPIp(ocspIP);
        if (ret <= 0) {
            p = ret;
            q = "verifyPvdOCSP() : getOCSPIp() returned : " + ret;
            return;
        }

        String ip = new String(ocspIP);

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
            certState = kv.verifyPVD(certD, ip, port);

        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdOCSP() : verifyPVD() returned : " + e.getMessage();
            return -1;

        }

        return certState;
    }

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
        String[] urlParts = parseUrl(sURL);
        String ip = urlParts[0];

        String port_str = System.getenv("KSBIZCONF_OCSPDPORT");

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
            strStorePath = a(storePath);
        } catch (KSBizException e) {
            p = e.getErrorCode();
            q = "verifyPvdCRL() : toString failed : " + e.getMessage();
            return;
        }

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
            strStorePath = a(storePath);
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

}
