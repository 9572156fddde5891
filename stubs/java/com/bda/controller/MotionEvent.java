// Stand-in for the Moga controller SDK (a device): a stick event, with Android's axis ids.
package com.bda.controller;

public class MotionEvent
{
	public static final int AXIS_X = 0;
	public static final int AXIS_Y = 1;
	public static final int AXIS_Z = 11;
	public static final int AXIS_RZ = 14;

	private final float mX;
	private final float mY;
	private final float mZ;
	private final float mRZ;

	MotionEvent(float x, float y, float z, float rz)
	{
		mX = x;
		mY = y;
		mZ = z;
		mRZ = rz;
	}

	public float getAxisValue(int axis)
	{
		switch (axis)
		{
			case AXIS_X:
				return mX;
			case AXIS_Y:
				return mY;
			case AXIS_Z:
				return mZ;
			case AXIS_RZ:
				return mRZ;
			default:
				return 0.f;
		}
	}
}
