package com.velretia.sdk.support;

/**
 * The steps of the last DeviceUtils.getChannel call, for the report log.
 */
public class LogBuffer {

    private static StringBuilder content = new StringBuilder();

    public static synchronized void clear() {
        content = new StringBuilder();
    }

    public static synchronized void append(String step) {
        content.append(step).append(';');
    }

    public static synchronized String getContent() {
        return content.toString();
    }
}
