package com.brilania.android.pushnotification.pushwoosh;

import android.content.Intent;
import android.util.Log;

import com.brilania.android.GameActivity;

/**
 * Hands the message that an intent carries to the game, which gives it to the engine on the next
 * frame.
 */
public class PushWooshMgr
{
	public static final String PUSH_MESSAGE = "PUSH_RECEIVE_EVENT";

	private final GameActivity activity;
	private final String appId;
	private final String senderId;

	public PushWooshMgr(GameActivity activity, String appId, String senderId)
	{
		this.activity = activity;
		this.appId = appId;
		this.senderId = senderId;
	}

	public void onCreate()
	{
		Log.i("PushWooshMgr", "onCreate appId: " + appId + " senderId: " + senderId);
		onNewIntent(activity.getIntent());
	}

	public void onNewIntent(Intent intent)
	{
		String message = intent == null ? null : intent.getStringExtra(PUSH_MESSAGE);
		if (message != null)
		{
			Log.i("PushWooshMgr", "message: " + message);
			GameActivity.pushMessage = message;
			intent.removeExtra(PUSH_MESSAGE);
		}
	}
}
