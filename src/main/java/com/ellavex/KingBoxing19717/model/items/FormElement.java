/*
 * Describes one form field; ids of -1, type NONE and a null value mean the field is unassigned.
 */
package com.ellavex.KingBoxing19717.model.items;

import com.ellavex.KingBoxing19717.model.Globals;

public class FormElement
{
	public int index;
	public int id;
	public Globals.ViewType type;
	public String value;
	
	public FormElement()
	{
		index	= -1;
		id		= -1;
		type	= Globals.ViewType.NONE;
		value	= null;
	}
}
