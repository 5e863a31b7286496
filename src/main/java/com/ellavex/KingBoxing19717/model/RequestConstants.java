/*
 * Holds request parameter strings as public static fields. Each starts empty, and the class has no
 * methods, so any new value comes from code outside it.
 */
package com.ellavex.KingBoxing19717.model;

public class RequestConstants {
	public static String request = ""; 
	public static String subRequest = ""; 
	public static String module = "";  	
	public static String getModules = ""; 
	public static String appInfo = "";
	public static String photosList = "";
	public static String photosGrid = "";
	public static String photosCoverFlow = "";
	public static String videosList = "";
	public static String videosGrid = "";
	public static String videosCoverFlow = "";
	public static String rssList = "";
	public static String url = "";
	public static String contents = "";
	public static String socialLinks = "";
	public static String events = "";
	public static String contact = "";
	public static String menus = "";
	public static String forms = "";
	public static String soundboard = "";
	public static String imageMashup = "";
	/**
	 * appID, securityKey and deviceID are fields separate from AppConstants.appId, SecurityKey and
	 * DeviceId, and nothing here keeps them in step.
	 */
	public static String appID = "";
	public static String securityKey = "";
	public static String deviceID = "";
	public static String AppLaunch = "";
	public static String UpdateRequest = "";
}
