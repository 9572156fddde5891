/*
 * Holds a request code, a GameHelper reference and a static Activity shared across the package.
 */
package com.brilania.android.social;

import android.app.Activity;

final public class GooglePlayGameServices {
	private final String DEBUG_TAG = "GPGS";
	final private int REQ_CODE = 4096;// 1024*4

	private GameHelper gameHelper;
	static Activity activity;
	
}
