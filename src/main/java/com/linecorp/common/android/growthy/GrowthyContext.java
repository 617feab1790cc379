package com.linecorp.common.android.growthy;

import android.content.Context;

import com.linecorp.nova.android.NovaAdvertisingIdHelper;

/**
 * What the online manager needs from the app: its context, the server, the advertising info and the
 * session times.
 */
final class GrowthyContext {

	private Context mApplicationContext;
	private ServerCommunicater mServerCommunicater;
	private AdvertisingInfo mAdvertisingInfo = new AdvertisingInfo();
	/**
	 * Volatile, because start writes it on the caller's thread and other threads may read it.
	 */
	private volatile long mReturnTime;

	GrowthyContext(Context applicationContext) {
		mApplicationContext = applicationContext;
		mServerCommunicater = new ServerCommunicater(applicationContext);
	}

	Context getApplicationContext() {
		return mApplicationContext;
	}

	ServerCommunicater getServerCommunicater() {
		return mServerCommunicater;
	}

	AdvertisingInfo getAdvertisingInfo() {
		return mAdvertisingInfo;
	}

	/**
	 * Session logs are only sent while the network is reachable.
	 */
	boolean canSendLog(GrowthyEvent.Type type) {
		// The type is not consulted. NetworkReachability.initialize must have run first, or this
		// throws NullPointerException.
		return NetworkReachability.isReachable();
	}

	void setReturnTime(long returnTime) {
		mReturnTime = returnTime;
	}

	long getReturnTime() {
		return mReturnTime;
	}

	/**
	 * Milliseconds since the app came back.
	 */
	long getPlayTime() {
		// Example: a return time of 1000 and a clock of 61000 give 60000. Before setReturnTime
		// runs, this is the full epoch time.
		return System.currentTimeMillis() - mReturnTime;
	}

	/**
	 * Read through NovaAdvertisingIdHelper, which must be called off the main thread.
	 */
	final class AdvertisingInfo {

		String getAdvertisingId() {
			return NovaAdvertisingIdHelper.getASIdentifier(mApplicationContext);
		}

		boolean getIsAdIdentifierEnabled() {
			return NovaAdvertisingIdHelper.getASIdentifierEnabled(mApplicationContext);
		}
	}
}
