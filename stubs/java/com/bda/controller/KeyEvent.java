// Stand-in for the Moga controller SDK (a device): a button event, with Android's key codes and actions.
package com.bda.controller;

public class KeyEvent
{
	private final int mAction;
	private final int mKeyCode;

	KeyEvent(int action, int keyCode)
	{
		mAction = action;
		mKeyCode = keyCode;
	}

	public int getAction()
	{
		return mAction;
	}

	public int getKeyCode()
	{
		return mKeyCode;
	}
}
