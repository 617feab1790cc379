/*
 * Maps case-insensitive names to fields of android.os.Build and returns null for any name it does
 * not know. Both public methods go through one private switch, so a name added there works for
 * single lookups and for arrays.
 */
package com.raltetia.deviceinfo_android;

import android.os.Build;

public class BuildInfo {
	public static String GetBuildInfo(String infoName) {
		return parseBuildInfo(infoName);
	}

	public static String[] GetBuildInfos(String[] infoNames) {
		String[] buildInfos = new String[infoNames.length];
		// The result array matches the input index for index, and an unknown name leaves null at
		// that position.
		for(int i = 0; i < infoNames.length; i++) {
			buildInfos[i] = parseBuildInfo(infoNames[i]);
		}
		return buildInfos;
	}

    private static String parseBuildInfo(String infoName) {
    	// Upper-casing first makes "model" and "Model" both match; a null name throws
    	// NullPointerException here.
    	switch(infoName.toUpperCase()) {
    	case "BOARD":
    		return Build.BOARD;
    	case "BOOTLOADER":
    		return Build.BOOTLOADER;
    	case "BRAND":
    		return Build.BRAND;
    	case "DEVICE":
    		return Build.DEVICE;
    	case "DISPLAY":
    		return Build.DISPLAY;
    	case "FINGERPRINT":
    		return Build.FINGERPRINT;
    	case "HARDWARE":
    		return Build.HARDWARE;
    	// OS_VERSION reads Build.VERSION.RELEASE, not a top-level Build field like the other keys.
    	case "OS_VERSION":
        	return Build.VERSION.RELEASE;
    	case "HOST":
    		return Build.HOST;
    	case "ID":
    		return Build.ID;
    	case "MANUFACTURER":
    		return Build.MANUFACTURER;
    	case "MODEL":
    		return Build.MODEL;
    	case "PRODUCT":
    		return Build.PRODUCT;
    	case "TAGS":
    		return Build.TAGS;
    	case "TYPE":
    		return Build.TYPE;
    	case "USER":
    		return Build.USER;
    	default:
    		return null;
    	}
    }
}
