// Stand-in for the Amazon game controller SDK (a device); init only logs.
package com.amazon.device.gamecontroller;

import android.content.Context;
import android.util.Log;

public class GameController
{
	public static void init(Context context)
	{
		Log.i("GameController", "init " + context);
	}
}
