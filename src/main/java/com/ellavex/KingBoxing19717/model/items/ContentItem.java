/*
 * Holds one HTML content entry's id, link and creation text copied from JSON; a missing key gives
 * 0 or an empty string.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class ContentItem
{
	public int		htmlId;
	public String	link;
	public String	dateCreated;
	
	// Class initializations
	public ContentItem()
	{

	}
	
	// creates content item from JSONObject
	public void contentFromJSONObject(JSONObject htmlJsonObject)
	{
		this.htmlId =		htmlJsonObject.optInt("HTMLid");
		this.link =			htmlJsonObject.optString("Link");
		this.dateCreated =	htmlJsonObject.optString("DateCreated");
	}
}
