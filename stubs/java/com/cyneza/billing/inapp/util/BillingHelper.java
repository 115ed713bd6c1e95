package com.cyneza.billing.inapp.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the maker's billing helper and its store, which no registry serves here. The store
 * lists no product, holds no purchase and refuses every purchase, until a test's own call lists a
 * product, gives it a purchase or pays for the next one. Purchases are signed with a key made for
 * this run. Answers come on the main thread after the call returns.
 */
public class BillingHelper {
	static final int OK = 0;
	private static final Map<String, String> prices = new HashMap<String, String>();
	private static final Map<String, Purchase> held = new HashMap<String, Purchase>();
	private static boolean payNext;
	private static KeyPair keys;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/** A test's call: the store lists sku at price. */
	public static void listProduct(String sku, String price) {
		prices.put(sku, price);
	}

	/** A test's call: the store holds a purchase of sku, made with payload. */
	public static Purchase holdPurchase(String sku, String payload) {
		try {
			if (keys == null) {
				keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			String json = new JSONObject().put("orderId", UUID.randomUUID())
					.put("productId", sku).put("developerPayload", payload)
					.put("purchaseTime", System.currentTimeMillis()).toString();
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(json.getBytes(StandardCharsets.UTF_8));
			Purchase purchase = new Purchase(json, Base64.getEncoder()
					.encodeToString(signature.sign()));
			held.put(sku, purchase);
			return purchase;
		} catch (GeneralSecurityException | JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A test's call: the store is paid for the next purchase. */
	public static void payNextPurchase() {
		payNext = true;
	}

	/** A test's call: the store forgets what tests gave it. */
	public static void clearStore() {
		prices.clear();
		held.clear();
		payNext = false;
	}

	public void startSetup(final SetupFinishedListener listener) {
		handler.post(() -> listener.onSetupFinished(new BillingResult(OK,
				"Setup successful")));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(boolean querySkuDetails,
			List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		inventory.purchases.putAll(held);
		for (int i = 0; querySkuDetails && i < moreSkus.size(); ++i) {
			String price = prices.get(moreSkus.get(i));
			if (price != null) {
				inventory.skuDetails.put(moreSkus.get(i), new SkuDetails(price));
			}
		}
		handler.post(() -> listener.onQueryInventoryFinished(new BillingResult(
				OK, "Inventory refreshed"), inventory));
	}

	public void launchPurchaseFlow(Activity act, String sku,
			final PurchaseFinishedListener listener, String payload) {
		final BillingResult result;
		Purchase purchase = null;
		if (!prices.containsKey(sku)) {
			result = new BillingResult(4, "Item unavailable");
		} else if (held.containsKey(sku)) {
			result = new BillingResult(7, "Item already owned");
		} else if (!payNext) {
			result = new BillingResult(6, "Not paid");
		} else {
			payNext = false;
			purchase = holdPurchase(sku, payload);
			result = new BillingResult(OK, "Purchased");
		}
		final Purchase info = purchase;
		handler.post(() -> listener.onPurchaseFinished(result, info));
	}

	public void consumeAsync(final Purchase purchase,
			final ConsumeFinishedListener listener) {
		final BillingResult result = held.remove(purchase.getSku()) != null ? new BillingResult(
				OK, "Consumed") : new BillingResult(8, "Item not owned");
		handler.post(() -> listener.onConsumeFinished(purchase, result));
	}

	/** No answer comes after this. */
	public void dispose() {
		handler.removeCallbacksAndMessages(null);
	}
}
