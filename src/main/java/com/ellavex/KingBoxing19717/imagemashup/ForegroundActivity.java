/*
 * Lists the foreground images defined in a JSON config file. onCreate shows an empty coloured
 * background, and the first onResume starts UpdateDataTask. That task shows a progress dialog,
 * reads the file name and module from the Intent on a background thread, and fills the foregrounds
 * list through getForegrounds. Back on the UI thread, it builds the title bar and a ListView
 * backed by ForegroundAdapter, then hides the dialog. The list, title text, file name and module
 * are fields written in the background and read when the layout is built.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.adapters.ForegroundAdapter;
import com.ellavex.KingBoxing19717.imagemashup.beans.Foreground;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForegroundActivity extends Activity{
	
	/**
	 * Raw text of the config, kept after parsing.
	 */
	private String configFileContent;
	/**
	 * Filled by getForegrounds and handed to the adapter. It is replaced only when the config has
	 * a non-empty Foregrounds array.
	 */
	private List<Foreground> foregrounds = new ArrayList<Foreground>();
	ForegroundAdapter adapter = null;
	
    private FrameLayout mainLayout = null;
    private TextView activityTitle = null;
    private String activityTitleString = "";
    
    private String configFileName = "";                          // config file name
    private String module = null;                                // module name  
    
    /**
     * Set to false once the first load starts, so later resumes do not reload.
     */
    private boolean firstLaunch = true;                          // first launch flag                      
    /**
     * The activity itself, kept so the inner listener and task classes can pass it as a Context.
     */
    private Activity thisContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisContext = this;
		
		// set empty layer
		mainLayout = new FrameLayout(this);
		// Placeholder view in the table colour, so the screen is not blank while data loads.
		// composeMainLayout later stacks the real content above it.
		View tempView = new View(this);
		tempView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    tempView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(tempView);
		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(firstLaunch) { 
			firstLaunch = false;
			// An AsyncTask instance can execute only once, so a new task is created for the load.
			UpdateDataTask dataTask = new UpdateDataTask();
		    dataTask.execute();
		}
	}
	
	// Thread for updating activity data
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {      
        protected void onPreExecute() {
        	// showing progress dialog
        	LinearLayout myProgressDialog = Globals.createProgressDialog(thisContext, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
        	mainLayout.addView(myProgressDialog);
        	Globals.showProgressDialog();
        }
        protected Void doInBackground(Void... params) {
        	activityTitleString = "";
            try {
    			// Without extras this call throws. The catch returns early, which skips
    			// getForegrounds and leaves the title empty, but onPostExecute still builds an
    			// empty list.
    			Bundle extras = getIntent().getExtras();
    			// getting data from last screen
    			configFileName = extras.getString("filename");
    			activityTitleString = "Foregrounds";
            	module = extras.getString("module");
            }
            catch (Exception e) {
	       		 e.printStackTrace();
	       		 return null;
		   }
           // updating data
           getForegrounds(configFileName, module);
		   return null;
        }
        protected void onPostExecute(Void a) {
        	// composeMainLayout creates activityTitle, so the text can only be set after it runs.
        	composeMainLayout();
        	activityTitle.setText(activityTitleString);
        	// hiding progress dialog
        	Globals.hideProgressDialog();
        }

    } // end of data update class

	private void composeMainLayout() {
		LinearLayout tempLayout = new LinearLayout(this);
		tempLayout.setOrientation(LinearLayout.VERTICAL);
		tempLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout titleLayout = new FrameLayout(this);
	    titleLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
	    
	    LinearLayout innerTitleLayout = new LinearLayout(this);
	    Drawable back = AppInfo.getNavigationBackgroundDrawable();
	    if (back != null) 
	        innerTitleLayout.setBackgroundDrawable(back);
	    innerTitleLayout.setOrientation(LinearLayout.HORIZONTAL); 
	    
	    
	    activityTitle = new TextView(this);
	    activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
	    activityTitle.setTextColor(AppInfo.navigationBarTextColor);
	    // Weight 1 lets the title take all the width left over by the wrap-content button and the
	    // 2 px separator.
	    activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
	    activityTitle.setGravity(Gravity.CENTER);
   
		ImageButton mainMenuButton = new ImageButton(this);
		mainMenuButton.setBackgroundDrawable(null);
		mainMenuButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		mainMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainMenuButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {		    	
	        		startActivity(new Intent(thisContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		        }
		 });
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		        	LinearLayout sharingLayout =  Sharing.createSharingDialog(thisContext, mainLayout);
		        	mainLayout.addView(sharingLayout);
		        	Sharing.showSharingDialog();
		        }
		 });
		
		// create separator
		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		// create separator
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		
		innerTitleLayout.addView(mainMenuButton);
		innerTitleLayout.addView(separator);
		innerTitleLayout.addView(activityTitle);
		
		// create list view
		ListView mainListView = new ListView(this);
		mainListView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// The list itself takes neither focus nor clicks and draws no divider between rows.
		mainListView.setFocusableInTouchMode(false);
		mainListView.setFocusable(false);
		mainListView.setClickable(false);
		mainListView.setDivider(null);
		
		// foregrounds is set at declaration and only ever cleared or added to, so it is never null
		// and the adapter is always created.
		if (foregrounds != null){  
	        // Creating Adapter for ListView
			adapter = new ForegroundAdapter(this, foregrounds, true,configFileName, activityTitleString, module); 
			mainListView.setAdapter(adapter);
		}
		
		titleLayout.addView(innerTitleLayout);
		tempLayout.addView(titleLayout);
		tempLayout.addView(mainListView);
		// Because it is added after the placeholder and the dialog, this content is drawn above
		// them in the frame.
		mainLayout.addView(tempLayout);
		setContentView(mainLayout);
	}

    // Getting foregrounds list function
	public void getForegrounds(String configFileName, String module) {
		// getting data file content
		configFileContent = Globals.readConfigFile(configFileName, module);
		
		try {
			// Invalid JSON throws JSONException, which is only printed, so the list stays as it
			// was.
			JSONObject jObj = new JSONObject(configFileContent);
			if(jObj!=null) {
				JSONArray jaForegrounds = jObj.optJSONArray("Foregrounds");
				if (jaForegrounds != null) {
					int lgth = jaForegrounds.length();
					// An absent or empty Foregrounds array keeps any earlier entries. Only a
					// non-empty one clears the list first, so each loaded entry appears once.
					if((lgth) > 0) {
						// delete existing data
						foregrounds.clear();
						for(int n=0;n<lgth;n++) {
							JSONObject jo = jaForegrounds.optJSONObject(n);
							Foreground foreground = new Foreground();
							// optString returns an empty string for a missing key, so entries
							// without Image or ImageMedium are still added.
							foreground.path = jo.optString("Image");
							foreground.pathMedium = jo.optString("ImageMedium");
							// add to the loaded data array 
							foregrounds.add(foreground);						    
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
