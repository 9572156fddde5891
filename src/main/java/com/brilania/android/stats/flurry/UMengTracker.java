/*
 * Acts as a static bridge to the UMeng game analytics agent. init stores the Context that every
 * later call uses, so it must run before any other method. onEvent turns selected game events into
 * UMeng level, payment, bonus and purchase calls, then normally logs the raw event as well.
 * setPurchaseSource changes the source value passed to pay calls. getDeviceInfo builds a JSON
 * string that identifies the device.
 */
package com.brilania.android.stats.flurry;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class UMengTracker {

	private static Context context;
	private static String name = "";
	private static int age = -1, gender = -1;
	private static String playerSource = "uplay";
	/**
	 * This is the source argument for every pay call; setPurchaseSource can replace it.
	 */
	private static int purchaseSource = 5;
	
	public static void init(Context c)
	{
		context = c;
		UMGameAgent.setDebugMode( true );
		UMGameAgent.init( context );		
	}
	
	public static void onPause()
	{
		UMGameAgent.onPause( context );
	}
	
	public static void onResume()
	{
		UMGameAgent.onResume( context );
	}

	public static void onEvent(final String eventID, HashMap<String,String> map)
	{
		Log.d("UMengTracker", "event ID is " + eventID); 
		Log.d("UMengTracker", "map is " + map); 
		
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
					 
		// Level events are keyed as PlayMode_LevelID. For example, PlayMode "Story" with LevelID
		// "3" gives "Story_3". A missing key stays an empty string, so an event with no PlayMode
		// gives "_3".
		if( eventID.equals("LEVEL_START") )
		{
			String LevelID="",PlayMode="";
			while( iter.hasNext() )
			{
				Map.Entry<String, String> entry = iter.next();
				if( entry.getKey().equals("LevelID") )
				{
					LevelID = entry.getValue();
				}
				else if( entry.getKey().equals("PlayMode") )
				{
					PlayMode = entry.getValue();
				}
			}
			
				UMGameAgent.startLevel( PlayMode + "_" + LevelID );
		}
		else if( eventID.equals("4_LEVEL_STOP") )
		{
			String LevelID="",PlayMode="";
			while( iter.hasNext() )
			{
				Map.Entry<String, String> entry = iter.next();
				if( entry.getKey().equals("LevelID") )
				{
					LevelID = entry.getValue();
				}
				else if( entry.getKey().equals("PlayMode") )
				{
					PlayMode = entry.getValue();
				}
			}
			
			// This uses the same PlayMode_LevelID key as startLevel, so the finish pairs with the
			// matching start.
			UMGameAgent.finishLevel( PlayMode + "_" + LevelID );
		}
		else if( eventID.equals("23_PLAYER_DEATH") )
		{
			String LevelID="",PlayMode="";
			while( iter.hasNext() )
			{
				Map.Entry<String, String> entry = iter.next();
				if( entry.getKey().equals("LevelID") )
				{
					LevelID = entry.getValue();
				}
				else if( entry.getKey().equals("PlayMode") )
				{
					PlayMode = entry.getValue();
				}
			}
			
			// A player death is reported as a failure of the current level under the same key.
			UMGameAgent.failLevel( PlayMode + "_" + LevelID );
		}
			
		else if( eventID.equals("7_IAP") )
		{
			String PackID="";
			double MoneySpent=0;
			
			while( iter.hasNext() )
			{
				Map.Entry<String, String> entry = iter.next();
				if( entry.getKey().equals("StoreAction") )
				{
					// Any StoreAction other than "Confirm" returns at once, which skips both the
					// payment report and the final raw-event log.
					if( !entry.getValue().equals("Confirm") )
						return;
				}
				else if( entry.getKey().equals("MoneySpent") )
				{
					// A value that is not numeric throws NumberFormatException, which is not
					// caught here and reaches the caller.
					MoneySpent = Double.parseDouble( entry.getValue() );
				}
				else if( entry.getKey().equals("PackID") )
				{
					PackID = entry.getValue();
				}
			}
		
			// Each known pack sends a fixed amount as the second pay argument. For example,
			// PackLums-2 with MoneySpent 4.99 gives pay(4.99, 8000, purchaseSource). A PackID that
			// matches no branch sends no payment, but the raw event is still logged.
			if( PackID.equals("Bundle-Quick") )
			{
				UMGameAgent.pay(MoneySpent, 1000, purchaseSource );
			}
			else if( PackID.equals("PackLums-1") )
			{
				UMGameAgent.pay(MoneySpent, 2000, purchaseSource );
			}
			else if( PackID.equals("PackLums-2") )
			{
				UMGameAgent.pay(MoneySpent, 8000, purchaseSource );
			}
			else if( PackID.equals("PackLums-3") )
			{
				UMGameAgent.pay(MoneySpent, 36000, purchaseSource );
			}
			else if( PackID.equals("PackLums-4") )
			{
				UMGameAgent.pay(MoneySpent, 80000, purchaseSource );
			}			
			else if( PackID.startsWith("Gadget-") 
					|| PackID.startsWith("PermanentGadget-") 
					|| PackID.startsWith("Coustume-") 
					|| PackID.equals("Unlock-AllLevels") )
			{
				// Item purchases use the item form of pay, with the PackID as the item, amount 1
				// and 0.
				UMGameAgent.pay(MoneySpent, PackID, 1, 0, purchaseSource );
			}
			
			else if( PackID.equals("Bundle-NewPlayer") )
			{
				UMGameAgent.pay(MoneySpent, PackID, 1, 0, purchaseSource );
				
				// Besides the payment, the bundle reports a currency bonus and four gadget
				// bonuses, each with source 2.
				UMGameAgent.bonus( 8000, 2);
				UMGameAgent.bonus("Gadget-Phoenix", 1, 0, 2);
				UMGameAgent.bonus("Gadget-Heart", 1, 0, 2);
				UMGameAgent.bonus("Gadget-Hint", 1, 0, 2);
				UMGameAgent.bonus("Gadget-Magnet", 1, 0, 2);
			}
		}		
		else if( eventID.equals("9_SECONDARY_STORE_PURCHASE") )
		{
			String ItemID="";
			double SoftCurrencyValue=0;
			
			while( iter.hasNext() )
			{
				Map.Entry<String, String> entry = iter.next();
				if( entry.getKey().equals("ItemID") )
				{
					ItemID = entry.getValue();
				}
				else if( entry.getKey().equals("SoftCurrencyValue") )
				{
					SoftCurrencyValue = Double.parseDouble( entry.getValue() );
				}
			}
			
			// one item by one
			UMGameAgent.buy(ItemID, 1, SoftCurrencyValue);
		}				
		
		// Every event that reaches this line is also logged raw, including those already mapped
		// above.
		UMGameAgent.onEvent( context, eventID, map);
	}
	
	public static String getDeviceInfo(Context context) {
        try{
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The identifier falls back in order: telephony device ID, then Wi-Fi MAC, then
            // ANDROID_ID, each used only when the one before it is empty.
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            Log.d("UMengTracker","mac="+mac);
            json.put("mac", mac);

            if( TextUtils.isEmpty(device_id) ){
                device_id = mac;
            }

            if( TextUtils.isEmpty(device_id) ){
                device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            Log.d("UMengTracker","device_id="+device_id);

            return json.toString();
        } catch(Exception e){
            // Any exception, such as a failed system-service lookup or a refused permission, ends
            // with null being returned instead of JSON.
            e.printStackTrace();
        }

        return null;
	}
	
	/**
	 * This affects only pay calls made after it; earlier reports used the value current at the
	 * time.
	 */
	public static void setPurchaseSource( int sourceValue )
	{
		purchaseSource = sourceValue;
	}
}
