package com.linecorp.common.android.growthy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tracked event that is queued as JSON; Type names the session logs that canSendLog decides on.
 */
abstract class GrowthyEvent {

	enum Type {
		RETURNTIME, ADTRACK, PLAYTIME
	}

	/**
	 * Each subclass builds its own JSON; GrowthyCustomEvent gives name and extra.
	 */
	public abstract JSONObject toJsonObject() throws JSONException;
}
