// Stand-in for the UMeng game analytics SDK: logs what it is sent.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Every method only writes one log line under the tag UMGameAgent; nothing is counted, kept or
 * uploaded, unlike UMeng's SDK, which records these calls as analytics events and reports them to
 * its servers.
 */
public class UMGameAgent {

	private static final String TAG = "UMGameAgent";

	public static void setDebugMode(boolean debug) {
		Log.i(TAG, "setDebugMode: " + debug);
	}

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void startLevel(String level) {
		Log.i(TAG, "startLevel: " + level);
	}

	public static void finishLevel(String level) {
		Log.i(TAG, "finishLevel: " + level);
	}

	public static void failLevel(String level) {
		Log.i(TAG, "failLevel: " + level);
	}

	public static void pay(double money, double coin, int source) {
		Log.i(TAG, "pay: " + money + " " + coin + " " + source);
	}

	public static void pay(double money, String item, int number, double price, int source) {
		Log.i(TAG, "pay: " + money + " " + item + " " + number + " " + price + " " + source);
	}

	public static void bonus(double coin, int trigger) {
		Log.i(TAG, "bonus: " + coin + " " + trigger);
	}

	public static void bonus(String item, int number, double price, int trigger) {
		Log.i(TAG, "bonus: " + item + " " + number + " " + price + " " + trigger);
	}

	public static void buy(String item, int number, double price) {
		Log.i(TAG, "buy: " + item + " " + number + " " + price);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.i(TAG, "onEvent: " + eventId + " " + map);
	}
}
