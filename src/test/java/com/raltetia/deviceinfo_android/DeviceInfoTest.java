/*
 * Tests the deviceinfo getters, which look up values by name in any letter case and give null for
 * a name they do not know. Each answer keeps its name's index. Also checks where the save file
 * goes with external storage mounted or not. Finally it checks that encrypt and decrypt round-trip
 * with a 16-character key and give null with a short one.
 */
package com.raltetia.deviceinfo_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.cydevex.unity.CompassUnityPlayerActivity;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get();
    }

    @Test
    public void gettersAnswerKnownNamesInAnyCase() {
        // Sets the JVM default locale, which the locale and currency answers below follow.
        Locale.setDefault(Locale.JAPAN);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertArrayEquals(new String[] {Build.MODEL, Build.VERSION.RELEASE, null},
                BuildInfo.GetBuildInfos(new String[] {"model", "OS_Version", "serial"}));
        assertEquals(Build.BRAND, BuildInfo.GetBuildInfo("BRAND"));
        assertArrayEquals(new String[] {"JP", "ja", "ja_JP", TimeZone.getDefault().getID(), null},
                LocaleInfo.GetLocaleInfos(new String[] {"country", "Language", "LOCALE_IDENTIFIER", "timezone", "city"}));
        // Japanese display name because the default is Locale.JAPAN.
        assertEquals("日本", LocaleInfo.GetLocaleInfo("displayCountry"));
        assertArrayEquals(new String[] {"1", "1.0", "com.galnetra.oprvww", null},
                PackageInfo.GetPackageInfos(new String[] {"versionCode", "VERSIONNAME", "package_name", "label"}));
        assertEquals("a1b2c3", SecureInfo.GetSecureInfo("android_id"));
        // "serial" is unknown here as in BuildInfo, so null.
        assertArrayEquals(new String[] {null}, SecureInfo.GetSecureInfos(new String[] {"serial"}));
        assertEquals("JPY", CurrencyInfo.GetCurrencyCode());
        // A locale with no country, or a region with no currency, has no code.
        Locale.setDefault(Locale.ENGLISH);
        // Locale.ENGLISH has a language but no country.
        assertNull(CurrencyInfo.GetCurrencyCode());
        Locale.setDefault(new Locale("en", "AQ"));
        // AQ is a country code with no currency, so null again.
        assertNull(CurrencyInfo.GetCurrencyCode());
    }

    @Test
    public void savePathIsExternalOnlyWhenMounted() {
        String pkg = activity.getPackageName();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Mounted and asked for external: the external root plus a dot-prefixed package folder.
        assertEquals(Environment.getExternalStorageDirectory() + "/." + pkg + "/save.dat",
                NativeDeviceInfoInheritor.getSavePath("save.dat", true));
        // The internal path uses the files dir and the package name without the dot.
        assertEquals(activity.getFilesDir() + "/" + pkg + "/save.dat", NativeDeviceInfoInheritor.getSavePath("save.dat", false));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Unmounted storage falls back to the internal path even when external is asked for.
        assertEquals(activity.getFilesDir() + "/" + pkg + "/save.dat", NativeDeviceInfoInheritor.getSavePath("save.dat", true));
    }

    @Test
    public void encryptThenDecryptGivesTextBack() {
        String encrypted = NativeDeviceInfoInheritor.encrypt("device-123", "0123456789abcdef");
        assertNotEquals("device-123", encrypted);
        assertEquals("device-123", NativeDeviceInfoInheritor.decrypt(encrypted, "0123456789abcdef"));

        // A 5-character key gives null from both calls instead of an exception.
        assertNull(NativeDeviceInfoInheritor.encrypt("device-123", "short"));
        assertNull(NativeDeviceInfoInheritor.decrypt(encrypted, "short"));
    }
}
