/*
 * Shows a full-screen splash image with a loading overlay while the app copies its bundled string
 * resources into the static AppConstants and RequestConstants holders, checks connectivity and
 * picks a cache location. onCreate and onResume both reload that configuration first, because the
 * overlay text, the colors and the NetworkRequestBuilder built in onResume depend on it. On a
 * connected launch, onResume runs startApplication, which chooses external or internal caching.
 * loadApp then reads the cached MenuConfig file, builds the sorted Globals.menuItems list and
 * fires one background download per supported module type. A second later, MainActivity is started
 * if the menu config file exists.
 */
package com.ellavex.KingBoxing19717;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.RequestConstants;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.model.managers.ConfigurationManager;
import com.ellavex.KingBoxing19717.model.managers.NetworkRequestBuilder;
import com.ellavex.KingBoxing19717.model.managers.ReflectionManager;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.android.framework.model.ErrorItem;
import com.ellavex.android.framework.utilities.BackgroundTaskManager;
import com.ellavex.android.framework.utilities.Utils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {

	/**
	 * Root view holding the splash image, with the loading overlay stacked on top of it.
	 */
	private FrameLayout mainLayout = null;
	/**
	 * Assigned only in updateExternalCachingDirectory, so it stays null when external storage is
	 * not mounted. loadApp passes it to every download and checks the menu file through it.
	 */
	private ConfigurationManager configurationManager = null;
	private TelephonyManager telephonyManager = null;

	/**
	 * Rebuilt on every onResume from the server root, security key and device id read from
	 * resources. updateExternalCachingDirectory and loadApp expect it to exist already.
	 */
	private NetworkRequestBuilder networkRequestBuilder = null;

	private LinearLayout myProgressDialog = null;
	/**
	 * Copies of the resource values that are also written to AppConstants, kept here to build the
	 * NetworkRequestBuilder.
	 */
	private String serverRoot = null;
	private String securityKey = null;
	private String deviceId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ++ Collecting application information from bundled XML files
		getAppConfigFromBundle();

		// Screen density factor, for example 1.0 at mdpi and 2.0 at xhdpi, stored globally.
		Globals.density = this.getResources().getDisplayMetrics().density;

		Utils.setCacheDir(this.getCacheDir());

		mainLayout = new FrameLayout(this);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		ImageView splashImage = new ImageView(this);
		splashImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		// CENTER_CROP scales the image uniformly until it covers the whole view and crops whatever
		// overflows, so the splash never shows empty bars.
		splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashImage.setImageResource(AppConstants.splashResource);

		// Added before the overlay so that the overlay draws on top inside the FrameLayout.
		mainLayout.addView(splashImage);

		// The overlay takes its title and message from AppConstants, which is why
		// getAppConfigFromBundle runs at the top of onCreate.
		LinearLayout myProgressDialog = Globals.createProgressDialog(this, mainLayout, AppConstants.appLoadingTitle, AppConstants.appLoadingMessage);
		mainLayout.addView(myProgressDialog);

		this.setContentView(mainLayout);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// ++ Collecting application information from bundled XML files
		getAppConfigFromBundle();

		if (null != myProgressDialog) {
			Globals.hideProgressDialog();
		}
		// The overlay stays up while caching is set up; it is hidden below only when there is no
		// network.
		Globals.showProgressDialog();

		// Must be built before startApplication, since the external caching path hands it to the
		// new ConfigurationManager.
		networkRequestBuilder = new NetworkRequestBuilder(serverRoot, securityKey, deviceId);
		BackgroundTaskManager btm = new BackgroundTaskManager(this);
		// When Globals.firstLaunch is false the splash does no loading: it sets the flag back to
		// true, deletes the whole cache directory and closes itself.
		if (Globals.firstLaunch == true) {
			if (btm.isConnected()) {
				startApplication();
			} else {// no internet connection available
				Globals.hideProgressDialog();
				// Nothing retries here; the connection check runs again on the next onResume.
				ErrorItem ei = new ErrorItem("No network available", "Please check your network connection");
				ei.ShowError(this);
			}
		} else {
			Globals.firstLaunch = true;
			Globals.deleteRecursive(this.getCacheDir());
			this.finish();
		}

	}

	/**
	 * Copies string resources into static fields of AppConstants and RequestConstants and into the
	 * local networking fields. Every call overwrites the previous values, so each onCreate and
	 * onResume starts from the current resources.
	 */
	private void getAppConfigFromBundle() {
		Resources rscs = this.getResources();
		AppConstants.appId = rscs.getString(R.string.app_id);
		AppConstants.appName = rscs.getString(R.string.app_name);
		AppConstants.ConfExtension = rscs.getString(R.string.conf_extension);

		serverRoot = AppConstants.ServerRoot = rscs.getString(R.string.server_root);
		securityKey = AppConstants.SecurityKey = rscs.getString(R.string.security_key);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// getDeviceId reads the phone's hardware id through TelephonyManager and needs the
		// READ_PHONE_STATE permission. The value is stored locally and in AppConstants, and it
		// goes into the NetworkRequestBuilder constructor.
		deviceId = telephonyManager.getDeviceId();
		AppConstants.DeviceId = deviceId;

		AppConstants.facebookAppId = rscs.getString(R.string.facebook_app_id);
		AppConstants.facebookApiKey = rscs.getString(R.string.facebook_api_key);
		AppConstants.twitterConsumerKey = rscs.getString(R.string.twitter_consumer_key);
		AppConstants.twitterConsumerSecret = rscs.getString(R.string.twitter_consumer_secret);
		// Runs only after the Facebook and Twitter values are stored in AppConstants.
		Sharing.createConsumer();

		AppConstants.eventDateFormat = rscs.getString(R.string.event_date_format);
		AppConstants.appLoadingTitle = rscs.getString(R.string.app_loading_alert_title);
		AppConstants.appLoadingMessage = rscs.getString(R.string.app_loading_alert_message);
		AppConstants.dataLoadingTitle = rscs.getString(R.string.data_loading_alert_title);
		AppConstants.dataLoadingMessage = rscs.getString(R.string.data_loading_alert_message);

		// Boolean.parseBoolean yields true only for the text true in any letter case; an empty or
		// any other value gives false.
		AppConstants.launcherOutlineIcons = Boolean.parseBoolean(rscs.getString(R.string.launcher_outline_icons));

		// Each color falls back to a default when its resource string is empty. The dark
		// backgrounds use alpha 0xB4, which is 180 of 255 or about 71 percent opaque. The white
		// text and the gray button are fully opaque, and the gray uses 0x4B, or 75, per channel.
		String colorString = null;
		colorString = rscs.getString(R.string.loading_alert_background_color);

		if (null != colorString && colorString.length() > 0) {
			AppConstants.alertBackgroundColor = Globals.parseHexColor(colorString);
		} else {
			AppConstants.alertBackgroundColor = Color.argb(0xB4, 0, 0, 0);
		}

		colorString = rscs.getString(R.string.loading_alert_foreground_color);
		if (null != colorString && colorString.length() > 0) {
			AppConstants.alertForegroundColor = Globals.parseHexColor(colorString);
		} else {
			AppConstants.alertForegroundColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		}

		colorString = rscs.getString(R.string.sharing_dialog_background_color);
		if (null != colorString && colorString.length() > 0) {
			AppConstants.sharingDialogBackgroundColor = Globals.parseHexColor(colorString);
		} else {
			AppConstants.sharingDialogBackgroundColor = Color.argb(0xB4, 0, 0, 0);
		}

		colorString = rscs.getString(R.string.sharing_dialog_text_color);
		if (null != colorString && colorString.length() > 0) {
			AppConstants.sharingDialogTextColor = Globals.parseHexColor(colorString);
		} else {
			AppConstants.sharingDialogTextColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
		}
		
		colorString = rscs.getString(R.string.sharing_dialog_button_color);
		if (null != colorString && colorString.length() > 0) {
			AppConstants.sharingDialogButtonColor = Globals.parseHexColor(colorString);
		} else {
			AppConstants.sharingDialogButtonColor = Color.argb(0xFF, 0x4B, 0x4B, 0x4B);
		}

		// Request field names and endpoint strings are also taken from resources and stored
		// statically for the rest of the app.
		RequestConstants.appID = rscs.getString(R.string.app_id_title);
		RequestConstants.securityKey = rscs.getString(R.string.security_key_title);
		RequestConstants.deviceID = rscs.getString(R.string.device_id_title);
		RequestConstants.AppLaunch = rscs.getString(R.string.app_launch_uri);
		RequestConstants.UpdateRequest = rscs.getString(R.string.update_request_uri);
		RequestConstants.request = rscs.getString(R.string.request);
		RequestConstants.subRequest = rscs.getString(R.string.sub_request);
		RequestConstants.module = rscs.getString(R.string.module);
		RequestConstants.getModules = rscs.getString(R.string.get_modules);

		RequestConstants.appInfo = rscs.getString(R.string.app_info);
		RequestConstants.photosList = rscs.getString(R.string.photos_list);
		RequestConstants.photosGrid = rscs.getString(R.string.photos_grid);
		RequestConstants.photosCoverFlow = rscs.getString(R.string.photos_cover_flow);
		RequestConstants.videosList = rscs.getString(R.string.videos_list);
		RequestConstants.videosGrid = rscs.getString(R.string.videos_grid);
		RequestConstants.videosCoverFlow = rscs.getString(R.string.videos_cover_flow);
		RequestConstants.rssList = rscs.getString(R.string.rss_list);
		RequestConstants.url = rscs.getString(R.string.url);
		RequestConstants.contents = rscs.getString(R.string.contents);
		RequestConstants.socialLinks = rscs.getString(R.string.social_links);
		RequestConstants.events = rscs.getString(R.string.events);
		RequestConstants.contact = rscs.getString(R.string.contact);
		RequestConstants.menus = rscs.getString(R.string.menus);

		RequestConstants.forms = rscs.getString(R.string.forms);
		RequestConstants.soundboard = rscs.getString(R.string.soundboard);
		RequestConstants.imageMashup = rscs.getString(R.string.imagemashup);
	}

	/**
	 * Returns true only when the state is MEDIA_MOUNTED. A read-only mount or a removed or shared
	 * card all count as unavailable, which sends caching to internal storage.
	 */
	private boolean checkIfExternalStorageIsAvailable() {
		boolean ret = false;
		String exStorState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(exStorState)) {
			ret = true;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Internal caching only flips the flag; it leaves cachingPath and configurationManager
	 * untouched.
	 */
	private void updateInternalCachingDirectory() {
		Globals.useExternalStorage = false;
	}

	/**
	 * Points Globals.cachingPath at the app's folder on external storage. It then creates the
	 * ConfigurationManager with the current networkRequestBuilder and hands it that path.
	 */
	private void updateExternalCachingDirectory() {
		Globals.useExternalStorage = true;

		// For this package this becomes <external
		// storage>/Android/data/com.ellavex.KingBoxing19717/files/.
		Globals.cachingPath = new File(Environment.getExternalStorageDirectory(), "Android/data/" + getPackageName() + "/files/");

		configurationManager = new ConfigurationManager(this, networkRequestBuilder);
		configurationManager.updateCachingDirectory(Globals.cachingPath);
	}

	/**
	 * Builds the menu from the cached MenuConfig file, starts one threaded download per recognised
	 * module and then schedules the move to MainActivity. It relies on onResume and the caching
	 * step having set up networkRequestBuilder and configurationManager first.
	 */
	public void loadApp() {
		// read menu config file and instantiate menu items.
		String FILENAME = "MenuConfig" + AppConstants.ConfExtension;

		String modulesString = Globals.readConfigFile(FILENAME, null);

		// braceString is applied before parsing; the result must be a JSON array of module
		// objects, or parsing fails.
		modulesString = Globals.braceString(modulesString);

		// Converting to JSONArray
		try {
			// If parsing fails here, Globals.menuItems keeps its previous contents, because the
			// new list is created only after a successful parse.
			JSONArray array = new JSONArray(modulesString);
			int i = 0;
			int length = array.length();
			Globals.menuItems = new ArrayList<Module>();
			
			while (i < length) {
				// creating objects
				JSONObject json = array.getJSONObject(i);
				// moduleFromJSONObject returns null when a key is missing. Reading m.type then
				// throws, and the NullPointerException handler below ends the whole loop, so the
				// later modules are skipped.
				Module m = moduleFromJSONObject(json);
				// Modules of unsupported types are skipped entirely: they are not set up, not
				// downloaded and not added to the menu.
				if (Globals.isImplementedModule(m.type)) {
					m.setupModule();

					// Handling download requests for different types of
					// modules present in MenuConfig
					String module = "" + m.id;

					// Each type pairs a compose call with a method name that is passed as a string
					// alongside configurationManager. As plain strings, these names are not
					// checked by the compiler against ConfigurationManager.
					if (m.type.equals("PhotosList")) {
						String url = networkRequestBuilder.composePhotosListRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updatePhotosListConfigFileWithString", module);
					}

					if (m.type.equals("PhotosGrid")) {
						String url = networkRequestBuilder.composePhotosGridRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updatePhotosGridConfigFileWithString", module);
					}

					if (m.type.equals("PhotosCoverFlow")) {
						String url = networkRequestBuilder.composePhotosCoverFlowRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updatePhotosCoverFlowConfigFileWithString", module);
					}

					if (m.type.equals("VideosList")) {
						String url = networkRequestBuilder.composeVideosListRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateVideosListConfigFileWithString", module);
					}

					if (m.type.equals("VideosGrid")) {
						String url = networkRequestBuilder.composeVideosGridRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateVideosGridConfigFileWithString", module);
					}

					if (m.type.equals("VideosCoverFlow")) {
						String url = networkRequestBuilder.composeVideosCoverFlowRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateVideosCoverFlowConfigFileWithString", module);
					}

					if (m.type.equals("RSS")) {
						String url = networkRequestBuilder.composeRSSListRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateRSSConfigFileWithString", module);
					}

					if (m.type.equals("URL")) {
						String url = networkRequestBuilder.composeURLRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateURLConfigFileWithString", module);
					}

					if (m.type.equals("Contents")) {
						String url = networkRequestBuilder.composeContentsRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateContentsConfigFileWithString", module);
					}

					if (m.type.equals("SocialLinks")) {
						String url = networkRequestBuilder.composeSocialLinksRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateSocialLinksConfigFileWithString", module);
					}

					if (m.type.equals("Events")) {
						String url = networkRequestBuilder.composeEventsRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateEventsConfigFileWithString", module);
					}

					if (m.type.equals("Contact")) {
						String url = networkRequestBuilder.composeContactRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateContactConfigFileWithString", module);
					}

					if (m.type.equals("Menus")) {
						String url = networkRequestBuilder.composeMenusRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateMenusConfigFileWithString", module);
					}

					if (m.type.equals("Forms")) {
						String url = networkRequestBuilder.composeFormsRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateFormsConfigFileWithString", module);
					}

					if (m.type.equals("SoundBoard")) {
						String url = networkRequestBuilder.composeSoundBoardRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateSoundBoardConfigFileWithString", module);
					}

					// The Stickers type uses the image mashup request and its matching method
					// name.
					if (m.type.equals("Stickers")) {
						String url = networkRequestBuilder.composeImageMashupRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateImageMashupConfigFileWithString", module);
					}

					// Insert the module before the first item with a higher menu position
					boolean added = false;
					// Insertion by menuPosition: the module goes in front of the first existing
					// item with a strictly higher position. Since j runs up to i and the list
					// never holds more than i items, every existing item is checked. With
					// positions 3, 1, 2 in JSON order, the list becomes [3], then [1,3], then
					// [1,2,3]. Equal positions keep their JSON order because the test is strict.
					for (int j = 1; j <= i; j++) {
						if (j - 1 < Globals.menuItems.size()) {
							Module mod = Globals.menuItems.get(j - 1);
							if (mod.menuPosition > m.menuPosition) {
								int pos = j - 1;
								int size = Globals.menuItems.size();
								if (pos < size) {
									Globals.menuItems.add(pos, m);
									added = true;
									break;
								}
							}
						}
					}
					// No higher position was found, or the list is empty, so the module goes at
					// the end.
					if (added == false) {
						Globals.menuItems.add(m);
					}
				}

				i++;

			}
		} catch (JSONException e) {
			// Errors are only logged. Modules added before the failure stay in the menu, and the
			// delayed launch below is still scheduled.
			e.printStackTrace();
		} catch (NullPointerException np) {
			np.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// new Handler() binds to the calling thread's Looper and runs this after 1000 ms.
		// MainActivity starts only if the MenuConfig file exists by then; otherwise nothing
		// happens and there is no retry. The splash itself is not finished here.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String FILENAME = "MenuConfig" + AppConstants.ConfExtension;
				if (configurationManager.checkFileExistance(FILENAME, null)) {
					startActivity(new Intent(SplashScreen.this, MainActivity.class));
				}

			}
		}, 1000);
	}

	/**
	 * Chooses the external path only when storage is mounted read-write.
	 */
	private void initializeCaching() {
		if (checkIfExternalStorageIsAvailable()) {
			updateExternalCachingDirectory();
		} else {
			updateInternalCachingDirectory();
		}

	}

	/**
	 * startApplication and initializeApplication each just delegate, so the chain ends in
	 * initializeCaching.
	 */
	private void startApplication() {
		initializeApplication();
	}

	/**
	 * Reads seven keys from one menu entry. The Module is created only after all of them parse, so
	 * a missing or mistyped key returns null rather than a partly filled Module.
	 */
	private Module moduleFromJSONObject(JSONObject json) {
		Module m = null;

		// Parsing the module properties from JSON
		try {

			String mType = json.getString("ModuleType");
			int mId = json.getInt("ModuleID");
			int mPosition = json.getInt("TabPosition");
			String mTitle = json.getString("Title");
			String mActivity = json.getString("ViewController");
			String mIconName = json.getString("IconImageFilename");
			String mIconPath = json.getString("IconImagePath");

			m = new Module();
			m.type = mType;
			m.id = mId;
			m.menuPosition = mPosition;
			m.title = mTitle;
			m.activity = mActivity;

			m.iconImageName = mIconName;
			m.iconImagePath = mIconPath;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return m;
	}

	private void initializeApplication() {
		initializeCaching();
	}

}
