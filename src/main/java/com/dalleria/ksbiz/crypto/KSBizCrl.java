/*
 * Parses a DER-encoded certificate revocation list in one pass in the constructor, keeping the
 * signed tbsCertList bytes, the nextUpdate time and a map from revoked serial numbers to reason
 * codes. The constructor walks the structure with a running byte offset, hands the revoked-entry
 * list to parseRevokedEntries and both times to parseDate, and ends by reading the signature
 * algorithm and value through inherited helpers. isRevoked then looks up a certificate's serial in
 * the map and records its reason in shared state, so getCrlReasonNum is meaningful only after
 * isRevoked has returned true.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class KSBizCrl extends KSBizX509
{
    private Date nextUpdate;
    /**
     * Keys are serials encoded by KSBizHex.encodeLowerSpace, the same encoding isRevoked uses for
     * lookups; values are one-byte arrays holding the reason, zero when an entry's reason could
     * not be parsed.
     */
    private HashMap revokedCerts = new HashMap();
    /**
     * Set by isRevoked on a hit; a miss leaves the previous value in place.
     */
    private int crlReason;

    public KSBizCrl(byte[] crl) throws KSBizException
    {    
        // Running offset into crl, advanced past each element as it is read.
        int total=0;

        // CertificateList
        total += KSBizDer.dSEQUENCE(crl, 0).ret;
        // tbsCertList
        KSBizDerType tbs = KSBizDer.dSEQUENCE(crl, total);
        // The copy spans header (ret) plus content (len), so tbsCertificate holds the exact signed
        // encoding.
        tbsCertificate = new byte[tbs.ret + tbs.len];
        System.arraycopy(crl, total, tbsCertificate, 0, tbsCertificate.length);
        // Only the header is skipped, so the cursor steps into the tbsCertList fields.
        total += tbs.ret;

        // tbs_version
        total += KSBizDer.dINTEGER(crl, total).ret;
        // tbs_signature
        total += dSignature(crl, total);
        // tbs_issuer
        total += dIssuer(crl, total);
        // tbs_thisUpdate
        byte[] temp = dUTCTime(crl, total);
        // thisUpdate is parsed only so a bad date raises KSBizException; the result is discarded.
        parseDate(temp);
        // The + 2 skips the tag and single-byte length that precede the returned time bytes.
        total += temp.length + 2;
        // tbs_nextUpdate
        temp = dUTCTime(crl, total);
        nextUpdate = parseDate(temp);
        total += temp.length + 2;
        
        // #1 Revoked Certificate List
        if (crl[total] == 0x30)
        {
            total += parseRevokedEntries(crl, total);
        }
        // #2 no revoked certificates
        else if (crl[total] == (byte)0xa0)
        {
            // nothing to parse
        }
        else
        {
            // Anything other than a revoked-list SEQUENCE or an [0] extensions block at this point
            // rejects the CRL.
            throw new KSBizException("invalid CRL ASN format");
        }
            
        
        // crlExtensions
        KSBizDerType der = KSBizDer.dCONTEXTSPECIFIC(crl, total);
        // The extensions block is skipped whole, header plus content, without reading any
        // extension.
        total += (der.ret + der.len);
        
        // dSignatureAlgorithm returns the length it consumed, which places dSignatureValue right
        // after it.
        dSignatureValue(crl, total + dSignatureAlgorithm(crl, total));
    }
    
    /**
     * Shifts a YYMMDDhhmmss UTC time to Korean time and rebuilds it with two-digit fields and a
     * trailing Z, carrying overflow from hour to day, month and year; for example "231231200000Z"
     * gives hour 29 → 5 with day 32, day 32 past 31 → 1 with month 13, month 13 → 1 with year
     * 2024, result "240101050000Z".
     */
    public byte[] dUTCTimeToKorTime2(byte[] asn1)
    {
        String strUTCTime = new String(asn1);
        String strKorTime;
        
        int  year  = Integer.parseInt("20" + strUTCTime.substring(0, 2));
        int  month = Integer.parseInt(strUTCTime.substring(2, 4));
        int  day   = Integer.parseInt(strUTCTime.substring(4, 6));
        int  hour  = Integer.parseInt(strUTCTime.substring(6, 8));
        int  min   = Integer.parseInt(strUTCTime.substring(8, 10));
        int  sec   = Integer.parseInt(strUTCTime.substring(10, 12));
        
        // Korea is UTC+9 without daylight saving, so a fixed nine-hour shift is used.
        int  korHour  = hour + 9;
        int  korDay = 0;
        int  lastDay;
        int  korYear = 0;
        
        //시간 조정
        if (korHour >= 24)
        {
            korDay = 1;
            korHour = korHour-24;
        }

        //월의 마지막 일 확인
        if (month == 1 || month == 3 || month == 5 ||
                month == 7 || month == 8 || month == 10 || month == 12)
        {
            lastDay = 31;
        }
        else if (month == 2)
        {
            //윤년 확인
            if (((year%4 == 0) && (year%100 == 0)) && (year%400 == 0))
            {
                lastDay = 29;
            }
            else if (((year%4 == 0) && (year%100 == 0)))
            {
                lastDay = 28;
            }
            else if (year%4 == 0)
            {
                lastDay = 29;
            }
            else
            {
                lastDay = 28;
            }
        }
        else
        {
            lastDay = 30;
        }
        
        day = day + korDay;
        korDay =0;
        
        //날짜 조정
        if ((day - lastDay) > 0)
        {
            korDay = 1;
            day = day-lastDay;
        }
        
        month = month + korDay;
        korDay =0;
        
        //월 조정
        if ((month - 12) > 0)
        {
            korDay = 1;
            month = 1;
        }
        
        //연 조정
        korYear = year+ korDay;
        korDay =0;
    
        // Each field is appended unpadded and a zero is inserted when the string is one digit
        // short, e.g. year "24" plus month 3 gives "243", which becomes "2403".
        korYear = korYear%100;
        strKorTime = Integer.toString(korYear);
        if (strKorTime.length() == 1)
        {
            strKorTime = "0" + strKorTime;
        }
     
        strKorTime = strKorTime + Integer.toString(month);
        if (strKorTime.length() == 3)
        {
            strKorTime = strKorTime.substring(0, 2) + "0" + strKorTime.substring(2, 3);
        }
        strKorTime = strKorTime + Integer.toString(day);
        if (strKorTime.length() == 5)
        {
            strKorTime = strKorTime.substring(0, 4) + "0" + strKorTime.substring(4, 5);
        }
        strKorTime = strKorTime + Integer.toString(korHour);
        if (strKorTime.length() == 7)
        {
            strKorTime = strKorTime.substring(0, 6) + "0" + strKorTime.substring(6, 7);
        }
        strKorTime = strKorTime + Integer.toString(min);
        if (strKorTime.length() == 9)
        {
            strKorTime = strKorTime.substring(0, 8) + "0" + strKorTime.substring(8, 9);
        }
        strKorTime = strKorTime + Integer.toString(sec);
        if (strKorTime.length() == 11)
        {
            strKorTime = strKorTime.substring(0, 10) + "0" + strKorTime.substring(10, 11);
        }
        strKorTime += 'Z';
        
        return strKorTime.getBytes();
    }

    /**
     * Reads the revokedCertificates SEQUENCE at base, maps each entry's serial to its reason, and
     * returns the bytes consumed from crl, header included.
     */
    private int parseRevokedEntries (byte[] crl, int base) throws KSBizException
    {
        int total = base;
        int totalbefore;
        int afterDate = 0;
        int entryEnd = 0;
        KSBizDerType type_seq = KSBizDer.dSEQUENCE(crl, total);
        total += type_seq.ret;
        // Entries are copied out so offsets below are relative to the list content; ten spare zero
        // bytes follow the copy.
        byte[] kbyte = new byte[type_seq.len+10];
        System.arraycopy(crl, total, kbyte, 0, (int)type_seq.len);
        totalbefore=total;

        total=0;
        do
        {
            byte[] serial = null;
            try
            {
                KSBizDerType derType_entry = KSBizDer.dSEQUENCE(kbyte, total);
                // entryEnd is set before the fields are read so the catch block can resume at the
                // next entry.
                entryEnd = total + derType_entry.ret + derType_entry.len;
                total += derType_entry.ret;

                KSBizDerType derType_int = KSBizDer.dINTEGER(kbyte, total);
                serial = new byte[derType_int.len];
                System.arraycopy(derType_int.dest, 0, serial, 0, derType_int.len);
                total += derType_int.ret;
                
                // The revocation date is converted only to learn its length; its value is not
                // kept.
                byte[] date = dUTCTimeToKorTime(dUTCTime(kbyte, total));
                total += date.length + 2;
                afterDate = total;
            
                total += KSBizDer.dSEQUENCE(kbyte, total).ret;

                KSBizDerType derType_seq2 = KSBizDer.dSEQUENCE(kbyte, total);
                // Skips the extension SEQUENCE header and the crlReasonCode OID by its known
                // length, taking the first entry extension to be the reason code.
                total += derType_seq2.ret + KSBizOid.crlresonCode.length;

                KSBizDerType derType_octet = KSBizDer.dOCTETSTRINGENUM(kbyte, total);
                byte[] reason = new byte[1];
                System.arraycopy(derType_octet.dest, 0, reason, 0, 1);
                // On success the cursor stops after the reason, so the next entry is taken to
                // begin there.
                total += derType_octet.ret;
                
                String serialKey = KSBizHex.encodeLowerSpace(serial);
                revokedCerts.put(serialKey, reason);
                
            }
            catch(KSBizException e)
            {
                // entry without reason code: record its serial and resume after the entry
                if (serial != null)
                {
                    revokedCerts.put(KSBizHex.encodeLowerSpace(serial), new byte[1]);
                }
                total = entryEnd;
            }

        } while (type_seq.len > total);

        // totalbefore already includes the list header, so with base 100, a 3-byte header and 500
        // content bytes the return is 103 + 500 - 100 = 503.
        total += totalbefore;
        return total - base;
    }

    private Date parseDate(byte[] u) throws KSBizException
    {
        u = dUTCTimeToKorTime(u);
        String strDate = new String(u);

        // Prefixing "20" fixes the century and drops the trailing Z, e.g. "240101050000Z" becomes
        // "20240101050000".
        strDate = "20" + strDate.substring(0, 12);
        TimeZone tz = TimeZone.getTimeZone ( "Asia/Seoul" );
        Date date;
        Calendar calendar = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        df.setTimeZone(tz);

        try 
        {
            date = df.parse(strDate);
            // Round-tripping through a Seoul calendar yields the same instant as date.
            calendar = GregorianCalendar.getInstance(tz);
            calendar.setTime(date);
        } catch (ParseException e)
        {
            throw new KSBizException ("invalid date format");
        }
        return calendar.getTime();
    }

    /**
     * Matches the certificate's serial, encoded the same way as the map keys; on a hit the stored
     * reason becomes the value of getCrlReasonNum.
     */
    public boolean isRevoked(byte[] certbyte) throws KSBizException
    {
        KSBizX509Util x509Util = new KSBizX509Util(certbyte);
        String serialKey = KSBizHex.encodeLowerSpace(x509Util.getSerialNumberbyte());
        
        if (revokedCerts.containsKey(serialKey))
        {
            byte[] resonCode = (byte[])revokedCerts.get(serialKey);
            // The reason byte is widened to int with its sign kept.
            crlReason = resonCode[0];
            return true;
        }
        else
        {
            return false;
        }
    }
    
   
    public Date getNextUpdate()
    {
        return  nextUpdate;
    }
    
    public String getNextUpdateStr()
    {
        return  null;
    }

    public int getCrlReasonNum()
    {
        return  crlReason;
    }
    
}
