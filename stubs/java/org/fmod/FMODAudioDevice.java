// Stand-in for the FMOD audio device (the engine's sound output); it only logs when it starts and stops.
package org.fmod;

import android.util.Log;

public class FMODAudioDevice
{
	public synchronized void start()
	{
		Log.i("FMOD", "start");
	}

	public synchronized void stop()
	{
		Log.i("FMOD", "stop");
	}
}
