/*
 * Checks how the activity's pay call picks a billing SDK from the SIM subscriber id, which billing
 * code it hands that SDK, and how each SDK answer reaches the engine as an onPaymentResult call.
 * Each test sets a subscriber id on the shadowed TelephonyManager and primes a static nextResult
 * or nextFlag on an SDK class. It then calls pay and compares the engine calls and the SDK's
 * recorded lastCode. Other tests cover refusals with a toast, the quick bundle offer, mute state,
 * the exit dialog, the more-games link and SDK pause and resume.
 */
package com.brilania.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.brilania.ro1mobile.RO1GameActivity;
import com.calranor.rayman.fiestarun.cn.R;
import com.unicom.dcLoader.Utils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import support.Host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MultiPayTest {
	private ActivityController<RO1GameActivity> c;
	private RO1GameActivity a;

	@Before
	public void start() throws Exception {
		c = Host.startGame();
		a = c.get();
		// The lastCode fields are static and survive between tests, so they are cleared here; a
		// null at the end of a test then shows that SDK was never asked to pay.
		GameInterface.lastCode = EgamePay.lastCode = Utils.lastCode = null;
	}

	private void sim(String imsi) {
		// A null id stands for a phone without a SIM.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(imsi);
	}

	private List<String> pay(int index, String sku) {
		// The log is cleared first so the engine calls returned cover only this payment.
		ShadowLog.clear();
		a.pay(index, sku);
		Host.idle();
		return Host.engine();
	}

	// Music stopped around the SDK's dialog, then the SDK's answer to the engine as the given result.
	private void pays(int index, String sku, int result) {
		assertEquals(List.of("nativeMusicStopStart(false)", "nativeMusicStopStart(true)",
				"onPaymentResult(2, " + result + ", " + sku + ")"), pay(index, sku));
	}

	@Test
	public void chinaMobilePaysWithItsCodeAndMapsEachAnswer() {
		sim("460001234567890");
		// Each row is an SDK answer and the result the engine must get; the unknown answer 9
		// counts as a cancel (3) here, while the next carrier counts it as a failure (2).
		for (int[] r : new int[][] {{GameInterface.RESULT_PAID, 0}, {GameInterface.RESULT_FAILED, 2},
				{GameInterface.RESULT_CANCELLED, 3}, {9, 3}}) {
			GameInterface.nextResult = r[0];
			// The sku changes per row so each result line can be told apart.
			pays(4, "sku" + r[0], r[1]);
			assertEquals("005", GameInterface.lastCode);
		}
	}

	@Test
	public void unicomPaysWithItsCodeAndMapsEachAnswer() {
		sim("460011234567890");
		for (int[] r : new int[][] {{Utils.FLAG_PAID, 0}, {Utils.FLAG_FAILED, 2}, {Utils.FLAG_CANCELLED, 3}, {9, 2}}) {
			Utils.nextFlag = r[0];
			pays(19, "sku" + r[0], r[1]);
			assertEquals("020", Utils.lastCode);
		}
		// Only the carrier's own SDK is asked; the first carrier's SDK keeps its cleared code.
		assertNull(GameInterface.lastCode);
	}

	@Test
	public void telecomPaysWithItsCodeAndMapsEachAnswer() {
		sim("460031234567890");
		for (int[] r : new int[][] {{EgamePay.RESULT_PAID, 0}, {EgamePay.RESULT_FAILED, 2}, {EgamePay.RESULT_CANCELLED, 3}}) {
			EgamePay.nextResult = r[0];
			pays(2, "sku" + r[0], r[1]);
			assertEquals("5120159", EgamePay.lastCode);
		}
		assertNull(GameInterface.lastCode);
	}

	@Test
	public void unknownCarrierOrNoSimIsRefusedWithMessage() {
		// A subscriber id outside the known prefixes and a missing one are refused the same way:
		// one failure result, no music stop and the no-SIM toast.
		for (String imsi : new String[] {"310260123456789", null}) {
			sim(imsi);
			// Toasts are reset on each pass so the latest toast comes from this payment.
			ShadowToast.reset();
			assertEquals(List.of("onPaymentResult(2, 2, gems)"), pay(0, "gems"));
			assertEquals(a.getString(R.string.no_sim_card), ShadowToast.getTextOfLatestToast());
		}
		assertNull(GameInterface.lastCode);
		assertNull(Utils.lastCode);
		assertNull(EgamePay.lastCode);
	}

	@Test
	public void telecomHasNoCodeForIndexOne() {
		sim("460031234567890");
		// This carrier has no code for index 1, so the payment fails with a different toast and
		// never reaches the SDK.
		assertEquals(List.of("onPaymentResult(2, 2, gems)"), pay(1, "gems"));
		assertEquals(a.getString(R.string.no_billing_code), ShadowToast.getTextOfLatestToast());
		assertNull(EgamePay.lastCode);
	}

	@Test
	public void indexOutOfRangeGivesNoResult() {
		sim("460001234567890");
		// Indices below 0 or above 19 (19 is paid in the second carrier test) give no engine call
		// at all, not even a failure.
		assertEquals(List.of(), pay(-1, "gems"));
		assertEquals(List.of(), pay(20, "gems"));
		assertNull(GameInterface.lastCode);
	}

	@Test
	public void quickBundleIsNeverOfferedOnTelecom() {
		boolean shown = false;
		sim("460001234567890");
		// The answer need not be true on every call, so 200 calls are made: at least one must be
		// true for the first carrier, and every one false for the third.
		for (int i = 0; i < 200; i++)
			shown |= a.canShowQuickBundle();
		assertTrue(shown);
		sim("460031234567890");
		for (int i = 0; i < 200; i++)
			assertFalse(a.canShowQuickBundle());
	}

	@Test
	public void mutedFollowsMusicSetting() {
		assertFalse(a.isMuted());
		GameInterface.musicEnabled = false;
		// musicEnabled is static, so it is put back in finally even when the assertion fails.
		try {
			assertTrue(a.isMuted());
		} finally {
			GameInterface.musicEnabled = true;
		}
	}

	@Test
	public void exitGameAsksAndOnlyYesQuits() throws Exception {
		// exitGame runs through the GL-thread helper; the negative button leaves the activity
		// running and only the positive one finishes it.
		Host.onGlThread(a::exitGame);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertFalse(a.isFinishing());
		Host.onGlThread(a::exitGame);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void moreGameOpensCarriersMoreGames() {
		a.moreGame();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, next.getAction());
		assertEquals(GameInterface.MORE_GAMES_URL, next.getDataString());
	}

	@Test
	public void billingSdksPauseAndResumeWithActivity() {
		ShadowLog.clear();
		c.pause();
		c.resume();
		// Both SDKs must log exactly one pause and then one resume under their own tags.
		for (String tag : new String[] {"EgameAgent", "Unipay"})
			assertEquals(List.of("onPause", "onResume"), ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).toList());
	}

	@Test
	public void carrierPrefixes() {
		// Each pair is a subscriber id prefix and the carrier number getCarrier must return; the
		// prefix is the assertion message so a failure names it.
		String[][] prefixes = {{"46002", "5"}, {"46007", "5"}, {"46006", "6"}, {"46005", "7"}, {"46008", "2"}};
		for (String[] p : prefixes) {
			sim(p[0] + "1234567890");
			assertEquals(p[0], Integer.parseInt(p[1]), MultiPay.getCarrier());
		}
	}
}
