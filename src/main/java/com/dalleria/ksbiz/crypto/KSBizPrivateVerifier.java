/*
 * Validates a three-level certificate chain, from end entity to CA to root, or only CA to root. It
 * parses each certificate into a field and checks the expiry of the lowest certificate. It then
 * verifies each RSA signature against the issuer's key. Each failure throws KSBizException with
 * its own numeric code, and success returns -1. The expiry methods read fields set by verifyPVD,
 * so they work only after a verifyPVD call has parsed the certificates.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class KSBizPrivateVerifier {
    private KSBizX509Util eeCert = null;
    private KSBizX509Util caCert = null;
    private KSBizX509Util rootCert = null;

    public KSBizPrivateVerifier(String srcPath) {
    }

    public KSBizPrivateVerifier() {

    }

    /**
     * Verifies the certificate path user - CA - RootCA.
     *
     * @param UserCert      user Cert Binary
     * @param CACert        CA Cert Binary
     * @param RootCACert    RootCA Cert Binary
     * @throws KSBizException Error Code
     */
    public int verifyPVD(byte[] UserCert, byte[] CACert, byte[] RootCACert) throws KSBizException, KSBizRevokedException {
        try {
            // Each certificate gets its own parse error code (-10431, -10432, -10433), so the code
            // shows which certificate was malformed.
            eeCert = new KSBizX509Util(UserCert);
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10431);
        }

        try {
            caCert = new KSBizX509Util(CACert);
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10432);
        }

        try {
            rootCert = new KSBizX509Util(RootCACert);
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10433);
        }

        KSBizLogger.log("[DALLERIA] 1. Expire time checking...");
        try {
            // Only the end-entity certificate's expiry is checked on this path; the CA and root
            // are checked only for their signatures.
            checkExpiredTime();
        } catch (Exception e) {
        	KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10434);
        }

        KSBizLogger.log("[DALLERIA] 2. checkCertChain(EE-CA)...");

        // A false result, meaning the signature did not match, is reported as -10435. An exception
        // during verification arrives as -10247 from verifyIssuerSignature.
        if (!verifyIssuerSignature(eeCert, caCert)) {
            throw new KSBizException("invalid EE-CA signature", -10435);  // Invalid EE-CA signature
        }
        KSBizLogger.log("[DALLERIA] 3. checkCertChain(CA-RootCA)...");

        if (!verifyIssuerSignature(caCert, rootCert)) {
            throw new KSBizException("invalid CA-RootCA signature", -10436);
        }
        KSBizLogger.log("[DALLERIA] Path validation OK.");
        return -1;
    }

    public int verifyPVD(byte[] caCert, byte[] rootCert) throws KSBizException, KSBizRevokedException {
        try {
            this.caCert = new KSBizX509Util(caCert);
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10432);
        }

        try {
            this.rootCert = new KSBizX509Util(rootCert);
        } catch (KSBizException e) {
        	KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10433);
        }

        try {
            // On this path the CA's expiry is checked, with its own code, -10437.
            checkExpiredTime_CA();
        } catch (Exception e) {
        	KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10437);
        }

        if (!verifyIssuerSignature(this.caCert, this.rootCert)) {
            throw new KSBizException("invalid CA-RootCA signature", -10436);
        }
        KSBizLogger.log("[DALLERIA] Path validation OK.");
        return -1;
    }


    private static boolean verifyIssuerSignature(KSBizX509Util eeCert, KSBizX509Util parentCert) throws KSBizException {

        if (eeCert == null) {
            throw new KSBizException("user cert is null", -10248);
        }

        if (parentCert == null) {
            throw new KSBizException("issuer cert is null", -10248);
        }

        // 1: SHA1 with RSA, 2: SHA256 with RSA
        int signAlgo;
        // Only "sha1RSA", in any letter case, selects SHA-1. Every other signature algorithm name
        // is verified as SHA-256 with RSA.
        String algo = eeCert.signatureAlgorithm;
        if (algo.equalsIgnoreCase("sha1RSA")) {
            signAlgo = 1;
        } else {
            signAlgo = 2;
        }

        KSBizPkcs1 rsa = new KSBizPkcs1(signAlgo);

        try {
            // The child's TBS bytes and signature are checked against the parent's key. Any
            // exception becomes -10247, but a plain mismatch returns false.
            return rsa.verifySign(parentCert, eeCert.getTbsCertficate(), eeCert.getSignatureValue());
        } catch (Exception e) {
            throw new KSBizException("issuer signature verify fail", -10247);
        }
    }

    public void checkExpiredTime() throws KSBizException {
        String formatType = "yyyyMMddHHmmss";
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat cDate = new SimpleDateFormat(formatType);
        cDate.setTimeZone(tz);

        // eeCert is null until the three-certificate verifyPVD has parsed it.
        Date endTime = eeCert.getNotAfter2();

        Calendar certDate = GregorianCalendar.getInstance(tz);
        certDate.setTime(endTime);

        // With the fixed-width yyyyMMddHHmmss pattern, numeric order matches time order, because
        // the year takes the leading digits. Milliseconds are dropped.
        long certTime = Long.parseLong(cDate.format(certDate.getTime()));

        // Both times are formatted in the same zone, so the comparison does not depend on the
        // JVM's default time zone.
        Calendar currentDate = GregorianCalendar.getInstance(tz);
        long curTime = Long.parseLong(cDate.format(currentDate.getTime()));

        // The check is strict, so a certificate is still accepted during the very second of its
        // notAfter.
        if (certTime < curTime) {
            throw new KSBizException("Certificate Expired");
        }
    }

    public void checkExpiredTime_CA() throws KSBizException {
        String formatType = "yyyyMMddHHmmss";
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat cDate = new SimpleDateFormat(formatType);
        cDate.setTimeZone(tz);

        // caCert is set by either verifyPVD overload before this method runs.
        Date endTime = caCert.getNotAfter2();

        Calendar certDate = GregorianCalendar.getInstance(tz);
        certDate.setTime(endTime);

        long certTime = Long.parseLong(cDate.format(certDate.getTime()));

        Calendar currentDate = GregorianCalendar.getInstance(tz);
        long curTime = Long.parseLong(cDate.format(currentDate.getTime()));

        if (certTime < curTime) {
            throw new KSBizException("Certificate Expired");
        }
    }
}
