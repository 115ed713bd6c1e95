package com.cyneza.ato;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Extracts every entry of the archive params[0] below the folder params[1], off the main thread.
 * The Unzipper gets true when all are written, false on any error.
 */
class UnzipTask extends AsyncTask<String, Void, Boolean> {

	final Unzipper unzipper;

	UnzipTask(Unzipper unzipper) {
		this.unzipper = unzipper;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		byte[] buffer = new byte[65536];
		try (ZipFile zip = new ZipFile(params[0])) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e
					.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				File file = new File(params[1], entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An archive may list files without an entry for their folder, so the parent
				// folder is made here.
				file.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry);
						OutputStream out = new FileOutputStream(file)) {
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				}
			}
			// A failure part way through leaves the files already written in place.
			return true;
		} catch (IOException e) {
			Log.e("UnZip", "unzip failed", e);
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// This runs on the main thread, once, and gets false after any IOException.
		unzipper.finished(result);
	}
}
