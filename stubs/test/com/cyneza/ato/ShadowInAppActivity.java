package com.cyneza.ato;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stand-in for the game's native library on InAppActivity, as ShadowATOnlineAndroid is: the game's
 * answers go to ShadowATOnlineAndroid.answers.
 */
@Implements(InAppActivity.class)
public class ShadowInAppActivity extends ShadowActivity {

	@Implementation
	protected void jniResponseInApp(String json, String signature, String orderId) {
		ShadowATOnlineAndroid.answers.add("inApp " + json + " " + signature + " "
				+ orderId);
	}

	@Implementation
	protected void jniResponseInAppFail(int code) {
		ShadowATOnlineAndroid.answers.add("inAppFail " + code);
	}
}
