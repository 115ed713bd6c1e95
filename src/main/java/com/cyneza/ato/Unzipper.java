/*
 * Holds an archive path and a target directory, runs the unpacking in an UnzipTask when start is
 * called, and reports the outcome to its observers as a Boolean.
 */
package com.cyneza.ato;

import android.util.Log;

import java.util.Observable;

public class Unzipper extends Observable {
	private String destinationDir;
	private String zipFilePath;

	public Unzipper(String zipFilePath, String destinationDir) {
		this.zipFilePath = zipFilePath;
		this.destinationDir = destinationDir;
	}

	public void start() {
		Log.d("UnZip", "unzipping " + zipFilePath + " to " + destinationDir);
		String[] params = { zipFilePath, destinationDir };
		UnzipTask task = new UnzipTask(this);
		task.execute(params);
	}

	/**
	 * Tells the observers whether the archive was unpacked.
	 */
	void finished(Boolean result) {
		// Without setChanged first, notifyObservers would send nothing.
		setChanged();
		notifyObservers(result);
	}

}
