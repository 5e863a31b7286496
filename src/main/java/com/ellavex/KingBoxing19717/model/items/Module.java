/*
 * Describes one app module in the menu: its title, type, target activity and icon. The fields are
 * set from outside, and then setupModule must be called. setupModule marks the module valid only
 * when type and activity form one of a fixed set of pairs. It then loads the icon scaled to 64 by
 * 64 pixels. The type, activity and both icon fields must be non-null before that call.
 */
package com.ellavex.KingBoxing19717.model.items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

public class Module
{
	public int id;
	public int menuPosition;
	
	public String title;
	public String type;
	
	public String iconImageName;
	public String iconImagePath;
	
	public boolean validConfig;
	public Drawable icon;
	
	public String activity;
	
	// Class initializations
	public Module()
	{
		validConfig = false;
		icon = null;
	}
	
	public void setupModule()
	{
		validConfig = moduleIntegrityPassed(type, activity);
		getIconDrawable();
	}
	
	public void getIconDrawable()
	{
		String urlString = fullImagePath();
		
		// An empty path, from a missing or false directory or name, skips loading and leaves icon
		// null; a failed download does the same.
		if(urlString.length() > 0)
		{
			Bitmap img = Utils.downloadImage(urlString, true);
			
			if(img != null)
			{
				// code to resize the bitmap
				int width = img.getWidth();
				int height = img.getHeight();
				int newWidth = 64;
				int newHeight = 64;
				// calculate the scale
				float scaleWidth = ((float) newWidth) / width;
				float scaleHeight = ((float) newHeight) / height;
				// createa matrix for the manipulation
				Matrix matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				// recreate the new Bitmap
				Bitmap resizedBitmap = Bitmap.createBitmap(img, 0, 0, width, height, matrix, true);
				// end of code to resize the bitmap
				img = resizedBitmap;
				
				BitmapDrawable bd = new BitmapDrawable(img);
				icon = bd;
			}
		}
	}

	private boolean moduleIntegrityPassed(String type, String activity)
	{
		// The pairs are case-sensitive: PhotosList with Photos passes and PhotosList with Grid
		// fails, while three coverflow types share the CoverFlow activity.
		return (type.equals("Events") && activity.equals("Events"))
			|| (type.equals("Feeds") && activity.equals("Feeds"))
			|| (type.equals("PhotosList") && activity.equals("Photos"))
			|| (type.equals("VideosList") && activity.equals("Videos"))
			|| (type.equals("PhotosCoverFlow") && activity.equals("CoverFlow"))
			|| (type.equals("FlickrPhotosCoverFlow") && activity.equals("CoverFlow"))
			|| (type.equals("VideosCoverFlow") && activity.equals("CoverFlow"))
			|| (type.equals("URL") && activity.equals("URL"))
			|| (type.equals("RSS") && activity.equals("RSS"))
			|| (type.equals("Contents") && activity.equals("Contents"))
			|| (type.equals("PhotosGrid") && activity.equals("Grid"))
			|| (type.equals("VideosGrid") && activity.equals("Grid"))
			|| (type.equals("Stickers") && activity.equals("ImageMashup"))
			|| (type.equals("Contact") && activity.equals("Contact"))
			|| (type.equals("SocialLinks") && activity.equals("SocialLinks"))
			|| (type.equals("Forms") && activity.equals("Forms"))
			|| (type.equals("AlbumList") && activity.equals("AlbumList"))
			|| (type.equals("Menus") && activity.equals("Menus"))
			|| (type.equals("SoundBoard") && activity.equals("SoundBoard"));
	}
	
	private static String FALSE_STRING			= "false";
	
	private static boolean validPathString(String path)
	{
		return (!path.equals(FALSE_STRING) && (path.length() > 0));
	}
	
	public String fullImagePath()
	{
		String fullPath = "";
		// Here both the directory and the file name must be valid, or the result is empty.
		if(validPathString(iconImagePath) && validPathString(iconImageName))
		{
			fullPath = iconImagePath + iconImageName; 
		}
		
		return fullPath;
	}
}
