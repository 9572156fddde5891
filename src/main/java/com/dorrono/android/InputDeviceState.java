package com.dorrono.android;

import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class InputDeviceState
{
	/** Id of the last checked device that sent input. */
	public static int mLastId = -1;
	public boolean mIsChecked = false;
	public boolean mIsRemote = false;
	/** Stick position of the last joystick event: x at 0, y at 1. */
	public float[] mLastEvtAxisValues = new float[2];
	// Key code to pressed state, for the gamepad and D-pad keys this device has sent.
	private final SparseBooleanArray mKeys = new SparseBooleanArray();

	public InputDeviceState(InputDevice device)
	{
		Log.i(BluetoothReceiver.GCITAG, "Device added: " + device.getName() + " sources " + device.getSources());
	}

	public static boolean isGamePadController(int sources)
	{
		return ((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)
			|| ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK);
	}

	public static boolean isRemote(int sources)
	{
		return ((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) && !isGamePadController(sources);
	}

	public static boolean isJoystickAxis(int source)
	{
		return (source & InputDevice.SOURCE_CLASS_JOYSTICK) != 0;
	}

	public boolean onKeyDown(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		if (!isGameKey(keyCode))
			return false;
		mKeys.put(keyCode, true);
		return true;
	}

	public boolean onKeyUp(KeyEvent event)
	{
		int keyCode = event.getKeyCode();
		if (!isGameKey(keyCode))
			return false;
		mKeys.put(keyCode, false);
		return true;
	}

	public boolean onJoystickMotion(MotionEvent event)
	{
		mLastEvtAxisValues[0] = event.getAxisValue(MotionEvent.AXIS_X);
		mLastEvtAxisValues[1] = event.getAxisValue(MotionEvent.AXIS_Y);
		return true;
	}

	public int getKeyCount()
	{
		return mKeys.size();
	}

	public int getKeyCode(int keyIndex)
	{
		return mKeys.keyAt(keyIndex);
	}

	public boolean isKeyPressed(int keyIndex)
	{
		return mKeys.valueAt(keyIndex);
	}

	public boolean isDpadPressed()
	{
		return mKeys.get(KeyEvent.KEYCODE_DPAD_UP) || mKeys.get(KeyEvent.KEYCODE_DPAD_DOWN)
			|| mKeys.get(KeyEvent.KEYCODE_DPAD_LEFT) || mKeys.get(KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	private static boolean isGameKey(int keyCode)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			default:
				return KeyEvent.isGamepadButton(keyCode);
		}
	}
}
