/*
 * Activity that builds its whole screen in code: a title bar with a home button and a title, above
 * three buttons for taking a camera photo, picking a gallery image, or opening the backgrounds
 * screen. On the first resume a background task reads the launch extras (filename, title, module).
 * When the task finishes, the UI thread composes the layout and sets the title. A chosen or
 * captured image URI is forwarded with those same extras to BackgrStickersActivity. The camera's
 * output URI is kept across recreation through saved instance state.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;

import java.io.File;

public class ImageMashupRoot extends Activity {

	/**
	 * Request codes that onActivityResult switches on to tell a camera result from a gallery
	 * result; the two values only need to differ.
	 */
	private static final int  TAKE_PHOTO_CAMERA		= 0x0a;
	private static final int  TAKE_PHOTO_GALLERY	= 0x0b;

	/**
	 * View ids given to the three body buttons in composeMainLayout.
	 */
	private static int   buttonCameraId		= 100;
	private static int   buttonGalleryId	= 200;
	private static int   buttonBackgrId		= 300;

	private FrameLayout		mainLayout				= null;	
	private TextView		activityTitle			= null;

	/**
	 * Filled from the launch extras by UpdateDataTask. If reading the extras throws, these keep
	 * their initial values: an empty title and file name, and a null module.
	 */
	private String			activityTitleString		= "";
	private String			configFileName			= "";
	private String			module					= null;

	private Button			buttonCamera;
	private Button			buttonGallery;
	private Button			buttonBackgr;
	/**
	 * Set by the camera button before the camera starts, because the result intent is not read for
	 * the captured image. The result handler uses this stored address instead.
	 */
	private Uri				imageCameraUri;
	
	private String			configFileContent;

	/**
	 * Makes onResume start the loading task only once per instance, so coming back from the camera
	 * or gallery does not rebuild the layout.
	 */
	private boolean			firstLaunch				= true;	
	
	/**
	 * Holds the activity for the anonymous listeners and the inner task, where the bare this would
	 * refer to the inner object.
	 */
	private Activity		thisContext				= null;

	/**
	 * onPreExecute overlays a progress dialog on mainLayout. doInBackground reads the intent
	 * extras into the fields. onPostExecute, back on the UI thread, builds the screen and hides
	 * the dialog.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

    	protected void onPreExecute() {
    		LinearLayout	myProgressDialog = Globals.createProgressDialog(thisContext, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
    		mainLayout.addView(myProgressDialog);
    		Globals.showProgressDialog();
        }
        protected Void doInBackground(Void... args) {
        	
        	// The title is cleared first, so that a failed lookup that never reaches the title
        	// assignment leaves it empty.
        	activityTitleString = "";        	
        	try {
        		Bundle extras 				= getIntent().getExtras();
        		configFileName				= extras.getString("filename");
        		activityTitleString			= extras.getString("title");
        		module						= extras.getString("module");
				} catch (Exception e) {
					e.printStackTrace();
				}
        	
            return null;
        }
        protected void onPostExecute(Void unused) {
        	composeMainLayout();
        	// This must follow composeMainLayout, because that call is what creates activityTitle;
        	// reversing the two lines would dereference null.
        	activityTitle.setText(activityTitleString); 

    		Globals.hideProgressDialog();         
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera app may outlive this screen: the shot's address comes back with it.
		if (savedInstanceState != null) {
			imageCameraUri = savedInstanceState.getParcelable("imageCameraUri");
		}
		
		thisContext				= this;

		// Root container for everything on screen. The progress dialog, the sharing dialog and the
		// composed layout are all added to it as children, stacked over the full-size background
		// view below.
		mainLayout				= new FrameLayout(this);

		View		myView	= new View(this);		
		myView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		myView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(myView);
		
		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// The flag is cleared before the task starts, so later resumes skip straight past this
		// block.
		if(firstLaunch) {
			firstLaunch = false;
			UpdateDataTask	task = new UpdateDataTask();
			task.execute();
		}

	}
	
	/**
	 * Runs once, from onPostExecute. It stacks the title bar over the centred button column and
	 * adds the result to mainLayout, above the background view and the progress overlay.
	 */
	private void composeMainLayout() {
		
		LinearLayout		mainLinearLayout	= new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout			titleFrameLayout	= new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout		titleLayout			= new LinearLayout(this);
		Drawable			myDrawable			= AppInfo.getNavigationBackgroundDrawable();
		if(myDrawable != null) {
			titleLayout.setBackgroundDrawable(myDrawable);
		}

		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		//////  Titlebar menu  /////////
		// Title
		activityTitle			= new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(),Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);

		// Main
		ImageButton		mainButton			= new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new OnClickListener(){
	        public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainActivity and finishes the
				// activities stacked above it, including this one, instead of pushing a new copy.
				startActivity(new Intent(thisContext,MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
	        }
		});

		// Sharing
		ImageButton		shareButton			= new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new OnClickListener(){
	        public void onClick(View v) {
	        	LinearLayout	sharingLayout	= Sharing.createSharingDialog(thisContext, mainLayout);
	        	mainLayout.addView(sharingLayout);	        	
	        	Sharing.showSharingDialog();
	        }
		});

		// Separators		
		ImageView		separatorV			= new ImageView(this);
		separatorV.setScaleType(ScaleType.FIT_XY);
		separatorV.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		separatorV.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));		
		
		ImageView		separatorV1			= new ImageView(this);
		separatorV1.setScaleType(ScaleType.FIT_XY);
		separatorV1.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		separatorV1.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));		

		
		titleLayout.addView(mainButton);
		titleLayout.addView(separatorV);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);
		
		// Body
		LinearLayout	mashupButtonsLayout		= new LinearLayout(this);
		mashupButtonsLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams	lp			= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT );
		mashupButtonsLayout.setLayoutParams(lp);
		mashupButtonsLayout.setGravity(Gravity.CENTER);
		
		int			pxButtonWidth;
		// Converts 200 dp to pixels, with +0.5 rounding to the nearest pixel. For example, at
		// density 1.5 this gives 300.5, which truncates to 300 px.
		pxButtonWidth 				= (int) (200 * Globals.density + 0.5f);
		
		buttonCamera 				= new Button(this);
		buttonCamera.setId(buttonCameraId);
		buttonCamera.setLayoutParams(new LinearLayout.LayoutParams(pxButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonCamera.setText("Camera");

		buttonGallery 				= new Button(this);
		buttonGallery.setId(buttonGalleryId);
		buttonGallery.setLayoutParams(new LinearLayout.LayoutParams(pxButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonGallery.setText("Gallery");
		
		buttonBackgr 				= new Button(this);
		buttonBackgr.setId(buttonBackgrId);
		buttonBackgr.setLayoutParams(new LinearLayout.LayoutParams(pxButtonWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
		buttonBackgr.setText("Backgrounds");

		buttonCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent		cameraIntent	= new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo always goes to the same file, Pic.jpg, at the external storage root,
				// so each new shot replaces the last.
				File		photo			= new File(Environment.getExternalStorageDirectory(),  "Pic.jpg");
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		    	imageCameraUri 				= Uri.fromFile(photo);
				startActivityForResult(cameraIntent, TAKE_PHOTO_CAMERA);
			}
		});
		buttonGallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent		photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, TAKE_PHOTO_GALLERY);
			}
		});
		buttonBackgr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent		backgrIntent	= new Intent(thisContext,StickersBackgrActivity.class);
				// Passes on the same three extras this activity received, so the backgrounds
				// screen gets the same file, title and module.
				startActivity(backgrIntent.putExtra("filename", configFileName).putExtra("title", activityTitleString).putExtra("module",module));
			}
		});

		mashupButtonsLayout.addView(buttonCamera);
		mashupButtonsLayout.addView(buttonGallery);
		mashupButtonsLayout.addView(buttonBackgr);
		
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(mashupButtonsLayout);
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending camera URI in case the system destroys this activity while the camera
		// app is in front; onCreate restores it.
		outState.putParcelable("imageCameraUri", imageCameraUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		Uri							selectedImageUri	= null;

		// Only the two known request codes can set a URI. A cancelled result or any other code
		// leaves it null, so nothing is launched.
		switch(requestCode) {
		case TAKE_PHOTO_CAMERA:
			if(resultCode == RESULT_OK){
				selectedImageUri			= imageCameraUri;
	        }
			break;
		case TAKE_PHOTO_GALLERY:
			if(resultCode == RESULT_OK){
				// The gallery picker returns the chosen image's content URI as the result intent's
				// data.
				selectedImageUri = imageReturnedIntent.getData();

				}
			break;
		}

		// Whichever source was used, the image goes to the same stickers screen as
		// "foreground_uri", together with the file, title and module extras.
		if(selectedImageUri != null) {
			
			Intent		mashupIntent	= new Intent(thisContext,BackgrStickersActivity.class);
			if(mashupIntent != null) { 
				startActivity(mashupIntent.putExtra("filename", configFileName).putExtra("title", activityTitleString).putExtra("module",module).putExtra("foreground_uri",selectedImageUri));
				}
			
	    }

	}

}
