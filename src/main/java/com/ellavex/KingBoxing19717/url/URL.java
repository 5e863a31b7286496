/*
 * Shows a web page whose address comes from the first entry of a JSON config file, under a title
 * bar with a main-menu button, the screen title and a share button. onCreate reads the "filename",
 * "title" and "module" extras, builds the views in composeMainLayout, then getURL shows a progress
 * overlay and loads the link. When the first page finishes loading, the web client hides the
 * overlay and installs the email, Facebook and Twitter listeners on Sharing, and it does this once
 * per instance. All three sharing paths send originalLink. onResume re-registers the Facebook
 * listener and sends a tweet left pending.
 */
package com.ellavex.KingBoxing19717.url;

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
import com.ellavex.KingBoxing19717.model.items.URLItem;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

public class URL extends Activity {

	/**
	 * Stays true until the first onPageFinished, so the hide-overlay and install-listeners step
	 * runs once per instance and later navigations skip it.
	 */
	private boolean showSpinner = true;
	private FrameLayout mainLayout = null;
	private TextView activityTitle = null;
	private WebView pageView = null;

	private String configFileContent;
	/**
	 * Set once from the config entry; links followed inside the WebView never change it, so
	 * sharing always sends the first address.
	 */
	private String originalLink = null;

	private Activity thisContext = null;
	/**
	 * Static, so it is shared by every instance of this screen; initFacebook sets it, together
	 * with mPermissions.
	 */
	private static Facebook mFb = null;
	private static String[] mPermissions;
	private SessionListener mSessionListener = new SessionListener();

	/**
	 * Item ids added by onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int backId = 0;
	private static final int forwardId = 1;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {

		super.onCreate( savedInstanceState );

		thisContext = this;

		String configFileName = "";
		String activityTitleString = "";
		String module = null;
		try {
			Bundle bundle = getIntent().getExtras();
			// Stored before the null check, so the global may hold null.
			Globals.lastActivityBundle = bundle;
			if ( bundle != null ) {
				configFileName = bundle.getString( "filename" );
				activityTitleString = bundle.getString( "title" );
				module = bundle.getString( "module");
			}
		}
		catch( Exception ex ) {
			// On failure the activity finishes and returns before any view is built.
			ex.printStackTrace();
			finish();
			return;
		}
  
  mainLayout = new FrameLayout(this);

  // add background color initialy
          	View v = new View( this );
          	v.setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT ) );
          	v.setBackgroundColor( AppInfo.tableBackgroundColor );
          	mainLayout.addView( v );
          	
          	// Must run before the title is set and before getURL, since it creates activityTitle
          	// and pageView.
          	composeMainLayout();
          	activityTitle.setText( activityTitleString );
		// Without extras this passes an empty file name and a null module.
		getURL( configFileName, module );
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
		// Replaced on every resume, so Sharing always calls back into the screen now in front.
		Sharing.setOnFacebookPostListener( new Sharing.OnFacebookPostListener() {
			@Override
			public void onFacebookPost() {
				if( !mFb.isSessionValid() ) {
					// Asks for the permissions set in initFacebook; LoginDialogListener receives
					// the dialog's result.
					mFb.authorize( thisContext, AppConstants.facebookApiKey,
							mPermissions, new LoginDialogListener());
				}
				String response = getResponseForPosting();
				try {
					JSONObject jResponse = new JSONObject( response );
        	      // A post counts as shared only when the reply JSON has an "id" key; any other
        	      // reply shows nothing.
        	      if( jResponse.has( "id" ) ) {
        	    	  Toast.makeText( thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT ).show();
        	      }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// While no Twitter client exists, the listener is installed again.
		if ( Sharing.twitter == null )
			initTwitter();
		// The flag is set by onTwitterPost before TwitterActivity starts, so the tweet goes out
		// when the user returns here.
		if( Sharing.isTweetPending() )
			postTweet();
	}
	
	private void composeMainLayout()
	{
		// main layout
  LinearLayout mainLinearLayout = new LinearLayout( this );
  mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
                mainLinearLayout.setBackgroundColor( AppInfo.tableBackgroundColor );
		
                // title area with buttons on the top
                FrameLayout titleFrameLayout = new FrameLayout( this );
                titleFrameLayout.setBackgroundColor( AppInfo.navigationBarBackgroundColor );
		LinearLayout titleLayout = new LinearLayout( this );
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if ( navigationBackground != null )
			titleLayout.setBackgroundDrawable( navigationBackground );
		titleLayout.setOrientation( LinearLayout.HORIZONTAL );
		activityTitle = new TextView( this );
		activityTitle.setTypeface( activityTitle.getTypeface(), Typeface.BOLD );
		activityTitle.setTextColor( AppInfo.navigationBarTextColor );
		// Weight 1 against the buttons' weight 0 lets the title take all the width left between
		// the two buttons.
		activityTitle.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f ) );
		activityTitle.setGravity( Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL );
				
		ImageButton mainButton = new ImageButton( this );
		mainButton.setBackgroundDrawable( null );
		mainButton.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f ));
		mainButton.setImageDrawable( getResources().getDrawable( R.drawable.main_menu ) );
		
		mainButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				// CLEAR_TOP brings an existing MainActivity forward and finishes the activities
				// above it, this one included.
				startActivity( new Intent( thisContext, MainActivity.class ).setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
			}
		});

		ImageButton shareButton = new ImageButton( this );
		shareButton.setBackgroundDrawable( null );
		shareButton.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0f ));
		shareButton.setImageDrawable( getResources().getDrawable( R.drawable.share ) );
		shareButton.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick( View v ) {
				// A new sharing dialog is built on each click and laid over the content in
				// mainLayout.
				LinearLayout sharingLayout = Sharing.createSharingDialog( thisContext, mainLayout );
				mainLayout.addView( sharingLayout );
				Sharing.showSharingDialog();
			}
		});
		
		ImageView separator1 = new ImageView( this );
		separator1.setScaleType( ImageView.ScaleType.FIT_XY );
		// Fixed 2-pixel-wide divider, stretched by FIT_XY to the bar's height.
		separator1.setLayoutParams( new LinearLayout.LayoutParams( 2, LinearLayout.LayoutParams.FILL_PARENT ) );
		separator1.setImageDrawable( getResources().getDrawable( R.drawable.actionbar_compat_separator ) );
		
		ImageView separator2 = new ImageView( this );
		separator2.setScaleType( ImageView.ScaleType.FIT_XY );
		separator2.setLayoutParams( new LinearLayout.LayoutParams( 2, LinearLayout.LayoutParams.FILL_PARENT ) );
		separator2.setImageDrawable( getResources().getDrawable( R.drawable.actionbar_compat_separator ) );
				
		titleLayout.addView( mainButton );
		titleLayout.addView( separator1 );
		titleLayout.addView( activityTitle );
		titleLayout.addView( separator2 );
		titleLayout.addView( shareButton );
		
		pageView = new WebView( this );
		pageView.setLayoutParams( new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT ) );
        pageView.setWebViewClient( new WebViewClient(){
          @Override
          public boolean shouldOverrideUrlLoading( WebView  view, String  url ) {
        	  view.loadUrl( url );
        	  return true;
          }
         
          @Override
          public void onPageFinished( WebView view, String url ) {
        	  super.onPageFinished(view, url);

              // Runs only on the first finished page, when the progress overlay from getURL is
              // still showing.
              if ( showSpinner ) {
              	Globals.hideProgressDialog();
              	initEmail();
              	initFacebook();
              	initTwitter();
          		showSpinner = false;
              }
          }
        } );
		pageView.setBackgroundColor( AppInfo.tableBackgroundColor );
		// Wide viewport and built-in zoom let desktop-width pages be shown and pinched; JavaScript
		// is on for scripted pages.
		pageView.getSettings().setUseWideViewPort( true );
		pageView.getSettings().setBuiltInZoomControls( true );
		pageView.getSettings().setJavaScriptEnabled( true );
		pageView.setClickable( true );
		
		titleFrameLayout.addView( titleLayout );
		mainLinearLayout.addView( titleFrameLayout );
		mainLinearLayout.addView( pageView );
		
		mainLayout.addView( mainLinearLayout );
		setContentView( mainLayout );

	}
	
	private void getURL( String filename, String module ) {
		// The overlay is added before loading starts and is hidden by onPageFinished.
		LinearLayout myProgressDialog = Globals.createProgressDialog( URL.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage );
		mainLayout.addView( myProgressDialog );
		Globals.showProgressDialog();
		
		configFileContent = Globals.readConfigFile( filename, module );
		try {
			JSONArray jsonArray = new JSONArray( configFileContent );
			// The loop breaks after the first element, so only element 0 is loaded; an empty array
			// loads nothing.
			for ( int i = 0, n = jsonArray.length(); i < n; i++ ) {
				JSONObject jsonObject = jsonArray.optJSONObject( i );
				URLItem item = new URLItem();  
				item.urlFromJSONObject( jsonObject );
				originalLink = item.link;
				pageView.loadUrl( item.link );
				break;
			}
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		
	}
	
    @Override
    public boolean onMenuItemSelected( int featureId, MenuItem item ) {
 
        switch ( item.getItemId() ) {
        case backId:
        	// Steps one history entry back; the check keeps the call from running when there is no
        	// earlier page.
        	if ( pageView.canGoBackOrForward( -1 ) )
        		pageView.goBackOrForward( -1 );
            break;
        case forwardId:
        	if ( pageView.canGoBackOrForward( 1 ) )
        		pageView.goBackOrForward( 1 );
            break;
        }
        // The superclass is called for every item, handled or not.
        return super.onMenuItemSelected( featureId, item );
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        menu.add(Menu.NONE, backId, Menu.NONE, "Back" );
        menu.add(Menu.NONE, forwardId, Menu.NONE, "Forward" );
        return true;
    }

    private void initTwitter() {
    	Sharing.setOnTwitterPostListener( new Sharing.OnTwitterPostListener() {
    		
    		@Override
    		public void onTwitterPost() {
   	      // The flag is set before either branch, so if the client is missing it stays set through
   	      // TwitterActivity and onResume sends the tweet on return.
   	      Sharing.setTweetPending( true );
   	      Sharing.setCurrentActivity( thisContext );
    	      if ( Sharing.twitter != null ) {
    	    	  postTweet();
    	      }
    	      else
    	    	  startActivity( new Intent( thisContext, TwitterActivity.class ) );
    		}
    	} );
    }

    private void postTweet() {
      try {
    	  // The link is HTML-decoded with Html.fromHtml, then passed through Globals.validatedUrl
    	  // before it is posted.
    	  Sharing.twitter.updateStatus( Globals.validatedUrl( Html.fromHtml( originalLink ).toString() ) );
      } catch (TwitterException e) {
			e.printStackTrace();
      }
  	  // Cleared whether or not the update threw, so a failed tweet is not retried.
  	  Sharing.setTweetPending( false );
    }

    private String getResponseForPosting() {
    	  
        // Builds a form body with two fields, for example message=<app name>&link=<originalLink>,
        // URL-encoded by UrlEncodedFormEntity.
        List <NameValuePair> nameValuePairs = new ArrayList <NameValuePair>( 1 );
        nameValuePairs.add(new BasicNameValuePair("message", AppConstants.appName ) );
        nameValuePairs.add( new BasicNameValuePair( "link", originalLink ) );
        UrlEncodedFormEntity parameters = null;
		try {
			parameters = new UrlEncodedFormEntity( nameValuePairs );
		} catch ( UnsupportedEncodingException e1 ) {
			e1.printStackTrace();
		}
		String response = null;
        try {
            // Posts to the Graph feed endpoint with the session token in the query string. The
            // body is re-serialized, and null is returned when it does not parse as JSON.
            JSONObject json = new JSONObject( REST.Request( "https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, parameters ).responseBody );
			response = json.toString();
		} catch ( JSONException e ) {
			e.printStackTrace();
		}
		return response;
    }

    private void initEmail() {
    	Sharing.setOnEmailPostListener( new Sharing.OnEmailPostListener() {
    		
    		@Override
    		public void onEmailPost() {
				Intent emailIntent = new Intent( android.content.Intent.ACTION_SEND );
				// The subject is the app name. The body holds the decoded, validated link only
				// when the link is non-empty.
				emailIntent.setType( "text/html" );
				emailIntent.putExtra( android.content.Intent.EXTRA_SUBJECT, AppConstants.appName );
				if ( originalLink != null && originalLink.length() > 0 )
					emailIntent.putExtra( android.content.Intent.EXTRA_TEXT, Globals.validatedUrl( Html.fromHtml( originalLink ).toString() ) );
				thisContext.startActivity( emailIntent );
    		}
    	} );
    }
    
	private void initFacebook() {
        // A fresh client is built and any saved session is restored into it. The listeners added
        // here are removed in onDestroy.
        mFb = new Facebook();
        SessionStore.restore( mFb, this );
        SessionEvents.addAuthListener( mSessionListener );
        SessionEvents.addLogoutListener( mSessionListener );
  		// The permission requested when onFacebookPost has to log in.
  		mPermissions = new String[] { "publish_stream" };
	}

    /**
     * Forwards the results of the login dialog to SessionEvents; a cancel is ignored.
     */
    private final class LoginDialogListener
    implements com.facebook.android.Facebook.DialogListener {

      @Override
      public void onComplete(Bundle values) {
        // Reports success to SessionEvents, where initFacebook registered mSessionListener.
        SessionEvents.onLoginSuccess();
      }

      @Override
      public void onFacebookError( FacebookError error ) {
        SessionEvents.onLoginError( error.getMessage() );
      }
      
      @Override
      public void onError( DialogError error ) {
        SessionEvents.onLoginError( error.getMessage() );
      }
   
      @Override
      public void onCancel() {}
  }

  /**
   * Saves the session to SessionStore when authorization succeeds and clears it when logout
   * finishes; failures and the start of a logout are ignored.
   */
  private final class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

      @Override
      public void onAuthSucceed() {
          SessionStore.save( mFb, thisContext );					
      }

      @Override
      public void onAuthFail( String error ) {}
  
      @Override
      public void onLogoutBegin() {}  

      @Override
      public void onLogoutFinish() {
          SessionStore.clear( thisContext );
      }			
  }
}
