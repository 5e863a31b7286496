/*
 * Lets the user combine a camera or gallery photo with a passed-in foreground image, position that
 * photo by dragging and with rotate and zoom buttons, and then capture the whole frame. onCreate
 * shows the Foreground's drawable and wires the buttons, and onActivityResult decodes the chosen
 * photo and resets its position and transform. A long press on the photo opens the edit menu and
 * attaches MoveListener, which shifts the photo's AbsoluteLayout coordinates. rotate, scale and
 * resetAnimation share factorScale and angleRotate and replay the full transform on each step.
 * Paste writes the frame's drawing cache to a private PNG and opens PrintScreenActivity.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.beans.Foreground;
import com.ellavex.KingBoxing19717.imagemashup.beans.Point;
import com.ellavex.KingBoxing19717.imagemashup.stream.DecodeImageStream;
import com.ellavex.KingBoxing19717.imagemashup.touch.TouchPhotoView;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;
import com.ellavex.KingBoxing19717.imagemashup.views.MenuItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ForegrPhotoActivity extends Activity {
	private final String TAG = "Image Mashup";
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera shot from a gallery pick.
	 */
	private static final int TAKE_PHOTO_CAMERA = 10;
	private static final int TAKE_PHOTO_GALLERY = 11;

	private ImageView imagePhoto;
	private Button buttonCamera;
	private Button buttonGallery;
	private Button buttonPaste;

	private MenuItemView itemCancel;
	private MenuItemView itemLeftRotate;
	private MenuItemView itemRightRotate;
	private MenuItemView itemScaleIn;
	private MenuItemView itemScaleOut;

	private LinearLayout layoutMenu;
	private TouchPhotoView touchView;
	private FrameLayout frameLayout;
	AbsoluteLayout absoluteLayout;
	/**
	 * File URI handed to the camera app as its output. onActivityResult reads the camera photo
	 * from this field rather than from the returned Intent, so it is saved and restored across
	 * recreation.
	 */
	private Uri imageCameraUri;
	private MoveGestureDetector mMoveDetector;
	/**
	 * factorScale and angleRotate hold the total transform applied so far. Every new animation
	 * starts from them, and resetAnimation puts them back to 1 and 0.
	 */
	private float factorScale = 1.0f;
	private float angleRotate = 0f;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The camera app may outlive this screen: the shot's address comes back with it.
	        if (savedInstanceState != null) {
	        	imageCameraUri = savedInstanceState.getParcelable("imageCameraUri");
	        }
	        setContentView(R.layout.foregr_photo);
	        
	        itemCancel = (MenuItemView) findViewById(R.id.foregr_button_cancel);
	        itemLeftRotate=(MenuItemView) findViewById(R.id.foregr_button_left_rotate);
	        itemRightRotate=(MenuItemView) findViewById(R.id.foregr_button_right_rotate);
	        itemScaleIn=(MenuItemView) findViewById(R.id.foregr_button_zoom_in);
	        itemScaleOut=(MenuItemView) findViewById(R.id.foregr_button_zoom_out);
	        touchView = (TouchPhotoView) findViewById(R.id.foregr_touch);
	        layoutMenu=(LinearLayout) findViewById(R.id.foregr_linear_menu);
	        
	        absoluteLayout=(AbsoluteLayout) findViewById(R.id.foregr_photo_absolute);
	        frameLayout = (FrameLayout) findViewById(R.id.foregr_frame);
	        ImageView imageBig = (ImageView)findViewById(R.id.foregrBig);
	        imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
	       
	        Bundle extras = getIntent().getExtras();
	        if (extras != null) {
			    try {
			    		// A missing extra makes this null, so the next call throws; a wrong type
			    		// throws on the cast. The catch logs either case and leaves imageBig
			    		// empty.
			    		Foreground image = (Foreground)extras.get("foreground");
			    	    image.getImageMediumDrawable();
			    	    imageBig.setImageDrawable(image.getImageDrawable());
			    } catch (Exception e) {
			    	Log.w(TAG,e);
			    }
			}
	        
	        // Without the camera feature, buttonCamera stays null and the layout's camera button
	        // never gets a click listener.
	        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
	        	buttonCamera = (Button) findViewById(R.id.foregr_photo_button_camera);
	        }
	        buttonGallery = (Button)findViewById(R.id.foregr_photo_button_gallery);
	        buttonPaste = (Button)findViewById(R.id.foregr_photo_button_paste);
	        
	        // Paste stays hidden until onActivityResult receives an image URI.
	        buttonPaste.setVisibility(View.GONE);
	        
	        // the camera button is only looked up on devices that have a camera
	        if (buttonCamera != null) {
	        buttonCamera.setOnClickListener(new Button.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            // The camera writes its image to Pic.jpg at the external storage root. The
		            // same URI is kept in imageCameraUri because onActivityResult needs it to find
		            // the shot.
		            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		        	File photo = new File(Environment.getExternalStorageDirectory(),
		        			  "Pic.jpg");
		        		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		        		imageCameraUri = Uri.fromFile(photo);
		        		startActivityForResult(intent, TAKE_PHOTO_CAMERA);
		        }
		    });
	        }
	        
	        buttonGallery.setOnClickListener(new Button.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		            photoPickerIntent.setType("image/*");
		            startActivityForResult(photoPickerIntent, TAKE_PHOTO_GALLERY);
		        }
		    });
	        
	        buttonPaste.setOnClickListener(new Button.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Enabling the drawing cache lets getDrawingCache return a bitmap of the frame
		        	// and its children as currently drawn.
		        	frameLayout.setDrawingCacheEnabled(true);
		        	Bitmap bitmapScreen = frameLayout.getDrawingCache();
		        	 FileOutputStream fos;
		        	    try {
		        	        fos = ForegrPhotoActivity.this.openFileOutput("myfile.png", Context.MODE_PRIVATE);
		        	        // PNG is lossless, so the quality value 90 does not change the output.
		        	        bitmapScreen.compress(Bitmap.CompressFormat.PNG, 90, fos);
		        	        fos.close(); 	        

		        	    } catch (FileNotFoundException e) {
		        	    	Log.w(TAG,e);
		        	    } catch (IOException e) {
		        	        e.printStackTrace();
		        	    }
		        	    // PrintScreenActivity is started whether or not the file was written.
		        	    Intent intent = new Intent(ForegrPhotoActivity.this, PrintScreenActivity.class);
		        	    startActivity(intent);
		        }
		    });
	        
	        imagePhoto.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					// The menu opens and the drag listener is attached only while the menu is
					// hidden, so further long presses do nothing until Cancel. Returning false
					// leaves the press unconsumed.
					if (layoutMenu.getVisibility()!=View.VISIBLE){
						layoutMenu.setBackgroundColor(Color.LTGRAY);
						layoutMenu.setVisibility(View.VISIBLE);
						touchView.initMoveListener(new MoveListener());
					}
					return false;
				}
             });
	        
	        itemCancel.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                switch(event.getAction())
	                {
	                case MotionEvent.ACTION_UP:
	                	// Releasing Cancel detaches the drag listener and hides the menu, so the
	                	// photo cannot be moved until the next long press. Returning false lets
	                	// the item's own touch handling still see the event.
	                	touchView.deleteMoveListener();
	                	layoutMenu.setVisibility(View.GONE);
	                    break;
	                }
	                return false;
	            }
	        });
	        
	        itemLeftRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener(){
				@Override
				public void onDownTick(int tickCount) {
					// tickCount*2/3 is integer division, so the step grows in whole degrees while
					// the button is held. Ticks 0 and 1 give -0.5°, tick 2 gives -1.5°, and ticks
					// 3 and 4 give -2.5°.
					float delta_rotate=-0.5f - ((tickCount * 2)/3);
					rotate(delta_rotate);
				}
             });
	        
	        itemRightRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener(){
				@Override
				public void onDownTick(int tickCount) {
					// This mirrors the left step with a positive, clockwise angle: tick 3 gives
					// 0.5 + 2 = 2.5 degrees.
					float delta_rotate = 0.5f + ((tickCount * 2)/3);
					rotate(delta_rotate);
				}
             });
	        itemScaleIn.setOnDownTickListener(new MenuItemView.OnDownTickListener(){
				@Override
				public void onDownTick(int tickCount) {
					// Float division here, so the zoom step grows smoothly: tick 0 adds 0.01 to
					// the scale factor, tick 3 adds 0.02 and tick 30 adds 0.11.
					float factor=0.01f+0.01f*tickCount/3f;
					scale(factor);
				}
             });
	        
	        itemScaleOut.setOnDownTickListener(new MenuItemView.OnDownTickListener(){
				@Override
				public void onDownTick(int tickCount) {
					// This is the negative counterpart: tick 6 subtracts 0.03 from the scale
					// factor, subject to the size check in scale.
					float factor=-0.01f-0.01f*tickCount/3f;
					scale(factor);
				}
             });
	    }
	 
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	    	super.onSaveInstanceState(outState);
	    	// Keeps the camera output URI if the activity is destroyed while the camera app is in
	    	// front, so onCreate can restore it.
	    	outState.putParcelable("imageCameraUri", imageCameraUri);
	    }

	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	        // Stays null for a cancelled result or an unknown request code, and in that case
	        // nothing on screen changes.
	        Uri selectedImageUri=null;
	        switch(requestCode) {
	        case (TAKE_PHOTO_CAMERA) :
		        if (resultCode == Activity.RESULT_OK) {
		            selectedImageUri = imageCameraUri;
		        }
	        break;
	        
	        case (TAKE_PHOTO_GALLERY):
	        	if (resultCode == RESULT_OK) {  
	        		// The picker returns the chosen image's content URI as the result Intent's
	        		// data.
	        		selectedImageUri = imageReturnedIntent.getData();
		        }
	        break;
	        }
	        
	        if (selectedImageUri!=null){
	        	// Get screen window dimens
				WindowManager wm = (WindowManager) ForegrPhotoActivity.this.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				int screenWidth = display.getWidth();
				int screenHeight = display.getHeight();
	        	DecodeImageStream dStream = new DecodeImageStream(selectedImageUri, screenWidth, screenHeight,ForegrPhotoActivity.this);
	        	Bitmap selectedImage = dStream.decode();
	        	
		        buttonPaste.setVisibility(View.VISIBLE);
		        AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams)imagePhoto.getLayoutParams();
		        // A new photo starts at the top-left corner with no rotation or zoom, which undoes
		        // any earlier drag and transform.
		        lParams.x=0;
				lParams.y=0;
			
		        imagePhoto.setLayoutParams(lParams);
		        imagePhoto.setPadding(0,0,0,0);
		        imagePhoto.setImageBitmap(selectedImage);
		        resetAnimation();
		        imagePhoto.invalidate();
	        }
	    }
	    
	    /**
	     * Applies an identity scale and rotation with fill-after, replacing the transform held
	     * from the previous photo. It also zeroes the stored totals so later steps start from
	     * scratch.
	     */
	    private void resetAnimation(){
	    	 AnimationSet  animations = new AnimationSet(false);
		        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 1.0f,
		                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		        animations.addAnimation(scaleAnimation);
		        RotateAnimation rotateAnimation = new RotateAnimation(0, 0, Animation.RELATIVE_TO_SELF, 0.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f);
		        animations.addAnimation(rotateAnimation);
		        angleRotate=0f;
		        factorScale=1f;
		        animations.setFillAfter(true);
		        imagePhoto.startAnimation(animations);
		        imagePhoto.invalidate();
	    }
	    
	    /**
	     * Starting a new animation replaces the view's current one, so the set re-applies the
	     * current scale as a fixed part and animates only the angle. Fill-after then holds the
	     * result. For example, angleRotate 10 with delta -1.5 ends at 8.5.
	     */
	    private void rotate(float delta){
	    	AnimationSet  animations = new AnimationSet(false);
	        ScaleAnimation scaleAnimation = new ScaleAnimation(factorScale, factorScale, factorScale, factorScale,
	                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        animations.addAnimation(scaleAnimation);
	        
	        RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate+delta, Animation.RELATIVE_TO_SELF, 0.5f,
	                Animation.RELATIVE_TO_SELF, 0.5f);
	        animations.addAnimation(rotateAnimation);
	        angleRotate+=delta;
	        animations.setFillAfter(true);
	        imagePhoto.startAnimation(animations);
	        imagePhoto.invalidate();
	    }
	    
	    /**
	     * Works like rotate, but here the angle stays fixed and the scale moves from factorScale
	     * to factorScale+factor about the centre.
	     */
	    private void scale(float factor){
	    	AnimationSet  animations = new AnimationSet(false);
	        ScaleAnimation scaleAnimation = new ScaleAnimation(factorScale, factorScale+factor, factorScale,factorScale+factor,
	                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
	        
	        // keep the image larger than 30px on at least one side
	        if ((imagePhoto.getWidth()*(factorScale+factor)>30f)	||(imagePhoto.getHeight()*(factorScale+factor)>30f)){
	            // getWidth and getHeight give the unscaled view size. With a 200×100 view, a step
	            // from 0.16 to 0.14 is refused (28 and 14 px), and factorScale is left unchanged.
	            factorScale+=factor;
		        animations.addAnimation(scaleAnimation);
		        RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate, Animation.RELATIVE_TO_SELF, 0.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f);
		        animations.addAnimation(rotateAnimation);
		        
		        animations.setFillAfter(true);
		        imagePhoto.startAnimation(animations);
		        imagePhoto.invalidate();
	        }
	    }
	    
	    /**
	     * Drag handler attached to touchView on a long press. Each move adds the detector's delta
	     * to the photo's absolute x and y, so the photo follows the finger.
	     */
	    private class MoveListener implements MoveGestureDetector.SimpleOnMoveGestureListener{
	    	@Override
	    	public boolean onMove(MoveGestureDetector detector){
	    		Point pDelta = detector.getDelta();
	    		// A zero delta skips the relayout.
	    		if ((pDelta.getX()!=0) || (pDelta.getY()!=0)){
	    			AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams)imagePhoto.getLayoutParams();
					lParams.x+=pDelta.getX();
					lParams.y+=pDelta.getY();
					imagePhoto.setLayoutParams(lParams);
					absoluteLayout.invalidate();
					imagePhoto.invalidate();
	    		}
				return false;
			}
	    }
}
