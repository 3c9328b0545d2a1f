/*
 * Provides a static logging front end over java.util.logging. initServiceLogger attaches a file
 * handler to the root logger, and the d, i, w and e overloads map to CONFIG, INFO, WARNING and
 * SEVERE. Messages are prefixed with their tag: tag "Net" and message "timeout" give "TAG:Net,
 * timeout". Every entry point is static synchronized, so all calls share one class lock.
 */
package com.dallemex.datautils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogUtil {
    /**
     * Null until initServiceLogger runs; append drops records while it is null.
     */
    private static Logger _logger = null;

    public static void initLogger(String fileName) {
    }

    /**
     * Each call creates a new file in a fixed directory under external storage, creating the
     * directory if absent. The file is named log-service- plus the current millisecond clock, e.g.
     * log-service-12345 for a reading of 12345.
     */
    public static void initServiceLogger() {
        LogManager manager = LogManager.getLogManager();

        File dir = Environment.getExternalStorageDirectory();
        dir = new File(dir, "sh3h/citymanager/log");
        if(!dir.exists()) {
            dir.mkdirs();
        }
        String fileName = String.format(Locale.CHINESE, "log-service-%d", System.currentTimeMillis());
        File logFile = new File(dir, fileName);
        initRootFileLogger(manager, logFile.getPath());

    }

    /**
     * Uses the root logger (empty name), so records that other java.util.logging loggers pass up
     * to the root also reach this file. Each call adds one more handler, so repeated
     * initialisation writes to several files. The level is set even when FileHandler throws, which
     * leaves _logger non-null without a file handler. At WARNING, CONFIG and INFO records are
     * discarded.
     */
    private static void initRootFileLogger(LogManager manager, String fileName) {
        _logger = manager.getLogger("");

        try {
            _logger.addHandler(new FileHandler(fileName));
        } catch (IOException e) {
            e.printStackTrace();
        }

        _logger.setLevel(Level.WARNING);
    }

    /**
     * Expands the format with its arguments first, then logs through the throwable overload.
     */
    private static synchronized void append(Level level, String tag, Throwable t, String format, Object... args) {
        append(level, tag, String.format(format, args), t);
    }

    /**
     * Records are written as "TAG:<tag>, <message>" with the throwable attached, which may be
     * null.
     */
    private static synchronized void append(Level level, String tag, String message, Throwable t) {
        if (_logger != null) {
            _logger.log(level, String.format("TAG:%s, %s", tag, message), t);
        }
    }

    private static synchronized void append(Level level, String tag, String format, Object... args) {
        append(level, tag, String.format(format, args));
    }


    private static synchronized void append(Level level, String tag, String message) {
    }

    public static synchronized void d(String tag, String message) {
        append(Level.CONFIG, tag, message);
    }

    public static synchronized void d(String tag, String format, Object... args) {
        append(Level.CONFIG, tag, format, args);
    }

    public static synchronized void i(String tag, String message) {
        append(Level.INFO, tag, message);
    }

    public static synchronized void i(String tag, String format, Object... args) {
        append(Level.INFO, tag, format, args);
    }

    public static synchronized void w(String tag, String message) {
        append(Level.WARNING, tag, message);
    }

    public static synchronized void w(String tag, String format, Object... args) {
        append(Level.WARNING, tag, format, args);
    }

    public static synchronized void w(String tag, String message, Throwable t) {
        append(Level.WARNING, tag, message, t);
    }

    public static synchronized void w(String tag, Throwable t, String format, Object... args) {
        append(Level.WARNING, tag, t, format, args);
    }

    public static synchronized void e(String tag, String message) {
        append(Level.SEVERE, tag, message);
    }

    public static synchronized void e(String tag, String format, Object... args) {
        append(Level.SEVERE, tag, format, args);
    }

    public static synchronized void e(String tag, String message, Throwable t) {
        append(Level.SEVERE, tag, message, t);
    }

    public static synchronized void e(String tag, Throwable t, String format, Object... args) {
        append(Level.SEVERE, tag, t, format, args);
    }
}
