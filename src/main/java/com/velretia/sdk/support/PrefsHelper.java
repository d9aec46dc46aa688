/*
 * Static helpers that open the named private preferences file on each call and read or write one
 * string, boolean or long under a key. Writes go through apply: the in-memory value changes at
 * once and the disk write happens in the background, so a read right after a write in the same
 * process sees the new value. A missing key returns the default the caller passes.
 */
package com.velretia.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes values in the SharedPreferences file named by the first argument.
 */
public class PrefsHelper {

    private static SharedPreferences prefs(String file, Context context) {
        // The context is used as given, not through getApplicationContext.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void putString(String file, Context context, String key, String value) {
        prefs(file, context).edit().putString(key, value).apply();
    }

    public static void putBoolean(String file, Context context, String key, boolean value) {
        prefs(file, context).edit().putBoolean(key, value).apply();
    }

    public static void putLong(String file, Context context, String key, long value) {
        prefs(file, context).edit().putLong(key, value).apply();
    }

    public static String getString(String file, Context context, String key, String defValue) {
        return prefs(file, context).getString(key, defValue);
    }

    public static boolean getBoolean(String file, Context context, String key, boolean defValue) {
        return prefs(file, context).getBoolean(key, defValue);
    }

    public static long getLong(String file, Context context, String key, long defValue) {
        return prefs(file, context).getLong(key, defValue);
    }
}
