/*
 * A static switch for the SDK's logging: debug, warn and error write to android.util.Log under the
 * HIOSDK tag only while enabled is true. HioLog checks the same switch through isEnabled.
 */
package com.velretia.sdk.support;

import android.util.Log;

/**
 * The SDK's log lines, under one tag. Off until setEnabled(true).
 */
public class Logger {

    private static final String TAG = "HIOSDK";

    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void debug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        if (enabled) Log.w(TAG, msg);
    }

    public static void error(String msg) {
        if (enabled) Log.e(TAG, msg);
    }
}
