// Stand-in for the Flurry analytics SDK: logs what it is sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static final int AGENT_VERSION = 1;

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "onStartSession: " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void setUseHttps(boolean useHttps) {
		Log.i(TAG, "setUseHttps: " + useHttps);
	}

	/**
	 * Always 1 in this stub, whatever SDK is present.
	 */
	public static int getAgentVersion() {
		Log.i(TAG, "getAgentVersion: " + AGENT_VERSION);
		return AGENT_VERSION;
	}

	public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		Log.i(TAG, "logEvent: " + eventId + " " + parameters + " timed " + timed);
	}

	public static void endTimedEvent(String eventId) {
		Log.i(TAG, "endTimedEvent: " + eventId);
	}
}
