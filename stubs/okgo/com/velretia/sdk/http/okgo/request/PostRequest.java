/*
 * Stand-in for OkGo's PostRequest: posts a JSON body through OkHttp asynchronously, tries a call
 * that failed with an IOException again up to OkGo's retry count, and delivers on the main looper.
 */
package com.velretia.sdk.http.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.velretia.sdk.http.okgo.OkGo;
import com.velretia.sdk.http.okgo.callback.StringCallback;
import com.velretia.sdk.http.okgo.model.Response;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request.Builder builder;

    private String json = "{}";

    public PostRequest(String url) {
        builder = new Request.Builder().url(url);
    }

    public PostRequest tag(Object tag) {
        builder.tag(tag);
        return this;
    }

    public PostRequest upJson(JSONObject json) {
        this.json = json.toString();
        return this;
    }

    public PostRequest headers(String key, String value) {
        builder.header(key, value);
        return this;
    }

    public void execute(final StringCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        final int retries = OkGo.getInstance().getRetryCount();
        Request request = builder.post(RequestBody.create(JSON, json)).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int tried = 0;

            @Override
            public void onFailure(Call call, IOException e) {
                if (tried++ < retries) {
                    call.clone().enqueue(this);
                    return;
                }
                final Response<String> response = new Response<>(-1, null, null, e);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(response);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response r) throws IOException {
                final Response<String> response;
                try {
                    response = new Response<>(r.code(), r.message(), r.body().string(), null);
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    r.close();
                }
                // This stub hands every HTTP response to onSuccess whatever its status, so a 404
                // or 500 from the report server reaches onSuccess here, whereas OkGo sends
                // responses with code 404 or 500 and above to onError.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(response);
                    }
                });
            }
        });
    }
}
