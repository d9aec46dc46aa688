/*
 * Collects the device and app values an event carries. Values that must stay stable or are costly
 * to read are kept in PrefsStore: the ssid is generated once, and the IMEI and channel are stored
 * after their first successful read. The OAID is only read back from what SdkManager stored. The
 * other values are read live from Build, system services and the package manager. getImei,
 * getChannel, getAppVersion and getUserAgent catch exceptions and return an empty string.
 * getChannel also records each of its steps in LogBuffer.
 */
package com.velretia.sdk.support;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.velretia.sdk.common.modle.PrefsStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The device and app fields of each event.
 */
public class DeviceUtils {

    /**
     * The rest of a matching entry name is the channel, so META-INF/channel_ch42 gives ch42.
     */
    private static final String CHANNEL_PREFIX = "META-INF/channel_";

    /**
     * Fixed width, so these strings sort as strings in time order. A new formatter is made on each
     * call, so no SimpleDateFormat instance is shared between threads.
     */
    public static String formatTime(long time) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(time));
    }

    /**
     * Made once and kept, so every event of this install carries the same ssid.
     */
    public static String getSsid(Context context) {
        String ssid = PrefsStore.getSsid(context);
        // An empty stored ssid counts as none yet. A random UUID is made and stored, so later
        // calls return the same value.
        if (ssid.isEmpty()) {
            ssid = UUID.randomUUID().toString();
            PrefsStore.setSsid(context, ssid);
        }
        return ssid;
    }

    public static String getImei(Context context) {
        String imei = PrefsStore.getImei(context);
        // A stored IMEI is returned without any permission check.
        if (!imei.isEmpty()) {
            return imei;
        }
        try {
            // The IMEI is read only while READ_PHONE_STATE is granted. Without the permission, or
            // when the id comes back null or empty, nothing is stored and the next call tries
            // again.
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tm.getDeviceId();
                if (imei != null && !imei.isEmpty()) {
                    PrefsStore.setImei(context, imei);
                    return imei;
                }
            }
        } catch (Exception e) {
            // Any failure gives a warning and then an empty string, which is not stored.
            Logger.warn("imei: " + e);
        }
        return "";
    }

    public static String getOaid(Context context) {
        return PrefsStore.getOaid(context);
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The channel kept earlier, else the id of a META-INF/channel_<id> entry in the installed APK.
     * Each step goes into LogBuffer, anew on each call.
     */
    public static String getChannel(Context context) {
        // Cleared first so that LogBuffer holds only this call's steps, for example "kept=ch42;"
        // when a stored channel is returned.
        LogBuffer.clear();
        String channel = PrefsStore.getChannelPackageId(context);
        if (!channel.isEmpty()) {
            LogBuffer.append("kept=" + channel);
            return channel;
        }
        String apk = context.getApplicationInfo().sourceDir;
        LogBuffer.append("apk=" + apk);
        // Entries are scanned in zip order and the first one with the prefix wins. A missing or
        // unreadable APK falls into the catch and gives an empty string, which is not stored, so
        // the next call reads the file again.
        try (ZipFile zip = new ZipFile(apk)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(CHANNEL_PREFIX)) {
                    channel = name.substring(CHANNEL_PREFIX.length());
                    LogBuffer.append("entry=" + name);
                    PrefsStore.setChannelPackageId(context, channel);
                    return channel;
                }
            }
            LogBuffer.append("no channel entry");
        } catch (Exception e) {
            LogBuffer.append("error=" + e);
        }
        return "";
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No service, no active network or a network that is not connected all give NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Connected types other than Wi-Fi and mobile also give NONE.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "NONE";
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel width, then x, then height, for example 1080x2340.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getAppVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A missing package or a null versionName both give an empty string.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getPackageId(Context context) {
        return context.getPackageName();
    }

    public static String getUserAgent(Context context) {
        try {
            // Any exception, or a null result, gives an empty string.
            String ua = WebSettings.getDefaultUserAgent(context);
            return ua == null ? "" : ua;
        } catch (Exception e) {
            return "";
        }
    }
}
