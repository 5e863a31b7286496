package com.ellavex.KingBoxing19717.photoview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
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
import com.ellavex.KingBoxing19717.model.items.PhotoItem;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.REST;
import com.ellavex.android.framework.views.FlingGallery;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class PhotoView extends Activity {
	// shared Facebook object
	private static Facebook mFb;
	// permissions requested on Facebook authorization
	private static String[] mPermissions;
	private FrameLayout mainFrameLayout = null;
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
	private ArrayAdapter<PhotoItem> adapter = null;
	private ImageDownloader imageDownloader = null;
	private TextView activityTitle = null;
	
	/* configuration file says what photos to load */
	private String configFile = "";
	
	/* index of the first element to be shown initially */
	private int firstIndex = 0;
	
	/* widget defining Fling Gesture element for Photo View */
	private FlingGallery flingGallery = null;
	
	/* used to find View by Id when new Views are added to adapters */
	private int photoId = 100;
	
	/* zoom state flags of the displayed image */
	private boolean doubled = false;
	private boolean zoomed = false;
	
	/* implemented SCALE-only transformations */
	private float currentScale = 1;
	
	/* implemented PAN-only transformation */
	private float xTranslation = 0;
	private float yTranslation = 0;
	
	/* helper variables for correct double-tap implementation */
	private float halfZoomedWidth = 0;
	private float halfZoomedHeight = 0;
	
	/* determines if this is the first launch of the Photo View (Facebook and Email sharing get initialized then) */
	private boolean firstLaunch = true;
	
	private Activity thisContext = null;
	
	/* Facebook has a Listener which has to be implemented */
    private SessionListener mSessionListener = new SessionListener();
    
    /* helper variables for scaling/panning implementation */
    Matrix newMatrix = new Matrix();
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		thisContext = this;
		
		// checking if configuration file is correctly loaded and passed
		try {
			Bundle extras = getIntent().getExtras();
			// The bundle is stored even when it is null.
			Globals.lastActivityBundle = extras;
			if (extras != null) {
				// "file" carries the JSON array text itself, which getPhotos parses directly.
				configFile = extras.getString("file");
				// If "index" is absent, getInt returns 0, so the first photo is shown.
				firstIndex = extras.getInt("index");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		
		// ImageDownloader object is used for loading photos
		imageDownloader = new ImageDownloader(this);
		
		// creation of the main FrameLayout, so all the other Views can be added to it
		mainFrameLayout = new FrameLayout(this);
		mainFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
		
		// creates all the elements needed for the View
				composeMainLayout();
				
				// Initializing ImageDownloader
				imageDownloader.setPlaceholder(null);
				imageDownloader.setContext(this);
				imageDownloader.setFrameLayout(mainFrameLayout);
				
				// loading of the configuration file
				getPhotos();
		
		adapter = new ArrayAdapter<PhotoItem>(this,0, photos) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView i = null;
				if (convertView == null) {
					i = new ImageView(PhotoView.this);
					i.setId(photoId);
				} else {
					// A view built above has id photoId, so on reuse this lookup finds the
					// recycled ImageView itself or a child carrying that id.
					i = (ImageView)convertView.findViewById(photoId);
				}
				
				PhotoItem pi = photos.get(position);
				imageDownloader.download(pi.fullImagePath(), i);
				
				// Updates title bar
				int ind = flingGallery.getCurrentPosition();
				PhotoItem pi1 = photos.get(ind);
				activityTitle.setText(pi1.name);
				
				return i;
			}
		};
		
		// The adapter is attached only after composeMainLayout, because getView uses flingGallery
		// and activityTitle, which are created there.
		flingGallery.setAdapter(adapter);

		// Setting OnItemClick and OnDoubleClick listeners for Photo View
		FlingGallery.OnItemClickListener listener = new FlingGallery.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				PhotoItem pi = photos.get(position);
				activityTitle.setText(pi.name);
			}
			// scale up or down the clicked image
			@Override
			public void onItemDoubleClick(View view, int position) {
				ImageView iv =(ImageView)view;
				// Integer division happens before widening to float, so a width of 481 gives a
				// pivot of 240.0.
				float posX = iv.getWidth() / 2;
				float posY = iv.getHeight() / 2;

				doubled = !doubled;
				flingGallery.setZoomed(doubled);
				if (doubled) {
						currentScale *= 2;
						// Later pans and the unzoom branch act on newMatrix, so it has to hold the
						// zoomed matrix from here on.
						newMatrix = iv.getImageMatrix();
						newMatrix.postScale(currentScale, currentScale, posX, posY);
						iv.setImageMatrix(newMatrix);
				} else {
						// Unzoom must undo the accumulated pan before the inverse scale. The zoom
						// was a scale about the centre and the pans came after it, so reversing
						// them in the opposite order restores the original matrix. For example, 2x
						// followed by 0.5x about the same centre gives 1x.
						newMatrix.postTranslate(xTranslation, yTranslation);
						currentScale = 1/currentScale;
						newMatrix.postScale(currentScale, currentScale , posX, posY);
						iv.setImageMatrix(newMatrix);
						// cleaning Matrix values
						xTranslation = yTranslation = 0;
						currentScale = 1;
				}
				// Half the view size bounds how far the zoomed image may be panned; a 480x800 view
				// allows up to 240 px sideways and 400 px vertically.
				halfZoomedWidth = iv.getWidth()/2;
				halfZoomedHeight = iv.getHeight()/2;
				zoomed = doubled;
				
			}
			
			// used to scroll the image while it is in zoomed state
              @Override
              public void onItemScroll(float distanceX, float distanceY) {
            	  // This relies on the id given to every view in getView.
            	  ImageView iv = (ImageView)flingGallery.findViewById(photoId);
                  if(zoomed) {
                	  // The pan is added first so isPanPossible can test the new total; if that
                	  // total is out of bounds, it is subtracted again below.
                	  xTranslation += distanceX;
                	  yTranslation += distanceY;
                	  if (isPanPossible()) {
                		  // The matrix moves opposite to the scroll distance, while xTranslation
                		  // and yTranslation keep the scroll sign so the unzoom can add them back.
                		  newMatrix.postTranslate(-distanceX,-distanceY);
                		  iv.setImageMatrix(newMatrix);
                	  }
                	  else {
                		  xTranslation -= distanceX;
                		  yTranslation -= distanceY;
                	  }
                  }
                  iv.invalidate();   
              }
		};
		
		// sets the listener
		flingGallery.setOnItemClickListener(listener);
		
		// sets the default image to be shown first
		flingGallery.setSelection(firstIndex);
		
		// if this is the first launch of the activity, then we initialize both Facebook and Email sharing options
		if (firstLaunch) {
			initFacebook();
			initEmail();
			// firstLaunch is an instance field that starts true, so this branch runs on each
			// onCreate of a new instance.
			firstLaunch = !firstLaunch;
		}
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
		// The Twitter listener is registered on every resume, so the Twitter button shares this
		// screen's photo.
		initTwitter();
		// A tweet requested before authentication is still pending when the user returns from
		// TwitterActivity, so it is posted here.
		if (Sharing.isTweetPending()) {
			postTweet();
		}
		super.onResume();
	}
	
	// Twitter support uses Twitter4j library
		private void initTwitter()  {  
				// Registering custom Listener, which is fired by Sharing option Twitter button
		        Sharing.setOnTwitterPostListener(new Sharing.OnTwitterPostListener() {
		                 @Override
		                 public void onTwitterPost() {
		                		 // saving current state to avoid losing post in case OAuth dialog appears
		                		 Sharing.setTweetPending(true);
		                		 Sharing.setCurrentActivity(thisContext);
		                	 
		                	 // if Twitter object already exists, simply post Update (Tweet)
		                	 if (Sharing.twitter != null) {
		                		 postTweet();
		                     }
		                   // else ask user to authenticate himself in TwitterActivity
		                	 else {
		                		 Intent twitter = new Intent(thisContext, TwitterActivity.class);
		                		 startActivity(twitter);
		                	 }
		                 }        
		        });
		        
		 }
		
		// posting Tweet
		private void postTweet() {
			String photoString = "Photo\n";
			photoString += photos.get(flingGallery.getCurrentPosition()).fullImagePath();
			try {
				if (Sharing.twitter != null) {
					Sharing.twitter.updateStatus(photoString);
				}
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			// The pending flag is cleared even when updateStatus fails, so a failed tweet is not
			// retried.
			Sharing.setTweetPending(false);
		}
		
			
		// Email option
		private void initEmail() {
			Sharing.setOnEmailPostListener(new Sharing.OnEmailPostListener() {
		                 @Override
		                 public void onEmailPost() {
		                	 String photoLink = photos.get(flingGallery.getCurrentPosition()).fullImagePath();
		                	 // saves the current photo on the SD Card to attach it
		                	 Uri screenshotUri = null;
		                	 try {
		                		 // If saving fails, screenshotUri stays null and the email intent
		                		 // is still started, without an attachment.
		                		 screenshotUri = Globals.saveToSDCard("EMAIL", photoLink, thisContext);
		 					 }
		                	 catch (Exception e) {
		 						e.printStackTrace();
		 					 }
		                	// creation of the Intent, which launches Email related Activity
							final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
							emailIntent.setType("jpeg/image");
							emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Image Mashup");
							emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
							startActivity(emailIntent);
		                 }        
		        });
		}
		
		private boolean isPanPossible() {
			// Panning is allowed when the image sits within 1 px of its zoom origin on both axes,
			// or when the total pan stays inside half the view size on both axes.
			if ((Math.abs(xTranslation) < 1 && Math.abs(yTranslation) < 1) ||    (Math.abs(xTranslation) < halfZoomedWidth && Math.abs(yTranslation) < halfZoomedHeight)) {
				return true;
			}
			else return false;
		}
	private void composeMainLayout() {
		// General Layout
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		// Create and setup navigation menu
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		// the main navigation menu line
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable(); 
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		// title of the view (name of the current photo)
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), android.graphics.Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// Weight 1 gives the title all the width left over by the buttons and separators, which
		// have weight 0.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT,1f));
		activityTitle.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL);
		
		// ImageButton for easy navigation to the main screen 
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0f));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu) );
		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// CLEAR_TOP returns to an existing MainActivity and finishes the activities above
				// it.
				Intent mainMenuIntent = new Intent(PhotoView.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainMenuIntent);
			}
		});
		
		// ImageButton which opens the sharing dialog
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,0f));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share) );
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainFrameLayout);
				// Each click adds a new dialog view. As a later child of the FrameLayout, it is
				// drawn above mainLayout.
				mainFrameLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});
		
		// Navigation menu separators
		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2,LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2,LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		// adding everything to navigation menu
		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleLayout.addView(separator2);
		titleLayout.addView(shareButton);
		
		// create and setup main FlingGallery widget (which would display the images).
		flingGallery = new FlingGallery(this);
		flingGallery.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	
		// general adding of the Views to the corresponding parents
		titleFrameLayout.addView(titleLayout);
		mainLayout.addView(titleFrameLayout);
		mainLayout.addView(flingGallery);
		mainFrameLayout.addView(mainLayout);
		setContentView(mainFrameLayout);
	}
	
	private void getPhotos() {
		// An empty configuration leaves photos empty.
		if (configFile.length() > 0) {
			JSONArray array = null;
			
			try {
				// create a JSON Array object from the string
				array = new JSONArray(configFile);
				
				int n = array.length();
				// The list is cleared only when the parsed array has entries; an empty array keeps
				// any earlier photos.
				if (n > 0) {
					photos.clear();
					for (int i = 0; i < n ; i++) {
						
						 // Extract key values from JSON response
						JSONObject obj = array.optJSONObject(i);
						PhotoItem pi = new PhotoItem();
						pi.photoFromJSONObject(obj);
						
						// add these values to the list
						photos.add(pi);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	// handling of the main Wall Post part (determining message and link to be posted)
		private String getResponseForPosting() {
			String response = null;
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>( 0 );
			
			// message and link to the picture
			String photoString = "Photo\n";
			nameValuePairs.add( new BasicNameValuePair( "message", photoString));
			nameValuePairs.add(new BasicNameValuePair("picture", photos.get(flingGallery.getCurrentPosition()).fullImagePath()));
			UrlEncodedFormEntity postData = null;
			try {
				postData = new UrlEncodedFormEntity( nameValuePairs );
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// posting message to user Wall
			try {
				JSONObject json;
				// The access token goes in the query string, and the message and picture link go
				// in the form-encoded body.
				json = new JSONObject(REST.Request("https://graph.facebook.com/me/feed?access_token="
						+ mFb.getAccessToken(), "POST", null,
						postData).responseBody);
				response = json.toString();
			} catch (JSONException e ) {
				e.printStackTrace();
			}
			return response;
		}
	
	// Initializes Facebook object, authentication and session listener
		private void initFacebook() {
			// Create the Facebook Object and restore the saved session
			mFb = new Facebook();
			SessionStore.restore(mFb, thisContext);
			SessionEvents.addAuthListener(mSessionListener);
			SessionEvents.addLogoutListener(mSessionListener);
			mPermissions = new String[] {"publish_stream"};
			
			// Registering custom Listener, which is fired by Sharing option Facebook button
	        Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() {
	                 @Override
	                 public void onFacebookPost() {
	                	 if (!mFb.isSessionValid()) {
	                		 mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
	                	 }
	                	 String s = getResponseForPosting();
	                	 JSONObject response = null;
	                	 try {
	                		 response = new JSONObject(s);
	                		 // The post counts as successful only when the Graph response contains
	                		 // an "id".
	                		 if (response.has("id")) {
	             	        	Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
	                		 }
	                	 }
	                	 catch(JSONException e) {
	                		e.printStackTrace();
	                	 }
	                	 
	                 }        
	        });
		}
		
		/**
		 * Login results are forwarded to SessionEvents, which reaches the SessionListener
		 * registered in initFacebook. Cancelling does nothing.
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
		 * A successful login persists the session; a finished logout clears the stored one.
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
}
