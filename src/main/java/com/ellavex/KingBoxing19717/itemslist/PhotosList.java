/*
 * Screen that loads a list of photos from a named config file and shows each one with a title, a
 * description and a downloaded thumbnail. A tapped photo opens full size, and links to all photos
 * can be posted to Facebook. onCreate shows only a coloured placeholder. The first onResume starts
 * UpdateDataTask, which parses the file off the UI thread, then builds the list and sets up the
 * Facebook session. The photo list, the config text and the static Facebook client are shared with
 * the later sharing and click handlers.
 */
package com.ellavex.KingBoxing19717.itemslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.PhotoItem;
import com.ellavex.KingBoxing19717.photoview.PhotoView;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.REST;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosList extends Activity {
	/**
	 * Fixed ids for the cell subviews, set in composeCellLayout and looked up with findViewById
	 * when a recycled cell is reused.
	 */
	private static int horizontalLayoutId = 10;
	private static int photoId = 100;
	private static int titleId = 200;
	private static int descriptionId = 300;

	/**
	 * Root of the screen; it holds the placeholder, then the progress dialog and the built list,
	 * and is the parent for the sharing dialog.
	 */
	private FrameLayout mainLayout = null;

	/**
	 * Filled by getPhotos on the background thread, then read by the adapter and
	 * getResponseForPosting.
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>(); 
	private ArrayAdapter<PhotoItem> adapter = null;

	public ListView photosListView = null;

	private ImageDownloader imageDownloader = null;
	private TextView activityTitle = null;
	private String activityTitleString = "";

	private String configFileName = "";
	/**
	 * Raw JSON text of the config file; item clicks pass all of it to PhotoView together with the
	 * tapped position.
	 */
	private String configFileContent;

	private String module = null;

	private boolean firstLaunch = true;

	private Activity thisContext = null;

	//facebook
	private static Facebook mFb;
	/**
	 * Static like mFb, and both are assigned in initFacebook only once loading ends;
	 * onFacebookPost reads both.
	 */
	private static String[] mPermissions;
	private SessionListener mSessionListener = new SessionListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisContext = this;
		mainLayout = new FrameLayout(this);
		// Until the load completes, the screen shows only this full-size view in the table colour.
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(loadingView);
		setContentView(mainLayout);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session events keep their listeners in static lists, so this screen's go with it.
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The load runs only while firstLaunch is true. Starting it flips it to false, so later
		// resumes keep the built list.
		if(firstLaunch){
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
		Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
			public void onFacebookPost() {
				// Starts login when no valid session exists; LoginDialogListener then reports the
				// outcome to SessionEvents.
				if(!mFb.isSessionValid()) {
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				}
				String response = getResponseForPosting();
				try {
					JSONObject result = new JSONObject(response);
					// A response holding an id counts as a created post; any other response shows
					// nothing.
					if ( result.has( "id" ) ) {
						Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Hold the cell being built or reused in getView, which fills them and returns
	 * cellFrameLayout.
	 */
	private FrameLayout cellFrameLayout = null;
	private LinearLayout horizontalLayout = null;
	private ImageView photo = null;
	private TextView title = null;
	private TextView description = null;

	// Create cell
	private void composeCellLayout(){
		// Builds one row: a 100 by 100 pixel image on the left, with the title above the
		// description on the right, wrapped in a frame that becomes the list item.
		cellFrameLayout = new FrameLayout(thisContext);
		horizontalLayout = new LinearLayout(thisContext);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setId(horizontalLayoutId);

		Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
		if(cellBackground != null){
			horizontalLayout.setBackgroundDrawable(cellBackground);
		}else{
			horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
		}

		photo = new ImageView(this);
		photo.setLayoutParams(new LinearLayout.LayoutParams(100,100));
		photo.setId(photoId);
		horizontalLayout.addView(photo);

		LinearLayout verticalLayout = new LinearLayout(thisContext);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		title = new TextView(thisContext);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTextColor(AppInfo.titleTextColor);

		description = new TextView(thisContext);
		description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		description.setId(descriptionId);
		description.setTextColor(AppInfo.titleTextColor);

		verticalLayout.addView(title);
		verticalLayout.addView(description);
		horizontalLayout.addView(verticalLayout);
		cellFrameLayout.addView(horizontalLayout);
	}

	/**
	 * Builds a toolbar row above the list view: the main-menu button, a separator, and a title
	 * that takes the remaining width. Both go on top of the placeholder in mainLayout, and
	 * mainLayout is set as the content again.
	 */
	private void composeMainLayout(){
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if(navigationBackground != null){
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP closes the screens above an existing MainActivity in the task, this
				// one included, rather than stacking on top of them.
				startActivity(new Intent(PhotosList.this, MainActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});

		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2,LinearLayout.LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2,LinearLayout.LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);

		photosListView = new ListView(this);
		photosListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		titleFrameLayout.addView(titleLayout);

		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(photosListView);
		mainLayout.addView(mainLinearLayout);

		setContentView(mainLayout);
	}

	/**
	 * Reads the config text through Globals and turns each element of its JSON array into a
	 * PhotoItem, in file order. The list is cleared only when the array has items, so an empty
	 * array or a parse failure keeps the previous photos.
	 */
	private void getPhotos(String filename, String module){
		configFileContent = Globals.readConfigFile(filename, module);
		try {
			JSONArray array = new JSONArray(configFileContent);
			int i = 0;
			int n = array.length();
			if(n > 0){
				photos.clear();
				for(i = 0; i < n; i++){
					JSONObject obj = array.optJSONObject(i);
					PhotoItem pi = new PhotoItem();
					pi.photoFromJSONObject(obj);
					photos.add(pi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs in the order AsyncTask sets: the progress dialog on the UI thread, reading the extras
	 * and parsing in the background, then building the screen on the UI thread.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void>{
		protected void onPreExecute(){
			LinearLayout myProgressDialog = Globals.createProgressDialog(thisContext, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// Reset first, so a failed read of the extras leaves an empty title; parsing is then
			// skipped, yet onPostExecute still builds an empty list.
			activityTitleString = "";
			try{
				Bundle bundle = getIntent().getExtras();
				configFileName = bundle.getString("filename"); 
				activityTitleString = bundle.getString("title");
				module = bundle.getString("module");

			}catch(Exception e){
				e.printStackTrace();
				return null;
			}
			getPhotos(configFileName, module);
			return null;
		}

		@Override
		protected void onPostExecute(Void param){
			imageDownloader = new ImageDownloader(thisContext);
			imageDownloader.setPlaceholder(Globals.getSpinner(PhotosList.this, AppInfo.cellBackgroundColor));
			composeMainLayout();
			activityTitle.setText(activityTitleString);
			// Resource id 0 is passed because getView is overridden and never inflates from it.
			adapter=new ArrayAdapter<PhotoItem>(thisContext, 0, photos){
				@Override
				public View getView(int position,View convertView,ViewGroup parent){
					PhotoItem pi  = photos.get(position);
					// A null convertView means there is no cell to recycle, so a new one is built;
					// otherwise the subviews are found by the fixed ids.
					if(convertView == null){
						composeCellLayout();
					}else{
						cellFrameLayout = (FrameLayout)convertView;
						horizontalLayout = (LinearLayout)convertView.findViewById(horizontalLayoutId);
						photo = (ImageView)convertView.findViewById(photoId);
						title = (TextView)convertView.findViewById(titleId);
						description = (TextView)convertView.findViewById(descriptionId);
					}
					title.setText(pi.name);
					description.setText(pi.description);
					photo.startAnimation(AnimationUtils.loadAnimation(thisContext, R.anim.rotate_infinity));
					imageDownloader.download(pi.fullImageThumbnailPath(), photo);
					return cellFrameLayout;
				};
			}; 
			photosListView.setAdapter(adapter); 
			photosListView.setBackgroundColor(AppInfo.tableBackgroundColor);
			// A table drawable replaces the colour set just above; without one, a drawable of that
			// same colour is set.
			Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
			if(tableBackground != null){
				photosListView.setBackgroundDrawable(tableBackground);
			}else{
				photosListView.setBackgroundDrawable(new ColorDrawable(AppInfo.tableBackgroundColor));
			}
			photosListView.setCacheColorHint(Color.TRANSPARENT);
			photosListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					// Because photos keeps file order, the position equals the index of the tapped
					// photo in the JSON array that is passed along.
					startActivity(new Intent(thisContext, PhotoView.class).
							putExtra("file", configFileContent).
							putExtra("index", position));
				}
			});
			// Hidden only once the list is in place; the Facebook setup follows, so posting works
			// only after this load has finished.
			Globals.hideProgressDialog(); 

			initFacebook();
		}
	}

	//Facebook methods
	private void initFacebook() {
		// Creates a fresh client on each load, restores any saved session into it and registers
		// the listener that saves or clears the session.
		mFb = new Facebook();
		SessionStore.restore(mFb, thisContext);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		mPermissions = new String[] {"publish_stream"};
	}

	/**
	 * Passes the login dialog's outcome to SessionEvents; a cancel reports nothing.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
		}
	}

	/**
	 * Saves the session after a successful login and clears the stored one once logout finishes.
	 */
	private final class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		public void onAuthSucceed() {
			SessionStore.save(mFb, thisContext);
		}

		public void onAuthFail(String error) {
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			SessionStore.clear(thisContext);
		}
	}

	/**
	 * Builds a form with one message field followed by one link field per photo, all under the
	 * same name; for example, three photos give the message plus three link pairs. Posts it to the
	 * Graph feed endpoint with the current access token and returns the parsed reply as text, or
	 * null when the body is not JSON.
	 */
	private String getResponseForPosting() {
		String response = null;
		String photosList= "Photos list: ";
		int n = photos.size();
		// n is only the starting capacity; the list ends up with n + 1 pairs.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(n);
		nameValuePairs.add(new BasicNameValuePair("message", photosList));
		for(int i = 0; i < n; i++){
			PhotoItem pi  = photos.get(i);
			nameValuePairs.add(new BasicNameValuePair("link", pi.fullImagePath()));
		}
		UrlEncodedFormEntity postData = null;
		try {
			postData = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			JSONObject result = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, postData).responseBody);
			response = result.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}
}
