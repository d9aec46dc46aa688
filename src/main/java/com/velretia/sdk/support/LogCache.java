/*
 * Keeps one JSON object per log id, each under its own key in a private preferences file. The
 * object is filled in over a report's steps: logStep adds time, step and resend, logParams the
 * request JSON, and logResponse the raw body and code. Each write reads the entry, adds its pairs
 * and writes the whole entry back under the instance lock. getLogs returns every entry ordered by
 * key, each carrying its log_id, and removeLog deletes an entry by that field.
 */
package com.velretia.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * One JSON entry per log id: the report's steps, request and response, until it is uploaded.
 */
public class LogCache {

    private static LogCache sInstance;

    private final SharedPreferences prefs;

    private LogCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hio_logs", Context.MODE_PRIVATE);
    }

    public static synchronized LogCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LogCache(context);
        }
        return sInstance;
    }

    /**
     * A missing entry starts as {} and log_id is added on each read, so every entry that put
     * writes also carries its id. Corrupt content gives an empty object.
     */
    private JSONObject get(String logId) {
        try {
            return new JSONObject(prefs.getString(logId, "{}")).put("log_id", logId);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Sets the given key and value pairs in the entry of logId, in one write.
     */
    private synchronized void put(String logId, Object... pairs) {
        try {
            JSONObject entry = get(logId);
            // pairs alternate key and value, as in ("response", raw, "code", 500). An odd count or
            // a key that is not a String throws, the error is logged, and the entry is left as it
            // was.
            for (int i = 0; i < pairs.length; i += 2) {
                entry.put((String) pairs[i], pairs[i + 1]);
            }
            prefs.edit().putString(logId, entry.toString()).apply();
        } catch (Exception e) {
            Logger.error("LogCache: " + e);
        }
    }

    public void logStep(long time, String logId, String content, boolean resend) {
        put(logId, "time", time, "step", content, "resend", resend);
    }

    public void logParams(String json, String logId) {
        put(logId, "params", json);
    }

    public void logResponse(String raw, int code, String logId) {
        put(logId, "response", raw, "code", code);
    }

    public synchronized void removeLog(JSONObject json) {
        // Deletes by the entry's own log_id field. An object without that field removes the key
        // "".
        prefs.edit().remove(json.optString("log_id")).apply();
    }

    /**
     * Every entry, in the order of their log ids.
     */
    public synchronized List<JSONObject> getLogs() {
        List<JSONObject> logs = new ArrayList<>();
        // TreeMap sorts the keys as strings. Log ids that start with DeviceUtils.formatTime
        // therefore come out oldest first.
        for (String logId : new TreeMap<>(prefs.getAll()).keySet()) {
            logs.add(get(logId));
        }
        return logs;
    }
}
