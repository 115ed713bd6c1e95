/*
 * Handles InAppActivity's inventory query. A null helper or a failed query reports fail code 0 and
 * finishes. Otherwise it consumes the first owned purchase in SKUS whose payload verifies. Only
 * when none is found and product_idx is zero or more does it launch a new purchase.
 */
package com.cyneza.ato;

import android.util.Log;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.Inventory;
import com.cyneza.billing.inapp.util.Purchase;
import com.cyneza.billing.inapp.util.QueryInventoryFinishedListener;

class InAppInventoryListener implements QueryInventoryFinishedListener {

	final InAppActivity activity;

	InAppInventoryListener(InAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result,
			Inventory inventory) {

		Log.d(InAppActivity.LOG_TAG, "Query inventory finished.");

		if (activity.mHelper == null) {
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		if (result.isFailure()) {
			activity.jniResponseInAppFail(0);
			activity.finish();
		} else {
			Log.d(InAppActivity.LOG_TAG, "Query inventory was successful.");
			boolean isSuccess = false;
			for (int i = 0; i < InAppActivity.SKUS.length; ++i) {
				Purchase purchase = inventory.getPurchase(InAppActivity.SKUS[i]);
				// The break stops after the first match, so consumeAsync is started at most once
				// per query.
				if (purchase != null && activity.verifyDeveloperPayload(purchase)) {
					activity.mHelper.consumeAsync(purchase,
						activity.mConsumeFinishedListener);
					isSuccess = true;
					break;
				}
			}
			if (!isSuccess && ATOnlineAndroid.product_idx >= 0) {
				activity.launchPurchase(ATOnlineAndroid.product_idx);
			}
		}
	}
}
