/*
 * Provides one process-wide social-gaming facade that reads its backend type from game properties
 * and hands achievement, score, sign-in, leaderboard and lifecycle calls to a delegate held in
 * socialInterface. Each forwarding method checks that delegate first, so with no delegate the
 * calls do nothing and isSignedIn and postScore return false. getInstance builds the single
 * instance lazily from the first Activity it receives.
 */
package com.brilania.android.social;

import android.app.Activity;
import android.content.Intent;

import com.brilania.ro1mobile.GameProperties;

public final class SocialManager
	implements
			SocialInterface,
			SocialActivityInterface
{

	public enum SocialType {GPGS, GC}

	private static SocialManager instance = null;

	private boolean enabled;
	private SocialType type;

	private SocialInterface socialInterface;

	private SocialManager(Activity activity)
	{
		GameProperties gameProperties = new GameProperties (activity);
		enabled = false;

		try
		{
			// The property is upper-cased so that "gc" or "Gc" both match GC; a name that matches
			// no constant makes valueOf throw, and the catch below then falls back to GPGS.
			type = SocialType.valueOf (gameProperties.getProperty ("social.type").toUpperCase());
		}
		catch (Exception e)
		{
			type = SocialType.GPGS; // fail-safe
		}

		if (enabled)
		{
			switch (type)
			{
			case GPGS:
				socialInterface = null;
				break;

			case GC:
				socialInterface = null;
				break;

			default:
				socialInterface = null;
			}
		}
		else
		{
			socialInterface = null;
		}
	}

	/**
	 * The Activity is used only when the instance is first created; later calls return the
	 * existing instance and ignore their argument. There is no synchronization, so two threads
	 * calling this together could each build an instance.
	 */
	public static SocialManager getInstance (Activity activity)
	{
		if (instance == null)
		{
			instance = new SocialManager (activity);
		}

		return instance;
	}

	public boolean isEnabled ()
	{
		return enabled;
	}

	public SocialType getSocialType ()
	{
		return type;
	}

	@Override
	public void postAchievement (String achievementId)
	{
		if (socialInterface != null)
			socialInterface.postAchievement (achievementId);
	}
	
	@Override
	public boolean postScore(String leaderboardId, int score) {
		// Returns false when there is no delegate; otherwise it returns the delegate's own result.
		return socialInterface != null ? socialInterface.postScore(leaderboardId, score) : false;
	}

	@Override
	public boolean isSignedIn ()
	{
		// Reports false, meaning not signed in, when there is no delegate.
		return socialInterface != null ? socialInterface.isSignedIn () : false;
	}

	@Override
	public void	signIn ()
	{
		if (socialInterface != null)
			socialInterface.signIn ();
	}


	@Override
	public boolean loadLeaderboard (String leaderboardId, int nb_scores)
	{
		if (socialInterface != null)
			socialInterface.loadLeaderboard(leaderboardId, nb_scores);
		
		// Returns true in every case, whether or not a delegate exists; any result from the
		// delegate is discarded.
		return true;
	}

	@Override
	public void	showAchievements ()
	{
		if (socialInterface != null)
			socialInterface.showAchievements();
	}

	@Override
	public void	showLeaderboards ()
	{
		if (socialInterface != null)
			socialInterface.showLeaderboards ();
	}

	@Override
	public void	showDashboard ()
	{
		if (socialInterface != null)
			socialInterface.showDashboard();
	}


	// -----------------------------------------------------------------------------------------
	// ------------------------------- Activity lifecycle forwarding ---------------------------
	// -----------------------------------------------------------------------------------------
	@Override
	public void onStart ()
	{
		// Lifecycle callbacks reach the delegate only if it also implements
		// SocialActivityInterface; instanceof is false for null, so the null test is covered by
		// the type test as well.
		if (socialInterface != null && socialInterface instanceof SocialActivityInterface)
			((SocialActivityInterface) socialInterface).onStart();
	}


	@Override
	public void onStop ()
	{
		if (socialInterface != null && socialInterface instanceof SocialActivityInterface)
			((SocialActivityInterface) socialInterface).onStop();
	}


	@Override
	public void onResume ()
	{
		if (socialInterface != null && socialInterface instanceof SocialActivityInterface)
			((SocialActivityInterface) socialInterface).onResume();
	}


	@Override
	public void onPause ()
	{
		if (socialInterface != null && socialInterface instanceof SocialActivityInterface)
			((SocialActivityInterface) socialInterface).onPause();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The request code, result code and Intent are passed through unchanged, so the delegate
		// must recognise its own request codes.
		if (socialInterface != null && socialInterface instanceof SocialActivityInterface)
			((SocialActivityInterface) socialInterface).onActivityResult (requestCode, resultCode, intent);
	}

	@Override
	public void showLeaderboard(String _id) {
		if (socialInterface != null)
			socialInterface.showLeaderboard(_id);
	}
}
