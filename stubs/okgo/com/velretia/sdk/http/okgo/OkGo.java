/*
 * Stand-in for the OkGo HTTP library, which no registry here serves: the members this SDK calls,
 * handing each request to OkHttp.
 */
package com.velretia.sdk.http.okgo;

import android.app.Application;

import com.velretia.sdk.http.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient client = new OkHttpClient();

    private int retryCount = 3;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public OkGo init(Application application) {
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        this.client = client;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
