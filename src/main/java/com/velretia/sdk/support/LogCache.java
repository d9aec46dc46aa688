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

    private JSONObject get(String logId) {
        try {
            return new JSONObject(prefs.getString(logId, "{}")).put("log_id", logId);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private synchronized void put(String logId, String key, Object value) {
        try {
            prefs.edit().putString(logId, get(logId).put(key, value).toString()).apply();
        } catch (Exception e) {
            Logger.error("LogCache: " + e);
        }
    }

    public synchronized void logStep(long time, String logId, String content, boolean resend) {
        put(logId, "time", time);
        put(logId, "step", content);
        put(logId, "resend", resend);
    }

    public void logParams(String json, String logId) {
        put(logId, "params", json);
    }

    public synchronized void logResponse(String raw, int code, String logId) {
        put(logId, "response", raw);
        put(logId, "code", code);
    }

    public synchronized void removeLog(JSONObject json) {
        prefs.edit().remove(json.optString("log_id")).apply();
    }

    /**
     * Every entry, in the order of their log ids.
     */
    public synchronized List<JSONObject> getLogs() {
        List<JSONObject> logs = new ArrayList<>();
        for (String logId : new TreeMap<>(prefs.getAll()).keySet()) {
            logs.add(get(logId));
        }
        return logs;
    }
}
