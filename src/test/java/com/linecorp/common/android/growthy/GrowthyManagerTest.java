/*
 * Tests GrowthyManager's session logs, event queues, direct sends and retries against a local
 * GrowthyServer. Each line taken from server.log is a request path, a space and its JSON body; the
 * assertions compare that form, and fullQueueDropsOldestEvent splits it. setUp shortens the retry
 * delay, points the app's meta-data server URL at the live server, answers the advertising-ID bind
 * with a stub, and creates the activity before clearing the log. A second server is stopped at
 * once, so nothing listens at closedUrl. pointAt(closedUrl) therefore makes sends fail until a
 * test points back.
 */
package com.linecorp.common.android.growthy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.cydevex.unity.CompassUnityPlayerActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.linecorp.growthy.server.GrowthyServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GrowthyManagerTest {
    /**
     * Written into RetryTimer in setUp. The 3 × 500 = 1500 ms waits for nothing more check that a
     * retried request that got through is not sent again.
     */
    private static final long RETRY_DELAY_MILLIS = 500;
    private static GrowthyServer server;
    private static String closedUrl;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GrowthyServer();
        GrowthyServer closed = new GrowthyServer();
        closedUrl = closed.url();
        closed.stop();
    }

    @Before
    public void setUp() {
        RetryTimer.sRetryDelayMillis = RETRY_DELAY_MILLIS;
        pointAt(server.url());
        Application app = RuntimeEnvironment.getApplication();
        // Binding then reaches onServiceConnected at once with the stub registered next, so
        // /adtrack can carry "ad-id-1" and true as sessionLogsOnStartAndStop expects.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("ad-id-1", true));
        // onCreate hands the application context to NovaNative, which the first start reads.
        Robolectric.buildActivity(CompassUnityPlayerActivity.class).create();
        // Cleared last, so next() returns only what the test itself caused.
        server.log.clear();
    }

    static void pointAt(String url) {
        Context context = RuntimeEnvironment.getApplication();
        // Edits the meta-data Robolectric holds for this package; tests call it mid-run to send
        // later requests elsewhere.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(ServerCommunicater.SERVER_URL_KEY, url);
    }

    static String next() throws InterruptedException {
        String line = server.log.poll(5, TimeUnit.SECONDS);
        // poll gives null after 5 seconds with nothing received; this turns that into a failure.
        assertNotNull("nothing received", line);
        return line;
    }

    /** Starts a session and returns the two session logs that start sends, sorted by path. */
    static List<String> start() throws InterruptedException {
        GrowthyManager.start();
        List<String> lines = new ArrayList<>(List.of(next(), next()));
        // The two lines may arrive in either order; sorting puts "/adtrack" before "/returntime",
        // the order the tests index.
        Collections.sort(lines);
        return lines;
    }

    static void awaitLog(String tag, String message) throws InterruptedException {
        // Up to 100 checks 50 ms apart, about 5 seconds, before failing.
        for (int i = 0; i < 100; i++) {
            if (ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message))) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not logged: " + message);
    }

    @Test
    public void sessionLogsOnStartAndStop() throws Exception {
        List<String> started = start();
        assertEquals("/adtrack {\"advertisingId\":\"ad-id-1\",\"adIdentifierEnabled\":true}", started.get(0));
        assertTrue(started.get(1), started.get(1).matches("/returntime \\{\"returnTime\":\\d+\\}"));
        GrowthyManager.stop();
        assertTrue(next().matches("/playtime \\{\"playTime\":\\d+\\}"));
    }

    @Test
    public void queuedEventsAreSentAsOneBatchOnFlush() throws Exception {
        start();
        GrowthyManager.trackCustomEvent("tutorial", Map.of("step", "1"));
        GrowthyManager.trackCustomEvent("gacha", null);
        GrowthyManager.trackSequentialEvent("stage1", 2, null);
        GrowthyManager.stop();
        // Custom events go out as one /events batch in the order tracked, and a null extra is sent
        // as {}.
        assertEquals("/events {\"events\":[{\"name\":\"tutorial\",\"extra\":{\"step\":\"1\"}},"
                + "{\"name\":\"gacha\",\"extra\":{}}]}", next());
        // Sequential events have their own batch, sent after /events and before /playtime.
        assertEquals("/sequentialevents {\"events\":[{\"seqName\":\"INFLOW_SEQUENTIAL\",\"seqValue\":\"stage1\","
                + "\"userState\":2,\"extra\":{}}]}", next());
        assertTrue(next().startsWith("/playtime "));
        // The queues are empty now, so the next flush sends only the session log.
        GrowthyManager.stop();
        assertTrue(next().startsWith("/playtime "));
    }

    @Test
    public void heartbeatFlushesQueue() throws Exception {
        start();
        GrowthyManager.stop();
        next();
        // The heartbeat takes its interval when the next start sets it going.
        HBScheduler.sIntervalMillis = 200;
        try {
            start();
            GrowthyManager.trackCustomEvent("beat", null);
            // No stop() here, so this batch can only come from the heartbeat.
            assertEquals("/events {\"events\":[{\"name\":\"beat\",\"extra\":{}}]}", next());
        } finally {
            // Restores a one-minute interval so the short beat cannot flush queues during later
            // tests.
            HBScheduler.sIntervalMillis = 60 * 1000;
            GrowthyManager.stop();
        }
    }

    @Test
    public void profileAndPurchaseAreSentAtOnce() throws Exception {
        start();
        GrowthyManager.sendProfile(new JSONObject().put("level", 3), false);
        // Unlike tracked events, profiles and purchases arrive without a flush; the update flag
        // picks /profile/update.
        assertEquals("/profile {\"level\":3}", next());
        GrowthyManager.sendProfile(new JSONObject().put("level", 4), true);
        assertEquals("/profile/update {\"level\":4}", next());
        GrowthyManager.sendPurchase(new JSONObject().put("price", 120));
        assertEquals("/purchase {\"price\":120}", next());
    }

    @Test
    public void userChangeIsLogged() throws Exception {
        start();
        GrowthyManager.didUserChange();
        // Checked through the manager's log line rather than the server.
        awaitLog("GrowthyOnlineManager", "didUserChangeEvent");
    }

    @Test
    public void fullQueueDropsOldestEvent() throws Exception {
        start();
        // i runs from 0 to 1000, which makes 1001 events. With room for 1000, e0 is dropped,
        // leaving e1 first and e1000 at index 999.
        for (int i = 0; i <= 1000; i++) {
            GrowthyManager.trackCustomEvent("e" + i, null);
        }
        GrowthyManager.stop();
        String line = next();
        // Drops the path before the first space to parse the JSON body.
        JSONObject batch = new JSONObject(line.substring(line.indexOf(' ') + 1));
        assertEquals(1000, batch.getJSONArray("events").length());
        assertEquals("e1", batch.getJSONArray("events").getJSONObject(0).getString("name"));
        assertEquals("e1000", batch.getJSONArray("events").getJSONObject(999).getString("name"));
    }

    @Test
    public void refusedBatchIsRetriedUntilItGoesThrough() throws Exception {
        start();
        pointAt(closedUrl);
        GrowthyManager.trackCustomEvent("retried", null);
        GrowthyManager.stop();
        // The batch has failed against the closed URL before the test points back, so the line
        // next() reads is the retry.
        awaitLog("GrowthyOnlineManager", "sendEvents NG : -1");
        pointAt(server.url());
        assertEquals("/events {\"events\":[{\"name\":\"retried\",\"extra\":{}}]}", next());
        assertNull(server.log.poll(3 * RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void newerProfileReplacesPendingRetry() throws Exception {
        start();
        pointAt(closedUrl);
        GrowthyManager.sendProfile(new JSONObject().put("level", 1), false);
        awaitLog("GrowthyOnlineManager", "sendProfile NG : -1");
        // Cleared so the next awaitLog cannot match the first failure's line.
        ShadowLog.clear();
        GrowthyManager.sendProfile(new JSONObject().put("level", 2), true);
        awaitLog("GrowthyOnlineManager", "sendProfile NG : -1");
        pointAt(server.url());
        // Only level 2 arrives: the second failed profile took the place of the first one's
        // pending retry.
        assertEquals("/profile/update {\"level\":2}", next());
        assertNull(server.log.poll(3 * RETRY_DELAY_MILLIS, TimeUnit.MILLISECONDS));
    }

    @Test
    public void everyRefusedPurchaseIsRetried() throws Exception {
        start();
        pointAt(closedUrl);
        GrowthyManager.sendPurchase(new JSONObject().put("price", 120));
        awaitLog("GrowthyOnlineManager", "sendPurchase NG : -1");
        GrowthyManager.sendPurchase(new JSONObject().put("price", 240));
        pointAt(server.url());
        // Both failed purchases are retried; arrival order is not fixed, so they are sorted before
        // comparing.
        List<String> sent = new ArrayList<>(List.of(next(), next()));
        Collections.sort(sent);
        assertEquals(List.of("/purchase {\"price\":120}", "/purchase {\"price\":240}"), sent);
    }

    @Test
    public void refusedLogTypesAreNotSent() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network. The test expects the event batch to be sent anyway but no session log
        // at all, with 500 ms allowed for a late one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        GrowthyManager.start();
        GrowthyManager.trackCustomEvent("offline", null);
        GrowthyManager.stop();
        // Posts leave in order: the batch arriving first shows that no session log went before it.
        assertEquals("/events {\"events\":[{\"name\":\"offline\",\"extra\":{}}]}", next());
        assertNull(server.log.poll(500, TimeUnit.MILLISECONDS));
    }
}
