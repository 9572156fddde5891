package com.brilania.android.stats;

import android.content.Context;

import com.brilania.android.stats.flurry.FlurryWrapper;

public abstract class GameBehaviourLogger
{
	public static GameBehaviourLogger createGameBehaviourLogger(Context context)
	{
		return new FlurryWrapper(context);
	}

	public abstract void startSession();

	public abstract void endSession();

	protected native void nativeSetupFlurry();
}
