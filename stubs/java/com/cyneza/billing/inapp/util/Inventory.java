package com.cyneza.billing.inapp.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's billing helper: the products' details and the purchases that the store
 * holds, by SKU, as one query found them.
 */
public class Inventory {
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
