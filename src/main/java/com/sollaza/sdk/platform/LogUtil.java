/*
 * Sends error messages to Android's log under one fixed tag.
 */
package com.sollaza.sdk.platform;

import android.util.Log;

public class LogUtil {

    private final static String TAG = "sollaza";

    public static void log_E(String msg) {
        Log.e(TAG, msg);
    }
}
