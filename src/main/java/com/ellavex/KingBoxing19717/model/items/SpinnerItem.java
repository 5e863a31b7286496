/*
 * Describes a labelled choice list and its position, read from one JSON object by
 * getSpinnerItemFromJSONObject.
 */
package com.ellavex.KingBoxing19717.model.items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpinnerItem {

	public String labelText = "";
	public ArrayList<String> options = new ArrayList<String>(); 
	public String defaultValue = "";
	public int containerId;
	public int itemIndex;
	
	public void getSpinnerItemFromJSONObject(JSONObject dictionary) {
		
		// IndexPath must be present: Section becomes containerId and Row becomes itemIndex, each 0
		// when missing.
		JSONObject indexPathDictionary = dictionary.optJSONObject("IndexPath");
		containerId = indexPathDictionary.optInt("Section");
		itemIndex = indexPathDictionary.optInt("Row");

		labelText = dictionary.optString("Text");
		defaultValue = dictionary.optString("default");
		
		JSONArray optionsJsonArray = dictionary.optJSONArray("Options");
		int optionsCount = optionsJsonArray.length();
		// Options are replaced only for a non-empty array; an empty one keeps any earlier options.
		if (optionsCount > 0) {
			options.clear();
			for (int i = 0; i < optionsCount; i++) {
				String optionString = optionsJsonArray.optString(i);
				options.add(optionString);
			}
		}		
	}	
}
