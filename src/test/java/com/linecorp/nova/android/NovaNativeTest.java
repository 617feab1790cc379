/*
 * Tests NovaNative's intent starting and native loading, and NovaAdvertisingIdHelper's
 * advertising-ID reads. Private static state left by earlier tests in the same process is reset by
 * reflection: m_loaded before loading, and the helper's connection before reading the ID. The ID
 * is read both on the main test thread and on a pool thread, because the helper answers
 * differently on each.
 */
package com.linecorp.nova.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import com.cydevex.unity.CompassUnityPlayerActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.linecorp.linesdk.auth.SignInActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NovaNativeTest {

    @Test
    public void startIntentStartsActivityForResult() {
        // Created so NovaNative has this activity to start intents from; both requests below are
        // expected on it.
        Activity activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com"));

        NovaNative.startIntent(view, 3);
        NovaNative.startIntentOnUiThread(view, 4);

        // The first result read carries request code 4 from startIntentOnUiThread, the second code
        // 3 from startIntent.
        ShadowActivity.IntentForResult onUiThread = shadowOf(activity).getNextStartedActivityForResult();
        ShadowActivity.IntentForResult direct = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(view, direct.intent);
        assertEquals(3, direct.requestCode);
        assertEquals(view, onUiThread.intent);
        assertEquals(4, onUiThread.requestCode);
    }

    @Test
    public void nativeModulesLoadForActivityWithoutMetaData() throws Exception {
        Field loaded = NovaNative.class.getDeclaredField("m_loaded");
        loaded.setAccessible(true);
        // A static flag set by an earlier load would otherwise carry into this test.
        loaded.setBoolean(null, false);
        NovaNative.setActivity(Robolectric.buildActivity(SignInActivity.class).get());

        assertTrue(NovaNative.loadNativeModules());
    }

    private static String[] readOffMainThread(Application app) {
        // supplyAsync runs both reads on a common-pool thread and join waits for them.
        // String.valueOf turns the flag into "true" or "false", so Arrays.toString gives, for
        // example, "[ad-id-1, true]".
        return CompletableFuture.supplyAsync(() -> new String[] {NovaAdvertisingIdHelper.getASIdentifier(app),
                String.valueOf(NovaAdvertisingIdHelper.getASIdentifierEnabled(app))}).join();
    }

    @Test
    public void advertisingIdComesFromTheBoundService() throws Exception {
        Application app = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get().getApplication();
        // Any later bind reaches onServiceConnected at once instead of waiting for a real service.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // A service that went away earlier in this process leaves no binder behind.
        Field connection = NovaAdvertisingIdHelper.class.getDeclaredField("connection");
        connection.setAccessible(true);
        ((ServiceConnection) connection.get(null)).onServiceDisconnected(null);

        // With no service registered, both threads get an empty ID and false.
        assertEquals("", NovaAdvertisingIdHelper.getASIdentifier(app));
        assertFalse(NovaAdvertisingIdHelper.getASIdentifierEnabled(app));
        assertEquals("[, false]", Arrays.toString(readOffMainThread(app)));

        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AdvertisingIdService.ACTION).setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"),
                new AdvertisingIdService("ad-id-1", true));
        // On the main thread the helper answers at once, without binding.
        assertEquals("", NovaAdvertisingIdHelper.getASIdentifier(app));
        // Off the main thread the helper binds and reads the stub's ID and flag.
        assertEquals("[ad-id-1, true]", Arrays.toString(readOffMainThread(app)));
    }
}
