/*
 * Sends event JSON to the server through OkGo and routes the outcome. reportEvent posts a new
 * event, reports to the caller through ReportCallback and, on most failures, saves the payload in
 * FailedEventCache. resendEvent posts a cached payload and removes it from that cache only on HTTP
 * 200. uploadLog posts a log batch and removes it from LogCache on 200. Requests and responses
 * from reportEvent and resendEvent are also recorded in LogCache under the caller's logId.
 */
package com.velretia.sdk.event;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.velretia.sdk.common.modle.HIOSDKConstant;
import com.velretia.sdk.support.FailedEventCache;
import com.velretia.sdk.support.HioLog;
import com.velretia.sdk.support.LogCache;
import com.velretia.sdk.support.Logger;
import com.velretia.sdk.support.ResponseParser;
import com.velretia.sdk.support.TextCodec;
import com.velretia.sdk.support.TokenEncoder;
import com.velretia.sdk.core.event.model.EventResult;
import com.velretia.sdk.core.event.model.EventType;
import com.velretia.sdk.core.manager.SdkManager;
import com.velretia.sdk.http.okgo.OkGo;
import com.velretia.sdk.http.okgo.callback.StringCallback;
import com.velretia.sdk.http.okgo.model.Response;
import com.velretia.sdk.http.okgo.request.PostRequest;
import okhttp3.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventReporter {

    private static EventReporter sInstance = null;

    /**
     * Set once, from the context given to the first getInstance call.
     */
    private Context appContext;

    private static EventReporter createInstance(Context context) {
        if (sInstance == null) {
            synchronized (EventReporter.class) {
                if (sInstance == null) {
                    sInstance = new EventReporter(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Only the first call's context is used; once the instance exists, the argument is ignored.
     */
    public static EventReporter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = EventReporter.createInstance(context);
        }
        return sInstance;
    }

    private EventReporter(Context context) {
        appContext = context;

        // Read, write and connect timeouts of 10 seconds each, for the client handed to OkGo
        // below.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(10000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS);

        // Gets the Application from an Activity or takes it directly; any other Context type
        // leaves null for OkGo's init.
        Application application = null;
        if (context instanceof Activity) {
            application = ((Activity) context).getApplication();
        } else if (context instanceof Application) {
            application = (Application) context;
        }
        // Configures OkGo's singleton with a retry count of 3 and the client above, so every later
        // OkGo.post in this class uses these settings.
        OkGo.getInstance().init(application)
                .setRetryCount(3)
                .setOkHttpClient(builder.build());
    }


    /**
     * 上报事件
     */
    public void reportEvent(String url, Map<String, Object> params, final String logId, final ReportCallback callback) {
        // params becomes the request body; the event type is read back from it only for log lines,
        // and optString yields an empty string if the key is absent.
        final JSONObject json = new JSONObject(params);

        final String eventType = json.optString(HIOSDKConstant.HIO_EVENTS_TYPE);

        // The request is logged before sending, so the LogCache entry under logId exists before
        // any response arrives.
        LogCache.getInstance(appContext).logParams(json.toString(), logId);
        //请求打印
        String token = "";
        // If reading the config throws, token stays empty and is still encoded into the header.
        try {
            token = SdkManager.getInstance().config.token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 日志中不输出 token 明文
        Logger.debug("request: > " + eventType + " 事件开始上报\t" + url + "?\n    " + "token：" + (token == null || token.isEmpty() ? token : "***") + "\n    " + json.toString());
        PostRequest request = OkGo.post(url).tag(this);
        request.upJson(json);
        // The token travels in a "token" header after passing through TokenEncoder.
        request.headers("token", TokenEncoder.encode(token, "REPLACE_WITH_TOKEN_KEY"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A null response counts as a failure: the caller gets code 203 while LogCache
                // records 206, and the payload is saved for a later resend.
                if (response == null) {
                    Logger.error("response: > " + eventType + " 事件上报结果\t" + url + "\n   " + "response为空");
                    callback.onFailure(203, "服务器请求失败");
                    // 上报失败，本地持久化
                    FailedEventCache.getInstance(appContext).save(json.toString());
                    //数据缓存
                    LogCache.getInstance(appContext).logResponse("服务器请求失败： response为空", 206, logId);
                } else {
                    String raw = response.body();
                    Logger.warn("response: > " + eventType + " 事件上报结果\t" + url + "\n   " + TextCodec.unescapeUnicode(raw));
                    // Only 200 counts as success; a 201, for example, takes the failure branch.
                    if (response.code() == 200) {
                        //数据缓存
                        LogCache.getInstance(appContext).logResponse(raw, 0, logId);
                        callback.onSuccess(ResponseParser.parse(raw));
                    } else {
                        String msg = "服务器请求失败";
                        try {
                            // Uses the server's "message" field; if raw is not JSON, msg keeps the
                            // default text, but JSON without "message" gives an empty string.
                            JSONObject object = new JSONObject(raw);
                            msg = object.optString("message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onFailure(response.code(), msg);
                        // Rejections naming an unknown app id or an invalid token are not cached,
                        // since resending the same payload under the same config would be rejected
                        // again; every other non-200 reply is saved.
                        if (!msg.contains("hio_app_id not found") && !msg.contains("Invalid Token")) {
                            // 上报失败，本地持久化
                            FailedEventCache.getInstance(appContext).save(json.toString());
                        }
                        //数据缓存
                        LogCache.getInstance(appContext).logResponse(raw, response.code(), logId);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Transport-level failure: the caller gets the generic message, and the exception
                // text, not a body, goes into LogCache.
                Logger.error("response: >  " + eventType + " 事件上报失败  错误码：" + response.code() + "  返回信息：" + response.body() + "\n   " + response.getException().toString());
                callback.onFailure(response.code(), "服务器请求失败");
                // 上报失败，本地持久化
                FailedEventCache.getInstance(appContext).save(json.toString());
                //数据缓存
                LogCache.getInstance(appContext).logResponse(response.getException().toString(), response.code(), logId);
            }
        });
    }


    /**
     * 事件重传
     */
    public void resendEvent(String url, final String logId,final JSONObject json) {
        // Unlike reportEvent there is no caller callback; the only effects of the outcome are on
        // the caches and logs.
        final String eventType = json.optString(HIOSDKConstant.HIO_EVENTS_TYPE);
        Logger.debug("request: >  " + eventType + " 事件重传 " + url + "?\n    " + json.toString());
        LogCache.getInstance(appContext).logParams(json.toString(), logId);
        String token = "";
        try {
            token = SdkManager.getInstance().config.token;
        } catch (Exception e) {
            e.printStackTrace();
        }
        PostRequest request = OkGo.post(url).tag(this);
        request.upJson(json);
        // Same token header as reportEvent, read from the current config at resend time.
        request.headers("token", TokenEncoder.encode(token, "REPLACE_WITH_TOKEN_KEY"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response == null) {
                    Logger.error("response: >  " + eventType + " 事件重传失败 " + url + "\n   " + "response为空");
                    LogCache.getInstance(appContext).logResponse("服务器请求失败： response为空", 206, logId);
                } else {
                    String raw = response.body();
                    if (response.code() == 200) {
                        Logger.warn("response: >  " + eventType + " 事件重传成功 " + url + "\n   " + TextCodec.unescapeUnicode(raw));
                        // Only a 200 removes the payload from FailedEventCache; non-200 replies, a
                        // null response and network errors leave it there.
                        FailedEventCache.getInstance(appContext).remove(json);
                        LogCache.getInstance(appContext).logResponse(raw, 0, logId);
                    } else {
                        Logger.warn("response: > " + eventType + " 事件重传结果\t" + url + "\n   " + TextCodec.unescapeUnicode(raw));
                        LogCache.getInstance(appContext).logResponse(raw, response.code(), logId);

                        String msg = "服务器请求失败";
                        try {
                            JSONObject object = new JSONObject(raw);
                            msg = object.optString("message");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Logger.error("response: >  " + eventType + " 事件重传失败  错误码：" + response.code() + "  错误信息：" + msg);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Failures here are only logged; nothing is written to FailedEventCache.
                LogCache.getInstance(appContext).logResponse(response.body(), response.code(), logId);
                Logger.error("response: >  " + eventType + " 事件重传失败  错误码：" + response.code() + "  返回信息：" + response.body() + "\n   " + response.getException().toString());
            }
        });
    }
    /**
     * 上传日志
     */
    public void uploadLog(final JSONObject json) {
        //请求打印
        HioLog.warn("requestLog: > " + EventType.getLogUrl() + "?\n"+json.toString());
        // Log uploads go to EventType.getLogUrl(), carry no token header and have no logId entry
        // in LogCache.
        PostRequest request = OkGo.post(EventType.getLogUrl()).tag(this);
        request.upJson(json);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                //返回打印
                if (response == null) {
                    HioLog.error("responseLog: >  请求成功 但是返回的response为空");
                } else {
                    if (response.code() == 200){
                        HioLog.warn("responseLog: >  请求成功\t" + response.message());
                       // The uploaded entries are cleared from LogCache only on 200; any other
                       // outcome leaves them in place.
                       LogCache.getInstance(appContext).removeLog(json);
                    }else {
                        HioLog.error("responseLog: >  请求成功 但是返回码不为200\t" +response.message() + "   code:"+response.code());
                    }
                }
            }
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                HioLog.error("responseLog: >  请求失败\t" +response.body() + " code:"+response.code());
            }
        });
    }

    /**
     * onSuccess is called only for a 200 response. onFailure receives the HTTP code, or 203 when
     * the response is null.
     */
    public interface ReportCallback {
        void onSuccess(EventResult result);

        /**
         * errMsg can be an empty string when the server's JSON error body has no "message" field.
         */
        void onFailure(int errorCode, String errMsg);
    }
}
