/*
 * Holds only a package-visible logging tag constant.
 */
package com.brilania.android.social;

public class GameHelper {
	
	static final String TAG = "GameHelper";
	
}
