/*
 * Tests StartActivity's download, verification and unpacking under Robolectric. Each test starts
 * it through Launcher.launch. It then builds a proxy to the activity's downloader client stub, so
 * it can push states and progress as the service would. Launcher.settle runs the main looper and
 * the paused background executor until both are empty, so asynchronous tasks finish before the
 * assertions. The expansion file is placed with writeObb, either before start or before state 5 is
 * reported.
 */
package com.cyneza.ato;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The download screen, the verification and the unpacking, from StartActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private StartActivity activity;
	private IDownloaderClient client;

	private void start() {
		activity = Launcher.launch().get();
		// The field is private, so it is read by reflection.
		IStub stub = ReflectionHelpers.getField(activity, "downloaderClientStub");
		// The proxy delivers through the stub's Messenger, so calls take effect only when the main
		// looper runs.
		client = DownloaderClientMarshaller.CreateProxy(stub.getMessenger());
	}

	private void state(int newState) {
		client.onDownloadStateChanged(newState);
		Launcher.settle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		Launcher.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ProgressBar bar() {
		return activity.findViewById(R.id.progressBar);
	}

	/** Writes data at the end of a sparse file of the expansion file's size. */
	static void writeObb(byte[] data) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(Launcher.obbFile(), "rw")) {
			// The archive is written last, at the end of the file, where a zip reader looks for
			// its directory; the zeros before it only fill the file out to its expected length.
			file.setLength(93468620L);
			file.seek(93468620L - data.length);
			file.write(data);
		}
	}

	private static byte[] zip(boolean corrupt) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("ato/data/map.txt"));
			zip.write("the game's map data".getBytes());
		}
		byte[] data = bytes.toByteArray();
		// The local header is 30 bytes plus the 16-character name, ending at 46, so byte 48 is in
		// the entry's data. Flipping it makes the read fail or the CRC differ, and a 0 mask leaves
		// it intact.
		data[48] ^= corrupt ? 0x55 : 0;
		return data;
	}

	private File unzipped() {
		// Unpacking writes entry paths below the app's external files folder.
		return new File(activity.getExternalFilesDir(null), "ato/data/map.txt");
	}

	private String started() {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstStartWithoutFileIsRefusedLicence() {
		start();
		// With no file present, the download service runs and is refused a licence here, so the
		// dashboard stays hidden.
		assertEquals("Download failed: not licensed", text(R.id.statusText));
		assertFalse(activity.downloaderDashboard.isShown());
	}

	@Test
	public void progressFillsDashboard() {
		start();
		// 46734310 of 93468620 bytes is 50%, or 44.57 of 89.14 MB in 1048576-byte units. 61000 ms
		// shows as 0:01:01, and the speed shows as 2.00 KB/s. The bar value 182555 is 46734310
		// divided by 256, rounded down.
		client.onDownloadProgress(new DownloadProgressInfo(93468620L, 46734310L, 61000L, 2.048f));
		Launcher.settle();
		assertEquals("2.00 KB/s", text(R.id.progressAverageSpeed));
		assertEquals("Time left: 0:01:01", text(R.id.progressTimeRemaining));
		assertEquals("50%", text(R.id.progressAsPercentage));
		assertEquals("44.57 MB / 89.14 MB", text(R.id.progressAsFraction));
		assertEquals(182555, bar().getProgress());
	}

	@Test
	public void statesSetDashboardPromptPauseLabelAndBar() {
		start();
		// State 4 shows the dashboard with Pause, 8 swaps it for the cellular prompt, and an
		// unknown 99 shows Starting with an indeterminate bar.
		state(4);
		assertTrue(activity.downloaderDashboard.isShown());
		assertEquals("Pause", text(R.id.pauseButton));
		state(8);
		assertTrue(activity.approveCellularView.isShown());
		assertFalse(activity.downloaderDashboard.isShown());
		state(99);
		assertEquals("Starting…", text(R.id.statusText));
		assertTrue(bar().isIndeterminate());
		assertEquals("Resume", text(R.id.pauseButton));
	}

	@Test
	public void pauseAndContinueReachService() {
		start();
		state(4);
		// The first click pauses; the second resumes the service, which is refused the licence
		// again.
		click(R.id.pauseButton);
		assertEquals("Download paused", text(R.id.statusText));
		assertEquals("Resume", text(R.id.pauseButton));
		click(R.id.pauseButton);
		assertEquals("Download failed: not licensed", text(R.id.statusText));
	}

	@Test
	public void resumeOverCellularSendsFlagAndContinue() {
		start();
		state(8);
		click(R.id.resumeOverCellular);
		assertFalse(activity.approveCellularView.isShown());
		// Approving cellular sets the service's download flag to 1 and lets the download continue.
		assertEquals(1, (int) ReflectionHelpers.getField(Launcher.service, "downloadFlags"));
		assertEquals("Download failed: not licensed", text(R.id.statusText));
	}

	@Test
	public void wifiSettingsOpen() {
		start();
		click(R.id.wifiSettingsButton);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void verifiedDownloadGoesOnToUnpackAndLaunch() throws Exception {
		start();
		writeObb(zip(false));
		client.onDownloadStateChanged(5);
		// Only the main looper runs, not the background executor, so the check is queued and the
		// screen still shows the verifying state.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Verifying the download…", text(R.id.statusText));
		assertEquals("Cancel", text(R.id.pauseButton));
		Launcher.settle();
		assertEquals("OK", text(R.id.pauseButton));
		// OK unpacks the archive and then starts the game.
		click(R.id.pauseButton);
		assertTrue(unzipped().exists());
		assertEquals(ATOnlineAndroid.class.getName(), started());
	}

	@Test
	public void corruptDownloadOffersClose() throws Exception {
		start();
		writeObb(zip(true));
		state(5);
		assertEquals("The download could not be verified.", text(R.id.statusText));
		click(R.id.pauseButton);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelStopsVerification() throws Exception {
		start();
		writeObb(zip(false));
		client.onDownloadStateChanged(5);
		shadowOf(Looper.getMainLooper()).idle();
		// click settles afterwards, so the queued check starts after the cancel and stops at its
		// first read.
		click(R.id.pauseButton);
		assertEquals("Close", text(R.id.pauseButton));
	}

	@Test
	public void presentFileIsUnpackedThenLaunches() throws Exception {
		// With the file already present, start skips the download, unpacks at once and stores the
		// file version 43 under "unzipped".
		writeObb(zip(false));
		start();
		assertTrue(unzipped().exists());
		assertEquals(43, activity.getPreferences(0).getInt("unzipped", 0));
		assertEquals(ATOnlineAndroid.class.getName(), started());
	}

	@Test
	public void brokenFileShowsDialogThatEndsProcess() throws Exception {
		// A file that is not a zip fails to unpack; the dialog's button ends the process.
		writeObb("not a zip".getBytes());
		start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The game data could not be unpacked.", shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launcher.settle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void laterStartLaunchesWhenUnpackedElseUnpacksAgain() throws Exception {
		writeObb(zip(false));
		start();
		File ato = unzipped().getParentFile().getParentFile();
		// With these extra folders present, a later start launches without unpacking even though
		// map.txt is gone; once they are removed, a start unpacks again.
		for (int i = 0; i < 1410; i++) {
			new File(ato, "f" + i).mkdir();
		}
		unzipped().delete();
		start();
		assertFalse(unzipped().exists());
		assertEquals(ATOnlineAndroid.class.getName(), started());
		for (int i = 0; i < 1410; i++) {
			new File(ato, "f" + i).delete();
		}
		start();
		assertTrue(unzipped().exists());
	}
}
