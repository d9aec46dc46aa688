/*
 * Keeps the SDK's device identifiers, an OAID retrieval flag, the app launch time and a channel
 * package id in the preference file "hio_prefs", using the static put and get helpers inherited
 * from PrefsHelper with keys from HIOSDKConstant. Each getter reads the key its setter writes and
 * returns a fixed default when nothing is stored.
 */
package com.velretia.sdk.common.modle;

import android.content.Context;

import com.velretia.sdk.support.PrefsHelper;

public class PrefsStore extends PrefsHelper {

    public static void setSsid(Context context, String ssid) {
        putString("hio_prefs", context, HIOSDKConstant.HIO_SSID, ssid);
    }

    public static String getSsid(Context context) {
        // Returns an empty string until setSsid has stored a value.
        return getString("hio_prefs",context, HIOSDKConstant.HIO_SSID, "");
    }

    public static void setOaid(Context context, String oaid) {
        // Writes only the OAID value; the set_oaid_flag entry changes solely through setOaidSet,
        // so callers must update it separately.
        putString("hio_prefs", context, HIOSDKConstant.HIO_OAID, oaid);
    }

    public static String getOaid(Context context) {
        return getString("hio_prefs",context, HIOSDKConstant.HIO_OAID, "");
    }

    public static void setImei(Context context, String imei) {
        putString("hio_prefs", context, HIOSDKConstant.HIO_IMEI, imei);
    }

    public static String getImei(Context context) {
        return getString("hio_prefs",context, HIOSDKConstant.HIO_IMEI, "");
    }

    //  Get Boolean of key HIO_SET_OAID, default is false
    //   意思就是说 oaid默认没有被成功获取到
    public static boolean isOaidSet(Context context) {
        return getBoolean("hio_prefs", context, HIOSDKConstant.HIO_SET_OAID, false);
    }

    //  Set Boolean of key HIO_SET_OAID
    public static void setOaidSet(Context context, boolean flag) {
        putBoolean("hio_prefs", context, HIOSDKConstant.HIO_SET_OAID, flag);
    }


    // 启动app的时间
    public static void setAppLaunchTime(Context context, long timestamp) {
        putLong("hio_prefs", context, HIOSDKConstant.HIO_APPLAUNCH_TIME, timestamp);
    }

    public static long getAppLaunchTime(Context context) {
        // Returns 0 when setAppLaunchTime was never called.
        return getLong("hio_prefs", context, HIOSDKConstant.HIO_APPLAUNCH_TIME, 0L);
    }

    // 设置第三方的 channelId
    public static void setChannelPackageId(Context context, String channelPackageId) {
        // Uses the key "channelPackageId" in the same "hio_prefs" file; the getter defaults to an
        // empty string.
        putString("hio_prefs", context, HIOSDKConstant.PACKAGE_CHANNEL_NAME, channelPackageId);
    }

    public static String getChannelPackageId(Context context) {
        return getString("hio_prefs", context, HIOSDKConstant.PACKAGE_CHANNEL_NAME, "");
    }
}
