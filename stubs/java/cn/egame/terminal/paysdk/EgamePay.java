// Stand-in for China Telecom's Egame billing SDK: answers unpaid unless a test sets the answer.
package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class EgamePay {

	private static final String TAG = "EgamePay";

	public static final int RESULT_PAID = 0;
	public static final int RESULT_FAILED = 1;
	public static final int RESULT_CANCELLED = 2;

	/** Error code given to payFailed. */
	public static final int ERROR_NOT_PAID = -1;

	/** Answer of the next pay; it goes back to RESULT_FAILED once given. */
	public static int nextResult = RESULT_FAILED;
	/** toolsAlias of the last pay. */
	public static String lastCode;

	public static void init(Activity activity) {
		Log.i(TAG, "init");
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		lastCode = params.get("toolsAlias");
		int result = nextResult;
		nextResult = RESULT_FAILED;
		Log.i(TAG, "pay: " + params + " result " + result);
		if (result == RESULT_PAID) {
			listener.paySuccess(params);
		} else if (result == RESULT_CANCELLED) {
			listener.payCancel(params);
		} else {
			listener.payFailed(params, ERROR_NOT_PAID);
		}
	}
}
