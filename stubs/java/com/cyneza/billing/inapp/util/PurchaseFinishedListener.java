package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper: told when a purchase flow is over, on the main thread.
 */
public interface PurchaseFinishedListener {
	void onPurchaseFinished(BillingResult result, Purchase info);
}
