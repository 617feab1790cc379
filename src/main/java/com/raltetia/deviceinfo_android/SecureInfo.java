/*
 * Reads Settings.Secure values by case-insensitive name through the current Unity activity's
 * content resolver. Only ANDROID_ID is recognised; any other name gives null, both singly and for
 * each array entry.
 */
package com.raltetia.deviceinfo_android;

import android.app.Activity;
import android.provider.Settings;

import com.unity3d.player.UnityPlayer;

public class SecureInfo {
	public static String GetSecureInfo(String infoName) {
		return parseSecureInfo(infoName);
	}

	public static String[] GetSecureInfos(String[] infoNames) {
		String[] secureInfos = new String[infoNames.length];
		for(int i = 0; i < infoNames.length; i++) {
			secureInfos[i] = parseSecureInfo(infoNames[i]);
		}
		return secureInfos;
	}

    private static String parseSecureInfo(String infoName) {
		infoName = infoName.toUpperCase();
		Activity activity = UnityPlayer.currentActivity;

    	switch(infoName) {
		case "ANDROID_ID":
			return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		default:
			return null;
		}
    }
}
