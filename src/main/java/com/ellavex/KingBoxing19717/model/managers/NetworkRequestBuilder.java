/*
 * Builds GET request URLs for the app's server. Each public compose method fills a fresh map with
 * module, app and device parameters. It adds a security key value made by passing a pattern string
 * to Utils.getMd5, then hands the map to composeRequest, which appends the module and the
 * remaining pairs to serverRoot. The three fields set in the constructor are shared by all methods
 * and never reassigned, so one builder gives consistent requests for one device.
 */
package com.ellavex.KingBoxing19717.model.managers;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.RequestConstants;
import com.ellavex.android.framework.utilities.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NetworkRequestBuilder {
	
	/**
	 * Prefix of every URL; composeRequest appends the module value straight after it, with nothing
	 * in between.
	 */
	private String serverRoot;
	/**
	 * Only mixed into the hashed pattern strings; this value itself is never put into a request.
	 */
	private String securityKey;
	/**
	 * Sent as the device parameter, and also the last part of every hashed pattern.
	 */
	private String deviceID;
	
	public NetworkRequestBuilder(String sRoot, String sKey, String dId) {
		serverRoot = sRoot;
		securityKey = sKey;
		deviceID = dId;
	}
	
	/**
	 * Turns the map into one URL: serverRoot, then the module value, then each remaining pair as
	 * key=value&, with the final & cut off. If the map has no module key, the result is serverRoot
	 * alone and the other pairs are ignored. The caller's map is changed because its module entry
	 * is removed, so the same map cannot build the same URL twice. Pair order follows HashMap
	 * iteration and is not fixed. A null key or value throws NullPointerException from toString.
	 */
	public String composeRequest(HashMap<String, String>args) {
		String request = serverRoot;
		if (args.containsKey(RequestConstants.module)) {
			request += args.get(RequestConstants.module);
			// Removed before the loop so the module is not also written out as a key=value pair.
			args.remove(RequestConstants.module);
			Iterator <java.util.Map.Entry<String, String>> it = args.entrySet().iterator();
			while (it.hasNext()) {
			    Map.Entry<String, String> pairs = it.next();
			    request += pairs.getKey().toString() + "=" + pairs.getValue().toString() + "&";
			 
			}
			// Example: root R, module m and pairs {a=1} give Rma=1& here, and the trim below
			// returns Rma=1. With no pairs left, nothing is cut unless the string already ends
			// with &.
			int lastIndex = request.lastIndexOf("&");
			int endIndex = request.length()-1;
			if (lastIndex == endIndex)
				request = request.substring(0, endIndex);
		}
		
		return request;
	}
	
	/**
	 * Base map for the update-style requests: module set to UpdateRequest plus the app and device
	 * IDs. A new map is made on each call, so the removal done in composeRequest never affects
	 * another request. Callers add request, subRequest and securityKey.
	 */
	private HashMap<String,String> composeSimpleUpdateRequestMap() {
		HashMap<String,String> hash = new HashMap<String,String>();
		hash.put(RequestConstants.module, RequestConstants.UpdateRequest);
		hash.put(RequestConstants.appID, AppConstants.appId);
		hash.put(RequestConstants.deviceID, deviceID);
		return hash;
	}
	
	/**
	 * Differs from the other requests: it uses the AppLaunch module, does not start from
	 * composeSimpleUpdateRequestMap, and its pattern has no request or subRequest part.
	 */
	public String composeAppLaunchRequest() {
		// With securityKey k, app id a and device id d, the pattern is -k-a^d, and only the result
		// of Utils.getMd5 on it is sent.
		String stringPattern = "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap <String, String> hash = new HashMap<String, String>();
		hash.put(RequestConstants.module,RequestConstants.AppLaunch);
		hash.put(RequestConstants.appID, AppConstants.appId);
		hash.put(RequestConstants.securityKey, md5securityKey);
		hash.put(RequestConstants.deviceID, deviceID);
		return composeRequest(hash);
	}

	public String composeModuleConfigurationRequest() {
		// The pattern layout is request*subRequest-securityKey-appId^deviceID, matching the
		// parameters put below. With request and subRequest both q, and k, a and d as above, it
		// reads q*q-k-a^d.
		String stringPattern = RequestConstants.getModules + "*" + RequestConstants.getModules + "-" +
					securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap <String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.getModules);
		hash.put(RequestConstants.subRequest, RequestConstants.getModules);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);
	}

	/**
	 * Same shape as the module configuration request, with appInfo as both request and subRequest.
	 */
	public String composeApplicationConfigurationRequest() {
		String stringPattern = RequestConstants.appInfo + "*" + RequestConstants.appInfo + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request,  RequestConstants.appInfo);
		hash.put(RequestConstants.subRequest, RequestConstants.appInfo);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);
	}
	
	/**
	 * The content requests from here on share one shape. The fixed constant goes in the request
	 * parameter and before the *, and the caller's subRequest goes in the subRequest parameter and
	 * after it, so changing one without the other makes the pattern disagree with the parameters
	 * sent.
	 */
	public String composePhotosListRequest(String subRequest) {
		// Example: subRequest s with k, a and d gives the photosList constant followed by
		// *s-k-a^d. A null subRequest becomes the text null here, but then throws in
		// composeRequest when its toString is called.
		String stringPattern = RequestConstants.photosList + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.photosList);
		hash.put(RequestConstants.subRequest, subRequest);
		// The map now holds up to six entries; composeRequest drops module, so up to five
		// key=value pairs reach the query.
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composePhotosGridRequest(String subRequest) {
		String stringPattern = RequestConstants.photosGrid + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.photosGrid);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composePhotosCoverFlowRequest(String subRequest) {
		String stringPattern = RequestConstants.photosCoverFlow + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.photosCoverFlow);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeVideosListRequest(String subRequest) {
		String stringPattern = RequestConstants.videosList + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.videosList);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeVideosGridRequest(String subRequest) {
		String stringPattern = RequestConstants.videosGrid + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.videosGrid);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeVideosCoverFlowRequest(String subRequest) {
		String stringPattern = RequestConstants.videosCoverFlow + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.videosCoverFlow);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);
	}

	public String composeRSSListRequest(String subRequest) {
		String stringPattern = RequestConstants.rssList + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.rssList);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	/**
	 * subRequest is placed into both the pattern and the query exactly as given, so any & or = in
	 * it lands in the URL unchanged.
	 */
	public String composeURLRequest(String subRequest) {
		String stringPattern = RequestConstants.url + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.url);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeContentsRequest(String subRequest) {
		String stringPattern = RequestConstants.contents + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.contents);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeSocialLinksRequest(String subRequest) {
		String stringPattern = RequestConstants.socialLinks + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.socialLinks);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeEventsRequest(String subRequest) {
		String stringPattern = RequestConstants.events + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.events);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeContactRequest(String subRequest) {
		String stringPattern = RequestConstants.contact + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.contact);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeMenusRequest(String subRequest) {
		String stringPattern = RequestConstants.menus + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.menus);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	}
	
	public String composeFormsRequest(String subRequest) {
		String stringPattern = RequestConstants.forms + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.forms);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);	
	}

	public String composeSoundBoardRequest(String subRequest) {
		String stringPattern = RequestConstants.soundboard + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.soundboard);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		// The string is only built here; nothing in this class sends it.
		return composeRequest(hash);
	}
	public String composeImageMashupRequest(String subRequest) {
		String stringPattern = RequestConstants.imageMashup + "*" + subRequest + "-" + securityKey + "-" + AppConstants.appId + "^" + deviceID;
		String md5securityKey = Utils.getMd5(stringPattern);
		HashMap<String, String> hash = composeSimpleUpdateRequestMap();
		hash.put(RequestConstants.request, RequestConstants.imageMashup);
		hash.put(RequestConstants.subRequest, subRequest);
		hash.put(RequestConstants.securityKey, md5securityKey);
		return composeRequest(hash);
	
	}
	
	public String composeAssetRequest(String fileURL) {
		return "";
		
	}


}
