// Stand-in for China Mobile's (CMCC) game billing SDK: answers unpaid unless a test sets the answer.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class GameInterface {

	private static final String TAG = "GameInterface";

	public static final String MORE_GAMES_URL = "http://moregames.example/";

	public static final int RESULT_PAID = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_CANCELLED = 3;

	/** Answer of the next doBilling; it goes back to RESULT_FAILED once given. */
	public static int nextResult = RESULT_FAILED;
	/** Billing code of the last doBilling. */
	public static String lastCode;
	/** The player's music setting. */
	public static boolean musicEnabled = true;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();
		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp");
	}

	/**
	 * In this stub useSms, repeated and cpParam are ignored, and the callback runs before
	 * doBilling returns, with null as its third argument.
	 */
	public static void doBilling(Activity activity, boolean useSms, boolean repeated, String billingIndex, String cpParam, IPayCallback callback) {
		lastCode = billingIndex;
		int result = nextResult;
		nextResult = RESULT_FAILED;
		Log.i(TAG, "doBilling: " + billingIndex + " result " + result);
		callback.onResult(result, billingIndex, null);
	}

	public static void exit(Activity activity, final GameExitCallback callback) {
		Log.i(TAG, "exit");
		new AlertDialog.Builder(activity)
			.setMessage("Exit the game?")
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "exit confirmed");
					callback.onConfirmExit();
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.i(TAG, "exit cancelled");
					callback.onCancelExit();
				}
			})
			.show();
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "viewMoreGames: " + MORE_GAMES_URL);
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MORE_GAMES_URL)));
	}

	public static boolean isMusicEnabled() {
		Log.i(TAG, "isMusicEnabled: " + musicEnabled);
		return musicEnabled;
	}
}
