/*
 * Robolectric tests for SafetyNetBridge. Availability depends on the installed Google Play
 * services version, and attest reports through an AttestingResultListener whose callbacks are
 * recorded as strings in results. Each test starts from a created and resumed activity. Attest
 * outcomes are checked only after the main looper is idled, so the callbacks queued there have
 * run.
 */
package com.cydevex.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafetyNetBridgeTest {
    private CompassUnityPlayerActivity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Records each callback as a success or failure string, so a test can compare outcomes and
     * their order.
     */
    private final AttestingResultListener listener = new AttestingResultListener() {
        @Override
        public void onSuccess(String jwsResult) {
            results.add("success " + jwsResult);
        }

        @Override
        public void onFailure(String message) {
            results.add("failure " + message);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().resume().get();
    }

    /**
     * Installs a Play services package with the given long version code through the shadow package
     * manager.
     */
    private void installPlayServices(long versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        info.setLongVersionCode(versionCode);
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void availableOnlyWithPlayServices13OrLater() {
        assertFalse(SafetyNetBridge.isAvailable());
        // 12999999 is one below 13000000, the lowest code the last assertion accepts.
        installPlayServices(12999999);
        assertFalse(SafetyNetBridge.isAvailable());
        installPlayServices(13000000);
        assertTrue(SafetyNetBridge.isAvailable());
    }

    @Test
    public void attestPassesDecodedNonceAndReportsJws() throws Exception {
        installPlayServices(13000000);
        // The nonce is passed Base64-encoded, and the payload must hold the same bytes, so the
        // bridge decodes it before attesting.
        SafetyNetBridge.attest(Base64.encodeToString("nonce-1".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT), "key", listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        // A JWS has three dot-separated parts; the limit -1 keeps an empty trailing part, so a
        // missing signature still counts.
        String[] jws = results.get(0).substring("success ".length()).split("\\.", -1);
        assertEquals(3, jws.length);
        // The middle part is the payload, decoded with the URL-safe alphabet into JSON.
        JSONObject payload = new JSONObject(new String(Base64.decode(jws[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        assertEquals("nonce-1", new String(Base64.decode(payload.getString("nonce"), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals(activity.getPackageName(), payload.getString("apkPackageName"));
    }

    @Test
    public void attestReportsFailureWithoutPlayServices() {
        // No Play services package is installed in this test, so attest must fail with the fixed
        // message.
        SafetyNetBridge.attest("bm9uY2U=", "key", listener);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("failure Google Play services are not available"), results);
    }
}
