/*
 * Holds one link entry read from JSON; a missing key leaves 0 for the numbers and an empty string
 * for the text.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class URLItem {

	public int iterationIndex;
	public int urlId;
	public String link;
	public String dateCreated;

	public void urlFromJSONObject(JSONObject dictionary) {
		iterationIndex = dictionary.optInt("IterationIndex");
		urlId = dictionary.optInt("URLID");
		link = dictionary.optString("Link");
		dateCreated = dictionary.optString("DateCreated");
	}

}
