package com.velretia.sdk.core.event.model;

/**
 * The server's answer to a report that got a 200.
 */
public class EventResult {
    public int code;
    public String message;
    public String data;
}
