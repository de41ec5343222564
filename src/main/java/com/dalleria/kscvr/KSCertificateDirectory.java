/*
 * Holds only string constants for an NPKI certificate folder layout. They are a root folder name,
 * a USER subfolder name, seven issuer folder names, absolute paths under /sdcard for those
 * issuers, and relative NPKI paths. Any class implementing the interface can use these names
 * unqualified.
 */
package com.dalleria.kscvr;

public interface KSCertificateDirectory {

    public static final String ROOT_DIR = "NPKI";
    /**
     * Absolute base on external storage; every SDCARD_ constant below is built by concatenating
     * onto this value, so changing ROOT_DIR moves all of them.
     */
    public static final String ROOT_SDCARD_DIR = "/sdcard/" + ROOT_DIR;

    public static final String CERTIFICATE_DIR_USER = "USER";

    public static final String CERTIFICATE_DIR_CROSSCERT = "CrossCert";
    public static final String CERTIFICATE_DIR_KICA = "KICA";
    public static final String CERTIFICATE_DIR_KISA = "KISA";
    public static final String CERTIFICATE_DIR_NCASIGN = "NCASign";
    public static final String CERTIFICATE_DIR_SIGNKOREA = "SignKorea";
    public static final String CERTIFICATE_DIR_TRADESIGN = "TradeSign";
    public static final String CERTIFICATE_DIR_YESSIGN = "yessign";

    /**
     * These issuer paths append literal folder names rather than the CERTIFICATE_DIR_ constants,
     * so renaming one of those constants leaves these paths unchanged; each resolves to
     * /sdcard/NPKI/ followed by the issuer folder name.
     */
    public static final String SDCARD_CERTIFICATE_KISA = ROOT_SDCARD_DIR + "/KISA";
    public static final String SDCARD_CERTIFICATE_YESSIGN = ROOT_SDCARD_DIR + "/yessign";
    public static final String SDCARD_CERTIFICATE_SIGNKOREA = ROOT_SDCARD_DIR + "/SignKorea";
    public static final String SDCARD_CERTIFICATE_KICA = ROOT_SDCARD_DIR + "/KICA";
    public static final String SDCARD_CERTIFICATE_CROSSCERT = ROOT_SDCARD_DIR + "/CrossCert";
    public static final String SDCARD_CERTIFICATE_TRADESIGN = ROOT_SDCARD_DIR + "/TradeSign";
    public static final String SDCARD_CERTIFICATE_NCASIGN = ROOT_SDCARD_DIR + "/NCASign";

    /**
     * USER subfolders are defined for six issuers, each formed from its issuer path plus a literal
     * /USER rather than CERTIFICATE_DIR_USER, giving /sdcard/NPKI/<issuer>/USER.
     */
    public static final String SDCARD_CERTIFICATE_YESSIGN_USER = SDCARD_CERTIFICATE_YESSIGN + "/USER";
    public static final String SDCARD_CERTIFICATE_SIGNKOREA_USER = SDCARD_CERTIFICATE_SIGNKOREA + "/USER";
    public static final String SDCARD_CERTIFICATE_KICA_USER = SDCARD_CERTIFICATE_KICA + "/USER";
    public static final String SDCARD_CERTIFICATE_CROSSCERT_USER = SDCARD_CERTIFICATE_CROSSCERT + "/USER";
    public static final String SDCARD_CERTIFICATE_TRADESIGN_USER = SDCARD_CERTIFICATE_TRADESIGN + "/USER";
    public static final String SDCARD_CERTIFICATE_NCASIGN_USER = SDCARD_CERTIFICATE_NCASIGN + "/USER";

    /**
     * These are written as literals with an NPKI prefix rather than built from ROOT_DIR, so
     * changing ROOT_DIR does not change them; they carry no leading slash and are relative paths.
     */
    public static final String ROOT_CERTIFICATE_KISA = "NPKI/KISA";
    public static final String ROOT_CERTIFICATE_YESSIGN = "NPKI/yessign";
    public static final String ROOT_CERTIFICATE_SIGNKOREA = "NPKI/SignKorea";
    public static final String ROOT_CERTIFICATE_KICA = "NPKI/KICA";
    public static final String ROOT_CERTIFICATE_CROSSCERT = "NPKI/CrossCert";
    public static final String ROOT_CERTIFICATE_TRADESIGN = "NPKI/TradeSign";
    public static final String ROOT_CERTIFICATE_NCASIGN = "NPKI/NCASign";
}
