package com.brilania.android.social;

/**
 * The social calls that the game makes, served by the activity and by SocialManager.
 */
public interface SocialInterface
{
	void postAchievement(String achievementId);
	boolean postScore(String leaderboardId, int score);
	boolean isSignedIn();
	void signIn();
	boolean loadLeaderboard(String leaderboardId, int nb_scores);
	void showAchievements();
	void showLeaderboard(String _id);
	void showLeaderboards();
	void showDashboard();
}
