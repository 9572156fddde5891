package com.dorrono.android;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads pictures in the background and hands each to the listener on the UI thread. Pictures
 * already loaded are kept by URL until clearCache.
 */
public class FacebookImageLoader
{
	private final AsyncTaskInterface mListener;
	private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

	public FacebookImageLoader(AsyncTaskInterface listener)
	{
		mListener = listener;
	}

	public void clearCache()
	{
		synchronized (mCache)
		{
			mCache.clear();
		}
	}

	public void load(final String id, final String url)
	{
		new AsyncTask<Void, Void, Bitmap>()
		{
			@Override
			protected Bitmap doInBackground(Void... params)
			{
				synchronized (mCache)
				{
					if (mCache.containsKey(url))
						return mCache.get(url);
				}
				Bitmap bitmap = null;
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = connection.getInputStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
					connection.disconnect();
				}
				catch (Exception e)
				{
					Log.e("FacebookImageLoader", "failed to load " + url, e);
				}
				if (bitmap != null)
				{
					synchronized (mCache)
					{
						mCache.put(url, bitmap);
					}
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				mListener.onTaskCompleted(id, bitmap);
			}
		}.execute();
	}
}
