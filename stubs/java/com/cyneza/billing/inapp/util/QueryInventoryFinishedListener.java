package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper: told when the store has answered an inventory query, on the main thread.
 */
public interface QueryInventoryFinishedListener {
	void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
