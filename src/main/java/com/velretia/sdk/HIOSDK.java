/*
 * Public entry point of the SDK: a lazily created singleton that forwards init, events and the
 * OAID to SdkManager by posting them to the main thread's Looper, so those calls run later, on the
 * main thread, in the order they were posted. Logging, environment, toast and channel calls go
 * straight through on the caller's thread. The OaidSupport given to init is kept in a public field
 * for other code to read.
 */
package com.velretia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velretia.sdk.support.DeviceUtils;
import com.velretia.sdk.support.Logger;
import com.velretia.sdk.common.modle.OaidSupport;
import com.velretia.sdk.core.event.model.EventType;
import com.velretia.sdk.core.manager.SdkManager;

import java.util.HashMap;

public class HIOSDK {

    /**
     * Bound to the main Looper, so posted Runnables run on the UI thread in the order posted; an
     * onEvent posted after init reaches SdkManager after that init.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static HIOSDK sdkInstance = null;

    public OaidSupport oaidSupport;

    /**
     * Double-checked locking on the class object: the inner null test stops a thread that waited
     * for the lock from building a second instance.
     */
    private static HIOSDK create() {
        if (sdkInstance == null) {
            synchronized (HIOSDK.class) {
                if (sdkInstance == null) {
                    sdkInstance = new HIOSDK();
                }
            }
        }
        return sdkInstance;
    }

    public static HIOSDK getInstance() {
        if (sdkInstance == null) {
            sdkInstance = HIOSDK.create();
        }
        return sdkInstance;
    }

    public void init(final Context context, final String appId, final String token,OaidSupport oaidSupport) {
        // 日志中不输出 token 明文
        Logger.debug("appid："+appId +"  token："+(token == null || token.isEmpty() ? token : "***"));
        this.oaidSupport = oaidSupport;
        // SdkManager init is deferred to the main thread, so this method returns before it runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().init(context, appId, token);
            }
        });
    }

    public void setLogEnable(boolean enable){
        Logger.setEnabled(enable);
    }

    public void onEvent(final String eventContent, final HashMap<String, Object> keyValue) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().onEvent(eventContent, keyValue);
            }
        });
    }

    /**
     * 设置上报环境
     */
    @Deprecated
    public void setEnvironment(int env) {
        EventType.setEnvironment(env);
    }

    @Deprecated
    public void setShowToast(boolean isShow) {
        SdkManager.getInstance().setShowToast(isShow);
    }

    public void setOAID(final Context context, final String oaid) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                SdkManager.getInstance().setOAID(context, oaid);
            }
        });
    }

    /**
     * 获取渠道号
     */
    public String getChannel(Context context){
      return DeviceUtils.getChannel(context);
    }
}
