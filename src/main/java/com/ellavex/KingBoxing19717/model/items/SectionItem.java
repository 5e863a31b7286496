/*
 * Holds one entry of a menu section with its text, details, content, price, complement and icon.
 * getSectionItemFromJSONObject must run before setupSection because the icon step reads
 * iconFileName, and MenuSection calls them in that order.
 */
package com.ellavex.KingBoxing19717.model.items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.android.framework.utilities.Utils;

import org.json.JSONObject;

public class SectionItem
{
	public String text;
	public String details;
	public String contentString;
	public String priceString;
	public String complementString;
	
	public String iconFileName;
	public Drawable icon;
	
	// Class initializations
	public SectionItem()
	{
		icon = null;
	}
	
	public void setupSection()
	{
		getIconDrawable();
	}
	
	public void getSectionItemFromJSONObject(JSONObject sectionItemJsonObject)
	{
		text				= sectionItemJsonObject.optString("Text");
		details				= sectionItemJsonObject.optString("Details");
		contentString		= sectionItemJsonObject.optString("Content");
		// Kept as given; Globals.validatedUrl is applied only when the icon is loaded.
		iconFileName		= sectionItemJsonObject.optString("Icon");
		priceString			= sectionItemJsonObject.optString("Price");
		complementString	= sectionItemJsonObject.optString("Complement");
	}

	public void getIconDrawable()
	{
		String urlString = iconFileName;
		
		// An empty icon name, including one from a missing Icon key, skips loading and leaves icon
		// null.
		if(urlString.length() > 0)
		{
			Bitmap img = Utils.downloadImage(Globals.validatedUrl(urlString), true);
			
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
}
