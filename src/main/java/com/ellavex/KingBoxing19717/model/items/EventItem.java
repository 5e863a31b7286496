/*
 * Holds one calendar event parsed from JSON, keeping both the raw date strings and the Date values
 * parsed from them with the app's event date pattern. eventFromJSONObject copies the keys, stores
 * the whole object's text in jsonString and then calls getDates, so the Date fields exist only
 * after parsing. The format methods read those Date fields and need startDate to be non-null.
 */
package com.ellavex.KingBoxing19717.model.items;

import com.ellavex.KingBoxing19717.model.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class EventItem
{
	public	int		iterationIndex;
	
	public 	int		eventId;
	public 	int		occurenceCount;
	
	public	String	name;
	public	String	startDateString;
	public	Date	startDate;
	public	String	endDateString;
	public	Date	endDate;
	
	public	String	recurrenceFrequency;
	
	public	String	description;
	
	public	String	imageFilePath;
	public	String	imageFile;
	
	public	String	location;
	public	String	venue;
	
	/**
	 * Holds the complete JSON text of the event as parsed, including keys not copied to fields.
	 */
	public	String	jsonString;
	
	private static String FALSE_STRING			= "false";
	
	public void eventFromJSONObject(JSONObject eventJsonObject)
	{
		this.iterationIndex = eventJsonObject.optInt("IterationIndex");
		
		this.eventId =		eventJsonObject.optInt("EventID");
		this.occurenceCount = eventJsonObject.optInt("OccurenceCount");
		
		this.name =		eventJsonObject.optString("Name");
		this.startDateString =	eventJsonObject.optString("StartDate");
		this.endDateString =	eventJsonObject.optString("EndDate");
		
		this.recurrenceFrequency =	eventJsonObject.optString("RecurrenceFrequency");
		
		this.description =	eventJsonObject.optString("Description");
		
		this.imageFilePath =	eventJsonObject.optString("ImageFilePath");
		this.imageFile =		eventJsonObject.optString("ImageFile");
		
		this.venue =		eventJsonObject.optString("Venue");
		this.location =		eventJsonObject.optString("Location");
		
		this.jsonString = eventJsonObject.toString();
		
		getDates();
	}
	
	/**
	 * A parse failure is only printed and leaves the dates as they were. If start parses and end
	 * fails, the event ends when it starts; if start fails, startDate stays null and the lists
	 * leave the event out.
	 */
	private void getDates()
	{
		SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.eventDateFormat);
		try
		{
			startDate = sdf.parse(startDateString);
			endDate = sdf.parse(endDateString);
		}
		catch(ParseException pe)
		{
			pe.printStackTrace();
		}
		if(endDate == null)
			endDate = startDate;
	}
	
	private static boolean validPathString(String path)
	{
		// A path that is empty or the literal text false counts as absent; a null path would
		// throw, so this relies on optString having filled the field.
		return (!path.equals(FALSE_STRING) && (path.length() > 0));
	}
	
	public String fullImagePath()
	{
		String fullPath = "";
		if(validPathString(imageFilePath))
		{
			// Only the directory is checked, so an empty file name yields the directory alone.
			fullPath = imageFilePath + imageFile; 
		}
		
		return fullPath;
	}
	
	public String formatStartDate()
	{
		// Gives month, day and four-digit year joined by dashes; formatting throws if startDate is
		// null.
		SimpleDateFormat datef = new SimpleDateFormat("MM-dd-yyyy");
		String startDateS = datef.format(startDate);
		
		return startDateS;
	}
	
	public String formatDatesRange()
	{
		SimpleDateFormat datef = new SimpleDateFormat();
		datef.applyPattern("MM/dd/yy");
		
		String startDateS = datef.format(startDate);
		String endDateS = datef.format(endDate);
		
		return startDateS + " - " + endDateS;
	}
	
	public String formatTimesRange()
	{
		SimpleDateFormat timef = new SimpleDateFormat();
		// Uses a twelve-hour clock with an AM/PM marker and no date, so an event spanning several
		// days shows only its two times.
		timef.applyPattern("hh:mm a");
		
		String startTime = timef.format(startDate);
		String endTime = timef.format(endDate);
		
		return startTime + " - " + endTime;
	}
}
