/*
 * Keeps app-wide settings as public static fields that any code can read or overwrite:
 * identifiers, server and key strings, loading-dialog texts, alert and sharing-dialog colors, and
 * drawable resource ids for the splash and icon. Every string starts empty, and nothing here
 * assigns a new value.
 */
package com.ellavex.KingBoxing19717.model;

import com.ellavex.KingBoxing19717.R;

public class AppConstants {
	public static final String PREFS_NAME = "TwitterLogin";
	
	public static String appId = "";
	public static String appName = "";
	public static String ServerRoot = "";
	public static String SecurityKey = "";
	public static String ConfExtension = ""; 	
	public static String DeviceId = "";
	public static String facebookAppId = "";
	public static String facebookApiKey = "";
	public static String eventDateFormat = "";
	public static boolean launcherOutlineIcons = true;
	
	public static String appLoadingTitle = "";
	public static String appLoadingMessage = "";
	public static String dataLoadingTitle = "";
	public static String dataLoadingMessage = "";
	
	public static String twitterConsumerKey = "";
	public static String twitterConsumerSecret = "";
	
	/**
	 * Colors are packed ARGB ints. These two are opaque black and opaque white, and
	 * Globals.createProgressDialog paints its panel with them.
	 */
	public static int alertBackgroundColor = 0xFF000000;
	public static int alertForegroundColor = 0xFFFFFFFF;
	
	public static int sharingDialogBackgroundColor = 0xFF000000;
	public static int sharingDialogButtonColor = 0xFF333333;
	public static int sharingDialogTextColor = 0xFFFFFFFF;
		
	public static int splashResource = R.drawable.splash;
	public static int iconResource = R.drawable.icon;
}
