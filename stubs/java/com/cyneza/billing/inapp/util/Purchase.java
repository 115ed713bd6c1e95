package com.cyneza.billing.inapp.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the maker's billing helper: one purchase, as the store's signed JSON.
 */
public class Purchase {
	private final String originalJson;
	private final String signature;
	private final JSONObject json;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		json = new JSONObject(originalJson);
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getOrderId() {
		return json.optString("orderId");
	}

	public String getSku() {
		return json.optString("productId");
	}

	public String getDeveloperPayload() {
		return json.optString("developerPayload");
	}

	@Override
	public String toString() {
		return originalJson;
	}
}
