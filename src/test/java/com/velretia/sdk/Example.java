/*
 * Runs through a host app's calls in order: turn on logs and toasts, call init with a lambda as
 * OaidSupport, report a launch and a payment, and print the channel. The test counts finished
 * reports by their toasts and only its loop runs the main looper's tasks. So it pumps the main
 * looper until two toasts have appeared or 60 seconds have passed, printing the text of each new
 * toast. It asserts nothing, so it also passes when the time runs out.
 */
package com.velretia.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velretia.sdk.common.modle.EventsType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * A host app's part, run against the stand-in server of the README:
 * mvn -B test -Dtest=Example -Dhio.server=http://localhost:18080
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log lines to stdout, so the SDK's own log output shows in the run.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        HIOSDK sdk = HIOSDK.getInstance();
        sdk.setLogEnable(true);
        sdk.setShowToast(true);
        sdk.init(app, "demo-app", "demo-token", context -> "example-oaid");

        HashMap<String, Object> launch = new HashMap<>();
        launch.put("user_id", "u-1");
        sdk.onEvent(EventsType.APP_LAUNCH, launch);
        HashMap<String, Object> pay = new HashMap<>();
        pay.put("user_id", "u-1");
        pay.put("pay_amount", 600);
        pay.put("order_no", "order-1");
        sdk.onEvent(EventsType.USER_PAY, pay);
        System.out.println("channel: \"" + sdk.getChannel(app) + "\"");

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60000;
        while (ShadowToast.shownToastCount() < 2 && System.currentTimeMillis() < end) {
            int shown = ShadowToast.shownToastCount();
            // Runs one queued main-thread task per pass and sleeps briefly when the queue is
            // empty, so work on other threads has time to post to the looper.
            if (main.isIdle()) {
                Thread.sleep(20);
            } else {
                main.runOneTask();
            }
            // A toast count that rose during this pass means a report finished, and its text is
            // printed.
            if (ShadowToast.shownToastCount() > shown) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }
}
