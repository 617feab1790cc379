package com.cydevex.unity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.growthy.server.GrowthyServer;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, with Robolectric as the Android host: launches CompassUnityPlayerActivity as the
 * launcher would (with the URI of -Dlaunch.uri, none by default), resumes and pauses it, and prints
 * what the Unity stand-in received and what the app logged. Growthy posts to its server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        GrowthyServer server = new GrowthyServer();
        Context app = RuntimeEnvironment.getApplication();
        // The URL goes into the app's meta-data before launch, because ServerCommunicater reads it
        // on every post.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("com.linecorp.growthy.SERVER_URL", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The empty default leaves the launch intent without data.
        String uri = System.getProperty("launch.uri", "");
        if (!uri.isEmpty()) {
            launch.setData(Uri.parse(uri));
        }

        ActivityController<CompassUnityPlayerActivity> controller =
                Robolectric.buildActivity(CompassUnityPlayerActivity.class, launch).create().start().resume();
        controller.pause();
        // Session logs of start and stop: return time, advertising ID, play time.
        for (int i = 0; i < 3; i++) {
            // poll returns null after 5 seconds with no log, so a missing log delays the run but
            // never fails it.
            server.log.poll(5, TimeUnit.SECONDS);
        }
        // Stopped once the logs have arrived or timed out, before anything is printed.
        server.stop();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("Unity received " + item.msg);
        }
        // Every tag is printed, Unity's messages included a second time.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("log " + item.tag + ": " + item.msg);
        }
    }
}
