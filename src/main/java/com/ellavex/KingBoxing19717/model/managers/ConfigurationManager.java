/*
 * Refreshes the on-device configuration cache from the network and holds the methods that the
 * requests name as callbacks. updateConfigCache sends three threaded requests through
 * ReflectionManager, each naming a method of this class by string: log for the app-launch call,
 * updateMenuConfigFileWithString for the module list and updateApplicationConfigFileWithString for
 * the application settings. The callbacks check a response where a check exists and write it with
 * updateFile under Globals.cachingPath, in a folder per module or "common". The menu callback then
 * asks the activity to run loadApp, so that step follows the module configuration.
 */
package com.ellavex.KingBoxing19717.model.managers;

import android.app.Activity;
import android.util.Log;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.android.framework.model.ErrorItem;
import com.ellavex.android.framework.utilities.BackgroundTaskManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationManager {

	/**
	 * Builds the request URLs and is passed along to ReflectionManager with each request.
	 */
	private NetworkRequestBuilder networkRequestBuilder = null;
	private Activity activity = null;

	/**
	 * Both arguments are kept for later requests and for reflected calls on the activity.
	 */
	public ConfigurationManager(Activity act, NetworkRequestBuilder nrb) {
		activity = act;
		networkRequestBuilder = nrb;
	}

	/**
	 * Creates the cache folder if needed, then fetches only when BackgroundTaskManager reports a
	 * connection. Otherwise it shows a no-network error and fetches nothing.
	 */
	public void updateCachingDirectory(File path) {
		if (path.exists() == false) {
			path.mkdirs();
		}
		BackgroundTaskManager btm = new BackgroundTaskManager(activity);
		if (btm.isConnected()) {
			updateConfigCache(path);
		} else {
			ErrorItem ei = new ErrorItem("No network available",
					"Please check your network connection");
			ei.ShowError(activity);
		}
	}

	public void updateConfigCache(File path) {
		String url = networkRequestBuilder.composeAppLaunchRequest();
		// The method-name strings must match the callbacks below; renaming one of those methods
		// means changing its string here too.
		ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, this,
				"log", null);
		fetchVerifyModulesConfiguration(networkRequestBuilder);
		fetchVerifyAssetsConfiguration(networkRequestBuilder);
	}

	/**
	 * Looks in the same place updateFile writes to: Globals.cachingPath plus the module name, or
	 * "common" when module is null.
	 */
	public boolean checkFileExistance(String filename, String module) {
		String completePathString = Globals.cachingPath.getPath();
		if (module != null) {
			completePathString += "/" + module;
		} else {
			completePathString += "/common";
		}
		File file = new File(completePathString, filename);
		// Returns false for a missing file as well as for a missing folder.
		return file.exists();
	}

	/**
	 * The application settings reply goes to updateApplicationConfigFileWithString and then into
	 * AppInfo.
	 */
	private void fetchVerifyAssetsConfiguration(NetworkRequestBuilder nrb) {
		String url = nrb.composeApplicationConfigurationRequest();
		ReflectionManager.sendThreadedRequest(nrb, url, this,
				"updateApplicationConfigFileWithString", null);

	}

	/**
	 * The module list reply goes to updateMenuConfigFileWithString, which also starts loadApp.
	 */
	private void fetchVerifyModulesConfiguration(NetworkRequestBuilder nrb) {
		String url = nrb.composeModuleConfigurationRequest();
		ReflectionManager.sendThreadedRequest(nrb, url, this,
				"updateMenuConfigFileWithString", null);
	}

	/**
	 * An entry passes if ModuleType and ViewController are both the text "null", or form a pair
	 * accepted by menuIntegrityPassed. A missing key reads as "" and fails, and so does a
	 * response that is not a JSON array.
	 */
	private boolean verifyMenuConfigStringIntegrity(String result,
			boolean preValid) {

		// braceString first turns the response into JSON array text, so a single object or doubled
		// brackets still parse.
		String s = braceString(result);

		JSONArray array;
		try {
			array = new JSONArray(s);
			int n = array.length();
			for (int i = 0; i < n; i++) {
				JSONObject obj = array.optJSONObject(i);

				String moduleType = obj.optString("ModuleType");
				String viewController = obj.optString("ViewController");

				// The empty branch means the entry passed; a failing entry stops the loop and
				// makes the whole response invalid.
				if ((viewController != null)
						&& (moduleType != null)
						&& ((viewController.equals("null") && moduleType
								.equals("null"))
						|| menuIntegrityPassed(moduleType, viewController))) {
				} else {
					preValid = false;
					break;
				}
			}
		} catch (JSONException e) {
			// Parse errors are printed and turned into a false result, so the caller skips the
			// save rather than crashing.
			e.printStackTrace();
			preValid = false;
		}
		return preValid;
	}

	private boolean verifyApplicationConfigStringIntegrity(String result,
			boolean preValid) {
		// Only copies the response into AppInfo; preValid comes back unchanged, so
		// updateApplicationConfigFileWithString always saves the file.
		AppInfo.setInfoFromString(result);
		return preValid;
	}

	/**
	 * Exact, case-sensitive pairs. Example: ("PhotosGrid", "Grid") passes, but ("PhotosGrid",
	 * "Photos") and ("photosgrid", "Grid") fail. Several module types share one controller, such
	 * as the three cover flow types with CoverFlow.
	 */
	private boolean menuIntegrityPassed(String type, String controller) {
		return ((type.equals("Events") && controller.equals("Events")) || (type
				.equals("Feeds") && controller.equals("Feeds"))
				|| (type.equals("PhotosList") && controller.equals("Photos"))
				|| (type.equals("VideosList") && controller.equals("Videos"))
				|| (type.equals("PhotosCoverFlow") && controller
						.equals("CoverFlow"))
				|| (type.equals("FlickrPhotosCoverFlow") && controller
						.equals("CoverFlow"))
				|| (type.equals("VideosCoverFlow") && controller
						.equals("CoverFlow"))
				|| (type.equals("URL") && controller.equals("URL"))
				|| (type.equals("RSS") && controller.equals("RSS"))
				|| (type.equals("Contents") && controller.equals("Contents"))
				|| (type.equals("PhotosGrid") && controller.equals("Grid"))
				|| (type.equals("VideosGrid") && controller.equals("Grid"))
				|| (type.equals("Stickers") && controller.equals("ImageMashup"))
				|| (type.equals("Contact") && controller.equals("Contact"))
				|| (type.equals("SocialLinks") && controller
						.equals("SocialLinks"))
				|| (type.equals("Forms") && controller.equals("Forms"))
				|| (type.equals("AlbumList") && controller.equals("AlbumList"))
				|| (type.equals("Menus") && controller.equals("Menus")) ||
				(type.equals("SoundBoard") && controller.equals("SoundBoard")));
	}

	/**
	 * Writes stringToSave as the whole file under Globals.cachingPath/module, or /common when
	 * module is null, and creates folders as needed. The false flag replaces old content rather
	 * than appending.
	 */
	private void updateFile(String stringToSave, String filename, String module) {
		String completePathString = Globals.cachingPath.getPath();
		if (module != null) {
			completePathString += "/" + module;
		} else {
			completePathString += "/common";
		}
		File dirsFile = new File(completePathString);
		if (dirsFile.exists() == false) {
			dirsFile.mkdirs();
		}
		File file = new File(dirsFile.getPath(), filename);
		try {
			FileOutputStream os = new FileOutputStream(file, false);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(stringToSave);
			osw.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updatePhotosListConfigFileWithString(String response,
			String module) {
		// The file name is a fixed prefix plus AppConstants.ConfExtension. Each plain writer below
		// differs only in this prefix; the menu and application writers add a check first.
		String FILENAME = "PhotosListConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updatePhotosGridConfigFileWithString(String response,
			String module) {
		String FILENAME = "PhotosGridConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updatePhotosCoverFlowConfigFileWithString(String response,
			String module) {
		String FILENAME = "PhotosCoverFlowConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateVideosListConfigFileWithString(String response,
			String module) {
		String FILENAME = "VideosListConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateVideosGridConfigFileWithString(String response,
			String module) {
		String FILENAME = "VideosGridConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateVideosCoverFlowConfigFileWithString(String response,
			String module) {
		String FILENAME = "VideosCoverFlowConfig"
				+ AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateRSSConfigFileWithString(String response, String module) {
		String FILENAME = "RSSConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateURLConfigFileWithString(String response, String module) {
		String FILENAME = "URLConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateContentsConfigFileWithString(String response,
			String module) {
		String FILENAME = "ContentsConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateSocialLinksConfigFileWithString(String response,
			String module) {
		String FILENAME = "SocialLinksConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateEventsConfigFileWithString(String response, String module) {
		String FILENAME = "EventsConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateContactConfigFileWithString(String response,
			String module) {
		String FILENAME = "ContactConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateMenusConfigFileWithString(String response, String module) {
		String FILENAME = "MenusConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateFormsConfigFileWithString(String response, String module) {
		String FILENAME = "FormsConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateSoundBoardConfigFileWithString(String response,
			String module) {
		String FILENAME = "SoundBoardConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateImageMashupConfigFileWithString(String response,
			String module) {
		String FILENAME = "ImageMashupConfig" + AppConstants.ConfExtension;
		updateFile(response, FILENAME, module);
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateMenuConfigFileWithString(String response, String module) {
		// Only a response that passes the menu check replaces MenuConfig. A failing one leaves any
		// earlier file in place, and loading goes on either way.
		if (verifyMenuConfigStringIntegrity(response, true)) {
			String FILENAME = "MenuConfig" + AppConstants.ConfExtension;
			updateFile(response, FILENAME, module);
		}
		// Connectivity is checked again here. With a connection, the activity's loadApp method is
		// called by name; otherwise the no-network error is shown and loadApp is not run.
		BackgroundTaskManager btm = new BackgroundTaskManager(activity);
		if (btm.isConnected()) {
			ReflectionManager.reflect(activity, "loadApp", null, null);
		} else {
			ErrorItem ei = new ErrorItem("No network available",
					"Please check your network connection");
			ei.ShowError(activity);
		}
	}

	/**
	 * Creates a configuration file containing a module data
	 */
	public void updateApplicationConfigFileWithString(String response,
			String module) {
		if (verifyApplicationConfigStringIntegrity(response, true)) {
			String FILENAME = "ApplicationConfig"
					+ AppConstants.ConfExtension;
			updateFile(response, FILENAME, module);
		}
	}

	/**
	 * Turns a response into one JSON array text. Example: {"A":1} becomes [{"A":1}] and [[x]]
	 * becomes [x]; newlines are removed. Whitespace-only input comes back as "", which JSONArray
	 * rejects, so the menu check fails.
	 */
	private String braceString(String str) {
		str = str.trim();
		if (str.length() > 0) {
			str = str.replaceAll("\\[\\[", "[").replaceAll("\\]\\]", "]")
					.replaceAll("\n", "");
			if (str.startsWith("[") == false) {
				str = "[" + str;
			}
			// Appends a closing bracket unless the text already ends with one.
			if (str.lastIndexOf("]") != str.length() - 1) {
				str = str + "]";
			}
		}
		return str;
	}

	/**
	 * Callback for the app-launch request, named as "log" in updateConfigCache. Like every
	 * reflected callback it takes the response and the module.
	 */
	public void log(String res, String module) {
		Log.i("Modules", "AppStart:" + res);
	}
}
