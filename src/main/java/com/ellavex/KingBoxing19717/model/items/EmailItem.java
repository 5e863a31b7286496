/*
 * Holds an email's sender, subject and recipient read from JSON, with isAppropriate checking that
 * all three are filled.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class EmailItem
{
	public	String	sender = null;
	public	String	subject = null;
	public	String	recipient = null;

	public EmailItem()
	{

	}
	
	public void getEmailItemFromJSONObject(JSONObject emailJsonObject)
	{
		this.sender		=	emailJsonObject.optString("sender");
		this.subject	=	emailJsonObject.optString("subject");
		this.recipient	=	emailJsonObject.optString("recipient");
	}
	
	public boolean isAppropriate()
	{
		boolean appropriate = true;
		// Before parsing, the fields are null and this is false; after parsing, optString never
		// gives null, so only an empty value such as a blank subject fails.
		appropriate = (sender != null) && (subject != null) && (recipient != null);
		if(appropriate)
		{
			appropriate = (sender.length() > 0) && (subject.length() > 0) && (recipient.length() > 0);
		}
		return appropriate;
	}
}
