/*
 * Shows a scrolling list of app modules copied from the shared Globals.menuItems list, starting at
 * an index passed in the launch intent, and opens the screen for whichever module is tapped.
 * onCreate reads the intent extras and copies the modules, then stabilizeInterface builds the
 * navigation bar and list through composeMainLayout and attaches an adapter whose rows come from
 * composeCellLayout. Row building shares the cellFrameLayout, horizontalLayout, image and title
 * fields: each getView call first points them at a new or recycled row and then fills them. A
 * tapped row's Module goes to startModule, which checks connectivity and launches the activity
 * matching the module type, or shows an error dialog when offline.
 */
package com.ellavex.KingBoxing19717;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.ellavex.KingBoxing19717.rss.RSSFeeds;
import com.ellavex.KingBoxing19717.sociallinks.SocialLinks;
import com.ellavex.KingBoxing19717.soundboard.Soundboard;
import com.ellavex.KingBoxing19717.url.URL;
import com.ellavex.android.framework.model.ErrorItem;
import com.ellavex.android.framework.utilities.BackgroundTaskManager;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.util.ArrayList;

/**
 * Activity with no XML layout; its whole view tree is built in code each time it is created.
 */
public class ModulesList extends Activity {

	/**
	 * View ids set on row children in composeCellLayout and looked up again with findViewById when
	 * a row is recycled; they must differ from each other so each lookup finds the right child.
	 */
	private static int horizontalLayoutId = 10;
	private static int titleId = 100;
	private static int imageId = 400;

	/**
	 * Modules shown, in list order; row position n holds Globals.menuItems entry startsWith + n.
	 */
	private ArrayList<Module> modules = new ArrayList<Module>();
	private ArrayAdapter<Module> adapter = null;
	public ListView modulesListView = null;

	private ImageDownloader imageDownloader = null;

	private TextView activityTitle = null;
	private String activityTitleString = null;

	/**
	 * Scratch references to the row being bound, set by composeCellLayout for a new row or from
	 * convertView for a recycled one and read straight after in getView, so they only describe the
	 * row of the current getView call.
	 */
	private FrameLayout cellFrameLayout = null;
	private LinearLayout horizontalLayout = null;
	private TextView title = null;
	private ImageView image = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Empty default, so the title view shows nothing if the extras lack a title.
		activityTitleString = "";

		// title and index of the first module to list
		int startsWith = 0;
		// A launch without extras makes getExtras return null, so getInt throws and the activity
		// finishes before any layout is built; a missing startsWith key gives 0, which lists every
		// module.
		try {
			Bundle extras = getIntent().getExtras();
			startsWith = extras.getInt("startsWith");
			activityTitleString = extras.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// With 8 menu items and startsWith 5, items 5, 6 and 7 are copied and become rows 0 to 2;
		// a startsWith at or past the size leaves the list empty.
		int menuItemCount = Globals.menuItems.size();
		for (int i = startsWith; i < menuItemCount; i++) {
			modules.add(Globals.menuItems.get(i));
		}

		// image downloader
		imageDownloader = new ImageDownloader(this);
		// The spinner bitmap is decoded once and handed to the downloader as its placeholder.
		Bitmap placeholder = BitmapFactory.decodeResource(getResources(),
				R.drawable.spinner_white_48);
		imageDownloader.setPlaceholder(placeholder);

		// Runs only after modules is filled, because the adapter created there is backed by that
		// list.
		stabilizeInterface();
	}

	/**
	 * composeMainLayout must run first: it creates activityTitle and modulesListView, which are
	 * used right after.
	 */
	private void stabilizeInterface() {
		composeMainLayout();
		activityTitle.setText(activityTitleString);
		
		// Resource id 0 is passed because getView is overridden and builds every row itself, so
		// the adapter never inflates a layout.
		adapter = new ArrayAdapter<Module>(this, 0, modules) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Module m = modules.get(position); 
								
				// A null convertView means no row is available for reuse, so a new one is built;
				// otherwise the recycled row's children are found again by id, since the shared
				// fields may still point at another row.
				if (convertView == null) { 
					composeCellLayout();
				} else {
					cellFrameLayout = (FrameLayout) convertView;
					horizontalLayout = (LinearLayout) convertView.findViewById(horizontalLayoutId);
					image = (ImageView) convertView.findViewById(imageId);
					title = (TextView) convertView.findViewById(titleId);
				}

				try {
					image.setImageDrawable(m.icon);
				} catch (Exception e ){
					e.printStackTrace();
				}

				try {
					// This color overrides the titleTextColor set in composeCellLayout, so every
					// bound row shows AppInfo.textColor.
					title.setTextColor(AppInfo.textColor);
					title.setText(m.title);
				} catch (Exception e) {
				}
				// Returns the row root the shared fields now describe, either newly built or the
				// recycled convertView.
				return cellFrameLayout;
			}
		};

		modulesListView.setAdapter(adapter);
		// A cache color hint of 0 (transparent) stops the list filling its background with a solid
		// color while scrolling, so the table background color set on the main layout shows
		// through.
		modulesListView.setCacheColorHint(0);
		modulesListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position indexes modules directly because the adapter is backed by that
						// same list.
						Module m = modules.get(position);
						startModule(m);
					}
				});
	}

	/**
	 * Row tree: FrameLayout, then a horizontal LinearLayout carrying the cell background, holding
	 * the 100 px image and a vertical LinearLayout with the title. The ids set here are what
	 * getView uses to find the children of a recycled row.
	 */
	private void composeCellLayout() {
		// frame layout
		cellFrameLayout = new FrameLayout(this);
		// linear layout with background
		horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setGravity(Gravity.CENTER);
		horizontalLayout.setId(horizontalLayoutId);
		Drawable cellBackgroundDrawable = AppInfo.getCellBackgroundDrawable();
		// A cell background drawable from AppInfo takes precedence; without one the plain
		// cellBackgroundColor is used.
		if (cellBackgroundDrawable != null) {
			horizontalLayout.setBackgroundDrawable(cellBackgroundDrawable);
		} else {
			horizontalLayout.setBackgroundDrawable(new ColorDrawable(
					AppInfo.cellBackgroundColor));
		}
		// images in cell
		image = new ImageView(this);
		// 100 px wide.
		image.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
		image.setId(imageId);
		// title
		LinearLayout verticalLayout = new LinearLayout(ModulesList.this);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTypeface(AppInfo.titleTypeface);
		title.setTextColor(AppInfo.titleTextColor);

		verticalLayout.addView(title);

		horizontalLayout.addView(image);
		horizontalLayout.addView(verticalLayout);
		cellFrameLayout.addView(horizontalLayout);
	}

	/**
	 * Builds the whole screen, a navigation bar row with home button, 2 px separator and title
	 * above a list filling the rest, and installs it as the content view, which also sets
	 * activityTitle and modulesListView.
	 */
	private void composeMainLayout() {
		// vertical layout
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		// title
		LinearLayout titleLayout = new LinearLayout(this);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		Drawable navigationBackgroundDrawable = AppInfo.getNavigationBackgroundDrawable();
		// With no navigation drawable, the navigationBarBackgroundColor of titleFrameLayout shows
		// through instead.
		if (navigationBackgroundDrawable != null) {
			titleLayout.setBackgroundDrawable(navigationBackgroundDrawable);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// Weight 1 lets the title take all width left after the zero-weight home button and the
		// fixed-width separator, and center gravity places the text in the middle of that space.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1));

		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(
				R.drawable.main_menu));
		mainButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
				// in the task and brings it forward, rather than stacking a new copy on top.
				startActivity(new Intent(ModulesList.this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		
		modulesListView = new ListView(this);
		modulesListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		// add views to main layout
		titleFrameLayout.addView(titleLayout);
		mainLayout.addView(titleFrameLayout);
		mainLayout.addView(modulesListView);

		setContentView(mainLayout);
	}

	/**
	 * Each branch builds the same three extras: a config file name (a type-specific prefix plus
	 * AppConstants.ConfExtension), the module title, and the module id turned into a String. The
	 * branches are separate ifs comparing type strings exactly, so a type matching none starts
	 * nothing; module.type must not be null, since equals is called on it.
	 */
	private void startModule(Module module) {
		BackgroundTaskManager btm = new BackgroundTaskManager(this);

		// Connectivity is checked before any launch, so offline taps never start a module screen.
		if (btm.isConnected()) {
			if (module.type.equals("PhotosList")) {
				// For example, a PhotosList module gets the file name "PhotosListConfig" followed
				// by the configured extension.
				String filename = "PhotosListConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, PhotosList.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("PhotosGrid")
					) {
				String filename = "PhotosGridConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, PhotosGrid.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("PhotosCoverFlow")
					) {
				String filename = "PhotosCoverFlowConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this,
								PhotosCoverFlow.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("VideosList")
					) {
				String filename = "VideosListConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, VideosList.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("VideosGrid")
					) {
				String filename = "VideosGridConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, VideosGrid.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("VideosCoverFlow")
					) {
				String filename = "VideosCoverFlowConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this,
								VideosCoverFlow.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("RSS")) {
				String filename = "RSSConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, RSSFeeds.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}

			if (module.type.equals("URL")) {
				String filename = "URLConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, URL.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("Contents")) {
				String filename = "ContentsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, Contents.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("SocialLinks")) {
				String filename = "SocialLinksConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, SocialLinks.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("Events")) {
				String filename = "EventsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, EventsMonthView.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("Contact")) {
				String filename = "ContactConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, Contact.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("Menus")) {
				String filename = "MenusConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, Menus.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("Forms")) {
				String filename = "FormsConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, Forms.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			if (module.type.equals("SoundBoard")) {
				String filename = "SoundBoardConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, Soundboard.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
			// The Stickers type opens ImageMashupRoot, and its file name prefix is
			// ImageMashupConfig rather than the type name.
			if (module.type.equals("Stickers")) {
				String filename = "ImageMashupConfig" + AppConstants.ConfExtension;
				startActivity(new Intent(ModulesList.this, ImageMashupRoot.class)
						.putExtra("filename", filename)
						.putExtra("title", module.title)
						.putExtra("module", "" + module.id));
			}
		} else {
			// The generic message stays unless the module has a valid config and a non-empty
			// activity name; then a module titled Events would show "Events requires an internet
			// connection. Not all features will function."
			String description = "No Internet Connection \n \n You'll need a connection to the internet to run this app for the first time. Please press the button below to exit the app. Launch it again when you have an internet connection.";
			if (module.validConfig && (module.activity != null)
					&& (module.activity.length() > 0)) {
				description = module.title
						+ " requires an internet connection. Not all features will function.";
			}
			// The dialog is titled with the app name and shown over this activity.
			ErrorItem ei = new ErrorItem(AppConstants.appName, description);
			ei.ShowError(this);
		}
	}

}
