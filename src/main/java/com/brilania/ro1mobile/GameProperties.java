/*
 * Loads key/value settings from the raw resource R.raw.game once, in the constructor, and exposes
 * typed lookups over them. The public constants are the key strings callers pass to the getters.
 * If loading throws for any reason the whole table is dropped, so every later lookup falls back to
 * its default: null for strings, false for booleans and -1 for integers.
 */
package com.brilania.ro1mobile;

import android.content.Context;

import com.calranor.rayman.fiestarun.cn.R;

import java.io.InputStream;
import java.util.Properties;

public final class GameProperties {
	
	public static final String KEEP_SCREEN_ON = "keep_screen_on.enable";
	
	public static final String PIXEL_TRACKING_ID_NAME = "pixel_tracking.id";
	public static final String PIXEL_TRACKING_NAME = "pixel_tracking.enable";
	
	public static final String PROXY_NAME = "proxy.enable";
	public static final String PROXY_URL_NAME = "proxy.url";
	
	public static final String PLAY_LICENSING_NAME = "play_licensing.enable";
	
	public static final String MAIN_PACKAGE_NAME_NAME = "package.rjr.name";
	public static final String MAIN_PACKAGE_URL_NAME = "package.rjr.url";
	public static final String MAIN_PACKAGE_SIZE_NAME = "package.rjr.filesize";
	public static final String MAIN_PACKAGE_FILE_NAME = "package.rjr.filename";

	public static final String UPDATE1_PACKAGE_NAME_NAME = "package.rjr_update1.name";
	public static final String UPDATE1_PACKAGE_URL_NAME = "package.rjr_update1.url";
	public static final String UPDATE1_PACKAGE_SIZE_NAME = "package.rjr_update1.filesize";
	public static final String UPDATE1_PACKAGE_FILE_NAME = "package.rjr_update1.filename";
	
	public static final String GALLERY_PACKAGE_NAME_NAME = "package.rjr_gallery.name";
	public static final String GALLERY_PACKAGE_URL_NAME = "package.rjr_gallery.url";
	public static final String GALLERY_PACKAGE_SIZE_NAME = "package.rjr_gallery.filesize";
	public static final String GALLERY_PACKAGE_FILE_NAME = "package.rjr_gallery.filename";
	
	public static final String MORE_RAYMAN_NAME = "more_rayman.enable";
	
	public static final String OFFLINE_GALLERY_NAME = "offline_gallery.enable";
	public static final String GALLERY_AS_WALLPAPER = "gallery_as_wallpaper.enable";
	
	public static final String MOREGAMES_URL_NAME = "moregames.url";
	
	public static final String CROSSPROMO_MAGNET_WebNews = "crosspromo_magnet.WebNews";
	public static final String CROSSPROMO_MAGNET_UrgentNews = "crosspromo_magnet.UrgentNews";
	public static final String CROSSPROMO_MAGNET_UrgentNews_hd = "crosspromo_magnet.UrgentNews_hd";
	public static final String CROSSPROMO_MAGNET_InfoBadge = "crosspromo_magnet.InfoBadge";
	public static final String CROSSPROMO_MAGNET_InfoBadge_hd = "crosspromo_magnet.InfoBadge_hd";
	
	public static final String SOCIAL_NAME = "social.enable";
	public static final String SOCIAL_TYPE_NAME = "social.type";
	
	public static final String ANALYTICS_NAME = "analytics.enable";
	public static final String ANALYTICS_ID_NAME = "analytics.id";
	
	public static final String ENABLE_PUSH_WOOSH = "push_woosh.enable";
	public static final String PUSH_WOOSH_SENDER_ID = "push_woosh.sendId";
	public static final String PUSH_WOOSH_APP_ID = "push_woosh.appId";

	public static final String SKINS_ENABLE = "skins.enable";
	public static final String SKINS_INAPP_PURCHASE = "skins.inapp_purchase";

	public static final String INAPP_PURCHASE_TECHNO_NAME = "inapp_purchase_mode.techno";

	// PlayBilling DLC1 code
	public static final String PLAY_BILLING_DLC1 = "play_billing.dlc1";

	// AMAZON DLC1 code 
	public static final String AMA_DLC1 = "ama_billing.dlc1";

	/**
	 * Null after a failed load; getProperty checks this instead of rethrowing, so the constructor
	 * does not throw for a missing or unreadable resource.
	 */
	private Properties properties = null;
	
	public GameProperties(final Context context) {
		super();
		properties = new Properties();
		try {
			// Any exception from opening or parsing lands in the catch below, which also discards
			// keys read before the error.
			InputStream ins = context.getResources().openRawResource(R.raw.game);
			properties.load(ins);
			ins.close();
		} catch (Exception e) {
			properties = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the raw string for name, or null when the key is absent or the resource could not be
	 * loaded; callers cannot tell these two cases apart.
	 */
	public final String getProperty (String name) {
		String value = null;
		
		if (properties != null) {
			value = properties.getProperty(name);
		}
		return value;
	}
	
	/**
	 * Missing keys read as false. Boolean.valueOf is true only for "true" in any letter case, so
	 * "TRUE" gives true while "1" or "yes" give false.
	 */
	public final boolean getBooleanProperty(final String name) {
		boolean result = false;
		final String value = this.getProperty(name);

		if (value != null) {
			result = Boolean.valueOf(value).booleanValue();
		}

		return result;
	}
	
	/**
	 * Missing keys read as -1, which cannot be told apart from a stored "-1". A value that is not
	 * a decimal int, such as "abc" or "1.5", makes Integer.valueOf throw NumberFormatException to
	 * the caller.
	 */
	public final int getIntegerProperty(final String name)
	{
		int result = -1;
		final String value =  this.getProperty(name);
		
		if (value != null)
		{
			result = Integer.valueOf(value).intValue();
		}
		
		return result;
	}
	
}
