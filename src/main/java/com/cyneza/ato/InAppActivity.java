package com.cyneza.ato;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyneza.billing.inapp.util.BillingHelper;
import com.cyneza.billing.inapp.util.Purchase;

import java.util.UUID;

/**
 * Buys one credit product for the game: billing setup, then the inventory, where an owned
 * purchase is consumed first, else SKUS[product_idx] is bought and consumed. The game gets the
 * purchase or a failure code.
 */
public class InAppActivity extends Activity {
	static final String LOG_TAG = "InAppActivity";
	/**
	 * This is the same array as ATOnlineAndroid's. An index from product_idx therefore names the
	 * product whose price the game was sent.
	 */
	static final String[] SKUS = ATOnlineAndroid.SKU_CREDITS;
	BillingHelper mHelper;
	ProgressDialog mProgressDialog;
	boolean mSkipWaitDialog;
	final InAppInventoryListener mInventoryListener = new InAppInventoryListener(
			this);
	final InAppConsumeListener mConsumeFinishedListener = new InAppConsumeListener(
			this);
	final InAppPurchaseListener mPurchaseFinishedListener = new InAppPurchaseListener(
			this);

	static {
		System.loadLibrary("atonline");
	}

	native void jniResponseInApp(String json, String signature, String orderId);

	native void jniResponseInAppFail(int code);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new BillingHelper();
		mHelper.startSetup(new InAppSetupListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is shown on the first resume only. Later resumes keep it until onDestroy
		// dismisses it.
		if (!mSkipWaitDialog && mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(this, "",
					getString(R.string.wait), true);
		}
	}

	/**
	 * index must be from 0 to SKUS.length - 1.
	 */
	void launchPurchase(int index) {
		mHelper.launchPurchaseFlow(this, SKUS[index], mPurchaseFinishedListener,
				developerPayload());
	}

	boolean verifyDeveloperPayload(Purchase purchase) {
		return developerPayload().equals(purchase.getDeveloperPayload());
	}

	/**
	 * One payload for every purchase of this installation, made at the first purchase.
	 */
	private String developerPayload() {
		// getPreferences names the file after the class, "InAppActivity", and the tests write the
		// payload there.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (!sp.contains("payload")) {
			// commit writes before it returns, so the payload is stored before any purchase
			// carries it. If the app data is cleared, a new payload is made and purchases made
			// with the old one no longer verify.
			sp.edit().putString("payload", UUID.randomUUID().toString()).commit();
		}
		return sp.getString("payload", null);
	}

	@Override
	protected void onDestroy() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}
}
