package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Stand-in for the expansion-file downloader library's service. It never downloads: the address
 * of the download comes with the licence, and the licence server's stand-in always refuses, so
 * the service reports state 15 (failed: unlicensed) on start and on every continue.
 */
public abstract class DownloaderService extends Service {
	private IDownloaderClient client;
	private int state;
	/** Kept as the client set them; they would allow a download over cellular. */
	private int downloadFlags;

	private final Messenger messenger = new Messenger(new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(7); // paused by request
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				checkLicence();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				downloadFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				client = DownloaderClientMarshaller.CreateProxy(msg.replyTo);
				client.onDownloadStateChanged(state);
				break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkLicence();
		return START_NOT_STICKY;
	}

	/**
	 * The licence server's stand-in: it refuses every request.
	 */
	private void checkLicence() {
		setState(15); // failed: unlicensed
	}

	private void setState(int newState) {
		state = newState;
		if (client != null) {
			client.onDownloadStateChanged(state);
		}
	}
}
