/*
 * Decides whether an X.509 user certificate may be accepted by checking its validity window and
 * then its revocation status, either against a CRL or through a remote CRL daemon reached over a
 * TCP socket. The one-argument verifyPVD parses the certificate into userCert and runs the time
 * checks. It then either reads a cached CRL from disk (option 3) or builds the CRL cache folder,
 * finds or downloads the CA and root certificates, checks the CRL and verifies the user-CA and
 * CA-root signatures. The steps share state through instance fields: crlDp, crlPath and crlDer
 * come from path construction, caCert and caIssuerDn from searchCaCert, and rootCert from
 * searchRootCert, so they must run in the order verifyPVD uses. CRLs and CA certificates are
 * fetched as binary attributes over anonymous LDAP, and errors are rethrown as KSBizException with
 * negative codes.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.KSBiz_v2_Native;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * An instance keeps paths and parsed certificates between calls; pathConstruction may append '/'
 * to basePath and searchCaCert may append a hash to caDir, so later calls on the same instance
 * start from those changed values.
 */
public class KSBizCRLVerifier
{

    private String  basePath = null; // 인증서 경로
    private String  caDir = null; // ca 인증서 경로
    private String  rootDir = null; // 루트 인증서 경로

    /**
     * Raw DER bytes; crlDer is filled by pathConstruction or pathConstruction_offline and may be
     * replaced in checkCrl when the cached CRL is past its next update.
     */
    private byte[] caCertDer = null;
    private byte[] rootCertDer = null;
    private byte[] crlDer = null;
    /**
     * Authority key identifier of the CA certificate, set by setCaCertInfo; with caIssuerDn it
     * selects the matching root file in searchRootCert.
     */
    private byte[] caAuthKeyId = null;

    /**
     * userCert is replaced at the start of each verifyPVD; rootCert stays null when no matching
     * file is found in rootDir.
     */
    private KSBizX509Util userCert = null;
    private KSBizX509Util caCert = null;
    private KSBizX509Util rootCert = null;

    /**
     * The SHA-1 hex of this string names the CRL cache folder, and its text up to the last '/' is
     * reused as the LDAP URL for CA downloads.
     */
    private String  crlDp = null; // crldp
    private String  crlPath = null; // crl path
    /**
     * caSubjectDn names the folder for a downloaded CA certificate; caIssuerDn is the key used to
     * find the root certificate.
     */
    private String  caSubjectDn = null;
    private String  caIssuerDn = null;

    /**
     * Read from native options at the start of each verification; in pathConstruction any value
     * other than 0 to 3 still reads an existing cache but saves nothing after a download.
     */
    private int     crlCacheOption = 0;
    /*---
    0: CRL Download 후 Save
    1: CRL Download 후 Save (폴더 생성 실패 시 crl 폴더 삭제 후 재생성)
    2: CRL Download만 수행
    3: Offline CRL
     -*/
    private int ldapTimeout = 0;

    // basePath 아래의 ca, root, crl 폴더 사용
    public KSBizCRLVerifier(String pathInput)
    {
        // caDir and rootDir are fixed here with a trailing '/'; basePath itself is only given a
        // trailing '/' later, during path construction.
        this.basePath = pathInput;
        this.caDir = pathInput + "/ca/";
        this.rootDir = pathInput + "/root/";
    }

    // CRLD 사용 시
    public KSBizCRLVerifier()
    {
        // nothing to do!
    }

    /**
     * Returns 1 when every check passes; each failing step is logged and rethrown with its own
     * negative code, and a non-1 revocation result is turned into a thrown KSBizRevokedException
     * instead of being returned.
     */
    public int verifyPVD(byte[] user) throws KSBizException, KSBizRevokedException
    {
        int result = 1;

        // Reading the option on each call means a changed setting takes effect on the next
        // verification.
        crlCacheOption = KSBiz_v2_Native.getCRLCacheoptionOpt();
        try
        {
            // A parse failure is remapped to -10243; every later step depends on userCert being
            // set here.
            userCert = new KSBizX509Util(user);
        }
        catch (KSBizException e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10243);
        }

        try
        {
            KSBizLogger.log("[DALLERIA] 1-1. valid time checking...");
            // Any exception from the time checks, not only an out-of-window date, is mapped to
            // -10440 for not-yet-valid and -10244 for expired.
            checkValidTime();
        }
        catch (Exception e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10440);
        }

        try
        {
            KSBizLogger.log("[DALLERIA] 1-2. Expire time checking...");
            checkExpiredTime();
        }
        catch (Exception e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10244);
        }

        // The offline branch uses only the cached CRL: it does no download, no CA or root lookup,
        // no CRL signature check and no chain signature check.
        if (crlCacheOption == 3)
        {

            try
            {
                KSBizLogger.log("[DALLERIA] 2. pathConstruction_offline...");
                // Sets crlDp, crlPath and crlDer, leaving crlDer null when no cached CRL exists so
                // that the check below passes.
                pathConstruction_offline(); // path construction
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction_offline() IOException occured : " + e.getMessage(), -10522);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction_offline() KSBizException occured : " + e.getMessage(), -10523);
            }
            
            try
            {
                KSBizLogger.log("[DALLERIA] 3. checkCrl_offline...");
                result = checkCrl_offline(user); // check crl
                if (result != 1)
                {

                    KSBizLogger.log("[DALLERIA] Cert is revoked");
                    throw new KSBizRevokedException("checkCrl_offline() Certificate is Revoked error", result);
                }
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("checkCrl_offline() IOException occured : " + e.getMessage(), -10524);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("checkCrl_offline() KSBizException occured : " + e.getMessage(), -10525);
            }

            KSBizLogger.log("[DALLERIA] Path(Offline) validation OK.");
            return result;

        }
        else
        {

            try
            {
                KSBizLogger.log("[DALLERIA] 2. pathConstruction...");
                // Must come before searchCaCert, which cuts the LDAP URL for a CA download out of
                // the crlDp set here.
                pathConstruction(); // path construction
            }
            catch (NamingException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction() NamingException occured : " + e.getMessage(), -10228);
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction() IOException occured : " + e.getMessage(), -10227);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction() KSBizException occured : " + e.getMessage(), -10245);
            }

            try
            {
                KSBizLogger.log("[DALLERIA] 3. searchCaCert...");
                searchCaCert(); // ca search
                KSBizLogger.log("[DALLERIA] 4. searchRootCert...");
                // Depends on caIssuerDn and caAuthKeyId, which searchCaCert sets through
                // setCaCertInfo.
                searchRootCert(); // root search
            }
            catch (NamingException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("searchCaCert() NamingException occured : " + e.getMessage(), -10228);
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("searchCaCert() IOException occured : " + e.getMessage(), -10227);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("searchCaCert() KSBizException occured : " + e.getMessage(), -10520);
            }

            try
            {
                KSBizLogger.log("[DALLERIA] 5. checkCrl...");
                // Must follow searchCaCert because the CRL signature is verified with caCert.
                result = checkCrl(user); // check crl
                if (result != 1)
                {

                    KSBizLogger.log("[DALLERIA] Cert is revoked");
                    throw new KSBizRevokedException("Certificate is Revoked error", result);
                }
            }
            catch (NamingException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("NamingException occured : " + e.getMessage(), -10228);
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("IOException occured : " + e.getMessage(), -10227);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("KSBizException occured : " + e.getMessage(), -10521);
            }

            KSBizLogger.log("[DALLERIA] 6. checkCertChain(user-ca)...");
            // If no root was found, rootCert is null and the second check throws -10248 directly,
            // outside these catch blocks.
            if (!verifyChainSignature(userCert, caCert))
            { // check
                // user-ca
                // sign
                throw new KSBizException("invalid ca signature", -10246);
            }

            KSBizLogger.log("[DALLERIA] 7. checkCertChain(ca-root)...");
            if (!verifyChainSignature(caCert, rootCert))
            { // check
                // ca-root
                // sign
                throw new KSBizException("invalid rootCA signature", -10247);
            }

            KSBizLogger.log("[DALLERIA] Path validation OK.");

            return result;
        }
    }
    
    // CRLD 사용 함수
    public int verifyPVD(byte[] user, String ip, int port) throws KSBizException, KSBizCrlDException, KSBizRevokedException
    {
        int result = 1;

        try
        {
            userCert = new KSBizX509Util(user);
        }
        catch (KSBizException e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("IOException occured : " + e.getMessage(), -10243);
        }
        try
        {
            KSBizLogger.log("[DALLERIA] 1-1. valid time checking(CRLD)...");
            checkValidTime();
        }
        catch (Exception e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10440);
        }

        try
        {
            KSBizLogger.log("[DALLERIA] 1-2. Expire time checking(CRLD)...");
            checkExpiredTime();
        }
        catch (Exception e)
        {
            KSBizLogger.log(e);
            throw new KSBizException("Exception occured : " + e.getMessage(), -10244);
        }
        /*
        3가 아니면 CRLD 로 동작
        3일 경우 basePath 의 crl 폴더에 crl 파일이 있으면 crl revoke check 수행, 없으면 정상 처리
        */
        crlCacheOption = KSBiz_v2_Native.getCRLCacheoptionOpt();
        // Option 3 reuses the same offline CRL path as the one-argument overload and never
        // contacts the daemon.
        if (crlCacheOption == 3)
        {
            try
            {
                KSBizLogger.log("[DALLERIA] 2. pathConstruction_offline(CRLD)...");
                pathConstruction_offline(); // path construction
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction_offline() IOException occured : " + e.getMessage(), -10522);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("pathConstruction_offline() KSBizException occured : " + e.getMessage(), -10523);
            }
            
            try
            {
                KSBizLogger.log("[DALLERIA] 3. checkCrl_offline(CRLD)...");
                result = checkCrl_offline(user); // check crl
                if (result != 1)
                {
                    KSBizLogger.log("[DALLERIA] Cert is revoked(CRLD)");
                    throw new KSBizRevokedException("checkCrl_offline() Certificate is Revoked error", result);
                }
            }
            catch (IOException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("checkCrl_offline() IOException occured : " + e.getMessage(), -10524);
            }
            catch (KSBizException e)
            {
                KSBizLogger.log(e);
                throw new KSBizException("checkCrl_offline() KSBizException occured : " + e.getMessage(), -10525);
            }
            KSBizLogger.log("[DALLERIA] Path(Offline) validation OK(CRLD).");
            return result;
        }
        else
        {
            KSBizLogger.log("[DALLERIA] 2. checkCRLD...");
            // checkCrld either returns 1 or throws, so its return value is not needed and reaching
            // the end means the certificate is accepted.
            checkCrld(user, ip, port);
        }

        KSBizLogger.log("[DALLERIA] Path validation OK.");

        return 1;
    }

    // CRLD 사용 함수
    // input : userCert(Input cert), crldIp(Input CRLD Server IP), crldPort(Input CRLD Server Port)
    // output : return 1(valid cert), throws on revoked cert or daemon error
    private static int checkCrld(byte userCert[], String crldIp, int crldPort) throws KSBizException, KSBizCrlDException, KSBizRevokedException
    {

        // Sends the certificate to the CRL daemon and reads one framed reply; validation of the
        // inputs comes first, so bad input fails with -10285 before any connection is made.
        Socket socket = null;
        DataInputStream dis = null;
        DataOutputStream dos = null;

        // check input error
        if (userCert == null || userCert.length == 0)
        {
            throw new KSBizException("input cert is null", -10285);
        }

        if (crldIp == null || crldIp.length() == 0)
        {
            throw new KSBizException("input ip is null", -10285);
        }

        if (crldPort <= 0)
        {
            throw new KSBizException("invalid port", -10285);
        }

        KSBizLogger.log("[DALLERIA] checkCRLD 1. Input is all OK.");

        // make send message(4 bytes message length + cert)
        int msgLen = userCert.length + 4;
        // Frame layout is a 4-byte big-endian length of the certificate followed by the
        // certificate; for example a 1,234-byte certificate (0x000004D2) gives the header 00 00 04
        // D2 and a 1,238-byte message.
        byte sendMsg[] = new byte[msgLen];
        int sendMsgLen = userCert.length;
        // The length is never negative, so the unsigned and signed shifts give the same bytes.
        sendMsg[0] = (byte) (sendMsgLen >>> 24);
        sendMsg[1] = (byte) (sendMsgLen >> 16);
        sendMsg[2] = (byte) (sendMsgLen >> 8);
        sendMsg[3] = (byte) (sendMsgLen);

        KSBizLogger.log("[DALLERIA] checkCRLD 2. cert.length : " + userCert.length);

        System.arraycopy(userCert, 0, sendMsg, 4, userCert.length);
        KSBizLogger.log("[DALLERIA] checkCRLD 3. make send message cert OK.");

        // connect to CRLD server
        try
        {
            // Connection failures are split into -10286 for an unresolvable host and -10287 for
            // other I/O errors.
            socket = new Socket(crldIp.trim(), crldPort);
            dos = new DataOutputStream(socket.getOutputStream());
            KSBizLogger.log("[DALLERIA] checkCRLD 4. DataOutputStream(socket.getOutputStream())");
            dis = new DataInputStream(socket.getInputStream());
            KSBizLogger.log("[DALLERIA] checkCRLD 5. DataInputStream(socket.getInputStream())");
        }
        catch (UnknownHostException e)
        {
            throw new KSBizException("UnknownHostException occured : " + e.getMessage(), -10286);
        }
        catch (IOException e)
        {
            throw new KSBizException("IOException occured : " + e.getMessage(), -10287);

        }
        KSBizLogger.log("[DALLERIA] checkCRLD 6. socket init ok.");

        int recvMsgLen = 0;
        byte[] recvMsg = null;

        try
        {
            KSBizLogger.log("[DALLERIA] checkCRLD 7. before dos.write(sendMsg)");
            dos.write(sendMsg);

            KSBizLogger.log("[DALLERIA] checkCRLD 8. dos.write(sendMsg) ok.");

            recvMsgLen = 0;
            // The reply uses the same big-endian header, so bytes 00 00 00 2A give 42; a first
            // byte of 0x80 or more makes the int negative and it is rejected as a wrong message,
            // and an early end of stream surfaces as IOException mapped to -10227.
            recvMsgLen += (dis.readUnsignedByte()) << 24;
            recvMsgLen += (dis.readUnsignedByte()) << 16;
            recvMsgLen += (dis.readUnsignedByte()) << 8;
            recvMsgLen += (dis.readUnsignedByte());

            KSBizLogger.log("[DALLERIA] checkCRLD 9. recvMsgLen : " + recvMsgLen);
            if (recvMsgLen <= 0)
            {
                throw new KSBizException("received wrong msg", -10284);
            }
            recvMsg = new byte[recvMsgLen];
            // Blocks until the whole body has arrived, so a short reply ends in EOFException
            // rather than a partly filled buffer.
            dis.readFully(recvMsg, 0, recvMsgLen);

            KSBizLogger.log("[DALLERIA] checkCRLD 10. recv OK.");
        }
        catch (IOException e)
        {
            throw new KSBizException("IOException occured : " + e.getMessage(), -10227);
        }
        finally
        {
            // Streams and socket are closed on both success and failure, and a failing close is
            // also reported as -10227.
            try
            {
                if (dos != null) dos.close();
                if (dis != null) dis.close();
                if (socket != null) socket.close();
            }
            catch (IOException e)
            {
                throw new KSBizException("IOException occured : " + e.getMessage(), -10227);
            }

        }
        KSBizLogger.log("[DALLERIA] checkCRLD 11. close socket");

        int resCode = 0;
        String resMsg;
        // Reply body is one status byte followed by text; recvMsgLen is at least 1 here, so the
        // text part may be empty, and it is decoded with the platform default charset.
        byte[] resMsgByte = new byte[recvMsgLen - 1];
        System.arraycopy(recvMsg, 1, resMsgByte, 0, resMsgByte.length);
        resMsg = new String(resMsgByte);

        // Only status 0x01 means valid; any other status is classified by the words found in the
        // text.
        if (recvMsg[0] == 0x01) // return code 1(valid)
            return 1;

        // For a revoked reply the number after "CRL Reason = " is negated when it lies between
        // 10229 and 10238, so "CRL Reason = 10232" gives -10232; any other number gives -10239 and
        // text without that phrase gives -10241.
        if (resMsg.indexOf("revoked") >= 0)
        {
            Pattern pattern = Pattern.compile("CRL Reason = ([0-9]*)");
            Matcher matcher = pattern.matcher(resMsg);

            if (matcher.find())
            {
                String resultString = matcher.group(1);
                int reasonCode = Integer.parseInt(resultString);

                switch (reasonCode)
                {
                    case 10229:
                        resCode = -10229;
                        break;
                    case 10230:
                        resCode = -10230;
                        break;
                    case 10231:
                        resCode = -10231;
                        break;
                    case 10232:
                        resCode = -10232;
                        break;
                    case 10233:
                        resCode = -10233;
                        break;
                    case 10234:
                        resCode = -10234;
                        break;
                    case 10235:
                        resCode = -10235;
                        break;
                    case 10236:
                        resCode = -10236;
                        break;
                    case 10237:
                        resCode = -10237;
                        break;
                    case 10238:
                        resCode = -10238;
                        break;
                    default:
                        resCode = -10239;
                }

                throw new KSBizRevokedException("Certificate is Revoked error", resCode);
            }
            throw new KSBizRevokedException("Certificate is Revoked error", -10241);
        }
        else if (resMsg.indexOf("crldaemon") >= 0)
        {
            // For a daemon error, the number after "error Reason = " is negated as is, so "error
            // Reason = 500" gives -500; without that phrase the code is -10241.
            Pattern pattern = Pattern.compile("error Reason = ([0-9]*)");
            Matcher matcher = pattern.matcher(resMsg);
            if (matcher.find())
            {
                String resultString = matcher.group(1);
                int reasonCode = Integer.parseInt(resultString);
                throw new KSBizCrlDException("crldaemon error", -reasonCode);
            }
            throw new KSBizCrlDException("crldaemon error", -10241);
        }

        // Text containing neither "revoked" nor "crldaemon" ends here with -10239.
        throw new KSBizCrlDException("crldaemon  unkwon rror", -10239);

    }

    /**
     * Requires userCert to have been set by verifyPVD first.
     */
    public String getCrlDistributionPoint() throws KSBizException
    {
        return userCert.getCrlDpStr();
    }

    /**
     * Checks the issuer's signature over the subject's TBS bytes; a signature algorithm named
     * "sha1RSA" (any case) selects KSBizPkcs1(1) and every other name selects KSBizPkcs1(2). A
     * mismatch returns false, while an exception during verification becomes -10247.
     */
    private static boolean verifyChainSignature(KSBizX509Util user, KSBizX509Util ca) throws KSBizException
    {
        if (user == null) throw new KSBizException("user cert is null", -10248);
        if (ca == null) throw new KSBizException("issuer cert is null", -10248);

        KSBizPkcs1 pkcs1 = null;
        String sigAlgName = user.signatureAlgorithm;

        if (sigAlgName.equalsIgnoreCase("sha1RSA"))
        {
            pkcs1 = new KSBizPkcs1(1);
        }
        else
        {
            pkcs1 = new KSBizPkcs1(2);
        }

        boolean reVal = false;
        try
        {
            reVal = pkcs1.verifySign(ca, user.getTbsCertficate(), user.getSignatureValue());
        }
        catch (Exception e)
        {
            throw new KSBizException("issuer signature verify fail", -10247);
        }
        return reVal;
    }

    /**
     * Both instants are formatted as yyyyMMddHHmmss in Asia/Seoul time and parsed to long; because
     * the fields run from most to least significant, a later instant always gives a larger number,
     * so the comparison is chronological to the second.
     */
    public void checkValidTime() throws KSBizException
    {
        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(tz);

        Date date1 = userCert.getNotBefore2();                // valid time
        Calendar gc1 = GregorianCalendar.getInstance(tz);
        gc1.setTime(date1);
        long certInt = Long.parseLong(sdf.format(gc1.getTime()));

        long currentInt = Long.parseLong(sdf.format(GregorianCalendar.getInstance(tz).getTime()));

        // A notBefore equal to the current second still passes; only a strictly later start is
        // rejected.
        if (currentInt < certInt) throw new KSBizException("The certificate is not yet valid.");
    }

    public void checkExpiredTime() throws KSBizException
    {

        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(tz);

        Date date1 = userCert.getNotAfter2();                // Expire time
        Calendar gc1 = GregorianCalendar.getInstance(tz);
        gc1.setTime(date1);
        long certInt = Long.parseLong(sdf.format(gc1.getTime()));

        long currentInt = Long.parseLong(sdf.format(GregorianCalendar.getInstance(tz).getTime()));

        // Expiry requires notAfter to be strictly earlier than now, so a certificate is still
        // accepted during its final second.
        if (certInt < currentInt) throw new KSBizException("Certificate Expired");

    }

    /**
     * Cache folder is basePath + "crl/" + the 40-character lowercase hex SHA-1 of the distribution
     * point string, so each distinct CRL location gets its own folder; basePath must be set and
     * non-empty, because its last character is read below.
     */
    public void pathConstruction() throws IOException, NamingException, KSBizException
    {
        crlDp = getCrlDistributionPoint();
        KSBizSha1 ksbiz_sha1 = new KSBizSha1();
        byte[] d = ksbiz_sha1.digest(crlDp.getBytes());
        String sha1 = KSBizHex.encodeLower(d);

        KSBizLogger.log("[DALLERIA] pathConstruction() CRLDP Hash(sha1) : " + sha1);

        String lastChar = basePath.substring(basePath.length() - 1, basePath.length());
        if (!lastChar.equals("/")) basePath += "/";
        crlPath = basePath + "crl/" + sha1 + "/";

        File file = new File(crlPath);

        KSBizLogger.log("[DALLERIA] pathConstruction() crlPath : " + crlPath);
        KSBizLogger.log("[DALLERIA] pathConstruction() CRLCacheoption : " + crlCacheOption);

        /* crlCacheOption 값에 따라 crl 을 가져오는 방식이 다르다.
         * 2: crl 다운로드 후 메모리에만 Load (저장하지 않음)
         * */
        if (crlCacheOption == 2)
        {
            KSBizLogger.log("[DALLERIA] pathConstruction() CRLCacheoption == 2 ");
            crlDer = downloadCrl(crlDp);
            if (crlDer.length == 0)
            {
                crlDer = downloadCrl(crlDp);
                if (crlDer.length == 0) throw new KSBizException("crl download valus is zero error when CRL Folder Not exist.", -10360);
            }
            return;
        }

        // crlCacheOption 0~1 
        if (file.exists() && file.listFiles().length != 0)// CRL File exist
        {
            KSBizLogger.log("[DALLERIA] pathConstruction() CRL File exist.");
            KSBizLogger.log("[DALLERIA] pathConstruction() listFiles() start");

            // When several .crl files exist, the loop keeps the last one in listing order, and
            // File.listFiles gives no order guarantee.
            File[] files = file.listFiles(new FileFilter()
            {
                public boolean accept(File f)
                {
                    return f.getName().endsWith(".crl");
                }
            });

            KSBizLogger.log("[DALLERIA] pathConstruction() listFiles() end");

            int size = (files == null) ? 0 : files.length;

            KSBizLogger.log("[DALLERIA] pathConstruction() size file.getAbsolutePath() = " + size);
            File f2 = null;
            for (int f = 0; f < size; f++)
            {
                f2 = files[f];
                if (f2 != null)
                {
                    KSBizLogger.log("[DALLERIA] pathConstruction() file.getAbsolutePath() : " + f2.getAbsolutePath());
                    crlDer = KSBizUtil.readFile(f2.getAbsolutePath());
                }
            }

            KSBizLogger.log("[DALLERIA] pathConstruction() crlDer.length : " + crlDer.length);
            // An empty cached file is deleted and replaced by a fresh download saved as cert.crl;
            // the freshness of a non-empty cache is checked later in checkCrl.
            if (crlDer.length == 0)
            {
                f2.delete();
                crlDer = downloadCrl(crlDp);
                if (crlDer.length == 0) throw new KSBizException("crl download valus is zero error when CRL Folder exist.", -10360);
                KSBizUtil.saveFile(crlPath + "cert.crl", crlDer);
            }
        }
        else // CRL File Not exist
        {
            KSBizLogger.log("[DALLERIA] pathConstruction() CRL File Not exist. CRL dowload and save");
            crlDer = downloadCrl(crlDp);
            if (crlDer.length == 0)
            {
                crlDer = downloadCrl(crlDp);
                if (crlDer.length == 0) throw new KSBizException("crl download valus is zero error when CRL Folder Not exist.", -10360);
            }

            if (crlCacheOption == 0) // 0: CRL 다운로드 후 폴더에 저장
            {

                // The result of mkdirs is not checked for option 0; saveFile is called either way.
                file.mkdirs();
                KSBizUtil.saveFile(crlPath + "cert.crl", crlDer);

            }
            else if (crlCacheOption == 1) // 1: CRL 다운로드 후 저장, 폴더 생성 실패 시 crl 폴더 삭제
            {
                KSBizLogger.log("[DALLERIA] pathConstruction() CRLCacheoption == 1 ");

                // mkdirs also returns false when the folder already exists but is empty, which
                // likewise deletes the whole crl/ tree, cached CRLs of other distribution points
                // included, before the folder is created again.
                if (!file.mkdirs())
                {
                    KSBizUtil.deleteDirectory(new File(basePath + "crl/"));
                }

                file.mkdirs();
                KSBizUtil.saveFile(crlPath + "cert.crl", crlDer);

            }
            KSBizLogger.log("[DALLERIA] pathConstruction() Download and saveFile : " + crlPath + "cert.crl");
        }
    }

    /**
     * Looks first in caDir for a certificate matching the user's issuer DN and authority key
     * identifier; the exporter exposes the match through its caCertDer field, which is copied
     * here.
     */
    public void searchCaCert() throws IOException, NamingException, KSBizException
    {
        String issuerDn = userCert.getIssuerDn();

        byte[] acki = userCert.getAuthKeyIdentifier(); // AuthorityKeyIdentifier

        KSBizFileListExporter fLE = new KSBizFileListExporter();
        int len = fLE.getFileCount(new File(caDir), issuerDn, acki);

        if (len > 0) // when exist same issuerDn file
        {
            caCertDer = new byte[fLE.caCertDer.length];
            System.arraycopy(fLE.caCertDer, 0, caCertDer, 0, fLE.caCertDer.length);

            setCaCertInfo();
            return;
        }
        else
        // not exist same issuerDn file: Ca Cert Download
        {
            // Keeps the distribution point up to and including the last '/', so
            // "<server>/cn=A,o=B" yields "<server>/", and the issuer DN is then used as the entry
            // to read.
            String caURL = crlDp.substring(0, crlDp.lastIndexOf("/") + 1);
            KSBizLogger.log("caURL = " + caURL);
            caCertDer = downloadCaCert(caURL, issuerDn);
            KSBizLogger.log(" downloadCaCert() OK. caURL : " + caURL + ", issureDn :" + issuerDn);
            setCaCertInfo();

            KSBizSha1 ksbiz_sha1 = new KSBizSha1();
            byte[] d = ksbiz_sha1.digest(caSubjectDn.getBytes());
            String sha1 = KSBizHex.encodeLower(d);

            // caDir already ends in '/' from the constructor, so the downloaded certificate goes
            // to ca/<hash>/cert.der; this changes the field, and mkdir creates only one level, so
            // ca/ must already exist.
            caDir = caDir + sha1;

            File file = new File(caDir);
            file.mkdir();

            KSBizUtil.saveFile(caDir + "/cert.der", caCertDer);

        }
    }

    /**
     * Must run after caCertDer is set; the DN and key identifier stored here drive the root
     * lookup.
     */
    public void setCaCertInfo() throws IOException, KSBizException
    {
        caCert = new KSBizX509Util(caCertDer);
        caSubjectDn = caCert.getSubjectDn();
        caIssuerDn = caCert.getIssuerDn();
        caAuthKeyId = caCert.getAuthKeyIdentifier();
    }

    /**
     * Finds the root only on disk, matching the CA's issuer DN and key identifier; without a match
     * rootCert is left unchanged.
     */
    public void searchRootCert() throws IOException, KSBizException
    {
        KSBizFileListExporter fLE = new KSBizFileListExporter();
        int len = fLE.getFileCount(new File(rootDir), caIssuerDn, caAuthKeyId);

        if (len > 0) // when exist same issuerDn file
        {
            rootCertDer = new byte[fLE.caCertDer.length];
            System.arraycopy(fLE.caCertDer, 0, rootCertDer, 0, fLE.caCertDer.length);
            rootCert = new KSBizX509Util(rootCertDer);
        }
    }

    /**
     * Returns 1 when the certificate is not on the CRL, a negative reason code when it is, or
     * -10225 when even a fresh download is past its next update. A stale CRL is downloaded again
     * once and saved only for options 0 and 1; the CRL signature is checked against caCert before
     * the revocation lookup.
     */
    public int checkCrl(byte[] rawCert) throws IOException, NamingException, KSBizException
    {

        KSBizCrl crl = new KSBizCrl(crlDer);
        Date crlDate = crl.getNextUpdate(); // next update

        TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        sdf.setTimeZone(tz);
        Calendar gc1 = GregorianCalendar.getInstance(tz);
        gc1.setTime(crlDate);

        long certInt = Long.parseLong(sdf.format(gc1.getTime()));
        long currentInt = Long.parseLong(sdf.format(GregorianCalendar.getInstance(tz).getTime()));

        KSBizLogger.log("[RAONSEUCRE] checkCrl(). certInt : " + certInt);
        KSBizLogger.log("[RAONSEUCRE] checkCrl(). currentInt : " + currentInt);

        // Same second-precision Seoul-time comparison as the validity checks; a next update equal
        // to the current second counts as still current.
        if (certInt < currentInt) // re-download case
        {
            KSBizLogger.log("[RAONSEUCRE] certInt < currentInt downloadCrl start.");
            KSBizLogger.log("[RAONSEUCRE] certInt < currentInt downloadCrl crlDp " + crlDp);
            crlDer = downloadCrl(crlDp);
            KSBizLogger.log("[RAONSEUCRE] checkCrl() downloadCrl ok.");

            KSBizCrl crl2 = new KSBizCrl(crlDer);
            crlDate = crl2.getNextUpdate();
            gc1.setTime(crlDate);

            certInt = Long.parseLong(sdf.format(gc1.getTime()));

            if (certInt < currentInt) // downloaded CRL error
            {
                // Returning here skips both the signature check and the revocation lookup.
                return -10225;
            }
            crl = crl2;
            KSBizLogger.log("[RAONSEUCRE] checkCrl() saveFile : " + crlDer);

            if (crlCacheOption == 0 || crlCacheOption == 1)
            {
                KSBizUtil.saveFile(crlPath + "cert.crl", crlDer);
            }
        }

        // Picks the verifier the same way as verifyChainSignature; a bad CRL signature throws
        // -10246 instead of returning a code.
        if (!new KSBizPkcs1(crl.signatureAlgorithm.equalsIgnoreCase("sha1RSA") ? 1 : 2).verifySign(caCert, crl.tbsCertificate, crl.signatureValue))
        {
            throw new KSBizException("invalid crl signature", -10246);
        }

        if (crl.isRevoked(rawCert)) // revoked check
        {
            int resultInt = crl.getCrlReasonNum();
            KSBizLogger.log("[RAONSEUCRE] reason code :  " + resultInt);
            // CRL reason numbers map as 0–6 to -10229–-10235, 8 to -10236, 9 to -10237 and 10 to
            // -10238; any other value, 7 included, gives -10239, so reason 4 returns -10233.
            switch (resultInt)
            {
                case 0:
                    resultInt = -10229;
                    break;
                case 1:
                    resultInt = -10230;
                    break;
                case 2:
                    resultInt = -10231;
                    break;
                case 3:
                    resultInt = -10232;
                    break;
                case 4:
                    resultInt = -10233;
                    break;
                case 5:
                    resultInt = -10234;
                    break;
                case 6:
                    resultInt = -10235;
                    break;
                case 8:
                    resultInt = -10236;
                    break;
                case 9:
                    resultInt = -10237;
                    break;
                case 10:
                    resultInt = -10238;
                    break;
                default:
                    resultInt = -10239;
                    break;
            }

            return (resultInt);
        }
        return 1;
    }

    /**
     * Splits the distribution point at its last '/': the part before it, slash included, is the
     * LDAP URL, and the part after it up to an optional '?' is the DN; for "<server>/cn=A,o=B?x"
     * this gives "<server>/" and "cn=A,o=B".
     */
    public byte[] downloadCrl(String crlUrl) throws IOException, NamingException, KSBizException
    {
        byte[] crl = null;
        int len = crlUrl.length();
        int i = crlUrl.lastIndexOf("/") + 1;
        int j = crlUrl.lastIndexOf("?");
        String url = crlUrl.substring(0, i);
        String baseDn = "";
        KSBizLogger.log("[RAONSEUCRE] downloadCrl crlDp :" + crlUrl);
        if (j >= 0) {
            baseDn = crlUrl.substring(i, j);
        } else {
            baseDn = crlUrl.substring(i, len);
        }
        KSBizLogger.log("[RAONSEUCRE] downloadCrl baseDn :" + baseDn);
        KSBizLogger.log("[RAONSEUCRE] downloadCrl crlURL :" + url);
        
        crl = download(url, "certificateRevocationList", baseDn);
        
        return crl;
    }

    /**
     * Reads the cACertificate attribute of the entry named by the issuer DN at the given LDAP URL.
     */
    public byte[] downloadCaCert(String caUrl, String IssuerDn) throws IOException, NamingException, KSBizException
    {
        byte[] caCert = null;

        KSBizLogger.log("CaCert downloading.. : " + caUrl);
        KSBizLogger.log("CaCert issuredn.. : " + IssuerDn);
        caCert = download(caUrl, "cACertificate", IssuerDn);

        return caCert;
    }

    /**
     * Binds anonymously through the JDK LDAP provider and returns one binary attribute value; both
     * timeouts come from a native option read on each call and are given in milliseconds.
     */
    public byte[] download(String ldap, String dir, String dn) throws NamingException, KSBizException
    {
        DirContext ctx = null;
        Attributes attrs = null;
        byte[] bNull = { 'N', 'U', 'L', 'L' };

        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, ldap);

        // TimeOut 정보 가져온 후 설정.
        ldapTimeout = KSBiz_v2_Native.getLdapTimeoutOpt();
        env.put("com.sun.jndi.ldap.connect.timeout", Integer.toString(ldapTimeout));
        env.put("com.sun.jndi.ldap.read.timeout", Integer.toString(ldapTimeout));

        env.put(Context.SECURITY_AUTHENTICATION, "none");

        ctx = new InitialDirContext(env);

        // A failure here, such as an unknown DN, propagates before the try block is entered.
        attrs = ctx.getAttributes(dn);

        byte[] ret = null;

        try
        {
            // The ";binary" form is tried first; if the server does not return that attribute,
            // attrs.get gives null and the resulting NullPointerException leads to a retry with
            // the bare attribute name.
            dir += ";binary";
            KSBizLogger.log("[RAONSEUCRE] download dir " + dir);
            ret = (byte[]) attrs.get(dir).get(); // get by dir name
            // A first value equal to the four bytes "NULL" is skipped in favor of the attribute's
            // second value.
            if (KSBizUtil.bytesCmp(ret, bNull)) // in case of "NULL"
            {
                KSBizLogger.log("[RAONSEUCRE] download dir3 " + dir);
                ret = (byte[]) attrs.get(dir).get(1); // take the next value
            }
        }
        catch (NullPointerException ne)
        {
            // retry without the ";binary" suffix
            int i = dir.lastIndexOf(";");
            if (i >= 0)
            {
                dir = dir.substring(0, i); // get dir name
            }
            ret = (byte[]) attrs.get(dir).get();
            KSBizLogger.log("[RAONSEUCRE] download dir2 " + dir);
        }
        catch (NamingException e)
        {
            throw new NamingException("download NamingException url = " + ldap);
        }
        finally
        {
            ctx.close();
        }
        // Reports the attribute name actually tried, which is the bare name after a retry.
        if (ret == null)
        {
            throw new KSBizException("cannot download : dir = " + dir + " , url = " + ldap);
        }

        return ret;
    }

    /**
     * Derives the same cache folder as pathConstruction but never downloads; a missing or empty
     * folder leaves crlDer null, which checkCrl_offline treats as not revoked.
     */
    public void pathConstruction_offline() throws IOException, KSBizException
    {
        this.crlDp = getCrlDistributionPoint(); // getCrdlp
        KSBizSha1 ksbiz_sha1 = new KSBizSha1();
        byte[] d = ksbiz_sha1.digest(this.crlDp.getBytes());
        String sha1 = KSBizHex.encodeLower(d); // hashing


        KSBizLogger.log("[DALLERIA] pathConstruction_offline() CRLDP Hash(sha1) : " + sha1);

        KSBizLogger.log("[DALLERIA] pathConstruction_offline() certpath : " + this.basePath);

        String lastChar = this.basePath.substring(this.basePath.length() - 1, this.basePath.length());
        if (!lastChar.equals("/")) this.basePath += "/";

        this.crlPath = basePath + "crl/" + sha1 + "/";

        File file = new File(this.crlPath);

        KSBizLogger.log("[DALLERIA] pathConstruction_offline() crlPath : " + crlPath);
        KSBizLogger.log("[DALLERIA] pathConstruction_offline() CRLCacheoption : " + this.crlCacheOption);

        if (file.exists() && file.listFiles().length != 0)// CRL File exist
        {
            KSBizLogger.log("[DALLERIA] pathConstruction_offline() CRL File exist.");
            KSBizLogger.log("[DALLERIA] pathConstruction_offline() listFiles() start");

            File[] files = file.listFiles(new FileFilter()
            {
                public boolean accept(File f)
                {
                    return f.getName().endsWith(".crl");
                }
            });

            KSBizLogger.log("[DALLERIA] pathConstruction_offline() listFiles() end");
            int size = (files == null) ? 0 : files.length;

            KSBizLogger.log("[DALLERIA] pathConstruction_offline() size file.getAbsolutePath() = " + size);
            File f2 = null;
            for (int f = 0; f < size; f++)
            {
                f2 = files[f];
                if (f2 != null)
                {
                    KSBizLogger.log("[DALLERIA] pathConstruction_offline() file.getAbsolutePath() : " + f2.getAbsolutePath());
                    this.crlDer = KSBizUtil.readFile(f2.getAbsolutePath());
                }
            }

            KSBizLogger.log("[DALLERIA] pathConstruction_offline() crlDer.length : " + this.crlDer.length);

        }
        else
        // CRL File Not exist
        {
            // crl 파일이 없으면 에러 대신 정상 처리 (checkCrl_offline 에서 검사 생략)
            this.crlDer = null;
        }
    }

    /**
     * Checks only whether the certificate appears on the cached CRL: there is no next-update check
     * and no signature check, and the reason numbers map the same way as in checkCrl.
     */
    public int checkCrl_offline(byte[] rawCert) throws IOException, KSBizException
    {

        // crl 파일이 없을 경우 정상 처리
        if (this.crlDer == null)
        {
            // Having no cached CRL counts as valid, so offline mode accepts every certificate
            // until a CRL is placed in the folder.
            return 1;
        }
        KSBizCrl crl = new KSBizCrl(this.crlDer);

        if (crl.isRevoked(rawCert))
        {
            int resultInt = crl.getCrlReasonNum();
            KSBizLogger.log("[RAONSEUCRE] checkCrl_offline(), reason code :  " + resultInt);
            switch (resultInt)
            {
                case 0:
                    resultInt = -10229;
                    break;
                case 1:
                    resultInt = -10230;
                    break;
                case 2:
                    resultInt = -10231;
                    break;
                case 3:
                    resultInt = -10232;
                    break;
                case 4:
                    resultInt = -10233;
                    break;
                case 5:
                    resultInt = -10234;
                    break;
                case 6:
                    resultInt = -10235;
                    break;
                case 8:
                    resultInt = -10236;
                    break;
                case 9:
                    resultInt = -10237;
                    break;
                case 10:
                    resultInt = -10238;
                    break;
                default:
                    resultInt = -10239;
                    break;
            }

            return (resultInt);
        }
        return 1;
    }
}
