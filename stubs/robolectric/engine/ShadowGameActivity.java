// Stand-in for the native engine (libRO1Mobile, libfmodex): each native method of GameActivity logs its
// name and arguments under the tag "Engine" and answers as a running game would.
package engine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.brilania.android.GameActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric runs these methods in place of GameActivity's native ones, so no native library is
 * loaded, nothing passed in is kept by an engine, and each call only logs.
 */
@Implements(GameActivity.class)
public class ShadowGameActivity extends ShadowActivity {
	public static final String TAG = "Engine";

	/** Answers of the boolean calls; a test may set others. */
	public static boolean runAnswer = true;
	public static boolean backEnabled = true;
	public static boolean pressBackAnswer = false;
	public static boolean pushAnswer = true;

	static void call(String name, Object... args) {
		Log.i(TAG, name + "(" + TextUtils.join(", ", args) + ")");
	}

	@Implementation
	protected void nativeCreate(Activity activity) {
		call("nativeCreate", activity);
	}

	@Implementation
	protected void nativeDestroy() {
		call("nativeDestroy");
	}

	@Implementation
	protected void nativeStart() {
		call("nativeStart");
	}

	@Implementation
	protected void nativeStop() {
		call("nativeStop");
	}

	@Implementation
	protected void nativeResume() {
		call("nativeResume");
	}

	@Implementation
	protected void nativePause() {
		call("nativePause");
	}

	@Implementation
	protected void nativeSetAssetManager(AssetManager assetManager) {
		call("nativeSetAssetManager", assetManager);
	}

	@Implementation
	protected void nativeSetWidth(int width) {
		call("nativeSetWidth", width);
	}

	@Implementation
	protected void nativeSetHeight(int height) {
		call("nativeSetHeight", height);
	}

	@Implementation
	protected void nativeSetLanguage(String language) {
		call("nativeSetLanguage", language);
	}

	@Implementation
	protected void nativeSetRootDirectory(String dir) {
		call("nativeSetRootDirectory", dir);
	}

	@Implementation
	protected void nativeSetPersistenceRootDirectory(String dir) {
		call("nativeSetPersistenceRootDirectory", dir);
	}

	@Implementation
	protected void nativeSetWriteTempRootDirectory(String dir) {
		call("nativeSetWriteTempRootDirectory", dir);
	}

	@Implementation
	protected void nativeSetBrowseDirectory(String dir) {
		call("nativeSetBrowseDirectory", dir);
	}

	@Implementation
	protected void nativeOnWindowFocusChanged(boolean hasFocus) {
		call("nativeOnWindowFocusChanged", hasFocus);
	}

	@Implementation
	protected void nativeEnableMoreRaymanButton(boolean enable) {
		call("nativeEnableMoreRaymanButton", enable);
	}

	@Implementation
	protected void nativeEnableOfflineGallery(boolean enable) {
		call("nativeEnableOfflineGallery", enable);
	}

	@Implementation
	protected void nativeEnableGalleryAsWallpaper(boolean enable) {
		call("nativeEnableGalleryAsWallpaper", enable);
	}

	@Implementation
	protected void nativeEnableProxy(boolean enable, String proxyUrl) {
		call("nativeEnableProxy", enable, proxyUrl);
	}

	@Implementation
	protected void nativeEnableSkins(boolean enable) {
		call("nativeEnableSkins", enable);
	}

	@Implementation
	protected void nativeEnableSkinsInAppPurchase(boolean enable) {
		call("nativeEnableSkinsInAppPurchase", enable);
	}

	@Implementation
	protected void nativeEnableSocialNetwork(boolean _enabled) {
		call("nativeEnableSocialNetwork", _enabled);
	}

	@Implementation
	protected void nativeSocialOnSignInSuccess() {
		call("nativeSocialOnSignInSuccess");
	}

	@Implementation
	protected void nativeSocialOnSignInFail() {
		call("nativeSocialOnSignInFail");
	}

	@Implementation
	protected void nativeSocialSetScore(String _leaderboard_id, int _platform, String _player_name, String _player_id, int _score, int _index) {
		call("nativeSocialSetScore", _leaderboard_id, _platform, _player_name, _player_id, _score, _index);
	}

	@Implementation
	protected void nativeSetSocialType(int _social_type) {
		call("nativeSetSocialType", _social_type);
	}

	@Implementation
	protected void nativeSetPlayerName(String _name) {
		call("nativeSetPlayerName", _name);
	}

	@Implementation
	protected void nativeKeyDown(int keyCode) {
		call("nativeKeyDown", keyCode);
	}

	@Implementation
	protected void nativeKeyUp(int keyCode) {
		call("nativeKeyUp", keyCode);
	}

	@Implementation
	protected void nativeTouchScrStart(int x, int y, int f, long time) {
		call("nativeTouchScrStart", x, y, f, time);
	}

	@Implementation
	protected void nativeTouchScrMove(int oldx, int oldy, int curx, int cury, int f, long time) {
		call("nativeTouchScrMove", oldx, oldy, curx, cury, f, time);
	}

	@Implementation
	protected void nativeTouchScrEnd(int x, int y, int f) {
		call("nativeTouchScrEnd", x, y, f);
	}

	@Implementation
	protected void nativeSetMouseXY(int x, int y) {
		call("nativeSetMouseXY", x, y);
	}

	@Implementation
	protected void nativeSetMousePressed(boolean bPressed) {
		call("nativeSetMousePressed", bPressed);
	}

	@Implementation
	protected void nativeUpdateSize() {
		call("nativeUpdateSize");
	}

	@Implementation
	protected boolean nativePressBack() {
		call("nativePressBack");
		return pressBackAnswer;
	}

	@Implementation
	protected void nativePressMenu() {
		call("nativePressMenu");
	}

	@Implementation
	protected void nativePressKey(int gameController_key) {
		call("nativePressKey", gameController_key);
	}

	@Implementation
	protected void nativeReleaseKey(int gameController_key) {
		call("nativeReleaseKey", gameController_key);
	}

	/**
	 * Returns whatever runAnswer holds rather than an engine's result; Host.newProcess sets it
	 * back to true.
	 */
	@Implementation
	protected boolean nativeRun() {
		call("nativeRun");
		return runAnswer;
	}

	@Implementation
	protected void nativeMusicStopStart(boolean stop) {
		call("nativeMusicStopStart", stop);
	}

	@Implementation
	protected boolean nativeNotifyPushNotification(String msg) {
		call("nativeNotifyPushNotification", msg);
		return pushAnswer;
	}

	@Implementation
	protected void nativeOnFBBitmapLoaded(String playerId) {
		call("nativeOnFBBitmapLoaded", playerId);
	}

	@Implementation
	protected boolean nativeIsBackEnabled() {
		call("nativeIsBackEnabled");
		return backEnabled;
	}

	@Implementation
	protected void nativeSetGoogleStreamingBoxMode(boolean is) {
		call("nativeSetGoogleStreamingBoxMode", is);
	}

	@Implementation
	protected void nativeSetAmazonStreamingBoxMode(boolean is) {
		call("nativeSetAmazonStreamingBoxMode", is);
	}

	@Implementation
	protected void nativeReloadTextures() {
		call("nativeReloadTextures");
	}

	/**
	 * Shadowed as a static, so calls to GameActivity.onPaymentResult end here and only log.
	 */
	@Implementation
	protected static void onPaymentResult(int result, int amount, String msg) {
		call("onPaymentResult", result, amount, msg);
	}

	@Implementation
	protected void nativeFisbookActionDone(int _request_id, boolean _status) {
		call("nativeFisbookActionDone", _request_id, _status);
	}

	@Implementation
	protected void nativeSetKindleFireMode(boolean ison) {
		call("nativeSetKindleFireMode", ison);
	}

	@Implementation
	protected void nativeSetNOOKMode(boolean ison) {
		call("nativeSetNOOKMode", ison);
	}

	@Implementation
	protected void nativeSetPadAxisValues(int controller, float x, float y) {
		call("nativeSetPadAxisValues", controller, x, y);
	}

	@Implementation
	protected void nativeOnActivityResult(int requestCode, int resultCode, Intent data) {
		call("nativeOnActivityResult", requestCode, resultCode, data);
	}
}
