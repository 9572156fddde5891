// Starts the game as a player would: the launcher under Robolectric, with the host's part done here only
// (storage mounted, network connected, a surface and a few frames from a GL thread); prints the log.
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.brilania.android.GameActivity;
import com.evsavex.android.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

		GameLauncher launcher = Robolectric.setupActivity(GameLauncher.class);
		Intent next;
		while ((next = shadowOf(launcher).getNextStartedActivity()) == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}

		ActivityController<? extends GameActivity> game = Robolectric.buildActivity(
				Class.forName(next.getComponent().getClassName()).asSubclass(GameActivity.class), next).setup();
		GameActivity activity = game.get();
		Thread glThread = new Thread(() -> {
			activity.onSurfaceCreated(null, null);
			activity.onSurfaceChanged(null, 720, 1280);
			for (int i = 0; i < 3; i++)
				activity.onDrawFrame(null);
		}, "GLThread");
		glThread.start();
		glThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		game.pause().stop().destroy();
	}
}
