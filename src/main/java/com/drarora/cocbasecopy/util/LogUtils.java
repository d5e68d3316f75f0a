/*
 * Wraps android.util.Log so every method is silenced by one global switch. The debug and verbose
 * wrappers also need Log.isLoggable to allow their tag. makeLogTag builds prefixed tags capped at
 * 23 characters, and LARGELOG splits long text into several debug lines.
 */
package com.drarora.cocbasecopy.util;

import android.util.Log;

public class LogUtils {

    private static final String LOG_PREFIX = "BASE_DESIGN";
    private static final int LOG_PREFIX_LENGTH = LOG_PREFIX.length();
    /**
     * The 23-character cap matches the tag length that older Android versions accept in
     * Log.isLoggable.
     */
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Public and mutable, so any code can change it. Setting it to false also hides error and
     * warning output.
     */
    public static boolean LOGGING_ENABLED = true;

    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static String makeLogTag(String str) {
        // The limit for the name is 23 - 11 = 12 characters. A longer name such as
        // "MainActivityTest" (16) is cut to its first 11 characters, giving the 22-character tag
        // "BASE_DESIGNMainActivit".
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }
        return LOG_PREFIX + str;
    }

    public static void LARGELOG(String tag, String content) {
        if (LOGGING_ENABLED) {
            // Logs 4000 characters at a time and recurses on the remainder, for example 9000
            // characters produce entries of 4000, 4000 and 1000. Short or empty content is logged
            // in one call.
            if (content.length() > 4000) {
                Log.d(tag, content.substring(0, 4000));
                LARGELOG(tag, content.substring(4000));
            } else {
                Log.d(tag, content);
            }
        }
    }

    public static void LOGD(final String tag, String message) {
        // isLoggable reports false for DEBUG unless the tag's level has been lowered, so by
        // default these calls print nothing even when LOGGING_ENABLED is true.
        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(final String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, message, cause);
        }
    }

    public static void LOGE(final String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.e(tag, message);
        }
    }

    public static void LOGE(final String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.e(tag, message, cause);
        }
    }

    public static void LOGI(final String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message);
        }
    }

    public static void LOGI(final String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.i(tag, message, cause);
        }
    }

    public static void LOGV(final String tag, String message) {
        // Like LOGD, verbose output also needs the tag to be loggable at VERBOSE.
        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message);
        }
    }

    public static void LOGV(final String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, message, cause);
        }
    }

    public static void LOGW(final String tag, String message) {
        if (LOGGING_ENABLED) {
            Log.w(tag, message);
        }
    }

    public static void LOGW(final String tag, String message, Throwable cause) {
        if (LOGGING_ENABLED) {
            Log.w(tag, message, cause);
        }
    }

    /**
     * Private so the class is used only through its static methods.
     */
    private LogUtils() {
    }
}
