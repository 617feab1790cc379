/*
 * Carries one sequential step and serializes it into the JSON object that GrowthyOnlineManager
 * queues and sends in batches.
 */
package com.linecorp.common.android.growthy;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class GrowthySequentialEvent extends GrowthyEvent {

	/**
	 * Fixed for every instance; callers set only the value, the user state and the extras.
	 */
	private String mName = "INFLOW_SEQUENTIAL";
	private String mValue;
	private int mUserState;
	private Map<String, String> mExtra;

	public GrowthySequentialEvent(String value, int userState, Map<String, String> extra) {
		mValue = value;
		mUserState = userState;
		mExtra = extra;
	}

	public JSONObject toJsonObject() throws JSONException {
		
		JSONObject json = new JSONObject();
		json.put("seqName", mName);
		json.put("seqValue", mValue);
		json.put("userState", mUserState);

		JSONObject extraJson = new JSONObject();
		// A null map still yields an empty "extra" object. For example, ("s1", 2, null) serializes
		// to {"seqName":"INFLOW_SEQUENTIAL","seqValue":"s1","userState":2,"extra":{}}.
		if (mExtra != null) {
			for (Map.Entry<String, String> entry : mExtra.entrySet()) {
				extraJson.put(entry.getKey(), entry.getValue());
			}
		}
		json.put("extra", extraJson);

		return json;
	}
}
