/*
 * Holds a titled menu section and its SectionItems, built from JSON by menuSectionFromJSONObject.
 */
package com.ellavex.KingBoxing19717.model.items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuSection
{
	public String title;
	public ArrayList<SectionItem> sectionItems;
	
	// Class initializations
	public MenuSection()
	{
		sectionItems = new ArrayList<SectionItem>();
	}
	
	// creates menu section from JSONObject
	public void menuSectionFromJSONObject(JSONObject sectionJsonObject)
	{
		title	= sectionJsonObject.optString("Title");
		
		// A missing "SectionItems" reads as an empty array.
		JSONArray sections = sectionJsonObject.optJSONArray("SectionItems");
		
		int n = sections != null ? sections.length() : 0;
		if(n > 0)
		{
			// The list is cleared only when the new array has entries, so a missing or empty
			// SectionItems array keeps the items from an earlier parse.
			sectionItems.clear();
			
			for (int i=0; i < n; i++)
			{
				JSONObject jsObj = sections.optJSONObject(i);
				
				SectionItem secItem = new SectionItem();
				secItem.getSectionItemFromJSONObject(jsObj);
				// setupSection loads each item's icon, so building a section fetches one image per
				// item during parsing.
				secItem.setupSection();

				sectionItems.add(secItem);
			}
		}
	}
}
