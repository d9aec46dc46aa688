/*
 * Keeps failed events as one JSON array string under a single key in a private preferences file.
 * save appends by reading the whole array, adding the parsed event and writing the array back.
 * remove deletes only the first element whose text matches. The three methods are synchronized on
 * the single instance, so one read-modify-write never interleaves with another.
 */
package com.velretia.sdk.support;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON of each event whose report failed, in order, duplicates kept, until a resend succeeds.
 */
public class FailedEventCache {

    private static final String KEY = "events";

    private static FailedEventCache sInstance;

    private final SharedPreferences prefs;

    /**
     * Uses the application context, so the singleton keeps no Activity.
     */
    private FailedEventCache(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("hio_failed_events", Context.MODE_PRIVATE);
    }

    public static synchronized FailedEventCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FailedEventCache(context);
        }
        return sInstance;
    }

    public synchronized JSONArray getEvents() {
        try {
            // A missing key reads as "[]". Unparsable content becomes an empty array, so the next
            // save overwrites it.
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    public synchronized void save(String json) {
        try {
            // When json is not a JSON object, the exception is caught and logged and nothing is
            // written.
            prefs.edit().putString(KEY, getEvents().put(new JSONObject(json)).toString()).apply();
        } catch (Exception e) {
            Logger.error("FailedEventCache.save: " + e);
        }
    }

    /**
     * Removes the first saved event equal to json.
     */
    public synchronized void remove(JSONObject json) {
        JSONArray events = getEvents();
        String target = json.toString();
        for (int i = 0; i < events.length(); i++) {
            // Matching is on the serialized text. So if A was saved twice and is removed once, one
            // A is left.
            if (target.equals(events.optJSONObject(i).toString())) {
                events.remove(i);
                prefs.edit().putString(KEY, events.toString()).apply();
                return;
            }
        }
    }
}
