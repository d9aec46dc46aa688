/*
 * Builds the attribute map for one tracked event and hands it to EventReporter. trackEvent adds
 * the event name, device, network, app and SDK details plus the configured appId, writes a step
 * trace to LogCache under a logId made from the timestamp and event name, and then posts the map
 * to the track URL. sendEvent only relays the reporter's callback to the caller's.
 */
package com.velretia.sdk.event;

import android.content.Context;

import com.velretia.sdk.common.modle.HIOSDKConstant;
import com.velretia.sdk.support.DeviceUtils;
import com.velretia.sdk.support.LogBuffer;
import com.velretia.sdk.support.LogCache;
import com.velretia.sdk.core.event.model.EventResult;
import com.velretia.sdk.core.event.model.EventType;
import com.velretia.sdk.core.manager.SdkManager;

import java.util.HashMap;

public class EventTracker {

    private Context appContext;

    /**
     * This context is used only to reach the EventReporter singleton; trackEvent reads device data
     * from its own context argument.
     */
    public EventTracker(Context context) {
        appContext = context;
    }

    private void sendEvent(String url, HashMap<String, Object> map, String logId, final EventReporter.ReportCallback callback) {
        // Both outcomes are passed through unchanged, so the caller sees exactly what
        // EventReporter reports.
        EventReporter.getInstance(appContext).reportEvent(url, map, logId, new EventReporter.ReportCallback() {
            @Override
            public void onSuccess(EventResult result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }
        });
    }


    public void trackEvent(Context context, String event, HashMap<String, Object> map, EventReporter.ReportCallback callback) {
        // A null map is replaced; otherwise the caller's map is filled in place, and any entries
        // it holds under the keys set below are overwritten.
        if (map == null) {
            map = new HashMap<>();
        }
        long time = System.currentTimeMillis();
        // For event "login" at time t the id is formatTime(t) + "_login"; it ties the step trace
        // to the request and response logs in LogCache.
        String logId = DeviceUtils.formatTime(time) + "_" + event;
        StringBuilder logSb = new StringBuilder();
        String appId = "";
        String token = "";
        // If the config cannot be read, appId and token stay empty and the event is still sent
        // with an empty app id.
        try {
            appId = SdkManager.getInstance().config.appId;
            token = SdkManager.getInstance().config.token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //appid
        logSb.append("{step_1: appId="+appId +"},");
        logSb.append("{step_2: token="+token+"},");

        //事件名称
        map.put(HIOSDKConstant.HIO_EVENTS_TYPE, event);
        //手机系统
        map.put(HIOSDKConstant.HIO_OS, HIOSDKConstant.HIO_OS_VALUE);
        //基础ssid
        map.put(HIOSDKConstant.HIO_SSID, DeviceUtils.getSsid(context));
        //事件来源
        map.put(HIOSDKConstant.HIO_EVENT_SOURCE, "SDK");

        //手机唯一标识
        String imei = DeviceUtils.getImei(context);
        map.put(HIOSDKConstant.HIO_IMEI, imei);
        logSb.append("{step_3: imei="+imei+"},");
        //oaid
        String oaid = DeviceUtils.getOaid(context);
        map.put(HIOSDKConstant.HIO_OAID, oaid);
        logSb.append("{step_4: oaid="+oaid+"}");

        //android_id
        map.put(HIOSDKConstant.HIO_ANDROIDID, DeviceUtils.getAndroidId(context));
        //渠道
        String channel = DeviceUtils.getChannel(context);
        map.put(HIOSDKConstant.PACKAGE_CHANNEL_NAME, channel);
        //渠道步骤字符
        logSb.append("{step_5: package_channel_step="+LogBuffer.getContent()+"}");
        logSb.append("{step_6: package_channel_name="+channel+"}");

        //品牌
        map.put(HIOSDKConstant.HIO_BRAND, DeviceUtils.getBrand());
        //型号
        map.put(HIOSDKConstant.HIO_MODEL, DeviceUtils.getModel());
        //os版本
        map.put(HIOSDKConstant.HIO_VERSION,DeviceUtils.getVersion());
        //网络状态
        map.put(HIOSDKConstant.HIO_NET, DeviceUtils.getNetwork(context));
        //分辨率
        map.put(HIOSDKConstant.HIO_RESOLUTION, DeviceUtils.getResolution(context));

        //idfv
        map.put(HIOSDKConstant.HIO_IDFV, "");
        //idfa
        map.put(HIOSDKConstant.HIO_IDFA, "");
        //平台分配给管理端的应用标识
        map.put(HIOSDKConstant.HIO_APPID, appId);
        //sdk版本
        map.put(HIOSDKConstant.HIO_SDK_VERSION, "1.4.1");
        //app版本
        map.put(HIOSDKConstant.HIO_CLIENT_APP_VERSION, DeviceUtils.getAppVersion(context));
        //app包名
        map.put(HIOSDKConstant.HIO_CLIENT_PACKETID, DeviceUtils.getPackageId(context));
        //设备UA
        map.put(HIOSDKConstant.HIO_USER_AGENT, DeviceUtils.getUserAgent(context));

        //缓存日志
        LogCache.getInstance(context).logStep(time, logId, logSb.toString(), false);
        sendEvent(EventType.getTrackUrl(), map, logId, callback);
    }

}
