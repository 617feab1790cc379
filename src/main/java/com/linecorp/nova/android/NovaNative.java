/*
 * Static bridge between one host Activity and a native library: it holds the activity, loads the
 * library named in the activity's manifest meta-data, forwards lifecycle and activity-result
 * events to native methods once the started flag is set, and starts intents for results. Requests
 * to run native work on the UI thread go through runAction, which posts at once when an activity
 * is set and otherwise queues the work in a list guarded by m_mainActivityMutex; onResume drains
 * that list. All state is static, so setActivity must come before loadNativeModules, the intent
 * starters or the resource accessors.
 */
package com.linecorp.nova.android;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.Log;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;

public class NovaNative {
    private static final String TAG = "NovaNative";

    /**
     * onResume and runAction both hold this lock while touching m_lostActions.
     */
    public static Object m_mainActivityMutex = new Object();

    private static Activity m_activity;
    private static boolean m_started;
    private static final String NOVA_LIB_KEY = "android.app.nova_lib";
    private static final String NOVA_LIB_DEFAULT = "nova_core_cpp";

    /**
     * Runnables queued by runAction while m_activity is null, replayed by onResume.
     */
    private static ArrayList<Runnable> m_lostActions = new ArrayList<Runnable>();

    /**
     * Once set, later calls return true without reading the activity again, even if a different
     * activity has been set.
     */
    private static boolean m_loaded = false;

    public static Activity activity() {
        return m_activity;
    }

    public static void setActivity(final Activity activity) {
        m_activity = activity;
    }

    public static Context getApplicationContext() {
        if (m_activity == null) {
            return null;
        }
        return m_activity.getApplicationContext();
    }

    public static boolean loadNativeModules() throws Exception {
        if (m_loaded) {
            return true;
        }

        // Without an activity there is no manifest to read, so false means not loaded yet;
        // exceptions from getActivityInfo or loadLibrary propagate to the caller.
        if (m_activity == null) {
            return false;
        }

        final ActivityInfo activityInfo = m_activity.getPackageManager()
                .getActivityInfo(m_activity.getComponentName(), PackageManager.GET_META_DATA);
        // The library name comes from the activity's manifest meta-data, falling back to the
        // default when the key or the whole meta-data is absent.
        final String libraryName = activityInfo.metaData != null && activityInfo.metaData.containsKey(NOVA_LIB_KEY) ?
                activityInfo.metaData.getString(NOVA_LIB_KEY) : NOVA_LIB_DEFAULT;

        // The name is given without prefix or suffix, e.g. the default "nova_core_cpp" resolves to
        // libnova_core_cpp.so.
        System.loadLibrary(libraryName);

        m_loaded = true;
        return m_loaded;
    }

    public static void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level, such as TRIM_MEMORY_BACKGROUND, mean the
        // UI is no longer visible, so native code is told of backgrounding at any of them.
        if (started() && level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            nativeOnActivityEnterBackground();
        }
    }

    public static void onPause() {
        if (started()) {
            nativeOnActivityPaused();
        }
    }

    public static void onResume() {
        if (!started()) {
            return;
        }

        ArrayList<Runnable> actions;
        // Copying and clearing under the lock means actions queued during the replay land in the
        // emptied list, and the runnables run without the lock held.
        synchronized (m_mainActivityMutex) {
            actions = new ArrayList<>(getLostActions());
            clearLostActions();
        }

        // When onResume is called on the UI thread, runOnUiThread runs each action at once, so
        // queued work finishes before nativeOnActivityResume; from other threads the actions are
        // only posted.
        for (Runnable action : actions) {
            m_activity.runOnUiThread(action);
        }

        nativeOnActivityResume();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before setStarted(true) are dropped, not queued.
        if (started()) {
            nativeOnActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startIntent(Intent intent, int requestCode) {
        m_activity.startActivityForResult(intent, requestCode);
    }

    public static void startIntentOnUiThread(final Intent intent, final int requestCode) {
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    static boolean started() {
        return m_started;
    }

    /**
     * The parameter shadows the field, hence the class-qualified assignment.
     */
    static void setStarted(boolean m_started) {
        NovaNative.m_started = m_started;
    }

    private static ClassLoader classLoader() {
        return m_activity.getClassLoader();
    }

    private static Resources getResources() {
        return m_activity.getResources();
    }

    private static AssetManager getAssets() {
        return m_activity.getAssets();
    }

    /* actions queued while no activity is set, replayed in onResume */

    private static ArrayList<Runnable> getLostActions() {
        return m_lostActions;
    }

    private static void clearLostActions() {
        m_lostActions.clear();
    }

    private static boolean runAction(final Runnable runnable) {
        if (m_activity == null) {
            synchronized (m_mainActivityMutex) {
                m_lostActions.add(runnable);
            }
        } else {
            m_activity.runOnUiThread(runnable);
        }
        // True means the runnable was posted now, false means it was queued for the next onResume.
        return m_activity != null;
    }

    private static void runOnUiThread(final long id) {
        runAction(new Runnable() {
            @Override
            public void run() {
                // The started flag is checked when the runnable runs, not when it is queued, so
                // work queued before the flag is cleared is skipped.
                if (started()) {
                    nativeOnAndroidUiThread(id);
                }
            }
        });
    }

    private static String getWifiMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only the interface named wlan0, compared without case, is read; the first match
                // returns, and one without a hardware address yields an empty string.
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macAddress = nif.getHardwareAddress();
                if (macAddress == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMacAddress : macAddress) {
                    // Each byte becomes two uppercase hex digits and a colon, e.g. 0x0A gives
                    // "0A:"; the final colon is removed afterwards.
                    buf.append(String.format("%02X:", aMacAddress));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }

                Log.d(TAG, "mac: " + buf.toString());

                return buf.toString();
            }
        } catch (Exception ex) {
            // ignore
        }
        // Reached when no wlan0 interface exists or when listing the interfaces throws.
        return "";
    }

    /* Native */

    private static native void nativeOnActivityResume();

    private static native void nativeOnActivityPaused();

    private static native void nativeOnActivityEnterBackground();

    private static native void nativeOnAndroidUiThread(long id);

    private static native void nativeOnActivityResult(int requestCode, int resultCode, Intent data);

    static void nativeInitialized(boolean initialized, String languageCode) {
        // intentionally empty
    }
}
