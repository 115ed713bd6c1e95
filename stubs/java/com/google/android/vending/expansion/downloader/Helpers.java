package com.google.android.vending.expansion.downloader;

import static com.google.android.vending.expansion.downloader.R.string.*;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the expansion-file downloader library: the expansion files' names and folder, and
 * the texts that a download screen shows.
 */
public class Helpers {
	/** The string of each state, by its number. */
	private static final int[] STATE_STRINGS = { state_unknown, state_idle,
			state_connecting, state_connecting, state_downloading,
			state_completed, state_paused_network, state_paused_by_request,
			state_paused_wifi, state_paused_wifi, state_paused_wifi,
			state_paused_wifi, state_paused_network, state_paused_network,
			state_paused_sdcard, state_failed_unlicensed, state_failed,
			state_failed, state_failed, state_failed };

	public static String getExpansionAPKFileName(Context c, boolean mainFile,
			int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "."
				+ c.getPackageName() + ".obb";
	}

	/**
	 * The file's path in <external storage>/Android/obb/<package>/.
	 */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + "/Android/obb/"
				+ c.getPackageName() + File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName,
			long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.length() == fileSize && file.isFile()) {
			return true;
		}
		if (deleteFileOnMismatch) {
			file.delete();
		}
		return false;
	}

	/**
	 * Kilobytes per second, from bytes per millisecond.
	 */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	public static String getTimeRemaining(long timeRemainingMillis) {
		long seconds = timeRemainingMillis / 1000;
		// Always h:mm:ss, so 3,725,000 ms gives 1:02:05, where the library shows HH:mm over an
		// hour (01:02) and mm:ss below.
		return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60,
				seconds % 60);
	}

	public static String getDownloadProgressString(long overallProgress,
			long overallTotal) {
		// A total of zero gives 0.00 MB / 0.00 MB here, where the library returns an empty string.
		return String.format("%.2f MB / %.2f MB", overallProgress / 1048576f,
				overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return state > 0 && state < STATE_STRINGS.length ? STATE_STRINGS[state]
				: state_unknown;
	}
}
