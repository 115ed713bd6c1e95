package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper, which no registry serves here: the outcome of one
 * billing call, with the store's response code.
 */
public class BillingResult {
	private final int response;
	private final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public boolean isSuccess() {
		return response == BillingHelper.OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return message + " (response " + response + ")";
	}
}
