/*
 * Gets the app's expansion file onto the device, unpacks it, and then hands over to
 * ATOnlineAndroid. onCreate checks the file by name and size. If it is absent, the downloader
 * service starts and this activity shows its state and progress through the IDownloaderClient
 * callbacks. If it is present, verifyExpansionFiles checks a stored flag and an entry count, then
 * either launches the main activity or unpacks the OBB archive. Unpacking runs through an Unzipper
 * that this activity observes, and its update call records success. The click listeners share the
 * paused, cancelled and remoteService fields with it.
 */
package com.cyneza.ato;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Messenger;
import android.os.storage.OnObbStateChangeListener;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class StartActivity extends Activity implements
		IDownloaderClient, Observer {
	/**
	 * Each entry gives main-or-patch, version and expected size in bytes; expansionFilesPresent
	 * requires every entry to match.
	 */
	static final ExpansionFileInfo expansionFiles[] = { new ExpansionFileInfo(
			true, 43, 93468620L) };
	/**
	 * Static, and reset in each onCreate; prepareObbUnzip builds the archive path from its package
	 * name.
	 */
	private static PackageInfo packageInfo;
	TextView statusText;
	View downloaderDashboard;
	View approveCellularView;
	Button pauseButton;
	/**
	 * Holds the value last passed to updatePauseButton; PauseToggleClickListener reads it to
	 * choose continue or pause.
	 */
	boolean paused;
	/**
	 * Running total of files and directories counted by countFiles.
	 */
	private int fileCount;
	private final String appDirName = "/ato";
	private TextView progressFractionView;
	private TextView progressPercentView;
	private TextView averageSpeedView;
	private TextView timeRemainingView;
	private ProgressBar progressBar;
	/**
	 * Last state shown in statusText, so setDownloadState skips repeated states.
	 */
	private int currentState;
	private Button wifiSettingsButton;
	/**
	 * Proxy to the download service, set in onServiceConnected; the pause and cellular handlers
	 * call it.
	 */
	IDownloaderService remoteService;
	boolean cancelled;
	private ProgressDialog progressDialog;
	private String obbPath;
	/**
	 * Minimum number of unpacked files plus directories that verifyExpansionFiles accepts.
	 */
	private final int expectedFileCount = 1410;
	/**
	 * update writes 43 under this key after a successful unzip, and verifyExpansionFiles compares
	 * the stored value with 43.
	 */
	private final String unzippedPrefKey = "unzipped";
	OnObbStateChangeListener obbStateListener = new ObbStateChangeListener(this);
	/**
	 * Created in initViews; until then onStart and onStop skip connecting and disconnecting.
	 */
	private IStub downloaderClientStub;

	/**
	 * Counts depth first; a directory adds one for itself and then its contents, so a folder
	 * holding a.txt and sub/b.txt adds 3.
	 */
	private void countFiles(String path) {
		File[] files = new File(path).listFiles();
		for (File file : files) {
			if (file.isFile()) {
				fileCount++;
			} else if (file.isDirectory()) {
				fileCount++;
				countFiles(file.getAbsolutePath());
			}
		}
	}

	private void startMainActivity() {

		// finish removes this screen, so Back from the main activity does not return here.
		startActivity(new Intent(this, ATOnlineAndroid.class));
		finish();
	}

	@Override
	public void onDownloadStateChanged(int newState) {

		// Runs before the switch, so the status text changes even when code 5 returns early.
		setDownloadState(newState);
		boolean showDashboard = true;
		boolean showCellularPrompt = false;
		boolean paused;
		boolean indeterminate;
		// newState is one of the downloader library's state codes
		switch (newState) {
		case 1:
			paused = false;
			indeterminate = true;
			break;

		case 2:
		case 3:
			paused = false;
			indeterminate = true;
			break;

		case 4:
			paused = false;
			indeterminate = false;
			break;

		// Starts verification and returns, leaving the dashboard, progress bar and pause button
		// unchanged.
		case 5:
			startVerification();
			return;

		case 7:
			paused = true;
			indeterminate = false;
			break;

		// These codes hide the dashboard and show the cellular approval view, which
		// ResumeOverCellularClickListener hides again.
		case 8:
		case 9:
			showDashboard = false;
			paused = true;
			showCellularPrompt = true;
			indeterminate = false;
			break;

		case 12:
		case 14:
			paused = true;
			indeterminate = false;
			break;

		case 15:
		case 16:
		case 18:
		case 19:
			showDashboard = false;
			paused = true;
			indeterminate = false;
			break;

		// Unlisted codes, such as 6 or 10, keep the dashboard with a paused, indeterminate bar.
		default:
			paused = true;
			indeterminate = true;
			break;
		}

		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (downloaderDashboard.getVisibility() != newDashboardVisibility) {
			downloaderDashboard.setVisibility(newDashboardVisibility);
		}
		int cellularAppVisibility = showCellularPrompt ? View.VISIBLE
				: View.GONE;
		if (approveCellularView.getVisibility() != cellularAppVisibility) {
			approveCellularView.setVisibility(cellularAppVisibility);
		}
		progressBar.setIndeterminate(indeterminate);
		// The local paused shadows the field; updatePauseButton copies it into the field.
		updatePauseButton(paused);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

		averageSpeedView.setText(getString(R.string.kilobytes_per_second,
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		timeRemainingView.setText(getString(R.string.time_remaining,
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		// Shifting right by 8 divides by 256 so byte counts fit the int range; a 93468620-byte
		// total gives a max of 365111.
		progressBar.setMax((int) (progress.mOverallTotal >> 8));
		progressBar.setProgress((int) (progress.mOverallProgress >> 8));
		// The product is taken in long arithmetic before dividing, so 46734310 of 93468620 bytes
		// shows 50%.
		progressPercentView.setText(Long.toString(progress.mOverallProgress * 100
				/ progress.mOverallTotal) + "%");
		progressFractionView
				.setText(Helpers.getDownloadProgressString(
						progress.mOverallProgress, progress.mOverallTotal));
	}

	@Override
	public void onServiceConnected(Messenger m) {

		// The service becomes usable here and gets this client's messenger so it can send state
		// and progress back.
		remoteService = DownloaderServiceMarshaller.CreateProxy(m);
		remoteService.onClientUpdated(downloaderClientStub.getMessenger());
	}

	/**
	 * True only when every listed file exists with its listed size; the first mismatch returns
	 * false.
	 */
	boolean expansionFilesPresent() {

		for (ExpansionFileInfo efi : expansionFiles) {
			String fileName = Helpers.getExpansionAPKFileName(this, efi.isMain,
					efi.fileVersion);
			if (!Helpers.doesFileExist(this, fileName, efi.fileSize, false))
				return false;
		}
		return true;
	}

	private void initViews() {

		// Created before the layout so onStart can connect it to the download service.
		downloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				ExpansionFileDownloaderService.class);
		setContentView(R.layout.main);
		progressBar = findViewById(R.id.progressBar);
		statusText = findViewById(R.id.statusText);
		progressFractionView = findViewById(R.id.progressAsFraction);
		progressPercentView = findViewById(R.id.progressAsPercentage);
		averageSpeedView = findViewById(R.id.progressAverageSpeed);
		timeRemainingView = findViewById(R.id.progressTimeRemaining);
		downloaderDashboard = findViewById(R.id.downloaderDashboard);
		approveCellularView = findViewById(R.id.approveCellular);
		pauseButton = findViewById(R.id.pauseButton);
		wifiSettingsButton = findViewById(R.id.wifiSettingsButton);
		pauseButton.setOnClickListener(new PauseToggleClickListener(this));
		wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(
				this));
		findViewById(R.id.resumeOverCellular)
				.setOnClickListener(new ResumeOverCellularClickListener(this));
	}

	final void verifyExpansionFiles() {

		int unzipped = getPreferences(Context.MODE_PRIVATE).getInt(
				unzippedPrefKey, 0);

		// Only a recorded successful unzip leads to the count; any other value unpacks again.
		if (unzipped == 43) {
			boolean fileCountCorrect = false;
			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.wait), true);

			String unzipPath = getExternalFilesDir(null).getAbsolutePath()
					+ appDirName;

			File file = new File(unzipPath);
			Log.d("", "check unzip" + unzipPath);

			// A null result, when the folder is missing, leaves fileCountCorrect false so the
			// archive is unpacked again.
			File[] files = file.listFiles();

			if (files == null) {
				Log.d("", "listFiles null");
			} else {
				countFiles(unzipPath);
				Log.d("", "listFiles length:" + fileCount);
				// With a threshold of 1410, 1409 entries means unpacking again and 1410 or more
				// starts the main activity.
				if (fileCount >= expectedFileCount) {
					fileCountCorrect = true;
				}
			}

			// Dismissed before either branch; prepareObbUnzip shows its own dialog.
			progressDialog.dismiss();
			if (!fileCountCorrect) {
				prepareObbUnzip();
			} else {
				startMainActivity();
			}
		} else {
			prepareObbUnzip();
		}
	}

	void startVerification() {
		new VerificationTask(this).execute(new Object());
	}

	private void setDownloadState(int newState) {
		if (currentState != newState) {
			currentState = newState;
			statusText.setText(Helpers
					.getDownloaderStringResourceIDFromState(newState));
		}
	}

	private void prepareObbUnzip() {
		try {
			// Builds Android/obb/<package>/main.43.<package>.obb on shared storage, matching the
			// version 43 entry in expansionFiles.
			String obbDir = Environment.getExternalStorageDirectory().toString()
					+ "/Android/obb/" + packageInfo.packageName;
			obbPath = obbDir + File.separator + "main." + 43 + "."
					+ packageInfo.packageName + ".obb";

			// Hides the download layout so only the unzip dialog remains.
			findViewById(R.id.downloaderLayout).setVisibility(View.GONE);

			progressDialog = ProgressDialog.show(this, "", getResources()
					.getString(R.string.unzip), true);

			startUnzip(obbPath);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startUnzip(String zipFilePath) {
		String externalStoragePath = getExternalFilesDir(null)
				.getAbsolutePath();
		Unzipper zipper = new Unzipper(zipFilePath, externalStoragePath);
		// update receives the Boolean outcome and dismisses the dialog.
		zipper.addObserver(this);
		zipper.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Keeps the screen on during the long download and unpack.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Cleared because the field is static; it stays null if the lookup fails.
		packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
			Log.d("start activity",
					"version code ==== " + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("start activity", "no package info");
		}

		// Both branches below need the views and the client stub.
		initViews();

		if (!expansionFilesPresent()) {
			try {
				Intent launchIntent = getIntent();
				// The download notification reopens this activity with the launch intent's action
				// and categories; CLEAR_TOP removes activities above an existing instance.
				Intent intentToLaunchThisActivityFromNotification = new Intent(
						this, this.getClass());
				intentToLaunchThisActivityFromNotification
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);

				intentToLaunchThisActivityFromNotification
						.setAction(launchIntent.getAction());

				if (launchIntent.getCategories() != null) {
					for (String category : launchIntent.getCategories()) {
						intentToLaunchThisActivityFromNotification
								.addCategory(category);
					}
				}

				int startResult = DownloaderClientMarshaller
						.startDownloadServiceIfRequired(
								this,
								PendingIntent.getActivity(
										this,
										0,
										intentToLaunchThisActivityFromNotification,
										PendingIntent.FLAG_UPDATE_CURRENT),
								ExpansionFileDownloaderService.class);

				// Any result other than 0 runs initViews again, recreating the stub and rebinding
				// views and handlers.
				if (startResult != 0) {
					initViews();
				}
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("LVLDownloader", "Cannot find own package! MAYDAY!");
				e.printStackTrace();
			}
		} else {
			verifyExpansionFiles();
		}
	}

	void updatePauseButton(boolean paused) {
		// Stored first so the next pause click takes the opposite action.
		this.paused = paused;
		int stringResourceID = paused ? R.string.text_button_resume
				: R.string.text_button_pause;
		pauseButton.setText(stringResourceID);
	}

	@Override
	protected void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// Tying connect and disconnect to onStart and onStop means service updates arrive only
		// while the activity is started.
		if (null != downloaderClientStub) {
			downloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != downloaderClientStub) {
			downloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	/**
	 * Called by the Unzipper. arg must be a Boolean success flag, because the cast fails on
	 * anything else.
	 */
	@Override
	public void update(Observable o, Object arg) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		// commit writes synchronously, so the next launch counts entries instead of unzipping.
		if (((Boolean) arg).booleanValue()) {
			SharedPreferences sp = getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(unzippedPrefKey, 43);
			editor.commit();
			startMainActivity();
		} else {
			// The alert's OK button kills the process.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(getResources().getString(R.string.app_name));
			dialog.setIcon(getResources().getDrawable(R.drawable.icon));
			dialog.setMessage(getResources().getString(R.string.unzip_fail));
			dialog.setPositiveButton(getResources().getString(R.string.ok),
					new ExitDialogClickListener(this));
			dialog.create().show();
		}

	}
}
