/*
 * Dialog button handler that ends the app by killing its own process, whichever button was
 * pressed, so no further lifecycle callbacks run.
 */
package com.cyneza.ato;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {

	final ATOnlineAndroid activity;

	ExitOnClickListener(ATOnlineAndroid activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
