package com.dorrono.android;

import android.util.SparseIntArray;
import android.view.KeyEvent;

public class MogaPlayer
{
	public int mConnection = 0;
	public int mControllerVersion = 0;
	public float mAxisX = 0.f;
	public float mAxisY = 0.f;
	public float mAxisZ = 0.f;
	public float mAxisRZ = 0.f;
	public boolean mIsTheActiveController = false;
	/** Key code to the last action the Moga sent for it. */
	public SparseIntArray mKeys = new SparseIntArray();

	private final float mAxisOffset;
	private final float mAxisScale;
	private final float mDeadZone;

	public MogaPlayer(float _axisOffset, float _axisScale, float _deadZone)
	{
		mAxisOffset = _axisOffset;
		mAxisScale = _axisScale;
		mDeadZone = _deadZone;
	}

	/** A stick value as stored in the axis fields: zero inside the dead zone, then scaled and offset. */
	float toAxis(float _value)
	{
		if (Math.abs(_value) < mDeadZone)
			_value = 0.f;
		return mAxisOffset + _value * mAxisScale;
	}

	public boolean isDPadPressed()
	{
		return isKeyDown(KeyEvent.KEYCODE_DPAD_UP) || isKeyDown(KeyEvent.KEYCODE_DPAD_DOWN)
			|| isKeyDown(KeyEvent.KEYCODE_DPAD_LEFT) || isKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
	}

	private boolean isKeyDown(int _keyCode)
	{
		return mKeys.get(_keyCode, KeyEvent.ACTION_UP) == KeyEvent.ACTION_DOWN;
	}
}
