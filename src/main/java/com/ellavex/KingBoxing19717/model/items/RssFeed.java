/*
 * Holds one RSS feed entry's id, type, link and creation text, copied from JSON by
 * feedFromJSONObject.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class RssFeed
{
	// item index in array
	public	int		iterationIndex;
	
	public 	int		rssId;
	
	public	String	rssType;
	public	String	link;
	
	public	String	dateCreated;

	
	// Class initializations
	public RssFeed()
	{

	}
	
	// creates rss feed item from JSONObject
	public void feedFromJSONObject(JSONObject rssJsonObject)
	{
		this.iterationIndex =	rssJsonObject.optInt("IterationIndex");
		
		// A missing key gives 0 for the id and an empty string for the text fields.
		this.rssId =			rssJsonObject.optInt("RSSID");
		
		this.rssType =			rssJsonObject.optString("RSSType");
		this.link =				rssJsonObject.optString("Link");
		
		this.dateCreated =		rssJsonObject.optString("DateCreated");
	}
}
