/*
 * Singleton that keeps the application context and the appId and token config, then hands each
 * event to a new EventTracker whose callback logs the outcome and can also toast it. init must
 * come before onEvent: until config is set, onEvent only logs an error and returns. init also asks
 * the host's OaidSupport for the OAID, but only while the stored flag is unset. It then uploads
 * every cached log entry and resends every failed event to the track URL, each under a fresh log
 * id. setShowToast decides whether either callback shows a toast.
 */
package com.velretia.sdk.core.manager;

import android.content.Context;
import android.widget.Toast;

import com.velretia.sdk.HIOSDK;
import com.velretia.sdk.common.modle.HIOSDKConstant;
import com.velretia.sdk.common.modle.OaidSupport;
import com.velretia.sdk.common.modle.PrefsStore;
import com.velretia.sdk.core.event.model.EventResult;
import com.velretia.sdk.core.event.model.EventType;
import com.velretia.sdk.event.EventReporter;
import com.velretia.sdk.event.EventTracker;
import com.velretia.sdk.support.DeviceUtils;
import com.velretia.sdk.support.FailedEventCache;
import com.velretia.sdk.support.LogCache;
import com.velretia.sdk.support.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Holds the app context and config that HIOSDK's calls run on. Its methods run on the main thread.
 */
public class SdkManager {

    /**
     * Created on first use by getInstance, whose class lock keeps two threads from making two
     * instances.
     */
    private static SdkManager sInstance;

    /** null until init. */
    public Config config;

    /**
     * Application context, so the singleton holds no Activity. Set by init just before config,
     * which onEvent checks.
     */
    private Context appContext;

    /**
     * Off by default, so without setShowToast(true) outcomes reach only the log.
     */
    private boolean showToast = false;

    public static synchronized SdkManager getInstance() {
        if (sInstance == null) {
            sInstance = new SdkManager();
        }
        return sInstance;
    }

    /**
     * init builds a new holder and swaps it in whole, so onEvent sees either the old pair or the
     * new one, never a mix.
     */
    public static class Config {
        public String appId;
        public String token;
    }

    /**
     * Keeps the context and config, fetches the OAID once, then uploads the cached logs and resends
     * the failed events.
     */
    public void init(Context context, String appId, String token) {
        appContext = context.getApplicationContext();
        Config c = new Config();
        c.appId = appId;
        c.token = token;
        config = c;

        OaidSupport oaidSupport = HIOSDK.getInstance().oaidSupport;
        // The stored flag decides, not whether an OAID is stored. Once setOAID has run, whether
        // from here or from the host, later init calls never ask OaidSupport again.
        if (oaidSupport != null && !PrefsStore.isOaidSet(appContext)) {
            setOAID(appContext, oaidSupport.getOaid(appContext));
        }

        EventReporter reporter = EventReporter.getInstance(appContext);
        LogCache logCache = LogCache.getInstance(appContext);
        // Logs are uploaded before the failed events are resent. getLogs returned its list before
        // the loop below runs, so the resend steps written there are not part of this upload.
        for (JSONObject log : logCache.getLogs()) {
            reporter.uploadLog(log);
        }
        // getEvents parses a new array from storage, so the resends below change the stored array,
        // not the one being looped over.
        JSONArray events = FailedEventCache.getInstance(appContext).getEvents();
        for (int i = 0; i < events.length(); i++) {
            JSONObject json = events.optJSONObject(i);
            long time = System.currentTimeMillis();
            // The log id is the 17-digit yyyyMMddHHmmssSSS time, an underscore and the event type.
            // That prefix makes LogCache.getLogs list entries oldest first.
            String logId = DeviceUtils.formatTime(time) + "_" + json.optString(HIOSDKConstant.HIO_EVENTS_TYPE);
            // resend true marks this entry as a resend in the log that is uploaded later.
            logCache.logStep(time, logId, "{step_0: resend}", true);
            reporter.resendEvent(EventType.getTrackUrl(), logId, json);
        }
    }

    public void onEvent(final String event, HashMap<String, Object> map) {
        if (config == null) {
            Logger.error(event + " 未上报：HIOSDK 尚未初始化");
            return;
        }
        new EventTracker(appContext).trackEvent(appContext, event, map, new EventReporter.ReportCallback() {
            @Override
            public void onSuccess(EventResult result) {
                Logger.debug(event + " 上报成功：" + result.message);
                toast(event + " 上报成功");
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                Logger.error(event + " 上报失败：" + errorCode + " " + errMsg);
                toast(event + " " + errMsg);
            }
        });
    }

    /**
     * Both callbacks call this. It does nothing unless setShowToast(true) was called.
     */
    private void toast(String text) {
        if (showToast) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        }
    }

    public void setShowToast(boolean isShow) {
        showToast = isShow;
    }

    /**
     * Stores the value and the flag together. The flag makes a value set here win over OaidSupport
     * in every later init.
     */
    public void setOAID(Context context, String oaid) {
        PrefsStore.setOaid(context, oaid);
        PrefsStore.setOaidSet(context, true);
    }
}
