package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper: told when the billing setup is done, on the main thread.
 */
public interface SetupFinishedListener {
	void onSetupFinished(BillingResult result);
}
