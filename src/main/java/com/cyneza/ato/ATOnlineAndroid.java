/*
 * Runs the Java side of a native game: the game calls sendMessage with a code, the handler made in
 * onCreate runs it on the main thread, and it calls one of the package methods here. Results go
 * back through the native jniResponse methods, so each request is answered later rather than
 * returned. Price lookup is asynchronous: requestInAppInfo starts billing setup, the setup and
 * inventory listeners take it on, and it ends in responseInAppInfo or responseInAppInfoFail.
 * sendMessage needs onCreate to have run first, and onDestroy disposes the billing helper.
 */
package com.cyneza.ato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import com.cyneza.billing.inapp.util.BillingHelper;
import com.cyneza.billing.inapp.util.Inventory;

/**
 * Hosts the game, which is native code. The game asks for Java services by message code through
 * sendMessage, and gets the answers through the native jniResponse methods.
 */
public class ATOnlineAndroid extends Activity {
	/**
	 * The order matters: the prices array keeps this order, and the game's product_idx indexes it
	 * through InAppActivity.SKUS.
	 */
	static final String[] SKU_CREDITS = { "credit_1", "credit_2", "credit_3" };
	/** Set by the game before it asks for the purchase screen; -1 until then. */
	static int product_idx = -1;
	/**
	 * The request code that onActivityResult matches, so only this pick reaches the game.
	 */
	private static final int GALLERY_REQUEST = 1;
	/**
	 * Post and cancel share this id, so a second post replaces the first notification and cancel
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 1;
	/**
	 * Static because the native side calls the static sendMessage; each onCreate replaces it, so
	 * messages go to the newest activity.
	 */
	private static ATOnlineMessageHandler handler;
	BillingHelper mHelper;
	/**
	 * Made once per activity and handed this activity, so inventory answers can call
	 * responseInAppInfo or responseInAppInfoFail on it.
	 */
	final InventoryQueryListener mGotInventoryListener = new InventoryQueryListener(
			this);

	static {
		// Runs when the class loads, so the native methods resolve before any call to them.
		System.loadLibrary("atonline");
	}

	native void jniResponseInAppInfo(String[] prices);

	native void jniResponseInAppInfoFail(int code);

	native void jniResponseDeviceInfo(String model, String version);

	native void jniResponseGallery(String uri);

	/**
	 * Called by the game's native code; the message is handled on the main thread.
	 */
	public static void sendMessage(int what) {
		// Only queues the code: the work runs later on the main thread, whatever thread the game
		// called from.
		handler.sendEmptyMessage(what);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new ATOnlineMessageHandler(this);
	}

	void requestInAppInfo() {
		mHelper = new BillingHelper();
		// Setup answers asynchronously on the listener; a failed setup reaches the game as an
		// inAppInfoFail code.
		mHelper.startSetup(new ATOnlineSetupListener(this));
	}

	/**
	 * The price of each credit SKU, in order.
	 */
	void responseInAppInfo(Inventory inventory) {
		String[] prices = new String[SKU_CREDITS.length];
		for (int i = 0; i < SKU_CREDITS.length; ++i) {
			// For example, prices listed as 0.99, 1.99 and 2.99 give the game [0.99, 1.99, 2.99]
			// in SKU order.
			prices[i] = inventory.getSkuDetails(SKU_CREDITS[i]).getPrice();
		}
		jniResponseInAppInfo(prices);
	}

	void responseInAppInfoFail(int code) {
		jniResponseInAppInfoFail(code);
	}

	void checkNetworkState() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// A null result means there is no active network, which is handled the same as a
		// disconnected one.
		if (info == null || !info.isConnected()) {
			// The only choice is OK, and its listener ends the process, so the game never runs
			// without a network.
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setIcon(R.drawable.icon).setMessage(R.string.network_fail)
					.setPositiveButton(R.string.ok, new ExitOnClickListener(this))
					.show();
		}
	}

	void checkDeviceInfo() {
		jniResponseDeviceInfo(Build.MODEL, Build.VERSION.RELEASE);
	}

	void intentOpenGallery() {
		startActivityForResult(new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick sends the game nothing.
		if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK) {
			jniResponseGallery(data.getData().toString());
		}
	}

	void intentInAppActivity() {
		// InAppActivity reads product_idx, so the game sets it before asking for this screen.
		startActivity(new Intent(this, InAppActivity.class));
	}

	/**
	 * Posts the app's notification, which opens the app when tapped.
	 */
	void postNotification() {
		NotificationManager manager = getSystemService(NotificationManager.class);
		String channel = getString(R.string.app_name);
		// Both the channel id and its name are the app name; Android ignores a repeat creation of
		// the same channel.
		manager.createNotificationChannel(new NotificationChannel(channel,
				channel, NotificationManager.IMPORTANCE_DEFAULT));
		Notification notification = new Notification.Builder(this, channel)
				.setSmallIcon(R.drawable.icon).setContentTitle(channel)
				.setContentText(getString(R.string.notification_text))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(
						this, StartActivity.class), PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(NOTIFICATION_ID, notification);
	}

	void cancelNotification() {
		getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
	}

	@Override
	protected void onDestroy() {
		// The helper exists only after requestInAppInfo, hence the null check.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		super.onDestroy();
	}
}
