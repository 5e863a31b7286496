/*
 * Holds one photo entry with three image sizes, each stored as a directory and a file name copied
 * from JSON. Each full-path method joins one pair, or returns an empty string when the directory
 * is empty or the literal text false.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class PhotoItem
{
	// item index in array
	public	int		iterationIndex;
	
	public 	int		photoId;
	
	public	String	name;
	public	String	description;
	
	public	String	imageFileName;
	public	String	imageFilePath;
	
	public	String	imageThumbnailFileName;
	public	String	imageThumbnailFilePath;
	
	public	String	imageMediumFileName;
	public	String	imageMediumFilePath;
	
	private static String FALSE_STRING			= "false";
	
	// Class initializations
	public PhotoItem()
	{

	}
	
	// creates photo item from JSONObject
	public void photoFromJSONObject(JSONObject photoJsonObject)
	{
		this.iterationIndex	= photoJsonObject.optInt("IterationIndex");
		
		this.photoId = photoJsonObject.optInt("PhotoID");
		
		this.name = photoJsonObject.optString("Name");
		this.description = photoJsonObject.optString("Description");
		
		this.imageFileName = photoJsonObject.optString("ImageFile");
		this.imageFilePath = photoJsonObject.optString("ImageFilePath");
		
		this.imageThumbnailFileName	= photoJsonObject.optString("ImageThumbnailFile");
		this.imageThumbnailFilePath	= photoJsonObject.optString("ImageThumbnailFilePath");
		
		this.imageMediumFileName = photoJsonObject.optString("ImageMediumFile");
		this.imageMediumFilePath = photoJsonObject.optString("ImageMediumFilePath");
	}
	
	private static boolean validPathString(String path)
	{
		// Throws on a null path, so the path methods must be called only after
		// photoFromJSONObject, whose optString never yields null.
		return (!path.equals(FALSE_STRING) && (path.length() > 0));
	}
	
	public String fullImagePath()
	{
		String fullPath = "";
		if(validPathString(imageFilePath))
		{
			// Only the directory is checked: directory a/ with name b.jpg gives a/b.jpg, and a
			// valid directory with an empty name gives the directory alone.
			fullPath = imageFilePath + imageFileName;
		}
		
		return fullPath;
	}
	
	public String fullImageThumbnailPath()
	{
		String fullPath = "";
		if(validPathString(imageThumbnailFilePath))
		{
			fullPath = imageThumbnailFilePath + imageThumbnailFileName; 
		}
		
		return fullPath;
	}
	
	public String fullImageMediumPath()
	{
		String fullPath = "";
		if(validPathString(imageMediumFilePath))
		{
			fullPath = imageMediumFilePath + imageMediumFileName;
		}
		
		return fullPath;
	}
}
