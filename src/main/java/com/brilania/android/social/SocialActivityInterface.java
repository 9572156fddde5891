package com.brilania.android.social;

import android.content.Intent;

/**
 * Activity lifecycle calls that a social backend follows.
 */
public interface SocialActivityInterface
{
	void onStart();
	void onStop();
	void onResume();
	void onPause();
	void onActivityResult(int requestCode, int resultCode, Intent intent);
}
