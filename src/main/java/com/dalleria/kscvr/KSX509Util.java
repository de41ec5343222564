/*
 * Wraps a certificate parsed by KSX509 and turns its fields into display strings, byte arrays and
 * status codes. The constructor passes the encoded bytes to KSX509 and keeps its own copy for
 * getCert and getPEMCert, while the getters read inherited fields such as notBefore, notAfter,
 * subject, issuer and extension. The date getters read the validity times as text with a two-digit
 * year (YYMMDDhhmmss…), add the century "20" and reformat them through getInnerDate or
 * SimpleDateFormat. The name getters build DN text from KSBizX501Name parts in cn, ou (last to
 * first), o, c order, using the prefix and separator fields. getOID and getCrlDpStr decode DER
 * content step by step.
 */
package com.dalleria.kscvr;

import com.dalleria.ksbiz.crypto.KSBizOid;
import com.dalleria.ksbiz.crypto.KSBizPem;
import com.dalleria.ksbiz.crypto.KSBizUtil;
import com.dalleria.ksbiz.crypto.KSBizX501Name;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Every instance method here reads state set up by the KSX509 constructor, so objects made with
 * the no-argument constructor have no parsed fields to read.
 */
public class KSX509Util
    extends KSX509
{
    /**
     * Encoding name set by setEncode(); read back by getEncode() and passed on by getSubjectOu()
     */
    private String encoding = "";

    /**
     * Separator placed between the DN components
     */
    private String separator = ",";

    /**
     * getDn, getDnByteArray and getDnUtf8 put these lowercase labels in front of each DN
     * component. getOu writes its own literal "ou=" instead.
     */
    private String cnPrefix = "cn=";
    private String ouPrefix = "ou=";
    private String oPrefix = "o=";
    private String cPrefix = "c=";

    /**
     * Stays null when the no-argument constructor is used, so getCert then returns null.
     */
    private byte[] cert = null;

    public KSX509Util() {
    }

    /**
     * Constructor from an encoded certificate
     *
     * @param cert
     *            Byte stream for certificate
     */
    public KSX509Util(byte[] cert) throws KSException
    {
        // Parsing happens in the KSX509 constructor, so a failure there throws KSException before
        // any copy is made.
        super(cert);
        // The private copy keeps getCert and getPEMCert from changing if the caller later edits
        // its array. getCert hands out this internal array itself, not a copy.
        this.cert = new byte[cert.length];
        System.arraycopy(cert, 0, this.cert, 0, cert.length);
    }

    /**
     * Set encoding
     *
     * @param encoding
     *            encoding name
     */
    public void setEncode(String encoding)
    {
        // getSubjectOu() reads this name when it decodes OU bytes. An empty or null name there
        // means the platform default charset.
        this.encoding = encoding;
    }

    /**
     * Get encode string
     */
    public String getEncode()
    {
        return encoding;
    }

    /**
     * Get version number
     *
     * e.g. V3
     */
    public String getVersion()
    {
        // Example: a version field of 3 gives "V3".
        return new String("V" + version);
    }
    public String getSerialNumberHex()
    {
        return KSHex.encodeLowerSpace(serialNumberByte);
    }
    public String getSerialNumberInt()
    {
        // Builds the decimal text by string concatenation with the inherited serialNumber value.
        return new String("" + serialNumber);
    }

    /**
     * Get signature algorithm
     */
    public String getSignatureAlgorithm()
    {
        return signatureAlgorithm;
    }

    public String getNotBefore()
    {
        // Format 0 returns the raw notBefore text, so characters 0–1 are the year, 2–3 the month
        // and 4–5 the day.
        String before = getDateBefore(0);

        // Adds the century "20" and follows each of year, month and day with a fixed Unicode
        // suffix. For example, "240315…" gives "2024", "03" and "15", each followed by its suffix.
        return new String("20" + before.substring(0, 2) + "\ub144 "
                  + before.substring(2, 4) + "\uc6d4 " + before.substring(4, 6) + "\uc77c");
    }

    public String getNotBefore(int no)
    {
        return getDateBefore(no);
    }
    /**
     * Selects the format by number: 0 is the raw text, 1 is "yyyy.MM.dd" and 2 is a long US-locale
     * form. Any other number returns an empty string. Unlike getDateAfter, this method has no
     * format 3.
     */
    public String getDateBefore(int no)
    {
        String tmp = "";

        if (no == 0) {
            tmp = new String(notBefore);
        } else if (no == 1) {
            // Example: notBefore "240315093000Z" gives "2024.03.15".
            tmp = getInnerDate(new String(notBefore), "yyyy.MM.dd");
        } else if (no == 2) {
            tmp = getInnerDate(new String(notBefore), "yyyy.MMMMM.dd GGG hh:mm aaa");
        }
        return tmp;
    }
    public String getNotAfter()
    {
        // Uses the same year, month and day layout as getNotBefore, read from notAfter.
        String after = getDateAfter(0);

        return new String("20" + after.substring(0, 2) + "\ub144 "
                  + after.substring(2, 4) + "\uc6d4 " + after.substring(4, 6) + "\uc77c");
    }

    public String getNotAfter(int no)
    {
        return getDateAfter(no);
    }

    /**
     * Same selection as getDateBefore, plus number 3, which gives an ISO-style "yyyy-MM-dd" date.
     * Any other number returns an empty string.
     */
    public String getDateAfter(int no)
    {
        String tmp = "";

        if (no == 0) {
            tmp = new String(notAfter);
        } else if (no == 1) {
            tmp = getInnerDate(new String(notAfter), "yyyy.MM.dd");
        } else if (no == 2) {
            tmp = getInnerDate(new String(notAfter), "yyyy.MMMMM.dd GGG hh:mm aaa");
        } else if (no == 3) {
            tmp = getInnerDate(new String(notAfter), "yyyy-MM-dd");
        }
        return tmp;
    }
    /**
     * Takes a YYMMDDhhmm prefix and always adds the century 2000. Seconds are not read, so a
     * format that shows them shows zero.
     */
    public String getInnerDate(String before, String pattern)
    {
        String year = before.substring(0, 2);
        String month = before.substring(2, 4);
        String day = before.substring(4, 6);

        // The month is one-based in the text but zero-based for GregorianCalendar, which is why 1
        // is subtracted. The calendar uses the JVM default time zone.
        GregorianCalendar cal = new GregorianCalendar(Integer.parseInt("20" + year), Integer.parseInt(month) - 1,
                Integer.parseInt(day), Integer.parseInt(before.substring(6, 8)), Integer.parseInt(before.substring(8, 10)));
        // Locale.US fixes month names, era and AM/PM markers to English whatever the platform
        // locale is.
        return new SimpleDateFormat(pattern, Locale.US).format(cal.getTime());
    }

    public int getRemain()
    {
        // Formats the current time in the same yyMMddHHmmss'Z' layout as notAfter, so both
        // arguments passed to diffTime share one layout.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMddHHmmss'Z'", Locale.US);
        // The clock is read in the Asia/Seoul zone rather than the JVM default zone.
        fmt.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
        // The result is whatever KSBizUtil.diffTime computes from the two time strings.
        return(KSBizUtil.diffTime(fmt.format(new Date()).getBytes(), notAfter));
    }

    public String getCname(KSBizX501Name issuer)
         throws UnsupportedEncodingException
    {
        byte[] cn =  getCn(issuer);
        // Decodes the CN bytes as UTF-8 through KSBizUtil.utf8_2_uni before the string is cut.
        char[] utf8 = KSBizUtil.utf8_2_uni(cn,cn.length); 
        String kscn = new String(utf8);
        // Keeps only the text before the first "(". For example, "ABC(123)" gives "ABC", and a CN
        // with no "(" is returned whole.
        int pos = kscn.indexOf("(");
        if (pos < 0) {
            kscn = kscn.substring(0);
        } else {
            kscn = kscn.substring(0, pos);
        }
        return(kscn);
    }

    public String getUtf8EncodedCn(KSBizX501Name name) throws UnsupportedEncodingException
    {
        byte[] utf8cn =  name.cn;
        char[] utf8 = KSBizUtil.utf8_2_uni(utf8cn , utf8cn .length);
        return(new String(utf8));
    }

    public byte[] getCn(KSBizX501Name name)
         throws UnsupportedEncodingException
    {
        return(name.cn);
    }

    public String getSubjectOu() throws UnsupportedEncodingException
    {
        String ou = getOu(subject, encoding, ",");
        // The three-argument getOu always leaves one separator at the end, so this overload
        // removes the final ",". The other overloads keep it.
        return ou.endsWith(",") ? ou.substring(0, ou.length()-1) : ou;
    }

    public String getSubjectOu(String ecd) throws UnsupportedEncodingException
    {
        return getOu(subject, ecd, ",");
    }

    public String getSubjectOu(String ecd, String sep) throws UnsupportedEncodingException
    {
        return getOu(subject, ecd, sep);
    }

    /**
     * Walks the OU entries from index ouCount-1 down to 0. For example, ou = {"A","B"} with sep
     * "," gives "ou=B,ou=A,". With ouCount 0 it returns "".
     */
    public String getOu(KSBizX501Name issuer, String ecd, String sep)
         throws UnsupportedEncodingException
    {
        StringBuffer tmp = new StringBuffer();

        for (int i = issuer.ouCount - 1 ; i >= 0 ; i--) {
            // A null or empty charset name uses the platform default. An unknown charset name
            // makes the String constructor throw UnsupportedEncodingException.
            tmp.append("ou=" + (ecd == null || ecd.length() == 0 ? new String(issuer.ou[i]) : new String(issuer.ou[i], ecd)) + sep);
        }

        return tmp.toString();
    }

    public String getSubjectPublicKey()
    {
        return(KSHex.encodeLowerSpace(subjectPublicKey));
    }

    public byte[] getSubjectPublicKeyDer()
    {
        return(subjectPublicKey);
    }

    public KSPkcs1PublicKey getPkcs1PublicKey() throws KSException
    {
        return(new KSPkcs1PublicKey(subjectPublicKey));
    }

    public String getPolicyCode()
    {
        // Renders the first certificate-policy OID bytes through KSHex.encodeLowerSpace. getOID
        // gives the same bytes in dotted form.
        return(KSHex.encodeLowerSpace(extension.certificatePolicies.policyId));
    }

    public byte[] getOIDBytes() throws KSException
    {
        return extension.certificatePolicies.policyId;
    }

    public String getOID() throws KSException
    {
        return getOID(extension.certificatePolicies.policyId);
    }

    /**
     * Decodes base-128 OID content bytes: each byte adds its low 7 bits, and a clear high bit ends
     * the arc. For example, 2A 86 48 gives 42, which becomes "1.2", then 6*128+72=840, so the
     * result is "1.2.840". An empty array gives "".
     */
    public String getOID(byte[] inbuf) throws KSException
    {
        StringBuffer objId = new StringBuffer();
        long value = 0;
        BigInteger bigValue = null;
        boolean first = true;

        for (int i = 0; i != inbuf.length; i++)
        {
            int b = inbuf[i] & 0xff;

            // Once value reaches 2^55, another multiplication by 128 could overflow a long, so the
            // rest of the arc is built up in a BigInteger instead.
            if (value < 0x80000000000000L)
            {
                value = value * 128 + (b & 127);
                if ((b & 128) == 0x0)             // last byte of this arc
                {
                    if (first)
                    {
                        // The first encoded arc packs two arcs as 40*X+Y. Values below 40 mean
                        // X=0, values below 80 mean X=1, and anything larger means X=2 with
                        // Y=value-80. For example, 85 gives "2.5".
                        switch ((int)value / 40) {
                        case 0:
                            {
                                objId.append('0');
                                break;
                            }
                            case 1:
                            {
                                objId.append('1');
                                value -= 40;
                                break;
                            }
                            default:
                            {
                                objId.append('2');
                                value -= 80;
                                break;
                            }
                        }
                        first = false;
                    }
                    objId.append('.');
                    objId.append(value);
                    // Resets the accumulator so the next byte starts a new arc.
                    value = 0;
                }
            } else {
                if (bigValue == null)
                {
                    // Carries over the digits already built up in value before shifting in more
                    // 7-bit groups.
                    bigValue = BigInteger.valueOf(value);
                }
                bigValue = bigValue.shiftLeft(7);
                bigValue = bigValue.or(BigInteger.valueOf(b & 127));
                if ((b & 128) == 0x0)             // last byte of this arc
                {
                    objId.append('.');
                    objId.append(bigValue);
                    // Clearing both accumulators means the next arc starts on the long path again.
                    bigValue = null;
                    value = 0;
                }
            }
        }

        return objId.toString();
    }

    public String getPolicy() throws KSException
    {
        // Compares the policy OID against each KSBizOid constant in turn, and the first exact byte
        // match returns its fixed Unicode label. Several constants share a label. No match returns
        // the final default label.
        byte[] oid =  extension.certificatePolicies.policyId;

        if (KSDer.byteCompare(oid, KSBizOid.PolicyYessignPersonal) == 0) {
            return(new String("\ubc94\uc6a9\uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicyYessignBankInsur) == 0) {
            return(new String("\uc740\ud589\uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicyYessignLimitedUsage) == 0) {
            return(new String("\uc6a9\ub3c4\uc81c\ud55c\uc6a9"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicyYessignCreditCard) == 0) {
            return(new String("\uc2e0\uc6a9\uce74\ub4dc"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaSpecialPerson) == 0) {
            return(new String("\uc2a4\ud398\uc15c \uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaPubPerson) == 0) {
            return(new String("\ubc94\uc6a9\uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaPubBiz) == 0) {
            return(new String("\ubc94\uc6a9\uae30\uc5c5"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaBankInsur) == 0) {
            return(new String("\uc99d\uad8c/\ubcf4\ud5d8\uc6a9"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaCreditCard) == 0) {
            return(new String("\uc2e0\uc6a9\uce74\ub4dc"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySignkoreaSilverPerson) == 0) {
            return(new String("\uc2e4\ubc84 \uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySigngatePubBiz) == 0) {
            return(new String("\ubc94\uc6a9\uae30\uc5c5"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySigngatePubPerson) == 0) {
            return(new String("\ubc94\uc6a9\uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySigngateBankPerson) == 0) {
            return(new String("\uc740\ud589\uac1c\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySigngateBankLow) == 0) {
            return(new String("\uc740\ud589\ubc95\uc778"));
        } else if (KSDer.byteCompare(oid, KSBizOid.PolicySigngateCreditCard) == 0) {
            return(new String("\uc2e0\uc6a9\uce74\ub4dc"));
        } else {
            return(new String("\uc77c\ubc18\uc778\uc99d"));
        }
    }

    public String getIssuerOrg() throws UnsupportedEncodingException
    {
        return getOrg(issuer);
    }

    public String getSubjectOrg() throws UnsupportedEncodingException
    {
        return getOrg(subject);
    }

    public String getOrg(KSBizX501Name issuer) throws UnsupportedEncodingException
    {
        // Decodes the O bytes with the platform default charset.
        return(new String(issuer.o));
    }

    public byte[] getAuthorityKeyIdentifier()
    {
        return extension.authorityKeyIdentifier;
    }

    public byte[] getIssuerDer()
    {
        return issuerDer;
    }

    public byte[] getSubjectDer()
    {
        return subjectDer;
    }

    public byte[] getSerialNumberDer()
    {
        return serialNumberDer;
    }

    public byte[] getSubjectAltName()
    {
        return extension.subjectAltName;
    }

    public byte[] getVidMsg(){
        // hashSize is 20 on the sha1RSA branch, 32 on the sha256RSA branch, and otherwise stays 0,
        // which yields an empty array.
        int hashSize = 0;
        byte[] san = getSubjectAltName(); 

        if(getSignatureAlgorithm() == "sha1RSA")
            hashSize = 20;
        else if(getSignatureAlgorithm() == "sha256RSA")
            hashSize = 32;

        byte[] vidMsg = new byte[hashSize];

        // Takes the last hashSize bytes of the subject alternative name extension. For example, a
        // 100-byte value with hashSize 32 gives bytes 68 to 99.
        System.arraycopy(san, san.length-hashSize, vidMsg, 0, hashSize);

        return vidMsg;
    }

    public String getIssuerDn()
    {
        return getDn(issuer);
    }

    public String getSubjectDn()
    {
        return getDn(subject);
    }

    public byte[] getIssuerDnByteArray()
    {
        try {
            // An UnsupportedEncodingException is turned into a null return, so callers must check
            // for null.
            return getDnByteArray(issuer);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public byte[] getSubjectDnByteArray()
    {
        try {
            return getDnByteArray(subject);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getIssuerDnUtf8()
    {
        try {
            return getDnUtf8(issuer);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
    public String getSubjectDnUtf8()
    {
        try {
            return getDnUtf8(subject);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public String getSubjectNameOnly()
    {
        // Works like getCname, but always reads the subject CN: the text is decoded from UTF-8 and
        // cut at the first "(".
        byte[] cn = subject.cn;
        char[] utf8 = KSBizUtil.utf8_2_uni(cn ,cn.length);
        String name = new String(utf8);

        int pos = name.indexOf("(");
        if (pos < 0) {
            name = name.substring(0);
        } else {
            name = name.substring(0, pos);
        }
        return(name);
    }

    /**
     * Example with the default fields: cn "A", ou {"X","Y"}, o "O", c "KR" gives
     * "cn=A,ou=Y,ou=X,o=O,c=KR". The last component has no trailing separator.
     */
    public String getDn(KSBizX501Name name)
    {
        StringBuffer tmp = new StringBuffer();
        tmp.append(cnPrefix + new String(name.cn) + separator);

        for (int i = name.ouCount - 1 ; i >= 0 ; i--) {
            tmp.append(ouPrefix + new String(name.ou[i]) + separator);
        }

        tmp.append(oPrefix + new String(name.o) + separator);
        tmp.append(cPrefix + new String(name.c));

        return tmp.toString();
    }

    /**
     * Copies the raw component bytes without any charset conversion, in the same order as getDn.
     * Only the prefixes and the separator go through getBytes.
     */
    public byte[] getDnByteArray(KSBizX501Name name) throws UnsupportedEncodingException
    {
        int pos=0;
        // The fixed part of the size counts two separators, one after cn and one after o. The loop
        // below adds one separator for each OU.
        int size = cnPrefix.getBytes().length + name.cn.length + oPrefix.getBytes().length + name.o.length
                + cPrefix.getBytes().length + name.c.length + 2 * separator.getBytes().length;
        for (int i = 0; i < name.ouCount; i++) {
            size = size + ouPrefix.getBytes().length + name.ou[i].length + separator.getBytes().length;
        }
        byte[] tmp = new byte[size];

        System.arraycopy(cnPrefix.getBytes(), 0, tmp, pos, cnPrefix.getBytes().length);
        pos = pos + cnPrefix.getBytes().length;
        System.arraycopy(name.cn, 0, tmp, pos, name.cn.length);
        pos = pos + name.cn.length;
        System.arraycopy(separator.getBytes(), 0, tmp, pos, separator.getBytes().length);
        pos = pos + separator.getBytes().length;
        for (int i = name.ouCount - 1 ; i >= 0 ; i--) {
            System.arraycopy(ouPrefix.getBytes(), 0, tmp, pos, ouPrefix.getBytes().length);
            pos = pos + ouPrefix.getBytes().length;
            System.arraycopy(name.ou[i], 0, tmp, pos, name.ou[i].length);
            pos = pos + name.ou[i].length;
            System.arraycopy(separator.getBytes(), 0, tmp, pos, separator.getBytes().length);
            pos = pos + separator.getBytes().length;
        }

        System.arraycopy(oPrefix.getBytes(), 0, tmp, pos, oPrefix.getBytes().length);
        pos = pos + oPrefix.getBytes().length;
        System.arraycopy(name.o, 0, tmp, pos, name.o.length);
        pos = pos + name.o.length;
        System.arraycopy(separator.getBytes(), 0, tmp, pos, separator.getBytes().length);
        pos = pos + separator.getBytes().length;
        System.arraycopy(cPrefix.getBytes(), 0, tmp, pos, cPrefix.getBytes().length);
        pos = pos + cPrefix.length();
        System.arraycopy(name.c, 0, tmp, pos, name.c.length);

        // The result is trimmed to the position actually written, so its length is pos plus the
        // length of the country bytes.
        byte[] res = new byte[pos + name.c.length];

        System.arraycopy(tmp, 0, res, 0, pos + name.c.length);

        return res;
    }

    public String getDnUtf8(KSBizX501Name name)
        throws UnsupportedEncodingException
    {
        StringBuffer tmp = new StringBuffer();
        // Each component's bytes are decoded as UTF-8 before being joined, unlike getDn, which
        // uses the platform default charset.
        tmp.append(cnPrefix + encodeUtf8(name.cn) + separator);

        for (int i = name.ouCount - 1 ; i >= 0 ; i--) {
            tmp.append(ouPrefix + encodeUtf8(name.ou[i]) + separator);
        }
        tmp.append(oPrefix + encodeUtf8(name.o) + separator);
        tmp.append(cPrefix + encodeUtf8(name.c));

        return tmp.toString();
    }

    public String encodeUtf8(String name) throws UnsupportedEncodingException
    {
        // Encodes the string with the platform default charset first, then decodes those bytes as
        // UTF-8.
        return(encodeUtf8(name.getBytes()));
    }

    public String encodeUtf8(byte[] name) throws UnsupportedEncodingException
    {
        char[] utf8 = KSBizUtil.utf8_2_uni(name,name.length);
        return(new String(utf8));
    }

    /**
     * Returns 0 when the current time lies strictly between notBefore and notAfter, -321 when it
     * does not, and -322 when getIssuerOrg throws.
     */
    public int checkValidity()
    {
        String afterDate = new String(notAfter);
        // Both times are read as YYMMDDhhmmss and placed in the century 2000.
        int year =  Integer.parseInt("20" + afterDate.substring(0, 2));
        int month =  Integer.parseInt(afterDate.substring(2, 4));
        int day =  Integer.parseInt(afterDate.substring(4, 6));
        int hour =  Integer.parseInt(afterDate.substring(6, 8));
        int min =  Integer.parseInt(afterDate.substring(8, 10));
        int sec =  Integer.parseInt(afterDate.substring(10, 12));

        // These calendars and now all use the JVM default time zone, unlike getRemain, which uses
        // Asia/Seoul.
        GregorianCalendar after = new GregorianCalendar(year, month-1, day);
        after.set(Calendar.HOUR_OF_DAY, hour);
        after.set(Calendar.MINUTE, min);
        after.set(Calendar.SECOND, sec);

        String beforeDate = new String(notBefore);
        year =  Integer.parseInt("20" + beforeDate.substring(0, 2));
        month =  Integer.parseInt(beforeDate.substring(2, 4));
        day =  Integer.parseInt(beforeDate.substring(4, 6));
        hour =  Integer.parseInt(beforeDate.substring(6, 8));
        min =  Integer.parseInt(beforeDate.substring(8, 10));
        sec =  Integer.parseInt(beforeDate.substring(10, 12));

        GregorianCalendar before = new GregorianCalendar(year, month-1, day);
        before.set(Calendar.HOUR_OF_DAY, hour);
        before.set(Calendar.MINUTE, min);
        before.set(Calendar.SECOND, sec);

        GregorianCalendar now = new GregorianCalendar();

        // Both comparisons are strict, so a current time exactly equal to either bound counts as
        // invalid.
        if (after.after(now) && now.after(before)) {
            try {
                getIssuerOrg();
                return 0;
            } catch (UnsupportedEncodingException e) {
                return -322;
            }
        }

        return -321;
    }

    /**
     * Get your certificate as byte stream
     *
     * @return byte stream of your certificate
     */
    public byte[] getCert()
    {
        return cert;
    }

    public String getPEMCert() throws KSException
    {
        // Wraps the stored copy of the encoded certificate in a PEM block labelled "CERTIFICATE".
        return KSBizPem.encode("CERTIFICATE", cert);
    }

    public byte[] getTbsCertficate()
    {
        return tbsCertificate;
    }

    public byte[] getSignatureValue()
    {
        return signatureValue;
    }

    public byte[] getAuthKeyIdentifier()
    {
        return extension.authorityKeyIdentifierHash;
    }

    public byte[] getSubjectKeyIdentifier() throws KSException
    {
        // Decodes the stored subject key identifier as a DER OCTET STRING starting at offset 0.
        KSDerType derType = KSDer.dOCTETSTRING(extension.subjectKeyIdentifier, 0);

        // Returns a fresh array holding only the contents of the OCTET STRING.
        byte[] tmp = new byte[derType.dest.length];
        System.arraycopy(derType.dest, 0, tmp, 0, derType.dest.length);

        return tmp;
    }

    public String getCrlDpStr() throws KSException
    {
        int pos = 0;

        byte[] tmp = extension.crlDistributionPoint;
        KSDerType derType;

        // Each decode starts at pos and then moves pos forward by derType.ret, so the walk steps
        // into two SEQUENCEs and then three context-specific elements in turn.
        derType = KSDer.dSEQUENCE(tmp, pos);
        pos = pos + derType.ret;
        derType = KSDer.dSEQUENCE(tmp, pos);
        pos = pos + derType.ret;
        derType = KSDer.dCONTEXTSPECIFIC(tmp, pos);
        pos = pos + derType.ret;
        derType = KSDer.dCONTEXTSPECIFIC(tmp, pos);
        pos = pos + derType.ret;
        derType = KSDer.dCONTEXTSPECIFIC(tmp, pos);
        pos = pos + derType.ret;

        // Copies the content bytes of the last element decoded, derType.len of them starting at
        // pos.
        byte[] dptmp = new byte[derType.len];
        System.arraycopy(tmp, pos, dptmp, 0, derType.len);

        // The bytes are turned into text with the platform default charset.
        String res = new String(dptmp);

        return res;
    }

}
