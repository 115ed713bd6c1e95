package com.cyneza.ato;

/**
 * One expansion file that the app needs: main or patch, its version and its size in bytes.
 */
class ExpansionFileInfo {
	final boolean isMain;
	final int fileVersion;
	/**
	 * This must equal the file's length exactly, or verification fails.
	 */
	final long fileSize;

	ExpansionFileInfo(boolean isMain, int fileVersion, long fileSize) {
		this.isMain = isMain;
		this.fileVersion = fileVersion;
		this.fileSize = fileSize;
	}
}
