// Stand-in for the Moga controller SDK (a device): a state change (connection, product version).
package com.bda.controller;

public class StateEvent
{
	public static final int STATE_CONNECTION = 1;
	public static final int STATE_CURRENT_PRODUCT_VERSION = 4;

	private final int mState;
	private final int mAction;

	StateEvent(int state, int action)
	{
		mState = state;
		mAction = action;
	}

	public int getState()
	{
		return mState;
	}

	public int getAction()
	{
		return mAction;
	}
}
