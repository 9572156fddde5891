package support;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.brilania.android.GameActivity;
import com.brilania.ro1mobile.RO1GameActivity;
import com.dorrono.android.BluetoothReceiver;
import com.dorrono.android.InputDeviceState;

import engine.ShadowGameActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.robolectric.Shadows.shadowOf;

/** The host's part of a run (storage, network, GL thread) and a new process's static state. */
public final class Host {
	private Host() {
	}

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static void connectNetwork() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Static fields keep their values between tests in one sandbox: set them as a new process has them. */
	public static void newProcess() throws Exception {
		for (String name : new String[] {"bInited", "resourcesInAsset"}) {
			Field f = GameActivity.class.getDeclaredField(name);
			f.setAccessible(true);
			f.setBoolean(null, false);
		}
		GameActivity.pushMessage = null;
		BluetoothReceiver.mInputDeviceStates.clear();
		BluetoothReceiver.mCheckBtdeviceConnected = 0;
		InputDeviceState.mLastId = -1;
		ShadowGameActivity.runAnswer = true;
		ShadowGameActivity.backEnabled = true;
		ShadowGameActivity.pressBackAnswer = false;
		ShadowGameActivity.pushAnswer = true;
		ShadowLog.clear();
	}

	/** The game activity created, started and resumed, as the launcher starts it in a new process. */
	public static ActivityController<RO1GameActivity> startGame() throws Exception {
		newProcess();
		return Robolectric.buildActivity(RO1GameActivity.class).setup();
	}

	/** Runs the calls on a thread of their own, as the GL thread makes them, and waits for it. */
	public static void onGlThread(Runnable calls) throws InterruptedException {
		Thread t = new Thread(calls, "GLThread");
		t.start();
		t.join();
		idle();
	}

	/** A surface of the given size, then the given number of frames, from the GL thread. */
	public static void frames(GameActivity activity, int width, int height, int count) throws InterruptedException {
		onGlThread(() -> {
			activity.onSurfaceChanged(null, width, height);
			for (int i = 0; i < count; i++)
				activity.onDrawFrame(null);
		});
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What reached the engine stand-in since the last newProcess or clearing of the log. */
	public static List<String> engine() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowGameActivity.TAG))
			calls.add(item.msg);
		return calls;
	}
}
