package com.linecorp.common.android.growthy;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs one retry task after a delay. cancel drops a pending task, and the timer can be armed again
 * afterwards.
 */
final class RetryTimer {

	static long sRetryDelayMillis = 60 * 1000;

	private Timer mTimer;

	static RetryTimer defaultTimer() {
		return new RetryTimer();
	}

	synchronized void setRetryTask(TimerTask task) {
		// Arming replaces any pending task, so at most one retry waits at a time.
		cancel();
		mTimer = new Timer(true);
		// A TimerTask instance can be scheduled only once; pass a new one on every call.
		mTimer.schedule(task, sRetryDelayMillis);
	}

	synchronized void cancel() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
}
