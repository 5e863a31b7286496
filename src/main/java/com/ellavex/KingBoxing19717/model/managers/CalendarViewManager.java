/*
 * Keeps a month cursor as a Date and draws that month as a grid of day buttons. initDate must run
 * first, since the formatter and the cursor start null. previousMonth and nextMonth then move the
 * cursor, and getMonth, getYear and getMonthString read it. composeMonthDaysLayout builds rows of
 * seven cells through composeDayView, pads the first and last rows with grey days of the adjacent
 * months, and marks days that have an event.
 */
package com.ellavex.KingBoxing19717.model.managers;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.items.EventItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CalendarViewManager {

	private Activity activity = null;
	private SimpleDateFormat dateFormat = null;
	private Date currentDate = null;
	/**
	 * Month numbers as Date uses them, counting from 0 for January.
	 */
	private final int JANUARY = 0;
	private final int DECEMBER = 11;

	public CalendarViewManager(Activity act) {
		activity = act;
	}

	public void initDate() {
		// The pattern gives the full month name then the year, in the default locale.
		dateFormat = new SimpleDateFormat("MMMM yyyy");
		currentDate = new Date();
	}

	public int getMonth() {
		// 0-based: January is 0 and December is 11.
		return currentDate.getMonth();
	}

	/**
	 * Date years count from 1900.
	 */
	public int getYear() {
		return currentDate.getYear();
	}

	public String getMonthString() {
		String monthString = dateFormat.format(currentDate);
		return monthString;
	}

	/**
	 * Going back from January moves the year down one and wraps to December. nextMonth mirrors
	 * this at December. Both move to the 1st first, so a 31st never spills into the month after.
	 */
	public void previousMonth() {
		currentDate.setDate(1);
		int month = currentDate.getMonth();
		if (month > JANUARY) {
			currentDate.setMonth(month - 1);
		} else {
			currentDate.setYear(currentDate.getYear() - 1);
			currentDate.setMonth(DECEMBER);
		}
	}

	public void nextMonth() {
		currentDate.setDate(1);
		int month = currentDate.getMonth();
		if (month == DECEMBER) {
			currentDate.setYear(currentDate.getYear() + 1);
			currentDate.setMonth(JANUARY);
		} else {
			currentDate.setMonth(month + 1);
		}
	}

	/**
	 * Adds one equal-weight cell to a row: a white-padded frame around a 35dp button. Example: at
	 * density 2.0 the height is (int)(35*2+0.5) = 70 px and the padding (int)(1*2+0.5) = 2 px.
	 * withMark puts the event_mark drawable under the text.
	 */
	@SuppressWarnings("deprecation")
	private void composeDayView(LinearLayout horizontal, String text,
			Drawable icon, int background, int textColor, boolean withMark) {

		final FrameLayout fl = new FrameLayout(activity);

		fl.setPadding(1, 1, 1, 1);
		fl.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1));
		fl.setBackgroundColor(Color.WHITE);

		final float scale = activity.getResources().getDisplayMetrics().density;
		int pxButtonHeight = (int) (35 * scale + 0.5f);
		int pxButtonPadding = (int) (1 * scale + 0.5f);

		final Button b = new Button(activity);
		b.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				pxButtonHeight, 1));
		b.setPadding(pxButtonPadding, pxButtonPadding, pxButtonPadding,
				pxButtonPadding);
		b.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);

		b.setText(text);
		b.setSingleLine();
		b.setTextColor(textColor);
		b.setBackgroundColor(background);

		if (withMark) {
			Drawable d = activity.getResources().getDrawable(
					R.drawable.event_mark);
			b.setCompoundDrawablesWithIntrinsicBounds(null, null, null, d);
		}

		fl.addView(b);
		horizontal.addView(fl);
	}

	public void composeMonthDaysLayout(LinearLayout monthLayout,
			ArrayList<EventItem> markedEvents, boolean isPortrait) {

		LinearLayout horizontal = null;
		horizontal = new LinearLayout(activity);
		horizontal.setOrientation(LinearLayout.HORIZONTAL);

		if (isPortrait) {
			horizontal.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		} else {
			horizontal.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			horizontal.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
		}

		// position counts cells in the current row, and horizontals counts rows started after the
		// first.
		int position = 0;
		Calendar calCurrent = Calendar.getInstance();

		calCurrent.setTime(currentDate);
		calCurrent.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar numbers SUNDAY as 1 to SATURDAY as 7, so firstDay - 1 is the count of leading
		// cells from the previous month.
		int firstDay = calCurrent.get(Calendar.DAY_OF_WEEK);

		calCurrent.setTime(currentDate);
		int days = calCurrent.getActualMaximum(Calendar.DAY_OF_MONTH);

		int more = firstDay - 1;
		int horizontals = 0;
		int maxHorizontals = 6;
		// fill the first week with the trailing days of the previous month
		if (firstDay != Calendar.SUNDAY) {
			calCurrent.set(Calendar.DAY_OF_MONTH, 1);
			// Example: a month starting on Wednesday gives more = 3. Stepping back 3 days lands in
			// the previous month, whose length, say 30, minus 2 makes the first leading day 28, so
			// 28, 29 and 30 are drawn.
			calCurrent.add(Calendar.DAY_OF_YEAR, (more)*-1);
			int day = calCurrent.getActualMaximum(Calendar.DATE);
			day -= more - 1;
			while (more > 0) {
				boolean marked = false;
				String text = "" + day;
				composeDayView(horizontal, text, null,
						Color.argb(255, 25, 25, 115), Color.GRAY, marked);
				day++;
				more--;
				position++;
			}
			calCurrent.add(Calendar.DAY_OF_YEAR, more);
		}

		if (position > 6) {
			if (horizontal != null) {
				monthLayout.addView(horizontal);
				horizontal = null;
			}

			if (horizontals < maxHorizontals) {
				horizontal = new LinearLayout(activity);
				horizontal.setOrientation(LinearLayout.HORIZONTAL);
				horizontal.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				horizontals++;
				position = 0;
			}
		}

		int day = 1;
		// Each pass draws one day; once seven cells fill a row (position > 6), the row goes into
		// monthLayout and a new one starts.
		while (days > 0) {
			if (horizontals < maxHorizontals) {
				if (position > 6) {
					if (horizontal != null) {
						monthLayout.addView(horizontal);
						horizontal = null;
					}
					if (horizontals < maxHorizontals) {
						horizontal = new LinearLayout(activity);
						horizontal.setOrientation(LinearLayout.HORIZONTAL);
						horizontal.setLayoutParams(new LayoutParams(
								LayoutParams.FILL_PARENT,
								LayoutParams.WRAP_CONTENT, 1));
						horizontals++;
						position = 0;
					} else {
						break;
					}
				}
				boolean marked = false;
				EventItem ei;
				// Events match on year, month and day of month.
				for (int i = 0, n = markedEvents.size(); i < n; i++) {
					ei = markedEvents.get(i);
					if (ei.startDate.getYear() == currentDate.getYear()
							&& ei.startDate.getMonth() == currentDate.getMonth()
							&& ei.startDate.getDate() == day) {
						marked = true;
						break;
					}
				}
				String text = "" + day;
				// Days of the shown month use white text on a darker blue than the grey-text
				// padding days.
				composeDayView(horizontal, text, null,
						Color.argb(255, 25, 25, 100), Color.WHITE,
						marked);
				day++;
				days--;
				position++;
			}
		}

		// Here the last row ended at exactly seven cells, so it is added as is.
		if (position > 6) {
			if (horizontal != null) {
				monthLayout.addView(horizontal);
			}

			if (horizontals < maxHorizontals) {
				horizontal = new LinearLayout(activity);
				horizontal.setOrientation(LinearLayout.HORIZONTAL);
				horizontal.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1));
				horizontals++;
			}
		}else {
			// fill the last week with the leading days of the next month
			day = 1;
			// Example: a 30-day month starting on Wednesday fills rows of 3+4, 7, 7, 7 and 5
			// cells, so the last row gets 1 and 2 from the next month.
			while (horizontal.getChildCount() < 7) {
				if (horizontals < maxHorizontals) {
					if (horizontal != null) {
						boolean marked = false;
						String text = "" + day;
						composeDayView(horizontal, text, null,
								Color.argb(255, 25, 25, 115), Color.GRAY,
								marked);
						day++;
						position++;
					}
				}
			}
			if (horizontal != null) {
				monthLayout.addView(horizontal);
			}
		}
	}
}
