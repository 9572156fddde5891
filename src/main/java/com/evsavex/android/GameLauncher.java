package com.evsavex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilania.android.GameActivity;
import com.brilania.ro1mobile.GameProperties;
import com.calranor.rayman.fiestarun.cn.R;

/**
 * Launcher: installs the data packages that res/raw/game names, then starts the game activity
 * named by R.string.g_class_name.
 */
public class GameLauncher extends Activity implements GameInstallerProgressListener {

	private static final String TAG = "GameLauncher";

	private GameInstaller installer;

	private TextView txtInfo;
	private TextView txtPackageName;
	private TextView txtProgress;
	private ProgressBar progressBar1;

	/**
	 * Set by an error callback. GameInstaller still calls onInstallFinished after a failure, and
	 * then the game must not start.
	 */
	private boolean bFailed = false;

	/** True when some package is downloaded rather than taken from the APK. */
	private boolean bDownload = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch);

		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtPackageName = (TextView) findViewById(R.id.txtPackageName);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

		installer = new GameInstaller(this, this);

		if (installer.checkSdCard() == false) {
			return;
		}

		GameProperties properties = new GameProperties(this);
		boolean bAnyPackage = addPackage(properties, GameProperties.MAIN_PACKAGE_NAME_NAME, GameProperties.MAIN_PACKAGE_URL_NAME,
				GameProperties.MAIN_PACKAGE_SIZE_NAME, GameProperties.MAIN_PACKAGE_FILE_NAME);
		bAnyPackage |= addPackage(properties, GameProperties.UPDATE1_PACKAGE_NAME_NAME, GameProperties.UPDATE1_PACKAGE_URL_NAME,
				GameProperties.UPDATE1_PACKAGE_SIZE_NAME, GameProperties.UPDATE1_PACKAGE_FILE_NAME);
		bAnyPackage |= addPackage(properties, GameProperties.GALLERY_PACKAGE_NAME_NAME, GameProperties.GALLERY_PACKAGE_URL_NAME,
				GameProperties.GALLERY_PACKAGE_SIZE_NAME, GameProperties.GALLERY_PACKAGE_FILE_NAME);

		if (bAnyPackage == false) {

			/* No packages: the data stays in the APK's assets. */
			GameActivity.setResourcesInAsset(true);
			startGame();

		} else if (installer.checkGameInstallation() == true) {

			startGame();

		} else if (bDownload) {

			new AlertDialog.Builder(this)
					.setMessage(R.string.DOWNLOAD_PROMPT)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							installer.execute();
						}
					})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					})
					.show();
		} else {

			installer.execute();
		}
	}

	/**
	 * Adds the package when res/raw/game sets its name key.
	 */
	private boolean addPackage(GameProperties properties, String nameKey, String urlKey, String sizeKey, String fileKey) {

		String name = properties.getProperty(nameKey);
		if (name == null) {
			return false;
		}

		String url = properties.getProperty(urlKey);
		if (url.equals("APK") == false) {
			bDownload = true;
		}

		installer.addPackage(new GamePackage(this, name, url, properties.getIntegerProperty(sizeKey),
				properties.getProperty(fileKey), null));
		return true;
	}

	private void startGame() {

		String className = getString(R.string.g_class_name);
		Log.i(TAG, "starting " + className);

		Intent intent = new Intent();
		intent.setClassName(this, className);
		startActivity(intent);
		finish();
	}

	/**
	 * Shows the message in a dialog whose terminate button closes the launcher.
	 */
	private void showError(final String message) {

		bFailed = true;
		Log.e(TAG, message);

		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(GameLauncher.this)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(R.string.terminate, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						})
						.show();
			}
		});
	}

	public void onPackageBegin(final String name, final int size) {

		Log.i(TAG, "package " + name + ", " + size + " bytes");
		runOnUiThread(new Runnable() {
			public void run() {
				txtPackageName.setText(getString(R.string.CURRENT_PACKAGE) + " " + name);
				progressBar1.setMax(size);
				progressBar1.setProgress(0);
			}
		});
	}

	public void onPackageDownload(final int bytes) {

		runOnUiThread(new Runnable() {
			public void run() {
				progressBar1.setProgress(bytes);
				txtProgress.setText(getString(R.string.downloading) + " " + bytes + " / " + progressBar1.getMax());
			}
		});
	}

	public void onPackageUnpack(final String file, final int percent) {

		Log.i(TAG, "unpacking " + file + " " + percent + "%");
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar1.setMax(100);
				progressBar1.setProgress(percent);
				txtProgress.setText(getString(R.string.UNPACKING) + " " + percent + "% " + file);
			}
		});
	}

	public void onPackageError(String name, int error) {

		int message;
		switch (error) {
		case GameInstaller.GAME_INSTALLER_ERROR_VERIFY:
			message = R.string.VERIFY;
			break;
		case GameInstaller.GAME_INSTALLER_ERROR_UNPACK:
			message = R.string.UNPACKING;
			break;
		case GameInstaller.GAME_INSTALLER_ERROR_FINISH:
			message = R.string.FINISHING_PACKAGE;
			break;
		default:
			message = R.string.DOWNLOAD_ERROR;
			break;
		}
		showError(getString(message) + " " + name);
	}

	public void onNoInternetError() {
		showError(getString(R.string.NO_CONNECTION));
	}

	public void onNoFreeSpaceError(int megaBytes) {
		showError(getString(R.string.NO_SPACE) + " " + megaBytes + " MB");
	}

	public void onSdCardError(String state) {

		if (state.equals(Environment.MEDIA_SHARED)) {
			/* Shared with a computer over USB. */
			showError(getString(R.string.UNMOUNT_MEDIA));
		} else if (state.equals(Environment.MEDIA_CHECKING)) {
			showError(getString(R.string.MEDIA_NOT_READY));
		} else {
			showError(getString(R.string.MEDIA_PROBLEM));
		}
	}

	public void onInstallFinished(boolean installOccured) {

		if (bFailed == true) {
			return;
		}

		txtInfo.setText(R.string.INSTALL_COMPLETE);
		startGame();
	}
}
