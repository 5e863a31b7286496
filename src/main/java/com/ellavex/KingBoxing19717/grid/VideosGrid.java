/*
 * Shows a grid of video thumbnails read from a JSON config named by the intent extras, opens a
 * tapped video's link, and lets the shared posting listener publish the video list to the user's
 * Facebook feed. onCreate shows only a plain background. The first onResume starts UpdateDataTask,
 * which reads the extras and fills videos through getVideos off the UI thread. Its UI step then
 * builds the layout with composeMainLayout, attaches the adapter and click handler, and calls
 * initFacebook. The Facebook client and its permissions are static and are set only once loading
 * finishes; the session listener registered there is removed in onDestroy.
 */
package com.ellavex.KingBoxing19717.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.VideoItem;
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

public class VideosGrid extends Activity {
	private FrameLayout mainLayout = null;
	/**
	 * Backing list shared by the adapter, the click handler and the poster; filled in the
	 * background by getVideos and replaced only when the config holds at least one entry.
	 */
	private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	private ArrayAdapter<VideoItem> adapter = null;
	/**
	 * Created in composeMainLayout, so it stays null until the data task's UI step runs.
	 */
	public GridView videosGridView = null;
	private ImageDownloader imageDownloader = null; 
	private TextView activityTitle = null;
	private String activityTitleString = "";
	private String configFileName = "";
	private String configFileContent;
	private String module = null;
	private boolean firstLaunch = true;
	
	/**
	 * Static, so every instance of this screen shares one client; it is rebuilt each time a load
	 * finishes.
	 */
	private static Facebook mFb;
	private static String[] mPermissions;
	private SessionListener mSessionListener = new SessionListener();
	/**
	 * Kept so the anonymous listeners and the session callbacks can reach the activity without
	 * qualifying this.
	 */
	private Activity thisContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisContext = this;
    	
    	// mainLayout stays the root for the whole life of the screen, so the progress and sharing
    	// overlays can later be stacked on top of whatever it holds.
    	mainLayout = new FrameLayout(this);
    	
    	View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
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
		
		// The data loads only on the first resume of this instance, because starting it flips
		// firstLaunch to false. Later resumes keep the grid already built.
		if (firstLaunch) {
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
	    } 
		
		// Set again on every resume, so the Sharing callbacks always reach the screen currently in
		// front.
		Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
			@Override
			public void onFacebookPost() {
				// With no valid session this opens the login dialog asking for publish_stream; the
				// dialog's outcome goes to LoginDialogListener, which reports it through
				// SessionEvents.
				if (!mFb.isSessionValid()) {
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				} 
				
				// The post runs on the calling thread; a reply holding an "id" field counts as
				// success, and a reply that fails to parse is only logged.
				String response = getResponseForPosting();
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("id")) {
						Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The overlay is added on top of the loading view before the background work starts,
			// and is hidden at the end of onPostExecute.
			LinearLayout myProgressDialog = Globals.createProgressDialog(VideosGrid.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);			
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
	    }
		
		@Override
		protected Void doInBackground(Void... uri) {
			// If reading the extras throws, the task returns early with an empty title and an
			// empty video list, so the grid is built with nothing in it.
			activityTitleString = "";
			try {
				Bundle extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			getVideos(configFileName, module);
			
		     return null;
	    }
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread; composeMainLayout must come before setText and setAdapter,
			// because it creates activityTitle and videosGridView.
			imageDownloader = new ImageDownloader(VideosGrid.this);
			composeMainLayout();
			imageDownloader.setPlaceholder(Globals.getSpinner(VideosGrid.this, AppInfo.tableBackgroundColor));
			activityTitle.setText(activityTitleString);
			// The resource id 0 is never used, because getView builds every cell itself.
			adapter = new ArrayAdapter<VideoItem>(VideosGrid.this, 0, videos) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					VideoItem video = videos.get(position);
					
					ImageView imageView;
					// Recycled cells keep their size; new ones are 120 by 120 pixels with 8 pixels
					// of padding on each side, which leaves a 104 by 104 area for the cropped
					// image.
					if (convertView == null) {
						imageView = new ImageView(VideosGrid.this);
						imageView.setLayoutParams(new GridView.LayoutParams(120, 120));
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						imageView.setPadding(8, 8, 8, 8);
					} else {
						imageView = (ImageView) convertView;
					}

					// The rotation starts each time a cell is bound, while the placeholder spinner
					// shows until the downloader fills in the thumbnail.
					imageView.startAnimation(AnimationUtils.loadAnimation(VideosGrid.this, R.anim.rotate_infinity));
					imageDownloader.download(video.fullImageThumbnailPath(), imageView);
					
					return imageView;
				}
			};
			videosGridView.setAdapter(adapter);
			videosGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					VideoItem vi = videos.get(position);
					
					// The link is handed to whichever app handles ACTION_VIEW for that URI.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vi.videoLink)));
				}
			});
			
			
			Globals.hideProgressDialog();
			
			// From this point mFb is set, so the posting listener can use it.
			initFacebook();
		}
	}
	
	/**
	 * Builds a title bar holding the main-menu button, a separator and the title, places it above
	 * a four-column grid, and adds the result to mainLayout on top of the loading view and
	 * progress overlay.
	 */
	private void composeMainLayout() {
    	LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);
		
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
		mainButton.setImageDrawable(this.getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP goes back to a running MainActivity and closes the activities above
				// it, this one included.
				startActivity(new Intent(VideosGrid.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
		shareButton.setImageDrawable(this.getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new sharing overlay and stacks it on mainLayout.
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});
		
		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator.setImageDrawable(this.getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(this.getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		
		videosGridView = new GridView(this);
		videosGridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// With four fixed columns and STRETCH_COLUMN_WIDTH, the columns widen to share the row
		// width that is left after the 5-pixel padding and spacing.
		videosGridView.setNumColumns(4); 
		videosGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		videosGridView.setGravity(Gravity.CENTER); 
		videosGridView.setVerticalSpacing(5);
		videosGridView.setHorizontalSpacing(5);
		videosGridView.setColumnWidth(70);
		videosGridView.setFadingEdgeLength(0);
		videosGridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		videosGridView.setPadding(5, 5, 5, 5);
		
		titleFrameLayout.addView(titleLayout);
		
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(videosGridView);
		// Added last, so it is drawn above the loading view.
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}
	
	/**
	 * The config text must be a JSON array, and each element becomes one VideoItem. An empty array
	 * or a parse error leaves the list as it was, and optJSONObject yields null for any element
	 * that is not an object, which is passed on as it is.
	 */
	private void getVideos(String filename, String module) {
    	configFileContent = Globals.readConfigFile(filename, module);
		JSONObject obj;
		
		JSONArray array;
		try {
			array = new JSONArray(configFileContent);
			int count = array.length();
			if (count > 0) {
				videos.clear();
				for (int i = 0; i < count; i++) {
					obj = array.optJSONObject(i);
					VideoItem vi = new VideoItem();
					vi.videoFromJSONObject(obj);
					videos.add(vi);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a form body with one "message" pair and one "link" pair per video, using each full
	 * image path; for example, three videos give four pairs. The body is posted to the Graph feed
	 * endpoint with the current access token, and the reply is returned as JSON text, or null if
	 * it does not parse.
	 */
	private String getResponseForPosting() {
		String response = null;
		
		String videosList = "Videos list: ";
		
		UrlEncodedFormEntity postData = null;
		int n = videos.size();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(n);
		nameValuePairs.add(new BasicNameValuePair("message", videosList));

		for (int i = 0; i < n; i++) {
			VideoItem vi = videos.get(i);
			nameValuePairs.add(new BasicNameValuePair("link", vi.fullImagePath()));
		}
		
		try {
			// If the encoding is not supported, postData stays null and the request is sent
			// without a body.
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
	
	/**
	 * Forwards the login dialog's outcome to SessionEvents, so the registered SessionListener can
	 * react to it; a cancel does nothing.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			
		}
	}
	
	/**
	 * Saves the session after a successful login and clears the stored one after logout; auth
	 * failures and the start of a logout are ignored.
	 */
	private final class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {
		@Override
		public void onAuthSucceed() {
			SessionStore.save(mFb, thisContext);
		}

		@Override
		public void onLogoutBegin() {

		}

		@Override
		public void onLogoutFinish() {
			SessionStore.clear(thisContext);
		}

		@Override
		public void onAuthFail(String error) {
			
		}
	}
	
	/**
	 * Builds a new client on each finished load and restores any saved token, so isSessionValid
	 * can be true without a new login. The listener it adds is removed again in onDestroy.
	 */
	private void initFacebook() {
		mFb = new Facebook();
		SessionStore.restore(mFb, thisContext);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		
		// Only the publish permission is requested, which is the one the feed post needs.
		mPermissions = new String[] { "publish_stream" };
	}
}
