/*
 * Groups arbitrary child objects with a position and orientation, starting at position 0,
 * vertical, with an empty list.
 */
package com.ellavex.KingBoxing19717.model.items;

import android.widget.LinearLayout;

import java.util.ArrayList;

public class ContainerItem
{
	public int pos;
	public int orientation;
	public ArrayList<Object> content;
	
	// Class initializations
	public ContainerItem()
	{
		pos = 0;
		orientation = LinearLayout.VERTICAL;
		content = new ArrayList<Object>();
	}
}
