/*
 * Searches directory trees for certificate files. getFileCount recursively visits every file whose
 * name ends in der, parses it with KSBizX509Util and, when the subject DN matches
 * case-insensitively and the subject key identifier matches byte for byte, copies the certificate
 * into caCertDer and increments totalCount. Both fields live on the instance, so repeated calls
 * keep adding to the count and the last match found is the one kept. export starts scan at the
 * constructor's directory, and scan walks the tree through a FileFilter callback, logging files
 * whose subject DN equals a fixed value.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.KSBizException;
import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KSBizFileListExporter {

    private String dirPath;

    private StringBuffer indent = new StringBuffer();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
    public byte[] caCertDer = null;
    public int totalCount = 0; // 일치하는 CA 인증서의 총 개수

    public KSBizFileListExporter() {
    }

    /**
     * export passes dirPath to new File, which throws NullPointerException when it is null, as it
     * is after the no-argument constructor.
     */
    public KSBizFileListExporter(String dirPath) {
        this.dirPath = dirPath;
    }

    public void export() throws IOException, KSBizException {
        scan(new File(dirPath), 0);
    }

    /**
     * Returns the instance-wide match count so far, not only matches under f; each recursive call
     * returns totalCount itself, so assigning it back in the loop leaves the running total intact
     * while the increment below does the counting.
     */
    public int getFileCount(File f, String getSubjectDn, byte[] keyIdentifier) throws IOException, KSBizException {

        if (f.isDirectory()) {
            String[] sub = f.list();
            for (int i = 0; i < sub.length; i++) {

                totalCount = getFileCount(new File(f, sub[i]), getSubjectDn, keyIdentifier);
            }
        } else {
            String name = f.getName();
            // The suffix test has no dot, so a name such as cert.der or one simply ending in der
            // is parsed alike.
            if (name.endsWith("der")) {

                byte[] cert = KSBizUtil.readFile(f.getAbsolutePath());
                KSBizLogger.log("f.getAbsolutePath() = " + f.getAbsolutePath());
                KSBizX509Util xu = new KSBizX509Util(cert);
                String sdn = xu.getSubjectDn();
                byte[] getSubjectKeyIdentifier = xu.getSubjectKeyIdentifier();
                if (sdn.equalsIgnoreCase(getSubjectDn)) {

                    KSBizLogger.log("getSubjectDn + sdn" + sdn);

                    if (sameBytes(keyIdentifier, getSubjectKeyIdentifier)) {

                        // Each later match overwrites caCertDer, so after the walk it holds the
                        // last matching certificate in listing order.
                        caCertDer = new byte[cert.length];
                        System.arraycopy(cert, 0, caCertDer, 0, cert.length);
                        totalCount++;
                    }

                }
            }
        }
        return totalCount;
    }

    /**
     * Element-wise equality of two byte arrays; both must be non-null, since reading length of
     * null throws NullPointerException.
     */
    private static boolean sameBytes(byte[] sKeyId, byte[] subjectKeyIdentifier) {

        int len = sKeyId.length;
        if (len != subjectKeyIdentifier.length) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (sKeyId[i] != subjectKeyIdentifier[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Recursion happens inside accept: directories are descended with depth + 1 and rejected, and
     * files are parsed and accepted only when their subject DN equals the fixed value, which is
     * then logged.
     */
    private void scan(File f, final int depth) {

        f.listFiles(
                new FileFilter() {

                    @Override
                    public boolean accept(File f) {

                        dateFormat.format(new Date(f.lastModified()));
                        for (int i = 0; i < depth; i++) {
                            indent.append("\t");
                        }

                        if (f.isDirectory()) {

                            scan(f, depth + 1);
                        } else {

                            // A file that KSBizX509Util cannot parse throws KSBizException, which
                            // is caught so that file is rejected and the walk goes on.
                            try {
                                byte[] cert = KSBizUtil.readFile(f.getAbsolutePath());
                                KSBizX509Util xu = new KSBizX509Util(cert);
                                String sdn = xu.getSubjectDn();
                                if (sdn.equalsIgnoreCase("cn=CA131000002,ou=GPKI,o=Government of Korea,c=KR")) {
                                    KSBizLogger.log("getSubjectDn + sdn" + sdn);
                                    return true;
                                }
                            } catch (KSBizException e) {

                            }

                        }
                        return false;
                    }
                });
    }
}
