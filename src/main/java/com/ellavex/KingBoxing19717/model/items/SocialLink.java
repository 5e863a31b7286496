/*
 * Holds one social network link with its name and icon location read from JSON. fullImagePath
 * joins the directory and image name, and returns an empty string when the directory is empty or
 * the literal text false; the name itself is not checked.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class SocialLink
{
	public String link;
	public String imageName;
	public String imagePath;
	public String socialName;
	
	private static String FALSE_STRING			= "false";
	
	// Class initializations
	public SocialLink()
	{
		
	}
	
	// creates SocialLink item from JSONObject
	public void socialLinkFromJSONObject(JSONObject socialLinkJsonObject)
	{
		this.link			= socialLinkJsonObject.optString("Link");
		this.imageName		= socialLinkJsonObject.optString("ImageName");
		this.imagePath		= socialLinkJsonObject.optString("ImagePath");
		this.socialName		= socialLinkJsonObject.optString("SocialName");
	}
	
	private static boolean validPathString(String path)
	{
		return (!path.equals(FALSE_STRING) && (path.length() > 0));
	}
	
	public String fullImagePath()
	{
		String fullPath = "";
		if(validPathString(imagePath))
		{
			fullPath = imagePath + imageName; 
		}
		
		return fullPath;
	}
}
