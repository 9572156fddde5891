package com.brilania.android.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wraps a GLSurfaceView whose renderer calls the game's Renderer on the GL thread.
 */
public class GLSurfaceViewWrapper
{
	private final GLSurfaceView view;

	public GLSurfaceViewWrapper(Context context, final Renderer renderer)
	{
		view = new GLSurfaceView(context)
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder)
			{
				renderer.onSurfaceLost();
				super.surfaceDestroyed(holder);
			}
		};
		view.setRenderer(new GLSurfaceView.Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
				renderer.onSurfaceCreated(gl, config);
			}

			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
				renderer.onSurfaceChanged(gl, width, height);
			}

			public void onDrawFrame(GL10 gl)
			{
				renderer.onDrawFrame(gl);
			}
		});
	}

	public View getView()
	{
		return view;
	}

	public void queueEvent(Runnable r)
	{
		view.queueEvent(r);
	}

	public void onResume()
	{
		view.onResume();
	}

	public void onPause()
	{
		view.onPause();
	}
}
