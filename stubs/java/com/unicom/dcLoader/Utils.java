// Stand-in for China Unicom's billing SDK (Unipay): answers unpaid unless a test sets the answer.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {

	private static final String TAG = "Unipay";

	public static final int FLAG_PAID = 1;
	public static final int FLAG_FAILED = 2;
	public static final int FLAG_CANCELLED = 3;

	/** Flag of the next pay; it goes back to FLAG_FAILED once given. */
	public static int nextFlag = FLAG_FAILED;
	/** Billing code of the last pay. */
	public static String lastCode;

	private static final Utils instance = new Utils();

	public interface UnipayPayResultListener {
		void PayResult(String paycode, int flag, int leftday, String error);
	}

	public static Utils getInstances() {
		return instance;
	}

	public void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public void pay(Context context, String paycode, UnipayPayResultListener listener) {
		lastCode = paycode;
		int flag = nextFlag;
		nextFlag = FLAG_FAILED;
		Log.i(TAG, "pay: " + paycode + " flag " + flag);
		listener.PayResult(paycode, flag, 0, "");
	}
}
