package com.dorrono.android;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class MogaControllerListener implements ControllerListener
{
	public MogaPlayer mMogaPlayer = null;

	@Override
	public void onKeyEvent(KeyEvent event)
	{
		mMogaPlayer.mKeys.put(event.getKeyCode(), event.getAction());
		mMogaPlayer.mIsTheActiveController = true;
	}

	@Override
	public void onMotionEvent(MotionEvent event)
	{
		mMogaPlayer.mAxisX = mMogaPlayer.toAxis(event.getAxisValue(MotionEvent.AXIS_X));
		mMogaPlayer.mAxisY = mMogaPlayer.toAxis(event.getAxisValue(MotionEvent.AXIS_Y));
		mMogaPlayer.mAxisZ = mMogaPlayer.toAxis(event.getAxisValue(MotionEvent.AXIS_Z));
		mMogaPlayer.mAxisRZ = mMogaPlayer.toAxis(event.getAxisValue(MotionEvent.AXIS_RZ));
		mMogaPlayer.mIsTheActiveController = true;
	}

	@Override
	public void onStateEvent(StateEvent event)
	{
		switch (event.getState())
		{
			case StateEvent.STATE_CONNECTION:
				mMogaPlayer.mConnection = event.getAction();
				break;
			case StateEvent.STATE_CURRENT_PRODUCT_VERSION:
				mMogaPlayer.mControllerVersion = event.getAction();
				break;
		}
	}
}
