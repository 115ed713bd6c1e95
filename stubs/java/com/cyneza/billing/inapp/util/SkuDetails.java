package com.cyneza.billing.inapp.util;

/**
 * Stand-in for the maker's billing helper: the store's details of one product.
 */
public class SkuDetails {
	private final String price;

	public SkuDetails(String price) {
		this.price = price;
	}

	public String getPrice() {
		return price;
	}
}
