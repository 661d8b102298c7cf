package com.lantenix.smartmeet.Utils;

import android.util.Log;

/**
 * Log wrapper used by every screen; a null message is logged as "null".
 */
public class Logger {

    public static void v(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
