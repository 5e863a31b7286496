/*
 * Shows a list of photos from a JSON config file in a horizontally scrolling cover-flow gallery
 * under a title bar, and opens a full photo view when one is tapped. onCreate puts up a plain
 * background, and the first onResume starts UpdateDataTask. In the background the task reads the
 * intent extras, parses the config into the photos list and prebuilds reflected bitmaps. On the UI
 * thread it then builds the layout, attaches PhotoAdapter and hides the progress overlay. The
 * photos list, adapter and config text are written by the background step and read afterwards by
 * the UI step and the adapter.
 */
package com.ellavex.KingBoxing19717.coverflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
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
import com.ellavex.KingBoxing19717.model.items.PhotoItem;
import com.ellavex.KingBoxing19717.photoview.PhotoView;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.utilities.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotosCoverFlow extends Activity {
	
	/**
	 * Root container that stays in place for the whole lifetime: the loading view, the progress
	 * overlay and the final layout are all stacked inside it.
	 */
	private FrameLayout				mainLayout 				= null;
	private CoverFlow				coverFlow 				= null;
    private ArrayList<PhotoItem>	photos 					= new ArrayList<PhotoItem>();
    private PhotoAdapter			adapter 				= null;
    private ImageDownloader			imageDownloader 		= null;
    private TextView 				activityTitle 			= null;
	private String 					activityTitleString		= "";
    private String 					configFileName			= "";
    /**
     * Raw JSON text of the config, kept so a tap can pass the whole array to the full photo view
     * along with the tapped index.
     */
    private String 					configFileContent;
    private String					module					= null;
    /**
     * Cleared on the first onResume so the data loads only once per activity instance; later
     * resumes, such as returning from the photo view, keep the existing gallery.
     */
    private boolean 				firstLaunch				= true;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Until the background load finishes, the screen is only a full-size view in the table
		// background colour.
		mainLayout = new FrameLayout(this);
		View loadingView = new View(this);
		loadingView.setLayoutParams( new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		mainLayout.addView(loadingView);
		setContentView(mainLayout);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (firstLaunch) {
		    firstLaunch = false;
		    // An AsyncTask instance can run only once, so a new one is created here.
		    UpdateDataTask task = new UpdateDataTask();
		    task.execute();
		}
	}
	
    /**
     * Runs onPreExecute and onPostExecute on the UI thread and doInBackground on a worker thread,
     * so all view work stays out of doInBackground.
     */
    private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
    	
    	@Override
    	protected void onPreExecute() {
    		// The overlay is added to mainLayout and is later hidden in onPostExecute through the
    		// same Globals helper.
    		LinearLayout myProgressDialog = Globals.createProgressDialog(PhotosCoverFlow.this, PhotosCoverFlow.this.mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
    		mainLayout.addView(myProgressDialog);
    		Globals.showProgressDialog();
    	}
    	
    	@Override
    	protected Void doInBackground(Void... args) {
    		
			// Reset first so that a failed read of the extras leaves an empty title rather than a
			// stale one.
			activityTitleString = "";
			
			// Any exception while reading the extras ends the background work early, before the
			// adapter is built.
			try {
				
				
				Bundle extras		= getIntent().getExtras();
				configFileName		= extras.getString( "filename" );
				activityTitleString	= extras.getString( "title" );
				module				= extras.getString( "module" );
				
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			adapter = new PhotoAdapter(PhotosCoverFlow.this);
			// The photos must be loaded before createReflectedImages, because that method sizes
			// its image array from photos.size() and loops over the list.
			getPhotos(configFileName, module);
			adapter.createReflectedImages();
			
			return null;
    	}
    	
    	@Override
        protected void onPostExecute(Void arg) {
    		// The downloader is created here, before the adapter is attached, because getView
    		// calls it for every item.
    		imageDownloader = new ImageDownloader(PhotosCoverFlow.this);
    		imageDownloader.setPlaceholder(Globals.getSpinner(PhotosCoverFlow.this, AppInfo.tableBackgroundColor));
    		// composeMainLayout creates activityTitle and coverFlow, so it has to run before
    		// either is used below.
    		composeMainLayout();
    		activityTitle.setText(activityTitleString);
    		coverFlow.setAdapter(adapter);
    		coverFlow.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick( AdapterView<?> parent, View view, int position, long index ) {
					// The whole config JSON goes to the photo view together with the tapped
					// position as the start index.
					startActivity( new Intent(PhotosCoverFlow.this, PhotoView.class) .putExtra("file", configFileContent) .putExtra("index", position));
				}
    		});
    		
    		Globals.hideProgressDialog();
    	}
    }
    
    /**
     * Builds a vertical layout with a title bar on top and the gallery filling the rest, then
     * stacks it over the loading view in mainLayout.
     */
    private void composeMainLayout() {
    	
    	LinearLayout mainLinearLayout = new LinearLayout(this);
    	mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
    	mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
    	
    	FrameLayout titleFrameLayout = new FrameLayout(this);
    	titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			// The drawable, when present, is laid over the solid navigation colour set on the
			// surrounding frame.
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// A weight of 1 lets the title take all the width the buttons leave over.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);
		
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
		mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought to
				// the front and the activities above it are finished.
				startActivity(new Intent(PhotosCoverFlow.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
		
		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share));
		
		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		
		coverFlow = new CoverFlow(this);

		coverFlow.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

		// A negative spacing makes neighbouring covers overlap by 25 pixels.
		coverFlow.setSpacing(-25);

		// Scroll and settle animations last 1000 ms.
		coverFlow.setAnimationDuration( 1000 );
		
		titleFrameLayout.addView(titleLayout);
        mainLinearLayout.addView(titleFrameLayout);
        mainLinearLayout.addView(coverFlow);
        mainLayout.addView( mainLinearLayout );
        
    	// Setting the same root again is harmless: mainLayout was already the content view and now
    	// also holds the new layout.
    	setContentView(mainLayout);
    	
    }
    
    /**
     * Gives the gallery one ImageView per photo, using positions as both item and id.
     */
    public class PhotoAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        private Context mContext;
        private ImageView mImages[];

        public PhotoAdapter(Context context) {
            mContext = context;
        }

        /**
         * For each photo it downloads the medium image and makes a bitmap 1.5 times as tall. The
         * original is on top, then a 4-pixel strip, then the lower half flipped and faded. Photos
         * whose download returns null leave a null slot in mImages. It runs on the worker thread,
         * so every download blocks that thread in turn.
         */
        public boolean createReflectedImages() {
            
            mImages = new ImageView[photos.size()];
            
            int n = getCount();
        	for(int index = 0; index < n; index++) {
        	
            	PhotoItem pi = photos.get(index);
            	
        		Bitmap originalImage = Utils.downloadImage(pi.fullImageMediumPath(), true);
                
                if(originalImage != null){
	        		final int reflectionGap = 4;
	                int width = originalImage.getWidth();
	                int height = originalImage.getHeight();
	                Matrix matrix = new Matrix();
	                matrix.preScale(1, -1);
	                // The preScale(1, -1) flips the lower half upside down. For a 300-pixel image
	                // this takes rows 150 to 299 and produces a 150-pixel mirror.
	                Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height / 2, width, height / 2, matrix, false);
	                // The new bitmap is height + height/2 tall, for example 300 + 150 = 450.
	                Bitmap bitmapWithReflection = Bitmap.createBitmap(width, (height + height / 2), Config.ARGB_8888);
	                Canvas canvas = new Canvas(bitmapWithReflection);
	                canvas.drawBitmap(originalImage, 0, 0, null);
	                Paint deafaultPaint = new Paint();
	                // A default Paint is opaque black, so this fills the gap rows 300 to 304
	                // between the image and its reflection.
	                canvas.drawRect(0, height, width, height + reflectionGap, deafaultPaint);
	                canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
	                Paint paint = new Paint();
	                // Alpha falls from 0x70 at the bottom edge of the original to 0 at the bottom.
	                // With DST_IN, the existing pixels keep only the gradient's alpha, so the
	                // reflection fades out downwards.
	                LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0,
	                                bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 0x00ffffff, TileMode.CLAMP);
	                paint.setShader(shader);
	                // Set the Transfer mode to be porter duff and destination in
	                paint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
	                // Draw a rectangle using the paint with our linear gradient
	                canvas.drawRect(0, height, width, bitmapWithReflection.getHeight() + reflectionGap, paint);
	                ImageView imageView = new ImageView(mContext);
	                imageView.setImageBitmap(bitmapWithReflection);
	                imageView.setLayoutParams(new Gallery.LayoutParams(120, 180));
	                imageView.setScaleType(ScaleType.MATRIX);
	                mImages[index] = imageView;
                }
        	}
        	
            return true;

        }

        @Override
        public int getCount() {
            return photos.size();
        }

		@Override
        public Object getItem(int position) {
            return position;
        }

		@Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	
            PhotoItem pi = photos.get(position);

            ImageView i = new ImageView(PhotosCoverFlow.this);

            Animation a = AnimationUtils.loadAnimation(PhotosCoverFlow.this, R.anim.rotate_infinity);
            i.startAnimation(a);
            
            imageDownloader.download(pi.fullImagePath(), i);
            
            // Each cell is 130 by 200 dp, converted to pixels for the screen density;
            // CENTER_INSIDE fits the image without cropping.
            i.setLayoutParams( new Gallery.LayoutParams( Utils.convertDipsToPixels(PhotosCoverFlow.this, 130), Utils.convertDipsToPixels(PhotosCoverFlow.this, 200) ) );
            i.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            
            ((BitmapDrawable) i.getDrawable()).setAntiAlias(true);
            
            return i;
        }

        /**
         * Halves the scale for each step away from the centre: offset 0 gives 1, offset 1 gives
         * 0.5, and offset -2 gives 0.25. The focused flag does not change the result.
         */
        public float getScale(boolean focused, int offset) {
            return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
        }
    }
    
    /**
     * Reads the config text for the resource and module, stores it in configFileContent, and
     * parses it as a JSON array of photo objects.
     */
    private void getPhotos(String resource, String module) {
		
		configFileContent = Globals.readConfigFile(resource, module);
		
		try {
			JSONArray jPhotos = new JSONArray(configFileContent);
			
			int jPhotosLength = jPhotos.length();
			
			// The list is cleared and refilled only when the array has entries, so an empty array
			// leaves photos as it was.
			if (jPhotosLength > 0) {
				
				photos.clear();
				for (int i = 0; i < jPhotosLength; i++) {
					// optJSONObject gives null for an entry that is not an object, and that null
					// is passed to photoFromJSONObject.
					JSONObject j = jPhotos.optJSONObject(i);
					
					PhotoItem pi = new PhotoItem();
					pi.photoFromJSONObject(j);
					
					photos.add(pi);
					
				}
			}
		} catch (JSONException e1) {
			
			e1.printStackTrace();
			
		}
		
	}

}
