package com.cyneza.ato;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Fetches the expansion files. All its work is the downloader library's; it holds no key.
 */
public class ExpansionFileDownloaderService extends DownloaderService {
}
