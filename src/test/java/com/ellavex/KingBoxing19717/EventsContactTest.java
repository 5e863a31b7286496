/*
 * Drives the events and contact screens end to end: each test writes or reuses a cached JSON
 * config, opens a screen from the launcher built in setUp, then inspects the view tree and the
 * intents the screen starts. event() and day() build the config entries, markedDays() reads which
 * grid days carry the event mark, and calendarAt() pins a CalendarViewManager to a chosen day so
 * month steps and grid layout can be checked without the screen. The contact and map tests feed
 * GPS locations through the shadow LocationManager and idle the main looper so the map's callbacks
 * run before overlays and the Directions intent are checked.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellavex.KingBoxing19717.contact.MapContact;
import com.ellavex.KingBoxing19717.contact.MyLocation;
import com.ellavex.KingBoxing19717.events.EventsDetailView;
import com.ellavex.KingBoxing19717.events.EventsListView;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.EventItem;
import com.ellavex.KingBoxing19717.model.managers.CalendarManager;
import com.ellavex.KingBoxing19717.model.managers.CalendarViewManager;
import com.facebook.android.SessionEvents;
import com.google.android.maps.MapView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 12 and 13: the events calendar and the contact with its map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsContactTest {

	MainActivity main;

	/**
	 * Every test starts from a freshly set up host and a launched main activity, so a config file
	 * written early in a test is the one read when that test opens its screen.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	/**
	 * Builds one event as the JSON object the events screen parses, with the end always two hours
	 * after the start: a start at 19:00 gives an EndDate of 21:00 the same day, both formatted to
	 * the second. name is pasted in unescaped, so it must hold no quotes or backslashes, and count
	 * goes in unquoted as OccurenceCount.
	 */
	static String event(String name, Calendar start, String rule, int count) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Cloned so adding the two hours leaves the caller's start calendar untouched.
		Calendar end = (Calendar) start.clone();
		end.add(Calendar.HOUR_OF_DAY, 2);
		return "{\"Name\":\"" + name + "\",\"StartDate\":\"" + format.format(start.getTime()) + "\",\"EndDate\":\""
				+ format.format(end.getTime()) + "\",\"RecurrenceFrequency\":\"" + rule + "\",\"OccurenceCount\":" + count
				+ ",\"Description\":\"About " + name + "\",\"ImageFilePath\":\"false\",\"ImageFile\":\"\",\"Venue\":\"Gym\",\"Location\":\"Street 1\"}";
	}

	/**
	 * Returns 19:00 on the given day of the month that lies monthsFromNow and yearsFromNow away
	 * from today; seconds and milliseconds keep the current clock's values.
	 */
	static Calendar day(int monthsFromNow, int day, int yearsFromNow) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthsFromNow);
		c.add(Calendar.YEAR, yearsFromNow);
		c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, 19);
		c.set(Calendar.MINUTE, 0);
		return c;
	}

	/** The day numbers of the month grid that carry the event mark. */
	static List<String> markedDays(View view) {
		List<String> days = new ArrayList<>();
		// Index 3 of getCompoundDrawables is the bottom drawable, where a marked day button
		// carries its mark; the depth-first walk returns the days in grid order.
		if (view instanceof Button && ((Button) view).getCompoundDrawables()[3] != null) {
			days.add(((Button) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				days.addAll(markedDays(((ViewGroup) view).getChildAt(i)));
			}
		}
		return days;
	}

	@Test
	public void theMonthMarksThisYearsEventsListsThemAndRemindsAndDetails() throws Exception {
		// Four events for module 4: two this month (a weekly one on the 20th and a single one on
		// the 3rd), one in this month a year back, and one next month. Only the first two should
		// be marked, each once, so the weekly event's repeats get no mark of their own.
		Files.writeString(new File(Globals.cachingPath, "4/EventsConfig.json").toPath(), "[" + event("Sparring", day(0, 20, 0), "Weekly", 4)
				+ "," + event("Weigh-in", day(0, 3, 0), "None", 0) + "," + event("Old gala", day(0, 10, -1), "None", 0)
				+ "," + event("Next month", day(1, 7, 0), "None", 0) + "]");
		Activity month = AppHost.open(main, "Events");
		// Remind Me appears only once the detail panel is filled, so waiting on it ensures the
		// grid has been built from the config; the lambda yields null until then.
		AppHost.waitFor(() -> AppHost.texts(month).contains("Remind Me") ? true : null);
		View decor = month.getWindow().getDecorView();
		assertEquals(List.of("3", "20"), markedDays(decor));
		String shown = AppHost.texts(month);
		// The panel shows the 3rd's event with description, venue and location, while the 20th's
		// event appears by name only; texts are expected joined by '|'.
		assertTrue(shown.contains("|Weigh-in|About Weigh-in|Gym|Street 1|Remind Me") && shown.contains("|Sparring"));
		assertFalse(shown.contains("Old gala") || shown.contains("Next month"));
		AppHost.screenshot(month, "Events");

		// Next month the only mark is day 7; stepping back before Remind Me makes the reminder
		// refer to the 3rd's event again.
		PhotosVideosTest.clickButton(month, ">");
		assertEquals(List.of("7"), markedDays(decor));
		assertTrue(AppHost.texts(month).contains("|Next month"));
		PhotosVideosTest.clickButton(month, "<");
		PhotosVideosTest.clickButton(month, "Remind Me");
		// Remind Me hands off to a calendar app through an ACTION_EDIT intent carrying title,
		// start time and location extras.
		Intent calendar = shadowOf(month).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("Weigh-in", calendar.getStringExtra("title"));
		// Compared in whole minutes because day() keeps the current clock's seconds and
		// milliseconds, and the config stores times only to the second.
		assertEquals(day(0, 3, 0).getTimeInMillis() / 60000, calendar.getLongExtra("beginTime", 0) / 60000);
		assertEquals("Gym", calendar.getStringExtra("eventLocation"));

		PhotosVideosTest.clickButton(month, "List");
		EventsListView list = AppHost.follow(month, EventsListView.class);
		ListView all = AppHost.find(list, ListView.class);
		// The list holds all four events whatever their month or year, and its first row is the
		// year-old event, the earliest start; clicking it opens that event's detail screen.
		assertEquals(4, all.getAdapter().getCount());
		all.performItemClick(null, 0, 0);
		EventsDetailView detail = AppHost.follow(list, EventsDetailView.class);
		assertTrue(AppHost.texts(detail).contains("|Old gala"));
		PhotosVideosTest.clickButton(detail, "Alert");
		assertEquals("Old gala", shadowOf(detail).getNextStartedActivity().getStringExtra("title"));
		PagesMenusTest.openShareDialog(detail);
		PhotosVideosTest.clickButton(detail, "Email");
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Event: Old gala\n"));
		// Calendar on the list finishes it, returning to the month view.
		PhotosVideosTest.clickButton(list, "Calendar");
		assertTrue(list.isFinishing());

		// Reads the detail screen's session listener and the static listener list of SessionEvents
		// by reflection, to check that destroying the screen removes its listener; get(null) works
		// because authListeners is static.
		Field mine = EventsDetailView.class.getDeclaredField("mSessionListener");
		mine.setAccessible(true);
		Field listeners = SessionEvents.class.getDeclaredField("authListeners");
		listeners.setAccessible(true);
		AppHost.controller(detail).pause().stop().destroy();
		assertFalse(((List<?>) listeners.get(null)).contains(mine.get(detail)));
	}

	@Test
	public void anEventWithoutAnEndEndsAtItsStartAndOneWithoutAStartIsLeftOut() throws Exception {
		// One event has an empty EndDate and one a StartDate that is not a date: the first must
		// still be marked and listed, the second must appear nowhere.
		Files.writeString(new File(Globals.cachingPath, "4/EventsConfig.json").toPath(), "["
				+ event("Open day", day(0, 12, 0), "None", 0).replaceFirst("\"EndDate\":\"[^\"]*\"", "\"EndDate\":\"\"") + ","
				+ event("Someday", day(0, 14, 0), "None", 0).replaceFirst("\"StartDate\":\"[^\"]*\"", "\"StartDate\":\"soon\"") + "]");
		Activity month = AppHost.open(main, "Events");
		AppHost.waitFor(() -> AppHost.texts(month).contains("Remind Me") ? true : null);
		assertEquals(List.of("12"), markedDays(month.getWindow().getDecorView()));
		PhotosVideosTest.clickButton(month, "List");
		EventsListView list = AppHost.follow(month, EventsListView.class);
		ListView all = AppHost.find(list, ListView.class);
		assertEquals(1, all.getAdapter().getCount());
		all.performItemClick(null, 0, 0);
		EventsDetailView detail = AppHost.follow(list, EventsDetailView.class);
		assertTrue(AppHost.texts(detail).contains("|Open day"));
	}

	/**
	 * Returns a manager whose private currentDate is pinned to the given day, with month
	 * zero-based as in the Calendar constants; the field is written after initDate so that call
	 * cannot replace it.
	 */
	static CalendarViewManager calendarAt(Activity activity, int year, int month, int day) throws Exception {
		CalendarViewManager calendar = new CalendarViewManager(activity);
		calendar.initDate();
		Field current = CalendarViewManager.class.getDeclaredField("currentDate");
		current.setAccessible(true);
		current.set(calendar, new GregorianCalendar(year, month, day).getTime());
		return calendar;
	}

	@Test
	public void monthsMoveOneAtATimeFromTheLastDayAndAcrossTheYear() throws Exception {
		// Starting on the 31st checks that nextMonth lands in the following month instead of
		// rolling past its shorter end, and the two steps back cross into the previous year.
		CalendarViewManager calendar = calendarAt(main, 2027, Calendar.JANUARY, 31);
		calendar.nextMonth();
		assertEquals("February 2027", calendar.getMonthString());
		calendar.previousMonth();
		calendar.previousMonth();
		assertEquals("December 2026", calendar.getMonthString());
		calendar.nextMonth();
		assertEquals(Calendar.JANUARY, calendar.getMonth());
	}

	@Test
	public void theGridStartsWithTheLastDaysOfTheMonthBeforeAndMarksOnlyThatYear() throws Exception {
		// In this month the 1st falls on a Wednesday, so the first week row is expected to open
		// with the last three days of the month before, Sunday first. The earlier event lies on
		// the 16th, a day inside the shown month but a year back, so leaving it unmarked shows the
		// year is compared as well.
		CalendarViewManager calendar = calendarAt(main, 2026, Calendar.APRIL, 15);
		EventItem now = new EventItem();
		now.eventFromJSONObject(new JSONObject(event("Now", new GregorianCalendar(2026, Calendar.APRIL, 9, 19, 0), "", 0)));
		EventItem before = new EventItem();
		before.eventFromJSONObject(new JSONObject(event("Before", new GregorianCalendar(2025, Calendar.APRIL, 16, 19, 0), "", 0)));
		LinearLayout grid = new LinearLayout(main);
		calendar.composeMonthDaysLayout(grid, new ArrayList<>(List.of(now, before)), true);
		StringBuilder firstWeek = new StringBuilder();
		// Each week row holds one cell per day, and the day's button is the cell's first child.
		ViewGroup week = (ViewGroup) grid.getChildAt(0);
		for (int i = 0; i < week.getChildCount(); i++) {
			firstWeek.append(((Button) ((ViewGroup) week.getChildAt(i)).getChildAt(0)).getText()).append(' ');
		}
		assertEquals("29 30 31 1 2 3 4 ", firstWeek.toString());
		assertEquals(List.of("9"), markedDays(grid));
	}

	@Test
	public void weeklyEventsRepeatOnTheirOwnWeekdayWithTheWeekStartAndCount() throws Exception {
		EventItem weekly = new EventItem();
		Calendar thursday = new GregorianCalendar(2026, Calendar.DECEMBER, 17, 19, 0);
		// The rule is lowercase here yet still gives FREQ=WEEKLY; BYDAY=TH comes from the start's
		// weekday, the week start is Sunday and COUNT is the OccurenceCount.
		weekly.eventFromJSONObject(new JSONObject(event("Sparring", thursday, "weekly", 4)));
		new CalendarManager(main).addEventToCalendar(weekly);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("FREQ=WEEKLY;WKST=SU;BYDAY=TH;COUNT=4", intent.getStringExtra("rrule"));
		// endTime is the start plus the two hours event() adds, that is 120 minutes.
		assertEquals(thursday.getTimeInMillis() / 60000 + 120, intent.getLongExtra("endTime", 0) / 60000);
		EventItem once = new EventItem();
		// A Monthly rule gets no recurrence: its rrule extra is empty.
		once.eventFromJSONObject(new JSONObject(event("Gala", day(0, 20, 0), "Monthly", 4)));
		new CalendarManager(main).addEventToCalendar(once);
		assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra("rrule"));
	}

	@Test
	public void contactShowsTheAddressAndStartsMapCallMailAndWebsite() throws Exception {
		Activity contact = AppHost.open(main, "Contact");
		// Waits on the phone number so the contact config has loaded; the address lines then
		// appear in order before the map button.
		String shown = AppHost.waitFor(() -> AppHost.texts(contact).contains("555-0100") ? AppHost.texts(contact) : null);
		assertTrue(shown.contains("|Boxing Street 1|Second floor|Springfield - IL|ZIP: 62701|USA|Map & Directions"));
		AppHost.screenshot(contact, "Contact");
		PhotosVideosTest.clickButton(contact, "555-0100");
		Intent call = shadowOf(contact).getNextStartedActivity();
		// The call uses ACTION_CALL with the dashes removed from the number in the tel URI.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:5550100"), call.getData());
		PhotosVideosTest.clickButton(contact, "Send Message");
		// The message goes out wrapped in a chooser, so the ACTION_SEND intent is read from the
		// chooser's EXTRA_INTENT.
		Intent chooser = shadowOf(contact).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("info@kingboxing.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		PhotosVideosTest.clickButton(contact, "localhost:8089/files/pages/home.html");
		assertEquals(Uri.parse("http://localhost:8089/files/pages/home.html"), shadowOf(contact).getNextStartedActivity().getData());

		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// GPS is enabled before the map opens so MyLocation can receive the location simulated
		// below.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		PhotosVideosTest.clickButton(contact, "Map & Directions");
		MapContact map = AppHost.follow(contact, MapContact.class);
		assertTrue(AppHost.texts(map).contains("|Map"));
		MapView view = AppHost.findNow(map, MapView.class);
		// The map starts with a single overlay, the MyLocation read below.
		assertEquals(1, view.getOverlays().size());
		shadowOf(locations).simulateLocation(fix());
		// Idling the main looper runs the location callbacks before the overlay is read.
		shadowOf(Looper.getMainLooper()).idle();
		// E6 values are degrees times a million, so 40.7128 gives 40712800; Directions shows up
		// only after a location has arrived.
		assertEquals(40712800, ((MyLocation) view.getOverlays().get(0)).getMyLocation().getLatitudeE6());
		assertTrue(AppHost.texts(map).contains("|Map|Directions"));
		AppHost.screenshot(map, "MapContact");
		PhotosVideosTest.clickButton(map, "Directions");
		Intent directions = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// saddr is the location in degrees, latitude then longitude, and daddr is the address
		// lines joined by spaces.
		assertEquals("40.7128,-74.006", directions.getData().getQueryParameter("saddr"));
		assertEquals("Boxing Street 1 Second floor Springfield - IL ZIP: 62701 USA", directions.getData().getQueryParameter("daddr"));
	}

	/**
	 * A GPS location at set coordinates, shared by both location tests.
	 */
	static Location fix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(40.7128);
		fix.setLongitude(-74.006);
		return fix;
	}

	@Test
	public void aContactConfigWithNoEntryShowsNoSection() throws Exception {
		// An empty array for module 5 holds no contact entry, so the screen shows its title but no
		// Address section.
		Files.writeString(new File(Globals.cachingPath, "5/ContactConfig.json").toPath(), "[]");
		Activity contact = AppHost.open(main, "Contact");
		assertFalse(AppHost.waitFor(() -> AppHost.texts(contact).contains("|Contact") ? AppHost.texts(contact) : null).contains("Address"));
	}

	@Test
	public void theMapHearsOfTheDevicesFirstLocation() {
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// MyLocation is built on a bare MapView here rather than through the contact screen.
		MyLocation me = new MyLocation(main, new MapView(main, "key"));
		int[] heard = {0};
		me.setOnMyLocationObtainedListener(() -> heard[0]++);
		me.enableMyLocation();
		// Two locations arrive, yet the listener must fire only once: only the first counts as
		// obtained.
		shadowOf(locations).simulateLocation(fix());
		shadowOf(locations).simulateLocation(fix());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, heard[0]);
		assertEquals(40712800, me.getMyLocation().getLatitudeE6());
		assertEquals(-74006000, me.getMyLocation().getLongitudeE6());
	}
}
