/*
 * Game activity that loads the native engine library when the class is loaded, fills its inherited
 * configuration fields from GameProperties, and forwards lifecycle events to MultiPay. The native
 * load happens once per process, before any instance exists, while property reading happens each
 * time the overridden loadProperties hook is invoked.
 */
package com.brilania.ro1mobile;

import android.os.Bundle;

import com.brilania.android.GameActivity;
import com.brilania.android.MultiPay;

public class RO1GameActivity extends GameActivity {
	private GameProperties gameProperties = null;
	
	static {
		System.loadLibrary("RO1Mobile");

		try {
			// Blocks the class-loading thread for one second after the library is loaded; an
			// interrupt only prints a stack trace and class loading continues.
			Thread.sleep(1000);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected final void loadProperties() {
		// Builds a fresh GameProperties on each call; every field below takes the getter's
		// default, false or null, for a key missing from the resource or when the resource failed
		// to load.
		gameProperties = new GameProperties(this);

		propPixelTrackingEnabled = gameProperties.getBooleanProperty(GameProperties.PIXEL_TRACKING_NAME);
		propPixelTrackingId = gameProperties.getProperty(GameProperties.PIXEL_TRACKING_ID_NAME);
		propMoreRaymanEnabled = gameProperties.getBooleanProperty(GameProperties.MORE_RAYMAN_NAME);
		propOfflineGalleryEnabled = gameProperties.getBooleanProperty(GameProperties.OFFLINE_GALLERY_NAME);
		propGalleryAsWallpaper = gameProperties.getBooleanProperty(GameProperties.GALLERY_AS_WALLPAPER);
		propProxyEnabled = gameProperties.getBooleanProperty(GameProperties.PROXY_NAME);
		propProxyURL = gameProperties.getProperty(GameProperties.PROXY_URL_NAME);
		propMoregamesURL = gameProperties.getProperty(GameProperties.MOREGAMES_URL_NAME);
		propCrossPromoMagnetWebNews = gameProperties.getProperty(GameProperties.CROSSPROMO_MAGNET_WebNews);
		propCrossPromoMagnetUrgentNews = gameProperties.getProperty(GameProperties.CROSSPROMO_MAGNET_UrgentNews);
		propCrossPromoMagnetUrgentNews_hd = gameProperties.getProperty(GameProperties.CROSSPROMO_MAGNET_UrgentNews_hd);
		propCrossPromoMagnetInfoBadge = gameProperties.getProperty(GameProperties.CROSSPROMO_MAGNET_InfoBadge);
		propCrossPromoMagnetInfoBadge_hd = gameProperties.getProperty(GameProperties.CROSSPROMO_MAGNET_InfoBadge_hd);
		
		skinsEnabled = gameProperties.getBooleanProperty(GameProperties.SKINS_ENABLE);
		skinsInAppPurchase = gameProperties.getBooleanProperty(GameProperties.SKINS_INAPP_PURCHASE);

		keepScreenOn = gameProperties.getBooleanProperty(GameProperties.KEEP_SCREEN_ON);

		enablePushWoosh = gameProperties.getBooleanProperty(GameProperties.ENABLE_PUSH_WOOSH);
		pushWooshSenderId = gameProperties.getProperty(GameProperties.PUSH_WOOSH_SENDER_ID);
		pushWooshAppId = gameProperties.getProperty(GameProperties.PUSH_WOOSH_APP_ID);

		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// MultiPay.init runs only after super.onCreate has returned, and onResume and onPause
		// below likewise call MultiPay after their superclass method.
		MultiPay.init(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MultiPay.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MultiPay.onPause();
	}
}
