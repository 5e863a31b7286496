/*
 * Shows a scrolling list of events built from a JSON array passed in the launching Intent. Each
 * row shows an image, date, title, description, venue, location and a reminder button. onCreate
 * reads the extras, builds the title bar and list in code through composeMainLayout, attaches an
 * adapter over the events list, and then parseEventsList fills that list ordered by start date.
 * For every row, the adapter's getView either builds new views with composeCellLayout or reuses a
 * recycled row, storing them in shared view fields before filling in the event's text. Tapping a
 * row opens EventsDetailView, and tapping the button passes the event to CalendarManager.
 */
package com.ellavex.KingBoxing19717.events;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.EventItem;
import com.ellavex.KingBoxing19717.model.managers.CalendarManager;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListView extends Activity {
	/**
	 * Member variables
	 */
	private static int horizontalLayoutId = 10;
	/**
	 * Fixed view ids assigned with setId so a recycled row can find its children again through
	 * findViewById.
	 */
	private static int photoId = 100;
	private static int titleId = 200;
	private static int descriptionId = 300;
	private static int dateAndTimeId = 400;
	private static int venueId = 500;
	private static int locationId = 600;
	private static int alertButtonId = 700;
	/**
	 * Raw JSON array text taken from the "events" extra and parsed by parseEventsList.
	 */
	private String configFileContent;
	/**
	 * The adapter shares this list, so rows reflect whatever parseEventsList leaves in it, already
	 * sorted by start date.
	 */
	private ArrayList<EventItem> events = new ArrayList<EventItem>();
	private ArrayAdapter<EventItem> adapter = null;
	private ListView eventsListView = null;
	private CalendarManager cm = null;
	private ImageDownloader imageDownloader = null;
	private TextView activityTitle = null;
	private String activityTitleString = "";
	/**
	 * Added to a row position to form the reminder button's tag, and subtracted on click to
	 * recover the position: row 3 gets tag 5003, which maps back to 3.
	 */
	private final int positionShift = 5000;
	/**
	 * Per-row view fields are overwritten on every getView call, either by composeCellLayout or
	 * from a recycled row, so they describe only the row currently being bound.
	 */
	private FrameLayout cellFrameLayout = null;
	private LinearLayout horizontalLayout = null;
	private ImageView photo = null;
	private TextView dateAndTime = null;
	private TextView title = null;
	private TextView description = null;
	private TextView venue = null;
	private TextView location = null;
	/**
	 * Height in pixels for the title bar, from the "title_height" extra; it must be read before
	 * composeMainLayout uses it.
	 */
	private int titleHeight = 0;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		cm = new CalendarManager(this);
		
		try {
			// With no extras, getExtras returns null and the getString call throws, so the catch
			// below closes the screen and returns before any layout is built.
			Bundle extras = getIntent().getExtras();
			configFileContent = extras.getString("events");
			activityTitleString = extras.getString("title");
			titleHeight = extras.getInt("title_height");
		}
		catch(Exception e) {
			e.printStackTrace();
			finish();
			
			return;
		}
				
		imageDownloader = new ImageDownloader(this);
		
		// Must run before the next lines, because it creates activityTitle and eventsListView,
		// which they use.
		composeMainLayout();
		imageDownloader.setPlaceholder(Globals.getSpinner(this, AppInfo.cellBackgroundColor));
		
		activityTitle.setText(""+activityTitleString+" List");
		
		adapter = new ArrayAdapter<EventItem>(this, 0, events) {
			public View getView(int position, View convertView, ViewGroup parent) {
				EventItem ei = events.get(position);
				// A null convertView means there is no row to reuse, so composeCellLayout builds
				// one and sets the shared fields, including a button tag for this position.
				if (convertView == null) {
					composeCellLayout(position);	
				}
				else {
					// A reused row keeps its old children, so the shared fields are re-pointed at
					// them by their fixed ids before new text is bound.
					cellFrameLayout = (FrameLayout) convertView;
					horizontalLayout = (LinearLayout) convertView.findViewById(horizontalLayoutId);
					photo = (ImageView) convertView.findViewById(photoId);
					title = (TextView) convertView.findViewById(titleId);
					description = (TextView) convertView.findViewById(descriptionId);
					dateAndTime = (TextView) convertView.findViewById(dateAndTimeId);
					venue = (TextView) convertView.findViewById(venueId);
					location = (TextView) convertView.findViewById(locationId);
					// a recycled cell must point its reminder button at the new position
					convertView.findViewById(alertButtonId).setTag(position+positionShift);
				}
				
				title.setText(ei.name);
				description.setText(ei.description);				
				// Starts the rotating animation on the photo while the image downloads.
				Animation rotateAnimation = AnimationUtils.loadAnimation(EventsListView.this, R.anim.rotate_infinity);
				photo.startAnimation(rotateAnimation);	
				imageDownloader.download(ei.fullImagePath(), photo);
				dateAndTime.setText(ei.formatStartDate());
				venue.setText(ei.venue);
				location.setText(ei.location);
				
				// Either the newly built row or the recycled convertView, depending on which
				// branch ran.
				return cellFrameLayout;	
			}
		};
		
		eventsListView.setAdapter(adapter);
		eventsListView.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
		
		if (tableBackground != null) {
			eventsListView.setBackgroundDrawable(tableBackground);
		}
		else {
			eventsListView.setBackgroundColor(AppInfo.tableBackgroundColor);
		}
		
		// A cache color hint of 0 (transparent) keeps the background drawable visible while the
		// list scrolls.
		eventsListView.setCacheColorHint(0);
		
		eventsListView.setOnItemClickListener(new OnItemClickListener() {

			// Sends the tapped event's raw JSON and the screen title to the detail screen.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				startActivity(new Intent(EventsListView.this, EventsDetailView.class)
					.putExtra("event", events.get(position).jsonString)
					.putExtra("title", activityTitleString));
			}
		});

		// Runs after the adapter is attached; the adapter reads the same list object, so parsed
		// entries are the ones it shows.
		parseEventsList();
	}
	
	/**
	 * Populate the layout for a ListView cell
	 * @param position
	 */
	private void composeCellLayout(int position) {
		// Builds the row tree: a FrameLayout holding a horizontal layout with the 100-pixel-wide
		// photo, then a vertical stack of date, title, description, venue, location and the
		// right-aligned reminder button.
		cellFrameLayout = new FrameLayout(this);
		
		horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setId(horizontalLayoutId);
		Drawable cellBackground = AppInfo.getCellBackgroundDrawable();
		if (cellBackground != null) {
			horizontalLayout.setBackgroundDrawable(cellBackground);			
		}
		else {
			// Falls back to a plain color when no cell background drawable is configured.
			horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
		}
		
		photo = new ImageView(this);
		photo.setLayoutParams(new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT));
		photo.setId(photoId);
		horizontalLayout.addView(photo);
		
		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);

		// Add TextViews to the vertical layout
		dateAndTime = new TextView(this);
		dateAndTime.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		dateAndTime.setId(dateAndTimeId);
		dateAndTime.setTextColor(AppInfo.titleTextColor);
		
		title = new TextView(this);
		title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTextColor(AppInfo.titleTextColor);
		
		description = new TextView(this);
		description.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		description.setId(descriptionId);		
		description.setTextColor(AppInfo.titleTextColor);
		
		venue = new TextView(this);
		venue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		venue.setId(venueId);
		venue.setTextColor(AppInfo.titleTextColor);
		
		location = new TextView(this);
		location.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		location.setId(locationId);
		location.setTextColor(AppInfo.titleTextColor);
		
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.HORIZONTAL);
		alertLayout.setGravity(Gravity.RIGHT);

		Button alertButton = new Button(this);
		alertButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
		alertButton.setText("Remind Me");
		alertButton.setId(alertButtonId);
		// The tag carries the row position so one click listener works for any position; getView
		// rewrites it when the row is recycled.
		alertButton.setTag(position+positionShift);
		// A focusable button inside a ListView row would take focus from the row and block the
		// list's item clicks.
		alertButton.setFocusable(false);
		
		alertButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Converts the tag back to a list index: tag 5007 gives position 7.
				int position = Integer.parseInt(v.getTag().toString())-positionShift;
				
				if (position >= 0) {
					EventItem ei = events.get(position);
					
					cm.addEventToCalendar(ei);
				}
			}
		});
		
		alertLayout.addView(alertButton);
		
		verticalLayout.addView(dateAndTime);
		verticalLayout.addView(title);
		verticalLayout.addView(description);
		verticalLayout.addView(venue);
		verticalLayout.addView(location);
		verticalLayout.addView(alertLayout);
		horizontalLayout.addView(verticalLayout);
		
		cellFrameLayout.addView(horizontalLayout);
	}
	
	/**
	 * Parse the configuration file for the events
	 */
	private void parseEventsList() {
		try {
			// Sorts the parsed events by start date as they are added; on a JSONException the
			// stack trace is printed and the list is left as parsing left it.
			JSONArray eventsArray = new JSONArray(configFileContent);
			int i = 0;
			int n = eventsArray.length();
			
			// An empty array leaves the existing list untouched; only a non-empty one clears it
			// first.
			if (n > 0) {
				// clear existing items
				events.clear();
				
				for (i = 0; i < n; i++) {
					JSONObject obj = eventsArray.optJSONObject(i);
					EventItem ei = new EventItem();
					ei.eventFromJSONObject(obj);
					// Items without a start date are skipped, because the sort compares start
					// dates.
					if (ei.startDate == null) {
						continue;
					}
					
					// add in-order
					int j = 1;
					// Scans for the first stored event whose start is strictly after the new one;
					// equal dates therefore keep their input order. With starts [1, 3, 5] and a
					// new 4, j stops at 3 and the item is inserted at index 2.
					for (j = 1; j <= events.size(); j++) {
						EventItem ev = events.get(j-1);
						
						if (ev.startDate.after(ei.startDate)) {
							break;
						}
					}
					
					// If no later event exists, j ends at size + 1, so the item is appended at
					// index size.
					events.add(j-1, ei);
				}
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Compose the main layout
	 */
	private void composeMainLayout() {
		LinearLayout mainLayout = new LinearLayout(this);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		FrameLayout titleFrameLayout = new FrameLayout(this);
		
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
		LinearLayout titleLayout = new LinearLayout(this);
		Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
		
		if (navigationBackground != null) {
			// Only with a navigation background drawable does the title row get an explicit
			// titleHeight and weight; otherwise it keeps default layout params.
			titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, titleHeight, 1.0f));
			titleLayout.setBackgroundDrawable(navigationBackground);
		}
		
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		activityTitle = new TextView(this);
		
		activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
		activityTitle.setTextColor(AppInfo.navigationBarTextColor);
		// The title text takes the remaining width after the back button and separator, and is
		// centered within titleHeight.
		activityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, titleHeight, 1.0f));
		activityTitle.setGravity(Gravity.CENTER);
		
		Button backButton = new Button(this);
		backButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT));
		backButton.setText("Calendar");
		
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The "Calendar" button just closes this screen, returning to whatever activity
				// started it.
				finish();
			}
		});
		
		ImageView separator = new ImageView(this);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		separator.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
		
		titleLayout.addView(backButton);
		titleLayout.addView(separator);
		titleLayout.addView(activityTitle);
		titleFrameLayout.addView(titleLayout);
		
		// The list fills the space left under the title bar in the vertical main layout.
		eventsListView = new ListView(this);
		eventsListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		mainLayout.addView(titleFrameLayout);
		mainLayout.addView(eventsListView);
		
		setContentView(mainLayout);		
	}
}
