/*
 * Holds a single public boolean flag that starts out false.
 */
package com.brilania.android.stats;

public class MyAdListener {

	public boolean receiv_ads = false;
	
}
