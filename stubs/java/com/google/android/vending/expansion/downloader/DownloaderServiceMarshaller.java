package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library: carries a client's requests to the
 * downloader service as messages.
 */
public class DownloaderServiceMarshaller {
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			@Override
			public void requestPauseDownload() {
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}

			private void send(int what, int arg1, Messenger replyTo) {
				// Flags ride in arg1 and the client's messenger in replyTo, where the library puts
				// both in the message's Bundle.
				Message msg = Message.obtain(null, what, arg1, 0);
				msg.replyTo = replyTo;
				DownloaderClientMarshaller.send(service, msg);
			}
		};
	}
}
