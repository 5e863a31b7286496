/*
 * Shows one event, passed as JSON in the launching intent's "event" extra, on a screen built
 * entirely in code, and wires email, Twitter and Facebook sharing to it through static listener
 * hooks on Sharing. onCreate parses the event, builds the layout, sets the title, registers the
 * email hook and creates the Facebook session object. onResume re-registers the Facebook and
 * Twitter hooks so they act on this screen's event, then sends any tweet left pending while
 * Twitter login ran in TwitterActivity. The Facebook object and its permission list are static, so
 * every instance of this screen shares them.
 */
package com.ellavex.KingBoxing19717.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.EventItem;
import com.ellavex.KingBoxing19717.model.managers.CalendarManager;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;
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
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class EventsDetailView extends Activity {
	
	/**
	 * Used only by the Alert button to add the shown event to the calendar.
	 */
	private CalendarManager cm = null;
	private ImageDownloader imageDownloader = null;
	private TextView activityTitle = null;
	private FrameLayout mainLayout = null;
	
	// Horizontal layout components
	private LinearLayout horizontalLayout = null;
	/**
	 * Fixed ids for the built views; the values differ from one another so each view in this
	 * hierarchy gets its own id.
	 */
	private static int horizontalLayoutId = 10;
	private ImageView photo = null;
	private static int photoId = 100;
	private TextView description = null;
	private static int descriptionId = 300;
	private TextView venue = null;
	private static int venueId = 500;
	private TextView location = null;
	private static int locationId = 600;
	private TextView dates = null;
	private static int datesId = 700;
	private TextView times = null;
	private static int timesId = 800;
	
	/**
	 * Raw JSON text from the intent; stays null when the intent has no extras or no "event" key.
	 */
	private String eventContent;
	/**
	 * Set by parseEvent only when eventContent is non-empty; the rest of onCreate reads its
	 * fields.
	 */
	private EventItem event;
	/**
	 * Same object as this, kept so anonymous listeners can pass the activity without qualifying
	 * this.
	 */
	private Activity thisContext = null;
	/**
	 * One instance, so onDestroy can remove the exact listener that initFacebook registered with
	 * SessionEvents.
	 */
	private SessionListener mSessionListener = new SessionListener();
	
	// Facebook Session management
	private static Facebook mFb;
	/**
	 * Static like mFb; filled in initFacebook and passed to authorize when a Facebook post needs
	 * login.
	 */
	private static String[] mPermissions;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisContext = this;
        
        cm = new CalendarManager(this);
        
        try {
			// getExtras returns null for an intent without extras; the bundle is stored globally
			// before the null check, so a null is stored too.
			Bundle bundle = getIntent().getExtras();
			Globals.lastActivityBundle = bundle;
			if (bundle != null) {
				eventContent = bundle.getString("event");
			}
		}
		catch (Exception e) {
		    // Any failure reading the extras closes the screen before any layout is built.
		    e.printStackTrace();
		    finish();
		    return;
		}
        
		mainLayout = new FrameLayout(this);
		
		// set view's background color
		View view = new View(this);
		// FrameLayout draws children in the order added, so this full-size coloured view lies
		// beneath everything added later.
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		view.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(view);
		
		// Event object
		parseEvent();
		
		// Must exist before composeMainLayout, because composeEventLayout starts the photo
		// download through it.
		imageDownloader = new ImageDownloader(this);
		
		// Creates activityTitle, which the title line below depends on.
		composeMainLayout();
		
		// Set the image downloader to use a default while the thumbnails download.
		imageDownloader.setPlaceholder(Globals.getSpinner(this, AppInfo.tableBackgroundColor));
		
		// Set the activity's title
		activityTitle.setText(event.name);
		
		// Email hook first, then Facebook setup, which restores any saved session and starts
		// listening for login and logout.
		initEmail();
		initFacebook();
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

		// Registered on every resume so the shared Sharing hook posts this screen's event, not
		// that of an earlier screen.
		Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
			public void onFacebookPost() {
				// If we are not already authenticated, authorize and if so, post.
				if (!mFb.isSessionValid()) {
					// When there is no valid session, the login flow opens asking for
					// mPermissions; LoginDialogListener reports its outcome to SessionEvents.
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				}
				
				// Send our post to facebook.
				if (event != null) {
					// Success is recognised only by an "id" key in the Graph API reply; any other
					// reply shows no message.
					String response = getResponseForPosting();
					try {
						JSONObject json = new JSONObject(response);
						if (json.has("id")) {
							Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}		
				}
			}
		});

        // Init Twitter on every resume, so the Twitter button shares this screen's event
    	initTwitter();
    	
    	// Send tweet if pending
    	if (Sharing.isTweetPending()) {
    		// A tweet is left pending by the Twitter hook when no client existed yet and
    		// TwitterActivity was launched; on return here it is sent.
    		postTweet();
    	}
    }
	
	
	/**
	 * Builds the event card into the given layout: a row holding a 100-pixel-wide photo beside a
	 * column of dates, times, venue and location, then the description and the Alert button below
	 * the row. Needs event and imageDownloader set first. The description view is created with the
	 * row's labels but is added under the row, not inside it.
	 */
	private void composeEventLayout(LinearLayout mainLayout) {
		// Main vertical layout
		LinearLayout mainVerticalLayout = new LinearLayout(this);
		mainVerticalLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mainVerticalLayout.setOrientation(LinearLayout.VERTICAL);
		
			// Main horizontal layout for image and information
			horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			horizontalLayout.setId(horizontalLayoutId);
			
			// Set background drawable image
			Drawable drawable = AppInfo.getCellBackgroundDrawable();
			if (drawable != null) {
				horizontalLayout.setBackgroundDrawable(drawable);
			}
			
				photo = new ImageView(this);
				// Fixed width of 100 pixels; the height follows the downloaded image.
				photo.setLayoutParams(new LayoutParams(100, LayoutParams.WRAP_CONTENT));
				photo.setId(photoId);
				horizontalLayout.addView(photo);
				
				// Vertical layout for the label components
				LinearLayout verticalLayout = new LinearLayout(this);
				verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				verticalLayout.setOrientation(LinearLayout.VERTICAL);
				
					// Dates and times layout
					LinearLayout dateTimesLayout = new LinearLayout(this);
					dateTimesLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
					dateTimesLayout.setOrientation(LinearLayout.VERTICAL);
				
						dates = new TextView(this);
						dates.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						dates.setId(datesId);
						dates.setTextColor(AppInfo.titleTextColor);
						
						times = new TextView(this);
						times.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						times.setId(timesId);
						times.setTextColor(AppInfo.titleTextColor);
					
						description = new TextView(this);
						description.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						description.setId(descriptionId);
						description.setTextColor(AppInfo.titleTextColor);
				
						venue = new TextView(this);
						venue.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						venue.setId(venueId);
						venue.setTextColor(AppInfo.titleTextColor);
					
						location = new TextView(this);
						location.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
						location.setId(locationId);
						location.setTextColor(AppInfo.titleTextColor);
				
					dateTimesLayout.addView(dates);
					dateTimesLayout.addView(times);
					
				verticalLayout.addView(dateTimesLayout);
				verticalLayout.addView(venue);
				verticalLayout.addView(location);
				
			horizontalLayout.addView(verticalLayout);

			// Start spinning animation
			Animation a = AnimationUtils.loadAnimation(this, R.anim.rotate_infinity);
			// The photo view spins with this animation while its image is fetched below.
			photo.startAnimation(a);
			
			// Download image
			imageDownloader.download(event.fullImagePath(), photo);
			
			// Fill components with data
			dates.setText(event.formatDatesRange());
			times.setText(event.formatTimesRange());
			description.setText(event.description);
			venue.setText(event.venue);
			location.setText(event.location);
			
			Button alertButton = new Button(this);
			// Weight 0 keeps the button at its own height inside the vertical layout.
			alertButton.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0));
        	alertButton.setText("Alert");
        	alertButton.setOnClickListener(new OnClickListener() {
        		public void onClick(View v) {
        			cm.addEventToCalendar(event);
        		}
        	});
			
		mainVerticalLayout.addView(horizontalLayout);
		mainVerticalLayout.addView(description);
		mainVerticalLayout.addView(alertButton);
		mainLayout.addView(mainVerticalLayout);
	}
    
	
	/**
	 * Fills event from eventContent. A JSON parse failure is only printed, and jsonObject is then
	 * handed on as null.
	 */
	private void parseEvent() {
		if (eventContent != null && eventContent.length() > 0) {
			event = new EventItem();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(eventContent);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			
			event.eventFromJSONObject(jsonObject);
		}
	}
	
	
	/**
	 * Builds the title bar (main-menu button, separator, title, separator, share button), adds the
	 * event card under it, and puts both on top of the background view in mainLayout before making
	 * mainLayout the content view.
	 */
	private void composeMainLayout() {
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		// Create title bar
			FrameLayout titleFrameLayout = new FrameLayout(this);
			titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
			
				LinearLayout titleLayout = new LinearLayout(this);
				
				// Set background drawable image
				Drawable drawable = AppInfo.getNavigationBackgroundDrawable();
				if (drawable != null) {
					titleLayout.setBackgroundDrawable(drawable);
				}
				
				titleLayout.setOrientation(LinearLayout.HORIZONTAL);
			
					activityTitle = new TextView(this);
					activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
					activityTitle.setTextColor(AppInfo.navigationBarTextColor);
					// Weight 1 against the buttons' weight 0 makes the title take all width the
					// buttons and separators leave.
					activityTitle.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
					activityTitle.setGravity(Gravity.CENTER);
				
					ImageButton mainButton = new ImageButton(this);
					mainButton.setBackgroundDrawable(null);
					mainButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
					mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
					mainButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent mainMenuIntent = new Intent(EventsDetailView.this, MainActivity.class);
							// If MainActivity is already in the task, the activities above it are
							// finished and it comes to the front instead of a new copy being
							// stacked.
							mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(mainMenuIntent);
						}
					});
					
					
					ImageButton shareButton = new ImageButton(this);
					shareButton.setBackgroundDrawable(null);
					shareButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
					shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
					shareButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Added to the FrameLayout, so the dialog draws over the whole screen;
							// each tap adds a newly created dialog view.
							LinearLayout sharingDialog = Sharing.createSharingDialog(thisContext, mainLayout);
							mainLayout.addView(sharingDialog);
							Sharing.showSharingDialog();
						}
					});
				
					ImageView separator = new ImageView(this);
					separator.setScaleType(ScaleType.FIT_XY);
					// Two pixels wide and as tall as the bar; FIT_XY stretches the separator image
					// to that size.
					separator.setLayoutParams(new LayoutParams(2, LayoutParams.FILL_PARENT));
					separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
					
					ImageView separator2 = new ImageView(this);
					separator2.setScaleType(ScaleType.FIT_XY);
					separator2.setLayoutParams(new LayoutParams(2, LayoutParams.FILL_PARENT));
					separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
					
				titleLayout.addView(mainButton);
				titleLayout.addView(separator);
				titleLayout.addView(activityTitle);
				titleLayout.addView(separator2);
				titleLayout.addView(shareButton);
				
				titleFrameLayout.addView(titleLayout);
			
		mainLinearLayout.addView(titleFrameLayout);
		composeEventLayout(mainLinearLayout);
		
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}
	
	
	/**
	 * Twitter init
	 */
	private void initTwitter() {
		// Marks the tweet pending and records this activity before choosing a path. With a Twitter
		// client the tweet is sent at once; without one, TwitterActivity runs login and the flag
		// makes onResume send it on return.
		Sharing.setOnTwitterPostListener(new Sharing.OnTwitterPostListener() {
			public void onTwitterPost() {
				Sharing.setTweetPending(true);
				Sharing.setCurrentActivity(thisContext);
				// Post directly, or launch Twitter authentication first
				if (Sharing.twitter != null) {
					postTweet();
				}
				else {
		    		startActivity(new Intent(thisContext, TwitterActivity.class));
				}
			}
		});	
	}

	
	/**
	 * Post item to twitter
	 */
	private void postTweet() {
		// The pending flag is cleared after every attempt, even when there is no client or
		// updateStatus throws, so one request leads to at most one attempt.
		try {
			String postString = composeEventMessage();
			if (Sharing.twitter != null) {
				if (postString != null && postString.length() > 0) {
					Sharing.twitter.updateStatus(postString);
				}
			}
		}
		catch (TwitterException e) {
			e.printStackTrace();
		}
		Sharing.setTweetPending(false);
	}

	
	/**
	 * Start an email activity to send our post.
	 */
	private void startEmailActivity() {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		// The type string is passed as written; the chooser matches apps against it.
		emailIntent.setType("plain/text");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, AppConstants.appName);
				
		String message = composeEventMessage();
		// Insert email message here...
		if (message != null && message.length() > 0) {
			emailIntent.putExtra(Intent.EXTRA_TEXT, message);
		}

	    // Started from thisContext; the subject is always the app name, and the body is added only
	    // when the message is non-empty.
	    thisContext.startActivity(emailIntent);
	}

	
    /**
	 * Prepare message to use for emailing, twitting, and facebooking.
	 */
	private String composeEventMessage() {
		// Builds lines such as "App\nEvent: Fight Night\nstart - end\nVenue: ...\nLocation:
		// ...\nDescription: ...\n". The date line appears only when both start and end strings are
		// valid, so an event with only a start date gets none; the description line is always
		// added.
		String message = AppConstants.appName + "\n";
		if (Globals.validString(event.name)) {
			message += "Event: " + event.name + "\n";
		}
		if (Globals.validString(event.startDateString) && Globals.validString(event.endDateString)) {
			message += event.startDateString + " - " + event.endDateString + "\n";
		}
		if (Globals.validString(event.venue)) {
			message += "Venue: " + event.venue + "\n";
		}
		if (Globals.validString(event.location)) {
			message += "Location: " + event.location + "\n";
		}
		message += "Description: " + event.description + "\n";
		return message;
	}
	
	
    /**
	 * Email init
	 */
	private void initEmail() {
		// Email is started only when an event was parsed.
		Sharing.setOnEmailPostListener(new Sharing.OnEmailPostListener() {
			public void onEmailPost() {
				if (event != null) {
					startEmailActivity();
				}
			}
		});
	}


	/**
	 * Get the response from the HTTP request.
	 */
    private String getResponseForPosting() {
        // Form-encodes the message as the "message" field and POSTs it to the Graph API feed of
        // the signed-in user, with the access token in the query string. Returns the reply body
        // re-serialised as JSON text, or null when the body is not valid JSON.
        String response = null;

        // Compose parameters for Facebook post.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
		String message = composeEventMessage();

		// Add name-value pairs to nameValuePairs
		nameValuePairs.add(new BasicNameValuePair("message", message));
	
		try {
			// Perform actual request
			UrlEncodedFormEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(nameValuePairs);
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, entity stays null and the request goes out with that null
				// body.
				e.printStackTrace();
			}
			
			// Post to the Facebook feed via the Graph API.
			JSONObject jsonObject = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, entity).responseBody);
			// Round-trips the body through JSONObject, so the caller gets a normalised JSON
			// string.
			response = jsonObject.toString();
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	
        return response;
    }
	
	
	
	/*
	 * Facebook APIs
	 */
	
	private void initFacebook() {
		// Create the Facebook Object.
		mFb = new Facebook();

		// Restore a saved session
		SessionStore.restore(mFb, thisContext);

		// Initiate listener for session events
		SessionEvents.addAuthListener(mSessionListener);
		// The same object receives auth and logout events; onDestroy removes it from both.
		SessionEvents.addLogoutListener(mSessionListener);
		
		// The permission needed to post to the user's feed, requested when the Facebook hook must
		// log in.
		mPermissions = new String[] { "publish_stream" };
	}	
	
	
	/*
	 * Callback for the login dialog.
	 */
    private final class LoginDialogListener implements DialogListener {
    	/**
    	 * Broadcasts success through SessionEvents, which reaches SessionListener.onAuthSucceed
    	 * and saves the session.
    	 */
    	public void onComplete(Bundle values) {
    		SessionEvents.onLoginSuccess();
    	}
    	
    	/**
    	 * Facebook errors and dialog errors are both reported to SessionEvents as plain messages.
    	 */
    	public void onFacebookError(FacebookError error) {
    		SessionEvents.onLoginError(error.getMessage());
    	}
    	
    	public void onError(DialogError error) {
    		SessionEvents.onLoginError(error.getMessage());
    	}
    	
    	/**
    	 * A cancelled login raises no session event.
    	 */
    	public void onCancel() {}
    }

    
    /**
     * Persists the Facebook session when login succeeds and clears the stored copy once logout
     * finishes; login failure and the start of logout are ignored.
     */
    private final class SessionListener implements AuthListener, LogoutListener {
		public void onAuthSucceed() {
			SessionStore.save(mFb, thisContext);
		}
		
		public void onAuthFail(String error) {}
		
		public void onLogoutBegin() {}
		
		public void onLogoutFinish() {
			SessionStore.clear(thisContext);
		}
    }
}
