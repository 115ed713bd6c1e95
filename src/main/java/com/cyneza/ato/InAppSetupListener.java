/*
 * Starts InAppActivity's billing flow once setup ends. A failed setup or a null helper reports
 * fail code 0 and finishes the activity. Otherwise the inventory query starts, and its result goes
 * to the activity's inventory listener.
 */
package com.cyneza.ato;

import android.util.Log;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.SetupFinishedListener;

class InAppSetupListener implements SetupFinishedListener {

	final InAppActivity activity;

	InAppSetupListener(InAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		Log.d(InAppActivity.LOG_TAG, "Setup finished.");

		if (!result.isSuccess()) {
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		if (activity.mHelper == null) {
			activity.jniResponseInAppFail(0);
			activity.finish();
			return;
		}

		Log.d(InAppActivity.LOG_TAG, "Setup successful. Querying inventory.");
		activity.mHelper.queryInventoryAsync(activity.mInventoryListener);
	}
}
