// Stand-in for the Moga controller SDK (a device): disconnected until it is sent events, then gives back the state and axes it was last sent.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;
import android.util.SparseIntArray;

public class Controller
{
	private ControllerListener mListener;
	private final SparseIntArray mStates = new SparseIntArray();
	private MotionEvent mLastMotion = new MotionEvent(0.f, 0.f, 0.f, 0.f);

	public static Controller getInstance(Context context)
	{
		return new Controller();
	}

	public void init()
	{
	}

	public void setListener(ControllerListener listener, Handler handler)
	{
		mListener = listener;
	}

	public void exit()
	{
		mListener = null;
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public int getState(int state)
	{
		return mStates.get(state);
	}

	public float getAxisValue(int axis)
	{
		return mLastMotion.getAxisValue(axis);
	}

	// The device's side: what the controller sends, remembered and handed to the listener.
	public void sendKeyEvent(int action, int keyCode)
	{
		if (mListener != null)
			mListener.onKeyEvent(new KeyEvent(action, keyCode));
	}

	public void sendMotionEvent(float x, float y, float z, float rz)
	{
		mLastMotion = new MotionEvent(x, y, z, rz);
		if (mListener != null)
			mListener.onMotionEvent(mLastMotion);
	}

	public void sendStateEvent(int state, int action)
	{
		mStates.put(state, action);
		if (mListener != null)
			mListener.onStateEvent(new StateEvent(state, action));
	}
}
