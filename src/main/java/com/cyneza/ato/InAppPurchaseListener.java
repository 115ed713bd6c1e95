/*
 * Handles the end of a purchase in InAppActivity. A null helper or a failed result reports fail
 * code 0, and a payload rejected by verifyDeveloperPayload reports code 1; each of these finishes
 * the activity. A verified purchase whose SKU is in SKUS is then consumed, and the consume
 * listener receives the outcome.
 */
package com.cyneza.ato;

import android.util.Log;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.Purchase;
import com.cyneza.billing.inapp.util.PurchaseFinishedListener;

class InAppPurchaseListener implements PurchaseFinishedListener {

	final InAppActivity activity;

	InAppPurchaseListener(InAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseFinished(BillingResult result,
			Purchase info) {

		Log.d(InAppActivity.LOG_TAG, "Purchase finished: " + result
				+ ", purchase: " + info);

		if (activity.mHelper == null) {
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		if (result.isFailure()) {
			activity.mSkipWaitDialog = true;
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		if (!activity.verifyDeveloperPayload(info)) {
			activity.jniResponseInAppFail(1);
			activity.finish();
			return;
		}

		Log.d(InAppActivity.LOG_TAG, "Purchase successful.");

		for (int i = 0; i < InAppActivity.SKUS.length; ++i) {
			if (info.getSku().equals(InAppActivity.SKUS[i])) {
				activity.mHelper.consumeAsync(info, activity.mConsumeFinishedListener);
				break;
			}
		}
	}
}
