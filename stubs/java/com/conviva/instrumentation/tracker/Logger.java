// Stand-in for the analytics vendor's instrumentation logger (not served).
package com.conviva.instrumentation.tracker;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
