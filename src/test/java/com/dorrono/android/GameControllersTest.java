/*
 * Checks gamepad handling in the game activity: key and stick input from Android input devices,
 * the Moga controller driven through its state, key and motion events, and the device table kept
 * in BluetoothReceiver. Devices are added to or removed from the shadowed InputManager and picked
 * up at game start or by a rescan, which a Bluetooth ACL broadcast arms and later frames carry
 * out. The scan counter and device table are static on BluetoothReceiver and are read directly.
 * Tests also cover which devices count as remotes, the last-used pad answering for any pad index
 * and the streaming box mode set from Build fields.
 */
package com.dorrono.android;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.bda.controller.StateEvent;
import com.brilania.android.GameActivity;
import com.brilania.ro1mobile.RO1GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import support.Host;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameControllersTest {
	static final int PAD = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

	static InputManager inputs() {
		return RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
	}

	/**
	 * Devices added before Host.startGame are found at launch; later ones need a rescan.
	 */
	static void plug(int id, String name, int sources) {
		shadowOf(inputs()).addInputDevice(InputDeviceBuilder.newBuilder().setId(id).setName(name).setSources(sources).build());
	}

	static void key(GameActivity a, int device, int action, int code) {
		// The KeyEvent arguments are down time, event time, action, key code, repeat, meta state,
		// device id and scan code, so only the device and key vary.
		a.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, device, 0));
	}

	static void stick(GameActivity a, int device, float x, float y) {
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.setAxisValue(MotionEvent.AXIS_X, x);
		c.setAxisValue(MotionEvent.AXIS_Y, y);
		// One pointer moving, from the joystick source of the given device, with only the X and Y
		// axes set.
		a.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {p},
				new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, device, 0, InputDevice.SOURCE_JOYSTICK, 0));
	}

	static void broadcast(String action) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Idles after sending so registered receivers run before the test goes on.
		Host.idle();
	}

	static String axes(GameActivity a) {
		ShadowLog.clear();
		// The log is cleared first so the result lists only the axis calls made by this query.
		a.getGamePadAxisValues(0, 0);
		return String.join(" ", Host.engine());
	}

	@Test
	public void padKeyDownAndUp() throws Exception {
		plug(5, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		key(a, 5, ACTION_DOWN, KEYCODE_BUTTON_A);
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
		key(a, 5, ACTION_UP, KEYCODE_BUTTON_A);
		assertFalse(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
	}

	@Test
	public void stickAxesSentWhileDpadHeld() throws Exception {
		plug(5, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		stick(a, 5, 0.5f, -0.25f);
		// A stick move alone leaves the reported axes at zero; once the dpad is held, the same
		// query reports the zero call and then the stick values.
		assertEquals("nativeSetPadAxisValues(0, 0.0, 0.0)", axes(a));
		key(a, 5, ACTION_DOWN, KEYCODE_DPAD_LEFT);
		assertEquals("nativeSetPadAxisValues(0, 0.0, 0.0) nativeSetPadAxisValues(0, 0.5, -0.25)", axes(a));
	}

	@Test
	public void padConnectedWhileAPadThatIsNoRemoteOrTheMogaIsThere() throws Exception {
		plug(1, "Remote", InputDevice.SOURCE_DPAD);
		plug(5, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		assertTrue(a.isGamePadConnected());
		// After the pad is removed and a rescan runs, the remaining remote does not count as a
		// pad, while a Moga connection does.
		shadowOf(inputs()).removeInputDevice(5);
		BluetoothReceiver.checkBtdeviceConnected(false);
		assertFalse(a.isGamePadConnected());
		GameActivity.mMogaController.sendStateEvent(StateEvent.STATE_CONNECTION, 1);
		assertTrue(a.isGamePadConnected());
	}

	@Test
	public void aclConnectedArmsRescanAndFramesFindNewPad() throws Exception {
		RO1GameActivity a = Host.startGame().get();
		// The counter is static, so it is zeroed first to show that the broadcast sets it to 150.
		BluetoothReceiver.mCheckBtdeviceConnected = 0;
		plug(8, "Pad", PAD);
		broadcast(BluetoothDevice.ACTION_ACL_CONNECTED);
		assertEquals(150, BluetoothReceiver.mCheckBtdeviceConnected);
		// The broadcast alone scans nothing; the 15 frames that follow find pad 8 and bring the
		// counter back to 0.
		assertEquals(0, BluetoothReceiver.mInputDeviceStates.size());
		Host.frames(a, 1280, 720, 15);
		assertNotNull(BluetoothReceiver.mInputDeviceStates.get(8));
		assertEquals(0, BluetoothReceiver.mCheckBtdeviceConnected);
	}

	@Test
	public void connectedMogaAnswersKeysAndAxes() throws Exception {
		RO1GameActivity a = Host.startGame().get();
		GameActivity.mMogaController.sendStateEvent(StateEvent.STATE_CONNECTION, 1);
		// With the Moga connected, its key and motion events answer for pad 0.
		GameActivity.mMogaController.sendKeyEvent(ACTION_DOWN, KEYCODE_DPAD_UP);
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_DPAD_UP));
		GameActivity.mMogaController.sendMotionEvent(0.5f, -0.25f, 0, 0);
		assertTrue(axes(a).endsWith("nativeSetPadAxisValues(0, 0.5, -0.25)"));
	}

	@Test
	public void padInputTakesOverFromMoga() throws Exception {
		plug(5, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		GameActivity.mMogaController.sendStateEvent(StateEvent.STATE_CONNECTION, 1);
		GameActivity.mMogaController.sendKeyEvent(ACTION_DOWN, KEYCODE_BUTTON_A);
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
		// Input from a plugged pad makes it the source for pad 0, so the Moga's held A no longer
		// shows.
		key(a, 5, ACTION_DOWN, KEYCODE_BUTTON_B);
		assertFalse(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_B));
	}

	@Test
	public void amazonStreamingBoxInitsAmazonController() throws Exception {
		String manufacturer = Build.MANUFACTURER, model = Build.MODEL;
		// Build fields are static and set by reflection, so their first values are kept and
		// restored in finally.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "AFTB");
		try {
			Host.startGame();
			assertFalse(ShadowLog.getLogsForTag("GameController").isEmpty());
			assertTrue(Host.engine().contains("nativeSetAmazonStreamingBoxMode(true)"));
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
			ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
		}
	}

	@Test
	public void remotesCountOnlyWhenRealAndNotAthome() throws Exception {
		plug(1, "Remote", InputDevice.SOURCE_DPAD);
		plug(2, "ATHOME_REMOTE", InputDevice.SOURCE_DPAD);
		plug(-3, "Virtual", InputDevice.SOURCE_DPAD);
		plug(4, "Keyboard", InputDevice.SOURCE_KEYBOARD);
		plug(-5, "Virtual pad", PAD);
		Host.startGame();
		// Only ids 1 and -5 are kept: the ATHOME_REMOTE, the negative-id dpad and the keyboard are
		// left out, while a pad is kept even with a negative id; only id 1 is a remote.
		assertEquals(2, BluetoothReceiver.mInputDeviceStates.size());
		assertTrue(BluetoothReceiver.mInputDeviceStates.get(1).mIsRemote);
		assertFalse(BluetoothReceiver.mInputDeviceStates.get(-5).mIsRemote);
	}

	@Test
	public void goneDevicesDropped() throws Exception {
		plug(3, "Pad", PAD);
		plug(5, "Pad", PAD);
		plug(7, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		BluetoothReceiver.mCheckBtdeviceConnected = 0;
		shadowOf(inputs()).removeInputDevice(3);
		shadowOf(inputs()).removeInputDevice(5);
		broadcast(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		// The disconnect broadcast arms a rescan that the frames carry out, leaving pad 7 alone.
		Host.frames(a, 1280, 720, 15);
		assertEquals(1, BluetoothReceiver.mInputDeviceStates.size());
		assertEquals(7, BluetoothReceiver.mInputDeviceStates.keyAt(0));
	}

	@Test
	public void lastUsedPadAnswersForAnyPadIndex() throws Exception {
		plug(3, "Pad", PAD);
		plug(7, "Pad", PAD);
		plug(12, "Pad", PAD);
		RO1GameActivity a = Host.startGame().get();
		key(a, 7, ACTION_DOWN, KEYCODE_BUTTON_A);
		// Pad 7 was used last, so index 0 and index 2 both report its A.
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
		assertTrue(a.isGamePadKeyPressed(2, KEYCODE_BUTTON_A));
		key(a, 12, ACTION_DOWN, KEYCODE_BUTTON_B);
		// Device 99 was never added, so its key is ignored and pad 12 stays the last used.
		key(a, 99, ACTION_DOWN, KEYCODE_BUTTON_A);
		assertFalse(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
		assertTrue(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_B));
		// the last used pad gone: the pad index given is used
		shadowOf(inputs()).removeInputDevice(12);
		BluetoothReceiver.checkBtdeviceConnected(false);
		// With 12 gone, pads 3 and 7 remain in id order, so index 1 is pad 7 with A held and index
		// 0 is pad 3.
		assertTrue(a.isGamePadKeyPressed(1, KEYCODE_BUTTON_A));
		assertFalse(a.isGamePadKeyPressed(0, KEYCODE_BUTTON_A));
	}
}
