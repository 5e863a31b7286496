/*
 * Describes one sound board entry read from JSON: ids, sort order, active flag, name and three
 * file locations, each kept as a path and a URL. soundItemFromJSON strips double quotes from those
 * six values. When the image path is usable, it loads the image at once as a 64 by 64 drawable.
 * The sound File is not set here.
 */
package com.ellavex.KingBoxing19717.model.items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

import java.io.File;

import org.json.JSONObject;

public class SoundItem
{
	private static String FALSE_STRING			= "false";
	
	/**
	 * The -1 defaults show an item not yet parsed; after parsing, a missing key gives 0 instead,
	 * since optInt defaults to 0.
	 */
	public int id = -1;
	public int sortOrder = 0;
	public int moduleId = -1;
	
	public String active = null;
	
	public String imagePath = null;
	public String imageUrl = null;
	
	public String soundPath = null;
	public String soundUrl = null;
	
	public String backgroundPath = null;
	public String backgroundUrl = null;
	
	public String dateCreatedString = null;
	
	public String name = null;
	
	public File sound = null;
	public Drawable image = null;
	
	private static boolean validPathString(String path)
	{
		return (!path.equals(FALSE_STRING) && (path.length() > 0));
	}
	
	public void soundItemFromJSON(JSONObject soundItemJsonObject)
	{
		this.id	= soundItemJsonObject.optInt("Sound_id");
		
		this.imagePath	= soundItemJsonObject.optString("item_image");
		// Removes every double-quote character, so a value wrapped in quotes, such as "x.png",
		// becomes x.png.
		imagePath = imagePath.replaceAll("\"", "");
		
		this.soundPath = soundItemJsonObject.optString("item_sound");
		soundPath = soundPath.replaceAll("\"", "");
		
		this.backgroundPath = soundItemJsonObject.optString("background");
		backgroundPath = backgroundPath.replaceAll("\"", "");
		
		this.imageUrl	= soundItemJsonObject.optString("item_image_url");
		if(imageUrl != null)
		{
			imageUrl = imageUrl.replaceAll("\"", "");
		}
		
		this.soundUrl = soundItemJsonObject.optString("item_sound_url");
		if(soundUrl != null)
		{
			soundUrl = soundUrl.replaceAll("\"", "");
		}
		
		this.backgroundUrl = soundItemJsonObject.optString("background_url");
		if(backgroundUrl != null)
		{
			backgroundUrl = backgroundUrl.replaceAll("\"", "");
		}
		
		this.sortOrder	= soundItemJsonObject.optInt("SortOrder");
		
		this.active = soundItemJsonObject.optString("active");
		
		this.dateCreatedString = soundItemJsonObject.optString("DateCreated");
		
		this.moduleId = soundItemJsonObject.optInt("AppModuleID");
		
		this.name = soundItemJsonObject.optString("sound_name");
		
		// The image is loaded only from imagePath, not imageUrl, and only when that path is
		// neither empty nor the literal text false.
		if(validPathString(imagePath))
		{
			getImageDrawable();
		}
	}
	
	public void getImageDrawable()
	{
		String urlString = imagePath;
		
		if(urlString.length() > 0)
		{
			Bitmap img = Utils.downloadImage(urlString, false);
			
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
				image = bd;
			}
		}
	}
}
