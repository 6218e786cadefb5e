package com.ixdemex.clicker.report;

import android.util.Log;

/**
 * Stand-in: no crash-report service is connected, so each exception is only logged.
 */
public class ErrorReporter {
    public static void reportException(Exception e) {
        Log.e("ErrorReporter", "reported", e);
    }
}
