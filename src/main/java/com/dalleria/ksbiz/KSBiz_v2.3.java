package com.dalleria.ksbiz;

import com.dalleria.ksbiz.crypto.KSBizBase64;
import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizPkcs7;
import com.dalleria.ksbiz.crypto.KSBizPkcs7SignedData;
import com.dalleria.ksbiz.log.KSBizLogger;
import java.io.Serializable;

public class KSBiz_v2 implements Serializable {

    private byte[] a = null;

    private static boolean e = false;

    private boolean g = true;

    private boolean h = false;

    private boolean i = false;

    private String k = null;

    private byte[] m = null;

    private byte[] n = null;

    private byte[] o = null;

    private int p = 0;

    private String q = "Success";

    private String A = null;

    private byte[] B = null;
    private int C = -1;

    private boolean D = false;

    public String removeContentType(String cert) {
        byte[] results = null;
        KSBizPkcs7 pkcs = null;
        this.p = 0;
        if (cert != null && cert.length() != 0) {
            byte[] byteCert = (byte[]) null;
            try {
                byteCert = KSBizBase64.decode(cert);
            } catch (Exception ex) {
                this.p = -10356;
                this.q = "removeContentType() : Base64decode failed : " + ex.getMessage();
                return "";
            }
            byte[] contentInfo = null;
            pkcs = new KSBizPkcs7();
            try {
                pkcs.dContentInfo(byteCert, KSBizOid.pkcs7SignedData);
                contentInfo = pkcs.getContent();
            } catch (KSBizException ke) {
                this.p = -10358;
                this.q = "removeContentType() : decontentinfo failed";
                return "";
            }
            if (contentInfo != null && contentInfo.length != 0) {
                try {
                    results = KSBizBase64.encode(contentInfo);
                } catch (Exception e) {
                    this.p = -10359;
                    this.q = "removeContentType() : base64encode failed" + e.getMessage();
                    return "";
                }
                return new String(results);
            }
            this.p = -10357;
            this.q = "removeContentType() : contentinfo is null";
            return "";
        }
        this.p = -10355;
        this.q = "removeContentType() : cert is null";
        return "";
    }
    
    public void verify(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (signed != null && signed.length() != 0) {
            this.g = this.h;
            byte[] signedData = (byte[]) null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(a(signed));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] content = new byte[signedData.length];
            if ((retCode = KSBiz_v2_Native.verify(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                this.m = temp;
                String dummy = null;
                try {
                    dummy = a(a(temp));
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify() :  urldecoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify() : arraycopy failed : " + ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify() : decodeSign() returned : " + ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            this.A = ksbizTmp.getSigningTime();

            KSBizLogger.log("[DALLERIA] get cert from signedData");
            int verifyOpt = 0;
            if ((verifyOpt = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
                this.p = verifyOpt;
                this.q = "verify() : getCertValidityOpt() returned : " + verifyOpt;
                return;
            }
            KSBizLogger.log("[DALLERIA] verifyOpt : " + verifyOpt);
            
            String oid = this.getCertInfo(107);
            if (this.getErrorCode() < 0) {
                this.p = -10441;
                this.q = "verify() : getCertInfo(KSBizCertInfo.OID) returned : " + this.getErrorMsg();
                return;
            }
            KSBizLogger.log("[DALLERIA] verify Cert OID : " + oid);
            
            // certificates with these policy OIDs use their own validity option
            if (oid.equals("1.2.410.200005.1.1.1.10") ||
                    oid.equals("1.2.410.200005.1.1.8.11") ||
                    oid.equals("1.2.410.200005.1.1.8.12") ||
                    oid.equals("1.2.410.200005.1.1.8.13") ||
                    oid.equals("1.2.410.200005.1.1.6.10")) {
                int yesVerifyOpt = 0;
                if ((yesVerifyOpt = KSBiz_v2_Native.getCertValidityOpt_yessignFinance()) < 0) {
                    this.p = yesVerifyOpt;
                    this.q = "verify() : getCertValidityOpt_yessignFinance() returned : " + yesVerifyOpt;
                    return;
                }
                
                if (yesVerifyOpt == 1) {
                    this.verifyPvdCRL(this.o);
                    if (this.p < 0)
                        return;                 
                } else if (yesVerifyOpt == 2) {
                    this.verifyPvdOCSP(this.o);
                    if (this.p < 0)
                        return;                    
                } else if(yesVerifyOpt == 3) {
                    
                    this.verifyPvdCRLD(this.o);
                    if (this.p < 0)
                        return;
                    
                }
                
            } else {
                
                if (verifyOpt == 1) {
                    this.verifyPvdCRL(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 2) {
                    this.verifyPvdOCSP(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 3) {
                    this.verifyPvdRA(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 4) {
                    this.verifyPvdCRLD(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 5) {
                    this.verifyPvdConf(this.o);
                    if (this.p < 0)
                        return;
                } else if (verifyOpt == 6) {
                    this.verifyPvdLocalOCSP(this.o);
                    if (this.p < 0)
                        return;
                }
                
            }
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify() : input is null";
        }
    }
    
    
    public void verify(String signed, String content) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify() : RSLicense Check is failed";
                return;
            } 
        
        if (signed != null && signed.length() != 0) {
            this.g = this.h;
            byte[] signedData = (byte[]) null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(a(signed));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify() : Base64decode failed : " +
                ex.getMessage();
                return;
            }       
            
            
            byte[] original = content.getBytes();
            byte[] recv = new byte[signedData.length];
            
            if ((retCode = KSBiz_v2_Native.verifywithNoContent(signedData,signedData.length, original, original.length)) < 0) {
                this.p = retCode;
                this.q = "verify() : KSB_SignVerifywithNoContent() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(recv, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify() :  arraycopy failed : " +
                    ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = a(a(temp));
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify() :  urldecoding failed : " +
                    ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify() : arraycopy failed : " +
                ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify() : decodeSign_NoContent() returned : " + ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            
            KSBizLogger.log("[DALLERIA] get cert from signedData");
            int verifyOpt = 0;
            if ((verifyOpt = KSBiz_v2_Native.getCertValidityOpt()) < 0) {
                this.p = verifyOpt;
                this.q = "verify() : getCertValidityOpt() returned : " + verifyOpt;
                return;
            }
            KSBizLogger.log("[DALLERIA] verifyOpt : " + verifyOpt);

            if (verifyOpt == 1) {
                this.verifyPvdCRL(this.o);
                if (this.p < 0)
                    return;
            } else if (verifyOpt == 2) {
                this.verifyPvdOCSP(this.o);
                if (this.p < 0)
                    return;
            } else if (verifyOpt == 3) { 
                this.verifyPvdRA(this.o);
                if (this.p < 0)
                    return; 
            } else if (verifyOpt == 4) { 
                this.verifyPvdCRLD(this.o);
                if (this.p < 0)
                    return;               
            } else if (verifyOpt == 5) { 
                this.verifyPvdConf(this.o);
                if (this.p < 0)
                    return;               
            }
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify() : input is null";
        }
    }
    
    public void verify(byte[] signed) {
        byte[] encoded = null;
        this.p = 0;
        try {
            encoded = KSBizBase64.encode(signed);
        } catch (Exception ex) {
            this.p = -10309;
            this.q = "verify() : Base64encode failed : " + ex.getMessage();
            return;
        }
        this.verify(new String(encoded));
    }

    public void verifym(String signed) {
        int ret = 0;
        p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verifym() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            this.g = this.h;
            byte[] decoded = (byte[]) null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }

                int m = signed.length();

                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }

                decoded = KSBizBase64.decode(a(signed));
            } catch (Exception ex) {
                this.p = -10078;
                this.q = "verifym() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] tmp = new byte[decoded.length];
            if ((ret = KSBiz_v2_Native.verify(tmp, decoded,decoded.length)) < 0) {
                this.p = ret;
                this.q = "verifym() : KSB_SignVerify() returned : " + ret;
                return;
            }

            if (ret > 0) {
                byte[] vec = new byte[ret];

                try {
                    System.arraycopy(tmp, 0, vec, 0, vec.length);
                } catch (Exception ex) {
                    this.p = -10080;
                    this.q = "verifym() : arraycopy failed : " + ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = a(a(vec));
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verifym() : decoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (ret == 0) {
                this.k = "";
            }
            this.n = new byte[decoded.length];
            try {
                System.arraycopy(decoded, 0, this.n, 0,
                        this.n.length);
            } catch (Exception ex) {
                this.p = -10080;
                this.q = "verifym() : arraycopy failed : " +
                ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();
            try {
                ksbizTmp.decodeSign(decoded);
            } catch (KSBizException ke) {
                this.p = -10079;
                this.q = "verifym() : decodeSign() returned : " +
                ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            this.A = ksbizTmp.getSigningTime();
            this.i = true;
        } else {
            this.p = -10077;
            this.q = "verifym() : input is null";
        }
    }

    public void verify_prv(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify_prv() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            this.g = this.h;
            byte[] signedData = (byte[]) null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(a(signed));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify_prv() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] content = new byte[signedData.length];
            if ((retCode = KSBiz_v2_Native.verify(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify_prv() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify_prv OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify_prv() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                String dummy = null;
                try {
                    dummy = a(a(temp));
                } catch (KSBizException ke) {
                    this.p = ke.getErrorCode();
                    this.q = "verify_prv() :  urldecoding failed : " + ke.getMessage();
                    return;
                }
                this.k = dummy;
            } else if (retCode == 0) {
                this.k = "";
            }
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify_prv() : arraycopy failed : " + ex.getMessage();
                return;
            }
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();

            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify_prv() : decodeSign() returned : " + ke.getMessage();
                return;
            }
            this.o = ksbizTmp.getSignerCert();
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify_prv() : input is null";
        }
    }

    public void verify_PDF_PSS(String signed) {
        int retCode = 0;
        this.p = 0;
        this.i = false;
        if (this.C == -1)
            if (!this.D) {
                this.p = -10715;
                this.q = "verify_PDF_PSS() : RSLicense Check is failed";
                return;
            } 
        if (signed != null && signed.length() != 0) {
            this.g = this.h;
            byte[] signedData = (byte[]) null;
            try {
                // URL-safe Base64 alphabet to the standard one, then restore the padding
                if ((signed.indexOf('-') != -1) || (signed.indexOf('_') != -1)) {
                    signed = signed.replaceAll("-", "+").replaceAll("_", "/");
                }
                int m = signed.length();
                if (m % 4 == 1) {
                    signed = signed.concat("===");
                } else if (m % 4 == 2) {
                    signed = signed.concat("==");
                } else if (m % 4 == 3) {
                    signed = signed.concat("=");
                }
                signedData = KSBizBase64.decode(a(signed));
            } catch (Exception ex) {
                this.p = -10081;
                this.q = "verify_PDF_PSS() : Base64decode failed : " + ex.getMessage();
                return;
            }
            byte[] content = new byte[signedData.length];
            if ((retCode = KSBiz_v2_Native.verify_PDF_PSS(content, signedData,signedData.length)) < 0) {
                this.p = retCode;
                this.q = "verify_PDF_PSS() : KSB_SignVerify() returned : " + retCode;
                return;
            }
            KSBizLogger.log("[DALLERIA] verify_PDF_PSS OK -  signedData");
            if (retCode > 0) {
                byte[] temp = new byte[retCode];
                try {
                    System.arraycopy(content, 0, temp, 0, temp.length);
                } catch (Exception ex) {
                    this.p = -10060;
                    this.q = "verify_PDF_PSS() :  arraycopy failed : " + ex.getMessage();
                    return;
                }
                this.B = temp;
            }
            this.n = new byte[signedData.length];
            try {
                System.arraycopy(signedData, 0, this.n, 0, this.n.length);
            } catch (Exception ex) {
                this.p = -10060;
                this.q = "verify_PDF_PSS() : arraycopy failed : " + ex.getMessage();
                return;
            }
            
            KSBizPkcs7SignedData ksbizTmp = new KSBizPkcs7SignedData();

            try {
                ksbizTmp.decodeSign(signedData);
            } catch (KSBizException ke) {
                this.p = -10069;
                this.q = "verify_PDF_PSS() : decodeSign() returned : " + ke.getMessage();
                return;
            }

            this.o = ksbizTmp.getSignerCert();
            this.i = true;
        } else {
            this.p = -10009;
            this.q = "verify_PDF_PSS() : input is null";
        }
    }
}
