/*
 * Holds one video's metadata, filled by videoFromJSONObject, and builds image paths from it. The
 * three full*Path methods join a stored directory path with a file name, giving an empty string
 * when that path is unusable. Call videoFromJSONObject first, as the path fields start null.
 */
package com.ellavex.KingBoxing19717.model.items;

import org.json.JSONObject;

public class VideoItem {

	/**
	 * Text that marks a directory path as absent, alongside the empty string.
	 */
	private static String FALSE_STRING = "false";

	public int iterationIndex;
	public int videoId;
	public String imageFileName;
	public String imageThumbnailFileName;
	public String imageMediumFileName;
	public String imageFilePath;
	public String imageThumbnailFilePath;
	public String imageMediumFilePath;
	public String videoLink;
	public String name;
	public String description;
	public String dateCreated;

	public void videoFromJSONObject(JSONObject dictionary) {
		// Missing keys give 0 for numbers and "" for text, never null.
		iterationIndex = dictionary.optInt("IterationIndex");
		videoId = dictionary.optInt("VideoID");
		name = dictionary.optString("Name");
		description = dictionary.optString("Description");
		imageFileName = dictionary.optString("ImageFile");
		imageFilePath = dictionary.optString("ImageFilePath");
		imageThumbnailFileName = dictionary.optString("ImageThumbnailFile");
		imageThumbnailFilePath = dictionary.optString("ImageThumbnailFilePath");
		imageMediumFileName = dictionary.optString("ImageMediumFile");
		imageMediumFilePath = dictionary.optString("ImageMediumFilePath");
		videoLink = dictionary.optString("VideoLink");
		dateCreated = dictionary.optString("DateCreated");
	}

	/**
	 * Example: "false" and "" are rejected, "/img/" passes; a null path would throw, hence the
	 * need to load from JSON first.
	 */
	private static boolean validPathString(String path) {
		return ((path.equals(FALSE_STRING) == false) && (path.length() > 0));
	}

	public String fullImagePath() {
		String fullPath = "";
		if (validPathString(imageThumbnailFilePath)) {
			fullPath = imageThumbnailFilePath + imageFileName;
		}
		return fullPath;
	}

	public String fullImageThumbnailPath() {
		String fullPath = "";
		if (validPathString(imageThumbnailFilePath)) {
			fullPath = imageThumbnailFilePath + imageThumbnailFileName;
		}
		return fullPath;
	}

	public String fullImageMediumPath() {
		String fullPath = "";
		if (validPathString(imageThumbnailFilePath)) {
			fullPath = imageThumbnailFilePath + imageMediumFileName;
		}
		return fullPath;
	}

}
