/*
 * Turns a custom event's name and string extras into a JSON object with the keys name and extra.
 */
package com.linecorp.common.android.growthy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class GrowthyCustomEvent extends GrowthyEvent {

	private String mName;
	private Map<String, String> mExtra;

	public GrowthyCustomEvent(String name, Map<String, String> extra) {
		mName = name;
		mExtra = extra;
	}

	public JSONObject toJsonObject() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("name", mName);
		// A null extra map still gives an empty extra object, so the key is always present.
		json.put("extra", mExtra != null ? new JSONObject(mExtra) : new JSONObject());
		return json;
	}
}
