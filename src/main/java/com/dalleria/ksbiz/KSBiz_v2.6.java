package com.dalleria.ksbiz;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifier;
import com.dalleria.ksbiz.crypto.KSBizCRLVerifierConf;
import com.dalleria.ksbiz.crypto.KSBizCrlDException;
import com.dalleria.ksbiz.crypto.KSBizIniCr;
import com.dalleria.ksbiz.crypto.KSBizIniRa;
import com.dalleria.ksbiz.crypto.KSBizPem;
import com.dalleria.ksbiz.crypto.KSBizPrivateVerifier;
import com.dalleria.ksbiz.crypto.KSBizRAVerifier;
import com.dalleria.ksbiz.crypto.KSBizRevokedException;
import com.dalleria.ksbiz.crypto.KSBizX509Util;
import com.dalleria.ksbiz.log.KSBizLogger;
import com.dalleria.kscvr.KSLogger;
import com.dalleria.kscvr.KSOcspClient;
import com.dalleria.kscvr.KSOcspProfile;
import com.dalleria.kscvr.KSXmlConfig;
import java.io.Serializable;

public class KSBiz_v2 implements Serializable {
    private byte[] a = null;
    private static boolean e = false;
    // set when a signature has been produced
    private boolean i = false;
    // user UID from the RA verification
    private String l = null;
    // signer certificate
    private byte[] o = null;
    // last error code
    private int p = 0;
    // last error message
    private String q = "Success";
    private byte[] s = null;
    private KSBizIniRa w = null;
    private KSBizIniCr x = null;
    // which status query succeeded: 1 = iniRa, 2 = iniCr
    private int y = 0;
    // which status source was chosen: 1 = iniRa, 2 = iniCr
    private int z = 0;
    // license state; -1 with D false means the license check failed
    private int C = -1;
    private boolean D = false;

    public void verifyPvdConf_env(byte[] certBytes_) {
        this.p = 0;
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdConf_env() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdConf_env() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = a(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : toString failed : " + e.getMessage());
                        return;
                    }
                    KSBizCRLVerifierConf crlV = new KSBizCRLVerifierConf(cert);
                    try {
                        crlV.verifyPVD_env(certBytes_);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : verifyPVD() returned : " + e.getMessage());
                    } catch (KSBizRevokedException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdConf_env() : verifyPVD() returned : " + e.getMessage());
                    }
                }
            } else {
                this.p = -10074;
                this.q = "verifyPvdConf_env() : cert is null";
            }
        } else {
            this.p = -10715;
            this.q = "verifyPvdConf_env() : RSLicense Check is failed";
        }
    }

    public void verifyPvdCRLD(byte[] certBytes_) {
        this.p = 0;
        byte[] ip = new byte[128];
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;
        String crdip = null;
        int crdport = 0;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdCRL() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdCRL() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = a(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdCRL() : toString failed : " + e.getMessage());
                        return;
                    }
                    size = KSBiz_v2_Native.getCRLIp(ip);
                    if (size <= 0) {
                        this.p = size;
                        this.q = ("verifyPvdCRLD() : getCRLIp() returned : " + size);
                    } else {
                        crdip = new String(ip);
                        crdport = KSBiz_v2_Native.getCRLPort();
                        if (crdport < 0) {
                            this.p = crdport;
                            this.q = ("verifyPvdCRLD() : getCRLPort() returned : " + crdport);
                        } else {
                            KSBizCRLVerifier crlV = new KSBizCRLVerifier(cert);
                            try {
                                crlV.verifyPVD(certBytes_, crdip.trim(), crdport);
                            } catch (KSBizException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            } catch (KSBizRevokedException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            } catch (KSBizCrlDException e) {
                                this.p = e.getErrorCode();
                                this.q = ("verifyPvdCRLD() : verifyPVD() returned : " + e.getMessage());
                            }
                        }
                    }
                }
            } else {
                this.p = -10074;
                this.q = "verifyPvdCRLD() : cert is null";
            }
        } else {
            this.p = -10715;
            this.q = "verifyPvdCRLD() : RSLicense Check is failed";
        }
    }

    public void verifyPvdCRLD_Env(byte[] certBytes_) {
        this.p = 0;
        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;
        String crdip = null;
        int crdport = 0;
        String[] parseRet = null;
        if ((this.C == -1) && (!this.D)) {
            this.p = -10715;
            this.q = "verifyPvdCRLD_Env() : RSLicense Check is failed";
        } else if ((certBytes_ == null) || (certBytes_.length == 0)) {
            this.p = -10074;
            this.q = "verifyPvdCRLD_Env() : cert is null";
        } else {
            size = KSBiz_v2_Native.getCertStorePath(env);
            if (size <= 0) {
                this.p = size;
                this.q = ("verifyPvdCRLD_Env() : getCertStorePath() returned : " + size);
            } else {
                certStore = new byte[size];
                try {
                    System.arraycopy(env, 0, certStore, 0, size);
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdCRLD_Env() : arraycopy failed : " + e.getMessage());
                    return;
                }
                try {
                    cert = a(certStore);
                } catch (KSBizException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : toString failed : " + e.getMessage());
                    return;
                }
                String tempcrlstr = System.getenv("KSBIZCONF_CRLDIP");
                parseRet = parseUrl(tempcrlstr);
                crdip = parseRet[0];
                String tempcrlport = System.getenv("KSBIZCONF_CRLDPORT");
                crdport = Integer.parseInt(tempcrlport.trim());
                KSBizCRLVerifier crlV = new KSBizCRLVerifier(cert);
                try {
                    crlV.verifyPVD(certBytes_, crdip, crdport);
                } catch (KSBizException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizCrlDException e) {
                    this.p = e.getErrorCode();
                    this.q = ("verifyPvdCRLD_Env() : verifyPVD() returned : " + e.getMessage());
                }
            }
        }
    }

    public void verifyPvdLocalOCSP(byte[] certBytes_) {
        this.p = 0;

        String xmlConfigFileName = "Config.xml";

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                String rsDir = KSBiz_v2_Native.getksbiz_module_dir(); //rsdir+"conf"+"Config.xml"

                String slash = System.getProperty("file.separator");
                String confDir = rsDir + slash + "conf" + slash + xmlConfigFileName;
                try {
                    KSXmlConfig.read();
                    KSOcspProfile.getCaIp();
                    KSOcspProfile.getCaPort();
                    KSOcspProfile.getTimoutMilisec();
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdLocalOCSP() : arraycopy failed : " + e.getMessage());
                    return;
                }

                try {
                    KSOcspClient ocsp_test = new KSOcspClient(certBytes_);
                    int resultStatus = ocsp_test.doJob();
                    KSLogger.info("resultStatus : " + resultStatus);

                    if (resultStatus == 0) {
                        this.p = 0;
                    } else if (resultStatus == 1) {
                        this.p = -10526;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_CERT_REVOKED");
                    } else if (resultStatus == 5) {
                        this.p = -10501;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_MALFORMEDREQUEST");
                    } else if (resultStatus == 6) {
                        this.p = -10502;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_INTERNALERROR");
                    } else if (resultStatus == 7) {
                        this.p = -10503;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_TRYLATER");
                    } else if (resultStatus == 8) {
                        this.p = -10505;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_SIGREQUIRED");
                    } else if (resultStatus == 9) {
                        this.p = -10506;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_UNAUTHORIZED");
                    } else {
                        this.p = -10450;
                        this.q = ("verifyPvdLocalOCSP() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                    }

                } catch (Exception e) {
                    KSLogger.warning(e);
                    this.p = -10450;
                    this.q = "verifyPvdLocalOCSP() : VERIFYPVD_ARRAYCOPY_ERROR";
                }
            } else {

                this.p = -10074;
                this.q = "verifyPvdLocalOCSP() : cert is null";
            }
        } else {

            this.p = -10715;
            this.q = "verifyPvdLocalOCSP() : RSLicense Check is failed";
        }
    }

    public void verifyPvdLocalOCSP_Env(byte[] certBytes_) {
        this.p = 0;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {

                try {
                    KSXmlConfig.read();
                    KSOcspProfile.getCaIp();
                    KSOcspProfile.getCaPort();
                    KSOcspProfile.getTimoutMilisec();
                } catch (Exception e) {
                    this.p = -10071;
                    this.q = ("verifyPvdLocalOCSP_Env() : arraycopy failed : " + e.getMessage());
                    return;
                }

                int resultStatus;
                try {
                    KSOcspClient ocsp_test = new KSOcspClient(certBytes_);
                    resultStatus = ocsp_test.doJob();
                } catch (Exception e) {
                    KSLogger.warning(e);
                    this.p = -10450;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                    System.out.println("[TEMPLOG]verifyPvdLocalOCSP_Env() FAILED.");
                    return;
                }
                KSLogger.info("resultStatus : " + resultStatus);

                if (resultStatus == 0) {
                    this.p = 0;
                } else if (resultStatus == 1) {
                    this.p = -10526;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_CERT_REVOKED");
                } else if (resultStatus == 5) {
                    this.p = -10501;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_MALFORMEDREQUEST");
                } else if (resultStatus == 6) {
                    this.p = -10502;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_INTERNALERROR");
                } else if (resultStatus == 7) {
                    this.p = -10503;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_TRYLATER");
                } else if (resultStatus == 8) {
                    this.p = -10505;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_SIGREQUIRED");
                } else if (resultStatus == 9) {
                    this.p = -10506;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVD_FAILED_OCSPRESPONSESTATUS_UNAUTHORIZED");
                } else {
                    this.p = -10450;
                    this.q = ("verifyPvdLocalOCSP_Env() : VERIFYPVDLOCALOCSP_OCSPJOB_FAILED");
                }
            } else {

                this.p = -10074;
                this.q = ("verifyPvdLocalOCSP_Env() : cert is null");
            }
        } else {
            this.p = -10715;
            this.q = ("verifyPvdLocalOCSP_Env() : RSLicense Check is failed");
        }
    }

    public void verifyPvdRA(byte[] certBytes_) {
        this.p = 0;

        byte[] env = new byte[512];
        int size = 0;
        byte[] certStore = null;
        String cert = null;

        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0)) {
                size = KSBiz_v2_Native.getCertStorePath(env);
                if (size <= 0) {
                    this.p = size;
                    this.q = ("verifyPvdRA() : getCertStorePath() returned : " + size);
                } else {
                    certStore = new byte[size];
                    try {
                        System.arraycopy(env, 0, certStore, 0, size);
                    } catch (Exception e) {
                        this.p = -10071;
                        this.q = ("verifyPvdRA() : arraycopy failed : " + e.getMessage());
                        return;
                    }
                    try {
                        cert = a(certStore);
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdRA() : toString failed : " + e.getMessage());
                        return;
                    }
                    KSBizRAVerifier crlV = new KSBizRAVerifier(cert);
                    try {
                        crlV.verifyPVD(certBytes_);
                        if (crlV.getRAFlag())
                            this.l = crlV.getUserUid();
                        else
                            this.l = "";
                    } catch (KSBizException e) {
                        this.p = e.getErrorCode();
                        this.q = ("verifyPvdRA() : verifyPVD() returned : " + e.getMessage());
                    }
                }
            } else {
                this.p = -10074;
                this.q = ("verifyPvdRA() : cert is null");
            }
        } else {
            this.p = -10715;
            this.q = ("verifyPvdRA() : RSLicense Check is failed");
        }
    }


    public void verifyPvd_Private(byte[] userCert, byte[] caCert, byte[] crlCert) {
        p = 0;

        if ((C != -1) || (D)) {
            if ((userCert == null) || (userCert.length == 0) || (caCert == null) || (caCert.length == 0) || (crlCert == null) || (crlCert.length == 0)) {
                p = -10430;
                q = ("verifyPvd_Private() : cert is null");
            } else {
                KSBizPrivateVerifier v = new KSBizPrivateVerifier();
                try {
                    v.verifyPVD(userCert, caCert, crlCert);
                } catch (KSBizException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_Private() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_Private() : verifyPVD() returned : " + e.getMessage());
                }
            }
        } else {
            p = -10715;
            q = ("verifyPvd_Private() : RSLicense Check is failed");
        }
    }

    public void verifyPvd_PrivateCA(byte[] userCert, byte[] caCert) {
        p = 0;
        if ((C != -1) || (D)) {
            if ((userCert == null) || (userCert.length == 0) || (caCert == null) || (caCert.length == 0)) {
                p = -10438;
                q = ("verifyPvd_PrivateCA() : cert is null");
            } else {
                KSBizPrivateVerifier v = new KSBizPrivateVerifier();
                try {
                    v.verifyPVD(userCert, caCert);
                } catch (KSBizException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_PrivateCA() : verifyPVD() returned : " + e.getMessage());
                } catch (KSBizRevokedException e) {
                    p = e.getErrorCode();
                    q = ("verifyPvd_PrivateCA() : verifyPVD() returned : " + e.getMessage());
                }
            }
        } else {
            p = -10715;
            q = ("verifyPvd_PrivateCA() : RSLicense Check is failed");
        }
    }

    public void checkCertStatus(String idn, byte[] certBytes_) {
        this.p = 0;
        this.y = 0;
        this.z = 0;
        KSBizLogger.setLog(false);
        if ((this.C != -1) || (this.D)) {
            if ((certBytes_ != null) && (certBytes_.length != 0) && (idn != null) && (idn.length() > 0)) {
                String issuerDN = null;
                KSBizX509Util x509Util = null;
                try {
                    x509Util = new KSBizX509Util(certBytes_);
                    issuerDN = x509Util.getIssuerDn();
                } catch (KSBizException e) {
                    this.p = -10108;
                    this.q = "checkCertStatus() : cert decode fail";
                    return;
                }
                if (issuerDN.indexOf("yessign") > 0) {
                    this.z = 1;
                    this.w = new KSBizIniRa();
                    this.w.checkCertStatus(idn, certBytes_);
                    int ret = this.w.getErrorCode();
                    if (ret < 0) {
                        this.p = ret;
                        this.q = ("checkCertStatus() :iniRa.checkCertStatus returned : " + ret);
                        return;
                    }
                    this.y = 1;
                } else {
                    this.z = 2;
                    this.x = new KSBizIniCr();
                    this.x.checkCertStatus(idn, certBytes_);
                    int ret = this.x.getErrorCode();
                    if (ret < 0) {
                        this.p = ret;
                        this.q = ("checkCertStatus() :iniCr.checkCertStatus returned : " + ret);
                        return;
                    }
                    this.y = 2;
                }
            } else {
                this.p = -10074;
                this.q = ("checkCertStatus() : cert is null");
                return;
            }
        } else {
            this.p = -10715;
            this.q = ("checkCertStatus() : RSLicense Check is failed");
            return;
        }
        KSBizLogger.setLog(false);
    }

    public String getResCertStatus(String cardID) {
        if ((this.C != -1) || (this.D)) {
            String certStatus = "";
            if (this.y == 1) {
                certStatus = this.w.getCertStatusMsg(cardID);
                int ret = this.w.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getResCertStatus() :iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else if (this.y == 2) {
                certStatus = this.x.getCertStatusMsg(cardID);
                int ret = this.x.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getResCertStatus() :this.iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else {
                this.p = -10353;
                this.q = ("getResCertStatus() : viewStatus flag is not setting: ");
                return "";
            }
            return certStatus;
        }
        this.p = -10715;
        this.q = ("getResCertStatus() : RSLicense Check is failed");
        return "";
    }

    public String getCertStatusMsg(String machine) {
        if ((this.C != -1) || (this.D)) {
            String certStatus = "";
            if (this.z == 1) {
                certStatus = this.w.getCertStatusMsg(machine);
                int ret = this.w.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getCertStatusMsg() :iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else if (this.z == 2) {
                certStatus = this.x.getCertStatusMsg(machine);
                int ret = this.x.getErrorCode();
                if (ret < 0) {
                    this.p = ret;
                    this.q = ("getCertStatusMsg() :this.iniRa.getCertStatusMsg returned : " + ret);
                    return "";
                }
            } else {
                this.p = -10353;
                this.q = ("getCertStatusMsg() : viewStatus flag is not setting: ");
                return "";
            }
            return certStatus;
        }
        this.p = -10715;
        this.q = ("getCertStatusMsg() : RSLicense Check is failed");
        return "";
    }

    public byte[] getSignedCert() {
        this.p = 0;
        if ((this.C != -1) || (this.D)) {
            if (!this.i) {
                this.p = -10083;
                this.q = ("getSignedCert() : signflag is false");
                return "".getBytes();
            }
            if ((this.o == null) || (this.o.length == 0)) {
                this.p = -10072;
                this.q = ("getSignedCert() : cert is null");
                return "".getBytes();
            }
        } else {
            this.p = -10715;
            this.q = ("getSignedCert() : RSLicense Check is failed");
            return null;
        }
        return this.o;
    }

    public String getSignedPemCert() {
        this.p = 0;
        if ((this.C != -1) || (this.D)) {
            if (!this.i) {
                this.p = -10083;
                this.q = ("getSignedPemCert() : signflag is false");
                return "";
            }
            if ((this.o != null) && (this.o.length != 0)) {
                try {
                    return KSBizPem.encode("CERTIFICATE", this.o);
                } catch (KSBizException e) {
                    this.p = -10082;
                    this.q = ("getSignedPemCert() : pemencode failed");
                }
            } else {
                this.p = -10073;
                this.q = ("getSignedPemCert() : cert is null");
                return "";
            }
        } else {
            this.p = -10715;
            this.q = ("getSignedPemCert() : RSLicense Check is failed");
            return "";
        }
        return "";
    }

    public String getUserID() {
        this.p = 0;
        String uid = null;
        if (this.l == null) {
            this.p = -10305;
            this.q = "getUserID() : UID is null";
            return "";
        }
        uid = this.l;
        return uid;
    }

}
