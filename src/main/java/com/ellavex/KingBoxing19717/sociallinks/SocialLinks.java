/*
 * Shows a grid of social network links read from a JSON config file; each tile has a downloaded
 * image and a name, and tapping a tile opens its link. onCreate shows only a plain background. On
 * the first resume, UpdateDataTask shows a progress dialog, then reads the file name, title and
 * module from the launching intent and parses the file into socialLinks off the UI thread. Back on
 * the UI thread it builds the title bar and grid, binds an adapter over that same list and hides
 * the dialog. imageDownloader, activityTitle and socialLinksGridView stay null until onPostExecute
 * creates them, so nothing may use them earlier.
 */
package com.ellavex.KingBoxing19717.sociallinks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.SocialLink;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLinks extends Activity {

	/**
	 * View ids given to each tile's image and title so a recycled tile can find them again with
	 * findViewById; the two values must differ.
	 */
	private static final int imageId = 200;
	private static final int titleId = 300;

	private FrameLayout mainLayout = null;
	private String configFileContent;
	private ArrayList<SocialLink> socialLinks = new ArrayList<SocialLink>();
	private ArrayAdapter<SocialLink> adapter = null;
	public GridView socialLinksGridView = null;
	private ImageDownloader imageDownloader = null;
	private TextView activityTitle = null;
	private String activityTitleString = "";
	private String configFileName = "";
	private String module = null;
	/**
	 * Instance field, so a new instance of the activity starts at true and loads again, while a
	 * resume of the same instance keeps its grid.
	 */
	private boolean firstLaunch = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		/*
		 * On cree automatiquement un layout generique de chargement.
		 */
		super.onCreate(savedInstanceState);

		// Stays the root view for the whole life of the activity; the progress dialog and the
		// final layout are later stacked into it above this loading view.
		mainLayout = new FrameLayout(this);
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);

		mainLayout.addView(loadingView);
		setContentView(mainLayout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstLaunch) {
			firstLaunch = false;
			// Si le setContent a deja ete fait une premiere fois, on ne relance
			// pas la tache de remplissage
			// pour eviter que les listes s'empilent
			final UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
	}

	/**
	 * Builds a vertical layout of a title bar (home button, separator, title) above a 4-column
	 * grid and stacks it into mainLayout. It must run on the UI thread, before activityTitle or
	 * socialLinksGridView is used, which is why onPostExecute calls it first.
	 */
	private void composeMainLayout() {
		LinearLayout mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);

		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo
				.getNavigationBackgroundDrawable();
		// The drawable is applied only when AppInfo supplies one; otherwise the frame's plain
		// navigation colour shows through.
		if(navigationBackground != null){
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);
		activityTitle.setTypeface(activityTitle.getTypeface(),
				android.graphics.Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// Weight 1 against weight 0 on the button lets the title take all the width the button
		// leaves over.
		LayoutParams actvityTitleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		activityTitle.setLayoutParams(actvityTitleParams);
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		int paramWrap = LinearLayout.LayoutParams.WRAP_CONTENT;
		LayoutParams wrapParams = new LinearLayout.LayoutParams(paramWrap,
				paramWrap, 0f);
		mainButton.setLayoutParams(wrapParams);
		Drawable mainButtonDrawable = getResources().getDrawable(
				R.drawable.main_menu);
		mainButton.setImageDrawable(mainButtonDrawable);
		// With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in the task, the activities
		// above it, this one included, are finished instead of a new copy being stacked on top.
		mainButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On fait revenir a l'activite principale
				startActivity(new Intent(SocialLinks.this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});

		ImageButton shareButton = new ImageButton(this);
		shareButton.setBackgroundDrawable(null);
		paramWrap = LinearLayout.LayoutParams.WRAP_CONTENT;
		wrapParams = new LinearLayout.LayoutParams(paramWrap, paramWrap, 0f);
		shareButton.setLayoutParams(wrapParams);
		Drawable shareButtonDrawable = getResources().getDrawable(
				R.drawable.share);
		shareButton.setImageDrawable(shareButtonDrawable);

		ImageView separator = new ImageView(this);
		separator.setScaleType(ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(
				2, LayoutParams.MATCH_PARENT));
		separator.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_compat_separator));

		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(
				2, LayoutParams.MATCH_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(
				R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);

		socialLinksGridView = new GridView(this);

		// GridView Layout
		LinearLayout.LayoutParams gridViewParams;
		gridViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		socialLinksGridView.setLayoutParams(gridViewParams);
		// Four fixed columns with STRETCH_COLUMN_WIDTH: the columns grow past the 70dp width set
		// below to fill the row.
		socialLinksGridView.setNumColumns(4);
		socialLinksGridView
				.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		socialLinksGridView.setGravity(Gravity.CENTER);

		// Compute scale
		final float scale = getResources().getDisplayMetrics().density;
		// Converts dp to pixels with rounding: at density 2.0, 10*2+0.5 = 20.5 gives 20 px and
		// 70*2+0.5 = 140.5 gives 140 px; at density 1.5 they give 15 and 105 px.
		int dpSpacing = (int) (10 * scale + 0.5f);
		int dpColumnsWidth = (int) (70 * scale + 0.5f);
		socialLinksGridView.setVerticalSpacing(dpSpacing);
		socialLinksGridView.setHorizontalSpacing(dpSpacing);
		socialLinksGridView.setColumnWidth(dpColumnsWidth);
		socialLinksGridView.setFadingEdgeLength(0);
		socialLinksGridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// On rassemble les differents layouts
		titleFrameLayout.addView(titleLayout);
		mainLinearLayout.addView(titleFrameLayout);
		mainLinearLayout.addView(socialLinksGridView);
		// Added on top of the loading view inside the same FrameLayout; calling setContentView
		// again on mainLayout keeps the same root.
		mainLayout.addView(mainLinearLayout);
		setContentView(mainLayout);
	}

	/**
	 * Runs on the background thread. It expects the file to hold a JSON array of link objects. An
	 * empty array leaves socialLinks as it was, while a non-empty one replaces its contents.
	 * Entries without a link are dropped, so grid positions map one to one onto list indices. A
	 * malformed array throws in the JSONArray constructor, which is logged, and the list is left
	 * unchanged.
	 */
	private void getSocialLinks(String filename, String module) {
		// On recupere les reseaux sociaux
		configFileContent = Globals.readConfigFile(filename, module);

		// On analyse les reseaux sociaux
		try {
			JSONArray infoArray = new JSONArray(configFileContent);
			int infoArrayLength = infoArray.length();
			if (infoArrayLength > 0) {
				if (socialLinks.size() > 0) {
					socialLinks.clear();
				}
				for (int index = 0; index < infoArrayLength; ++index) {
					JSONObject socialLinkObject = infoArray.optJSONObject(index);
					SocialLink sl = new SocialLink();
					sl.socialLinkFromJSONObject(socialLinkObject);
					// This filter is what lets the click listener index socialLinks by grid
					// position without gaps.
					if(sl.link != null && sl.link.length()>0){
						socialLinks.add(sl);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The three AsyncTask steps run in order: onPreExecute and onPostExecute on the UI thread,
	 * doInBackground in between on a worker thread.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// The dialog view is placed over the loading view before the background work starts;
			// it is hidden only at the end of onPostExecute.
			LinearLayout myProgressDialog = Globals.createProgressDialog(
					SocialLinks.this, mainLayout,
					AppConstants.dataLoadingTitle,
					AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}

		@Override
		protected Void doInBackground(Void... arg) {
			// Reset first, so that if reading the extras fails, the title falls back to empty.
			activityTitleString = "";
			try {
				Bundle extras = getIntent().getExtras();
				configFileName = extras.getString("filename");
				activityTitleString = extras.getString("title");
				module = extras.getString("module");
			} catch (Exception e) {
				e.printStackTrace();
				// If the intent has no extras, the NullPointerException lands here and parsing is
				// skipped. onPostExecute still runs and shows an empty grid.
				return null;
			}

			getSocialLinks(configFileName, module);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Created here because getView calls download on it as soon as the adapter is set.
			imageDownloader = new ImageDownloader(SocialLinks.this);
			composeMainLayout();
			
			Bitmap placeholder = BitmapFactory.decodeResource(getResources(),
					R.drawable.spinner_white_48);
			imageDownloader.setPlaceholder(placeholder);

			// On renseigne le nom de la page
			activityTitle.setText(activityTitleString);
			
			/*
			 * On remplit la gridView
			 */
			adapter = new ArrayAdapter<SocialLink>(SocialLinks.this, 0, socialLinks) {
				@Override
				public View getView(final int position, View convertView,
						ViewGroup parent) {
					LinearLayout ll = new LinearLayout(SocialLinks.this);
					ll.setGravity(Gravity.CENTER);
					ll.setOrientation(LinearLayout.VERTICAL);
					ImageView imageView;
					TextView tv;

					// Getting the scale
					final float scale = getResources().getDisplayMetrics().density;
					// 5dp of padding, e.g. 10 px at density 2.0. It only reaches new tiles; a
					// recycled tile keeps the padding it was given when it was first built.
					int dpPadding = (int) (5 * scale + 0.5f);
					ll.setPadding(dpPadding, dpPadding, dpPadding, dpPadding);

					// A new tile gets its child ids set here so that, once recycled, the else
					// branch can look them up.
					if (convertView == null) { // if it's not recycled,
						// initialize some
						// attributes
						// this is a new view, so create the image view
						imageView = new ImageView(SocialLinks.this);
						imageView.setId(imageId);
						imageView.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT, 2));
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						
						tv = new TextView(SocialLinks.this);
						LayoutParams tvParams = new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 4f);
						tv.setLayoutParams(tvParams);
						tv.setGravity(Gravity.CENTER);
						tv.setTextColor(AppInfo.titleTextColor);
						tv.setMaxLines(2);
						tv.setId(titleId);

						ll.addView(imageView);
						ll.addView(tv);

					} else { // it is recycled,
						ll = (LinearLayout) convertView;
						imageView = (ImageView) convertView
								.findViewById(imageId);
						tv = (TextView) convertView
								.findViewById(titleId);
					}

					// download the image
					if (position < socialLinks.size()) {
						SocialLink sl = socialLinks.get(position);
						if (imageView != null) {
							// Starts the spinning animation before the download, so the
							// placeholder set in onPostExecute rotates while the image loads.
							imageView.startAnimation(AnimationUtils.loadAnimation(
									SocialLinks.this, R.anim.rotate_infinity));

							imageDownloader.download(sl.fullImagePath(), imageView);
						}
						if (tv != null) {
							tv.setText(sl.socialName);
						}
					}

					return ll;
				}
			};
			socialLinksGridView.setAdapter(adapter);
			
			// Adding a click listener
			socialLinksGridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Positions match list indices because getSocialLinks kept only entries with a
					// link. ACTION_VIEW with the parsed URI lets the system choose an app, e.g. a
					// browser for an http link.
					SocialLink sl = socialLinks.get(position);
					if (sl.link != null && sl.link.length() > 0) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(sl.link)));
					}
				}
			});
			
			// Hidden only after the layout, adapter and listener are in place, so the grid appears
			// already filled.
			Globals.hideProgressDialog();
		}
	}
}
