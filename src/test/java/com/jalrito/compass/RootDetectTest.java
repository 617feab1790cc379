/*
 * Checks that RootDetect.getADBEnabled follows Settings.Global.ADB_ENABLED: false by default, true
 * after the setting is written as 1, and false again at 0. The activity is created first, and its
 * content resolver writes the setting.
 */
package com.jalrito.compass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;

import com.cydevex.unity.CompassUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootDetectTest {

    @Test
    public void adbEnabledFollowsGlobalSetting() {
        Activity activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get();
        assertFalse(RootDetect.getADBEnabled());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(RootDetect.getADBEnabled());
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        assertFalse(RootDetect.getADBEnabled());
    }
}
