/*
 * Holds the fixed path strings used to find certificate storage: the root directory name, one
 * subdirectory name per issuer, and paths built from them by compile-time concatenation. There are
 * three families. Absolute paths under /sdcard exist for seven issuers, the same paths with /USER
 * appended exist for six (none for KISA), and relative root/issuer paths exist for seven.
 */
package com.dalleria.ksbiz.crypto;

public interface KSBizCertificateDirectory {
    /**
     * Every path below is built from ROOT_DIR, so changing it moves all of them.
     */
    public static final String ROOT_DIR = "NPKI";
    /**
     * Evaluates to "/sdcard/NPKI".
     */
    public static final String ROOT_SDCARD_DIR = "/sdcard/" + ROOT_DIR;
    
    public static final String CERTIFICATE_DIR_USER = "USER";
    public static final String CERTIFICATE_DIR_CROSSCERT = "CrossCert";
    public static final String CERTIFICATE_DIR_KICA = "KICA";
    public static final String CERTIFICATE_DIR_KISA = "KISA";
    public static final String CERTIFICATE_DIR_NCASIGN = "NCASign";
    public static final String CERTIFICATE_DIR_SIGNKOREA = "SignKorea";
    public static final String CERTIFICATE_DIR_TRADESIGN = "TradeSign";
    /**
     * Directory names are used exactly as written, with "yessign" lowercase unlike the others. On
     * a case-sensitive filesystem the casing has to match the directory on disk.
     */
    public static final String CERTIFICATE_DIR_YESSIGN = "yessign";
    
    /**
     * Each is the sdcard root plus the issuer directory, for example "/sdcard/NPKI/KISA".
     */
    public static final String SDCARD_CERTIFICATE_KISA = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_KISA;
    public static final String SDCARD_CERTIFICATE_YESSIGN = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_YESSIGN;
    public static final String SDCARD_CERTIFICATE_SIGNKOREA = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_SIGNKOREA;
    public static final String SDCARD_CERTIFICATE_KICA = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_KICA;
    public static final String SDCARD_CERTIFICATE_CROSSCERT = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_CROSSCERT;
    public static final String SDCARD_CERTIFICATE_TRADESIGN = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_TRADESIGN;
    public static final String SDCARD_CERTIFICATE_NCASIGN = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_NCASIGN;
    
    /**
     * Adds the USER subdirectory, for example "/sdcard/NPKI/yessign/USER". KISA has no USER
     * constant.
     */
    public static final String SDCARD_CERTIFICATE_YESSIGN_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_YESSIGN + "/" + CERTIFICATE_DIR_USER;
    public static final String SDCARD_CERTIFICATE_SIGNKOREA_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_SIGNKOREA + "/" + CERTIFICATE_DIR_USER;
    public static final String SDCARD_CERTIFICATE_KICA_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_KICA + "/" + CERTIFICATE_DIR_USER;
    public static final String SDCARD_CERTIFICATE_CROSSCERT_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_CROSSCERT + "/" + CERTIFICATE_DIR_USER;
    public static final String SDCARD_CERTIFICATE_TRADESIGN_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_TRADESIGN + "/" + CERTIFICATE_DIR_USER;
    public static final String SDCARD_CERTIFICATE_NCASIGN_USER = "/sdcard/" + ROOT_DIR + "/" + CERTIFICATE_DIR_NCASIGN + "/" + CERTIFICATE_DIR_USER;
    
    /**
     * These have no leading slash, for example "NPKI/KISA", so they resolve against whatever base
     * directory the caller joins them to.
     */
    public static final String ROOT_CERTIFICATE_KISA = ROOT_DIR + "/" + CERTIFICATE_DIR_KISA;
    public static final String ROOT_CERTIFICATE_YESSIGN = ROOT_DIR + "/" + CERTIFICATE_DIR_YESSIGN;
    public static final String ROOT_CERTIFICATE_SIGNKOREA = ROOT_DIR + "/" + CERTIFICATE_DIR_SIGNKOREA;
    public static final String ROOT_CERTIFICATE_KICA = ROOT_DIR + "/" + CERTIFICATE_DIR_KICA;
    public static final String ROOT_CERTIFICATE_CROSSCERT = ROOT_DIR + "/" + CERTIFICATE_DIR_CROSSCERT;
    public static final String ROOT_CERTIFICATE_TRADESIGN = ROOT_DIR + "/" + CERTIFICATE_DIR_TRADESIGN;
    public static final String ROOT_CERTIFICATE_NCASIGN = ROOT_DIR + "/" + CERTIFICATE_DIR_NCASIGN;
}
