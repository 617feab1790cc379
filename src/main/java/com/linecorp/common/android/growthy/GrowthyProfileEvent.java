/*
 * Carries a profile JSON object and whether it updates an existing profile;
 * GrowthyManager.sendProfile posts it unchanged.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONObject;

final class GrowthyProfileEvent {

	private JSONObject mProfile;
	private boolean mUpdate;

	public GrowthyProfileEvent(JSONObject profile, boolean isUpdate) {
		mProfile = profile;
		mUpdate = isUpdate;
	}

	public JSONObject getProfile() {
		return mProfile;
	}

	public boolean isUpdate() {
		return mUpdate;
	}
}
