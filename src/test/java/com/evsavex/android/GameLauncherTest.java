/*
 * Drives GameLauncher through Robolectric on three kinds of start. A first start unpacks bundled
 * assets into the external files directory, writes both rjr markers and starts the game. A start
 * that finds both markers goes straight to the game without the network. A start with storage
 * unmounted or no network shows an error dialog that finishes the launcher only when its positive
 * button is pressed. setUp resets the static state a new process would have, and the waits poll
 * the main looper until results appear.
 */
package com.evsavex.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.calranor.rayman.fiestarun.cn.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import support.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameLauncherTest {
	private File dir;

	@Before
	public void setUp() throws Exception {
		Host.newProcess();
		// Hard-coded to the same package name as R; the launcher's files and markers are expected
		// here.
		dir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.calranor.rayman.fiestarun.cn/files");
	}

	private static GameLauncher launch() {
		return Robolectric.buildActivity(GameLauncher.class).setup().get();
	}

	/** Robolectric's default network is connected: take it away, so any install attempt fails. */
	private static void disconnect() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	private static void assertStartsGame(GameLauncher launcher, Intent next) {
		assertEquals(launcher.getString(R.string.g_class_name), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void freshStartUnpacksAssetsWritesMarkersAndStartsGame() throws Exception {
		Host.mountStorage();
		Host.connectNetwork();
		GameLauncher launcher = launch();
		Intent next = null;
		// Polls up to 200 times, 50 ms apart, about ten seconds in all, running the main looper
		// each turn until an activity start appears.
		for (int i = 0; i < 200 && (next = shadowOf(launcher).getNextStartedActivity()) == null; i++) {
			Host.idle();
			Thread.sleep(50);
		}
		assertStartsGame(launcher, next);
		assertArrayEquals(launcher.getAssets().open("gallery/wallpaper1.png").readAllBytes(),
				Files.readAllBytes(new File(dir, "gallery/wallpaper1.png").toPath()));
		assertTrue(new File(dir, "rjr.marker1").isFile() && new File(dir, "rjr.marker2").isFile());
	}

	@Test
	public void secondStartGoesStraightToGame() throws Exception {
		Host.mountStorage();
		dir.mkdirs();
		new File(dir, "rjr.marker1").createNewFile();
		new File(dir, "rjr.marker2").createNewFile();
		// With no network any install attempt would fail, and the absent gallery directory shows
		// nothing was unpacked.
		disconnect();
		GameLauncher launcher = launch();
		assertStartsGame(launcher, shadowOf(launcher).getNextStartedActivity());
		assertFalse(new File(dir, "gallery").exists());
	}

	@Test
	public void missingStorageOrNetworkShowsMessageAndTerminateCloses() throws Exception {
		// Storage is not mounted in this test, so the first launch must report MEDIA_PROBLEM; once
		// it is mounted, the missing network gives NO_CONNECTION.
		assertErrorCloses(launch(), R.string.MEDIA_PROBLEM);
		Host.mountStorage();
		disconnect();
		assertErrorCloses(launch(), R.string.NO_CONNECTION);
	}

	private static void assertErrorCloses(GameLauncher launcher, int message) throws Exception {
		AlertDialog dialog = null;
		for (int i = 0; i < 200 && ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()); i++) {
			Host.idle();
			Thread.sleep(50);
		}
		assertEquals(launcher.getString(message), shadowOf(dialog).getMessage().toString());
		// Showing the dialog must not finish the launcher; only the positive button does, and it
		// starts no activity.
		assertFalse(launcher.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(launcher.isFinishing());
		assertNull(shadowOf(launcher).getNextStartedActivity());
	}
}
