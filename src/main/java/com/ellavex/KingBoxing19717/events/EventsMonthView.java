/*
 * Shows a month calendar of events above (portrait) or beside (landscape) a list of the same
 * events, loaded from a JSON config file named in the launching intent. On first resume,
 * UpdateDataTask reads the intent extras and the file on a background thread, then parses the
 * current month's events into the shared events list. It then builds the whole view tree on the UI
 * thread through stabilizeInterface. Month buttons re-parse the stored JSON text for the new month
 * and rebuild only the calendar frame, while the list refreshes from the same events list. Each
 * row's "Remind Me" button hands its event to CalendarManager, and tapping a row or the List
 * button opens other screens with the event or the raw JSON as extras.
 */
package com.ellavex.KingBoxing19717.events;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.MainActivity;
import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.EventItem;
import com.ellavex.KingBoxing19717.model.managers.CalendarManager;
import com.ellavex.KingBoxing19717.model.managers.CalendarViewManager;
import com.ellavex.android.framework.utilities.ImageDownloader;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsMonthView extends Activity {
	/**
	 * Chooses between the stacked portrait layout and the side-by-side landscape layout in
	 * composeMainLayout and composeEventsListLayout; kept in step with the current configuration.
	 */
	private boolean isPortrait = true;
	private FrameLayout mainLayout = null;
	private TextView noEventsAlert = null;
	
	/**
	 * Events for the displayed month, kept sorted by start date; the adapter is built over this
	 * same list object, so it must be cleared and refilled in place rather than replaced.
	 */
	private ArrayList<EventItem> events = new ArrayList<EventItem>();
	/**
	 * Receives the same events as events, but in JSON order rather than sorted order.
	 */
	private ArrayList<EventItem> markedEvents = new ArrayList<EventItem>();
	// Offset added to the row position stored in the "Remind Me" button tag
	private final int positionShift = 5000;

	private ArrayAdapter<EventItem> adapter = null;
	private ListView eventsListView = null;
	private CalendarManager cm = null;
	/**
	 * Raw JSON array text read once in the background task; every month change re-parses it, and
	 * the List button forwards it unfiltered.
	 */
	private String configFileContent;
	
	private LinearLayout mainLinearLayout = null;
	private CalendarViewManager calendarViewManager  = null;
	private FrameLayout monthFrameLayout = null;
	private LinearLayout monthLayout = null;
	private ImageDownloader imageDownloader = null;
	
	private TextView activityTitle = null;
	
	private String configFileName = "";
	private String activityTitleString = "";
	
	/**
	 * Makes onResume start the loading task only once per activity instance.
	 */
	private boolean firstLaunch = true;
	
	private String module = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mainLayout = new FrameLayout(this);
		
		// Placeholder view that covers the screen in the table color until the real layout is
		// added on top of it.
		View loadingView = new View(this);
		loadingView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		loadingView.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		mainLayout.addView(loadingView);
		
		setContentView(mainLayout);
		
		// An orientation that is neither portrait nor landscape leaves isPortrait at its default
		// of true.
		int orientation = getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
		else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		}
		
		cm = new CalendarManager(this);
	}

	/**
	 * Builds the full interface and binds the list. It needs calendarViewManager and
	 * imageDownloader to exist, so it runs only after the loading task, and again on each
	 * configuration change.
	 */
	public void stabilizeInterface() {
		composeMainLayout();
		
		activityTitle.setText(activityTitleString);
		
		// Rows reuse the activity's shared cell fields: a new row fills them through
		// composeCellLayout, while a recycled row refills them by looking up the fixed child ids.
		adapter = new ArrayAdapter<EventItem>(this, 0, events) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				EventItem ei = events.get(position);
				
				if(convertView == null) {
					composeCellLayout(position);
				}
				else {
					cellFrameLayout = (FrameLayout)convertView;
					
					horizontalLayout = (LinearLayout)convertView.findViewById(horizontalLayoutId);
			    	
			    	photo = (ImageView)convertView.findViewById(photoId);
			    	title = (TextView)convertView.findViewById(titleId);
			    	description = (TextView)convertView.findViewById(descriptionId);
			    	dateAndTime = (TextView)convertView.findViewById(dateAndTimeId);
			    	venue = (TextView)convertView.findViewById(venueId);
			    	location = (TextView)convertView.findViewById(locationId);
			    	// A recycled row keeps the tag of the position it last showed, so the tag is
			    	// rewritten here so that "Remind Me" acts on the event now shown.
			    	convertView.findViewById(alertButtonId).setTag(position + positionShift);
				}
				
				title.setText(ei.name);
				description.setText(ei.description);
				
				// Starts a rotating animation on the photo before the download is requested for
				// that same view.
				photo.startAnimation(AnimationUtils.loadAnimation(EventsMonthView.this, R.anim.rotate_infinity));
				imageDownloader.download(ei.fullImagePath(), photo);
				
				dateAndTime.setText(ei.formatStartDate());
				
				venue.setText(ei.venue);
				location.setText(ei.location);
				
				return cellFrameLayout;
			}
		};
		
		eventsListView.setAdapter(adapter);
		eventsListView.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		// A table background drawable, when available, replaces the plain color set just above.
		Drawable tableBackground = AppInfo.getTableBackgroundDrawable();
		if(tableBackground != null)
			eventsListView.setBackgroundDrawable(tableBackground);
		else
			eventsListView.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		// A zero cache color hint keeps the list from painting a solid color behind rows while
		// scrolling over a custom background.
		eventsListView.setCacheColorHint(0);
		eventsListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				startActivity(new Intent(EventsMonthView.this, EventsDetailView.class)
				 .putExtra("event", events.get(position).jsonString)
				 .putExtra("title",activityTitleString));
			}
		});
		
		// The overlay message shows only when the parsed month has no events.
		if(events.size() < 1)
			noEventsAlert.setVisibility(View.VISIBLE);
		else
			noEventsAlert.setVisibility(View.GONE);
	}

	/**
	 * Records the new orientation and rebuilds the whole interface, so the calendar and list are
	 * re-laid out for the new shape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		}
		else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}
		
		stabilizeInterface();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as returning from the detail screen, keep the data already loaded.
		if(firstLaunch) {
			firstLaunch = false;
			UpdateDataTask task = new UpdateDataTask();
			task.execute();
		}
	}
	
	/**
	 * Builds the top bar in the order: menu button, separator, title, separator, List button. The
	 * title has weight 1 and takes the remaining width, while the buttons with weight 0 keep their
	 * natural size.
	 */
	private void composeActivityTitleBar(LinearLayout mainLayout) {
		FrameLayout titleFrameLayout = new FrameLayout(this);
		titleFrameLayout.setBackgroundColor(AppInfo.navigationBarBackgroundColor);
		
    	LinearLayout titleLayout = new LinearLayout(this);
    	Drawable navigationBackground = AppInfo.getNavigationBackgroundDrawable();
    	if(navigationBackground != null)
    		titleLayout.setBackgroundDrawable(navigationBackground);

    	titleLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	activityTitle = new TextView(this);
    	activityTitle.setTypeface(activityTitle.getTypeface(), Typeface.BOLD);
    	activityTitle.setTextColor(AppInfo.navigationBarTextColor);
    	activityTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
    	activityTitle.setGravity(Gravity.CENTER);
    	
    	ImageButton mainButton = new ImageButton(this);
    	mainButton.setBackgroundDrawable(null);
    	mainButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
    	mainButton.setImageDrawable(getResources().getDrawable(R.drawable.main_menu));
    	mainButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity
				// in the task instead of stacking a new copy on top.
				startActivity(new Intent(EventsMonthView.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			}
		});
    	
    	Button listButton = new Button(this);
    	listButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
    	listButton.setText("List");
    	listButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras carry the full unfiltered JSON text, not just this month's events,
				// plus the title bar's measured height at the moment of the click.
				startActivity(new Intent(EventsMonthView.this, EventsListView.class)
				   .putExtra("events", configFileContent)
				   .putExtra("title", activityTitleString)
				   .putExtra("title_height", activityTitle.getHeight())
				   .putExtra("module", module));
			}
		});
    	
    	ImageView separator = new ImageView(this);
    	separator.setScaleType(ImageView.ScaleType.FIT_XY);
    	// Separators are fixed at 2 pixels wide and stretched to the bar's height.
    	separator.setLayoutParams(new LayoutParams(2, LayoutParams.MATCH_PARENT));
    	separator.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
    	
    	ImageView separator2 = new ImageView(this);
    	separator2.setScaleType(ImageView.ScaleType.FIT_XY);
    	separator2.setLayoutParams(new LayoutParams(2, LayoutParams.MATCH_PARENT));
    	separator2.setImageDrawable(getResources().getDrawable(R.drawable.actionbar_compat_separator));
    	
    	titleLayout.addView(mainButton);
    	titleLayout.addView(separator);
    	titleLayout.addView(activityTitle);
    	
    	titleLayout.addView(separator2);
    	titleLayout.addView(listButton);

    	titleFrameLayout.addView(titleLayout);
    	
    	mainLayout.addView(titleFrameLayout);
	}
	
	
	/**
	 * Adds seven day headers, Sunday first, each with weight 1 so they split the row width
	 * equally.
	 */
	private void composeWeeksTitleLayout(LinearLayout monthLayout) {
		LinearLayout weeksLayout = new LinearLayout(this);
		weeksLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
		TextView sundayTitle = new TextView(this);
		sundayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	sundayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	sundayTitle.setGravity(Gravity.CENTER);
    	sundayTitle.setText("Sun");
    	
    	TextView mondayTitle = new TextView(this);
    	mondayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	mondayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	mondayTitle.setGravity(Gravity.CENTER);
    	mondayTitle.setText("Mon");
    	
    	TextView tuesdayTitle = new TextView(this);
    	tuesdayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	tuesdayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	tuesdayTitle.setGravity(Gravity.CENTER);
    	tuesdayTitle.setText("Tue");
    	
    	TextView wednesdayTitle = new TextView(this);
    	wednesdayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	wednesdayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	wednesdayTitle.setGravity(Gravity.CENTER);
    	wednesdayTitle.setText("Wed");
    	
    	TextView thursdayTitle = new TextView(this);
    	thursdayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	thursdayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	thursdayTitle.setGravity(Gravity.CENTER);
    	thursdayTitle.setText("Thu");
    	
    	TextView fridayTitle = new TextView(this);
    	fridayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	fridayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	fridayTitle.setGravity(Gravity.CENTER);
    	fridayTitle.setText("Fri");
    	
    	TextView saturdayTitle = new TextView(this);
    	saturdayTitle.setTextColor(AppInfo.navigationBarTextColor);
    	saturdayTitle.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	saturdayTitle.setGravity(Gravity.CENTER);
    	saturdayTitle.setText("Sat");
    	
    	weeksLayout.addView(sundayTitle);
    	weeksLayout.addView(mondayTitle);
    	weeksLayout.addView(tuesdayTitle);
    	weeksLayout.addView(wednesdayTitle);
    	weeksLayout.addView(thursdayTitle);
    	weeksLayout.addView(fridayTitle);
    	weeksLayout.addView(saturdayTitle);
    	
    	monthLayout.addView(weeksLayout);
	}
	
	/**
	 * Rebuilds the calendar for a new month. The previous grid is removed, events are re-parsed
	 * from the stored JSON, and a fresh grid is built from them.
	 */
	private void updateCalendar(int month) {
		// monthLayout is only set once updateMonthLayout has run, so this skips any call made
		// before the interface exists.
		if(monthLayout != null) {
			monthFrameLayout.removeAllViews();
			
			parseEventsList(month);
			
			updateMonthLayout(mainLinearLayout);
			
			if(events.size() < 1)
				noEventsAlert.setVisibility(View.VISIBLE);
			else
				noEventsAlert.setVisibility(View.GONE);
			
			// The adapter already points at the refilled events list, so a change notification is
			// enough to refresh the rows.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the row with the previous button, the month name and the next button, followed by the
	 * weekday headers. Each call replaces monthName with the new label.
	 */
	private void composeMonthTitleLayout(LinearLayout monthLayout) {
		LinearLayout monthTitleLayout = new LinearLayout(this);
		monthTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
    	
    	Button prevButton = new Button(this);
    	prevButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
    	prevButton.setText("<");
    	prevButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
    			movePreviousMonth();
			}
		});
    	
    	Button nextButton = new Button(this);
    	nextButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
    	nextButton.setText(">");
    	nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				moveNextMonth();
			}
		});
    	
    	monthName = new TextView(this);
    	monthName.setTypeface(monthName.getTypeface(), Typeface.BOLD);
    	monthName.setTextColor(AppInfo.navigationBarTextColor);
    	monthName.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
    	monthName.setGravity(Gravity.CENTER);
    	monthName.setText(calendarViewManager.getMonthString());
    	
    	monthTitleLayout.addView(prevButton);
    	monthTitleLayout.addView(monthName);
    	monthTitleLayout.addView(nextButton);
    	
    	monthLayout.addView(monthTitleLayout);
		
		composeWeeksTitleLayout(monthLayout);
	}
	
	/**
	 * Points at the month label of the latest grid, so later text updates reach the visible one.
	 */
	private TextView monthName = null;
	
	/**
	 * Creates a new month container each call and adds it to monthFrameLayout. Callers that
	 * rebuild must first empty the frame, as updateCalendar does, or grids would pile up.
	 */
	private void updateMonthLayout(LinearLayout mainLayout) {
		monthLayout = new LinearLayout(this);
		monthLayout.setOrientation(LinearLayout.VERTICAL);
		
		composeMonthTitleLayout(monthLayout);
		calendarViewManager.composeMonthDaysLayout(monthLayout, events, isPortrait);
		monthFrameLayout.addView(monthLayout);
		
		if(monthName != null)
			monthName.setText(calendarViewManager.getMonthString());
	}
	
	/**
	 * The gray frame is filled before it is attached, so the grid is present when the frame joins
	 * its parent.
	 */
	private void composeMonthLayout(LinearLayout mainLayout) {
    	monthFrameLayout = new FrameLayout(this);
    	monthFrameLayout.setBackgroundColor(Color.GRAY);

    	updateMonthLayout(mainLayout);
    	mainLayout.addView(monthFrameLayout);
	}
	
	/**
	 * The month index is read back from calendarViewManager after stepping, so the parse filter
	 * always matches the manager's current month and year.
	 */
	private void movePreviousMonth() {
		calendarViewManager.previousMonth();
		int month = calendarViewManager.getMonth();
		updateCalendar(month);
	}
	
	private void moveNextMonth() {
		calendarViewManager.nextMonth();
		int month = calendarViewManager.getMonth();
		updateCalendar(month);
	}
	
	/**
	 * Scratch fields shared by composeCellLayout and getView; they only hold the row being bound
	 * at that moment.
	 */
	private LinearLayout horizontalLayout = null;
	/**
	 * Fixed view ids let a recycled row find its children with findViewById; they must stay
	 * distinct from the other cell ids.
	 */
	private static int horizontalLayoutId = 10;
	
	private FrameLayout cellFrameLayout = null;
	
	/**
	 * Each call creates new layouts and adds them to the root FrameLayout on top of what is
	 * already there; the month grid and the list are built before being attached.
	 */
	private void composeMainLayout() {
		mainLinearLayout = new LinearLayout(this);
		mainLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mainLinearLayout.setBackgroundColor(AppInfo.tableBackgroundColor);
		
		composeActivityTitleBar(mainLinearLayout);
		
		if(isPortrait) {
			composeMonthLayout(mainLinearLayout);
			composeEventsListLayout(mainLinearLayout);
		}
		else {
			// In landscape the month frame and the list share one horizontal row under the title
			// bar.
			LinearLayout horizontalEventsLayout = new LinearLayout(this);
			horizontalEventsLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalEventsLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			
			composeMonthLayout(horizontalEventsLayout);
			composeEventsListLayout(horizontalEventsLayout);
			
			mainLinearLayout.addView(horizontalEventsLayout);
		}
		
		mainLayout.addView(mainLinearLayout);

		// Added after the main layout, so it draws on top of it, pinned to the bottom of the
		// screen.
		noEventsAlert = new TextView(this);
		noEventsAlert.setTextColor(AppInfo.titleTextColor);
		noEventsAlert.setText("No events for this month");
		noEventsAlert.setGravity(Gravity.CENTER_HORIZONTAL);
		noEventsAlert.setVisibility(View.GONE);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		noEventsAlert.setLayoutParams(params);
		mainLayout.addView(noEventsAlert);

    	setContentView(mainLayout);
	}
	/**
	 * In portrait the list fills the space left under the month grid; in landscape its weight of 1
	 * lets it share the row width with the grid.
	 */
	private void composeEventsListLayout(LinearLayout mainLayout) {
		eventsListView = new ListView(this);
		
		if(isPortrait)
			eventsListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		else
			eventsListView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
		
		mainLayout.addView(eventsListView);
	}

	private ImageView photo = null;
	private TextView dateAndTime = null;
	private TextView title = null;
	private TextView description = null;
	private TextView venue = null;
	private TextView location = null;
	
	/**
	 * Each id names one child of a row so getView can locate it in a recycled row.
	 */
	private static int photoId = 100;
	private static int titleId = 200;
	private static int descriptionId = 300;
	private static int dateAndTimeId = 400;
	private static int venueId = 500;
	
	private static int locationId = 600;
	private static int alertButtonId = 700;
	
	/**
	 * Builds one row: a 100-pixel photo on the left, then a vertical stack of date, title,
	 * description, venue, location and a right-aligned "Remind Me" button. The new views are left
	 * in the shared fields for getView to fill.
	 */
	private void composeCellLayout(final int position) {
		cellFrameLayout = new FrameLayout(this);
		
		horizontalLayout = new LinearLayout(this);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		horizontalLayout.setId(horizontalLayoutId);
		
		Drawable cellBackground = AppInfo.getCellBackgroundDrawable();   	
    	if(cellBackground != null)
    		horizontalLayout.setBackgroundDrawable(cellBackground);
    	else
    		horizontalLayout.setBackgroundDrawable(new ColorDrawable(AppInfo.cellBackgroundColor));
		
		photo = new ImageView(this);
		photo.setLayoutParams(new LayoutParams(100, LayoutParams.WRAP_CONTENT));
		photo.setId(photoId);
		
		horizontalLayout.addView(photo);
		
		LinearLayout verticalLayout = new LinearLayout(this);
		verticalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verticalLayout.setOrientation(LinearLayout.VERTICAL);
		
		dateAndTime = new TextView(this);
		dateAndTime.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		dateAndTime.setId(dateAndTimeId);
		dateAndTime.setTextColor(AppInfo.titleTextColor);
		
		title = new TextView(this);
		title.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		title.setId(titleId);
		title.setTextColor(AppInfo.titleTextColor);
		
		description = new TextView(this);
		description.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		description.setId(descriptionId);
		description.setTextColor(AppInfo.titleTextColor);
		
		venue = new TextView(this);
		venue.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		venue.setId(venueId);
		venue.setTextColor(AppInfo.titleTextColor);
		
		location = new TextView(this);
		location.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		location.setId(locationId);
		location.setTextColor(AppInfo.titleTextColor);
		
		LinearLayout alertLayout = new LinearLayout(this);
		alertLayout.setOrientation(LinearLayout.HORIZONTAL);
		alertLayout.setGravity(Gravity.RIGHT);
		
		Button alertButton = new Button(this);
		alertButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0));
		alertButton.setText("Remind Me");
		alertButton.setId(alertButtonId);
		// The tag stores position plus the shift, so for example row 3 gets tag 5003.
		alertButton.setTag(position + positionShift);
		// A focusable button inside a list row would take focus from the row, so this keeps the
		// row's item click working.
		alertButton.setFocusable(false);
		alertButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverses the tag encoding: tag 5003 gives position 3. Only non-negative results
				// index into events.
				int position = Integer.parseInt(v.getTag().toString()) - positionShift;
				if(position >= 0) {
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
	 * Fills events and markedEvents from configFileContent, keeping only events whose start date
	 * falls in the given month and the calendar manager's year. Events without a start date are
	 * skipped.
	 */
	private void parseEventsList(int month) {
		JSONObject obj;
		try {
			JSONArray array = new JSONArray(configFileContent);
			
			int i = 0;
			int n = array.length();
			// An empty array leaves both lists with their previous contents, since they are only
			// cleared when at least one element exists.
			if( n > 0) {
				events.clear();
				markedEvents.clear();
				for(; i < n; i++) {
					obj = array.optJSONObject(i);
					EventItem ei = new EventItem();
					ei.eventFromJSONObject(obj);
					if(ei.startDate == null)
						continue;
					
					// Find the sorted insertion point by start date
					int j = 1;
					int eventsSize = events.size();
					if(eventsSize > 0) {	
						EventItem ev;
						// Stops at the first event that starts strictly after the new one. For
						// start days [3, 5, 9] and a new 5, j goes 1, 2, 3 and stops at 9, so the
						// new event is inserted at index 2, after the equal one. If no event is
						// later, j ends at size + 1 and the event is appended.
						for(;j <= eventsSize; j++) {
							ev = events.get(j-1);
							if(ev.startDate.after(ei.startDate))
								break;
						}
					}
					// Only events in the requested zero-based Date month of the calendar's year are
					// kept. The others are parsed and then dropped.
					if (ei.startDate.getMonth() == month && ei.startDate.getYear() == calendarViewManager.getYear()) {
						// The insertion index was computed against the current events list, so
						// inserting here keeps the list sorted.
						events.add(j - 1, ei);
						markedEvents.add(ei);
					}
				}
			}
		} catch (JSONException e) {
			// Only the JSONArray constructor among the calls shown throws this exception, and it
			// does so before anything is cleared, so unparseable text leaves both lists unchanged.
			e.printStackTrace();
		}
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The views are built only after the data has been read and parsed.
	 */
	private class UpdateDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			// The progress dialog is attached to the root FrameLayout so it sits over the loading
			// placeholder while data loads.
			LinearLayout myProgressDialog = Globals.createProgressDialog(EventsMonthView.this, mainLayout, AppConstants.dataLoadingTitle, AppConstants.dataLoadingMessage);
			mainLayout.addView(myProgressDialog);
			Globals.showProgressDialog();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Resets the title first so it does not keep an old value if reading the extras fails.
			activityTitleString = "";
			
			try {
				Bundle extras = getIntent().getExtras();
		        configFileName = extras.getString("filename");
		        activityTitleString = extras.getString("title");
		        module = extras.getString("module");
			}
			catch(Exception e) {
				// Missing extras make the task return before the calendar manager, the file
				// content or the events are set up.
				e.printStackTrace();
				return null;
			}
			
			// Must be created before parseEventsList runs, because the parse filter reads its
			// year.
			calendarViewManager = new CalendarViewManager(EventsMonthView.this);
			calendarViewManager.initDate();
			
			// Stored for later month changes and the List button, not only for this first parse.
			configFileContent = Globals.readConfigFile(configFileName, module);
			
			// The first parse uses today's zero-based month from Date.
			Date d = new Date();
			parseEventsList(d.getMonth());
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Must exist before stabilizeInterface, because the adapter's getView calls it for
			// every row.
			imageDownloader = new ImageDownloader(EventsMonthView.this);
			
			imageDownloader.setPlaceholder(Globals.getSpinner(EventsMonthView.this, AppInfo.cellBackgroundColor));
			
			stabilizeInterface();
			
			
			// Hidden only after the interface has been built, so the dialog covers the whole
			// setup.
			Globals.hideProgressDialog();
		}
	}
}
