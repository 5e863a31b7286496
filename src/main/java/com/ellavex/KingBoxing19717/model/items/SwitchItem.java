/*
 * Reads a labelled switch item's position and its nested "TextLabel" text from JSON.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class SwitchItem {

	public String labelText = "";
	public int containerId;
	public int itemIndex;
	
	public void getSwitchItemFromJSONObject(JSONObject dictionary) {
		
		// Both IndexPath and TextLabel must be objects; a missing one gives null here.
		JSONObject indexPathDictionary = dictionary.optJSONObject("IndexPath");
		containerId = indexPathDictionary.optInt("Section");
		itemIndex = indexPathDictionary.optInt("Row");

		JSONObject textLableDictionary = dictionary.optJSONObject("TextLabel");
		labelText = textLableDictionary.optString("Text");
	}	
}
