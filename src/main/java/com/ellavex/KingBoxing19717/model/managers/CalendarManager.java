/*
 * Hands an event to the device calendar app. addEventToCalendar fills an ACTION_EDIT intent with
 * times, text and an optional repeat rule, then starts it from the stored activity. The repeat
 * rule comes from composeReccurenceRule, which uses dayOfWeekAbbr for weekly rules.
 */
package com.ellavex.KingBoxing19717.model.managers;

import android.app.Activity;
import android.content.Intent;

import com.ellavex.KingBoxing19717.model.items.EventItem;

import java.util.Calendar;

public class CalendarManager {

	private Activity activity = null;
	
	public CalendarManager(Activity act) {
		activity = act;
	}

	/**
	 * startDate and endDate must be set; times go in as epoch milliseconds, and the alarm flag is
	 * always 1.
	 */
	public void addEventToCalendar(EventItem event) {
		Calendar calStart = Calendar.getInstance();
		calStart.setTime(event.startDate);
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("beginTime", calStart.getTimeInMillis());
		if (event.recurrenceFrequency != null) {
			// Upper-casing lets "weekly" or "Weekly" match the WEEKLY branch.
			String reccurenceFrequencyString = event.recurrenceFrequency
					.toUpperCase();
			String rrule = composeReccurenceRule(calStart,
					reccurenceFrequencyString, event.occurenceCount);
			intent.putExtra(
					"rrule",
					rrule);
		}
		Calendar calEnd = Calendar.getInstance();
		calEnd.setTime(event.endDate);
		intent.putExtra("endTime", calEnd.getTimeInMillis());
		intent.putExtra("hasAlarm", 1);
		intent.putExtra("title", event.name);
		intent.putExtra("description", event.description);
		intent.putExtra("eventLocation", event.venue);
		activity.startActivity(intent);
	}

	private String composeReccurenceRule(Calendar calStart,
			String reccurenceFrequencyString, int occurenceCount) {
		// Example: WEEKLY, a Wednesday start, a Sunday week start and a count of 5 give
		// FREQ=WEEKLY;WKST=SU;BYDAY=WE;COUNT=5. An unknown frequency stays empty and gets no
		// COUNT.
		String rule = "";
		if (reccurenceFrequencyString.equals("WEEKLY")) {
			rule = "FREQ=WEEKLY" + ";" + "WKST="
					+ dayOfWeekAbbr(calStart.getFirstDayOfWeek()) + ";"
					+ "BYDAY=" + dayOfWeekAbbr(calStart.get(Calendar.DAY_OF_WEEK));
		} else if (reccurenceFrequencyString.equals("YEARLY")) {
			rule = "FREQ=YEARLY";
		} else if (reccurenceFrequencyString.equals("DAILY")) {
			rule = "FREQ=DAILY";
		}

		// A count of 0 or less leaves the rule open-ended.
		if (occurenceCount > 0) {
			if (rule.length() > 0) {
				rule += ";" + "COUNT=" + occurenceCount;
			}
		}
		return rule;
	}

	/**
	 * MONDAY to SATURDAY map as listed. Every other value, including SUNDAY, returns "SU".
	 */
	private String dayOfWeekAbbr(int weekDay) {
		String abbrev = "SU";
		switch (weekDay) {
		case Calendar.MONDAY:
			abbrev = "MO";
			break;
		case Calendar.TUESDAY:
			abbrev = "TU";
			break;
		case Calendar.WEDNESDAY:
			abbrev = "WE";
			break;
		case Calendar.THURSDAY:
			abbrev = "TH";
			break;
		case Calendar.FRIDAY:
			abbrev = "FR";
			break;
		case Calendar.SATURDAY:
			abbrev = "SA";
			break;
		}
		return abbrev;
	}

}
