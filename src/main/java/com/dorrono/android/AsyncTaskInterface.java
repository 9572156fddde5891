package com.dorrono.android;

import android.graphics.Bitmap;

public interface AsyncTaskInterface
{
	/**
	 * Called on the UI thread; the bitmap is null when the image could not be loaded.
	 */
	void onTaskCompleted(String id, Bitmap bitmap);
}
