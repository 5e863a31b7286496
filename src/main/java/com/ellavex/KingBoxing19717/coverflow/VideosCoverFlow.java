/*
 * Loads a list of videos from a JSON config file and shows their covers in a cover-flow gallery
 * under a title bar, and tapping a cover opens that video's link with an ACTION_VIEW intent. The
 * first onResume starts UpdateDataTask, which reads the filename, title and module extras off the
 * UI thread, fills the shared videos list and builds reflected thumbnails. Its onPostExecute then
 * builds the layout, attaches VideoAdapter and the click handler, and hides the progress dialog.
 * The adapter reads the same videos list, so it is attached only after the background step has
 * filled it.
 */
package com.ellavex.KingBoxing19717.coverflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.VideoItem;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideosCoverFlow extends Activity {
	
	/**
	 * Root frame whose children stack on top of each other: the background view, then the progress
	 * dialog, then the main layout from composeMainLayout.
	 */
	private FrameLayout mainLayout = null;
	
	private CoverFlow coverFlow = null;
	/**
	 * Gallery positions index straight into this list, so the click handler and getView depend on
	 * it keeping the JSON array's order.
	 */
	private ArrayList<VideoItem> videos = new ArrayList<VideoItem>();
	
	private VideoAdapter adapter = null;
	private ImageDownloader imageDownloader = null;
	
	private TextView activityTitle = null;
	private String activityTitleString = "";
	
	private String configFileContent;
	private String configFileName = "";
	private String module = null;
	
	/**
	 * Keeps the load to one run per activity instance, because onResume also runs each time the
	 * user comes back, for example from an opened video.
	 */
	private boolean firstLaunch = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		mainLayout = new FrameLayout(this);
		// A full-size view in the table background colour, so the screen shows that colour while
		// data loads.
		View middleLayer= new View(this);
		middleLayer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		middleLayer.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(middleLayer);
		setContentView(mainLayout);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if (this.firstLaunch) {
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
	}
	
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog is added before the background work starts and is hidden again in
			// onPostExecute.
			LinearLayout myProgressDialog = Globals.createProgressDialog(VideosCoverFlow.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			
			Globals.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			activityTitleString = "";
			
			// Any exception while reading the extras, for example when the intent carries none,
			// ends the background step here, before the adapter is created or any videos are read.
			try {
				Bundle extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
	        // createReflectedImages sizes its array from videos, so getVideos has to fill the list
	        // before it is called.
	        adapter = new VideoAdapter(VideosCoverFlow.this);
	        getVideos(configFileName, module);
	        adapter.createReflectedImages();
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Void result) {
			// Created on the UI thread after the background work, and before setAdapter below,
			// because getView calls imageDownloader for every cover.
			imageDownloader = new ImageDownloader(VideosCoverFlow.this);
			imageDownloader.setPlaceholder(Globals.getSpinner(VideosCoverFlow.this, AppInfo.tableBackgroundColor));
			
			// Must run before setText and setAdapter, since it creates activityTitle and
			// coverFlow.
			composeMainLayout();
			
			activityTitle.setText(activityTitleString);
			
			coverFlow.setAdapter(adapter);
			
			coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				 
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                	VideoItem vi = videos.get(position);
                	// Hands the item's link to whichever installed app handles ACTION_VIEW for
                	// that URI.
                	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(vi.videoLink)));
                }
			});
			
			Globals.hideProgressDialog();
		}
	}
	
	/**
	 * Builds a vertical layout with a title bar on top and the cover flow filling the rest. The
	 * title bar holds the main-menu button, a separator, and the title, which takes the remaining
	 * width through weight 1. The layout is added on top of mainLayout's existing children.
	 */
	private void composeMainLayout() {
		LinearLayout mainLinearLayout = new LinearLayout (this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		activityTitle = new TextView(this);
		activityTitle.setTypeface (activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);
		
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// With FLAG_ACTIVITY_CLEAR_TOP, a MainActivity already in the task is brought
				// forward and the activities above it are closed.
				startActivity(new Intent(VideosCoverFlow.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		
		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		// Two pixels wide, stretched to the bar's height by FIT_XY.
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		
		coverFlow = new CoverFlow(this);
		coverFlow.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Negative spacing makes neighbouring covers overlap by 25 pixels.
		coverFlow.setSpacing(-25);
        coverFlow.setAnimationDuration(1000);
		
		titleFrameLayout.addView(titleLayout);
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(coverFlow);
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}
	
	/**
	 * Parses the config text as a JSON array and turns each element into a VideoItem, in order.
	 * The list is cleared only when the array has at least one element, so an empty array leaves
	 * the earlier contents in place. Malformed JSON is printed and also leaves the list unchanged.
	 * For example, an array of three objects yields three videos.
	 */
	private void getVideos(String configFileName, String module) {
		this.configFileContent = Globals.readConfigFile(configFileName, module);
		
		JSONArray response;
		
		try {
			response = new JSONArray(configFileContent);
			
			int loop_start = 0;
			int loop_end = response.length();
			
			if (loop_end > 0) {
				this.videos.clear();
				
				for(int i = loop_start; i < loop_end; i++){
					// An element that is not a JSON object gives null here, and that null is
					// passed on to videoFromJSONObject unchanged.
					JSONObject videoObject = response.optJSONObject(i);
					VideoItem vi = new VideoItem();
					vi.videoFromJSONObject(videoObject);
					this.videos.add(vi);
	    		}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public class VideoAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private ImageView[] mImages;
 
        public VideoAdapter(Context c) {
            mContext = c;
        }
 
        /**
         * Downloads each thumbnail with a blocking call, which is why it runs in doInBackground.
         * For each one it draws the image with a faded mirror of its lower half underneath. Slots
         * whose download returns null stay null, and the method returns true in every case.
         */
        public boolean createReflectedImages() {
            //The gap we want between the reflection and the original image
            final int reflectionGap = 4;

            mImages = new ImageView[videos.size()];
 
            int count = getCount();
            for (int i = 0; i < count; i++) {
            	VideoItem vi = videos.get(i);
            	String imagePath = vi.fullImageThumbnailPath();

                Bitmap originalImage = Utils.downloadImage(imagePath, true);
 
                if (originalImage != null) {
                
	                int width = originalImage.getWidth();
	                int height = originalImage.getHeight();
	 
	                Matrix matrix = new Matrix();
	                // A vertical scale of -1 mirrors the cropped region upside down.
	                matrix.preScale(1, -1);
	                // Copies the bottom half of the image. For a 100x80 image this is a 100x40
	                // strip taken from y=40.
	                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
	                        height / 2, width, height / 2, matrix, false);
	 
	                // Tall enough for the original plus half its height: 80 + 40 = 120 for the
	                // example.
	                Bitmap bitmapWithReflection = Bitmap.createBitmap(width,
	                        (height + height / 2), Bitmap.Config.ARGB_8888);
	 
	                Canvas canvas = new Canvas(bitmapWithReflection);
	                canvas.drawBitmap(originalImage, 0, 0, null);
	                Paint deafaultPaint = new Paint();
	                // With a default Paint this fills a 4-pixel band below the original, and the
	                // reflection is drawn just after it, from y=84 in the example.
	                canvas.drawRect(0, height, width, height + reflectionGap,
	                        deafaultPaint);
	 
	                canvas.drawBitmap(reflectionImage, 0, height + reflectionGap,
	                        null);
	 
	                Paint paint = new Paint();
	                // The gradient runs from the original's bottom edge down past the reflection,
	                // going from alpha 0x70 to 0. The white colour channels do not matter under
	                // DST_IN.
	                LinearGradient shader = new LinearGradient(0,
	                        originalImage.getHeight(), 0,
	                        bitmapWithReflection.getHeight() + reflectionGap,
	                        0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
	                // Under DST_IN the reflection keeps its pixels scaled by the gradient's alpha,
	                // so it fades from about 44% opacity (112/255) to fully transparent.
	                paint.setShader(shader);
	                // Set the Transfer mode to be porter duff and destination in
	                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	                // Draw a rectangle using the paint with our linear gradient
	                canvas.drawRect(0, height, width,
	                        bitmapWithReflection.getHeight() + reflectionGap, paint);
	 
	                ImageView imageView = new ImageView(mContext);
	                imageView.setImageBitmap(bitmapWithReflection);
	                // A fixed size in raw pixels, 120 by 180.
	                imageView.setLayoutParams(new Gallery.LayoutParams(120, 180));
	                imageView.setScaleType(ImageView.ScaleType.MATRIX);

	                // Only covers that downloaded successfully get an entry.
	                mImages[i] = imageView;
	            }
            }
            
            return true;
        }
 
        public int getCount() {
            return videos.size();
        }

        /**
         * Returns the position rather than a VideoItem, and the click handler looks the item up in
         * videos itself.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new ImageView on every call and fetches the medium image through
         * imageDownloader, which was given a spinner placeholder in onPostExecute. The cover is
         * sized at 130 by 200 dp converted to pixels, so at a density of 2.0 it is 260 by 400 px.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	VideoItem vi = videos.get(position);
        	
            // create a new ImageView for each item referenced by the Adapter
            ImageView imageView = new ImageView(VideosCoverFlow.this);
            
            String fullImagePath = vi.fullImageMediumPath();
            
            // Starts the rotate_infinity animation on the view before the download is requested.
            Animation rotate = AnimationUtils.loadAnimation(VideosCoverFlow.this, R.anim.rotate_infinity);
            imageView.startAnimation(rotate);
            
            imageDownloader.download(fullImagePath, imageView);
            
            int width = Utils.convertDipsToPixels(VideosCoverFlow.this, 130);
            int height = Utils.convertDipsToPixels(VideosCoverFlow.this, 200);
            imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            
            ((BitmapDrawable) imageView.getDrawable()).setAntiAlias(true);
 
            return imageView;
        }

        /**
         * Halves the scale for each step away from the centre: offset 0 gives 1, offsets of ±1
         * give 0.5, and ±2 give 0.25. The result is always positive, so the Math.max with 0 never
         * changes it.
         */
        public float getScale(boolean focused, int offset) {
             /* Formula: 1 / (2 ^ offset) */
             return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
         }
    }

}
