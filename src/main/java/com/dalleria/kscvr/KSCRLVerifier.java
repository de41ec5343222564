package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * CRL Verifier
 * 
 * 
 */
public class KSCRLVerifier {
    private String baseUrl = null;   // Certificate + CRL

    private String caDir = null;
    private String rootDir = null;

    private X509Certificate cert = null;

    private byte[] caCertDer = null;
    private byte[] rootCertDer = null;
    private byte[] crlDer = null;

    private byte[] caAuthKeyId = null;

    /**
     * for ASN1 Verifier
     */
    private KSX509Util certUtil = null;
    private KSX509Util caUtil = null;
    private KSX509Util rootUtil = null;

    /**
     * for CRL Verifier
     */
    private String crlDp = null;
    private String crlDir = null;

    private String caSubjectDn = null;
    private String caIssuerDn = null;

    /**
     * Constructor
     * 
     * @param baseDir CRL Path
     */
    public KSCRLVerifier(String baseDir) {
        this.baseUrl = baseDir;
        this.caDir = baseDir + "/ca/";
        this.rootDir = baseDir + "/root/";
    }

    /**
     * This function checks the certificate's validity, its CRL status and the
     * signatures of its CA and root CA certificates.
     * 
     * @param cert certificate (DER)
     * @return 0 if the certificate is revoked, otherwise 1
     * @throws KSException KSException
     */
    public int verifyPVD(byte[] cert) throws KSException {
        boolean result;
        int revokeResult;
        try {
            /**
             * Cert Check
             */
            ByteArrayInputStream inStream = new ByteArrayInputStream(cert);
            CertificateFactory cf = CertificateFactory.getInstance("X509");
            this.cert = (X509Certificate)cf.generateCertificate(inStream);

            /**
             * ASN1 Check
             */
            certUtil = new KSX509Util(cert);

            /**
             * Check Certificate's Expired time
             */
            checkExpiredTime();
            
            /**
             * Path Construction
             * - CRL of the user certificate
             */
            pathConstruction();

            /**
             * Search CA Certificate
             */
            searchCaCert();

            /**
             * Search Root CA Certificate
             */
            searchRootCert();

            /**
             * Check CRL
             */
            revokeResult = checkCrl();
        } catch (CertificateException e) {
            e.printStackTrace();
            throw new KSException("CertificateException occured : " + e.getMessage());
        } catch (NamingException e) {
            e.printStackTrace();
            throw new KSException("NamingException occured : " + e.getMessage());
        } catch (CRLException e) {
            e.printStackTrace();
            throw new KSException("CRLException occured : " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new KSException("IOException occured : " + e.getMessage());
        }
	/**
         * verify CA Signature
         */
        result = verifySignature(certUtil, caUtil);
	if (result == false) {
            throw new KSException("invalid ca signature");
	}

        /**
         * verify RootCA Signature
         */
        result = verifySignature(caUtil, rootUtil);
	if (result == false) {
            throw new KSException("invalid rootCA signature");
	}

        return revokeResult;
    }

    /**
     * This function get CRL DP String for CRL verifying
     * 
     * @return crlDistributionPoint
     * @throws KSException KSException
     */
    public String getCrlDistributionPoint() throws KSException {
        return certUtil.getCrlDpStr();
    }

    /**
     * This function verifies the signature.
     * 
     * @param corp KSX509Util of certificate
     * @param issuer KSX509Util of Issuer certificate
     * @return Result (true or false)
     * @throws KSException KSException
     */
    private static boolean verifySignature(KSX509Util corp, KSX509Util issuer) throws KSException {
        KSPkcs1 pkcs1;
	if (corp == null) {
	    throw new KSException("user cert is null");
	}
	if (issuer == null) {
	    throw new KSException("issuer cert is null");
	}
        pkcs1 = new KSPkcs1();
        return pkcs1.verifySign(issuer, corp.getTbsCertficate(), corp.getSignatureValue());
    }

    /**
     * This function check Certificate Expired Time
     * 
     * @throws KSException KSException
     */
    public void checkExpiredTime() throws KSException {
        Date from = cert.getNotAfter();       // The date and time after which a certificate is not valid
        long ms = from.getTime();
        long diff = ms - System.currentTimeMillis();
        if (diff < 0) {
            throw new KSException("Certificate Expired");
        }
    }

    /**
     * This function get path construction
     * 
     * @throws IOException IOException
     * @throws NamingException NamingException
     * @throws KSException KSException
     */
    public void pathConstruction() throws IOException, NamingException, KSException {
        KSSha1 sha1;
        byte[] sha1b;
        String sha1Str;
        String lastStr;
        File dirObj;
        File[] crlList;

        crlDp = getCrlDistributionPoint();
        sha1 = new KSSha1();
        sha1b = sha1.digest(crlDp.getBytes());
        sha1Str = KSHex.encodeLower(sha1b);

        lastStr = baseUrl.substring(baseUrl.length()-1, baseUrl.length());
        if (!lastStr.equals("/")) baseUrl += "/";

        crlDir = baseUrl + "crl/" + sha1Str + "/";

        dirObj = new File(crlDir);

        if (!dirObj.exists()) {
            crlDer = downloadCrl(crlDp);
            dirObj.mkdirs();
            KSBizUtil.saveFile(crlDir+"cert.crl", crlDer);
        } else {
            crlList = dirObj.listFiles(new FileFilter() {
                public final boolean accept(File path) {
                    return path.getName().endsWith(".crl");
                }
            });

            int fileLength = crlList == null ? 0 : crlList.length;
            for (int i=0;i<fileLength;i++) {
                File file = crlList[i];
                if (file != null) {
                    crlDer = KSBizUtil.readFile(file.getAbsolutePath());
                }
            }
        }
    }

    /**
     * This function search CA Certificate
     * 
     * @throws IOException IOException
     * @throws NamingException NamingException
     * @throws KSException KSException
     */
    public void searchCaCert() throws IOException, NamingException, KSException {
        String issuerDn = certUtil.getIssuerDn();
        byte[] authKey = certUtil.getAuthKeyIdentifier();

        KSFileListExporter export = new KSFileListExporter();
        int fileCount = export.getFileCount(new File(caDir), issuerDn, authKey);

        String crlDp2;
        String sha1Str;
	File dirObj;
        byte caCertSha1[];
        KSSha1 sha1;

        if (fileCount > 0) {
            caCertDer = new byte[export.caCertDer.length];
            System.arraycopy(export.caCertDer, 0, caCertDer, 0, export.caCertDer.length);
            setCaCertInfo();
        } else {
            crlDp2 = crlDp.substring(0, crlDp.lastIndexOf("/")+1);
            caCertDer = downloadCaCert(crlDp2+issuerDn);
            setCaCertInfo();
            
            sha1 = new KSSha1();
            caCertSha1 = sha1.digest(caSubjectDn.getBytes());
            sha1Str = KSHex.encodeLower(caCertSha1);
            caDir = caDir + sha1Str;

            dirObj = new File(caDir);
            dirObj.mkdir();
	    KSBizUtil.saveFile(caDir+"/cert.der", caCertDer);
        }
    }

    /**
     * This function initialize CA Certificate Info - KSX509Util
     * 
     * @throws IOException IOException
     * @throws KSException KSException
     */
    public void setCaCertInfo() throws IOException, KSException {
        caUtil = new KSX509Util(caCertDer);
        caSubjectDn = caUtil.getSubjectDn();
        caIssuerDn = caUtil.getIssuerDn();
        caAuthKeyId = caUtil.getAuthKeyIdentifier();
    }

    /**
     * This function search Root CA Certificate
     * 
     * @throws IOException IOException
     * @throws KSException KSException
     */
    public void searchRootCert() throws IOException, KSException {
        KSFileListExporter export = new KSFileListExporter();
        int fileCount = export.getFileCount(new File(rootDir), caIssuerDn, caAuthKeyId);

        if (fileCount > 0) {
            rootCertDer = new byte[export.caCertDer.length];
            System.arraycopy(export.caCertDer, 0, rootCertDer, 0, export.caCertDer.length);
            rootUtil = new KSX509Util(rootCertDer);
        }
    }

    /**
     * This function check CRL Revoked
     * 
     * @throws IOException IOException
     * @throws CertificateException CertificateException
     * @throws CRLException CRLException
     * @throws NamingException NamingException
     * @throws KSException KSException
     */
    public int checkCrl() throws IOException, CertificateException, CRLException, NamingException, KSException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream inStream = new ByteArrayInputStream(crlDer);
        X509CRL crl = (X509CRL) cf.generateCRL(inStream);

        /**
         * Check CRL Expired Time
         * - if expired : verify again
         */
        Date from = crl.getNextUpdate();      // The date and time after which a certificate is not valid
        long ms = from.getTime();
        long diff = ms - System.currentTimeMillis();
        if (diff < 0) {
            crlDer = downloadCrl(crlDp);
            KSBizUtil.saveFile(crlDir+"cert.crl", crlDer);
            crl = (X509CRL) cf.generateCRL(new ByteArrayInputStream(crlDer));
        }

        crl.getEncoded();
        inStream.close();

        if (!new KSPkcs1(crl.getSigAlgName().equalsIgnoreCase("SHA1withRSA") ? KSPkcs1.DIGEST_SHA1 : KSPkcs1.DIGEST_SHA2).verifySign(caUtil, crl.getTBSCertList(), crl.getSignature())) {
            throw new KSException("invalid crl signature");
        }

        if (crl.isRevoked(cert)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * This function download CRL Certificate
     * 
     * @return CRL Certificate(DER)
     * @throws IOException IOException
     * @throws NamingException NamingException
     * @throws KSException KSException
     */
    public byte[] downloadCrl(String ldapPath) throws IOException, NamingException, KSException {
        return download(ldapPath, "certificateRevocationList", "");
    }

    /**
     * This function download CA Certificate
     * 
     * @return CA Certificate(DER)
     * @throws IOException IOException
     * @throws NamingException NamingException
     * @throws KSException KSException
     */
    public byte[] downloadCaCert(String ldapPath) throws IOException, NamingException, KSException {
        return download(ldapPath, "cACertificate", ldapPath);
    }

    /**
     * This function download by LDAP
     * 
     * @return binary data download
     * @throws IOException IOException
     * @throws NamingException NamingException
     * @throws KSException KSException 
     */
    public byte[] download(String ldapPath, String attrStr, String nameStr) throws IOException, NamingException, KSException {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldapPath);
        env.put(Context.SECURITY_AUTHENTICATION, "none");

        DirContext ctx = new InitialDirContext(env);

        Attributes attrs = ctx.getAttributes(nameStr);
        Attribute attr = attrs.get(attrStr);

        Object o = attr.get();
        return (byte[]) o;
    }
}
