package com.velretia.sdk.support;

import android.util.Log;

/**
 * The log-upload lines, under their own tag and Logger's switch.
 */
public class HioLog {

    private static final String TAG = "HIOSDK-log";

    public static void warn(String msg) {
        if (Logger.isEnabled()) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (Logger.isEnabled()) Log.e(TAG, msg);
    }
}
