// Stand-in for the Moga controller SDK (a device): the listener the controller hands its events to.
package com.bda.controller;

public interface ControllerListener
{
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
