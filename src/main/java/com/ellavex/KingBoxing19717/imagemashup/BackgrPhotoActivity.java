/*
 * Lets the user pick a background photo from the camera or gallery, place it, then move, rotate
 * and scale it, and save the composed area as an image before opening the stickers screen.
 * onCreate shows only a plain placeholder; the first onResume starts UpdateDataTask, which reads
 * the intent extras off the UI thread and then builds the real screen through composeMainLayout.
 * onActivityResult decodes the returned photo and puts it in the layout. rotate, scale and
 * resetAnimation share factorScale and angleRotate, and each rebuilds the whole held transform
 * from them. The move menu, opened by a long press, routes drag gestures through MoveListener
 * until it is cancelled.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.beans.Point;
import com.ellavex.KingBoxing19717.imagemashup.stream.DecodeImageStream;
import com.ellavex.KingBoxing19717.imagemashup.touch.TouchPhotoView;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;
import com.ellavex.KingBoxing19717.imagemashup.views.MenuItemView;
import com.ellavex.KingBoxing19717.imagemashup.views.MyImageView;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgrPhotoActivity extends Activity
{
	public static int stateDrag = BackgrPhotoActivity.NO_DRAG;
	public static final int NO_DRAG = 0;
	public static final int DRAG = 2;
	/**
	 * Address handed to the camera for the shot; it is saved in onSaveInstanceState and restored
	 * in onCreate so a recreated activity can still find the file.
	 */
	private Uri imageCameraUri;
	/**
	 * Last photo address returned by the camera or gallery; it is not cleared between picks.
	 */
	private Uri selectedImageUri;
	private MyImageView imagePhoto;
	private Button buttonCamera;
	private Button buttonGallery;
	private Button buttonNext;
	private Bitmap bitmap;
	/**
	 * Container holding the photo; its drawing cache becomes the saved output image.
	 */
	private AbsoluteLayout absoluteLayout;

	private MenuItemView itemCancel;
	private MenuItemView itemLeftRotate;
	private MenuItemView itemRightRotate;
	private MenuItemView itemScaleIn;
	private MenuItemView itemScaleOut;
	private LinearLayout layoutMenu;
	private TouchPhotoView touchView;

	// Navigation bar.
	private FrameLayout mainLayout = null;
	private TextView activityTitle = null;
	private String activityTitleString = "";

	// Config file name.
	private String configFileName = "";
	private String configFileContent;

	// Module name.
	private String module = null;
	/**
	 * Makes onResume start the loading task only once per instance, not again on each return from
	 * the camera or gallery.
	 */
	private boolean firstLaunch = true;

	private Activity thisContext = null;

	// 10 - Take photo from camera; 11 - Take photo from gallery
	private static final int TAKE_PHOTO_CAMERA = 10;
	private static final int TAKE_PHOTO_GALLERY = 11;
	/**
	 * Smallest size, in pixels, that the scaled photo must still exceed in width or height.
	 */
	private final int MIN_SIZE_SCALE = 30;
	private final String TAG = "Image Mashup";
	/**
	 * Scale currently held by the photo's animation; 1 means unscaled.
	 */
	private float factorScale = 1;
	/**
	 * Rotation in degrees currently held by the photo's animation.
	 */
	private float angleRotate = 0;
	@SuppressWarnings("unused")
	private int screenWidth;
	@SuppressWarnings("unused")
	private int screenHeight;
	/**
	 * Becomes true once a photo has been decoded; the long-press menu stays closed until then.
	 */
	private boolean flag_load = false;

	// Called when the activity is first created.
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera app may outlive this screen: the shot's address comes back with it.
		if (savedInstanceState != null) {
			imageCameraUri = savedInstanceState.getParcelable("imageCameraUri");
		}

		// Until the task finishes, the frame holds only a view filled with the table background
		// color.
		thisContext = this;
		mainLayout = new FrameLayout(this);
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(loadingView);
		setContentView(mainLayout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume also runs after every picker result, so the flag keeps the layout from being
		// built twice.
		if(firstLaunch)
		{
			firstLaunch = false;
			// Execute a task.
			UpdateDataTask myTask = new UpdateDataTask();
			myTask.execute();
		}
	}

	// Method for setting the main layout.
	private void composeMainLayout()
	{
		// Create main linear layout.
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		// Create navigation bar.
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();

		if(navigationBackground != null)
		{
			titleLayout.setBackgroundDrawable(navigationBackground);
		}

		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// Clearing the top returns to an existing MainActivity and closes the screens
				// above it.
				startActivity(new Intent(thisContext, MainActivity.class)
					.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		shareButton.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View view)
			{
				// The sharing dialog is laid over the whole frame, above the navigation bar and
				// content.
				LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
				mainLayout.addView(sharing);
				Sharing.showSharingDialog();
			}
		});	

		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
			2, LinearLayout.LayoutParams.FILL_PARENT));
		separator.setImageDrawable(
			getResources().getDrawable(R.drawable.actionbar_compat_separator));

		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(
			2, LinearLayout.LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(
			getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);

		//Layout
		RelativeLayout rl = (RelativeLayout) RelativeLayout.inflate(thisContext, R.layout.backgr_photo, null);

		// Add views to main linear layout.
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(rl);

		// Set the main layout as content view.
		mainLayout.addView(mainLinearLayout);
		// mainLayout still holds the placeholder and the progress dialog; the new linear layout is
		// added after them, so it is drawn on top.
		setContentView(mainLayout);

		// Find UI
		itemCancel = (MenuItemView)findViewById(R.id.button_cancel);
		itemLeftRotate = (MenuItemView)findViewById(R.id.button_left_rotate);
		itemRightRotate = (MenuItemView)findViewById(R.id.button_right_rotate);
		itemScaleIn = (MenuItemView)findViewById(R.id.button_zoom_in);
		itemScaleOut = (MenuItemView)findViewById(R.id.button_zoom_out);
		layoutMenu = (LinearLayout)findViewById(R.id.linear_menu);
		touchView = (TouchPhotoView)findViewById(R.id.backgr_touch);

		imagePhoto = (MyImageView)findViewById(R.id.imageBackgrPhoto);
		imagePhoto.setPadding(10, 10, 10, 10);
		imagePhoto.setImageResource(R.drawable.load_photo);
		absoluteLayout = (AbsoluteLayout)findViewById(R.id.backgr_photo_absolute);

		// Check camera
		if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			buttonCamera = (Button)findViewById(R.id.back_photo_button_camera);
		}

		buttonGallery = (Button)findViewById(R.id.back_photo_button_gallery);
		buttonNext = (Button)findViewById(R.id.back_photo_button_next);
		buttonNext.setVisibility(View.GONE);

		buttonGallery.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Create an intent for chosing photo from gallery
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent,
						TAKE_PHOTO_GALLERY);
			}
		});

		if (buttonCamera != null)
		{
			buttonCamera.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent i = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the shot to Pic.jpg in the external storage root; the
					// address is kept in imageCameraUri because the result intent may carry no
					// data when EXTRA_OUTPUT is set.
					File photo = new File(
					Environment.getExternalStorageDirectory(),
					"Pic.jpg");
					i.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(photo));
					imageCameraUri = Uri.fromFile(photo);
					startActivityForResult(i, TAKE_PHOTO_CAMERA);
				}
			});
		}

		buttonNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Save to files
				absoluteLayout.setDrawingCacheEnabled(true);
				Bitmap bitmapScreen = absoluteLayout.getDrawingCache();
				try
				{
					FileOutputStream os = openFileOutput("myfile.png", Context.MODE_PRIVATE);
					bitmapScreen.compress(Bitmap.CompressFormat.PNG, 0, os);
					os.close();
				} catch (FileNotFoundException e)
				{
					Log.w(TAG, e);
				} catch (IOException e)
				{
				}
				Intent intent = new Intent(BackgrPhotoActivity.this,
				BackgrStickersActivity.class);
				startActivity(intent);
			}
		});

		//Set listener
		imagePhoto.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				// The menu opens only after a photo is loaded and only while it is hidden; opening
				// it also starts routing drag gestures to the photo.
				if (flag_load && layoutMenu.getVisibility() != View.VISIBLE)
				{
					layoutMenu.setBackgroundColor(Color.LTGRAY);
					layoutMenu.setVisibility(View.VISIBLE);
					touchView.initMoveListener(new MoveListener());
				}
				return false;
			}
		});

		itemCancel.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only a finger lift closes the menu and removes the move listener, so dragging
				// stops with it. Returning false leaves the event to the view's own handling.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_UP:
						touchView.deleteMoveListener();
						layoutMenu.setVisibility(View.GONE);
						break;
					default:
						break;
				}
				return false;
			}
		});

		itemLeftRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener()
		{
			@Override
			public void onDownTick(int tickCount)
			{
				// tickCount * 2 / 3 is integer division, so the step grows in whole degrees: ticks
				// 0 and 1 give -0.5, tick 2 gives -1.5, tick 3 gives -2.5. Holding the button
				// longer turns the photo faster.
				float delta_rotate = -0.5f - tickCount * 2 / 3;
				rotate(delta_rotate);
			}
		});

		itemRightRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener()
		{
			@Override
			public void onDownTick(int tickCount)
			{
				// Mirrors the left button: ticks 0 and 1 give 0.5, tick 2 gives 1.5, tick 3 gives
				// 2.5 degrees.
				float delta_rotate = 0.5f + tickCount * 2 / 3;
				rotate(delta_rotate);
			}
		});

		itemScaleIn.setOnDownTickListener(new MenuItemView.OnDownTickListener()
		{
			@Override
			public void onDownTick(int tickCount)
			{
				// Float arithmetic here, so the step grows smoothly: tick 0 adds 0.01 to the
				// scale, tick 3 adds 0.02.
				float factor = 0.01f + tickCount * 0.01f / 3;
				scale(factor);
			}
		});

		itemScaleOut.setOnDownTickListener(new MenuItemView.OnDownTickListener()
		{
			@Override
			public void onDownTick(int tickCount)
			{
				// Mirrors zoom-in with negative steps; scale rejects any step that would shrink
				// the photo below the minimum size.
				float factor = -0.01f - 0.01f * tickCount / 3;
				scale(factor);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageCameraUri", imageCameraUri);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent)
	{
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		switch (requestCode)
		{
			case TAKE_PHOTO_CAMERA: // 10
			{
				if (resultCode == RESULT_OK)
				{
					// The camera result uses the address stored before launch, not the returned
					// intent.
					selectedImageUri = imageCameraUri;
				}
				break;
			}
			case TAKE_PHOTO_GALLERY: // 11
			{
				if (resultCode == RESULT_OK)
				{
					// The gallery returns the chosen image's address in the result intent.
					selectedImageUri = imageReturnedIntent.getData();
				}
				break;
			}
		}
		// selectedImageUri keeps its last value, so only a pick that returned a photo decodes it.
		if (resultCode == RESULT_OK && selectedImageUri != null)
		{
			// The screen size is passed to the decoder with the photo address.
			Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			DecodeImageStream decodeImageStream = new DecodeImageStream(selectedImageUri, screenWidth, screenHeight, this);
			bitmap = decodeImageStream.decode();
			buttonNext.setVisibility(View.VISIBLE);

			// Each new photo starts at the top-left of the container without padding, and
			// resetAnimation drops the previous photo's rotation and scale.
			AbsoluteLayout.LayoutParams lParams =  (AbsoluteLayout.LayoutParams)  imagePhoto.getLayoutParams();
			lParams.x = 0;
			lParams.y = 0;
			imagePhoto.setLayoutParams(lParams);
			imagePhoto.setPadding(0, 0, 0, 0);
			imagePhoto.setImageBitmap(bitmap);
			resetAnimation();

			flag_load = true;
			imagePhoto.invalidate();
		}
	}

	/**
	 * A zero-length identity animation held with fillAfter replaces any held transform; the shared
	 * fields are reset to match it.
	 */
	private void resetAnimation()
	{
		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1, 1, 1, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scaleAnimation);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(rotateAnimation);
		angleRotate = 0;
		factorScale = 1;
		animationSet.setFillAfter(true);
		imagePhoto.startAnimation(animationSet);
		imagePhoto.invalidate();
	}

	/**
	 * A new animation replaces the one held before, so the current scale is repeated unchanged
	 * while the rotation goes from angleRotate to angleRotate + delta about the view's centre.
	 */
	private void rotate(float delta)
	{
		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation scaleAnimation = new ScaleAnimation(factorScale, factorScale,
				factorScale, factorScale, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(scaleAnimation);
		RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate + delta,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animationSet.addAnimation(rotateAnimation);
		// angleRotate and factorScale must always match the transform last applied, since every
		// later animation starts from them.
		angleRotate = (angleRotate + delta);
		animationSet.setFillAfter(true);
		imagePhoto.startAnimation(animationSet);
		imagePhoto.invalidate();
	}

	/**
	 * A step is accepted only if the view's width or height times the new factor exceeds
	 * MIN_SIZE_SCALE. For a 200 by 100 view, a factor of 0.14 gives 28 and 14 and is rejected,
	 * while 0.16 gives 32 and is accepted. The size used is the view's laid-out size, not its
	 * scaled size.
	 */
	private void scale(float factor)
	{
		AnimationSet animationSet = new AnimationSet(false);
		ScaleAnimation scaleAnimation = new ScaleAnimation(factorScale, factorScale + factor, factorScale, factorScale + factor, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		if (imagePhoto.getWidth() * (factorScale + factor) > MIN_SIZE_SCALE
				|| imagePhoto.getHeight() * (factorScale + factor) > MIN_SIZE_SCALE)
		{
			factorScale += factor;
			animationSet.addAnimation(scaleAnimation);
			// The rotation is held at angleRotate so that scaling does not undo an earlier
			// rotation.
			RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f,
					RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			animationSet.addAnimation(rotateAnimation);
			animationSet.setFillAfter(true);
			imagePhoto.startAnimation(animationSet);
			imagePhoto.invalidate();
		}
	}

	/* ************ Real move **************** */
	private class MoveListener implements MoveGestureDetector.SimpleOnMoveGestureListener
	{

		@Override
		public boolean onMove(MoveGestureDetector detector)
		{
			Point delta = detector.getDelta();

			if (delta.getX() != 0 || delta.getY() != 0)
			{
				AbsoluteLayout.LayoutParams lParams =  (AbsoluteLayout.LayoutParams)  imagePhoto.getLayoutParams();
				lParams.x += delta.getX();
				lParams.y += delta.getY();
				imagePhoto.setLayoutParams(lParams);
				absoluteLayout.invalidate();
				imagePhoto.invalidate();
			}

			return false;
		}
	}

	// Class for background execution.
	private class UpdateDataTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute()
		{
			// Create progress dialog.
			LinearLayout myProgressDialog = Globals.createProgressDialog(
			thisContext, mainLayout, AppConstants.dataLoadingTitle,
			AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... args)
		{
			// The title is cleared first, so a failed extras read leaves it empty while the screen
			// is still built.
			activityTitleString = "";


			try
			{
				// Get extras bundle from intent.
				Bundle extras = getIntent().getExtras();

				// Get config file name from bundle.
				configFileName = extras.getString("filename");
				activityTitleString = "Backgrounds";

				// Get module from bundle.
				module = extras.getString("module");
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}

			return null;
		}

		/**
		 * composeMainLayout must run before setText, because activityTitle is created there.
		 */
		protected void onPostExecute(Void result)
		{
			composeMainLayout();
			activityTitle.setText(activityTitleString);

			Globals.hideProgressDialog();
		}
	}
}
