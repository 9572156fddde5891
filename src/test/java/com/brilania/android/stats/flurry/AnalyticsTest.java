/*
 * Checks how the game's behaviour logger splits engine events between Flurry and UMeng, read back
 * from the FlurryAgent and UMGameAgent log tags. The logger is taken from the started activity by
 * reflection, and event builds the parallel key and value arrays the engine sends. Tests cover the
 * Flurry session's link to activity start and stop, level and purchase events mapped to UMeng
 * calls, and the pack-to-currency table. They also cover timed events, UMeng pause and resume, the
 * device-info JSON fallbacks, the carrier as purchase source and events dropped outside a session
 * or with bad arrays.
 */
package com.brilania.android.stats.flurry;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.brilania.ro1mobile.RO1GameActivity;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import support.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	private ActivityController<RO1GameActivity> c;
	private FlurryWrapper logger;

	@Before
	public void start() throws Exception {
		c = Host.startGame();
		// The field is private, so it is read by reflection.
		logger = ReflectionHelpers.getField(c.get(), "gameBehaviourLogger");
	}

	private static List<String> log(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList();
	}

	private static List<String> flurry() {
		return log("FlurryAgent");
	}

	private static List<String> umeng() {
		return log("UMGameAgent");
	}

	// Keys and values alternate, as the engine sends them in two arrays.
	private void event(String id, String... kv) {
		// An odd count drops the last argument: three arguments give one pair.
		String[] keys = new String[kv.length / 2], values = new String[kv.length / 2];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = kv[2 * i];
			values[i] = kv[2 * i + 1];
		}
		ShadowLog.clear();
		// The final false asks for an untimed event.
		logger.logEvent(id, keys, values, false);
	}

	private long count(String msg) {
		return flurry().stream().filter(msg::equals).count();
	}

	@Test
	public void activityStartAndStopOpenAndCloseOneFlurrySession() {
		// Starting the activity opens the session once; a second startSession logs no new start,
		// while starting the activity again after a stop does.
		assertEquals(1, count("onStartSession: YOUR_FLURRY_API_KEY"));
		logger.startSession();
		assertEquals(1, count("onStartSession: YOUR_FLURRY_API_KEY"));
		c.pause().stop();
		logger.endSession();
		assertEquals(1, count("onEndSession"));
		c.start();
		assertEquals(2, count("onStartSession: YOUR_FLURRY_API_KEY"));
	}

	@Test
	public void levelStartGoesToUMengOnly() {
		event("LEVEL_START", "PlayMode", "Normal", "LevelID", "3");
		assertEquals(List.of(), flurry());
		// The level name joins PlayMode and LevelID with an underscore, here Normal_3, and comes
		// before the plain event.
		assertEquals("startLevel: Normal_3", umeng().get(0));
		assertTrue(umeng().get(1).startsWith("onEvent: LEVEL_START"));
	}

	@Test
	public void levelEventsGoToUMengAndFlurry() {
		// Each row is an event id and the UMeng call expected before the plain onEvent, or null
		// when only onEvent is logged; every row also goes to Flurry. The buy line holds the item,
		// a count of 1 and the soft currency as a float.
		String[][] cases = {{"4_LEVEL_STOP", "finishLevel: Normal_3"}, {"23_PLAYER_DEATH", "failLevel: Normal_3"},
				{"9_SECONDARY_STORE_PURCHASE", "buy: Hat 1 250.0"}, {"12_OTHER", null}};
		for (String[] e : cases) {
			event(e[0], "LevelID", "3", "PlayMode", "Normal", "ItemID", "Hat", "SoftCurrencyValue", "250");
			assertTrue(flurry().get(0).startsWith("logEvent: " + e[0] + " {"));
			List<String> um = umeng();
			assertEquals(e[1] == null ? 1 : 2, um.size());
			if (e[1] != null)
				assertEquals(e[1], um.get(0));
			assertTrue(um.get(um.size() - 1).startsWith("onEvent: " + e[0] + " {"));
		}
	}

	@Test
	public void confirmedPurchaseGivesPackPay() {
		// For the lum packs and the quick bundle the pay line carries money spent and a currency
		// amount, so PackLums-2 gives 4.0 and 8000.0; the other packs carry the pack name, 1 and
		// 0.0. Each is followed by exactly one more UMeng line.
		String[][] packs = {{"Bundle-Quick", "pay: 4.0 1000.0 "}, {"PackLums-1", "pay: 4.0 2000.0 "},
				{"PackLums-2", "pay: 4.0 8000.0 "}, {"PackLums-3", "pay: 4.0 36000.0 "}, {"PackLums-4", "pay: 4.0 80000.0 "},
				{"Gadget-Heart", "pay: 4.0 Gadget-Heart 1 0.0 "}, {"PermanentGadget-X", "pay: 4.0 PermanentGadget-X 1 0.0 "},
				{"Coustume-Y", "pay: 4.0 Coustume-Y 1 0.0 "}, {"Unlock-AllLevels", "pay: 4.0 Unlock-AllLevels 1 0.0 "}};
		for (String[] p : packs) {
			event("7_IAP", "StoreAction", "Confirm", "PackID", p[0], "MoneySpent", "4");
			assertTrue(p[0], umeng().get(0).startsWith(p[1]));
			assertEquals(2, umeng().size());
		}
		event("7_IAP", "StoreAction", "Confirm", "PackID", "Bundle-NewPlayer", "MoneySpent", "4");
		assertTrue(umeng().get(0).startsWith("pay: 4.0 Bundle-NewPlayer 1 0.0 "));
		// The new-player bundle also logs five bonus lines, 8000 currency and four gadgets, each
		// ending in 2.
		assertEquals(List.of("bonus: 8000.0 2", "bonus: Gadget-Phoenix 1 0.0 2", "bonus: Gadget-Heart 1 0.0 2",
				"bonus: Gadget-Hint 1 0.0 2", "bonus: Gadget-Magnet 1 0.0 2"), umeng().subList(1, 6));
		event("7_IAP", "StoreAction", "Confirm", "PackID", "Other", "MoneySpent", "4");
		// An unknown pack gets only the plain event.
		assertTrue(umeng().get(0).startsWith("onEvent: 7_IAP"));
	}

	@Test
	public void purchaseWithoutConfirmIsDroppedByUMeng() {
		event("7_IAP", "StoreAction", "Open", "PackID", "PackLums-2", "MoneySpent", "4");
		// A store action other than Confirm reaches Flurry but not UMeng; with no store action at
		// all the purchase is still paid.
		assertEquals(List.of(), umeng());
		assertEquals(1, flurry().size());
		event("7_IAP", "PackID", "PackLums-2", "MoneySpent", "4");
		assertTrue(umeng().get(0).startsWith("pay: 4.0 8000.0 "));
	}

	@Test
	public void timedEventEnds() {
		ShadowLog.clear();
		// A timed event is logged with timed true and closed by endTimedEvent under the same id.
		logger.logEvent("8_STORE", new String[0], new String[0], true);
		logger.endTimedEvent("8_STORE");
		assertEquals(List.of("logEvent: 8_STORE {} timed true", "endTimedEvent: 8_STORE"), flurry());
	}

	@Test
	public void umengPausesAndResumesWithActivity() {
		ShadowLog.clear();
		c.pause();
		c.resume();
		assertEquals(List.of("onPause", "onResume"), umeng());
	}

	@Test
	public void deviceInfoFallsBackFromDeviceIdToMacToAndroidId() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		// With a device id set, the id wins and the MAC is reported as well.
		assertDeviceInfo("aa:bb:cc:dd:ee:ff", "860000000000001");
		shadowOf(tm).setDeviceId(null);
		// Without a device id, the MAC is used as the id.
		assertDeviceInfo("aa:bb:cc:dd:ee:ff", "aa:bb:cc:dd:ee:ff");
		shadowOf(wifi.getConnectionInfo()).setMacAddress(null);
		// Without either, ANDROID_ID becomes the id; optString gives an empty string whether mac
		// is missing or empty.
		assertDeviceInfo("", "a1b2c3");
	}

	private static void assertDeviceInfo(String mac, String deviceId) throws Exception {
		JSONObject json = new JSONObject(UMengTracker.getDeviceInfo(RuntimeEnvironment.getApplication()));
		assertEquals(mac, json.optString("mac"));
		assertEquals(deviceId, json.getString("device_id"));
	}

	@Test
	public void carrierIsPurchaseSource() {
		shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460011234567890");
		// The pay call records the carrier from the subscriber id, and the later confirmed
		// purchase reports it as the last field, 6.
		c.get().pay(0, "gems");
		event("7_IAP", "StoreAction", "Confirm", "PackID", "PackLums-1", "MoneySpent", "6");
		assertEquals("pay: 6.0 2000.0 6", umeng().get(0));
	}

	@Test
	public void eventsAreDroppedOutsideSessionOrWithUnevenParams() {
		ShadowLog.clear();
		// A key array longer than its value array, and null arrays, are both ignored even inside a
		// session.
		logger.logEvent("4_LEVEL_STOP", new String[] {"LevelID"}, new String[0], false);
		logger.logEvent("4_LEVEL_STOP", null, null, false);
		assertEquals(List.of(), flurry());
		assertEquals(List.of(), umeng());
		// After stop the session is closed, so events and endTimedEvent log nothing.
		c.pause().stop();
		event("4_LEVEL_STOP", "LevelID", "3");
		logger.endTimedEvent("8_STORE");
		assertEquals(List.of(), flurry());
		assertEquals(List.of(), umeng());
	}
}
