/*
 * Button handler that lets the download service use cellular data and asks it to continue. It then
 * hides the approval view that onDownloadStateChanged showed for codes 8 and 9.
 */
package com.cyneza.ato;

import android.view.View;

import com.google.android.vending.expansion.downloader.IDownloaderService;

class ResumeOverCellularClickListener implements View.OnClickListener {

	final StartActivity activity;

	ResumeOverCellularClickListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.remoteService
				.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		activity.remoteService.requestContinueDownload();

		activity.approveCellularView.setVisibility(View.GONE);
	}
}
