package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper: told when a purchase is consumed, or could not be, on the main thread.
 */
public interface ConsumeFinishedListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
