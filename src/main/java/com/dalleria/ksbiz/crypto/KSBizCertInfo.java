/*
 * Turns integer field codes into text values read from one DER-encoded X.509 certificate. The
 * constructor parses the bytes once into a KSBizX509Util kept in certUtil. getCertInfoFromField
 * then sends each code to one accessor of that helper. Binary results become text in one of four
 * ways: Base64 for the VID, hex for key identifiers and the alternative name, or platform-charset
 * decoding for the AIA bytes and the CI alternative-name variant. Codes without a case raise
 * KSBizException.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

import java.io.UnsupportedEncodingException;

public class KSBizCertInfo 
{
    /**
     * Field codes run from 100 to 135 with no gaps and are the values that getCertInfoFromField
     * accepts. SERIALNUMDEC, SUBJECTPUBLICKEYINFO and the three SUBJECTKEY_CKA codes have no case
     * in the switch, so passing them throws.
     */
    public final static int VERSION                 = 100;  /**< 인증서 버전 */
    public final static int SERIALNUM               = 101;  /**< 인증서 일련번호 */
    public final static int SIGNATUREALG            = 102;  /**< 서명알고리즘 */
    public final static int DATEBEFORE              = 103;  /**< 유효기간 시작일 */
    public final static int DATEAFTER               = 104;  /**< 유효기간 종료일 */
    public final static int SUBJECTDN               = 105;  /**< SubjecTDN */
    public final static int ISSUERDN                = 106;  /**< IssuerDN */
    public final static int OID                     = 107;  /**< 인증서 정책 OID*/
    public final static int VIDMSG                  = 108;  /**< VID*/
    public final static int CRLDP                   = 109;  /**< CRL DP */
    public final static int SUBJECTIDENTIFIER       = 110;  /**< Subject Identifier */
    public final static int SUBJECTKEY              = 111;  /**< Subject Key */
    public final static int SUBJECTCN               = 112;  /**< CN */   
    public final static int SUBJECTOU               = 113;  /**< OU */
    public final static int SUBJECTO                = 114;  /**< O */
    public final static int SUBJECTC                = 115;  /**< C */
    public final static int ISSUERCN                = 116;  /**< IssuerDN CN */
    public final static int ISSUEROU                = 117;  /**< IssuerDN OU */
    public final static int ISSUERO                 = 118;  /**< IssuerDN O */
    public final static int ISSUERC                 = 119;  /**< IssuerDN C */
    public final static int SERIALNUMINT            = 120;  /**< 일련번호 integer */
    public final static int SERIALNUMDEC            = 121;  /**< 일련번호 decimal */
    public final static int SUBJECTALTNAME_VALUE    = 122;  /**< SubjectAltName value */
    public final static int DATEBEFORE_TYPE2        = 123;  /**< 유효기간 시작일 (type2) */
    public final static int DATEAFTER_TYPE2         = 124;  /**< 유효기간 종료일 (type2) */
    public final static int SIGNING_TIME            = 125;  /**< 서명시간 */
    public final static int OCSP_URI                = 126;  /**< OCSP URI */
    public final static int AUTHKEYIDENTIFIER       = 127;  /**< AuthorityKeyIdentifier */
    public final static int SUBJECTE                = 128;  /**< Email */
    public final static int SUBJECTDNWITHEMAIL      = 129;  /**< SubjecTDN with Email */
    public final static int SUBJECTALTNAME_VALUE_CI = 130;  /**< SubjectAltName 문자열 값 */
    public final static int CPS_URI                 = 131;  /**< CPS URI */
    public final static int SUBJECTPUBLICKEYINFO    = 132;  /**< SubjectPublicKeyInfo (ASN1 Data) */
    /*
     * 서브젝트 공개키의 Prime, SubPrime, Base G 필드
     */
    public final static int SUBJECTKEY_CKA_PRIME  	= 133;  
    public final static int SUBJECTKEY_CKA_SUBPRIME	= 134;  
    public final static int SUBJECTKEY_CKA_BASE_G 	= 135;  

    /**
     * Set once by the constructor and shared by every lookup, so one instance always describes the
     * same certificate.
     */
    private KSBizX509Util certUtil = null;
    /**
     * 생성자
     * DER cert bytes 를 공인인증서 객체로 변환해준다.
     * @param derBytes  인증서 DER 인코딩 바이트 배열
     * @exception KSBizException
     */
    public KSBizCertInfo(byte []derBytes) throws KSBizException{
        // A parse failure leaves the constructor as KSBizException, so no instance exists without
        // a parsed certificate behind it.
        certUtil = new KSBizX509Util(derBytes);
    }

    /**
     * 해당 상수에 대한 인증서 정보 값을 반환한다
     * @param   field 인증서의 각 정보 필드 상수값
     * @return  해당 상수의 인증서 정보
     * @exception KSBizException, UnsupportedEncodingException
     */
    public String getCertInfoFromField ( int field ) throws KSBizException, UnsupportedEncodingException {
        
        // Only SIGNING_TIME leaves this null, because its case assigns nothing.
        String ret = null;              
        
        // The case labels must be compile-time constants, which is why the codes are static final
        // ints. The order of the cases has no effect.
        switch(field)
        {
            case KSBizCertInfo.SUBJECTCN:
                ret = certUtil.getSubjectCn();
                break;
                
            case KSBizCertInfo.SUBJECTOU:
                ret = certUtil.getSubjectOu();
                break;
                
            case KSBizCertInfo.SUBJECTO:
                ret = certUtil.getSubjectOrg();
                break;
                
            case KSBizCertInfo.SUBJECTC:
                ret = certUtil.getSubjectCo();
                break;

            case KSBizCertInfo.SUBJECTDN:
                ret = certUtil.getSubjectDnUtf8();
                break;
                
            case KSBizCertInfo.ISSUERCN:
                ret = certUtil.getIssuerCn();
                break;
                
            case KSBizCertInfo.ISSUEROU:
                ret = certUtil.getIssuerOu();
                break;
                
            case KSBizCertInfo.ISSUERO:
                ret = certUtil.getIssuerOrg();
                break;
                
            case KSBizCertInfo.ISSUERC:
                ret = certUtil.getIssuerCo();
                break;

            case KSBizCertInfo.ISSUERDN:
                ret = certUtil.getIssuerDnUtf8();
                break;
                
            case KSBizCertInfo.VERSION: 
                ret = certUtil.getVersion();    
                break;

            case KSBizCertInfo.SERIALNUM: 
                ret = certUtil.getSerialHex();
                break;
                
            case KSBizCertInfo.SERIALNUMINT:
                // SERIALNUMINT is answered with the decimal form of the serial, while SERIALNUM
                // above gives the hex form.
                ret = certUtil.getSerialDeciMal();
                break;
                
            case KSBizCertInfo.SIGNATUREALG: 
                ret = certUtil.getSignatureAlgorithm();
                break;

            case KSBizCertInfo.DATEBEFORE: 
                // The argument picks the output format of the date. DATEBEFORE and DATEAFTER pass
                // 3, and the two _TYPE2 codes pass 4.
                ret = certUtil.getDateBefore(3);
                break;
                
            case KSBizCertInfo.DATEAFTER_TYPE2:
                ret = certUtil.getDateAfter(4);
                break;
                
            case KSBizCertInfo.DATEBEFORE_TYPE2:
                ret = certUtil.getDateBefore(4);
                break;

            case KSBizCertInfo.DATEAFTER: 
                ret = certUtil.getDateAfter(3);
                break;

            case KSBizCertInfo.OID:
                ret = certUtil.getOID();
                break;

            case KSBizCertInfo.VIDMSG: 
                byte[] vidMsg = certUtil.getVidMsg();
                // A certificate without a VID gives an empty string instead of null. The Base64
                // output is ASCII, so the default-charset String conversion keeps it as is.
                if(vidMsg == null) {
                    ret = "";   
                }
                else {
                    byte[] tmp = KSBizBase64.encode(vidMsg);
                    ret=new String(tmp);
                }
                break;
                
            case KSBizCertInfo.CRLDP: 
                ret = certUtil.getCrlDpStr();
                break;
                
            case KSBizCertInfo.CPS_URI: 
                ret = certUtil.getCPSuriStr();
                break;
                
            case KSBizCertInfo.AUTHKEYIDENTIFIER:
                byte[] authkeyIdentifierHex = certUtil.getAuthorityKeyIdentifierHash(); 
                // This uses a different hex encoder than SUBJECTIDENTIFIER below, so the two
                // identifier strings are not in the same text format.
                ret = KSBizHex.encodeUpperSpace_2(authkeyIdentifierHex);
                break;
                
            case KSBizCertInfo.SUBJECTIDENTIFIER: 
                byte[] subjectIdentifierHex = certUtil.getSubjectKeyIdentifier();                   
                ret = KSBizHex.encodeLower(subjectIdentifierHex);
                break;
                
            case KSBizCertInfo.SUBJECTE: 
                ret = certUtil.getSubjectEmail();
                break;
                
            case KSBizCertInfo.SUBJECTDNWITHEMAIL: 
                ret = certUtil.getSubjectDnWithEmailUtf8();
                break;
                
            case KSBizCertInfo.SUBJECTALTNAME_VALUE: 
                byte[] altName = certUtil.getSubjectAltName();      
                // Hex-encodes the raw alternative-name bytes. SUBJECTALTNAME_VALUE_CI decodes the
                // same bytes as text instead.
                ret = KSBizHex.encodeLower(altName);
                break;

            case KSBizCertInfo.SUBJECTKEY:
                ret = certUtil.getSubjectPublicKey();
            	break;

            case KSBizCertInfo.SIGNING_TIME:
            	// No certificate accessor is called here, so this code returns null.
            	break;
            
            case KSBizCertInfo.OCSP_URI: 
                byte[] ocspvalue = certUtil.getAIA();   
                // A missing AIA value gives an empty string. Otherwise the bytes are decoded with
                // the platform default charset.
                if(ocspvalue == null) {
                    ret = "";   
                }
                else {
                    ret = new String(ocspvalue);
                }
                break;

            case KSBizCertInfo.SUBJECTALTNAME_VALUE_CI: 
                byte[] altNameCI = certUtil.getSubjectAltName();        
                ret = new String(altNameCI);
                break;
                
            default :
                
                // Any code that no case matches, including values outside 100 to 135, ends the
                // call with this exception.
                throw new KSBizException(new String("KSBizCertInfo getCertInfo() : invalid field"));
        }
        return ret;
    }
}
