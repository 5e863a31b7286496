package com.ellavex.KingBoxing19717.model.items;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Titled menu whose sections come from the "Sections" array.
 */
public class MenuItem
{
	public String title;
	public ArrayList<MenuSection> sectionItems;
	
	// Class initializations
	public MenuItem()
	{
		sectionItems = new ArrayList<MenuSection>();
	}
	
	// creates menu item from JSONObject
	public void menuItemFromJSONObject(JSONObject menuJsonObject)
	{
		title				= menuJsonObject.optString("Title");
		
		// A missing "Sections" reads as an empty array. Sections are appended, so parsing twice
		// duplicates them.
		JSONArray sections	= menuJsonObject.optJSONArray("Sections");
		
		int n = sections != null ? sections.length() : 0;
		if(n > 0)
		{
			for (int i=0; i< n; i++)
			{
				JSONObject jsObj = sections.optJSONObject(i);
				
				MenuSection ms = new MenuSection();
				// Parsing a section also loads the icons of all its items.
				ms.menuSectionFromJSONObject(jsObj);
				
				sectionItems.add(ms);
			}
		}
	}
}
