/*
 * Shows a list of videos read from a JSON config file, each row a thumbnail, title and
 * description, and opens a row's video link in another app when it is tapped. onCreate puts up
 * only a blank background; the first onResume starts UpdateDataTask, which reads the intent extras
 * and parses the file off the UI thread, then builds the navigation bar and list on the UI thread,
 * attaches the adapter and sets up the Facebook session. The share dialog's Facebook action,
 * registered on each resume, posts every video's image link to the user's feed through the Graph
 * API. The cell fields are scratch state that getView refills for each row it returns.
 */
package com.ellavex.KingBoxing19717.itemslist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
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
import com.ellavex.KingBoxing19717.model.items.VideoItem;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.Sharing.OnFacebookPostListener;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.REST;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionEvents.LogoutListener;
import com.facebook.android.SessionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosList extends Activity {
	/**
	 * View ids given to the cell's parts so that a recycled row can find them again with
	 * findViewById; they only need to differ from each other within one cell.
	 */
	private static int horizontalLayoutId = 10;
	private static int videoId = 100;
	private static int titleId = 200;
	private static int descriptionId = 300;

	/**
	 * Raw text last read by getVideos, kept only as the input to the JSON parse.
	 */
	private String configFileContent;

	private FrameLayout mainLayout = null;
	/**
	 * Shared by the adapter, the item click handler and the Facebook post; filled by getVideos on
	 * the worker thread and read on the UI thread after the task finishes.
	 */
	private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	private ArrayAdapter<VideoItem> adapter = null;
	public ListView videosListView = null;

	private ImageDownloader imageDownloader = null;

	private TextView activityTitle = null;

	private String activityTitleString = "";

	private String configFileName = "";

	private String module = null;

	/**
	 * Data loads only while this is true. Starting the load sets it to false, so later resumes keep
	 * the list already built.
	 */
	private boolean firstLaunch = true;

	private Activity thisContext = null;

	/**
	 * Static, so one session object is shared by all instances; it is created in initFacebook at
	 * the end of the load, and the post listener uses it.
	 */
	private static Facebook mFb;

	private static String[] mPermissions;

	/**
	 * Registered with the session events in initFacebook and removed again in onDestroy.
	 */
	private SessionListener mSessionListener = new SessionListener();

	// cellLayout
	private FrameLayout cellFrameLayout = null;
	/**
	 * Set by composeCellLayout for a new row, or by getView from a recycled row, and then filled
	 * for the current position.
	 */
	private LinearLayout horizontalLayout = null;
	private ImageView video = null;
	private TextView title = null;
	private TextView description = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisContext = this;

		// Placeholder content until the data loads: a full-screen view in the table colour.
		// composeMainLayout later adds the real layout on top of it in the same frame.
		mainLayout = new FrameLayout(this);

		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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

	protected void onResume() {
		super.onResume();

		if (firstLaunch) {
			firstLaunch = false;
			// A new task instance is needed because an AsyncTask can be executed only once.
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}

		// assign specifing implementation of OnFacebookPostListener
		// for each different Activities using the same
		// Sharing OnScreenDialog Object
		Sharing.setOnFacebookPostListener(new OnFacebookPostListener() {

			@Override
			public void onFacebookPost() {
				// With no valid session, authorize opens the login dialog with the publish_stream
				// permission; LoginDialogListener reports the outcome through SessionEvents, and
				// SessionListener then saves the session.
				if (!mFb.isSessionValid()) {
					mFb.authorize(thisContext, AppConstants.facebookApiKey,
							mPermissions, new LoginDialogListener());
				}

				// fill feedForPost details and post
				String s = getResponseForPosting();

				try {
					// A toast is shown only when the reply carries an id, the id of the new post;
					// any other reply, such as an error object, shows nothing.
					JSONObject json = new JSONObject(s);
					if (json.has("id")) {
						// success
						Toast toast = Toast.makeText(thisContext,
								"Shared via Facebook successfully!",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds one row: a horizontal layout with a 100 by 100 pixel thumbnail on the left and a
	 * vertical stack of title and description on the right, wrapped in the FrameLayout that
	 * getView returns. The ids set on each part let the recycled branch of getView find them. The
	 * background uses AppInfo's drawable when there is one, else a plain colour.
	 */
	private void composeCellLayout() {
		cellFrameLayout = new FrameLayout(this);
		horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setId(horizontalLayoutId);
		Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
		if (cellBackground != null) {
			horizontalLayout.setBackgroundDrawable(cellBackground);
		} else {
			horizontalLayout.setBackgroundDrawable(new ColorDrawable(
					AppInfo.cellBackgroundColor));
		}

		video = new ImageView(this);
		video.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
		video.setId(videoId);
		horizontalLayout.addView(video);
		
		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTextColor(AppInfo.titleTextColor);

		description = new TextView(this);
		description.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		description.setId(descriptionId);
		description.setTextColor(AppInfo.titleTextColor);

		verticalLayout.addView(title);
		verticalLayout.addView(description);
		horizontalLayout.addView(verticalLayout);
		
		cellFrameLayout.addView(horizontalLayout);
	}

	/**
	 * Builds the navigation bar, with the main menu button, a separator and a bold centred title,
	 * above the list, then adds it to mainLayout over the loading placeholder. It must run before
	 * activityTitle and videosListView are used, as it does in onPostExecute.
	 */
	private void composeMainLayout() {
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		// Top Navigation bar
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable naviationBackground = AppInfo
				.getNavigationBackgroundDrawable();
		if (naviationBackground != null) {
			titleLayout.setBackgroundDrawable(naviationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(
				R.drawable.main_menu));
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP returns to an existing MainActivity in the task and finishes the
				// screens above it, this one included, rather than stacking a new copy.
				startActivity(new Intent(VideosList.this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

			}
		});
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(
				R.drawable.share));
		shareButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a dialog layout and adds it over mainLayout before Sharing shows
				// it.
				LinearLayout sharing = Sharing.createSharingDialog(thisContext,
						mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});
		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_compat_separator));
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);

		// Main list view
		videosListView = new ListView(this);
		videosListView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		titleFrameLayout.addView(titleLayout);
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(videosListView);

		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}

	// read stored info
	private void getVideos(String filename, String module) {
		// Expects a top-level JSON array with one object per video and rebuilds the videos list
		// from it in file order, so a three-entry array gives three items. The list is cleared
		// only when the array has at least one entry, so an empty array keeps the earlier items.
		// Bad JSON is logged and leaves the list unchanged. optJSONObject gives null for an entry
		// that is not an object, and that null is passed to videoFromJSONObject as is.
		configFileContent = Globals.readConfigFile(filename, module);

		try {
			JSONArray array = new JSONArray(configFileContent);
			int n = array.length();
			JSONObject obj = null;
			if (n > 0) {
				videos.clear();
				for (int i = 0; i < n; i++) {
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
	 * Loads in three steps: onPreExecute shows the progress dialog on the UI thread,
	 * doInBackground reads extras and the file on a worker thread, and onPostExecute builds the UI
	 * and hides the dialog.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			LinearLayout myProgressDialog = Globals.createProgressDialog(
					VideosList.this, mainLayout,
					AppConstants.dataLoadingTitle,
					AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reset first so a failed read leaves an empty title. With no extras, getExtras
			// returns null and the call throws; the task then returns before getVideos, so the
			// list stays empty but onPostExecute still builds the screen.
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
			// Rows show the downloader's placeholder, a spinner in the cell colour, until a
			// thumbnail arrives.
			imageDownloader = new ImageDownloader(VideosList.this);
			imageDownloader.setPlaceholder(Globals.getSpinner(VideosList.this,
					AppInfo.cellBackgroundColor));
			composeMainLayout();
			activityTitle.setText(activityTitleString);
			// Resource id 0 is never inflated because getView is overridden and builds every row
			// itself.
			adapter = new ArrayAdapter<VideoItem>(VideosList.this, 0, videos) {
				public View getView(int position, View convertView,
						ViewGroup parent) {
					VideoItem vi = videos.get(position);
					// A null convertView means a new row is needed; otherwise the list hands back
					// a row to reuse, whose parts are found by their fixed ids and stored in the
					// shared cell fields.
					if (convertView == null) {
						composeCellLayout();
					} else {
						cellFrameLayout = (FrameLayout) convertView;
						horizontalLayout = (LinearLayout) convertView
								.findViewById(horizontalLayoutId);
						video = (ImageView) convertView
								.findViewById(videoId);
						title = (TextView) convertView
								.findViewById(titleId);
						description = (TextView) convertView
								.findViewById(descriptionId);
					}
					title.setText(vi.name);
					description.setText(vi.description);
					// The rotate animation is loaded and started on the thumbnail view each time a
					// row is bound, before its download is requested.
					Animation animation = AnimationUtils.loadAnimation(
							VideosList.this,
							R.anim.rotate_infinity);
					video.startAnimation(animation);
					imageDownloader.download(vi.fullImageThumbnailPath(), video);

					return cellFrameLayout;
				}
			};
			videosListView.setAdapter(adapter);

			Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
			if (tableBackground != null) {
				videosListView.setBackgroundDrawable(tableBackground);
			} else {
				videosListView.setBackgroundDrawable(new ColorDrawable(
						AppInfo.tableBackgroundColor));
			}
			// A transparent cache colour hint keeps the list from painting a solid colour over its
			// background drawable while it scrolls.
			videosListView.setCacheColorHint(Color.TRANSPARENT);

			videosListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Position indexes videos directly since the list has no header rows;
							// ACTION_VIEW leaves the choice of app to the system.
							VideoItem vi = videos.get(position);
							startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse(vi.videoLink)));
						}
					});

			Globals.hideProgressDialog();

			// The session is set up last, after the UI, and the post listener from onResume relies
			// on mFb from here.
			initFacebook();
		}
	}

	// Facebook methods
	private String getResponseForPosting() {
		// Builds a form body with one message field and a link field per video, so three videos
		// give four pairs: the message, then three links. It posts this to the user's feed with
		// the stored access token through REST.Request on the calling thread, and returns the
		// reply re-serialised from JSON, or null when the reply is not a JSON object.
		String response = null;

		String videosList = "Videos list: ";

		int n = videos.size();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				n);
		nameValuePairs.add(new BasicNameValuePair("message", videosList));
		for (int i = 0; i < n; i++) {
			VideoItem vi = videos.get(i);
			nameValuePairs
					.add(new BasicNameValuePair("link", vi.fullImagePath()));
		}

		UrlEncodedFormEntity postData = null;
		try {
			postData = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			String posturl = "https://graph.facebook.com/me/feed?access_token="
					+ mFb.getAccessToken();

			JSONObject o = new JSONObject(REST.Request(posturl, "POST", null,
					postData).responseBody);
			response = o.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Passes the login dialog's results on to SessionEvents so registered listeners,
	 * SessionListener among them, hear of them; a cancel is ignored.
	 */
	private final class LoginDialogListener implements DialogListener {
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
	 * Saves the session through SessionStore after a login and clears it after logout, so that the
	 * restore in initFacebook starts from the last state.
	 */
	private final class SessionListener implements AuthListener, LogoutListener {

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

	private void initFacebook() {
		// A fresh session object is made on each load, given any saved token, and the single
		// permission requested at login is set for later authorize calls.
		mFb = new Facebook();
		SessionStore.restore(mFb, thisContext);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		mPermissions = new String[] { "publish_stream" };
	}
}
