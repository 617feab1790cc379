/*
 * Each send method builds a body and passes it with a path to one of two private post overloads.
 * The overload that builds a one-key JSON object reports a JSONException to the listener at once,
 * on the calling thread. The other overload queues the request on a single-thread executor, so
 * requests run one after another in the order they were submitted. The base URL is read from the
 * application meta-data on every request. The listener gets either a response stream and status
 * code, or null, -1 and the exception.
 */
package com.linecorp.common.android.growthy;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the logs as JSON to the server named by the application meta-data SERVER_URL_KEY, one at a
 * time on a worker thread, and reports each response to its listener on that thread.
 */
class ServerCommunicater {

	final private static String TAG = "ServerCommunicater";
	final static String SERVER_URL_KEY = "com.linecorp.growthy.SERVER_URL";

	interface Listener {
		void onResultServer(InputStream response, int statusCode, Exception e);
	}

	private final Context mContext;
	/**
	 * There is one worker thread, so a slow request delays every request queued behind it.
	 */
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	ServerCommunicater(Context context) {
		mContext = context;
	}

	void sendReturnTime(long returnTime, Listener listener) {
		post("/returntime", "returnTime", returnTime, listener);
	}

	void sendAdvertisingID(String advertisingId, boolean isAdIdentifierEnabled, Listener listener) {
		try {
			post("/adtrack", new JSONObject().put("advertisingId", advertisingId)
					.put("adIdentifierEnabled", isAdIdentifierEnabled), listener);
		} catch (JSONException e) {
			// A body that cannot be built never reaches the executor, and the listener hears of it
			// straight away with status -1.
			listener.onResultServer(null, -1, e);
		}
	}

	void sendPlayTime(long playTime, Listener listener) {
		post("/playtime", "playTime", playTime, listener);
	}

	void sendProfile(JSONObject profile, boolean isUpdate, Listener listener) {
		// isUpdate picks the endpoint: true posts to /profile/update, false to /profile, and the
		// profile object itself is the body.
		post(isUpdate ? "/profile/update" : "/profile", profile, listener);
	}

	void sendPurchase(JSONObject purchase, Listener listener) {
		post("/purchase", purchase, listener);
	}

	void sendEvents(List<JSONObject> events, Listener listener) {
		// The list is wrapped as an object with an events key, not sent as a bare array.
		post("/events", "events", new JSONArray(events), listener);
	}

	void sendSequentialEvents(List<JSONObject> events, Listener listener) {
		post("/sequentialevents", "events", new JSONArray(events), listener);
	}

	private void post(String path, String name, Object value, Listener listener) {
		try {
			post(path, new JSONObject().put(name, value), listener);
		} catch (JSONException e) {
			listener.onResultServer(null, -1, e);
		}
	}

	private void post(final String path, final JSONObject body, final Listener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					// The base URL and the path are joined as plain strings. A missing metaData
					// bundle or key ends in an exception that the catch below reports as -1.
					String server = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA).metaData.getString(SERVER_URL_KEY);
					connection = (HttpURLConnection) new URL(server + path).openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json");
					connection.setDoOutput(true);
					// Closing the stream here finishes the body before the status is read.
					try (OutputStream out = connection.getOutputStream()) {
						out.write(body.toString().getBytes(StandardCharsets.UTF_8));
					}
					// getResponseCode blocks this worker thread until the server's status line
					// arrives.
					int statusCode = connection.getResponseCode();
					// Codes below 400 get the input stream, and 400 and above get the error
					// stream, which can be null. The listener must read the stream before it
					// returns, because finally disconnects right after.
					listener.onResultServer(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream(),
							statusCode, null);
				} catch (Exception e) {
					GLog.e(TAG, "post " + path + " failed", e);
					// Every failure is logged first, then reported like a build failure: null
					// stream, -1 and the exception.
					listener.onResultServer(null, -1, e);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		});
	}
}
