/*
 * Turns a JSON theme description into static style state (colors, typefaces, and path/name pairs
 * for images) and builds image drawables from that state on demand. setInfoFromString fills
 * everything from the object under key "0" and should run before any getter. Until then colors are
 * 0 and typefaces and paths are null, so every full-path getter returns an empty string and every
 * drawable getter returns null. A missing key reads as an empty string, which becomes a
 * transparent color, a null typeface or an empty path.
 */
package com.ellavex.KingBoxing19717.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
	public static int appBackgroundColor;
	public static int navigationBarBackgroundColor;
	public static int navigationBarTextColor;
	public static int toolbarBackgroundColor;
	public static int toolbarTextColor;
	public static int toolbarSelectedTextColor;
	public static int tableBackgroundColor;
	public static int textColor;	
	public static int titleTextColor;
	public static int titleBackgroundColor;
	public static int cellBackgroundColor;
	public static int textSize;
	public static int titleTextSize;
	public static int tabBarBackgroundColor;
	public static Typeface navigationBarTextTypeface;
	public static Typeface textTypeface;
	public static Typeface titleTypeface;
	
	/**
	 * Each image is kept as a separate path and file name. The full-path getters join them path
	 * first, so a path must end with its own separator.
	 */
	private static String appIconImageFileName;
	private static String appIconimageFilePath;
	
	private static String appSplashImageFileName;
	private static String appSplashImageFilePath;
	
	private static String appBackgroundImageFileName;
	private static String appBackgroundImageFilePath;
	
	private static String navigationBarImageFileName;
	private static String navigationBarImageFilePath;
		
	private static String tableBackgroundImageFileName;
	private static String tableBackgroundImageFilePath;
	
	private static String titleBackgroundImageFileName;
	private static String titleBackgroundImageFilePath;
	
	private static String cellBackgroundImageFileName;
	private static String cellBackgroundImageFilePath;
	
	private static String FALSE_STRING = "false";
	
	/**
	 * Only the object under key "0" is read; other keys in infoString are ignored. If the text is
	 * not valid JSON, the stack trace is printed and every field keeps its earlier value.
	 */
	public static void setInfoFromString(String infoString) {
		try {
			JSONObject jsonObject = new JSONObject(infoString);
			JSONObject jsonObjectZero = jsonObject.optJSONObject("0");
			getImagePaths(jsonObjectZero);
			getColors(jsonObjectZero);
			getTypefaces(jsonObjectZero);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty string, which optString returns for a missing key, yields null. Any other text is
	 * passed to Typeface.create as a family name in normal style.
	 */
	private static Typeface parseTypefaceFromString(String typefaceString) {
		Typeface tf = null;
		if(typefaceString != null && typefaceString.length() > 0) {
			tf = Typeface.create(typefaceString, Typeface.NORMAL);
		}		 
		return tf;
	}
	
	private static void getTypefaces(JSONObject jsonObjectZero) {
		String typefaceString = jsonObjectZero.optString("NavigationBarTextFont");
		navigationBarTextTypeface = parseTypefaceFromString(typefaceString);

		typefaceString = jsonObjectZero.optString("TextFont");
		textTypeface = parseTypefaceFromString(typefaceString);
		
		typefaceString = jsonObjectZero.optString("TitleTextFont");
		titleTypeface = parseTypefaceFromString(typefaceString);
	}
	
	/**
	 * Each value is a comma-separated list of fractions. A missing key parses to 0, which is fully
	 * transparent black.
	 */
	private static void getColors(JSONObject jsonObjectZero) {		
		String colorString = jsonObjectZero.optString("AppBackgroundColor");		
		appBackgroundColor = parseColorFromString(colorString);		
		colorString = jsonObjectZero.optString("NavigationBarBackgroundColor");
		navigationBarBackgroundColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("NavigationBarTextColor");
		navigationBarTextColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("TableBackgroundColor");
		tableBackgroundColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("TextColor");
		textColor = parseColorFromString(colorString);			
		colorString = jsonObjectZero.optString("TitleBackgroundColor");
		titleBackgroundColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("TitleTextColor");
		titleTextColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("CellBackgroundColor");
		cellBackgroundColor = parseColorFromString(colorString);
		colorString = jsonObjectZero.optString("TabBarBackgroundColor");
		tabBarBackgroundColor = parseColorFromString(colorString);
		
		colorString = jsonObjectZero.optString("ToolbarBackgroundColor");
		toolbarBackgroundColor = parseColorFromString(colorString);
		// Transparent black is what a missing or empty key produces, so in that case the toolbar
		// reuses the navigation bar color; an explicit "0,0,0,0" is treated the same way. This
		// relies on navigationBarBackgroundColor being parsed above.
		if(toolbarBackgroundColor == Color.argb(0, 0, 0, 0)) {
			toolbarBackgroundColor = navigationBarBackgroundColor;
		}
		colorString = jsonObjectZero.optString("ToolbarTextColor");
		toolbarTextColor = parseColorFromString(colorString);
		if(toolbarTextColor == Color.argb(0, 0, 0, 0)) {
			toolbarTextColor = navigationBarTextColor;
		}
		colorString = jsonObjectZero.optString("ToolbarSelectedTextColor");
		// Unlike the two toolbar colors above, the selected text color has no fallback and stays
		// transparent when missing.
		toolbarSelectedTextColor = parseColorFromString(colorString);		
	}
	
	private static void getImagePaths(JSONObject jsonObjectZero) {		
		appIconImageFileName = jsonObjectZero.optString("AppIconImageFile_Name");		
		appIconimageFilePath = jsonObjectZero.optString("AppIconImageFile_Path");
		
		appSplashImageFileName = jsonObjectZero.optString("AppSplashImageFile_Name");		
		appSplashImageFilePath = jsonObjectZero.optString("AppSplashImageFile_Path");
		
		appBackgroundImageFileName = jsonObjectZero.optString("AppBackgroundImageFile_Name");		
		appBackgroundImageFilePath = jsonObjectZero.optString("AppBackgroundImageFile_Path");		
				
		navigationBarImageFileName = jsonObjectZero.optString("NavigationBarBackgroundImageFile_Name");		
		navigationBarImageFilePath = jsonObjectZero.optString("NavigationBarBackgroundImageFile_Path");		
				
		tableBackgroundImageFileName = jsonObjectZero.optString("TableBackgroundImageFile_Name");		
		tableBackgroundImageFilePath = jsonObjectZero.optString("TableBackgroundImageFile_Path");		
		
		titleBackgroundImageFileName = jsonObjectZero.optString("TitleBackgroundImage_Name");		
		titleBackgroundImageFilePath = jsonObjectZero.optString("TitleBackgroundImage_Path");		
		
		cellBackgroundImageFileName = jsonObjectZero.optString("CellBackgroundImage_Name");		
		cellBackgroundImageFilePath = jsonObjectZero.optString("CellBackgroundImage_Path");	
	}
	
	public static Drawable getApplicationBackgroundDrawable() {
		return getDrawable(appBackgroundImageFullPath());
	}
	
	public static Drawable getNavigationBackgroundDrawable() {
		return getDrawable(navigationBarImageFullPath());
	}
	
	public static Drawable getTableBackgroundDrawable() {
		return getDrawable(tableBackgroundImageFullPath());
	}

	public static Drawable getTitleBackgroundDrawable() {
		return getDrawable(titleBackgroundImageFullPath());
	}
	
	public static Drawable getCellBackgroundDrawable() {
		return getDrawable(cellBackgroundImageFullPath());
	}
	
	/**
	 * An empty url, which the full-path getters return when no usable path was configured, gives
	 * null without calling Utils.downloadImage. Otherwise the returned bitmap is wrapped in a
	 * BitmapDrawable.
	 */
	private static Drawable getDrawable(String url) {
		Drawable drawable = null;
		if(url.length() > 0) {
			Bitmap bitmap = Utils.downloadImage(url, false);
			drawable = new BitmapDrawable(bitmap);
		}		
		return drawable;
	}
	
	/**
	 * Maps a fraction to a channel by flooring 255 * value: 0.5 gives 127, and 1.0 gives 255.
	 * Nothing is clamped, so only inputs from 0 to 1 land in 0..255.
	 */
	private static int validComponentFromDouble(double value) {
		return (int)(Math.round(Math.floor(255 * value)));
	}
	
	/**
	 * Components are read from the end backwards into a, b, g and r, so the last value is alpha,
	 * and with five or more values only the last four count. When fewer than four are given, the
	 * earliest value read fills the remaining slots. For "0.5,1": a = 255, b = 127, then g and r
	 * repeat 127, giving argb(255, 127, 127, 127). A string with no comma has componentIndex 0,
	 * skips the loop and yields 0.
	 */
	private static int parseColorFromString(String colorString) {
		String[] components = colorString.split(",");
		int[] colorInts = new int[]{0, 0, 0, 0};//r,g,b,a		
		int lastReaded = 0;
		int componentIndex = components.length - 1;
		if(componentIndex > 0) {
			for(int ii = 3 ; ii > -1 ; ii--) {
				if(componentIndex > -1) {				
					lastReaded = validComponentFromDouble(Double.parseDouble(components[componentIndex]));
					componentIndex--;
				}
				colorInts[ii] = lastReaded;
			}
		}
		
		return Color.argb(colorInts[3], colorInts[0], colorInts[1], colorInts[2]);
	}
	
	/**
	 * Besides null and empty, the literal "false" is rejected; optString returns that text for a
	 * JSON false.
	 */
	private static boolean validPathString(String path) {
		return (path != null) && (!path.equals(FALSE_STRING)) && (path.length() > 0);
	}
	
	/**
	 * Only the path is checked, so an empty name leaves just the path. A path of "images/" with
	 * the name "bg.png" gives "images/bg.png". The other full-path getters below follow the same
	 * rule.
	 */
	public static String appIconImageFullPath() {
		String fullPath = "";
		if(validPathString(appIconimageFilePath)) {
			fullPath = appIconimageFilePath + appIconImageFileName;
		}		
		return fullPath;
	}
	
	public static String appSplashImageFullPath() {
		String fullPath = "";
		if(validPathString(appSplashImageFilePath)) {
			fullPath = appSplashImageFilePath + appSplashImageFileName;
		}		
		return fullPath;
	}	
	
	public static String appBackgroundImageFullPath() {
		String fullPath = "";
		if(validPathString(appBackgroundImageFilePath)) {
			fullPath = appBackgroundImageFilePath + appBackgroundImageFileName;
		}
		return fullPath;
	}		
	
	public static String navigationBarImageFullPath() {
		String fullPath = "";
		if(validPathString(navigationBarImageFilePath)) {
			fullPath = navigationBarImageFilePath + navigationBarImageFileName;
		}
		return fullPath;
	}	
	
	public static String tableBackgroundImageFullPath() {
		String fullPath = "";
		if(validPathString(tableBackgroundImageFilePath)) {
			fullPath = tableBackgroundImageFilePath + tableBackgroundImageFileName;
		}
		return fullPath;
	}	
	
	public static String titleBackgroundImageFullPath() {
		String fullPath = "";
		if(validPathString(titleBackgroundImageFilePath)) {
			fullPath = titleBackgroundImageFilePath + titleBackgroundImageFileName;
		}
		return fullPath;
	}	
	
	public static String cellBackgroundImageFullPath() {
		String fullPath = "";
		if(validPathString(cellBackgroundImageFilePath)) {
			fullPath = cellBackgroundImageFilePath + cellBackgroundImageFileName;
		}
		return fullPath;
	}
}
