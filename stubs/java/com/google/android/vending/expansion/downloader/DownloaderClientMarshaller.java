package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the expansion-file downloader library: starts the downloader service and carries
 * its reports to the client, in this process, as messages handled on the main thread.
 */
public class DownloaderClientMarshaller {
	public static final int DOWNLOAD_REQUIRED = 2;
	private static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	private static final int MSG_ONDOWNLOADPROGRESS = 11;

	/**
	 * Starts the service, which asks for the licence that would give the download's address. The
	 * service never downloads, so it posts no notification for notificationClient to open.
	 */
	public static int startDownloadServiceIfRequired(Context context,
			PendingIntent notificationClient, Class<?> serviceClass)
			throws NameNotFoundException {
		// Unlike the library, which answers NO_DOWNLOAD_REQUIRED without starting the service once
		// its files are in place, this stub always starts it.
		context.startService(new Intent(context, serviceClass));
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client,
			final Class<?> serviceClass) {
		final Messenger messenger = new Messenger(new Handler(
				Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
					client.onDownloadStateChanged(msg.arg1);
				} else if (msg.what == MSG_ONDOWNLOADPROGRESS) {
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
				}
			}
		});
		final ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				client.onServiceConnected(new Messenger(service));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};
		return new IStub() {
			@Override
			public Messenger getMessenger() {
				return messenger;
			}

			@Override
			public void connect(Context c) {
				c.bindService(new Intent(c, serviceClass), connection,
						Context.BIND_AUTO_CREATE);
			}

			@Override
			public void disconnect(Context c) {
				c.unbindService(connection);
			}
		};
	}

	/**
	 * What the service reports through, to the client stub behind messenger.
	 */
	public static IDownloaderClient CreateProxy(final Messenger messenger) {
		return new IDownloaderClient() {
			@Override
			public void onServiceConnected(Messenger m) {
			}

			@Override
			public void onDownloadStateChanged(int newState) {
				send(messenger, Message.obtain(null,
						MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
			}

			@Override
			public void onDownloadProgress(DownloadProgressInfo progress) {
				send(messenger, Message.obtain(null, MSG_ONDOWNLOADPROGRESS,
						progress));
			}
		};
	}

	static void send(Messenger messenger, Message msg) {
		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
