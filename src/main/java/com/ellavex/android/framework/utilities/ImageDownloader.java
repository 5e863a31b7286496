package com.ellavex.android.framework.utilities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Download and caches a list of images
 * 
 * @category 		Utilities
 * @subpackage 		Images
 * 
 */
public class ImageDownloader {
	 
	/**
	 * The id and placeholder are static, so every instance shares them and the last setter call
	 * wins; the screen and its layout belong to each instance. The spinner is found by a fixed id.
	 */
	private static int spinnerId = 1000;
	private static Bitmap placeholder = null;
	private Activity context = null;
	private FrameLayout layout = null;
	private Drawable backupImage = null;
	
	/**
	 * 
	 * @param context		Android context
	 */
	public ImageDownloader(Context context){
		// The cache directory is passed to Utils on every construction.
		Utils.setCacheDir(context.getCacheDir());
	}
	
	/**
	 * 
	 * @param frame		A FrameLayout in which a animation spinner should be added
	 */
	public void setFrameLayout(FrameLayout frame){
		layout = frame;
	}
	
	/**
	 * @param act		The current screen in your app
	 */
	public void setContext(Activity act){
		context = act;
	}
	
	/**
	 * @param b		A backup image for images that are not avaible
	 */
	public void setBackup(Drawable b){
		backupImage = b;
	}
	
	/**
	 * @param bm		An image shown while the download is in progress
	 */
	public void setPlaceholder(Bitmap bm){
		placeholder = bm;
	}
	
	/**
	 * 
	 * @param url			Download URL for the image
	 * @param imageView		ImageView in which the image should be appended
	 */
	public void download(String url, ImageView imageView){
		// A null URL is treated as an empty string, so cache lookups and URL comparisons never see
		// null.
		if(url==null)url = "";
		// Each call pushes the purge back, so both caches are cleared 10 s after the last download
		// call.
		resetPurgeTimer();
		Bitmap bitmap = getBitmapFromCache(url);

		if (bitmap == null){
			forceDownload(url, imageView);
		}else{
			// On a cache hit, a pending download for a different URL is cancelled, so it cannot
			// later overwrite this bitmap.
			cancelPotentialDownload(url, imageView);
			// Stopping the animation spinner if it is present
			if(context!=null && layout!=null){
				ImageView v = (ImageView) context.findViewById(spinnerId);
				if(v!=null){
					v.clearAnimation();
					layout.removeView(v);
				}
			}
			imageView.clearAnimation();
			imageView.setImageBitmap(bitmap);
		}
	}
	
	/**
	 * 
	 * @param url			Download URL for the image
	 * @param imageView		ImageView in which the image should be appended
	 */
	private void forceDownload(String url, ImageView imageView){
		if (url == null)return;
		// This returns false when the view already has a task for the same URL, so no second
		// download starts.
		if(cancelPotentialDownload(url, imageView)){
			BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
			DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
			// Stopping the animation spinner if it is present
			if(context!=null && layout!=null){
				ImageView v = (ImageView) context.findViewById(spinnerId);
				if(v!=null){
					v.clearAnimation();
					layout.removeView(v);
				}
			}
			// The placeholder drawable links the view to its task, which is how later calls find
			// and cancel it.
			imageView.setImageDrawable(downloadedDrawable);
			task.execute(url);
		}
	}
	
	/**
	 * 
	 * @param url			Download URL for the image
	 * @param imageView		ImageView in which the image should be appended
	 */
	private static boolean cancelPotentialDownload(String url, ImageView imageView){
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if(url==null)url = "";
		if (bitmapDownloaderTask != null){
			String bitmapUrl = bitmapDownloaderTask.url;
			// task.url is set only once doInBackground runs, so a task that is still queued has
			// null here and is always cancelled.
			if ((bitmapUrl == null) || (!bitmapUrl.equals(url))){
				bitmapDownloaderTask.cancel(true);
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 
	 * @param imageView		ImageView in which the image should be appended
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView){
		if (imageView != null){
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				// This can be null once the weakly held task has been collected.
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	/**
	 * It adds an image to the cache structure
	 * 
	 * @param url		Image's URL
	 */
	private void addBitmapToCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			synchronized (sHardBitmapCache) {
				sHardBitmapCache.put(url, bitmap);
			}
		}
	}
	
	/**
	 * It returns an image from the cache
	 * 
	 * @param url		Image's URL
	 */
	private Bitmap getBitmapFromCache(String url) {
		synchronized (sHardBitmapCache) {
			final Bitmap bitmap = sHardBitmapCache.get(url); // Try to get the bitmap from the cache
			if (bitmap != null) {
				sHardBitmapCache.remove(url); // Move the entry to the most recently used position
				sHardBitmapCache.put(url, bitmap);
				return bitmap;
			}
		}

		// Looking for an soft referenced copy
		SoftReference<Bitmap> bitmapReference = sSoftBitmapCache.get(url);
		if (bitmapReference != null) {
			final Bitmap bitmap = bitmapReference.get();
			if (bitmap != null) {
				return bitmap;
			} else {
				sSoftBitmapCache.remove(url);
			}
		}
		return null;
	}
	
	
	/**
	 * The LRU cache, which has a fixed maximum number of elements (HARD_CACHE_CAPACITY).
	 * Least recently accessed items will be the first ones to be removed.
	 */
	private static final int HARD_CACHE_CAPACITY = 10;
	/**
	 * The map uses access order. On the 11th insert, the least recently used entry moves to the
	 * soft cache and leaves this map.
	 */
	private final HashMap<String, Bitmap> sHardBitmapCache = new LinkedHashMap<String, Bitmap>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
	    @Override
	    protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
	        if (size() > HARD_CACHE_CAPACITY) {
	            // Entries pushed out of hard reference cache are transferred to soft reference cache
	            sSoftBitmapCache.put(eldest.getKey(), new SoftReference<Bitmap>(eldest.getValue()));
	            return true;
	        } else
	            return false;
	    }
	};
	
	/**
	 * The soft cache, which is used as a backup for the hard cache
	 */
	private static final ConcurrentHashMap<String, SoftReference<Bitmap>> sSoftBitmapCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(HARD_CACHE_CAPACITY / 2);
	
	// Delay before the caches are purged
	private static final int DELAY_BEFORE_PURGE = 10 * 1000;
	// The cache is cleared to avoid memory issues.
	private final Handler purgeHandler = new Handler();
	private final Runnable purger = new Runnable() {
	  public void run() {
		  clearCache();
	  }
	};
	
	/**
	 * It clears the Images Cache.
	 */
	public void clearCache() {
		// The soft cache is static, so this clears it for every instance.
		sHardBitmapCache.clear();
		sSoftBitmapCache.clear();
	}

	/**
	 * It restarts the timer that purges the caches.
	 */
	private void resetPurgeTimer() {
		purgeHandler.removeCallbacks(purger);
		purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
	}
	
	
	/**
	 * This Drawable can be stored in an ImageView.
	 * The connection between the Drawable and the tasks Downloader is kept in order to allow 
	 * cancellation of the download process.
	 */
	static class DownloadedDrawable extends BitmapDrawable {
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask) {
			super(ImageDownloader.placeholder);
			// The reference is weak, so the drawable alone does not keep the task alive.
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}
	
	/**
	 * Downloads the image's URL using an asynchronous way
	 */
	class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private String url;
		private final WeakReference<ImageView> imageViewReference;

		public BitmapDownloaderTask(ImageView imageView) {
			// The reference is weak, so a running task does not keep the view alive.
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/**
		 * It adds a Spinner animation into the FrameLayout that was set by the user.
		 */
		@Override
		protected void onPreExecute() {
			if(context!=null && layout!=null){
				ImageView v = new ImageView(context);
				v.setId(spinnerId);
				v.setImageBitmap(Globals.getSpinner(context,AppInfo.cellBackgroundColor));
				v.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_infinity));
				// This converts 100 dp to pixels with rounding. For example, a density of 2.0
				// gives 200 px.
				int size = (int) ((Globals.density * 100) + 0.5f);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
				params.gravity = Gravity.CENTER;
				v.setLayoutParams(params);
				layout.addView(v);
			}
		}
		
		/**
		 * It downloads the image in background
		 */
		@Override
		protected Bitmap doInBackground(String... params){
			Bitmap bitmap = null;
			if (imageViewReference != null){
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Only the task the view still points to downloads anything. If the view was
				// reused for another URL, this returns null.
				if (this == bitmapDownloaderTask) {
					try{
						url = params[0];
						bitmap = Utils.downloadImage(url, imageView.getWidth(), imageView.getHeight(),false);
					}catch(Exception e){
						e.printStackTrace();
						bitmap = null;
					}
				}
			}
			return bitmap;
		}

		/**
		 * Once the image is downloaded it is cached and displayed in the ImageView
		 */
		@Override
		protected void onPostExecute(Bitmap bitmap){
			if (isCancelled())bitmap = null;
			// The result is cached even when the view has since been reused for another URL.
			addBitmapToCache(url, bitmap);
			if (imageViewReference != null){
				ImageView imageView = imageViewReference.get();
				BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
				// Only the task still attached to the view updates it, so a reused view never
				// shows a stale image.
				if (this == bitmapDownloaderTask) {
					// Stopping the animation spinner if available
					if(context!=null && layout!=null){
						ImageView v = (ImageView) context.findViewById(spinnerId);
						if(v!=null){
							v.clearAnimation();
							layout.removeView(v);
						}
					}
					imageView.clearAnimation();
					if(bitmap!=null){
						imageView.setImageBitmap(bitmap);
					}else{
						// Without a backup image, the placeholder stays in place after a failed
						// download.
						if(backupImage!=null)imageView.setImageDrawable(backupImage);
					}
				}
			}
		}
	}

}
