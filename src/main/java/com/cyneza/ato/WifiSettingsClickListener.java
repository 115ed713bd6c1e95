/*
 * Button handler that opens the system Wi-Fi settings screen from the start activity without
 * waiting for a result.
 */
package com.cyneza.ato;

import android.content.Intent;
import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {

	final StartActivity activity;

	WifiSettingsClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivity(new Intent(
				android.provider.Settings.ACTION_WIFI_SETTINGS));
	}
}
