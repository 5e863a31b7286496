/*
 * Shows one article's page and lets the reader share it. onCreate reads the link and title from
 * the intent, builds the screen under a progress dialog and starts loading the page. The first
 * onPageFinished hides the dialog and sets up the Facebook session. Each onResume registers the
 * email, Twitter and Facebook listeners again on Sharing, whose dialog the share button opens, and
 * posts any tweet still pending from sign-in. The options menu steps back and forward through the
 * WebView history.
 */
package com.ellavex.KingBoxing19717.rss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;
import com.ellavex.android.framework.utilities.REST;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Shows one article's page in a WebView. A title bar holds a home button and a share button, and
 * the share button offers email, Twitter or a Facebook post.
 */
public class RssView extends Activity {
    /**
     * Both come from the intent extras. They are used for the page, the title bar and every kind
     * of share.
     */
    private String link;
	private String title;
	
	/**
	 * Item ids added in onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int backId = 0;
	private static final int forwardId = 1;
	
	/**
	 * This is true until the first page finishes. onPageFinished fires again for every link
	 * followed, so the flag limits its setup work to the first page.
	 */
	private boolean showSpinner = true;
	
	private FrameLayout mainLayout = null;
	private TextView activityTitle = null;
	private WebView pageView = null;
	
	/**
	 * These are static and shared by every instance of this screen. initFacebook sets them after
	 * the first page load.
	 */
	private static Facebook mFb;
	private static String[]	mPermissions;
	
	/**
	 * Kept so the anonymous listeners and sharing callbacks can reach this activity.
	 */
	private Activity thisContext = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   
	    thisContext = this;
	    
	    // Without extras, getString throws. The screen then finishes before building any layout.
	    try{
    		Bundle extras = getIntent().getExtras();
    		Globals.lastActivityBundle = extras;
    		link = extras.getString("link");
			title = extras.getString("title");
    	}catch(Exception e){
    		e.printStackTrace();
    		finish();
    		return;
    	}
	    
	    mainLayout = new FrameLayout(this);
	    View loadingView = new View(this);
	    loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	    loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
	    mainLayout.addView(loadingView);
	    
	    // This must run before setText and loadUrl, because it creates activityTitle and pageView.
	    composeMainLayout();
	    activityTitle.setText(title); 
		
		// The dialog is added after the main layout, so it sits on top until onPageFinished hides
		// it.
		LinearLayout myProgressDialog = Globals.createProgressDialog(RssView.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
    	mainLayout.addView(myProgressDialog);
    	Globals.showProgressDialog();
	    
	    pageView.loadUrl(link);
	    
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
	    
	    // Registered on every resume, so Sharing calls back into the screen that is currently
	    // visible.
	    Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
			
			public void onFacebookPost() {
				// When there is no valid session, the login dialog is started and the post is
				// still attempted at once. A response that contains an id field counts as success
				// and shows a toast.
				if (!mFb.isSessionValid()) {
		            mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
		        }
				String postResponse = getResponseForPosting();
				JSONObject obj;
				try {
					obj = new JSONObject(postResponse);
					if(obj.has("id"))
						Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	    
	    initEmail();
	    initTwitter();
	    // A tweet asked for before sign-in is posted when TwitterActivity brings this article back.
	    if(Sharing.isTweetPending())
	    	postTweet();
	}
	
	/**
	 * Forwards the login dialog's result to SessionEvents, and a cancel does nothing.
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
	 * Saves the Facebook session when sign-in succeeds and clears the stored one when logout
	 * finishes.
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
	 * Only one instance exists, so onDestroy removes the same object that initFacebook added.
	 */
	private SessionListener mSessionListener = new SessionListener();
	
	/**
	 * Builds the title bar, with home, separator, title, separator and share, and puts the WebView
	 * below it.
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
	 	activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1));
	 	activityTitle.setGravity(Gravity.CENTER);

	 	ImageButton mainButton = new ImageButton(this);
	 	mainButton.setBackgroundDrawable(null);
	 	mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
	 	mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
	 	mainButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					startActivity(new Intent(RssView.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				}
			});
	 	
	 	ImageButton shareButton = new ImageButton(this);
	 	shareButton.setBackgroundDrawable(null);
	 	shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
	 	shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
	 	shareButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
				
			}
		});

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
		titleLayout.addView(separator2);
		titleLayout.addView(shareButton);
		
		pageView = new WebView(this);
		pageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		pageView.setWebViewClient(new WebViewClient(){

			// Links open inside this WebView rather than in another app. Returning true tells
			// WebView the load has been handled.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
				// This block runs only for the first finished page. It hides the dialog and
				// creates the Facebook session once per screen.
				if(showSpinner){
					
					Globals.hideProgressDialog();
					initFacebook();
					
					showSpinner = false;
				}
				
			}
			
		});

		titleFrameLayout.addView(titleLayout);
		
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(pageView);
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);

    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// A step of -1 goes back and 1 goes forward. Each step is checked first, so at either end
		// of the history nothing happens.
		switch (item.getItemId()) {
		
		case backId:
			//Back button
			if(pageView.canGoBackOrForward(-1))
				pageView.goBackOrForward(-1);
			break;
			
		case forwardId:
			//Forward button
			if(pageView.canGoBackOrForward(1))
				pageView.goBackOrForward(1);
			break;
		}
		// The item is always passed on to the base class as well.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, backId, 0, "Back");
		menu.add(0, forwardId, 0, "Forward");

		return true;
	}
	
	/**
	 * Posts the title and link to the Graph API feed of the signed-in user. For a title of "Fight
	 * night", the message is "News:\nFight night\n". It returns the response as a JSON string, or
	 * null if the body is not JSON.
	 */
	private String getResponseForPosting() {
		String response = null;
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		String text = "News:\n" + title + "\n";

		nameValuePairs.add(new BasicNameValuePair("message", text ));
		nameValuePairs.add(new BasicNameValuePair("link", link));
		
		UrlEncodedFormEntity postData = null;
		try {
			postData = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
			JSONObject result = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token="+mFb.getAccessToken(), "POST", null, postData).responseBody);
			response = result.toString(); 

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Email shares send the app name as the subject and the news text with the link as the body.
	 */
	private void initEmail(){
		Sharing.setOnEmailPostListener(new Sharing.OnEmailPostListener() {
			
			public void onEmailPost() {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
			
				String text = "News:\n" + title + "\n";

				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppConstants.appName);
				// The body is added only when there is a non-empty link. Html.fromHtml decodes
				// entities such as &amp; in the link.
				if(link != null && link.length() > 0 )
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Globals.validatedUrl(text + Html.fromHtml(link)));
				thisContext.startActivity(emailIntent);			
			}
		});
	}
	
	private void initTwitter(){
		Sharing.setOnTwitterPostListener(new Sharing.OnTwitterPostListener() {
			
			public void onTwitterPost() {
				// Pending until posted, so the tweet survives the trip to TwitterActivity.
				Sharing.setTweetPending(true);
				Sharing.setCurrentActivity(thisContext);
				// With a Twitter client already present, the tweet goes out at once. Otherwise
				// TwitterActivity handles sign-in, and onResume posts the pending tweet.
				if(Sharing.twitter != null)
					postTweet();
				else
					startActivity(new Intent(thisContext, TwitterActivity.class));
			}
		});
	}
	
	/**
	 * Tweets only the link, with HTML entities decoded and passed through validatedUrl. The
	 * pending flag is cleared even when posting fails, so a failed tweet is not tried again.
	 */
	private void postTweet(){
		try {
			Sharing.twitter.updateStatus(Globals.validatedUrl(Html.fromHtml(link).toString()));
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		Sharing.setTweetPending(false);
	}
	
	/**
	 * Restores any saved session into a new Facebook client and registers the session listener.
	 * The only permission requested is publish_stream.
	 */
	private void initFacebook(){
		mFb = new Facebook();
		SessionStore.restore(mFb, thisContext);
	    SessionEvents.addAuthListener(mSessionListener);
	    SessionEvents.addLogoutListener(mSessionListener);
	    mPermissions = new String[]{ "publish_stream" };
	}
	
}
