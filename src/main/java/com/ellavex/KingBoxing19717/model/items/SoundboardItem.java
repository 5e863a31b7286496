/*
 * Holds a soundboard's layout settings and sounds, filled from the "Sounds" JSON array.
 */
package com.ellavex.KingBoxing19717.model.items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SoundboardItem {

	public String title = null;
	public boolean shakeable = true; 
	public int soundsInColumn = 3;
	public int soundsInRow = 3;
	public ArrayList<SoundItem> sounds = new ArrayList<SoundItem>();

	/**
	 * Needs a "Sounds" array, as length() fails on a null; sounds is never cleared, so repeated
	 * calls append again.
	 */
	public void soundboardFromJSON(JSONObject dictionary) {
		JSONArray soundsJsonArray = dictionary.optJSONArray("Sounds");
		
		int soundsCount = soundsJsonArray.length();
		if (soundsCount > 0) {
			for (int i = 0; i < soundsCount; i++) {
				JSONObject soundItemJson = soundsJsonArray.optJSONObject(i);
				SoundItem soundItem = new SoundItem();
				soundItem.soundItemFromJSON(soundItemJson);
				sounds.add(soundItem);
			}
		}		
		
	}
	
}
