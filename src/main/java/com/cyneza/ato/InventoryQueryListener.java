/*
 * Receives the inventory that ATOnlineSetupListener asked for and decides what ATOnlineAndroid
 * gets. That is fail code 6 for a null helper or a failed query, code 7 when any credit SKU lacks
 * details, and otherwise the whole inventory.
 */
package com.cyneza.ato;

import android.util.Log;

import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.Inventory;
import com.cyneza.billing.inapp.util.QueryInventoryFinishedListener;

class InventoryQueryListener implements QueryInventoryFinishedListener {

	final ATOnlineAndroid activity;

	InventoryQueryListener(ATOnlineAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void onQueryInventoryFinished(BillingResult result,
			Inventory inventory) {

		if (activity.mHelper == null) {
			activity.responseInAppInfoFail(6);
			return;
		}

		if (result.isFailure()) {
			activity.responseInAppInfoFail(6);
		} else {
			Log.d("test", "Query inventory was successful.");

			// Starts true and is cleared by the first SKU without details; if the second of three
			// lacks details, the loop stops there and code 7 is sent.
			boolean isSuccess = true;
			for (int i = 0; i < ATOnlineAndroid.SKU_CREDITS.length; ++i){
				if (inventory.getSkuDetails(ATOnlineAndroid.SKU_CREDITS[i]) == null)
				{
					isSuccess = false;
					break;
				}
			}

			if (isSuccess) {
				activity.responseInAppInfo(inventory);
			} else {
				activity.responseInAppInfoFail(7);
			}

		}
	}
}
