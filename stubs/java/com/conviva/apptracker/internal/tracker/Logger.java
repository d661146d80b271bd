// Stand-in for the analytics tracker's logger (not served): writes to logcat.
package com.conviva.apptracker.internal.tracker;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
