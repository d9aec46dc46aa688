package com.velretia.sdk.core.event.model;

/**
 * The report server: release (0) or test (1). Its base URLs are placeholders; the system
 * properties hio.server and hio.server.test replace them.
 */
public class EventType {

    private static final int ENV_RELEASE = 0;
    private static final int ENV_TEST = 1;

    private static int environment = ENV_RELEASE;

    public static void setEnvironment(int env) {
        environment = env;
    }

    private static String getBaseUrl() {
        if (environment == ENV_TEST) {
            return System.getProperty("hio.server.test", "REPLACE_WITH_TEST_SERVER_URL");
        }
        return System.getProperty("hio.server", "REPLACE_WITH_RELEASE_SERVER_URL");
    }

    public static String getTrackUrl() {
        return getBaseUrl() + "/track";
    }

    public static String getLogUrl() {
        return getBaseUrl() + "/log";
    }
}
