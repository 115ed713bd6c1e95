/*
 * Reacts to the end of billing setup for ATOnlineAndroid. A failed setup or a null helper reports
 * fail code 6. Otherwise it queries inventory with details for every credit SKU, and the result
 * goes to the activity's inventory listener.
 */
package com.cyneza.ato;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.SetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

class ATOnlineSetupListener implements SetupFinishedListener {

	final ATOnlineAndroid activity;

	ATOnlineSetupListener(ATOnlineAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void onSetupFinished(BillingResult result) {
		if (!result.isSuccess()) {
			activity.responseInAppInfoFail(6);
			return;
		}

		if (activity.mHelper == null)
			activity.responseInAppInfoFail(6);
		else {
			List<String> additionalSkuList = new ArrayList<String>();
			for (int i = 0; i < ATOnlineAndroid.SKU_CREDITS.length; ++i)
				additionalSkuList.add(ATOnlineAndroid.SKU_CREDITS[i]);

			activity.mHelper.queryInventoryAsync(true, additionalSkuList,
					activity.mGotInventoryListener);
		}
	}
}
