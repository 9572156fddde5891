/*
 * Checks the social and push paths of the game activity: social calls without a backend, sign-in
 * results reaching the engine, a leaderboard friend's picture downloaded into external storage,
 * and push messages from a new intent. Picture downloads finish on their own schedule, so
 * awaitEngine polls the engine calls until the expected one appears. A local HttpServer serves one
 * PNG, so a success, a 404 and a refused connection can all be tried.
 */
package com.brilania.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.brilania.android.pushnotification.pushwoosh.PushWooshMgr;
import com.brilania.ro1mobile.RO1GameActivity;
import com.sun.net.httpserver.HttpServer;

import engine.ShadowGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import support.Host;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SocialAndPushTest {
	private static final String PUSH = "nativeNotifyPushNotification(news)";

	@Test
	public void socialCallsWithoutBackendAndSignInResultReachEngine() throws Exception {
		GameActivity a = Host.startGame().get();
		ShadowLog.clear();
		// With no backend, posting a score and the signed-in state report false and
		// loadLeaderboard reports true; none of these calls reach the engine.
		assertFalse(a.postScore("lb", 5));
		assertFalse(a.isSignedIn());
		assertTrue(a.loadLeaderboard("lb", 10));
		a.signIn();
		a.postAchievement("ach");
		a.showAchievements();
		a.showLeaderboard("lb");
		a.showLeaderboards();
		a.showDashboard();
		assertEquals(List.of(), Host.engine());
		// Each sign-in result gives exactly one engine call, in the order given.
		a.onSocialSignInResult(true);
		a.onSocialSignInResult(false);
		assertEquals(List.of("nativeSocialOnSignInSuccess()", "nativeSocialOnSignInFail()"), Host.engine());
	}

	@Test
	public void friendPictureStoredAt64TellsEngineEvenOnFailureAndIsRemovedAtDestroy() throws Exception {
		// Storage is mounted before the game starts so the picture folder can be written.
		Host.mountStorage();
		ActivityController<RO1GameActivity> c = Host.startGame();
		GameActivity a = c.get();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// The served picture is 20 by 10, so the 64 by 64 file read back later shows it was
		// rescaled in both directions.
		Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// Port 0 lets the system choose a free port, which is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = png.toByteArray();
			if (ex.getRequestURI().getPath().equals("/p.png")) {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			} else
				ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + a.getPackageName() + "/files/fbprofiles");
		try {
			ShadowLog.clear();
			a.setLeaderboardScoreWithIconImage("lb", 1, "Ann", "42", base + "/p.png", 1234, 3);
			// The score goes to the engine at once; the bitmap call follows once the download is
			// done and the picture is stored as img_ plus the id.
			awaitEngine("nativeOnFBBitmapLoaded(42)");
			assertEquals(List.of("nativeSocialSetScore(lb, 1, Ann, 42, 1234, 3)", "nativeOnFBBitmapLoaded(42)"), Host.engine());
			Bitmap stored = BitmapFactory.decodeFile(new File(dir, "img_42.png").getPath());
			assertEquals(64, stored.getWidth());
			assertEquals(64, stored.getHeight());

			a.setLeaderboardScoreWithIconImage("lb", 1, "Bob", "7", base + "/missing.png", 10, 4);
			// A 404 still tells the engine that the bitmap for id 7 is loaded.
			awaitEngine("nativeOnFBBitmapLoaded(7)");
		} finally {
			server.stop(0);
		}
		// The server is stopped by now, so this download cannot connect, yet the engine is still
		// told, and neither failure leaves a file beside img_42.png.
		a.setLeaderboardScoreWithIconImage("lb", 1, "Cy", "8", base + "/p2.png", 5, 5);
		awaitEngine("nativeOnFBBitmapLoaded(8)");
		assertArrayEquals(new String[] {"img_42.png"}, dir.list());

		a.finish();
		// Destroying the activity removes the whole picture folder.
		c.pause().stop().destroy();
		assertFalse(dir.exists());
	}

	@Test
	public void pushMessageInNewIntentReachesEngineNextFrameAndIsConsumedOnlyWhenAccepted() throws Exception {
		ActivityController<RO1GameActivity> c = Host.startGame();
		GameActivity a = c.get();
		Host.frames(a, 1280, 720, 1);
		// The push extra arrives through a new intent; the engine only sees it during the next
		// frame.
		c.newIntent(new Intent().putExtra(PushWooshMgr.PUSH_MESSAGE, "news"));
		ShadowLog.clear();
		Host.frames(a, 1280, 720, 1);
		assertEquals(1, Collections.frequency(Host.engine(), PUSH));
		assertNull(GameActivity.pushMessage);

		// When the engine answers false, the message stays stored and is sent again on each of the
		// two frames.
		ShadowGameActivity.pushAnswer = false;
		c.newIntent(new Intent().putExtra(PushWooshMgr.PUSH_MESSAGE, "news"));
		ShadowLog.clear();
		Host.frames(a, 1280, 720, 2);
		assertEquals(2, Collections.frequency(Host.engine(), PUSH));
		assertEquals("news", GameActivity.pushMessage);
	}

	private static void awaitEngine(String call) throws InterruptedException {
		// Waits at most ten seconds, calling Host.idle and sleeping 10 ms between checks, and
		// fails naming the missing call.
		for (long end = System.nanoTime() + 10_000_000_000L; !Host.engine().contains(call); Thread.sleep(10)) {
			assertTrue("no " + call, System.nanoTime() < end);
			Host.idle();
		}
	}
}
