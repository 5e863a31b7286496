/*
 * Downloads images into memory, optionally through a cache directory keyed by the MD5 of the URL,
 * decodes them with optional power-of-two downsampling, and also gives MD5 hex and dip conversion.
 * cacheDir is global static state: until setCacheDir gets a directory, every download goes to the
 * network.
 */
package com.ellavex.android.framework.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 
 * Static helpers: image downloads with an optional disk cache, MD5 and unit conversion
 * 
 * @category 		Utilities
 * 
 */
public class Utils {

	private static File cacheDir = null;

	/**
	 * @param dir		Directory in which cached downloads are kept
	 */
	public static void setCacheDir(File dir) {
		cacheDir = dir;
	}

	/**
	 * @param url			Download URL for the image
	 * @param useCache		Read and keep the image in the cache directory
	 * @return The image, or null if it could not be had
	 */
	public static Bitmap downloadImage(String url, boolean useCache) {
		return downloadImage(url, 0, 0, useCache);
	}

	/**
	 * @param url			Download URL for the image
	 * @param width			Wanted width, 0 for the full size
	 * @param height		Wanted height, 0 for the full size
	 * @param useCache		Read and keep the image in the cache directory
	 * @return The image, sampled down to about the wanted size, or null if it could not be had
	 */
	public static Bitmap downloadImage(String url, int width, int height, boolean useCache) {
		try {
			// The MD5 gives every URL a fixed 32-character file name that suits the file system.
			File cached = (useCache && cacheDir != null) ? new File(cacheDir, getMd5(url)) : null;
			byte[] data;
			// A cached file is used without contacting the server.
			if (cached != null && cached.exists()) {
				data = readAll(new FileInputStream(cached));
			} else {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				// Error responses are neither cached nor decoded; they give null.
				if (conn.getResponseCode() >= 400) {
					conn.disconnect();
					return null;
				}
				data = readAll(conn.getInputStream());
				// The bytes are written to the cache before decoding.
				if (cached != null) {
					FileOutputStream out = new FileOutputStream(cached);
					out.write(data);
					out.close();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				// Doubles the sample while halving once more still meets both wanted sizes: a
				// 2000×1500 image wanted at 400×300 goes 1→2→4, stops because 250 < 400, and
				// decodes at 500×375.
				while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				// A fresh Options has inJustDecodeBounds off, so the second decode returns pixels.
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			// BitmapFactory gives null for undecodable data; exceptions are printed and also give
			// null.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads to the end of the stream in 8 KB chunks and closes the stream.
	 */
	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * @param text		Text to hash, as UTF-8
	 * @return The MD5 of text as 32 lower-case hex digits
	 */
	public static String getMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes to two digits: byte −1 becomes "ff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so this is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param context		Android context
	 * @param dips			Density independent pixels
	 * @return The same length in pixels, rounded
	 */
	public static int convertDipsToPixels(Context context, int dips) {
		// Adding 0.5 rounds: 3 dips at density 1.5 give 4.5 + 0.5 = 5.
		return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
