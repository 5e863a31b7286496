/*
 * Home screen that shows the app's modules as tiles and opens the activity for the tile that is
 * tapped. If Globals.menuItems is already filled, onCreate builds the tiles at once. Otherwise it
 * checks the network on a worker thread, then loadApp parses the menu configuration into Module
 * objects, asks the server to refresh each module's config file, and sorts the list by menu
 * position. fillMainLayout places two tiles in each of three rows and sends any further modules to
 * ModulesList through a "more" button. A tile tap looks up its Module by menuPosition, and
 * startModule picks the activity class from the module type.
 */
package com.ellavex.KingBoxing19717;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.contact.Contact;
import com.ellavex.KingBoxing19717.contents.Contents;
import com.ellavex.KingBoxing19717.coverflow.PhotosCoverFlow;
import com.ellavex.KingBoxing19717.coverflow.VideosCoverFlow;
import com.ellavex.KingBoxing19717.events.EventsMonthView;
import com.ellavex.KingBoxing19717.forms.Forms;
import com.ellavex.KingBoxing19717.grid.PhotosGrid;
import com.ellavex.KingBoxing19717.grid.VideosGrid;
import com.ellavex.KingBoxing19717.imagemashup.ImageMashupRoot;
import com.ellavex.KingBoxing19717.itemslist.PhotosList;
import com.ellavex.KingBoxing19717.itemslist.VideosList;
import com.ellavex.KingBoxing19717.menus.Menus;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.model.managers.ConfigurationManager;
import com.ellavex.KingBoxing19717.model.managers.NetworkRequestBuilder;
import com.ellavex.KingBoxing19717.model.managers.ReflectionManager;
import com.ellavex.KingBoxing19717.rss.RSSFeeds;
import com.ellavex.KingBoxing19717.sociallinks.SocialLinks;
import com.ellavex.KingBoxing19717.soundboard.Soundboard;
import com.ellavex.KingBoxing19717.url.URL;
import com.ellavex.android.framework.model.ErrorItem;
import com.ellavex.android.framework.utilities.BackgroundTaskManager;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	
	/**
	 * Public and never assigned here beyond the constructor's null, so tiles are built only into
	 * the three row layouts.
	 */
	public GridView launcherGridView;
	
	private TextView activityTitle;
	/**
	 * Shared counter that fillMainLayout resets to 0 and moves past each tile it places. Each
	 * tile's click handler keeps its own final copy, so later changes to this field don't change
	 * which module a tile opens.
	 */
	private static int position = 0;


	public MainActivity() {
		
		this.launcherGridView = null;
        this.activityTitle = null;
	}
	/**
	 * Builds one tile for the module at this list index and appends it to the given row. The tile
	 * is an icon above a title, with an invisible full-size button laid over both to catch taps.
	 */
	private void addViewToLayout(LinearLayout layout, final int position) {
		Module menuItem = Globals.menuItems.get(position);
		// Overwrites the menu position read from JSON with the list index.
		// getActivityModule(position) in the click handler depends on this to find the module
		// again. Modules that never get a tile keep their JSON position.
		menuItem.menuPosition = position;		
		
		FrameLayout outlineFrame = null;
		FrameLayout outlineInnerFrame = null;
		// With outline icons on, a black frame with 2 px padding wraps a near-white inner frame,
		// so the black shows only as a 2 px border around the tile content.
		if (AppConstants.launcherOutlineIcons) {
			outlineFrame = new FrameLayout(this);
			outlineFrame.setPadding(2, 2, 2, 2);
			outlineFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			outlineFrame.setBackgroundColor(Color.BLACK);
			outlineInnerFrame = new FrameLayout(this);
			outlineInnerFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
			outlineInnerFrame.setBackgroundColor(Color.argb(240, 240, 240, 240));
		}
		
		LinearLayout innerVertical = new LinearLayout(this);
		innerVertical.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		innerVertical.setOrientation(LinearLayout.VERTICAL);		
		
        FrameLayout flOuter = new FrameLayout(this);
    	flOuter.setPadding(5, 5, 5, 5);
    	flOuter.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
    	
		Button button = new Button(this);
		button.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// With its background removed the button draws nothing, so the icon and title show through
		// while the button still takes every tap on the tile.
		button.setBackgroundDrawable(null);

		final float scale = getResources().getDisplayMetrics().density;
		// Converts 2 dp to pixels, rounding to the nearest pixel. For example, a density of 1.5
		// gives 2 × 1.5 + 0.5 = 3.5, which truncates to 3 px.
		int pxButtonPadding = (int) (2 * scale + 0.5f);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Module module = getActivityModule(position);
				startModule(module);
			}
		});
		
		ImageView icon = new ImageView(this);
		icon.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		icon.setPadding(pxButtonPadding, pxButtonPadding, pxButtonPadding, pxButtonPadding);
		icon.setImageDrawable(menuItem.icon);

		TextView title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		title.setBackgroundDrawable(null);
		title.setGravity(Gravity.CENTER);
		title.setMinLines(2);
        // A parsed value of 0 means no override and falls back to AppInfo.titleTextColor, so a
        // colour that parses to fully transparent black can't be forced.
        int forceColor = Globals.parseHexColor(getResources().getString(R.string.force_menu_items_color));
		if (forceColor != 0) {
			title.setTextColor(forceColor);
		} else {
			title.setTextColor(AppInfo.titleTextColor);
		}
		title.setText(menuItem.title);
		
		innerVertical.addView(icon);
		innerVertical.addView(title);
		
		if (outlineInnerFrame != null && outlineFrame != null) {
			outlineInnerFrame.addView(innerVertical);
			outlineFrame.addView(outlineInnerFrame);
			flOuter.addView(outlineFrame);
		}
		else {
			flOuter.addView(innerVertical);
		}
		
		// Added after the content, so the button is drawn on top of it in the FrameLayout and
		// receives the clicks.
		flOuter.addView(button);
		
		layout.addView(flOuter);
	}
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
		super.setContentView(R.layout.main);
		
		FrameLayout frameLayout = (FrameLayout) super.findViewById(R.id.frameLayout);
		frameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout mainLayout = (LinearLayout) super.findViewById(R.id.mainLayout);
		// A fully transparent app background counts as unset and is replaced with white.
		if (AppInfo.appBackgroundColor != Color.argb(0, 0, 0, 0)) {
			mainLayout.setBackgroundColor(AppInfo.appBackgroundColor);
		}
		else {
			mainLayout.setBackgroundColor(Color.WHITE);
		}

		this.activityTitle = (TextView)this.findViewById(R.id.activity_title);
		this.activityTitle.setText(AppConstants.appName);
		this.activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		LinearLayout titleLayout = (LinearLayout)this.findViewById(R.id.title_layout);
		titleLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		
	
		// Once the modules are loaded they stay in Globals, so creating the activity again skips
		// the network check and the config reload.
		if (Globals.menuItems != null) {
			this.fillMainLayout();
		} else {
 			final BackgroundTaskManager btm = new BackgroundTaskManager(this);
			// Loading needs both an active connection and a ping reply from the server's host.
			// Otherwise an error is shown and no tiles are built. The ping waits off the UI thread.
			new Thread(new Runnable() {
				public void run() {
					// Runs on the worker thread because isHostReachable blocks until the ping
					// exits. The host is taken from the server_root string resource. The result is
					// passed back to the UI thread, where loadApp builds views and its Handler
					// needs a Looper.
					final boolean reachable = btm.isConnected() && isHostReachable(Uri.parse(getResources().getString(R.string.server_root)).getHost());
					runOnUiThread(new Runnable() {
						public void run() {
							if (reachable) {
								loadApp();
							} else {
								ErrorItem ei = new ErrorItem("No network available", "Please check your network connection");
								ei.ShowError(MainActivity.this);
							}
						}
					});
				}
			}).start();
		}
    }
    
    /**
     * Runs the system ping command once against the host and waits for it to finish. Only exit
     * status 0 counts as reachable. An interrupted wait or a failure to start the process gives
     * false.
     */
    private boolean isHostReachable(String host) {
    	boolean res = false;
    	
	    Runtime runtime = Runtime.getRuntime();
	    Process proc;
		try {
			proc = runtime.exec("ping " + host + " -c 1");
			proc.waitFor();
			  
		    int exit = proc.exitValue();
		    if(exit==0) {
		        res = true;
		    }
		} catch (InterruptedException e) {
			res = false;
			e.printStackTrace();
		} catch (IOException e) {
			res = false;
			e.printStackTrace();
		}
	    
	    return res;
    }
    
	/**
	 * Reads the menu configuration, builds the module list and starts a background refresh for
	 * each module it recognises. It must run on a thread with a Looper, because the tiles are
	 * built through a Handler one second after parsing.
	 */
	public void loadApp() {
		// read Menu Configuration modules
		String modulesString = Globals.readConfigFile("MenuConfig" + AppConstants.ConfExtension, null);
		
		// Globals.braceString is applied before parsing, so the result must be a JSON array text.
		modulesString = Globals.braceString(modulesString);
		// Replaced before the list is parsed, so a list that fails to parse leaves no tiles.
		Globals.menuItems = new ArrayList<Module>();

		try {
			JSONArray array = new JSONArray(modulesString);
			int currentItem = 0, length = array.length();
			// Reading the device id needs the phone-state permission. The id is passed to the
			// request builder along with the server root and security key.
			String deviceId = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			NetworkRequestBuilder networkRequestBuilder = new NetworkRequestBuilder(AppConstants.ServerRoot, AppConstants.SecurityKey, deviceId);
            ConfigurationManager configurationManager = new ConfigurationManager(this, networkRequestBuilder); // for dumping responses to config files
            
			// A NullPointerException, for example from an entry that moduleFromJSONObject could
			// not read, ends the whole loop in the catch below. Entries after it are not added,
			// while entries already inserted stay.
			for (; currentItem < length; currentItem++) {
				JSONObject json = array.getJSONObject(currentItem);
				Module m = moduleFromJSONObject(json);
				// Types that Globals does not report as implemented are dropped: they get no
				// request and no tile.
				if (Globals.isImplementedModule(m.type)) {	
					m.setupModule();
					String module = "" + m.id;
					// For each known type, the matching request URL is sent on a background thread
					// with the name of the ConfigurationManager method that writes the response to
					// that type's config file. The method is given as a string, so it must stay in
					// step with ConfigurationManager's method names. More than one request is
					// never sent for a module, because the type strings are distinct.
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
					// The Stickers type uses the image-mashup request and config-file writer,
					// matching the ImageMashupRoot activity that startModule opens for it.
					if (m.type.equals("Stickers")) {
						String url = networkRequestBuilder.composeImageMashupRequest(module);
						ReflectionManager.sendThreadedRequest(networkRequestBuilder, url, configurationManager, "updateImageMashupConfigFileWithString", module);
					}						
					
					// insert sorted by menu position
					int j;
					// Finds the first module whose position is greater than the new one and
					// inserts in front of it. For example, with positions [1, 3] and a new
					// position 2, the loop breaks at j = 2, so the module goes to index 1, giving
					// [1, 2, 3]. With no greater position, j ends at size + 1 and the module is
					// appended. Equal positions therefore keep the order they were read in.
					for (j = 1; j <= Globals.menuItems.size(); j++) {
						Module mod = Globals.menuItems.get(j - 1);
						if (mod.menuPosition > m.menuPosition) { break; }
					}
					Globals.menuItems.add(j - 1, m);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException np) {
			np.printStackTrace();
		}

		// The Handler is bound to the calling thread's Looper. The tiles are built one second
		// later, whatever state the background requests are in.
		new Handler().postDelayed(new Runnable() {			
			@Override
	    	public void run() {
				fillMainLayout();
	    	}
	    }, 1000);
	}
	
	/**
	 * Fills the first, second and third rows in turn, each up to two children, taking modules in
	 * list order. After the third row, any modules still left are reached through the "more"
	 * button. With empty rows and eight modules, six tiles are placed and the button opens
	 * ModulesList starting at index 6.
	 */
	private void fillMainLayout() {
		int rest = Globals.menuItems.size();
		position = 0;
		int i = 0;
		while (rest > 0) {
			// Each pass of the outer loop handles one row, chosen by i. A row that is already full
			// adds nothing and i moves on.
			switch (i) {
			case 0:
				LinearLayout firstL = (LinearLayout) findViewById(R.id.firstRow);
				while (firstL.getChildCount() < 2 && rest > 0) {
					addViewToLayout(firstL, position++);
					rest--;
				} break;
			case 1:
				LinearLayout secondL = (LinearLayout) findViewById(R.id.secondRow);
				while (secondL.getChildCount() < 2 && rest > 0) {
					addViewToLayout(secondL, position++);
					rest--;
				} break;
			case 2:
				LinearLayout thirdL = (LinearLayout) findViewById(R.id.thirdRow);
				while (thirdL.getChildCount() < 2 && rest > 0) {
					addViewToLayout(thirdL, position++);
					rest--;
				} break;
			// Reached when i is 3 or more. Setting rest to 0 always ends the outer loop here,
			// whether or not the button was shown.
			default:
				if (rest > 0) {
						// The index of the first module without a tile, passed so that ModulesList
						// can list only the remaining modules.
						final int startsWith = position;
						Button more = (Button) findViewById(R.id.moreButton);
						more.setBackgroundDrawable(null);
						more.setTextColor(AppInfo.textColor);
						more.setVisibility(View.VISIBLE);
						more.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								startActivity(new Intent(MainActivity.this, ModulesList.class).
										putExtra("startsWith", startsWith).
	                            		putExtra("title", AppConstants.appName));
							}
						});
					}
			rest = 0;
			break;
			}
			i++;
		}
		
		
		// Marks that the launcher has been built at least once.
		Globals.firstLaunch = false;
	}
	
	/**
	 * Maps one menu entry to a Module. Returns null if any of the seven keys is missing or has the
	 * wrong type. The caller then fails on m.type, which ends its parsing loop.
	 */
	private Module moduleFromJSONObject(JSONObject json) {
		Module m = null;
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
	
	/**
	 * Returns the first module whose menuPosition equals the argument, or null if there is none.
	 * Tiles rely on addViewToLayout having set menuPosition to the list index.
	 */
	private Module getActivityModule(int menuPosition) {
		Module m = null;
		for (Module mod : Globals.menuItems) {
			if (mod.menuPosition == menuPosition) {
				m = mod; break;
			}
		}
		return m;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The menu item id is treated as a menu position, so it only finds a module when the ids
		// match those positions.
		Module module = getActivityModule(item.getItemId());
		startModule(module);
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * When connected, compares the type with each known string and starts the matching activity.
	 * The extras are the type's shared config filename, the module title and the module id as a
	 * string, so one filename serves every module of a type. A type that matches none of the
	 * strings starts nothing.
	 */
	private void startModule(Module module) {
		BackgroundTaskManager btm = new BackgroundTaskManager(this);
		
		if (btm.isConnected()) {
			if (module.type.equals("PhotosList")) {
				String filename = "PhotosListConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, PhotosList.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			
			if (module.type.equals("PhotosGrid")) {
				String filename = "PhotosGridConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, PhotosGrid.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			
			if (module.type.equals("PhotosCoverFlow")) {
				String filename = "PhotosCoverFlowConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, PhotosCoverFlow.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}

			if (module.type.equals("VideosList")) {
				String filename = "VideosListConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, VideosList.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("VideosGrid")) {
				String filename = "VideosGridConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, VideosGrid.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			
			if (module.type.equals("VideosCoverFlow")) {
				String filename = "VideosCoverFlowConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, VideosCoverFlow.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("RSS")) {
				String filename = "RSSConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, RSSFeeds.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}			
			if (module.type.equals("URL")) {
				String filename = "URLConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, URL.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Contents")) {
				String filename = "ContentsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, Contents.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}			
			if (module.type.equals("SocialLinks")) {
				String filename = "SocialLinksConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, SocialLinks.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Events")) {
				String filename = "EventsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, EventsMonthView.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Contact")) {
				String filename = "ContactConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, Contact.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Menus")) {
				String filename = "MenusConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, Menus.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Forms")) {
				String filename = "FormsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, Forms.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}

			if (module.type.equals("SoundBoard")) {
				String filename = "SoundBoardConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(this, Soundboard.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
			if (module.type.equals("Stickers")) {		
				String filename = "ImageMashupConfig" + AppConstants.ConfExtension;	
				startActivity(new Intent(this, ImageMashupRoot.class).
					putExtra("filename", filename).
					putExtra("title", module.title).
					putExtra("module", "" + module.id));
			}
		}
		else {
			// The general first-run message is shown unless the module has a valid config and a
			// non-empty activity name. In that case a softer message names the module and warns
			// that some features won't work.
			String description = "No Internet Connection \n \n You'll need a connection to the internet to run this app for the first time. Please press the button below to exit the app. Launch it again when you have an internet connection.";
			if (module.validConfig && module.activity != null && module.activity.length() > 0) {
				description = module.title + " requires an internet connection. Not all features will function.";
			}
			ErrorItem ei = new ErrorItem(AppConstants.appName, description);
			ei.ShowError(this);
		}
	}
}
