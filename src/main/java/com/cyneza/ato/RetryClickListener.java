/*
 * Click handler that reruns expansion file verification on the verification task's activity.
 */
package com.cyneza.ato;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

	final VerificationTask task;

	RetryClickListener(VerificationTask task) {
		this.task = task;
	}

	@Override
	public void onClick(View view) {
		task.activity.verifyExpansionFiles();
	}
}
