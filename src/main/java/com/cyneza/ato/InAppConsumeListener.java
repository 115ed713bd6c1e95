/*
 * Ends InAppActivity's purchase flow once a purchase has been consumed. On success it dismisses
 * any progress dialog and passes the purchase's JSON, signature and order id to jniResponseInApp.
 * A failed consume or a null helper reports fail code 0 instead, and every path finishes the
 * activity.
 */
package com.cyneza.ato;

import android.util.Log;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.ConsumeFinishedListener;
import com.cyneza.billing.inapp.util.Purchase;

class InAppConsumeListener implements ConsumeFinishedListener {

	final InAppActivity activity;

	InAppConsumeListener(InAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onConsumeFinished(Purchase purchase,
			BillingResult result) {

		Log.d(InAppActivity.LOG_TAG, "Consumption finished. Purchase: "
				+ purchase + ", result: " + result);

		// A null helper counts as failure before the result is even read.
		if (activity.mHelper == null) {
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		if (result.isSuccess()) {
			Log.d(InAppActivity.LOG_TAG, "Consumption successful. Provisioning.");
			if (activity.mProgressDialog != null) {
				activity.mProgressDialog.dismiss();
			}
			activity.jniResponseInApp(purchase.getOriginalJson(),
					purchase.getSignature(), purchase.getOrderId());
			activity.finish();
		} else {
			activity.jniResponseInAppFail(0);
			activity.finish();
		}
		Log.d(InAppActivity.LOG_TAG, "End consumption flow.");
	}
}
