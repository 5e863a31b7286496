/*
 * Holds one background image's two URLs and downloads each drawable through Utils.downloadImage on
 * first request, possibly from its disk cache. The drawables are transient, so an instance read
 * back from extras has both null and downloads again when asked.
 */
package com.ellavex.KingBoxing19717.imagemashup.beans;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ellavex.android.framework.utilities.Utils;

import java.io.Serializable;

/**
 * A background image with its full (path) and medium (pathMedium) URLs. It travels in an
 * Intent's extras, so the downloaded drawables are not kept there.
 */
public class Foreground implements Serializable {

	private static final long serialVersionUID = 1L;

	public String path;
	public String pathMedium;

	private transient Drawable imageMedium = null;
	private transient Drawable image = null;

	/**
	 * Downloads the medium image once. Null when it can't be had.
	 */
	public Drawable getImageMediumDrawable() {
		// A failed download leaves null, so the next call tries again; the download runs on the
		// calling thread.
		if (imageMedium == null) {
			imageMedium = download(pathMedium);
		}
		return imageMedium;
	}

	/**
	 * Downloads the full image once. Null when it can't be had.
	 */
	public Drawable getImageDrawable() {
		if (image == null) {
			image = download(path);
		}
		return image;
	}

	private static Drawable download(String url) {
		// A null or empty URL gives null without any request.
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = Utils.downloadImage(url, true);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
