/*
 * Dispatches each message posted to this handler to one ATOnlineAndroid method chosen by the
 * message's what code, running it on the handler's looper thread; any code without a branch, such
 * as 0 or 4, is ignored.
 */
package com.cyneza.ato;

import android.os.Handler;
import android.os.Message;

class ATOnlineMessageHandler extends Handler {

	final ATOnlineAndroid activity;

	ATOnlineMessageHandler(ATOnlineAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		if (msg.what == 5) {
			activity.checkNetworkState();
		} else if (msg.what == 6) {
			activity.checkDeviceInfo();
		} else if (msg.what == 1) {
			activity.intentOpenGallery();
		} else if (msg.what == 3) {
			activity.requestInAppInfo();
		} else if (msg.what == 2) {
			activity.intentInAppActivity();
		} else if (msg.what == 7) {
			activity.postNotification();
		} else if (msg.what == 8) {
			activity.cancelNotification();
		}
	}
}
