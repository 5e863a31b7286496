package com.ellavex.KingBoxing19717.model.items;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

import org.json.JSONObject;

/**
 * Sticker with a medium and a full image URL. Each drawable stays null until its download returns
 * a bitmap.
 */
public class ImageStickerItem
{
	public String imageMediumFile = null;
	public String imageFile = null;
	
	public Drawable imageMedium = null;
	public Drawable image = null;
	
	public void stickerFromJSON(JSONObject stickerJsonObject)
	{
		this.imageMediumFile	=	stickerJsonObject.optString("ImageMedium");
		this.imageFile 			=	stickerJsonObject.optString("Image");
		// Only the medium image is fetched while parsing. The full image needs a separate
		// getImageDrawable call.
		getMediumImageDrawable();
	}
	
	public void getMediumImageDrawable()
	{
		String urlString = imageMediumFile;
		
		// An empty URL skips the download. imageMediumFile must be non-null, so parse first.
		if(urlString.length() > 0)
		{
			Bitmap img = Utils.downloadImage(urlString, false);
			
			if(img != null)
			{
				// code to resize the bitmap
				int width = img.getWidth();
				int height = img.getHeight();
				// Scales to 64x64 whatever the aspect ratio, e.g. 128x256 gives scale factors 0.5
				// and 0.25.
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
				// Replaced only on a successful download, so a failed one keeps any earlier
				// drawable.
				imageMedium = bd;
			}
		}
	}
	
	/**
	 * Same resize as the medium image, but reads imageFile and stores into image.
	 */
	public void getImageDrawable()
	{
		String urlString = imageFile;
		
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
