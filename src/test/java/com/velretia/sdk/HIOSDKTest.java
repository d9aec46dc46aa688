/*
 * Robolectric tests of the SDK against a MockWebServer. setUp clears each class's static field of
 * its own type by reflection, points hio.server at the mock server and routes the requests. Paths
 * ending in /log are recorded in logs and answered with logAnswer. Other paths go to tracks and
 * take the next queued trackAnswers entry, or a 200 success when the queue is empty. report sends
 * one event and waits for its toast, because each outcome shows as a toast once toasts are on. The
 * cases cover sent fields, failure caching and resend, log upload, OAID, environment, channel,
 * behavior before init, and the parser and cache rules.
 */
package com.velretia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.velretia.sdk.core.event.model.EventResult;
import com.velretia.sdk.core.event.model.EventType;
import com.velretia.sdk.core.manager.SdkManager;
import com.velretia.sdk.event.EventReporter;
import com.velretia.sdk.support.FailedEventCache;
import com.velretia.sdk.support.LogCache;
import com.velretia.sdk.support.ResponseParser;
import com.velretia.sdk.support.TextCodec;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HIOSDKTest {

    private final MockWebServer server = new MockWebServer();
    /**
     * Answers for /track, used in the order queued. When the queue is empty the dispatcher falls
     * back to a 200 success.
     */
    private final Queue<MockResponse> trackAnswers = new ConcurrentLinkedQueue<>();
    /**
     * One answer reused for every /log request. It is volatile because the dispatcher thread reads
     * it while a test replaces it.
     */
    private volatile MockResponse logAnswer = answer(200, "{\"code\":200,\"message\":\"success\"}");
    /**
     * Copy-on-write lists, because the server's threads add to them while the test thread reads
     * them.
     */
    private final List<RecordedRequest> tracks = new CopyOnWriteArrayList<>();
    private final List<RecordedRequest> logs = new CopyOnWriteArrayList<>();
    private Application app;
    private HIOSDK sdk;

    private static MockResponse answer(int code, String body) {
        return new MockResponse().setResponseCode(code).setBody(body);
    }

    @Before
    public void setUp() throws Exception {
        // Nulls every static field whose type is its declaring class, such as each sInstance, so
        // every test starts with new singletons.
        for (Class<?> c : new Class<?>[]{HIOSDK.class, SdkManager.class, EventReporter.class, FailedEventCache.class, LogCache.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Routes by path suffix, so routing still works under the /release and /test
                // prefixes used in the environment test.
                boolean log = request.getPath().endsWith("/log");
                (log ? logs : tracks).add(request);
                MockResponse next = log ? logAnswer : trackAnswers.poll();
                // poll returns null when the queue is empty, and that falls back to a 200 success.
                return next != null ? next : answer(200, "{\"code\":200,\"message\":\"success\"}");
            }
        });
        server.start();
        // EventType reads this property on every URL call, so setting it here takes effect without
        // any reset of EventType.
        System.setProperty("hio.server", "http://localhost:" + server.getPort());
        app = RuntimeEnvironment.getApplication();
        sdk = HIOSDK.getInstance();
        sdk.setShowToast(true);
        sdk.setLogEnable(true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Checks every 10 ms for up to 20 seconds, draining the main looper each time so posted
     * callbacks run, and fails the test when time runs out.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /**
     * Waits for a new toast rather than a request, so it also returns for failures that never
     * reach the server. It returns the body of the first /track request recorded after the call,
     * or null if none arrived.
     */
    private JSONObject report(String event, HashMap<String, Object> map) throws Exception {
        int before = tracks.size();
        int toasts = ShadowToast.shownToastCount();
        sdk.onEvent(event, map);
        await(() -> ShadowToast.shownToastCount() > toasts);
        return tracks.size() > before ? new JSONObject(tracks.get(before).getBody().readUtf8()) : null;
    }

    @Test
    public void eventArrivesWithCallerAndDeviceFieldsAndTokenAndSuccessToast() throws Exception {
        sdk.init(app, "app-1", "tok-1", null);
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", "u-1");
        JSONObject first = report("USER_LOGIN", map);

        // An exact fixed value for tok-1, and not the raw token, so any change in how this header
        // is built makes this line fail.
        assertEquals("h4wH0higHHZsSjLtHgOpN9rJxaig8oFvwtPQvDskyzk=", tracks.get(0).getHeader("token"));
        assertEquals("/track", tracks.get(0).getPath());
        assertEquals("u-1", first.getString("user_id"));
        assertEquals("USER_LOGIN", first.getString("event_type"));
        assertEquals("ANDROID", first.getString("os"));
        assertEquals("app-1", first.getString("hio_app_id"));
        assertEquals("1.4.1", first.getString("hio_sdk_version"));
        assertEquals(app.getPackageName(), first.getString("client_packet_id"));
        assertEquals("USER_LOGIN 上报成功", ShadowToast.getTextOfLatestToast());

        // A null map is accepted. The second event must reuse the ssid made for the first, and
        // that ssid must not be empty.
        JSONObject second = report("APP_LAUNCH", null);
        assertEquals(first.getString("ssid"), second.getString("ssid"));
        assertFalse(second.getString("ssid").isEmpty());
    }

    @Test
    public void failedReportsAreKeptUnlessAppIdOrTokenRefusedAndTheNextInitResendsThem() throws Exception {
        sdk.init(app, "app-1", "tok-1", null);
        // The test expects the 401 and 404 answers not to be cached, while the 500 and the
        // unreachable server are. So C and D are left, in that order.
        trackAnswers.add(answer(401, "{\"message\":\"Invalid Token\"}"));
        report("A", null);
        assertEquals("A Invalid Token", ShadowToast.getTextOfLatestToast());
        trackAnswers.add(answer(404, "{\"message\":\"hio_app_id not found\"}"));
        report("B", null);
        trackAnswers.add(answer(500, "{\"message\":\"busy\"}"));
        report("C", null);
        assertEquals("C busy", ShadowToast.getTextOfLatestToast());
        // Starting and then stopping a server leaves a port with nothing listening, so report D
        // fails before any answer comes back.
        MockWebServer down = new MockWebServer();
        down.start();
        down.shutdown();
        System.setProperty("hio.server", "http://localhost:" + down.getPort());
        report("D", null);
        // Set back before the checks, so the resend below reaches the live mock server.
        System.setProperty("hio.server", "http://localhost:" + server.getPort());
        assertEquals("D 服务器请求失败", ShadowToast.getTextOfLatestToast());
        FailedEventCache cache = FailedEventCache.getInstance(app);
        assertEquals(2, cache.getEvents().length());
        assertEquals("C", cache.getEvents().getJSONObject(0).getString("event_type"));

        int sent = tracks.size();
        // A second init resends both cached events. The test waits until the cache is empty and
        // expects exactly two more track requests.
        sdk.init(app, "app-1", "tok-1", null);
        await(() -> cache.getEvents().length() == 0);
        assertEquals(sent + 2, tracks.size());
    }

    @Test
    public void theNextInitUploadsEachLogAndRemovesItOnlyOn200() throws Exception {
        sdk.init(app, "app-1", "tok-1", null);
        report("E", null);
        LogCache cache = LogCache.getInstance(app);
        // One report leaves one log entry, which stays until an upload gets a 200.
        assertEquals(1, cache.getLogs().size());

        // While /log answers 500, init uploads the entry but keeps it. The test waits for the
        // HIOSDK-log line that contains code:500.
        logAnswer = answer(500, "");
        sdk.init(app, "app-1", "tok-1", null);
        await(() -> ShadowLog.getLogsForTag("HIOSDK-log").stream().anyMatch(l -> l.msg.contains("code:500")));
        // The upload carries the entry's log_id, the request params, the raw success body, and
        // resend false because this was a first send.
        JSONObject uploaded = new JSONObject(logs.get(0).getBody().readUtf8());
        assertEquals(cache.getLogs().get(0).getString("log_id"), uploaded.getString("log_id"));
        assertEquals("E", new JSONObject(uploaded.getString("params")).getString("event_type"));
        assertTrue(uploaded.getString("response").contains("success"));
        assertFalse(uploaded.getBoolean("resend"));

        // With a 200, the next init's upload removes the entry.
        logAnswer = answer(200, "");
        sdk.init(app, "app-1", "tok-1", null);
        await(() -> cache.getLogs().isEmpty());
    }

    @Test
    public void oaidComesFromOaidSupportOnceThenFromSetOaid() throws Exception {
        // Counts how often OaidSupport is asked. It ends at 1 because the stored flag stops the
        // second init from asking again.
        AtomicInteger asked = new AtomicInteger();
        sdk.init(app, "app-1", "tok-1", context -> "oaid-" + asked.incrementAndGet());
        assertEquals("oaid-1", report("A", null).getString("oaid"));
        sdk.setOAID(app, "oaid-x");
        assertEquals("oaid-x", report("B", null).getString("oaid"));
        sdk.init(app, "app-1", "tok-1", context -> "oaid-" + asked.incrementAndGet());
        assertEquals("oaid-x", report("C", null).getString("oaid"));
        assertEquals(1, asked.get());
    }

    @Test
    public void testEnvironmentSendsToTheTestServer() throws Exception {
        // Different path prefixes on the two base URLs show which one was used, while the
        // dispatcher still routes by suffix.
        System.setProperty("hio.server", "http://localhost:" + server.getPort() + "/release");
        System.setProperty("hio.server.test", "http://localhost:" + server.getPort() + "/test");
        sdk.setEnvironment(1);
        try {
            sdk.init(app, "app-1", "tok-1", null);
            report("A", null);
            assertEquals("/test/track", tracks.get(0).getPath());
        } finally {
            // The environment is static state in EventType. It is reset even when the check fails,
            // so later tests post to the release URL.
            sdk.setEnvironment(0);
        }
    }

    @Test
    public void channelIsReadFromTheApkAndKept() throws Exception {
        // A zip with one channel entry stands in for the APK, and sourceDir is pointed at it.
        File apk = File.createTempFile("app", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("META-INF/channel_ch42"));
            zip.closeEntry();
        }
        app.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals("ch42", sdk.getChannel(app));
        // With the file deleted, the second call can only get ch42 from the stored value.
        assertTrue(apk.delete());
        assertEquals("ch42", sdk.getChannel(app));
    }

    @Test
    public void beforeInitNothingIsSentAndLogLinesFollowSetLogEnable() throws Exception {
        // Before init, onEvent only logs an error line: nothing while logging is off, one HIOSDK
        // line once it is on, and no request reaches the server either way.
        sdk.setLogEnable(false);
        sdk.onEvent("A", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("HIOSDK").isEmpty());
        sdk.setLogEnable(true);
        sdk.onEvent("A", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowLog.getLogsForTag("HIOSDK").size());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void parsingAndCacheRules() throws Exception {
        EventResult ok = ResponseParser.parse("{\"code\":200,\"message\":\"success\",\"data\":\"d\"}");
        assertEquals(200, ok.code);
        assertEquals("d", ok.data);
        assertEquals("not json", ResponseParser.parse("not json").message);
        assertEquals("中 ok", TextCodec.unescapeUnicode("\\u4e2d ok"));

        FailedEventCache cache = FailedEventCache.getInstance(app);
        // Two equal saves and one remove leave one entry, because remove drops only the first
        // match.
        cache.save("{\"event_type\":\"A\"}");
        cache.save("{\"event_type\":\"A\"}");
        cache.remove(new JSONObject("{\"event_type\":\"A\"}"));
        assertEquals(1, cache.getEvents().length());
    }
}
