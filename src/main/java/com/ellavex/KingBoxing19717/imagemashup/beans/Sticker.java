/*
 * Holds a sticker's two URLs; getImageDrawable downloads only the full-size image, possibly from
 * the disk cache, and stores it in image instead of returning it.
 */
package com.ellavex.KingBoxing19717.imagemashup.beans;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

/**
 * A sticker with its full (path) and medium (pathMedium) URLs. image stays null until
 * getImageDrawable has downloaded it.
 */
public class Sticker {

	public String path;
	public String pathMedium;
	public Drawable image = null;

	public void getImageDrawable() {
		if (path != null && path.length() > 0) {
			Bitmap bitmap = Utils.downloadImage(path, true);
			// A failed download keeps whatever image already held.
			if (bitmap != null) {
				image = new BitmapDrawable(bitmap);
			}
		}
	}
}
