/*
 * Routes in-game purchases to one of three carrier billing SDKs, chosen from the SIM's IMSI, and
 * reports each outcome through GameActivity.onPaymentResult. init stores the activity that every
 * other method uses, so it must run first. pay records the request id and re-detects the carrier
 * through catchCarrier, which reads the primary SIM and then probes second-slot APIs for MTK,
 * Spread and Qualcomm phones. It then dispatches to cmccPay, unicomPay or egamePay. Each of these
 * looks up a per-product code by index, pauses game music and starts its SDK on the UI thread; the
 * callbacks restart music and map SDK results to completed, failed or canceled.
 */
package com.brilania.android;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.brilania.android.stats.flurry.UMengTracker;
import com.calranor.rayman.fiestarun.cn.R;
import com.unicom.dcLoader.Utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MultiPay {
	
	public static final int CARRIER_UNKNOWN = 2;
	public static final int CARRIER_MOBILE = 5;
	public static final int CARRIER_UNICOM = 6;
	public static final int CARRIER_TELCOM = 7;
	
	/**
	 * Shared by all pending callbacks: they report whatever id is stored when they fire, so a
	 * second pay call before the first completes changes the id the first one reports.
	 */
	static String buyProductRequestId;
	static String TAG = "MultiPay";
	static GameActivity activity;
	
	public static int carrier;
	/**
	 * Set only from a non-empty subscriber id just before carrierSwitch runs; the probes overwrite
	 * it with the second slot's value.
	 */
	private static String imsi;
		
	/**
	 * The first argument of every onPaymentResult call; the three values below are the second
	 * argument.
	 */
	private static final int MSDK_ENDED = 2;
	private static final int MSDK_TS_COMPLETED = 0x0;
	private static final int MSDK_TS_FAILED = 0x2;
	private static final int MSDK_TS_CANCELED = 0x03;
	
	/**
	 * Exclusive bound for the product index that pay accepts, matching the 20 rows of each billing
	 * table (valid indices 0 to 19).
	 */
	private static final int MAX_PRODUCT_INDEX = 20;
	
	/**
	 * Each row is {billing code, price}, and the row index is the product index. The price column
	 * is read only by getPrice.
	 */
	private static String[][] unicomBillingCode = { 
    	{"001", "6"},
    	{"002", "0.1"},
    	{"003", "2"},
    	{"004", "6"},
    	{"005", "18"},
    	{"006", "28"},
    	{"007", "1"},
    	{"008", "1"},
    	{"009", "1"},
    	{"010", "1"},
    	{"011", "18"},
    	{"012", "18"},
    	{"013", "12"},
    	{"014", "12"},
    	{"015", "6"},
    	{"016", "28"},
    	{"017", "2"},
    	{"018", "12"},
    	{"019", "28"},
    	{"020", "1"},
    };
	
	private static String[][] egameBillingCode = { 
    	{"5120158", "6"},
    	{"0", "0.1"},
    	{"5120159", "2"},
    	{"5120160", "6"},
    	{"5120161", "18"},
    	{"5120162", "28"},
    	{"5120163", "1"},
    	{"5120164", "1"},
    	{"5120165", "1"},
    	{"5120166", "1"},
    	{"5120167", "18"},
    	{"5120168", "18"},
    	{"5120169", "12"},
    	{"5120170", "12"},
    	{"5120171", "6"},
    	{"5120172", "28"},
    	{"5120173", "2"},
    	{"5120174", "12"},
    	{"5120175", "28"},
    	{"5127249", "1"},
    };
	
	private static String[][] cmccBillingCode = { 
    	{"001", "6"},
    	{"002", "0.1"},
    	{"003", "2"},
    	{"004", "6"},
    	{"005", "18"},
    	{"006", "28"},
    	{"007", "1"},
    	{"008", "1"},
    	{"009", "1"},
    	{"010", "1"},
    	{"011", "18"},
    	{"012", "18"},
    	{"013", "12"},
    	{"014", "12"},
    	{"015", "6"},
    	{"016", "28"},
    	{"017", "2"},
    	{"018", "12"},
    	{"019", "28"},
    	{"020", "1"},
    };
	
	private static String[][] defaultBillingCode = { 
    	{"001", "6"},
    	{"002", "0.1"},
    	{"003", "2"},
    	{"004", "6"},
    	{"005", "18"},
    	{"006", "28"},
    	{"007", "1"},
    	{"008", "1"},
    	{"009", "1"},
    	{"010", "1"},
    	{"011", "18"},
    	{"012", "18"},
    	{"013", "12"},
    	{"014", "12"},
    	{"015", "6"},
    	{"016", "28"},
    	{"017", "2"},
    	{"018", "12"},
    	{"019", "28"},
    	{"020", "1"},
    };
	
	/**
	 * Shows a long, centred toast on the UI thread, so it can be called from any thread. Besides
	 * the no-SIM case, pay uses it for the no-billing-code message.
	 */
	public static void alarmNoSimCard(final String alarm) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast toast = Toast.makeText(activity.getApplicationContext(), alarm, Toast.LENGTH_LONG);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
			}
		});
	}

	/**
	 * Probes the second SIM slot on MTK dual-SIM builds through reflection on the internal Phone
	 * class and a hidden TelephonyManager method. It returns true only if a non-empty IMSI was
	 * read, in which case carrierSwitch has already updated carrier. Any reflection failure, such
	 * as the class or method being absent, returns false.
	 */
	public static boolean isMtkSim2() {
		boolean isMtkSys = true;
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			Class<?> c = Class.forName("com.android.internal.telephony.Phone");
			Field fields2 = c.getField("GEMINI_SIM_2");
			fields2.setAccessible(true);
			int simId_2 = (Integer) fields2.get(null);

			Method m = TelephonyManager.class.getDeclaredMethod("getSubscriberIdGemini", int.class);
			String imsi_2 = (String) m.invoke(tm, simId_2);
			
			
			if (imsi_2 != null && imsi_2.length() > 0) {
				imsi = imsi_2;
				carrierSwitch();
			} else {
				isMtkSys = false;
			}
		} catch (Exception e) {
			isMtkSys = false;
			Log.d(TAG,"exception is "+ e.getMessage());
		}
		return isMtkSys;
	}
	
	/**
	 * Spread variant: PhoneFactory.getServiceName(TELEPHONY_SERVICE, 1) names the telephony
	 * service for slot 1. It is invoked as a static method, so the receiver passed is ignored. If
	 * that service is missing, the resulting null manager throws inside the try and the method
	 * returns false.
	 */
	private static boolean isSpreadSim2()
	{
		boolean isSpreadSys = true;
		
		try {
			Class<?> c = Class.forName("com.android.internal.telephony.PhoneFactory");

			Method m = c.getMethod("getServiceName", String.class, int.class);
			String spreadTmService = (String) m.invoke(c, Context.TELEPHONY_SERVICE, 1);
      
			TelephonyManager tm1 = (TelephonyManager) activity.getSystemService(spreadTmService); 
			String imsi_2 = tm1.getSubscriberId();

			if(imsi_2!=null && imsi_2.length()>0){
				imsi = imsi_2;
				carrierSwitch();
			}else{
				isSpreadSys = false;
			}
		} catch (Exception e) {
			isSpreadSys = false;
			Log.d(TAG,"exception is "+ e.getMessage());
		}
		return isSpreadSys;		
	}
 
	
	/**
	 * Qualcomm variant: reads slot 1's IMSI from the "phone_msim" system service through
	 * MSimTelephonyManager.getSubscriberId(int). Like the other probes, it returns true only on a
	 * non-empty IMSI.
	 */
	public static boolean isQualcommSim2()
	{
		boolean isQualcommSys = true;
		try {
			Class<?> cx = Class.forName("android.telephony.MSimTelephonyManager");
			Object obj = activity.getSystemService("phone_msim");

			int simId_2 = 1;
			Method ms = cx.getMethod("getSubscriberId", int.class);

			String imsi_2 = (String) ms.invoke(obj, simId_2);
			if (imsi_2 != null && imsi_2.length() > 0) {
				imsi = imsi_2;
				carrierSwitch();
			}else{
				isQualcommSys = false;
			}
		} catch (Exception e) {
			isQualcommSys = false;
			Log.d(TAG,"exception is "+ e.getMessage());
		}
		return isQualcommSys;		
	}
	// Maps the IMSI's MCC/MNC prefix to a carrier
	public static void carrierSwitch(){
		try {
			if (imsi.startsWith("46000") || imsi.startsWith("46002")|| imsi.startsWith("46007") ) {
				carrier = CARRIER_MOBILE;
			} else if (imsi.startsWith("46001")||imsi.startsWith("46006")) {
				carrier = CARRIER_UNICOM;
			} else if (imsi.startsWith("46003")||imsi.startsWith("46005")) {
				carrier = CARRIER_TELCOM;
			} else {
				carrier = CARRIER_UNKNOWN;
			}
		} catch (Exception e) {
			Log.d(TAG,"exception is "+ e.getMessage());
			carrier = CARRIER_UNKNOWN;
		}
	}	
	/**
	 * Re-detects carrier on every call. The primary SIM is tried first, and the second-slot probes
	 * run only if that leaves CARRIER_UNKNOWN.
	 */
	public static void catchCarrier() {
		try {
			TelephonyManager teleMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi_1 = teleMgr.getSubscriberId();

			if (imsi_1 != null && imsi_1.length() > 0) {
				imsi = imsi_1;
				carrierSwitch();
			}else{
				carrier = CARRIER_UNKNOWN;
			}
		} catch (Exception e) {
			Log.d(TAG,"exception is "+ e.getMessage());
			carrier = CARRIER_UNKNOWN;
		}
		
		if(carrier == CARRIER_UNKNOWN){
			// Short-circuit order: Spread is tried only if MTK returns false, and Qualcomm only if
			// both do. A probe that reads an IMSI with an unmatched prefix still returns true,
			// stops the chain and leaves CARRIER_UNKNOWN.
			if(!isMtkSim2() && !isSpreadSim2()){
				isQualcommSim2();
			}
		}
		
		
		Log.d(TAG, "Carrier is"+carrier);
		
		// Runs after every detection, including an unknown result.
		UMengTracker.setPurchaseSource(carrier);
	}
		
	/**
	 * Must run before any other method here, because all of them dereference the stored activity.
	 */
	public static void init(GameActivity activity) {
		MultiPay.activity = activity;
		GameInterface.initializeApp(activity);
		EgamePay.init(activity);
	}
	
	/**
	 * Forwards lifecycle events to two of the SDKs; call from the activity's matching callbacks.
	 */
	public static void onPause() {
		EgameAgent.onPause(activity);
		Utils.getInstances().onPause(activity);
	}

	public static void onResume() {
		EgameAgent.onResume(activity);
		Utils.getInstances().onResume(activity);
	}
	
	public static int getCarrier() {
		catchCarrier();
		return carrier;
	}
	
	/**
	 * Music is stopped before the SDK screen opens and restarted in the result callback.
	 */
	private static void unicomPay(int index, String requestProductId) {		
        activity.nativeMusicStopStart(false);
        final String _vaccode = unicomBillingCode[index][0];
        Log.i(TAG, "UniPay charge vaccode = "+ _vaccode);
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Utils.getInstances().pay(activity,_vaccode,new Utils.UnipayPayResultListener() {
                    @Override
                    public void PayResult(String paycode, int flag, int leftday, String OrderID) {
                        activity.nativeMusicStopStart(true);
                        Log.i(TAG, "Pay Result: paycode:" + paycode + ".flag:" + flag + ",error:" + OrderID);
                        // Flag 1 means completed, 2 failed and 3 canceled; any other flag is also
                        // reported as failed.
                        switch (flag) {
                            case 1:
                                GameActivity.onPaymentResult(MSDK_ENDED,
                                        MSDK_TS_COMPLETED, buyProductRequestId);
                                break;
                            case 2:
                                GameActivity.onPaymentResult(MSDK_ENDED,
                                        MSDK_TS_FAILED, buyProductRequestId);
                                break;
                            case 3:
                                GameActivity.onPaymentResult(MSDK_ENDED,
                                        MSDK_TS_CANCELED, buyProductRequestId);
                                break;
                            default:
                            	GameActivity.onPaymentResult(MSDK_ENDED,
                                        MSDK_TS_FAILED, buyProductRequestId);
                                break;
                        }

                    }
                });
            }
        });
	}
	
	private static void egamePay(int index, String requestProductId) {		
        activity.nativeMusicStopStart(false);
        final String payAlias = egameBillingCode[index][0];
        
        final HashMap<String, String> payParams = new HashMap<String, String>();
        
        // The SDK receives the table code under the "toolsAlias" key.
        payParams.put("toolsAlias", egameBillingCode[index][0]);
        
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	Log.i(TAG, "start pay, payAlias " + payAlias);
        		
        		EgamePay.pay(activity, payParams, new EgamePayListener() {
        			
        			@Override
        			public void paySuccess(Map payInfo) {
        				Log.i(TAG, "pay success");
        				
        				activity.nativeMusicStopStart(true);
        				GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_COMPLETED, buyProductRequestId);
        			}
        			
        			@Override
        			public void payFailed(Map payInfo, int errorInt) {
        				Log.i(TAG, "pay failed " + errorInt);
        				
        				activity.nativeMusicStopStart(true);
        				GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, buyProductRequestId);
        			}
        			
        			@Override
        			public void payCancel(Map payInfo) {
        				Log.i(TAG, "pay canceled");
        				
        				activity.nativeMusicStopStart(true);
        				GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_CANCELED, buyProductRequestId);
        			}
        		});
            }
        });	
	}
	
	private static void cmccPay(int index, final String requestProductId) {
        activity.nativeMusicStopStart(false);
		final String _payAlias = cmccBillingCode[index][0];
		activity.runOnUiThread(new Runnable() {
        	public void run() {
        		Log.i(TAG, "CMCCPay.pay:"+_payAlias);
        		GameInterface.doBilling(activity, true, true, _payAlias, "", new GameInterface.IPayCallback() {
    				public void onResult(int resultCode, String billingIndex, Object obj) {
    					activity.nativeMusicStopStart(true);
    					// Unlike the unicom mapping, any code other than 1 or 2 is reported as
    					// canceled, not failed.
    					switch (resultCode) {
    					case 1:
    						Log.i(TAG, "CMCC PAYMENT SUCCESS");
    						GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_COMPLETED, buyProductRequestId);
    						break;
    					case 2:
    						Log.i(TAG, "CMCC PAYMENT FAILED");
    						GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, buyProductRequestId);
    						break;
    					default:
    						Log.i(TAG, "CMCC PAYMENT CANCELED");
    						GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_CANCELED, buyProductRequestId);
    						break;
    					}
    				}
    			});
        	}
        });	
	}
	
	/**
	 * The request id is stored before the index check. An index outside 0 to 19 returns without
	 * any callback, so the caller gets no result for it.
	 */
	public static void pay(int index, String requestProductId) {
		buyProductRequestId = requestProductId;
	
		catchCarrier();
		
		if (index < 0 || index >= MAX_PRODUCT_INDEX) {
			return;
		} else {
			Log.i(TAG, "pay");
		}
		
		switch (carrier) {
		// The break falls through to the code after the switch, so the no-SIM toast is followed by
		// a failed result.
		case CARRIER_UNKNOWN:
			alarmNoSimCard(activity.getString(R.string.no_sim_card));
			break;
		case CARRIER_MOBILE:
			cmccPay(index, requestProductId);
			return;
		case CARRIER_UNICOM:
			unicomPay(index, requestProductId);
			return;
		case CARRIER_TELCOM:
			// Index 1 is refused for this carrier: the user sees the no_billing_code toast, and a
			// failure is reported at once instead of calling egamePay.
			if (index == 1)
			{
				alarmNoSimCard(activity.getString(R.string.no_billing_code));
				GameActivity.onPaymentResult(MSDK_ENDED, MSDK_TS_FAILED, requestProductId);
			}
			else
				egamePay(index, requestProductId);
			return;
		default:
			break;
		}
		
		Log.i(TAG, "unknown error");
		GameActivity.onPaymentResult(MSDK_ENDED,MSDK_TS_FAILED, requestProductId);
	}
	
	/**
	 * Uses the carrier from the last detection and does not re-detect. Before any detection
	 * carrier is 0, which matches no case and falls to the default table. Requires index 0 to 19,
	 * with no check here. Example: CARRIER_UNICOM with index 4 reads row {"005", "18"} and returns
	 * 18.
	 */
	public static int getPrice(int index) {
		int price = 0;
		switch (carrier) {
		case CARRIER_MOBILE:
			price = Integer.parseInt(cmccBillingCode[index][1]);
			break;
		case CARRIER_UNICOM:
			price = Integer.parseInt(unicomBillingCode[index][1]);
			break;
		case CARRIER_TELCOM:
			price = Integer.parseInt(egameBillingCode[index][1]);
			break;
		default:
			price = Integer.parseInt(defaultBillingCode[index][1]);
			break;
		}
		
		return price;
	}
	
	public static void exitGame() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// onConfirmExit quits the app, while onCancelExit does nothing, so the game simply
				// continues.
				GameInterface.exit(activity, new GameInterface.GameExitCallback() {
					@Override
					public void onConfirmExit() {
						Log.i(TAG, "onConfirmExit");
						activity.quitApp();
					}
					
					@Override
					public void onCancelExit() {
					}
				});
			}
		});
	}
	
	public static void moreGames() {
		GameInterface.viewMoreGames(activity);
	}
	
	public static boolean isMusicEnabled() {
		return GameInterface.isMusicEnabled();
	}
}
