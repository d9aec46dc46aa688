package com.velretia.sdk.support;

import com.velretia.sdk.core.event.model.EventResult;

import org.json.JSONObject;

public class ResponseParser {

    /**
     * code, message and data of a JSON body. A body that is not JSON becomes the message.
     */
    public static EventResult parse(String raw) {
        EventResult result = new EventResult();
        try {
            JSONObject json = new JSONObject(raw);
            result.code = json.optInt("code");
            result.message = json.optString("message");
            result.data = json.optString("data");
        } catch (Exception e) {
            result.message = raw;
        }
        return result;
    }
}
