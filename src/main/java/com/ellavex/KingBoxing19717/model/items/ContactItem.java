/*
 * Holds one contact entry, filled by contactFromJSONObject, which copies each JSON key into its
 * field.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class ContactItem
{
	// item index in array
	public	int		iterationIndex;
	
	public 	int		contactId;
	public	String	formTitle;
	public	String	subject;
	public	String	serverEmailScript;
	
	public	String	addressLine1;
	public	String	addressLine2;
	public	String	addressLine3;
	public	String	city;
	public	String	state;
	public	String	zipCode;
	public	String	country;
	
	public	String	phone;
	public	String	fax;
	public	String	email;
	
	public	String	skype;
	public	String	website;
	
	/**
	 * Kept as the raw text from the JSON and not parsed into a date.
	 */
	public String	dateCreated;
	
	// Class initializations
	public ContactItem()
	{

	}
	
	// creates contact item from JSONObject
	public void contactFromJSONObject(JSONObject contactJsonObject)
	{
		// optInt gives 0 when the key is missing or not a number, so a parsed item never keeps an
		// unset marker.
		this.iterationIndex = contactJsonObject.optInt("IterationIndex");
		
		this.contactId =	contactJsonObject.optInt("ContactID");
		
		// optString gives an empty string for a missing key, so the string fields are non-null
		// after parsing but may be empty.
		this.formTitle =	contactJsonObject.optString("FormTitle");
		this.subject =		contactJsonObject.optString("Subject");
		this.serverEmailScript =	contactJsonObject.optString("ServerEmailScript");
		
		
		this.addressLine1 =	contactJsonObject.optString("AddressLine1");
		this.addressLine2 =	contactJsonObject.optString("AddressLine2");
		this.addressLine3 =	contactJsonObject.optString("AddressLine3");
		this.city =			contactJsonObject.optString("City");
		this.state =		contactJsonObject.optString("State");
		this.zipCode =		contactJsonObject.optString("ZipCode");
		this.country =		contactJsonObject.optString("Country");
		
		this.phone =		contactJsonObject.optString("Phone");
		this.fax =			contactJsonObject.optString("Fax");
		this.email =		contactJsonObject.optString("Email");
		
		this.skype =		contactJsonObject.optString("Skype");
		this.website =		contactJsonObject.optString("Website");
		
		this.dateCreated =	contactJsonObject.optString("DateCreated");
	}
}
