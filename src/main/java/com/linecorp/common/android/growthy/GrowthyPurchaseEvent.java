/*
 * Holds the purchase JSON that GrowthyManager.sendPurchase posts on the bus unchanged.
 */
package com.linecorp.common.android.growthy;

import org.json.JSONObject;

final class GrowthyPurchaseEvent {

	private JSONObject mPurchase;

	public GrowthyPurchaseEvent(JSONObject purchase) {
		mPurchase = purchase;
	}

	public JSONObject getPurchase() {
		return mPurchase;
	}
}
