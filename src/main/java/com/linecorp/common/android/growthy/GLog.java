/*
 * Forwards debug, info and error messages to android.util.Log under the caller's tag, with an
 * optional throwable for errors.
 */
package com.linecorp.common.android.growthy;

import android.util.Log;

final class GLog {

	static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
