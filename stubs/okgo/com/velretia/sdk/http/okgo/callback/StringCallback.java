/*
 * Stand-in for OkGo's StringCallback: called on the main looper with every HTTP response, or with
 * a network failure.
 */
package com.velretia.sdk.http.okgo.callback;

import com.velretia.sdk.http.okgo.model.Response;

public abstract class StringCallback {

    public abstract void onSuccess(Response<String> response);

    public void onError(Response<String> response) {
    }
}
