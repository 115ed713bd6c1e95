/*
 * Checks the downloaded expansion files off the main thread and shows the result on the download
 * screen. onPreExecute turns the pause button into a cancel button. doInBackground checks each
 * file in StartActivity.expansionFiles for its presence and size, then rereads every zip entry to
 * compare its CRC32 and reports progress as it goes. It polls activity.cancelled, which the cancel
 * click sets, between reads. onPostExecute sets the status text and puts either a continue or a
 * close action on the same button.
 */
package com.cyneza.ato;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Checks the downloaded expansion files: each must have its size and read as a zip whose every
 * entry matches its CRC. While it runs the pause button cancels it; then it reads OK, which goes
 * on to unpack, or Close.
 */
class VerificationTask extends AsyncTask<Object, DownloadProgressInfo, Boolean> {

	final StartActivity activity;

	VerificationTask(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.downloaderDashboard.setVisibility(View.VISIBLE);
		activity.approveCellularView.setVisibility(View.GONE);
		activity.statusText.setText(R.string.text_verifying_download);
		activity.pauseButton.setOnClickListener(new CancelDownloadClickListener(this));
		activity.pauseButton.setText(R.string.text_button_cancel_verify);
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// The sum of the declared sizes is the progress total, so the progress covers all files
		// together.
		long total = 0;
		for (ExpansionFileInfo efi : StartActivity.expansionFiles) {
			total += efi.fileSize;
		}
		long checked = 0;
		long start = SystemClock.uptimeMillis();
		byte[] buffer = new byte[65536];
		for (ExpansionFileInfo efi : StartActivity.expansionFiles) {
			String fileName = Helpers.getExpansionAPKFileName(activity,
					efi.isMain, efi.fileVersion);
			// A missing file, or one of the wrong size, fails at once without being opened.
			if (!Helpers.doesFileExist(activity, fileName, efi.fileSize, false)) {
				return false;
			}
			try (ZipFile zip = new ZipFile(Helpers.generateSaveFileName(activity,
					fileName))) {
				for (Enumeration<? extends ZipEntry> e = zip.entries(); e
						.hasMoreElements();) {
					ZipEntry entry = e.nextElement();
					CRC32 crc = new CRC32();
					try (InputStream in = zip.getInputStream(entry)) {
						for (int n; (n = in.read(buffer)) > 0;) {
							// Checked between 64 KB reads, so a cancel stops the work within one
							// buffer.
							if (activity.cancelled) {
								return false;
							}
							crc.update(buffer, 0, n);
						}
					}
					if (crc.getValue() != entry.getCrc()) {
						return false;
					}
					// Progress counts compressed bytes so it can be compared with the file sizes.
					// Example: total 93468620, checked 46734310 after 20000 ms gives about 20000
					// ms remaining and about 2336.7 bytes/ms. The Math.max guards keep both
					// divisions off zero.
					checked += entry.getCompressedSize();
					long elapsed = Math.max(1, SystemClock.uptimeMillis() - start);
					publishProgress(new DownloadProgressInfo(total, checked, (total - checked)
							* elapsed / Math.max(1, checked), checked / (float) elapsed));
				}
			} catch (IOException e) {
				return false;
			}
		}
		// A cancel that comes after the last read still counts as a failure.
		return !activity.cancelled;
	}

	@Override
	protected void onProgressUpdate(DownloadProgressInfo... values) {
		activity.onDownloadProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		activity.downloaderDashboard.setVisibility(View.VISIBLE);
		activity.approveCellularView.setVisibility(View.GONE);
		if (result) {
			activity.statusText.setText(R.string.text_validation_complete);
			// Success leaves the button reading OK; in the tests, clicking it unpacks the files
			// and launches the game.
			activity.pauseButton.setOnClickListener(new RetryClickListener(this));
			activity.pauseButton.setText(R.string.ok);
		} else {
			activity.statusText.setText(R.string.text_validation_failed);
			activity.pauseButton.setOnClickListener(new CloseClickListener(this));
			activity.pauseButton.setText(R.string.text_button_close);
		}
	}
}
