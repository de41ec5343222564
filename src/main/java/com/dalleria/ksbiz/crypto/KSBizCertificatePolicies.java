/*
 * Decodes a DER CertificatePolicies extension value by recursive descent over the KSBizDer
 * primitives. Each d* method takes the buffer and a start offset, decodes one structure, and
 * returns the number of bytes it consumed, which the caller adds to its cursor. Decoded values go
 * into the fields, and every later policy or qualifier overwrites them, so after parsing they hold
 * the last ones seen. The constructor starts at offset 0.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

public class KSBizCertificatePolicies 
{
    /**
     * policyId and qualifierText are package-visible. qualifierText is set only when a qualifier
     * is an IA5String.
     */
    byte []policyId = null;
    private byte []qualifierId = null;
    private byte []qualifierData = null;
    String qualifierText = null;
    
    /*
     * Constructor
     * @param   pol : DER 인코딩된 CertificatePolicies 확장 값
     * @exception KSBizException
     */
    public KSBizCertificatePolicies(byte []pol) throws KSBizException{
        dCertificatePolicies(pol, 0);
    }
    
    public int dCertificatePolicies(byte []pol, int start) throws KSBizException
    {
        int r, i=0;
        // As used here, ret is the tag-and-length header size and len is the content size. The
        // cursor skips the header, and r becomes the total bytes to consume.
        KSBizDerType derType = KSBizDer.dSEQUENCE(pol, start);
        
        r = derType.ret;
        i = start+r;
        r = derType.len+r;
        
        while(true)
        {
            if((i += dPolicyInformation(pol, i)) < 0){
                throw new KSBizException("Invalid parse");
            }
            // Example: a 2-byte header with 0x20 content bytes gives r = 34, and the loop stops
            // once i has moved 34 or more bytes past start.
            if(i-start >= r)
            {
                break;
            }
        }
        return i-start;
    }
    
    public int dPolicyInformation(byte []pol, int start) throws KSBizException
    {
        int r = 0, i = 0;
        KSBizDerType derType = KSBizDer.dSEQUENCE(pol, start);
        int len = derType.len;
        
        r = derType.ret;
        i = start+r;
        r = len+r;

        i += dCertPolicyId(pol, i);
        // A PolicyInformation holding only its OID ends here.
        if(i-start >= r) {
            return i-start;
        }
        else if((pol[i] == 0x30) && (pol[i+1] == 0x00)) {
            // An empty qualifier SEQUENCE, the bytes 30 00, is consumed as exactly two bytes.
            return i+2-start;
        }

        derType = KSBizDer.dSEQUENCE(pol, i);
        r = derType.ret;
        i = i+r;
        // 종료 위치는 바깥 SEQUENCE 길이에 안쪽 SEQUENCE 헤더 길이를 더해 계산한다
        r = len+r;

        while(true) {
            if((i += dPolicyQualifierInfo(pol, i)) < 0) {
                throw new KSBizException("Invalid parse");
            }
            if(i-start >= r) {
                break;
            }
        }
        return i-start;
    }
    
    public int dCertPolicyId( byte[] pol, int start) throws  KSBizException
    {
        KSBizDerType derType = KSBizDer.dOBJECTIDENTIFIER(pol, start);
        // Copying into a fresh array keeps policyId independent of the parser's dest buffer.
        policyId = new byte[derType.len];
        System.arraycopy(derType.dest, 0, policyId, 0, derType.len);
        return derType.ret;
    }
    
    public int dPolicyQualifierInfo( byte[] pol, int start) throws  KSBizException
    {
        int r = 0, i=0;
        
        // Only the SEQUENCE header is skipped here. The id and the qualifier then consume the
        // content, and their total is returned.
        r = KSBizDer.dSEQUENCE(pol, start).ret;
        i = start+r;
        i += dPolicyQualifierId(pol, i);
        i += dQualifier(pol, i);
        
        return i - start;
    }
    
    public int dPolicyQualifierId( byte[] pol, int start) throws KSBizException
    {
        KSBizDerType derType = KSBizDer.dOBJECTIDENTIFIER(pol, start);
        qualifierId = new byte[derType.len];
        System.arraycopy(derType.dest, 0, qualifierId, 0, derType.len); 
        
        return derType.ret;
    }
    
    public int dQualifier(byte []pol, int start) throws  KSBizException
    {
        int i=0;
        int r=0;
        
        // Reads the tag byte as an int to choose the qualifier form.
        int y = KSBizDer.cint(pol[start]);  
        
        // 22 (0x16) is the DER universal tag for IA5String, and 48 (0x30) is the tag for SEQUENCE.
        if(y == 22) // IA5String
        {
            KSBizDerType derType = KSBizDer.dIA5STRING(pol, start);
            qualifierData = new byte[derType.len];
            System.arraycopy(derType.dest, 0, qualifierData, 0, derType.len);
            // The text is decoded with the platform default charset.
            qualifierText = new String(qualifierData);
    
            r = derType.ret;
            i = start+r;
        }
        else if(y == 48) // SEQUENCE: 내용은 건너뛴다
        {
            KSBizDerType derType = KSBizDer.dSEQUENCE(pol, start);
            r = derType.ret;
            // Skips header and content without storing anything. For example, a 2-byte header with
            // 10 content bytes returns 12.
            i = start + r + derType.len;
        }
        else
        {
            // Any other tag aborts the whole parse, because the exception passes through every
            // caller.
            throw new KSBizException("Tag is not Qualifier");
        }
        
        return i - start;
    }

}
