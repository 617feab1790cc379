package com.linecorp.common.android.growthy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, so logs are only sent when they can arrive.
 */
final class NetworkReachability {

	private static ConnectivityManager sConnectivityManager;

	static void initialize(Context context) {
		sConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static boolean isReachable() {
		// With no active network the result is null, which counts as unreachable.
		NetworkInfo info = sConnectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
