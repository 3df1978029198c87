/*
 * Stands in for the project's missing config.Logger: the app-wide log front end the code calls
 * as Logger.d/i/w/e/v(tag, msg) and Logger.e(tag, msg, throwable). It writes through
 * android.util.Log; a null tag or message is logged as "null" instead of failing.
 */
package org.welletra.DurbinStudent.config;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    private static String tag(String tag) {
        return tag == null ? "null" : tag;
    }

    private static String msg(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), msg(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag(tag), msg(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), msg(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag(tag), msg(msg), throwable);
    }

    public static void v(String tag, String msg) {
        Log.v(tag(tag), msg(msg));
    }
}
