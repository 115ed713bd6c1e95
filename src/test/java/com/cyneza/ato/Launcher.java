package com.cyneza.ato;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: launches StartActivity as Android does, with ExpansionFileDownloaderService started
 * and bound, runs the main looper and the background work, and prints what the screen shows.
 * Given -Dobb=FILE, it first places FILE as the main expansion file. The tests start the same way.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	/**
	 * AsyncTasks queue here and run only on runAll, so tests can see the screen while work waits.
	 */
	static final PausedExecutorService background = new PausedExecutorService();
	static ExpansionFileDownloaderService service;

	@Test
	public void start() throws Exception {
		if (System.getProperty("obb") != null) {
			Files.copy(new File(System.getProperty("obb")).toPath(), obbFile()
					.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		StartActivity activity = launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.printf("status text: %s%ndashboard shown: %s%ncellular prompt shown: %s%n"
				+ "pause button: %s%ndialog: %s%nstarted next: %s%n", activity.statusText
				.getText(), activity.downloaderDashboard.isShown(), activity.approveCellularView
				.isShown(), activity.pauseButton.getText(), dialog == null ? "none"
				: shadowOf(dialog).getMessage(), next == null ? "nothing" : next.getComponent()
				.getClassName());
	}

	/** Where StartActivity looks for the main expansion file; its folder is made. */
	static File obbFile() {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(Helpers.generateSaveFileName(app,
				Helpers.getExpansionAPKFileName(app, true, 43)));
		file.getParentFile().mkdirs();
		return file;
	}

	static ActivityController<StartActivity> launch() {
		Application app = RuntimeEnvironment.getApplication();
		// This is set before the activity is created, so tasks it starts then also queue here.
		ShadowPausedAsyncTask.overrideExecutor(background);
		service = Robolectric.setupService(ExpansionFileDownloaderService.class);
		// Binding the service returns this in-process instance's binder, so the activity and the
		// tests talk to the same service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
				app, ExpansionFileDownloaderService.class), service.onBind(null));
		ActivityController<StartActivity> controller = Robolectric.buildActivity(
				StartActivity.class, new Intent(Intent.ACTION_MAIN)
						.addCategory(Intent.CATEGORY_LAUNCHER)).create();
		// Robolectric only records a started service, so the service is run by hand before the
		// activity goes on.
		Intent started = shadowOf(app).getNextStartedService();
		if (started != null) {
			service.onStartCommand(started, 0, 1);
		}
		controller.start().postCreate(null).resume().visible();
		settle();
		return controller;
	}

	/** Runs the main looper and the background work until neither has anything left. */
	static void settle() {
		// Background work posts to the main looper and main work may queue more tasks, so this
		// repeats until a runAll finds none.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
	}
}
