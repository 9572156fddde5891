package com.brilania.android.gl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Called on the GL thread by GLSurfaceViewWrapper.
 */
public interface Renderer
{
	boolean onDrawFrame(GL10 gl);
	void onSurfaceChanged(GL10 gl, int width, int height);
	void onSurfaceCreated(GL10 gl, EGLConfig config);
	void onSurfaceLost();
}
