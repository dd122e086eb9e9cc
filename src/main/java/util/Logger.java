/*
 * Writes log lines under one fixed tag, only while debugEnabled is true. Each message is prefixed
 * with the calling thread, file, line and method. The four public level methods all go through
 * log. log creates a single Logger on first use and asks it for the caller location by walking the
 * current stack.
 */
package util;

import android.util.Log;

public class Logger {
    /**
     * Defaults to false, so no line is written until a caller sets it to true.
     */
    public static boolean debugEnabled = false;

    private static String tag = "***CavemanGames***";
    private String prefix;
    private static Logger instance = null;

    private Logger(String prefix) {
        this.prefix = prefix;
    }

    private String buildCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace == null)
            return null;

        // The walk skips native frames and the frames of Thread and Logger themselves, so the
        // first frame left is the code that called error, info, warn or debug.
        for (StackTraceElement entry : stackTrace) {
            if (!entry.isNativeMethod()) {
                if (entry.getClassName().equals(Thread.class.getName())) {
                    continue;
                }
                if (entry.getClassName().equals(Logger.class.getName())) {
                    continue;
                }
                String callerInfo = Thread.currentThread().getName()
                        + ": " + entry.getFileName() + ":"
                        + entry.getLineNumber() + " " + entry.getMethodName();
                // The result is the prefix followed by something like "[ main:
                // LoginDialog.java:120 submitLogin ]".
                return prefix + "[ " + callerInfo + " ]";
            }
        }
        return null;
    }

    public static void error(Object message) {
        log(Log.ERROR, message);
    }

    public static void info(Object message) {
        log(Log.INFO, message);
    }

    public static void warn(Object message) {
        log(Log.WARN, message);
    }

    public static void debug(Object message) {
        log(Log.DEBUG, message);
    }

    private static void log(int level, Object message) {
        if (!debugEnabled) return;

        if (instance == null) {
            instance = new Logger("@CavemanGames@");
        }

        String caller = instance.buildCallerLocation();
        // When no caller frame is found, the message is logged without a location.
        if (caller != null) {
            message = caller + " - " + message;
        }

        // A level that is not listed writes nothing.
        switch (level) {
            case Log.DEBUG:
                Log.d(tag, message.toString());
                break;
            case Log.INFO:
                Log.i(tag, message.toString());
                break;
            case Log.ERROR:
                Log.e(tag, message.toString());
                break;
            case Log.WARN:
                Log.w(tag, message.toString());
                break;
            case Log.VERBOSE:
                Log.v(tag, message.toString());
                break;
        }
    }
}
