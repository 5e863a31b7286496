/*
 * Lets the user place sticker images over a background photo, move, rotate, scale and delete them,
 * and share a capture of the result. onCreate shows a placeholder and registers the Facebook,
 * email, Twitter and library share callbacks. onResume then starts UpdateDataTask, which reads the
 * sticker list and the background from the launching intent off the UI thread and, back on it,
 * builds the layout and decodes the background. A long press on a strip sticker, or a touch on a
 * non-zero pixel of a placed one, starts a drag state machine kept in static fields and advanced
 * by MoveListener. The rotate and scale buttons act on the last sticker touched or created,
 * through view animations, and shareScreen captures the container to a bitmap that the share
 * callbacks save or send.
 */
package com.ellavex.KingBoxing19717.imagemashup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.imagemashup.adapters.ForegroundAdapter;
import com.ellavex.KingBoxing19717.imagemashup.beans.Foreground;
import com.ellavex.KingBoxing19717.imagemashup.beans.Point;
import com.ellavex.KingBoxing19717.imagemashup.beans.Sticker;
import com.ellavex.KingBoxing19717.imagemashup.stream.DecodeImageStream;
import com.ellavex.KingBoxing19717.imagemashup.touch.TouchPhotoView;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;
import com.ellavex.KingBoxing19717.imagemashup.views.BackgrRelativeForScrollView;
import com.ellavex.KingBoxing19717.imagemashup.views.MenuItemView;
import com.ellavex.KingBoxing19717.imagemashup.views.StickView;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.sharing.Sharing;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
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

public class BackgrStickersActivity extends Activity {
    private final String TAG = "Image Mashup";
    private GestureDetector mGestureDetector;
    private View.OnTouchListener mGestureListener;
    /**
     * Sticker beans for the strip; getStickers refills it from the background task, and
     * composeMainLayout makes one strip view per entry.
     */
    private List<Sticker> mStickers;
    /**
     * Drawable of the strip sticker last long-pressed; MoveListener gives it to the new copy it
     * creates on the first movement.
     */
    private Drawable drawableStickCopy;
    /**
     * Position of the dragged sticker in absoluteLayout coordinates; onMove updates these and
     * writes them into the view's layout params.
     */
    private int mLeft;
    private int mTop;
    ForegroundAdapter adapter;
    private Bitmap backgroundBitmap;
    private FrameLayout mainLayout;
    private TextView activityTitle;
    private String activityTitleString;
    private String configFileName;
    private String module;
    /**
     * True for each new instance, since the constructor sets it; it gates both the callback
     * registration and the single data load.
     */
    private boolean firstLaunch;
    private Activity thisContext;
    private String configFileContent;
    
    /**
     * Runs when the framework creates the activity, before onCreate, so the session listener
     * object exists by the time initFacebook registers it.
     */
    public BackgrStickersActivity(){
    	adapter = null;
    	this.mainLayout = null;
    	this.activityTitle = null;
    	this.activityTitleString = "";
    	this.configFileName = "";
    	this.mStickers = new ArrayList<Sticker>();     
    	this.drawableStickCopy = null;
    	this.mLeft = 0;
    	this.mTop = 0;
    	this.module = null;
    	this.firstLaunch = true;
    	this.thisContext = null;
    	this.selectedImageUri = null;
    	// Kept in a field so that onDestroy removes the same object that initFacebook added.
    	this.mSessionListener = new SessionListener();
    	
    }
    
    
	/**
	 * Read by saveToSDCard only, so the email and library callbacks write whatever the last
	 * shareScreen captured.
	 */
	private Bitmap bitmapScreen;
	private LinearLayout layoutMenu;
	private BackgrRelativeForScrollView frameGeneral;
	private MenuItemView itemLeftRotate, itemRightRotate, itemDelete, itemScaleIn, itemScaleOut;
	/**
	 * Drag states held in stateDrag: a long press or a touch on a placed sticker sets START_DRAG,
	 * the first non-zero move turns it into DRAG, and handling END_DRAG or a zero first move
	 * returns it to NO_DRAG.
	 */
	public static final int NO_DRAG = 0;
	public static final int START_DRAG = 1;
	public static final int DRAG = 2;
	public static final int END_DRAG = 3;
	/**
	 * Public and static, so one drag state is shared by all instances and can be reached from
	 * other classes.
	 */
	public static  int stateDrag = NO_DRAG;
	/**
	 * Placed sticker that the current drag moves; a strip long press clears it, and it goes back
	 * to null after END_DRAG is handled.
	 */
	public static StickView  stickMove = null;
	/**
	 * Strip view last long-pressed; its width and height are used to center the new copy on the
	 * touch point.
	 */
	private StickView stickCopy;
	public static Point touchPointBegin = new Point(-10, -10); 
	private AbsoluteLayout absoluteLayout;
	private LinearLayout linearLayout;
	/**
	 * Target of the delete, rotate and scale buttons; it is set when a copy is created and
	 * whenever a placed sticker receives a touch.
	 */
	private StickView stickAllotted;
	private TouchPhotoView touchView;
	
	private ImageView imagePhoto;
	/**
	 * One set of WRAP_CONTENT params, handed to absoluteLayout.addView for each new copy.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Static, so the restored session and the permission list outlive this instance until the next
	 * call to initFacebook replaces them.
	 */
	private static Facebook mFb;
	private static String[] mPermissions;
	private SessionListener mSessionListener ;
	/**
	 * Dialog id that initLibrary passes to showDialog after a save; onCreateDialog builds the
	 * matching dialog.
	 */
	final static int DIALOG_UPLOADED_LIBRARY = 0;
	
	/**
	 * Builds dialogs for showDialog ids. The library id gets an alert whose OK button just cancels
	 * it, and any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case DIALOG_UPLOADED_LIBRARY:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Library")
			       .setMessage(R.string.dialog_upload_text_library)
			       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
			dialog = builder.create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}
	
	/**
	 * Content Uri of the chosen background. doInBackground sets it when the extras carry no
	 * Foreground bean, and onPostExecute decodes it.
	 */
	Uri selectedImageUri = null;
	  
	 /**
	  * Writes bitmapScreen as a JPEG at quality 90 into the given folder of external storage and
	  * registers it with the media store. The name carries the current time in milliseconds, so
	  * with "EMAIL" the file becomes <external storage>/EMAIL/Image_Mashup_Photo<millis>.jpg.
	  * Returns the content Uri from the insert, or null when the insert gives none. A folder that
	  * cannot be created, or a file that cannot be written, ends in an exception thrown to the
	  * caller.
	  */
	 private Uri saveToSDCard(String direct) throws Exception {
		long dateTaken = System.currentTimeMillis();
		String filename = "Image_Mashup_Photo" + dateTaken + ".jpg";
		
		File base = Environment.getExternalStorageDirectory();
		File dir = new File(base.getAbsoluteFile() + "/" + direct );
		// mkdirs is tried only when the folder is missing, and a failure throws before any file is
		// opened.
		if(!dir.exists() && !dir.mkdirs()) {
			throw new Exception("Could not create directories, " + dir.getAbsolutePath());
		}

		String fullPath = dir.getAbsolutePath() + "/" + filename;

		FileOutputStream out = new FileOutputStream(fullPath);
		// The stream is closed before the length is read, so SIZE counts the whole written file.
		this.bitmapScreen.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		File sdCardFile = new File(fullPath);


		long bytes = sdCardFile.length();

		// Sized for the six columns put below; DATA points the media store at the file just
		// written.
		ContentValues values = new ContentValues(6);
		values.put(MediaStore.Images.Media.TITLE, filename);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "e-mail photo.jpg");
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.ORIENTATION,0);
		values.put(MediaStore.MediaColumns.DATA, fullPath);
		values.put(MediaStore.MediaColumns.SIZE, bytes);

		return this.thisContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	 }
	  
	 
	/**
	 * Looks up the file path behind a content Uri through its DATA column. Any exception, such as
	 * a provider without that column or a null cursor, is printed and gives a null result, which
	 * makes onPostExecute fall back to reading a stream.
	 */
	public String getPath(Uri uri) {
    	String result = null;
		try{
			String[] projection = { MediaStore.Images.Media.DATA };
			Cursor c = managedQuery(uri, projection, null, null, null);
			int column_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// The query is for a single Uri, so the first row holds the path.
			c.moveToFirst();
			result = c.getString(column_index);
		}
		catch (Exception e){
			e.printStackTrace();
		}
    	return result;
	}
	


    /**
     * Shows a plain placeholder filling the screen until UpdateDataTask builds the real layout,
     * then registers the share callbacks on first creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        thisContext = this;
        // TwitterActivity hands these extras back with this screen after signing in.
        Globals.lastActivityBundle = getIntent().getExtras();
        
    	// mainLayout is the root for the whole screen: the placeholder, the progress overlay and
    	// later the composed layout are all added to it.
    	mainLayout = new FrameLayout(this);
    	View loadingView = new View(this);
    	FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
    									   FrameLayout.LayoutParams.FILL_PARENT,
    									   FrameLayout.LayoutParams.FILL_PARENT);
    	loadingView.setLayoutParams(layoutParams);
    	loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
    	mainLayout.addView(loadingView);
    	setContentView(mainLayout);
    	
		// Share listeners are registered only on the first pass. firstLaunch is cleared when
		// loading starts.
		if(firstLaunch) {
			/*
			 * init Facebook instance
			 */
			initFacebook();
			
			/*
			 * init Email instance
			 */
			initEmail();
			
			/*
			 * init Twitter instance
			 */
			initTwitter();
			
			/*
			 * init Library instance
			 */
			initLibrary();
		}
	}
    
    /**
	 * Method invoked every time activity in resumed.
	 * 
	 */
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
		// onCreate has already run, so the callbacks exist before the load starts; later resumes
		// of this instance skip the load.
		if(firstLaunch) {
			firstLaunch = false;
			UpdateDataTask updateTask = new UpdateDataTask();
			updateTask.execute();
		}
		// A tweet asked for before signing in is posted on the return from TwitterActivity.
		if (Sharing.isTweetPending()) {
			postTweet();
		}
	}

	/**
	 * Method for composing main layout.
	 * No parameters.
	 * 
	 */
	private void composeMainLayout() {
    	
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
    	FrameLayout titleFrameLayout = new FrameLayout(this);
    	titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
    	
    	LinearLayout titleLayout = new LinearLayout(this);
    	Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
    	if(navigationBackground != null)
    		titleLayout.setBackgroundDrawable(navigationBackground);
    	titleLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	// The title's weight of 1 gives it all the width left over by the two buttons and
    	// separators, whose weight is 0.
    	activityTitle = new TextView(this);
    	activityTitle.setTypeface(activityTitle.getTypeface(),Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
    	LinearLayout.LayoutParams layoutParams = 
    		new LinearLayout.LayoutParams(
    				   LinearLayout.LayoutParams.FILL_PARENT,
    				   LinearLayout.LayoutParams.FILL_PARENT,
    				   1.0f);
    	activityTitle.setLayoutParams(layoutParams);
    	activityTitle.setGravity(Gravity.CENTER);
		
    	ImageButton mainButton = new ImageButton(this);
    	mainButton.setBackgroundDrawable(null);
    	layoutParams = new LinearLayout.LayoutParams(
     				   LayoutParams.WRAP_CONTENT,
    				   LayoutParams.WRAP_CONTENT,
    				   0.0f);
    	mainButton.setLayoutParams(layoutParams);
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above MainActivity when it is already in
		// the task, so the user returns to it instead of stacking a new copy.
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(thisContext, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
    	ImageButton shareButton = new ImageButton(this);   
    	shareButton.setBackgroundDrawable(null);
    	layoutParams = new LinearLayout.LayoutParams(
  				   LayoutParams.WRAP_CONTENT,
 				   LayoutParams.WRAP_CONTENT,
 				   0.0f);
    	shareButton.setLayoutParams(layoutParams);
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		
		ImageView separator = new ImageView(this);   
		separator.setScaleType(ScaleType.FIT_XY);
    	layoutParams = 
     		new LinearLayout.LayoutParams(2,
    				   LayoutParams.FILL_PARENT);
    	separator.setLayoutParams(layoutParams);
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);   
		separator2.setScaleType(ScaleType.FIT_XY);
    	layoutParams = 
     		new LinearLayout.LayoutParams(2,
    				   LayoutParams.FILL_PARENT);
    	separator2.setLayoutParams(layoutParams);
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
	    titleLayout.addView(mainButton);
	    titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleLayout.addView(separator2);
		titleLayout.addView(shareButton);
		titleFrameLayout.addView(titleLayout);
		
		/*
		 * add navigation bar to main layout
		 */
		mainLinearLayout.addView(titleFrameLayout);
        // The inflated layout supplies the views looked up below; findViewById finds them only
        // once mainLayout, holding it, is the content view again.
        RelativeLayout rl = (RelativeLayout) RelativeLayout.inflate(thisContext, R.layout.backgr_stickers, null);
		mainLinearLayout.addView(rl);
		mainLayout.addView(mainLinearLayout);
        setContentView(mainLayout);
        itemLeftRotate = (MenuItemView) findViewById(R.id.stick_button_left_rotate);
    	itemRightRotate = (MenuItemView) findViewById(R.id.stick_button_right_rotate);
    	itemScaleIn = (MenuItemView) findViewById(R.id.stick_button_zoom_in);
    	itemScaleOut = (MenuItemView) findViewById(R.id.stick_button_zoom_out);
    	itemDelete = (MenuItemView)findViewById(R.id.stick_button_delete);
        layoutMenu = (LinearLayout)findViewById(R.id.stick_linear_menu);
        layoutMenu.setBackgroundColor(0xffcccccc);
        frameGeneral = (BackgrRelativeForScrollView)findViewById(R.id.frame_general_container);
        // MoveListener receives the movement events from this container and drives the drag
        // states.
        frameGeneral.initListeners(new MoveListener());
        frameGeneral.setClickable(true);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        absoluteLayout = (AbsoluteLayout)findViewById(R.id.absolute_layout);
        imagePhoto = (ImageView)findViewById(R.id.backgrPfotoUnderStick);
        
        // Set here when the background came from a Foreground bean in doInBackground; a Uri
        // background is decoded and set after this method returns.
        if (this.backgroundBitmap != null){
        	imagePhoto.setImageBitmap(backgroundBitmap);
        }
        	
        linearLayout = (LinearLayout)findViewById(R.id.backgr_stickers_container);

        // One strip view per sticker. The menu and photo listeners are set inside this loop too,
        // so they are set again for each sticker and not at all when the list is empty.
        for (int i = 0; i < mStickers.size(); i++) {
        	final Sticker stickerItem = mStickers.get(i);
        	final StickView stickItem = new StickView(this);
        	try{
        			stickItem.setImageDrawable(stickerItem.image);
        	}
        	catch (Exception e){
        		Log.w(TAG, e);
        	}
        	stickItem.setPadding(10, 20, 10, 20);
        	// A long press arms a drag of a new copy; stickMove is cleared so that MoveListener
        	// creates a fresh view instead of moving a placed one.
        	stickItem.setOnLongClickListener(new OnLongClickListener() {	
        		public boolean onLongClick(View v) {
        			Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        			vibrator.vibrate(100);
        			stickMove = null;
        			stickCopy = stickItem;
        	    	stateDrag = START_DRAG;
        	    	drawableStickCopy = stickerItem.image;
        	    	// Returning false leaves the press to other handlers.
        	    	return false;
        		}
        	});
        	linearLayout.addView(stickItem);
        	itemDelete.setOnTouchListener(new OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			switch(event.getAction()) {
        				case MotionEvent.ACTION_UP :
        					// Removes the current target on release; the view is only detached
        					// from the layout.
        					absoluteLayout.removeView(stickAllotted);
        			} 
        			return false;
        		}
        	});
        	itemLeftRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener() {
        		public void onDownTick(int tick) {
        			// tick * 2/3 is integer arithmetic, so tick 4 gives 8/3 = 2 and a step of -2.5
        			// degrees, while ticks 0 and 1 both give -0.5.
        			float delta_rotate = -0.5f - tick * 2/3;
        			rotate(delta_rotate);
        		}
        	});
        	itemRightRotate.setOnDownTickListener(new MenuItemView.OnDownTickListener() {
        		public void onDownTick(int tick) {
        			float delta_rotate = 0.5f + tick * 2/3;
        			rotate(delta_rotate);
        		}
        	});
        	itemScaleIn.setOnDownTickListener(new MenuItemView.OnDownTickListener() {
        		public void onDownTick(int tick) {
        			// Here the float 0.01f makes the division floating point, so tick 3 gives 0.01
        			// + 0.01 = 0.02 added to the scale.
        			float factor = 0.01f + 0.01f * tick/3;
        			scale(factor);
        		}
        	});
        	itemScaleOut.setOnDownTickListener(new MenuItemView.OnDownTickListener() {
        		public void onDownTick(int tick) {
        			float factor = -0.01f - 0.01f * tick/3;
        			scale(factor);
        		}
        	});
        	// A long press on the photo shows the rotate, scale and delete menu if it is hidden.
        	imagePhoto.setOnLongClickListener(new OnLongClickListener() {
        		public boolean onLongClick(View v) {
        			if (layoutMenu.getVisibility() != View.VISIBLE){
        				layoutMenu.setBackgroundColor(0xffcccccc);
        				layoutMenu.setVisibility(View.VISIBLE);
        			}
        			return false;       		}
        	});
        	
        }
        
        /*
         * implement listeners on other buttons
         */
    	shareButton.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			shareScreen();
    		}
    	});
        
    }

    /**
	 * Shares screen via Facebook, Twitter, Email, Library ...
	 * 
	 */
	protected void shareScreen() {
		// Captures the sticker container without the strip, then opens the sharing panel with an
		// added library button.
		HorizontalScrollView hsvIcons = (HorizontalScrollView)findViewById(R.id.scroll);
    	// The sticker strip is hidden for the capture and shown again once it is taken.
    	hsvIcons.setVisibility(View.INVISIBLE);
	    frameGeneral.setDrawingCacheEnabled(true);
	    // bitmapScreen is a copy of the view's drawing cache, and saveToSDCard later compresses it.
	    this.bitmapScreen = Bitmap.createBitmap(frameGeneral.getDrawingCache());
	    hsvIcons.setVisibility(View.VISIBLE);
	    LinearLayout sharing = Sharing.createSharingDialog(thisContext, mainLayout);
	    final float scale = this.thisContext.getResources().getDisplayMetrics().density;
	    // 5 dp in pixels, rounded to the nearest whole pixel: at density 1.5 that is (int)(7.5 +
	    // 0.5) = 8.
	    int pxButtonMargin = (int) (5 * scale + 0.5f);
	    int count = sharing.getChildCount();
	    // The library button goes in before the last two children, so with four children it is
	    // added at index 2.
	    if(count > 1) {
	    	Button libraryB = Sharing.composeLibraryButton(thisContext, pxButtonMargin);
	    	sharing.addView(libraryB, count - 2);
	    }
	    mainLayout.addView(sharing);
	    Sharing.showSharingDialog();
	}

	/**
	 * Advances the drag state on each move reported by the container and places the dragged
	 * sticker.
	 */
	private class MoveListener implements MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
        	public boolean onMove(MoveGestureDetector detector) {

    		if(stateDrag == START_DRAG) {
        		Point delta_move = detector.getDelta();
        		// A zero delta right after arming cancels the drag, so a long press without
        		// movement places nothing.
        		if (delta_move.getX() == 0 && delta_move.getY() == 0){
        			stateDrag = NO_DRAG;
        			return false;
        		}
        		if (delta_move.getX() != 0 || delta_move.getY() != 0){
        			// No stickMove means the drag began in the strip, so a new copy is added to
        			// absoluteLayout and becomes the menu target.
        			if (stickMove == null) {
        				stickMove = new StickView(BackgrStickersActivity.this);
        				// AbsoluteLayout turns these params into its own LayoutParams when the
        				// view is added, which is what makes the cast further down valid.
        				absoluteLayout.addView(stickMove, params);
        				stickAllotted = stickMove;
        				try{
        					stickMove.setImageDrawable(drawableStickCopy);    
         				}
        				catch (Exception e){
        					Log.w(TAG, e);
        				}

            			Point begin_touch = detector.getLastTouch();
            			// Centers the copy on the last touch using the strip view's size: a touch
            			// at (200, 300) with an 80 by 120 strip view gives mLeft 160 and mTop 240.
            			mLeft = (int)begin_touch.getX() - stickCopy.getWidth() / 2;
            			mTop =  (int)begin_touch.getY()- stickCopy.getHeight() / 2;
            			if (layoutMenu.getVisibility() != View.VISIBLE){
            				layoutMenu.setBackgroundColor(0xffcccccc);
            				layoutMenu.setVisibility(View.VISIBLE);
            			}
            			stateDrag = DRAG;
            			// Child 0 is skipped and every later child is cast to StickView. The
            			// listeners are set again each time a copy is made, so the new copy gets
            			// one too.
            			for(int i = 1; i < absoluteLayout.getChildCount(); i++){
            				StickView image = (StickView) absoluteLayout.getChildAt(i);
            				Log.i(TAG, "image on display " + image);
            				image.setOnTouchListener(new OnTouchListener() {
            					public boolean onTouch (View v, MotionEvent event){
            						
            							// Any touch, not only a press, makes this sticker the menu
            							// target.
            							stickAllotted = (StickView)v;
                    				Log.i(TAG, "On Touch !!!");
                					Log.i(TAG, "image Allotted : " + String.valueOf(stickAllotted)); 
            						if (event.getAction() == MotionEvent.ACTION_DOWN){
            							Log.i(TAG, "state DRAG DOWN " + stateDrag);
            							StickView image = (StickView) v;
            							BitmapDrawable bd=(BitmapDrawable) image.getDrawable();
            							Bitmap bitmap = bd.getBitmap();
            							// start dragging only when a non-transparent pixel is touched
            							if ((bitmap.getPixel((int)event.getX(), (int)event.getY())) != 0 && stateDrag == NO_DRAG ){
            								// Brought to the front so the dragged sticker draws
            								// over the others; the next non-zero move then goes
            								// through the else branch below and starts from its
            								// current position.
            								stickMove = (StickView)v;
            								v.bringToFront();
            								stateDrag = START_DRAG;	             
              							}          
            						}
            		        		// Returning false lets the container keep receiving the
            		        		// gesture that moves the sticker.
            		        		return false;
            					}
            				});
        				}        				        				
        			}
        			else{
        				// The sticker was picked by a touch, so the drag continues from where its
        				// layout puts it.
        				stateDrag = DRAG;
        				mLeft = stickMove.getLeft();
        				mTop = stickMove.getTop();
        			}
        		}
    		}
    		else if (stateDrag == DRAG){
    			// Each move adds its delta to the tracked position.
    			Point delta_move = detector.getDelta();
    			mLeft += delta_move.getX();
    			mTop += delta_move.getY();
    		}
    		else if(stateDrag == END_DRAG) {	
    			
    			if (stickMove != null){
    				// A sticker released with its bottom above the top of the photo is removed;
    				// others stay where they are.
    				if (stickMove.getBottom() < imagePhoto.getTop()){
    					absoluteLayout.removeView(stickMove);
    				}	   			
    				stickMove = null;
    			}
    			stateDrag = NO_DRAG;
    			return false;
    		}
    		// The branches that don't return end here and move stickMove by writing mLeft and mTop
    		// into its layout params.
    		AbsoluteLayout.LayoutParams lParams = (AbsoluteLayout.LayoutParams)stickMove.getLayoutParams();
    		lParams.x= mLeft;
    		lParams.y= mTop;
    		stickMove.setLayoutParams(lParams);
    		stickMove.invalidate();
			absoluteLayout.invalidate();
			return false;
		}
	}
 	/**
 	 * Scales the target around its center by adding factor to its current scale, while keeping its
 	 * rotation.
 	 */
 	private void scale(float factor){
 		// The menu can be opened before any sticker is placed or touched.
 		if (stickAllotted == null)
 			return;
		// false lets each of the two animations keep its own interpolator.
		AnimationSet animationSet= new AnimationSet(false);
		float factorScale = stickAllotted.getFactorScale();
    	ScaleAnimation scaleAnimation =  new ScaleAnimation(factorScale, factorScale + factor, factorScale, factorScale + factor, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	// The bound uses the photo's size, not the sticker's: a 100 by 100 photo at scale 0.30
    	// with factor -0.01 gives 29 by 29, so the step is refused.
    	if (imagePhoto.getWidth()*(factorScale+factor) <= 30 && imagePhoto.getHeight()*(factorScale+factor) <= 30)
    		return;
    	stickAllotted.setFactorScale(factor);
    	animationSet.addAnimation(scaleAnimation);
    	float angleRotate = stickAllotted.getAngleRotate();
		// A rotation from the current angle to itself, because startAnimation replaces the view's
		// earlier animation and the set must carry both transforms.
		RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	animationSet.addAnimation(rotateAnimation);
    	// fillAfter keeps the end transform on screen. View animations leave the layout bounds
    	// unchanged, and with them the bounds and touch coordinates that the drag code reads.
    	animationSet.setFillAfter(true);
		stickAllotted.startAnimation(animationSet);
		stickAllotted.invalidate();
 	}
	
 	/**
 	 * Rotates the target by delta degrees around its center, holding its scale with a scale
 	 * animation from the current factor to itself.
 	 */
 	private void rotate (float delta){
 		if (stickAllotted == null)
 			return;
		AnimationSet animationSet= new AnimationSet(false);
		float factorScale = stickAllotted.getFactorScale();
    	ScaleAnimation scaleAnimation =  new ScaleAnimation(factorScale, factorScale, factorScale, factorScale, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
    	animationSet.addAnimation(scaleAnimation);
    	float angleRotate = stickAllotted.getAngleRotate();
		RotateAnimation rotateAnimation = new RotateAnimation(angleRotate, angleRotate + delta, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		stickAllotted.setAngleRotate(delta);
    	animationSet.addAnimation(rotateAnimation);
    	animationSet.setFillAfter(true);
		stickAllotted.startAnimation(animationSet);
		stickAllotted.invalidate();
 	}

 	/**
	 * Method which reads the list of stickers from the config file.
	 * Parameters:
	 * String configFileName - name of the config file.
	 * String module - name of module. 
	 * 
	 */
	public void getStickers(String configFileName,String module) {
		configFileContent = Globals.readConfigFile(configFileName, module);
		JSONObject json;
		try {
			json = new JSONObject(configFileContent);
    		if(json != null) {
    			JSONArray jsonArray = json.optJSONArray("Stickers");
    			if(jsonArray != null) {
    				int len = jsonArray.length();
    				// The list is cleared only when the config has a non-empty Stickers array, so
    				// a missing or empty one keeps the current stickers.
    				if(len > 0) {
    					if(mStickers != null) {
    						mStickers.clear();
    					}
    					for(int i = 0; i < len; i++) {
    						// optString gives an empty string for a missing key; an element that
    						// is not an object yields null, and the exception goes up to the
    						// caller.
    						JSONObject obj = jsonArray.optJSONObject(i);
    						Sticker si = new Sticker();
    						si.path = obj.optString("Image");
    						si.pathMedium = obj.optString("ImageMedium");
    						// Runs in doInBackground, off the UI thread, before the strip is
    						// built.
    						si.getImageDrawable();
    						mStickers.add(si);
    					}
    				}
    			}
    		}
		} catch (JSONException e) {
			e.printStackTrace();
		}			
	}
	
	/**
	 * Posts the fixed status through the shared Twitter client and clears the pending flag whether
	 * or not a client exists or the post succeeds.
	 */
	private void postTweet() {
		String message = "Photo\n";
		try {
			if(Sharing.twitter != null)
				Sharing.twitter.updateStatus(message);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		Sharing.setTweetPending(false);
	}


	/**
	 * Decodes the saved "myfile.jpeg" at screen size and compresses it. It then posts a form with
	 * a fixed message to the user's Graph API feed, using the session's access token. The reply is
	 * returned as JSON text, or as null when it isn't valid JSON.
	 */
	private String getResponseForPosting(){
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(0);
        int screenWidth;
        int screenHeight;
        String message = "Photo\n";
        JSONObject jsonObj;
        DecodeImageStream decodeImageStream;
        Bitmap bitmapFacebook;
        Display display;
        String retStr = null;
		display = ((WindowManager)thisContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        decodeImageStream = new DecodeImageStream(screenWidth, screenHeight, thisContext);
        bitmapFacebook = decodeImageStream.decodeFromFile("myfile.jpeg");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmapFacebook.compress(CompressFormat.JPEG, 100, baos); 
        byte[] data = baos.toByteArray();
        Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		params.putByteArray("picture",data);
        nameValuePairs.add(new BasicNameValuePair("message", message ));
        UrlEncodedFormEntity postData = null;
		try {
			postData = new UrlEncodedFormEntity(nameValuePairs);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Depends on mFb from initFacebook holding a session.
			String ret = REST.Request("https://graph.facebook.com/me/feed?access_token=" + mFb.getAccessToken(), "POST", null,postData).responseBody;
			jsonObj = new JSONObject(ret);
			retStr = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return retStr;
		
	}
	
	/**
	 * Method for synchronizing saved session (if exists).
	 * 
	 */
	private void initFacebook() {
		// Restores a stored session into a new client, registers the session listener, and sets
		// the callback that the sharing panel calls for Facebook.
		mFb = new Facebook();
		SessionStore.restore(mFb, thisContext);
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		mPermissions = new String[]{ "publish_stream" };	
		Sharing.setOnFacebookPostListener(new Sharing.OnFacebookPostListener(){
			public void onFacebookPost() {
				String ret;
				// Without a valid session the login dialog is started, and the post request is
				// sent in the same call.
				if (!mFb.isSessionValid()) {
					mFb.authorize(thisContext, AppConstants.facebookApiKey, mPermissions, new LoginDialogListener());
				} 
				ret = getResponseForPosting();
				try {
					JSONObject json = new JSONObject(ret);
					// A reply that contains an id counts as a successful post.
					if (json.has("id"))
						Toast.makeText(thisContext, "Shared via Facebook successfully!", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Method for saving the shared image to the library.
	 * 
	 */
	private void initLibrary() {
		Sharing.setOnLibraryPostListener(new Sharing.OnLibraryPostListener(){
			public void onLibraryPost() {
				try {
					// No dialog is shown when the save throws or the media store gives no Uri.
					if(saveToSDCard("IMAGE_MASHUP") == null) {
						return;
					}
				} catch (Exception e) {
					Log.w(TAG, e);
					e.printStackTrace();
					return;
				}
				showDialog(DIALOG_UPLOADED_LIBRARY);
			}
		});
	}
		
	/**
	 * Turns the login dialog's outcome into SessionEvents calls, which reach SessionListener; a
	 * cancel does nothing.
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
		
		public void onCancel() {}
	}
	
	/**
	 * Method for  Twitter support.
	 * 
	 */
	private void initTwitter() {
		// Marks a tweet pending and records this activity; with a client the tweet is posted now,
		// otherwise TwitterActivity is started to sign in first.
		Sharing.setOnTwitterPostListener(new Sharing.OnTwitterPostListener(){
			public void onTwitterPost() {
				Sharing.setTweetPending(true);
				Sharing.setCurrentActivity(thisContext);
				if(Sharing.twitter != null) {
					postTweet();
				} else {
					startActivity(new Intent(thisContext, TwitterActivity.class));
				}
			}
		});
	}


	
	/**
	 * Saves the session after a login succeeds and clears the stored one after logout.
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
	
	/**
	 * Method for  email support.
	 * 
	 */
	private void initEmail() {
		Sharing.setOnEmailPostListener(new Sharing.OnEmailPostListener(){
			public void onEmailPost() {
				Uri screenshotUri = null;
				try {
					// If saving throws, the Uri stays null and the chooser still opens, with a
					// null stream extra.
					screenshotUri = saveToSDCard("EMAIL");
				} catch (Exception e) {
					Log.w(TAG, e);
					e.printStackTrace();
				}
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("jpeg/image");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppConstants.appName); 
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
	}

	/**
	 * Loads the sticker list and the background off the UI thread, then builds the screen on it;
	 * onResume starts it once per instance.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void>{
		@Override
    		protected void onPreExecute() {
			/*
			 * show progress dialog
			 */
			LinearLayout myProgressDialog = Globals.createProgressDialog(thisContext, 
				   mainLayout, 
				   AppConstants.dataLoadingTitle, 
				   AppConstants.dataLoadingMessage);
			// The overlay sits over the placeholder until onPostExecute hides it.
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
    	}
		
		@Override
    		protected Void doInBackground(Void... args) {	
			activityTitleString = "";
			
    		try {	
        		
        		// Null extras make the next line throw; the outer catch then skips the rest, so no
        		// stickers or background are loaded.
        		Bundle extras = getIntent().getExtras();
        		/*
        		 * get filename of config file from extras
        		 */
        		configFileName = extras.getString("filename");
        		
        		/*
        		 * initialize activity title from extras
        		 */
        		activityTitleString = extras.getString("title");
        		
        		module = extras.getString("module");
        		
				// Stickers load before the background, so a failure in getStickers also skips the
				// background.
				getStickers(configFileName, module);

        		// A Foreground bean is downloaded here and its bitmap taken at once; otherwise
        		// only the Uri is stored, for the UI thread to decode.
        		if(extras != null) {
        			Foreground image = (Foreground)extras.get("foreground");
        			if(image != null) {
        				try {
        					Globals.downloadFile(image.path);
            				backgroundBitmap = Globals.getCurrentBitmap();
        				}
        				catch (Exception e){
        					Log.w(TAG, e);
        				}           				
        				
        			} else {
        				selectedImageUri = (Uri) extras.get("foreground_uri");
        			}
        		}

			} catch (Exception e) {
				e.printStackTrace();
			}      
    		return null;
    	}

		@Override
		protected void onPostExecute(Void unused) {
			// Builds the layout first, because imagePhoto and activityTitle exist only after it.
			composeMainLayout();
			if (selectedImageUri != null) {
				int wid = thisContext.getResources().getDisplayMetrics().widthPixels;
				int hei = thisContext.getResources().getDisplayMetrics().heightPixels;
				// A path from the media store is decoded as a file; without a path the Uri is read
				// as a stream.
				String imagepath = getPath(selectedImageUri);
				if(imagepath != null){
					File myFile = new File(imagepath);
					BitmapFactory.Options bfo = new BitmapFactory.Options();
		    		// A bounds-only decode fills outWidth and outHeight without building a bitmap.
		    		bfo.inJustDecodeBounds = true;
		    		BitmapFactory.decodeFile(myFile.getPath(), bfo);
		    		// Divides the image side by the screen side, using width for a portrait screen
		    		// and height otherwise, and rounds down, except that 1 becomes 2 past one
		    		// half. With a 480-wide portrait screen, 1000 gives (1000 - 40) / 480 = 2, 700
		    		// stays 1 with remainder 220, and 750 gives 2 with remainder 270.
		    		int scale = 1;
		    		if (wid != 0 && hei != 0) {
		    			if (wid <= hei)  {
		    				scale = (bfo.outWidth - bfo.outWidth%wid)/wid;
		    				if(scale == 1 && (bfo.outWidth%wid) > wid/2)
		    					scale++;
		    			}
		    			else {
		    				scale = (bfo.outHeight - bfo.outHeight%hei)/hei;
		    				if(scale == 1 && (bfo.outHeight%hei) > hei/2)
		    					scale++;
		    			}
		    		}
		    		
		    		BitmapFactory.Options options = new BitmapFactory.Options();
					
		    		// BitmapFactory treats values below 1, such as 0 for an image smaller than the
		    		// screen, as 1.
		    		options.inSampleSize = scale;

					backgroundBitmap = BitmapFactory.decodeFile(myFile.getPath(), options);
				}else{
					InputStream is = null;
			        try {
						is = getContentResolver().openInputStream(selectedImageUri);
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					}
					if (is != null){
						BitmapFactory.Options bfo = new BitmapFactory.Options();
			    		bfo.inJustDecodeBounds = true;
			    		// Only the bounds are read here; this consumes the stream, so it is opened
			    		// again below for the real decode.
			    		BitmapFactory.decodeStream(is, new Rect(0,0,0,0), bfo);
			    		int scale = 1;
			    		if (wid != 0 && hei != 0) {
			    			if (wid <= hei)  {
			    				scale = (bfo.outWidth - bfo.outWidth%wid)/wid;
			    				if(scale == 1 && (bfo.outWidth%wid) > wid/2)
			    					scale++;
			    			}
			    			else {
			    				scale = (bfo.outHeight - bfo.outHeight%hei)/hei;
			    				if(scale == 1 && (bfo.outHeight%hei) > hei/2)
			    					scale++;
			    			}
			    		}

			    		BitmapFactory.Options options = new BitmapFactory.Options();
						
			    		options.inSampleSize = scale;
						
				    	try {
							is = getContentResolver().openInputStream(selectedImageUri);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						if(is != null)
							backgroundBitmap = BitmapFactory.decodeStream(is, null, options);					
					}	
				}
				imagePhoto.setImageBitmap(backgroundBitmap);
			}
			// The title comes from the extras and can be set only now that the layout exists; the
			// overlay is hidden last.
			activityTitle.setText(activityTitleString);
			Globals.hideProgressDialog();
		}
	}

}
