/*
 * Shows a map screen for the address passed in the "address" extra, under a title bar with a home
 * button, the title "Map" and a hidden Directions button. A MyLocation overlay is enabled and
 * added to the MapView in onResume, then disabled and removed in onPause. When the overlay reports
 * a location, its listener makes Directions visible. A click on Directions opens a maps URL from
 * the current position to the address.
 */
package com.ellavex.KingBoxing19717.contact;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

public class MapContact extends MapActivity {

	private MapView map = null;
	private TextView activityTitle = null;
	/**
	 * Created in composeMainLayout. onResume and onPause use it, and onPause also uses map.
	 */
	private MyLocation	myLocationOverlay = null;
	/**
	 * Set from the extra and sent, URI-encoded, as the directions destination.
	 */
	private String address = null;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		String activityTitleString = "";

		try {
			Bundle extras = getIntent().getExtras();
			activityTitleString = "Map";
			address = extras.getString("address");
		} catch (Exception e) {
			e.printStackTrace();

			finish();

			return;
		}

		// Must run before setText, since composeMainLayout creates activityTitle.
		composeMainLayout();

		activityTitle.setText(activityTitleString);
	}

	private void composeMainLayout()
	{
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		Drawable applicationBackground = AppInfo.getApplicationBackgroundDrawable();
			
		if(applicationBackground != null)
		{
			mainLayout.setBackgroundDrawable(applicationBackground);
		}
		
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);

		LinearLayout titleLayout = new LinearLayout(this);

		{
			Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
			
			if(navigationBackground != null)
			{
				titleLayout.setBackgroundDrawable(navigationBackground);
			}
		}
		
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);

		activityTitle = new TextView(this);

		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);

		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		activityTitle.setGravity(Gravity.CENTER);

		ImageButton mainButton = new ImageButton(this);
		mainButton.setBackgroundDrawable(null);
		mainButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));

		mainButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				startActivity(new Intent(MapContact.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));    
			}
		});
		
		final Button directionsButton = new Button(this);
		directionsButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		directionsButton.setText("Directions");
		// Starts GONE and is shown only by locationObtained, so a click happens only after the
		// overlay has reported a location.
		directionsButton.setVisibility(View.GONE);
		
		directionsButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The overlay gives coordinates in microdegrees, which are divided by 1E6. For
				// example, 40712800 becomes 40.7128. The address goes into daddr encoded as a query
				// value.
				String url = "http://maps.google.com/maps?t=m&saddr="+
				(myLocationOverlay.getMyLocation().getLatitudeE6() )/1E6+","+
				(myLocationOverlay.getMyLocation().getLongitudeE6())/1E6+"&daddr="+
				Uri.encode(address);
				Intent i = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(i);
			}
		});

		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		ImageView separator2 = new ImageView(this);
		separator2.setScaleType(ImageView.ScaleType.FIT_XY);
		separator2.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));

		titleLayout.addView(mainButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleLayout.addView(separator2);
		titleLayout.addView(directionsButton);
		
		titleFrameLayout.addView(titleLayout);
		
		// The MapView takes its API key from the map_api_key string resource.
		map = new MapView(this, getResources().getString(R.string.map_api_key));
		map.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1));
		// Being clickable lets the map take touch input for panning; the built-in controls add
		// zoom buttons.
		map.setClickable(true);
		map.setBuiltInZoomControls(true);
		myLocationOverlay = new MyLocation(this, map);
		myLocationOverlay.setOnMyLocationObtainedListener(new MyLocation.OnMyLocationObtained(){
			@Override
			public void locationObtained() {
				directionsButton.setVisibility(View.VISIBLE);
			}
		});

		mainLayout.addView(titleFrameLayout);
		mainLayout.addView(map);

		setContentView(mainLayout);
	}

	/**
	 * MapActivity requires this override; false reports that no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Adding on every resume and clearing on every pause keeps one copy of the overlay in the
		// list across cycles.
		myLocationOverlay.enableMyLocation();
		map.getOverlays().add(myLocationOverlay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		myLocationOverlay.disableMyLocation();
		// clear removes every overlay on the map, not only the location overlay.
		map.getOverlays().clear();
	}
}
