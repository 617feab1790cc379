package com.linecorp.common.android.growthy;

import com.linecorp.nova.android.NovaNative;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Map;

import org.json.JSONObject;

/**
 * Entry points of Growthy: the activity starts and stops the session, and the game tracks its events
 * here. Each call posts an event to the bus that the online manager listens on.
 */
public final class GrowthyManager {

	/**
	 * ThreadEnforcer.ANY allows posts from any thread, including the heartbeat timer thread.
	 */
	private static final Bus sBus = new Bus(ThreadEnforcer.ANY);
	/**
	 * Null until the first start; only written under the class lock.
	 */
	private static GrowthyContext sContext;

	private GrowthyManager() {
	}

	/**
	 * The first start builds the context from the application context that NovaNative holds.
	 */
	public static synchronized void start() {
		if (sContext == null) {
			sContext = new GrowthyContext(NovaNative.getApplicationContext());
			// Registered only on the first start, so each event reaches a single online manager.
			sBus.register(new GrowthyOnlineManager(sContext));
		}
		// Set before the start event is posted, so handlers see this session's return time.
		sContext.setReturnTime(System.currentTimeMillis());
		post(new GrowthyStartEvent());
	}

	/**
	 * Before the first start, this and the calls below post to a bus with no online manager
	 * registered.
	 */
	public static void stop() {
		post(new GrowthyStopEvent());
	}

	public static void sendProfile(JSONObject profile, boolean isUpdate) {
		post(new GrowthyProfileEvent(profile, isUpdate));
	}

	public static void sendPurchase(JSONObject purchase) {
		post(new GrowthyPurchaseEvent(purchase));
	}

	public static void trackCustomEvent(String name, Map<String, String> extra) {
		post(new GrowthyCustomEvent(name, extra));
	}

	public static void trackSequentialEvent(String value, int userState, Map<String, String> extra) {
		post(new GrowthySequentialEvent(value, userState, extra));
	}

	public static void didUserChange() {
		post(new GrowthyDidUserChangeEvent());
	}

	static void post(Object event) {
		sBus.post(event);
	}
}
