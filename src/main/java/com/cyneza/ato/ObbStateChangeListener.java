/*
 * OBB state listener that only logs each reported state code; neither the path nor the stored
 * activity is used.
 */
package com.cyneza.ato;

import android.os.storage.OnObbStateChangeListener;
import android.util.Log;

class ObbStateChangeListener extends OnObbStateChangeListener {

	final StartActivity activity;

	ObbStateChangeListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onObbStateChange(String path, int state) {
		Log.d("OnObbStateChangeListener", "state:" + state);
	}
}
