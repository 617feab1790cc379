/*
 * Answers the running app's version code, version name or package name by case-insensitive name,
 * through the current Unity activity, with null for unknown names. GetVersionCode and
 * GetVersionName each ask PackageManager about the app's own package and can also be called
 * directly.
 */
package com.raltetia.deviceinfo_android;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

public class PackageInfo {

	public static String GetPackageInfo(String infoName) {
		return parsePackageInfo(infoName);
	}

	public static String[] GetPackageInfos(String[] infoNames) {
		String[] packageInfos = new String[infoNames.length];
		for(int i = 0; i < infoNames.length; i++) {
			packageInfos[i] = parsePackageInfo(infoNames[i]);
		}
		return packageInfos;
	}

    private static String parsePackageInfo(String infoName) {
    	switch(infoName.toUpperCase()) {
    	case "VERSIONCODE":
    		// Turns the int code into text so every key yields a String.
    		return Integer.toString(GetVersionCode());
    	case "VERSIONNAME":
    		return GetVersionName();
    	case "PACKAGE_NAME":
            return UnityPlayer.currentActivity.getApplicationContext().getPackageName();
    	default:
    		return null;
    	}
    }

	public static int GetVersionCode() {
		Activity activity = UnityPlayer.currentActivity;
		PackageManager manager = activity.getPackageManager();
		// Stays 0 if the lookup fails, so the switch then reports "0".
		int versionCode = 0;

		try {
			versionCode = manager.getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}
	
	public static String GetVersionName() {
		Activity activity = UnityPlayer.currentActivity;
		PackageManager manager = activity.getPackageManager();
		// Stays an empty string if the lookup throws NameNotFoundException.
		String versionName = "";

		try {
			versionName = manager.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}
}
