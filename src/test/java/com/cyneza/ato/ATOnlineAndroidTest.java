/*
 * Tests the message codes the game sends to ATOnlineAndroid and the purchase flow in InAppActivity
 * under Robolectric. The answers list collects, as strings, each reply that reaches a native
 * method. send posts a code and idles the main looper, which runs both the message and the billing
 * answers posted there. BillingHelper's store is static and starts out refusing everything; each
 * test lists products, holds purchases or pays for one to reach a given path.
 */
package com.cyneza.ato;

import static com.cyneza.ato.ATOnlineAndroid.SKU_CREDITS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Process;

import com.cyneza.billing.inapp.util.BillingHelper;
import com.cyneza.billing.inapp.util.BillingResult;
import com.cyneza.billing.inapp.util.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;

/**
 * What the game asks of ATOnlineAndroid by message code, and the purchase screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ATOnlineAndroidTest {
	private final List<String> answers = ShadowATOnlineAndroid.answers;
	private ATOnlineAndroid game;

	@Before
	public void setUp() {
		// The answers and the store are static, so both are cleared for each test.
		answers.clear();
		BillingHelper.clearStore();
		game = Robolectric.setupActivity(ATOnlineAndroid.class);
	}

	private void send(int what) {
		ATOnlineAndroid.sendMessage(what);
		// Idling runs the message and every billing answer it posts, so the assertions see the
		// finished chain.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private InAppActivity buy(int productIdx) {
		ATOnlineAndroid.product_idx = productIdx;
		// Code 2 opens the purchase screen, so the index is set first.
		send(2);
		return Robolectric.buildActivity(InAppActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void inAppInfoGivesEveryPrice() {
		for (int i = 0; i < SKU_CREDITS.length; i++) {
			// i from 0 to 2 lists 0.99, 1.99 and 2.99.
			BillingHelper.listProduct(SKU_CREDITS[i], i + ".99");
		}
		send(3);
		assertEquals("[inAppInfo [0.99, 1.99, 2.99]]", answers.toString());
	}

	@Test
	public void inAppInfoFailures() {
		BillingHelper.listProduct(SKU_CREDITS[0], "0.99");
		send(3);
		game.mGotInventoryListener.onQueryInventoryFinished(new BillingResult(6, "error"), null);
		new ATOnlineSetupListener(game).onSetupFinished(new BillingResult(3, "unavailable"));
		// Three failures in order: the real query with only credit_1 listed gives 7, the direct
		// inventory failure gives 6, and the setup failure with response 3 also reaches the game
		// as 6.
		assertEquals("[inAppInfoFail 7, inAppInfoFail 6, inAppInfoFail 6]", answers.toString());
	}

	@Test
	public void purchaseUnpaidFails() {
		BillingHelper.listProduct(SKU_CREDITS[1], "1.99");
		InAppActivity inApp = buy(1);
		// The store is not paid, so the purchase is refused; the game gets code 0 and the screen
		// finishes.
		assertEquals("[inAppFail 0]", answers.toString());
		assertTrue(inApp.isFinishing());
	}

	@Test
	public void purchasePaidIsConsumedAndGoesToGame() {
		BillingHelper.listProduct(SKU_CREDITS[1], "1.99");
		BillingHelper.payNextPurchase();
		InAppActivity inApp = buy(1);
		// JSON, signature and a 36-character UUID order id, separated by spaces.
		assertTrue(answers.toString(), answers.get(0).matches(
				"inApp \\{.*\"productId\":\"credit_2\".*\\} \\S+ [-0-9a-f]{36}"));
		assertTrue(inApp.isFinishing());
	}

	@Test
	public void ownedVerifiedPurchaseIsConsumedFirst() {
		// Puts "mine" in the preferences that InAppActivity's getPreferences reads, so the held
		// credit_3 purchase passes the payload check and is consumed before credit_1 would be
		// bought.
		game.getSharedPreferences("InAppActivity", 0).edit().putString("payload", "mine").commit();
		BillingHelper.holdPurchase(SKU_CREDITS[2], "mine");
		BillingHelper.listProduct(SKU_CREDITS[0], "0.99");
		BillingHelper.payNextPurchase();
		buy(0);
		assertEquals(1, answers.size());
		assertTrue(answers.get(0).contains("credit_3"));
	}

	@Test
	public void nothingBoughtWithoutProductAndBadPayloadFails() throws Exception {
		// Index -1 means no product was chosen: no answer is sent and the screen stays open.
		InAppActivity inApp = buy(-1);
		assertTrue(answers.isEmpty());
		assertFalse(inApp.isFinishing());
		// The payload "x" does not match the stored one, so a successful purchase still fails,
		// with code 1.
		inApp.mPurchaseFinishedListener.onPurchaseFinished(new BillingResult(0, "OK"),
				new Purchase("{\"productId\":\"credit_1\",\"developerPayload\":\"x\"}", ""));
		assertEquals("[inAppFail 1]", answers.toString());
	}

	@Test
	public void noNetworkShowsDialogThatEndsProcess() {
		shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		send(5);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void deviceInfoGoesToGame() {
		send(6);
		assertEquals("[deviceInfo " + Build.MODEL + " " + Build.VERSION.RELEASE + "]",
				answers.toString());
	}

	@Test
	public void galleryPickGoesToGame() {
		send(1);
		Intent pick = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(game).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/7")));
		assertEquals("[gallery content://media/external/images/7]", answers.toString());
	}

	@Test
	public void notificationPostedAndCancelled() {
		NotificationManager manager = game.getSystemService(NotificationManager.class);
		send(7);
		// Code 7 posts the notification and code 8 cancels it.
		assertEquals(1, shadowOf(manager).size());
		send(8);
		assertEquals(0, shadowOf(manager).size());
	}
}
