/*
 * Shows a paged grid of sound tiles, loaded from a JSON config, and plays a tile's sound when it
 * is tapped. onCreate shows only a background colour. The first onResume starts UpdateDataTask,
 * which reads the filename, title and module extras off the UI thread and parses the config into
 * soundboardItem; its onPostExecute builds the title bar and pages. getDimensions and fillPages
 * split the sounds into SoundboardPage lists, and the FlingGallery adapter builds each page's view
 * from them on demand. All tiles play through the single shared mp field, which onPause stops and
 * releases.
 */
package com.ellavex.KingBoxing19717.soundboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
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
import com.ellavex.KingBoxing19717.model.items.SoundItem;
import com.ellavex.KingBoxing19717.model.items.SoundboardItem;
import com.ellavex.KingBoxing19717.model.items.SoundboardPage;
import com.ellavex.android.framework.utilities.ImageDownloader;
import com.ellavex.android.framework.views.FlingGallery;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The content view is set twice: a plain background in onCreate, then the full layout once loading
 * ends.
 */
public class Soundboard extends Activity {

	/**
	 * Root view given to setContentView. It holds the background, then the progress dialog added
	 * by the task, then mainLinearLayout on top.
	 */
	private FrameLayout
		mainLayout = null;
	
	private LinearLayout
		mainLinearLayout = null;
	
	private TextView
		activityTitle = null;
	
	/**
	 * The first three are filled from the intent extras in doInBackground. configFileContent keeps
	 * the raw config text that was parsed.
	 */
	private String
		activityTitleString = "",
		configFileName = "",
		module = "",
		configFileContent;
	
	/**
	 * getDimensions sets these before any page is filled. Because pageSize defaults to 1 and
	 * getDimensions never sets it to 0, the page-count divisions cannot divide by zero.
	 */
	private int
		pageSize = 1,
		inRow = 1,
		inColumn = 1;
	
	/**
	 * Holds only the most recent player. It is replaced on each tap and released in onPause.
	 */
	private MediaPlayer
		mp = null;
	
	/**
	 * firstIndex is the page the gallery selects at start and keeps its initial 0 here.
	 * currentIndex follows the gallery through onItemChange and decides which picker dot is red.
	 */
	private int
		firstIndex = 0,
		currentIndex = 0;
	
	/**
	 * Created only when there is more than one page. Each page adds a dot then a spacer, so the
	 * dot for page p is child 2p.
	 */
	private LinearLayout
		horizontalPicker = null;
	private FlingGallery 
		flingGallery = null;
	
	/**
	 * One entry per page, in page order. The adapter is backed by this same list, so fillPages
	 * must finish before the adapter is created.
	 */
	private ArrayList<SoundboardPage>
		pages = new ArrayList<SoundboardPage>();
	
	private ArrayAdapter<SoundboardPage>
		adapter = null;
	
	/**
	 * Set by getSoundboard on the background thread, then read by the layout code and by the tap
	 * threads.
	 */
	private SoundboardItem
		soundboardItem = null;
	
	/**
	 * Starts true for each new instance. It gates both the background setup in onCreate and the
	 * one-time load in onResume.
	 */
	private boolean
		firstLaunch = true;
	
	private ImageDownloader 
		imageDownloader = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        
		super.onCreate(savedInstanceState);
        
		// On a new instance firstLaunch is still true here, so a bare background shows until the
		// loaded layout replaces it.
		if (firstLaunch) {

			mainLayout = new FrameLayout(this);
	        
			View background = new View(this);
			background.setLayoutParams(new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			background.setBackgroundColor(AppInfo.tableBackgroundColor);
			mainLayout.addView(background);
			
			setContentView(mainLayout);
		}
    }
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Stops and releases any sound still playing when the activity leaves the foreground; a
		// tap makes a new player.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Loading runs only while firstLaunch is true. Starting it clears the flag, so later resumes
		// keep the built layout instead of reloading.
		if (firstLaunch) {
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
	}

	/**
	 * Must run on the UI thread after soundboardItem is parsed, because composePages reads it. The
	 * title bar holds the main-menu button, a 2px separator, and the title, whose weight 1 gives
	 * it the remaining width. The pages go below the title bar, and the same mainLayout is set as
	 * content again at the end.
	 */
	private void composeMainLayout() {
		// main layout
		mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		// title frame layout
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		// title layout
		LinearLayout titleLayout = new LinearLayout(this);
		
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		if (navigationBackground != null) {
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
 
		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.MATCH_PARENT,
		        LinearLayout.LayoutParams.MATCH_PARENT, 1F));
		activityTitle.setGravity(Gravity.CENTER);
 
		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT, 0F));

		mainButton.setImageDrawable(getResources().getDrawable(
		        R.drawable.main_menu));
		mainButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the
				// activities above it, this one included, are finished rather than a new copy
				// being stacked.
				startActivity(new Intent(Soundboard.this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		shareButton.setLayoutParams(new LinearLayout.LayoutParams(
		        LinearLayout.LayoutParams.WRAP_CONTENT,
		        LinearLayout.LayoutParams.WRAP_CONTENT, 0F));

		shareButton.setImageDrawable(getResources().getDrawable(
		        R.drawable.share));

		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT));
		separator
		        .setImageDrawable(getResources().getDrawable(
		                R.drawable.actionbar_compat_separator));
		
		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2,
				LayoutParams.MATCH_PARENT));
		separator2
		        .setImageDrawable(getResources().getDrawable(
		                R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);

		imageDownloader = new ImageDownloader(this);

		mainLinearLayout.addView(titleFrameLayout);
		
        // The spinner bitmap becomes the downloader's placeholder before any page is composed.
        Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.spinner_white_48);
        imageDownloader.setPlaceholder(b);

		composePages(mainLinearLayout);
		
		mainLayout.addView(mainLinearLayout);
		
		setContentView(mainLayout);

	}
	
	private int getListSize() {
		
		int listSize = soundboardItem.sounds.size();
		
		return listSize;
	}
	
	/**
	 * When both counts are nonzero, pageSize is their product. When one is zero, pageSize is the
	 * other: rows 4 and columns 0 give 4, and both zero give 1. inRow and inColumn keep their
	 * configured values, so the fallback changes only how sounds are split into pages.
	 */
	private void getDimensions(int listSize) {
		
		inRow = soundboardItem.soundsInRow;
		inColumn = soundboardItem.soundsInColumn;
		
		if (inRow == 0 || inColumn == 0) {
			int maxDimension =  Math.max(inRow, inColumn);
			
			if (maxDimension > 0) {
				pageSize = maxDimension;
			} else {
				pageSize = 1;
			}
		} else {
			pageSize = inRow * inColumn;
		}
	}
	
	private void fillPages(int listSize) {
		
		// One page per pageSize of sounds, the last one possibly short. For example, 10 sounds
		// with pageSize 4 give 3 pages and 8 sounds 2. The picker at composePages uses the same
		// formula, so the two must change together.
		int pagesCount = (listSize + pageSize - 1) / pageSize;
		
		pages.clear();
		for (int i = 0; i < pagesCount; i++) {
			fillPage(i);
		}
	}
	
	/**
	 * Builds one tile from nested frames: a padded outer frame that takes an equal share of the
	 * row, a black frame whose 2px padding shows as a border, and a light grey inner frame holding
	 * the image above the name. The Button is added last, so it lies on top and takes taps across
	 * the whole tile. If the page has no element at currentElement, only the empty padded frame is
	 * returned, and it still takes its share of the row.
	 */
	private FrameLayout composeElement(int currentPage, int currentElement) {
		
		FrameLayout flOuter = new FrameLayout(this);
		flOuter.setPadding(10, 10, 10, 10);
		LinearLayout.LayoutParams fragmentLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		fragmentLP.weight = 1;
		flOuter.setLayoutParams(fragmentLP);
		
		SoundboardPage pageItem = pages.get(currentPage);
		if (pageItem.sounds.size() > currentElement) {
		
			FrameLayout fl = new FrameLayout(this);
			
			fl.setPadding(2, 2, 2, 2);
			LinearLayout.LayoutParams fragment2LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			fragment2LP.weight = 1;
			fl.setLayoutParams(fragment2LP);
			fl.setBackgroundColor(Color.BLACK);
			
			FrameLayout flInner = new FrameLayout(this); 
			LinearLayout.LayoutParams fragment3LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			flInner.setLayoutParams(fragment3LP);
			flInner.setBackgroundColor(Color.argb(240, 240, 240, 240));
			
			SoundItem si = pageItem.sounds.get(currentElement);

			LinearLayout innerVertical = new LinearLayout(this);
			LinearLayout.LayoutParams innerVerticalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			innerVertical.setLayoutParams(innerVerticalLayoutParams);
			innerVertical.setOrientation(LinearLayout.VERTICAL);
			
			Button b = new Button(this);
			LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			b.setLayoutParams(buttonLP);
			b.setBackgroundDrawable(null);
			// The tag holds the sound id, and the click handler finds the SoundItem again by that
			// id among all sounds.
			b.setTag(si.id);
			b.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					final Button but = (Button)v;
					
					// Playback runs on a new thread because MediaPlayer.create prepares the player
					// synchronously, which would otherwise block the UI thread.
					new Thread() {

						@Override
						public void run() {
							
							// Linear search over every sound. If two sounds share an id, the first
							// one in the list is played.
							int index = Integer.valueOf(but.getTag().toString());
							SoundItem foundItem = null;
							ArrayList<SoundItem> array = soundboardItem.sounds;
							int n = array.size();
							for (int i = 0; i < n; i++) {
								SoundItem si = soundboardItem.sounds.get(i);
								
								if (si.id == index) {
									foundItem = si;
									break;
								}
							}

							if (foundItem != null) {
								
								// Stop and release the current player before creating a new one, so
								// that only the latest sound plays.
								if (mp != null) {
									mp.stop();
									mp.release();
								}

								// MediaPlayer.create returns null when the player cannot be
								// created or prepared, so start is called only on success.
								mp = MediaPlayer.create(Soundboard.this, Uri.parse(foundItem.soundPath));
								if (mp != null) {
									mp.start();
								}
							}
						}
						
					}.start();
					
				}
			});

			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageViewLayoutParams.weight = 1;
			iv.setLayoutParams(imageViewLayoutParams);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setImageDrawable(si.image);
			
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewLayoutParams.weight = 1;
			tv.setLayoutParams(textViewLayoutParams);
			tv.setBackgroundDrawable(null);
			// The name sits at the bottom centre of its half of the tile, below the image.
			tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			tv.setPadding(10, 10, 10, 10);
			tv.setText(si.name);
			tv.setTextColor(AppInfo.titleTextColor);
			
			innerVertical.addView(iv);
			innerVertical.addView(tv);
			
			flInner.addView(innerVertical);
			
			fl.addView(flInner);
			fl.addView(b);
			
			flOuter.addView(fl);
		}
		
		return flOuter;
	}
	
	/**
	 * The index here is relative to the page and has no page offset: with inColumn 3, row 1 and
	 * column 2 it is 5. It is checked against the full sound count, and composeElement then checks
	 * it against the page's own size.
	 */
	private LinearLayout composeRow(int currentPage, int currentRow) {
		
		LinearLayout rowLayout = new LinearLayout(this);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		
		rowLayout.setLayoutParams(layoutParams);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		int listSize = getListSize();
		
		for (int currentColumn = 0; currentColumn < inColumn; currentColumn++) {
			
			int index = inColumn * currentRow + currentColumn;
			
			if (index < listSize) {

				FrameLayout newElement = composeElement(currentPage, index);
				rowLayout.addView(newElement);
			}
		}
		
		return rowLayout;
	}
	
	/**
	 * Rows each get weight 1, so they share the page height equally. getView calls this for every
	 * request and ignores convertView, so each page's views are built anew every time.
	 */
	private LinearLayout createPage(int position) {
		
		LinearLayout vertical = new LinearLayout(this);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		
		vertical.setLayoutParams(layoutParams);
        vertical.setOrientation(LinearLayout.VERTICAL);
		
		for (int currentRow = 0; currentRow < inRow; currentRow++) {
			
			LinearLayout rowLayout = composeRow(position, currentRow);
			vertical.addView(rowLayout);
		}
		
		return vertical;
	}
	
	/**
	 * Appends to pages, so fillPages must call it for pages 0, 1, 2 in order after clearing the
	 * list. It uses the inRow, inColumn and pageSize values left by getDimensions.
	 */
	private void fillPage(int page) {
		
		SoundboardPage sp = new SoundboardPage();

		for (int currentRow = 0; currentRow < inRow; currentRow++) {
			
			int listSize = getListSize();
			
			for (int currentColumn = 0; currentColumn < inColumn; currentColumn++) {
				
				// The index counts pageSize sounds for each earlier page, then inColumn per
				// earlier row, then the column. With a 3x3 grid (pageSize 9), page 1, row 2,
				// column 1 gives 9 + 6 + 1 = 16. Indices past the list are skipped, so the last page may
				// hold fewer sounds.
				int index = pageSize * page + inColumn * currentRow + currentColumn;
				
				if (index < listSize) {
					sp.sounds.add(soundboardItem.sounds.get(index));
				}
			}
		}
		
		pages.add(sp);
	}
	
	/**
	 * The gallery's weight of 1 gives it all the height left below the title bar. With no sounds,
	 * pages stays empty, so no adapter or listener is set and an empty gallery is added.
	 */
	private void composePages(LinearLayout mainLinearLayout) {

		flingGallery = new FlingGallery(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1F;
		
		flingGallery.setLayoutParams(params);
		int listSize = getListSize();
		
		getDimensionsAndFillPages(listSize);
		
		if (pages.size() > 0) {
			
			// The resource id 0 is never used to inflate anything, because getView is overridden
			// to build each page itself.
			adapter = new ArrayAdapter<SoundboardPage>(this, 0, pages){
		                 
		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		        	
					LinearLayout vertical = createPage(position);
					return vertical;
					
				}
				
			};
			
			flingGallery.setAdapter(adapter);
			flingGallery.setOnItemChangedListener(new FlingGallery.OnItemChangedListener() {
						
				@Override
				public void onItemChange(int pos) {
							
					currentIndex = pos;

					int count = horizontalPicker.getChildCount();
					if (currentIndex < count) {
						
						// picker children alternate between page dots and spacers
						for (int i = 0; i < count; i+=2) {
							
							View v = horizontalPicker.getChildAt(i);
							// Only even children are dots, so page pos maps to child 2*pos. For
							// page 2, child 4 turns red and the other dots turn blue.
							if (i == currentIndex*2) {
								v.setBackgroundColor(Color.RED);
							} else {
								v.setBackgroundColor(Color.BLUE);
							}
						}
					}
				}
			});

			flingGallery.setSelection(firstIndex);
		}
		
		mainLinearLayout.addView(flingGallery);
		// This uses the same formula as fillPages, so the picker's dot count matches the gallery's
		// page count.
		int pagesCount =  (listSize + pageSize - 1) / pageSize;
		
		if (pagesCount > 1) {
			horizontalPicker = new LinearLayout(Soundboard.this);
			horizontalPicker.setOrientation(LinearLayout.HORIZONTAL);
			horizontalPicker.setGravity(Gravity.CENTER);
			horizontalPicker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1F));

			for (int i = 0; i < pagesCount; i++) {
				
				View v = new View(Soundboard.this);
				v.setLayoutParams(new LinearLayout.LayoutParams(8,8));
				
				if (i == currentIndex*2) {
					v.setBackgroundColor(Color.RED);
				} else {
					v.setBackgroundColor(Color.BLUE);
				}
				
				View v2 = new View(Soundboard.this);
				v2.setLayoutParams(new LinearLayout.LayoutParams(4,4));
				horizontalPicker.addView(v);
				horizontalPicker.addView(v2);
			}
			
			if (horizontalPicker.getChildCount() > 0) {
				mainLinearLayout.addView(horizontalPicker);
			}
		}
	}
	
	/**
	 * Dimensions must come first, because fillPages divides by pageSize and indexes with inRow and
	 * inColumn.
	 */
	private void getDimensionsAndFillPages(int listSize) {

		getDimensions(listSize);
		fillPages(listSize);
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread.
	 * The order is: show the progress dialog, load and parse the config, build the layout, then
	 * hide the dialog.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> { 
		
		@Override
		protected void onPreExecute() {

	        LinearLayout myProgressDialog = Globals.createProgressDialog(Soundboard.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			
			module = null;
			
            try {
                // If the intent has no extras, getExtras returns null. The resulting exception
                // lands in the catch, which finishes the activity before any config is read.
                Bundle extras = getIntent().getExtras();
                configFileName = extras.getString("filename");
                activityTitleString = extras.getString("title");
                module = extras.getString("module");

            } catch(Exception e) {
            	e.printStackTrace();
            	finish();

            	return null;
            }

            // File reading and JSON parsing run here, off the UI thread.
            getSoundboard(configFileName, module);
            return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
			composeMainLayout();
	
			// The title can only be set after composeMainLayout, because that is where
			// activityTitle is created.
			activityTitle.setText(activityTitleString);
			
			Globals.hideProgressDialog();
		}
	}
		
	/**
	 * Reads the config text through Globals and parses it into a new SoundboardItem. If the text
	 * is not valid JSON, the JSONObject constructor throws before soundboardItem is assigned, and
	 * the exception is only printed.
	 */
	private void getSoundboard(String filename, String module) {
		
		configFileContent = Globals.readConfigFile(filename, module);
		
        try {

            JSONObject jsonObj = new JSONObject(configFileContent);
            
            soundboardItem = new SoundboardItem();
            
            soundboardItem.soundboardFromJSON(jsonObj);
        } 		
        catch (JSONException e) {

            e.printStackTrace();
        }
        
	}
}
