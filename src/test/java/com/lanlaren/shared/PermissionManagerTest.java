/*
 * Robolectric tests for PermissionManager's camera request, driven through a resumed
 * CompassUnityPlayerActivity. The game-facing answer is read back from Log entries tagged "Unity"
 * that start with "Permission.", which matches the object and method names that request() passes.
 * request() asks for the permission, idles the main looper and takes the first fragment on the
 * activity. answer() then plays the system's reply into that fragment. Each test follows one path:
 * already granted, granted when asked, refused then dismissed, and refused then granted in
 * settings.
 */
package com.lanlaren.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cydevex.unity.CompassUnityPlayerActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private ActivityController<CompassUnityPlayerActivity> controller;
    private CompassUnityPlayerActivity activity;

    @Before
    public void setUp() {
        // Bringing the activity up to resumed lets the settings test later pause, stop, restart
        // and resume it, as a player leaving and coming back would.
        controller = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().start().resume();
        activity = controller.get();
    }

    private static List<String> unityMessages() {
        // Other "Unity" log lines are dropped, so each assertion sees only results of the form
        // "Permission.OnResult: True" or "False".
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Permission.")).collect(Collectors.toList());
    }

    /** Requests the camera as the game does and returns the fragment that waits for the answer. */
    private Fragment request() {
        PermissionManager.RequestPermission("Permission", "OnResult", CAMERA, "Needed for photos", "Settings", "Not now");
        // Runs work posted to the main thread, so any fragment the request adds exists before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = activity.getFragmentManager().getFragments();
        // Null when no fragment is left, as in the already-granted case.
        return fragments.isEmpty() ? null : fragments.get(0);
    }

    /** The system's answer to the fragment's request. */
    private void answer(Fragment fragment, int result) {
        // The fragment's own request ID and one-element arrays make this look like the reply to
        // exactly the camera request it made.
        fragment.onRequestPermissionsResult(PermissionFragment.PERMISSIONS_REQUEST_ID, new String[] {CAMERA}, new int[] {result});
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hasPermissionAndFeature() {
        // Robolectric starts with no permission granted and no system feature set, so both checks
        // begin false.
        assertFalse(PermissionManager.HasPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(PermissionManager.HasPermission(CAMERA));

        assertFalse(PermissionManager.HasFeature(PackageManager.FEATURE_NFC));
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        assertTrue(PermissionManager.HasFeature(PackageManager.FEATURE_NFC));
    }

    @Test
    public void grantedPermissionAnswersTrueAtOnce() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        request();
        assertEquals(List.of("Permission.OnResult: True"), unityMessages());
        // Besides answering, the request must leave no waiting fragment behind.
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void permissionGrantedWhenAskedAnswersTrue() {
        Fragment fragment = request();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Robolectric records the permission request as a started activity whose intent lists the
        // asked names under this extra.
        assertEquals(CAMERA, asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        answer(fragment, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("Permission.OnResult: True"), unityMessages());
    }

    @Test
    public void refusedThenNoAnswersFalse() {
        answer(request(), PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rationale and both button labels are the last three arguments given in request().
        assertEquals("Needed for photos", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Settings", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Permission.OnResult: False"), unityMessages());
    }

    @Test
    public void refusedThenSettingsAnswersOnReturn() {
        answer(request(), PackageManager.PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
        // Opening settings answers nothing yet; the result waits for the player's return.
        assertTrue(unityMessages().isEmpty());

        // The player grants the permission on the settings screen, then comes back.
        controller.pause().stop();
        // Granted while the activity is stopped, so only the check made on coming back can see it.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Permission.OnResult: True"), unityMessages());
    }
}
