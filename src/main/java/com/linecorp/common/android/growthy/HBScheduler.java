package com.linecorp.common.android.growthy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Heartbeat while the app is in front: each beat flushes the queued events.
 */
final class HBScheduler {

	/**
	 * 60000 ms: the first beat comes one minute after start, then one every minute.
	 */
	static long sIntervalMillis = 60 * 1000;

	private Timer mTimer;

	HBScheduler(GrowthyContext context) {
	}

	synchronized void start() {
		// A second start keeps the running timer, so beats never double.
		if (mTimer != null) {
			return;
		}
		mTimer = new Timer(true);
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				GrowthyManager.post(new GrowthyFlushAllEvent());
			}
		}, sIntervalMillis, sIntervalMillis);
	}

	synchronized void suspend() {
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so start builds a new one.
			mTimer.cancel();
			mTimer = null;
		}
	}
}
