/*
 * Lists RSS articles from the feeds named in a config file, on a screen built entirely in code.
 * onCreate shows a plain background, and the first onResume starts UpdateDataTask. That task reads
 * the intent extras and calls getFeeds on a background thread, which parses the config as a JSON
 * array and sends one request per feed. onPostExecute builds the title bar and list, and binds an
 * adapter over the shared Globals.rssArticles list. Each feed response is parsed by XMLHandler and
 * then refreshes that adapter. Tapping a row opens RssView with the article's link and title.
 */
package com.ellavex.KingBoxing19717.rss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.XMLHandler;
import com.ellavex.KingBoxing19717.model.items.RssArticle;
import com.ellavex.KingBoxing19717.model.items.RssFeed;
import com.ellavex.android.framework.utilities.BackgroundTaskManager;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.REST;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RSSFeeds extends Activity {
    private FrameLayout mainLayout = null;
    private ArrayAdapter<RssArticle> adapter = null;
    public ListView feedsListView = null;
    private BackgroundTaskManager taskManager = null;
    private ImageDownloader imageDownloader = null;
    
    private TextView activityTitle = null;
    /**
     * Filled from the intent on the background thread and read on the UI thread in onPostExecute.
     * It stays empty if the extras could not be read.
     */
    private String activityTitleString = "";

    private String configFileContent;
    private String configFileName = "";
    
    private String module = null;
    private boolean firstLaunch = true;
    
    /**
     * These point at the parts of the row that getView is binding, either a new row or a recycled
     * one, so they only describe the current row during that call.
     */
    private FrameLayout cellFrameLayout = null;
	private LinearLayout horizontalLayout = null;
	private TextView title = null;
	private TextView description = null;
	private TextView dateCreated = null;
	private ImageView image = null;
	
	/**
	 * Set on each new row in composeCellLayout and looked up again with findViewById when a row is
	 * recycled. They only need to differ from each other inside one row.
	 */
	private static int horizontalLayoutId = 10;
	private static int titleId = 100;
	private static int descriptionId = 200;
	private static int dateCreatedId = 300;
	private static int imageId = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The loading view stays at the bottom of this frame. The progress dialog and the real layout
	// are added on top of it later.
	mainLayout = new FrameLayout(this);
	View loadingView = new View(this);
	loadingView.setLayoutParams(new FrameLayout.LayoutParams(
		LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
	mainLayout.addView(loadingView);
	setContentView(mainLayout);

    }

    @Override
    protected void onResume() {
	super.onResume();
	
	// The load runs only once. Starting it sets firstLaunch to false, so later resumes keep the
	// list already shown.
	if(firstLaunch)
	{
		firstLaunch = false;
		UpdateDataTask task = new UpdateDataTask();
	task.execute();	
	}

    }

	/**
	 * Builds a new row, a frame holding a horizontal line, which holds the image and then a
	 * vertical stack of title, description and date. It leaves those views in the fields for
	 * getView to fill.
	 */
	private void composeCellLayout() {
		cellFrameLayout = new FrameLayout(this);
    	horizontalLayout = new LinearLayout(this);
    	horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
    	horizontalLayout.setGravity(Gravity.CENTER);
    	horizontalLayout.setId( horizontalLayoutId );
    	// A configured background drawable takes priority, and the plain cell color is used only
    	// when there is none.
    	Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
    	if(cellBackground != null){
    		horizontalLayout.setBackgroundDrawable(cellBackground);
    	}else{
    		horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
    	}
    	
    	image = new ImageView(this);
    	// The image column is a fixed 100 pixels wide, and the text stack takes the rest of the
    	// row.
    	image.setLayoutParams(new LinearLayout.LayoutParams(100, LayoutParams.WRAP_CONTENT));
    	image.setId(imageId);
    	
    	LinearLayout verticalLayout = new LinearLayout(this);
    	verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	verticalLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	title = new TextView(this);
    	title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	title.setId(titleId);
    	title.setTypeface(AppInfo.titleTypeface);
    	title.setTextColor(AppInfo.titleTextColor);    	
    	
    	description = new TextView(this);
    	description.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	description.setId(descriptionId);
    	description.setTypeface(Typeface.create("Helvetica", Typeface.NORMAL));
    	description.setTextColor(AppInfo.titleTextColor);
    	
    	dateCreated = new TextView(this);
    	dateCreated.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	dateCreated.setId(dateCreatedId);
    	dateCreated.setTextColor(AppInfo.titleTextColor);
    	    	
    	verticalLayout.addView(title);
    	verticalLayout.addView(description);
    	verticalLayout.addView(dateCreated);
    	
    	horizontalLayout.addView(image);
    	horizontalLayout.addView(verticalLayout);
    	cellFrameLayout.addView(horizontalLayout);
	}

    /**
     * Builds the title bar, with the home button, a separator and the title, and puts the list
     * below it. It adds the result over the existing frame and sets it as the content view again.
     */
    private void composeMainLayout() {
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
	 	LinearLayout titleLayout = new LinearLayout(this);
    	Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
    	if(navigationBackground != null){
    		titleLayout.setBackgroundDrawable(navigationBackground);
    	}//TODO else set color!!!
    	titleLayout.setOrientation(LinearLayout.HORIZONTAL);

	 	activityTitle = new TextView(this);
	 	activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
	 	activityTitle.setTextColor(AppInfo.navigationBarTextColor);
	 	// A weight of 1 with the button's weight of 0 lets the title take all the width left after
	 	// the button.
	 	activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
	 	activityTitle.setGravity(Gravity.CENTER);

	 	ImageButton mainButton = new ImageButton(this);
	 	mainButton.setBackgroundDrawable(null);
	 	mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
	 	mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
	 	mainButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// CLEAR_TOP returns to an existing MainActivity in the task and finishes the
					// screens above it, instead of stacking a new copy.
					startActivity(new Intent(RSSFeeds.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));					
				}
			});
	 	
	 	ImageButton shareButton = new ImageButton(this);
	 	shareButton.setBackgroundDrawable(null);
	 	shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
	 	shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));

	 	ImageView separator = new ImageView(this);
		 separator.setScaleType(ImageView.ScaleType.FIT_XY);
		 separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		 separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		 
		 ImageView separator2 = new ImageView(this);
		 separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		 separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		 separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
	 	
		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		
		feedsListView = new ListView(this);
		feedsListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		titleFrameLayout.addView(titleLayout);
		
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(feedsListView);
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);

    }
    
    /**
     * Shows a progress dialog, fetches on a background thread, then builds the screen on the UI
     * thread. onResume starts it only once.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before doInBackground, so the dialog is visible during
			// the whole fetch.
			LinearLayout myProgressDialog = Globals.createProgressDialog(RSSFeeds.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
	    	mainLayout.addView(myProgressDialog);
	    	Globals.showProgressDialog();
		} 

	    @Override
	    protected Void doInBackground(Void...voids) {

	    	//initialize entities
	    	Globals.rssArticles = new ArrayList<RssArticle>();
	    	// The adapter made in onPostExecute wraps this exact list object, so getFeeds and the
	    	// parser must change its contents, never reassign it.
	    	activityTitleString = "";

	    	// If there are no extras, getString throws, and the task returns without fetching.
	    	// onPostExecute then still builds an empty list under an empty title.
	    	try{
	    		Bundle extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
	    	}catch(Exception e){
	    		e.printStackTrace();
	    		return null;
	    	}

			// Results come back later through the callbacks that getFeeds registers, each of which
			// refreshes the adapter.
			getFeeds(configFileName, module);
		    
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(Void no) {

	    	// The downloader gets a spinner as its placeholder and the rss_32 drawable as its
	    	// backup before any row asks for an image.
	    	imageDownloader = new ImageDownloader(RSSFeeds.this);
	    	
	    	// This must come before the title text and the adapter are set, because it creates
	    	// activityTitle and feedsListView.
	    	composeMainLayout();
	    	
	    	imageDownloader.setPlaceholder(Globals.getSpinner(RSSFeeds.this, AppInfo.cellBackgroundColor));
			imageDownloader.setBackup(getResources().getDrawable(R.drawable.rss_32));

	    	activityTitle.setText(activityTitleString);
	 		
			// The resource id is 0 because getView is overridden and builds its rows in code, so
			// ArrayAdapter never inflates one.
			adapter = new ArrayAdapter<RssArticle>(RSSFeeds.this, 0, Globals.rssArticles) {
			 public View getView(int position, View convertView, ViewGroup parent) {
			        
				 RssArticle ra = Globals.rssArticles.get(position);
			     
			     // With no view to recycle, a new row is built. Otherwise the same views are found
			     // again by their fixed ids.
			     if (convertView == null) {
				
			    	 composeCellLayout();
			    	 
			     }else{
			      
			    	 cellFrameLayout = (FrameLayout) convertView;
			    	 horizontalLayout = (LinearLayout) convertView.findViewById(horizontalLayoutId);
			    	 image = (ImageView) convertView.findViewById(imageId);
			    	 title = (TextView) convertView.findViewById(titleId);
			    	 description = (TextView) convertView.findViewById(descriptionId);
			    	 dateCreated = (TextView) convertView.findViewById(dateCreatedId);
			    	 
			     }
			     
			     try{
			    	 // The rotating animation runs on the image while the download fills it. A
			    	 // failure here only logs, and the text fields are still set.
			    	 image.startAnimation(AnimationUtils.loadAnimation(RSSFeeds.this, R.anim.rotate_infinity));
		    		 imageDownloader.download(ra.imageUrl, image);
			     }catch(Exception e){
			    	 e.printStackTrace();
			     }
			     try{
			    	 // The empty-string prefix turns the parsed HTML into plain text with its
			    	 // markup removed. Any exception leaves the field unchanged, which for a
			    	 // recycled row means the earlier article's text.
			    	 title.setText(""+Html.fromHtml(ra.title));
			     }catch(Exception e){
			    	 
			     }
			     try{
			    	 description.setText(""+Html.fromHtml(ra.description));
			     }catch(Exception e){
			    	 
			     }
			     try{
			    	 dateCreated.setText(ra.pubDate);
			     }catch(Exception e){
			    	 
			     }

			     return cellFrameLayout;
			  }};
			  
			feedsListView.setAdapter(adapter);
			Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
			if(tableBackground != null){
				feedsListView.setBackgroundDrawable(tableBackground);
			}else{
				feedsListView.setBackgroundDrawable(new ColorDrawable(AppInfo.tableBackgroundColor));
			}
			// A transparent cache hint keeps the list's own background visible while it scrolls.
			feedsListView.setCacheColorHint(Color.TRANSPARENT);
			
			feedsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The list has no header rows, so the clicked position indexes the shared
					// article list directly.
					RssArticle article = Globals.rssArticles.get(position);
					startActivity( new Intent(RSSFeeds.this, RssView.class).putExtra("link", article.articleUrl).putExtra("title", article.title) );
				}
			});
			
			
			// The dialog is hidden once the list is in place, even though feed responses may still
			// be arriving.
			Globals.hideProgressDialog();
	    }

    }
    
	/**
	 * Reads the feed config and sends one background request per feed. For example, a config of
	 * two feed objects gives two RssFeed instances, two managers and two requests.
	 */
	private void getFeeds(String configFileName, final String module) {		

		// The config is stored in a field and must be a JSON array of feed objects.
		configFileContent = Globals.readConfigFile(configFileName, module);
		
		try {
			JSONArray jsonArray = new JSONArray(configFileContent);
			int length = jsonArray.length();
			// An empty array leaves the article list as it is. A non-empty one clears the list
			// before any request starts.
			if (length > 0) {
				Globals.rssArticles.clear();
				for (int i = 0; i < length; i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					RssFeed rf = new RssFeed();
					rf.feedFromJSONObject(obj);

					// Each feed gets a manager of its own, since a manager's next request cancels
					// its last one.
					taskManager = new BackgroundTaskManager(RSSFeeds.this);
					taskManager.backgroundRequest(rf.link,
							new REST.OnGetResponse() {

								public void onSuccess(REST.RESToutput out) {

									XMLHandler xmlH = new XMLHandler();
									xmlH.parseFeed(out.responseBody);

									// The adapter is told to redraw after each feed is parsed, so
									// rows appear feed by feed.
									adapter.notifyDataSetChanged();
								}

								// A failed request is ignored, and that feed adds nothing to the
								// list.
								public void onError(
										REST.RESToutput errorResponse) {

								}
							});
				}
			}
		} catch (JSONException e) {
			// Text that is not valid JSON only logs here, and the list stays as doInBackground
			// left it.
			e.printStackTrace();
		}

	}
	
}
