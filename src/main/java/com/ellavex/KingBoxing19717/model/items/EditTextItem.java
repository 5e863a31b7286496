/*
 * Reads a form text field's label and its section and row position from JSON.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class EditTextItem
{
	public int 		itemIndex;
	public int 		containerId;
	public String	labelText;
	
	public EditTextItem()
	{
		labelText = "";
	}
	
	public void getEditTextItemFromJSONObject(JSONObject itemJsonObject)
	{
		// IndexPath and TextLabel must both be present, because optJSONObject yields null for a
		// missing key and the result is dereferenced at once.
		JSONObject indexPath = itemJsonObject.optJSONObject("IndexPath");
		
		containerId	= indexPath.optInt("Section");
		itemIndex	= indexPath.optInt("Row");
		
		JSONObject textLabel = itemJsonObject.optJSONObject("TextLabel");
		
		labelText = textLabel.optString("Text");
	}
}
