// Stand-in for Play services' availability check: answers from the com.google.android.gms package on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return isGooglePlayServicesAvailable(context, 0);
    }

    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        try {
            // Checks package and version only; the real one also reports disabled or invalidly
            // signed services.
            long versionCode = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode();
            return versionCode < minApkVersion ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
