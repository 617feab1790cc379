/*
 * Robolectric tests that drive CompassUnityPlayerActivity through its lifecycle. They check what
 * reached the Unity player and the native core by reading the lines logged under the tags Unity
 * and NovaCore. The logs helper returns one tag's messages in logging order, so each test asserts
 * an exact sequence. The tests cover creation, launch URIs, a new intent forwarded to Firebase
 * messaging, and lifecycle calls handed to the core.
 */
package com.cydevex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.MessageForwardingService;
import com.linecorp.nova.android.NovaNative;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CompassUnityPlayerActivityTest {

    /**
     * Keeps only each log line's message text, in the order it was logged.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void createLoadsNativeCoreAndCreatesUnityPlayer() {
        // A single resume after create is expected to leave exactly one NovaCore line.
        CompassUnityPlayerActivity activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().resume().get();

        // Creating the Unity player makes the activity current.
        assertSame(activity, UnityPlayer.currentActivity);
        // NovaNative must hold this same instance, since later tests set and restore it.
        assertSame(activity, NovaNative.activity());
        // Only the loaded stand-in core answers the native resume.
        assertEquals(List.of("resume"), logs("NovaCore"));
    }

    @Test
    public void resumeSendsLaunchUriToUnity() {
        // A URI with path and query is expected in full in the first Unity message.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("compass://open/page?id=1"));
        Robolectric.buildActivity(CompassUnityPlayerActivity.class, launch).create().resume();
        // With no intent data, the message ends in an empty URI string.
        Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().resume();
        // The bare scheme compass: is expected to give an empty string as well, matching the third
        // message.
        Robolectric.buildActivity(CompassUnityPlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("compass:"))).create().resume();

        // Three activities resumed in turn give one message each, in the same order.
        assertEquals(List.of("TwitterApi.OnResume: compass://open/page?id=1", "TwitterApi.OnResume: ",
                "TwitterApi.OnResume: "), logs("Unity"));
    }

    @Test
    public void newIntentIsForwardedToMessaging() {
        ActivityController<CompassUnityPlayerActivity> controller =
                Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().resume();
        // Both the data URI and the message extra must arrive on the started service.
        Intent push = new Intent().setData(Uri.parse("compass://push")).putExtra("message", "hello");

        controller.newIntent(push);

        // Started services without a component are skipped, and the first explicit one is taken as
        // the forwarding service.
        Intent service = shadowOf(controller.get()).getAllStartedServices().stream()
                .filter(started -> started.getComponent() != null).findFirst().get();
        assertEquals(MessageForwardingService.class.getName(), service.getComponent().getClassName());
        assertEquals(MessageForwardingService.ACTION_REMOTE_INTENT, service.getAction());
        assertEquals("hello", service.getStringExtra("message"));
        assertEquals(Uri.parse("compass://push"), service.getData());
    }

    @Test
    public void lifecycleIsHandedToNativeCore() throws Exception {
        ActivityController<CompassUnityPlayerActivity> controller =
                Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().resume();
        CompassUnityPlayerActivity activity = controller.get();
        // Request code 7 with result -1, which is RESULT_OK, is expected as the line activity
        // result 7 -1.
        activity.onActivityResult(7, -1, new Intent());
        // The two trim calls together add a single background line to the expected list.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        controller.pause();

        // The core asks for UI-thread work while no activity is set; it runs on the next resume.
        NovaNative.setActivity(null);
        // runOnUiThread is not accessible from the test, so it is called by reflection with a long
        // argument.
        Method runOnUiThread = NovaNative.class.getDeclaredMethod("runOnUiThread", long.class);
        runOnUiThread.setAccessible(true);
        // With no activity set, the work for 42 waits instead of running now.
        runOnUiThread.invoke(null, 42L);
        NovaNative.setActivity(activity);
        // On this resume, the pending ui thread 42 line comes before the resume line.
        controller.resume();

        // Every core call appears in lifecycle order, with the deferred UI work between the pause
        // and the second resume.
        assertEquals(List.of("resume", "activity result 7 -1", "background", "pause", "ui thread 42", "resume"),
                logs("NovaCore"));
    }
}
