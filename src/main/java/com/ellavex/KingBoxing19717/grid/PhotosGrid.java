/*
 * Shows a grid of photo thumbnails read from a JSON config file, and lets the user open one photo
 * or share the list on Facebook. onCreate shows only a plain colored view. The first onResume
 * starts UpdateDataTask, which reads the intent extras and parses the file into photos off the
 * main thread. Its onPostExecute then builds the action bar and a four-column grid, binds an
 * adapter over photos and sets up the Facebook session. The post listener registered in onResume
 * uses mFb, which is assigned only in initFacebook, at the end of that task.
 */
package com.ellavex.KingBoxing19717.grid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.ellavex.KingBoxing19717.model.items.PhotoItem;
import com.ellavex.KingBoxing19717.photoview.PhotoView;
import com.ellavex.KingBoxing19717.sharing.Sharing;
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
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosGrid extends Activity
{
	private FrameLayout mainLayout = null;
	
	/**
	 * Filled by getPhotos and used directly as the adapter's backing list, so a grid position is
	 * an index into this list and into the file's array.
	 */
	private ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>(); 
	
	private ArrayAdapter<PhotoItem> adapter 						= null;
	public  GridView 				photosGridView 					= null;
	private ImageDownloader 		imageDownloader 				= null;
	
	private TextView	activityTitle 			= null;
	private String 		activityTitleString 	= "";
	private String 		configFileName 			= "";
	
	/**
	 * Raw JSON text of the config file, kept so the detail screen receives the whole list rather
	 * than a single item.
	 */
	private String configFileContent;
	
	private String 		module 					= null;
	
	/**
	 * Makes the data task run once per instance; later resumes only re-register the share
	 * listener.
	 */
	private boolean		firstLaunch 			= true;
	
	private Activity thisContext = null;
	
	/**
	 * Static, so it is shared by every instance of this screen; each call to initFacebook replaces
	 * it.
	 */
	private static Facebook mFb;
	private SessionListener mSessionListener = new SessionListener();
	private static String[] mPermissions;
	
	/**
	 * Called when the activity is first created.
	 */
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		
		thisContext = this;
		
		// Root frame for the screen; the progress dialog, the sharing dialog and the final content
		// are all added to it as stacked children.
		mainLayout = new FrameLayout(this);
		
		// Background shown until composeMainLayout runs; the content layout is later added on top
		// of it, and it stays underneath.
		View contentView = new View(this);
		contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		contentView.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		mainLayout.addView(contentView);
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
	protected void onResume()
	{
		super.onResume();
		
		if (firstLaunch)
		{
			firstLaunch = false;
			// The task fills photos in the background and builds the visible layout when it
			// finishes.
			UpdateDataTask updateDataTask = new UpdateDataTask();
			updateDataTask.execute();
		}
		
		// Set on every resume so that the Sharing helper calls back into the instance currently in
		// front.
		Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener() 
		{			
			public void onFacebookPost() 
			{
				// authorize opens the login flow, and this method then goes straight on to post
				// with whatever token mFb holds at that moment.
				if (!mFb.isSessionValid())
				{
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				}
				
				String response = getResponseForPosting();
				
				try 
				{
					if (response != null)
					{
						JSONObject json = new JSONObject(response);
						// A reply carrying an "id" field counts as a successful post; any other
						// reply, or a null one, shows nothing.
						if(json.has("id"))
							Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Creates activityTitle and photosGridView, so it must run before onPostExecute touches either
	 * of them. It then sets mainLayout as the content view again.
	 */
	private void composeMainLayout()
	{
		LinearLayout contentLayout = new LinearLayout(this);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout compatActionBar = new FrameLayout(this);
		compatActionBar.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable barBackgroundImage = AppInfo.getNavigationBackgroundDrawable();
		if(barBackgroundImage != null)
		{
			titleLayout.setBackgroundDrawable(barBackgroundImage);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);
		
		ImageButton mainMenuButton = new ImageButton(this);
		mainMenuButton.setBackgroundDrawable(null);
		mainMenuButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
		mainMenuButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainMenuButton.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				startActivity(new Intent(PhotosGrid.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0.0f));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener() 
		{
			
			public void onClick(View v) 
			{
				// The sharing dialog is layered over the screen as a child of mainLayout, in the
				// same way as the progress dialog.
				LinearLayout sharingLayout = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharingLayout);
				Sharing.showSharingDialog();
				
			}
		});
		
		ImageView separator1 = new ImageView(this);
		separator1.setScaleType(ImageView.ScaleType.FIT_XY);
		separator1.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator1.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		titleLayout.addView(mainMenuButton);
		titleLayout.addView(separator1);
		titleLayout.addView(activityTitle);
		
		photosGridView = new GridView(this);
		photosGridView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// With a fixed count of four and STRETCH_COLUMN_WIDTH, the columns widen to share the
		// width left after the 5-pixel spacing and padding.
		photosGridView.setNumColumns(4);
		photosGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		photosGridView.setGravity(Gravity.CENTER);
		photosGridView.setVerticalSpacing(5);
		photosGridView.setHorizontalSpacing(5);
		photosGridView.setColumnWidth(70);
		photosGridView.setFadingEdgeLength(0);
		photosGridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		photosGridView.setPadding(5, 5, 5, 5);
		
		compatActionBar.addView(titleLayout);
		
		contentLayout.addView(compatActionBar);
		contentLayout.addView(photosGridView);
		
		mainLayout.addView(contentLayout);
		setContentView(mainLayout);
	}
	
	/**
	 * Reads the file through Globals and parses it as a JSON array with one PhotoItem per element.
	 * The list is cleared only when the array is non-empty, so an empty array keeps the previous
	 * photos, and a parse error is logged and also keeps them. For example, an array of 3 objects
	 * yields items at positions 0 to 2, in file order.
	 */
	private void getPhotos(String filename, String module)
	{
		configFileContent = Globals.readConfigFile(filename, module);
		
		JSONArray	photosArray;
		
		try 
		{
			photosArray = new JSONArray(configFileContent);
			int length = photosArray.length();
			JSONObject 	tmpJsonObject;
			PhotoItem 	tmpPhotoItem;
			
			if(length > 0)
			{
				photos.clear();
				
				for(int i=0; i<length; i++)
				{
					// optJSONObject gives null for an element that is not an object, and that null
					// is passed on to photoFromJSONObject.
					tmpJsonObject = photosArray.optJSONObject(i);
					tmpPhotoItem = new PhotoItem();
					tmpPhotoItem.photoFromJSONObject(tmpJsonObject);
					photos.add(tmpPhotoItem);
				}
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a form of one "message" pair followed by one "link" pair per photo, holding its full
	 * image path. It POSTs this to the Graph feed endpoint with mFb's token and returns the reply
	 * re-serialized as JSON text, or null if the reply does not parse. For example, 2 photos give
	 * 3 pairs: message, link, link.
	 */
	private String getResponseForPosting()
	{
		String response = null;
		
		PhotoItem tmpPhoto;		
		String compositeMessage = "Photos list: ";
		
		int counter = photos.size();
		List<NameValuePair> data = new ArrayList<NameValuePair>(counter);
		
		data.add(new BasicNameValuePair("message", compositeMessage));
		for(int i=0; i<counter; i++)
		{
			tmpPhoto = photos.get(i);
			data.add(new BasicNameValuePair("link", tmpPhoto.fullImagePath()));
		}
		
		UrlEncodedFormEntity formEntity = null;
		try 
		{
			// If the encoding is unsupported, formEntity stays null and is still passed to the
			// request below.
			formEntity = new UrlEncodedFormEntity(data);
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		try
		{
			// The token travels in the query string, while the form entity carries the message and
			// links as the body.
			String responseBody = REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null, formEntity).responseBody; 
			JSONObject json = new JSONObject(responseBody);
	        
	        response = json.toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return response;
	}
	
	/**
	 * Restores any saved session into a new Facebook object and registers mSessionListener for
	 * login and logout events; onDestroy removes that listener. publish_stream is the permission
	 * asked for when authorize is called.
	 */
	private void initFacebook()
	{
		mFb = new Facebook();
		SessionStore.restore(mFb, this);
	    SessionEvents.addAuthListener(mSessionListener);
	    SessionEvents.addLogoutListener(mSessionListener);
	    
	    mPermissions = new String[]{"publish_stream"};
	}
	
	private class UpdateDataTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Runs on the UI thread before the background work, overlaying the progress dialog on the
		 * placeholder background.
		 */
		protected void onPreExecute() 
		{
			LinearLayout dialog = Globals.createProgressDialog(PhotosGrid.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			
			mainLayout.addView(dialog);
			Globals.showProgressDialog();
		}

		/**
		 * If the intent has no extras, getString on the null bundle throws. That is caught and the
		 * task returns early, so photos stays empty and the title stays empty. onPostExecute still
		 * runs and shows an empty grid.
		 */
		protected Void doInBackground(Void... params) 
		{
			activityTitleString = "";
			
			Bundle extras = null;
			try 
			{
				extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				return null;
			}
			
			getPhotos(configFileName, module);
			return null;
		}

		/**
		 * Back on the UI thread. The downloader is created before the layout, and the layout
		 * before the title and adapter, because each step uses objects made in the one before it.
		 */
		protected void onPostExecute(Void result) 
		{
			imageDownloader = new ImageDownloader(PhotosGrid.this);
			
			composeMainLayout();
			
			imageDownloader.setPlaceholder(Globals.getSpinner(PhotosGrid.this, AppInfo.tableBackgroundColor));
			
			activityTitle.setText(activityTitleString);
			
			// The resource id 0 is never inflated, because getView builds its own ImageView.
			adapter = new ArrayAdapter<PhotoItem>(PhotosGrid.this, 0, photos)
			{
				public View getView(int position, View convertView, ViewGroup parent) 
				{
					PhotoItem tmpPhotoItem = photos.get(position);
					ImageView photoView;
					
		            // New cells are 120 by 120 pixels, center-cropped and padded by 8; recycled
		            // cells keep those settings.
		            if (convertView == null) 
		            {    
		            	photoView = new ImageView(PhotosGrid.this);
		            	photoView.setLayoutParams(new GridView.LayoutParams(120, 120));
		            	photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		            	photoView.setPadding(8, 8, 8, 8);
		            	
		            } 
		            else 
		            {
		            	photoView = (ImageView) convertView;
		            }
		            
		            // The rotating animation is restarted on every bind, recycled cells included,
		            // before the thumbnail download is requested.
		            photoView.startAnimation(AnimationUtils.loadAnimation(PhotosGrid.this, R.anim.rotate_infinity));
					imageDownloader.download(tmpPhotoItem.fullImageThumbnailPath(), photoView);
					return photoView;
				}
			};
			
			photosGridView.setAdapter(adapter);		
			photosGridView.setOnItemClickListener(new OnItemClickListener()
					{

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
						{
							// Sends the whole file text and the tapped position, so the detail
							// screen can parse the same array and open at that index.
							startActivity(new Intent(PhotosGrid.this, PhotoView.class).putExtra("file",configFileContent).putExtra("index", position));
						}
				
					});
			
			// Hidden only after the adapter and click listener are attached.
			Globals.hideProgressDialog();
			
			initFacebook();
		}

	}
	
	/**
	 * Forwards the login dialog's outcome to SessionEvents, which notifies the registered
	 * listeners, among them mSessionListener; a cancel is ignored.
	 */
	private final class LoginDialogListener implements DialogListener 
	{
	    public void onComplete(Bundle values) 
	    {
	        SessionEvents.onLoginSuccess();
	    }

	    public void onFacebookError(FacebookError error) 
	    {
	        SessionEvents.onLoginError(error.getMessage());
	    }
	    
	    public void onError(DialogError error) 
	    {
	        SessionEvents.onLoginError(error.getMessage());
	    }
	    
	    public void onCancel() 
	    {
	    }
	}  
	
	/**
	 * Saves the session after a successful login, so the next initFacebook restore finds it, and
	 * clears the stored session once logout finishes.
	 */
	private final class SessionListener implements AuthListener, LogoutListener 
	{
	    
	    public void onAuthSucceed() 
	    {
	        SessionStore.save(mFb, thisContext);
	    }
	    
	    public void onAuthFail(String error) 
	    {
	    }
	    
	    public void onLogoutBegin() 
	    {
	    }  
	    
	    public void onLogoutFinish() 
	    {
	        SessionStore.clear(thisContext);
	    }
	    
	}
}
