package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;

/**
 * CertificateFactory 대한 추상클래스
 */
public abstract class KSBizCertFactory {

    /**
     * getFactory 메소드
     *
     * @param p_algorithm_str 팩토리 클래스 이름
     * @return  CertFactory
     */
    public static KSBizCertFactory getFactory(String p_algorithm_str) {

        // Returns null on any failure, including a missing class or one that is not a
        // KSBizCertFactory subclass.
        KSBizCertFactory l_certFactory = null;

        try {
            l_certFactory = (KSBizCertFactory)(Class.forName(p_algorithm_str).newInstance());
        } catch (ClassNotFoundException l_classNotfoundException) {

        } catch (Exception e) {

        }

        return l_certFactory;

    }

    /**
     * generateCRL 메소드
     *
     * @param p_entity CRL 데이터
     *
     * @return KSBizCrl
     * @exception KSBizException
     */
    public abstract KSBizCrl generateCRL(byte[] p_entity) throws KSBizException;
}
