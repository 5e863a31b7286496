/*
 * Shows one content page in a WebView, taking its link from the first item of a JSON config file
 * named in the launching intent, under a title bar with a main-menu button and a share button.
 * onCreate reads the extras, builds the view tree, then getContent loads the link; the first
 * onPageFinished hides the progress dialog and registers the email, Facebook and Twitter
 * listeners. For email and Twitter, InnerThread downloads the page on a background thread into
 * originalBody and posts showUpdate to the main-thread handler, which sends a tweet or opens an
 * email chooser. Facebook posts originalLink to the Graph feed through the static mFb session, and
 * listeners registered with SessionEvents are removed in onDestroy.
 */
package com.ellavex.KingBoxing19717.contents;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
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
import com.ellavex.KingBoxing19717.model.items.ContentItem;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.Sharing.OnEmailPostListener;
import com.ellavex.KingBoxing19717.sharing.Sharing.OnFacebookPostListener;
import com.ellavex.KingBoxing19717.sharing.Sharing.OnTwitterPostListener;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;
import com.ellavex.android.framework.utilities.REST;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionEvents.AuthListener;
import com.facebook.android.SessionEvents.LogoutListener;
import com.facebook.android.SessionStore;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Contents class defenition. It is used to show all the contents
 * in web view.
 */

public class Contents extends Activity {

	// flag for spinner showing
	private boolean showSpinner = true;
	// Layout objects
	private FrameLayout mainLayout = null;
	/**
	 * Created in composeMainLayout, so onCreate can only set its text after that call.
	 */
	private TextView activityTitle = null;
	/**
	 * Also drives the Back and Forward menu items, which step through this view's history.
	 */
	private WebView pageView = null;

	/**
	 * Item ids added in onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int backId = 0;
	private static final int forwardId = 1;

	// Content URL
	private String originalLink = null;
	/**
	 * Filled by InnerThread with the downloaded page and used as the email body.
	 */
	private String originalBody = null;
	/**
	 * Raw JSON text returned by Globals.readConfigFile and parsed in getContent.
	 */
	private String configFileContent;

	/**
	 * Created on the main thread in onCreate, so runnables posted to it from InnerThread run on
	 * the main thread.
	 */
	private Handler mHandler;
	/**
	 * Kept for the anonymous listeners and inner classes that need this Activity as a Context.
	 */
	private Activity thisContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*** Initialize values from intent ***/
		mHandler = new Handler();
		String configFileName = "";
		String activityTitleString = "";

		thisContext = this;

		String module = null;
		try {
			Bundle extras = getIntent().getExtras();
			// Stored before the null check, so a launch without extras stores null.
			Globals.lastActivityBundle = extras;
			if (extras != null) {
				// A missing key makes getString return null here; the empty-string defaults only
				// remain when extras is null.
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Leaves before any layout is built, so no view exists for this screen.
			finish();
			return;
		}

		mainLayout = new FrameLayout(this);
		// Added first, so the FrameLayout draws it beneath every later child and fills the screen
		// with the table colour.
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(loadingView);

		// Must come before setText, since activityTitle is created inside composeMainLayout.
		composeMainLayout();
		activityTitle.setText(activityTitleString);

		// Runs after the layout exists because it adds the progress dialog to mainLayout and loads
		// pageView.
		getContent(configFileName, module);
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
		// Facebook -----------------------------------------------------------
		Sharing.setOnFacebookPostListener(new OnFacebookPostListener() {

			@Override
			public void onFacebookPost() {
				if (!mFb.isSessionValid()) {
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				}

				String response = getResponseForPosting();
				try {
					JSONObject json = new JSONObject(response);
					// A Graph reply carrying an "id" counts as success; any other reply shows
					// nothing.
					if (json.has("id")) {
						Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		// Twitter ------------------------------------------------------------
		if (Sharing.twitter == null) {
			initTwitter();
		}

		// tweet() marks a tweet pending and opens TwitterActivity when there is no connection;
		// when this screen resumes afterwards, the pending tweet is posted here.
		if (Sharing.isTweetPending()) {
			postTweet();
		}
	}

	/**
	 * Builds mainLayout (a FrameLayout) holding a vertical LinearLayout, with the title bar above
	 * the WebView; the title row holds the menu button, separator, title, separator and share
	 * button, in that order.
	 */
	private void composeMainLayout() {
		/*** Delcare variables below ***/
		LinearLayout mainLinearLayout = null;
		FrameLayout titleFrameLayout = null;
		LinearLayout titleLayout = null;
		ImageButton mainButton = null;
		ImageView separator = null;
		ImageView separator2 = null;
		Drawable navigationBackground = null;
		ImageButton shareButton = null;

		mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		titleLayout = new LinearLayout(this);
		navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// Weight 1 against the buttons' weight 0 lets the title take all remaining width between
		// them.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);

		mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// CLEAR_TOP brings up an existing MainActivity and finishes the activities stacked
				// above it.
				startActivity(new Intent(Contents.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Added to the FrameLayout after the content, so it is drawn on top; each tap adds
				// another dialog view.
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});

		separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		// Fixed 2-pixel wide divider stretched to the row height.
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleLayout.addView(separator2);
		titleLayout.addView(shareButton);

		pageView = new WebView(this);
		pageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		pageView.setWebViewClient(new WebViewClient() {
			// Loading the URL here and returning true keeps followed links inside this WebView
			// instead of handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// The flag makes this block run once: only the first finished page hides the
				// progress dialog and sets up sharing, and later navigations skip it.
				if (showSpinner == true) {
					Globals.hideProgressDialog();

					initEmail();
					initFacebook();
					initTwitter();

					showSpinner = false;
				}
			}
		});
		pageView.setBackgroundColor(AppInfo.tableBackgroundColor);
		// Wide viewport plus built-in zoom lets desktop-width pages fit and be pinch-zoomed.
		pageView.getSettings().setUseWideViewPort(true);
		pageView.getSettings().setBuiltInZoomControls(true);
		pageView.getSettings().setJavaScriptEnabled(true);
		pageView.setClickable(true);

		titleFrameLayout.addView(titleLayout);

		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(pageView);

		mainLayout.addView(mainLinearLayout);

		setContentView(mainLayout);
	}

	private void getContent(String filename, String module) {
		// Shown over the content until onPageFinished calls Globals.hideProgressDialog.
		LinearLayout myProgressDialog = Globals.createProgressDialog(this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
		mainLayout.addView(myProgressDialog);
		Globals.showProgressDialog();

		configFileContent = Globals.readConfigFile(filename, module);

		try {
			// On a parse error only the stack trace is printed and no URL is loaded.
			JSONArray jArray = new JSONArray(configFileContent);
			int i = 0;
			int n = jArray.length();
			// only the first item is shown
			if (n > 0) {
				JSONObject json_data = jArray.optJSONObject(i);
				ContentItem ci = new ContentItem();
				ci.contentFromJSONObject(json_data);

				// Kept in a field because the tweet, email download and Facebook post all share
				// this link.
				originalLink = ci.link;
				pageView.loadUrl(originalLink);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case backId:
			// A step of -1 moves one page back in history, taken only when such an entry exists;
			// the forward case uses +1 the same way.
			if (pageView.canGoBackOrForward(-1)) {
				pageView.goBackOrForward(-1);
			}
			break;
		case forwardId:
			if (pageView.canGoBackOrForward(1)) {
				pageView.goBackOrForward(1);
			}
			break;
		}
		// The item is still passed to the superclass after handling.
		return super.onMenuItemSelected(featureId, item);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, backId, Menu.NONE, "Back");
		menu.add(Menu.NONE, forwardId, Menu.NONE, "Forward");
		return true;
	}

	// Twitter ================================================================
	private void initTwitter() {
		// Twitter sharing first downloads the page through InnerThread; the runnable posted
		// afterwards picks the tweet path from Sharing.getCurrentType.
		Sharing.setOnTwitterPostListener(new OnTwitterPostListener() {

			@Override
			public void onTwitterPost() {
				InnerThread innerThread = new InnerThread();
				innerThread.start();
			}
		});

	}

	/**
	 * Tweets originalLink after Html.fromHtml turns it into plain text and Globals.validatedUrl
	 * processes it. The pending flag is cleared even when the update throws.
	 */
	private void postTweet() {

		try {
			if (Sharing.twitter != null) { // check if we got connection
				Sharing.twitter.updateStatus(Globals.validatedUrl(Html.fromHtml(originalLink).toString())); // tweet content
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		Sharing.setTweetPending(false);

	}

	/**
	 * Marks the tweet pending and records this activity before choosing: with a connection the
	 * tweet goes out now, otherwise TwitterActivity opens and onResume posts it on return.
	 */
	private void tweet() {

		Sharing.setTweetPending(true);
		Sharing.setCurrentActivity(thisContext);

		if (Sharing.twitter != null) { // check if we got connection
			postTweet();
		} else {
			startActivity(new Intent(thisContext, TwitterActivity.class));
		}
	}

	// ========================================================================

	// Email ==================================================================
	private void startEmailActivity() {
		// ACTION_SEND with type text/html lets the user pick any app that accepts it, with the app
		// name as the subject.
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppConstants.appName);
		// Html.fromHtml drops the markup of the downloaded page, so the body is its plain text.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Globals.validatedUrl(Html.fromHtml(originalBody).toString()));
		thisContext.startActivity(emailIntent);
	}

	private void initEmail() {
		// Starts the same download thread as Twitter; showUpdate sends the email path when the
		// current type is EMAIL.
		Sharing.setOnEmailPostListener(new OnEmailPostListener() {

			@Override
			public void onEmailPost() {
				InnerThread innerThread;
				innerThread = new InnerThread();
				innerThread.start();
			}
		});
	}

	// inner thread class
	private class InnerThread extends Thread {

		/**
		 * Reads originalLink byte by byte into a buffer and stops between steps on interruption.
		 * interrupted() is Thread's static method, which tests and clears the flag of the running
		 * thread, which is this one here.
		 */
		public void run() {
			try {
				if (originalLink != null && originalLink.length() > 0 && !this.interrupted()) {
					URL updateURL = new URL(originalLink);

					if (!this.interrupted()) {
						URLConnection conn = updateURL.openConnection();

						if (!this.interrupted()) {
							InputStream is = conn.getInputStream();

							if (!this.interrupted()) {
								BufferedInputStream bis = new BufferedInputStream(is);

								if (!this.interrupted()) {
									// Starts with room for 50 bytes and grows as bytes are
									// appended.
									ByteArrayBuffer baf = new ByteArrayBuffer(50);

									if (!this.interrupted()) {
										int current = 0;
										while ((current = bis.read()) != -1) {
											// check if thread was already interrupted
											if (this.interrupted()) {
												return;
											}

											baf.append((byte) current);
										}

										// Decoded with the platform default charset.
										originalBody = new String(baf.toByteArray());
										if (originalBody != null && originalBody.length() > 0 && !this.interrupted()) {
											// Sharing UI must run on the main thread, so the
											// result is handed to mHandler instead of being acted
											// on here.
											mHandler.post(showUpdate);
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}

		}
	};

	// Runnable that performs the selected sharing action
	private Runnable showUpdate = new Runnable() {
		// Share types other than TWITTER and EMAIL fall through and do nothing.
		public void run() {
			switch (Sharing.getCurrentType()) {
			case TWITTER:
				tweet();
				break;
			case EMAIL:
				startEmailActivity();
				break;
			}
		}
	};

	// ========================================================================

	// Facebook ===============================================================

	/**
	 * Facebook permissions requested on login
	 */

	private static String[] mPermissions;
	/**
	 * Static, so it is shared by every instance of this screen and replaced each time initFacebook
	 * runs.
	 */
	private static Facebook mFb;
	/**
	 * Registered with SessionEvents in initFacebook and removed in onDestroy.
	 */
	private SessionListener mSessionListener = new SessionListener();

	// Log in Dialog Listener
	private final class LoginDialogListener implements DialogListener {

		/**
		 * Broadcasting login success reaches SessionListener.onAuthSucceed, which saves the
		 * session.
		 */
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		/**
		 * A cancelled login is ignored and sends no event.
		 */
		public void onCancel() {
		}
	}

	// SessionListener
	private final class SessionListener implements AuthListener, LogoutListener {

		public void onAuthSucceed() {
			// Persists the authorized session so initFacebook can restore it on a later visit.
			SessionStore.save(mFb, thisContext);
		}

		public void onAuthFail(String error) {
		}

		public void onLogoutBegin() {
		}

		public void onLogoutFinish() {
			// Removes the stored session, so a later restore finds none.
			SessionStore.clear(thisContext);
		}
	}

	// Post to Facebook
	private String getResponseForPosting() {
		// Stays null when the reply cannot be parsed as JSON.
		String response = null;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);

		// Two form fields: message is the app name and link is the page being shown.
		nameValuePairs.addAll(Arrays.asList(new BasicNameValuePair("message", AppConstants.appName), new BasicNameValuePair("link",
				originalLink)));

		// Create the entity
		UrlEncodedFormEntity postData = null;
		try {
			// On an encoding failure postData stays null and is still passed to the request.
			postData = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			// POSTs the form to the Graph feed with the access token in the query string, then
			// re-serializes the parsed reply.
			JSONObject json = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, postData).responseBody);
			response = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return response;
	}

	// Init facebook method, should be called on demand
	private void initFacebook() {
		// Facebook -----------------------------------------------------------
		mFb = new Facebook();
		// Restoring a saved session lets isSessionValid succeed without a new login.
		SessionStore.restore(mFb, thisContext);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);

		// The permission requested when onFacebookPost calls authorize.
		mPermissions = new String[] { "publish_stream" };
	}
}
