/*
 * Sends root java.util.logging output to a file named after today's date inside a log directory.
 * The static directory, extension and level settings must be set before the constructor runs,
 * because it reads them to set the root logger level, replaces the value current with the working
 * directory, creates a log subdirectory there and then calls setLogger. setLogger attaches a
 * FileHandler only when today's file name differs from the last one used. info and warning write
 * through the same root logger.
 */
package com.dalleria.ksbiz.crypto;

import com.dalleria.ksbiz.log.KSBizLogger;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 로그 파일을 생성한다.
 */
public class KSBizFLogger {

    /**
     * Values accepted by setLogLevel; the constructor maps fatal to SEVERE, warning to WARNING and
     * anything else, unknown text included, to INFO.
     */
    public static final String LEVEL_INFO = "info";
    public static final String LEVEL_WARN = "warning";
    public static final String LEVEL_FATAL = "fatal";

    private static FileHandler fileHandler;
    private static SimpleFormatter formatter;
    /**
     * Remembers the file the last handler was opened on, so same-day calls to setLogger return
     * early and do not attach a second handler.
     */
    private static String currentFileName = null;

    public static Logger logger;
    /**
     * The value current stands for the JVM working directory, user.dir; the constructor rewrites
     * it and appends /log.
     */
    private static String logDir = "current";
    private static String logExt = ".log";
    private static String logLevel = LEVEL_INFO;

    public KSBizFLogger() {
        logger = Logger.getLogger("");

        if (logLevel.equals(LEVEL_FATAL)) {
            logger.setLevel(Level.SEVERE);

        } else if (logLevel.equals(LEVEL_WARN)) {
            logger.setLevel(Level.WARNING);

        } else {
            logger.setLevel(Level.INFO);
        }

        if (logDir.equals("current")) {
            logDir = System.getProperty("user.dir");
        }

        File f = new File(logDir);
        f = new File(logDir, "log");
        if (!f.exists()) {
            // mkdir creates only this last directory, so logDir itself must already exist.
            f.mkdir();
        }
        // From here on logDir is the subdirectory, which getTodayLogFileName uses as the file
        // prefix.
        logDir = logDir + "/log";
        setLogger();
    }

    /**
     * 오늘 날짜로 로그 파일을 새로 생성한다.
     */
    public static void setLogger() {

        try {
            String todayFileName = getTodayLogFileName();
            if (currentFileName != null) {
                if (todayFileName.equals(currentFileName)) {
                    return;
                }
            }
            currentFileName = todayFileName;

            // Append mode keeps entries already written to today's file when the program starts
            // again the same day.
            fileHandler = new FileHandler(currentFileName, true);
            formatter = new SimpleFormatter();
            fileHandler.setFormatter(formatter);
            logger.addHandler(fileHandler);

        } catch (SecurityException e) {
            KSBizLogger.log(e);
        } catch (IOException e) {
            KSBizLogger.log(e);
        }

    }

    public static String getTodayLogFileName() {
        Calendar c = Calendar.getInstance();

        String month;
        // Calendar.MONTH is zero-based, so values 0 to 8 are months 1 to 9 and need a leading
        // zero, e.g. MONTH 2 becomes 03.
        if (c.get(Calendar.MONTH) < 9) {
            month = "0" + (c.get(Calendar.MONTH) + 1);
        } else {
            month = "" + (c.get(Calendar.MONTH) + 1);
        }

        String day;
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            day = "0" + c.get(Calendar.DAY_OF_MONTH);
        } else {
            day = "" + c.get(Calendar.DAY_OF_MONTH);
        }

        // With the default extension the name looks like logDir/YYYY-03-05.log.
        String fileName = logDir + "/" + c.get(Calendar.YEAR) + "-" + month
                + "-" + day + logExt;

        return fileName;
    }

    public static void setLogDir(String path) {
        logDir = path;
    }

    public static String getLogDir() {
        return logDir;
    }

    /**
     * The dot is added here, so the extension is passed without it: txt gives .txt.
     */
    public static void setLogExt(String ext) {
        logExt = "." + ext;
    }

    public static String getLogExt() {
        return logExt;
    }

    public static void setLogLevel(String level) {
        logLevel = level;
    }

    public static String getLogLevel() {
        return logLevel;
    }

    /**
     * Before the constructor has run, logger is null and messages go to the root logger without
     * the dated file handler.
     */
    public static void info(String msg) {
        (logger != null ? logger : Logger.getLogger("")).info(msg);
    }

    public static void warning(Exception e) {
        (logger != null ? logger : Logger.getLogger("")).log(Level.WARNING, e.getMessage(), e);
    }
}
