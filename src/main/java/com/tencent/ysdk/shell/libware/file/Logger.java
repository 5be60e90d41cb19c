/*
 * Thin static wrappers that pass each tag and message straight to Android's log at debug, warning
 * or error level.
 */
package com.tencent.ysdk.shell.libware.file;

import android.util.Log;

/**
 * The SDK's log, written to Android's log.
 */
public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
