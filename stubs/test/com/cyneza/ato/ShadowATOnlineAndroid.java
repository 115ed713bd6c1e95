package com.cyneza.ato;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the game's native library on ATOnlineAndroid. Robolectric instruments a shadowed
 * class and makes its System.loadLibrary a no-op; every answer that the game receives, from this
 * activity or InAppActivity, is recorded in order.
 */
@Implements(ATOnlineAndroid.class)
public class ShadowATOnlineAndroid extends ShadowActivity {
	public static final List<String> answers = new ArrayList<String>();

	@Implementation
	protected void jniResponseInAppInfo(String[] prices) {
		answers.add("inAppInfo " + Arrays.toString(prices));
	}

	@Implementation
	protected void jniResponseInAppInfoFail(int code) {
		answers.add("inAppInfoFail " + code);
	}

	@Implementation
	protected void jniResponseDeviceInfo(String model, String version) {
		answers.add("deviceInfo " + model + " " + version);
	}

	@Implementation
	protected void jniResponseGallery(String uri) {
		answers.add("gallery " + uri);
	}
}
