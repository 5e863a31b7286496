/*
 * Gathers shared static state and helpers: string and URL clean-up, color parsing, reading cached
 * config files, recursive deletion, and a progress panel built in code. createProgressDialog
 * stores the activity and layout that showProgressDialog and hideProgressDialog later search, so
 * it must run before either. density must be set before it for the spinner size. readConfigFile
 * needs cachingPath set. downloadFile leaves its result in the static bmImg, and saveToSDCard
 * reads that field right after calling it, writes a JPEG and registers the file with the media
 * store.
 */
package com.ellavex.KingBoxing19717.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.R;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.model.items.RssArticle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Globals {
	public static boolean useExternalStorage = false;
	/**
	 * Base directory for readConfigFile. Files for a module sit in a subfolder named after that
	 * module; the rest sit in "common".
	 */
	public static File cachingPath;
	
	private static String FALSE_STRING = "false";
	private static String NULL_STRING = "null";
	
	public static enum ViewType {NONE, LABEL, EDIT, SWITCH, BUTTON, SHEET};
	public static ArrayList<Module> menuItems;
	public static ArrayList<RssArticle> rssArticles;
	public static Bundle lastActivityBundle = null;
    
	/**
	 * Besides null and empty, rejects the literal texts "false" and "null", so a value that came
	 * from a JSON false or null counts as absent.
	 */
	public static boolean validString(String string){
		return string != null && !string.equals(FALSE_STRING) &&
		!string.equals(NULL_STRING) && string.length() > 0;
	}
	
	/**
	 * Looks the panel up by myProgressId inside the layout stored by createProgressDialog. If the
	 * panel was never added there, nothing happens.
	 */
	public static void hideProgressDialog() {
		View v = mainLayout.findViewById(myProgressId);
		if(v != null) {
			LinearLayout progressDialog = (LinearLayout)v;			
			progressDialog.setVisibility(View.GONE);
		}
	}
	
	public static void showProgressDialog() {
		View v = mainLayout.findViewById(myProgressId);
		if(v != null) {
			LinearLayout progressDialog = (LinearLayout)v;			
			progressDialog.setVisibility(View.VISIBLE);
			// spinner is set only when a dialog was built with a message. The rotate animation is
			// attached again each time the panel is shown.
			if(spinner != null)
				spinner.setAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_infinity));
		}
	}
	
	/**
	 * Scale used to turn dp into pixels for the spinner. It stays 0 until set, which makes the
	 * spinner zero-sized.
	 */
	public static float density = 0;
	private static Activity context = null;
	private static FrameLayout mainLayout = null;
	private static ImageView spinner = null;
	
	/**
	 * Fixed ids let show, hide and the next createProgressDialog find these views without holding
	 * references to them.
	 */
	private static final int myProgressId = 9999;
	private static final int spinnerId = 1100;
	
	/**
	 * The old panel is removed from the previously stored layout before the new activity and
	 * layout replace them, so a panel from an earlier call does not stay in that layout. The new
	 * panel is returned, not added to where; the caller must add it, or show and hide find
	 * nothing. The title row and the message row are each built only for non-empty text.
	 */
	public static LinearLayout createProgressDialog(Activity ctx, FrameLayout where, String title, String message) {		
		if(mainLayout != null) {
			View progressView = mainLayout.findViewById(myProgressId);
			if(progressView != null) {
				mainLayout.removeView(progressView);
			}
		}
				
		context = ctx;
		mainLayout = where;
				
		final LinearLayout myProgressDialog = new LinearLayout(ctx);
		myProgressDialog.setOrientation(LinearLayout.VERTICAL);
		myProgressDialog.setId(myProgressId);
		myProgressDialog.setBackgroundColor(AppConstants.alertBackgroundColor);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		myProgressDialog.setLayoutParams(params);
		
		if(title != null && title.length() > 0) {
			TextView titleView = new TextView(context);
			titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));			
			titleView.setGravity(Gravity.CENTER);			
			titleView.setTextColor(AppConstants.alertForegroundColor);		
			titleView.setText(title);
			myProgressDialog.addView(titleView);
			
			View v = new View(context);
			// The separator under the title is 2 raw pixels high and is not scaled by density.
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 2));
			v.setBackgroundColor(AppConstants.alertForegroundColor);
			myProgressDialog.addView(v);
		}
		
		if(message != null && message.length() > 0) {
			LinearLayout horizontal = new LinearLayout(context);
			horizontal.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			horizontal.setOrientation(LinearLayout.HORIZONTAL);			
			
			// Converts 35 dp to pixels and rounds. With density 2.0, 35 * 2 + 0.5 = 70.5, which
			// truncates to 70.
			int pxSpinnerHeight = (int) (35 * density+ 0.5f);
			
			spinner = new ImageView(context);
			spinner.setId(spinnerId);								
			
			spinner.setLayoutParams(new LinearLayout.LayoutParams(pxSpinnerHeight, pxSpinnerHeight));			
			spinner.setImageResource(R.drawable.spinner_white_48);
	        spinner.setScaleType(ScaleType.FIT_XY);
			
			TextView messageView = new TextView(context);
			messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			messageView.setTextColor(AppConstants.alertForegroundColor);
			messageView.setGravity(Gravity.CENTER);			
			messageView.setText(message);
			
			horizontal.addView(spinner);
			horizontal.addView(messageView);
			
			myProgressDialog.addView(horizontal);
		}
		
		return myProgressDialog;
	}
	
	/**
	 * Wraps text in square brackets unless it already starts with "[" or ends with "]". One side
	 * is enough, so "[a" comes back unchanged, while "a" becomes "[a]".
	 */
	public static String braceString(String text) {
		String braced = text;
		if(!(text.startsWith("[") || text.endsWith("]"))) {
			braced = "[" + text + "]";
		}
		return braced;
	}
	
	/**
	 * Chooses the black spinner when red, green and blue are all at least 128 (a light color) and
	 * the white one otherwise; alpha is ignored. 0xFF808080 gets black, but 0xFF80807F gets white
	 * because its blue is 127.
	 */
	public static Bitmap getSpinner(Context ctx, int color) {
		int constraint = 128;
		Bitmap spinnerBmp;
		if(Color.red(color) > constraint - 1 && Color.green(color) > constraint - 1 && Color.blue(color) > constraint - 1) {
			spinnerBmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.spinner_black_48);
		} else {
			spinnerBmp = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.spinner_white_48);
		}
		return spinnerBmp; 
	}
		
	/**
	 * Cuts any leading text before a JSON array or object; trailing text is never removed. When
	 * both an array start and an object start occur, the array wins only if it comes first and the
	 * first closing bracket is among the last two characters. Otherwise an earlier object start
	 * wins, and an earlier array start with a sooner closing bracket leaves the text unchanged.
	 * For x[{"a":1}], the bracket is at the end, so the result starts at the array. With no marker
	 * at all, or only a closing bracket with no opening one before it, the result is empty.
	 */
	public static String trimmedResponseString(String candidate) {
		String result = candidate;
		int squareBraceStart = candidate.indexOf("[{");
		int curlyQuoteStart = candidate.indexOf("{\"");
		int closeBracket = candidate.indexOf("]");
		
		if(squareBraceStart < 0 && curlyQuoteStart < 0 && closeBracket < 0) {
			result = "";
		} else {
			if(squareBraceStart > -1 && curlyQuoteStart > -1) {
				if(squareBraceStart < curlyQuoteStart && closeBracket > candidate.length() - 3) {
					result = candidate.substring(squareBraceStart);
				} else if(squareBraceStart > curlyQuoteStart) {
					result = candidate.substring(curlyQuoteStart);
				}
			} else if(squareBraceStart > -1) {
				result = candidate.substring(squareBraceStart);
			} else if(curlyQuoteStart > -1) {
				result = candidate.substring(curlyQuoteStart);
			} else if(closeBracket > -1) {
				int openBracket = candidate.indexOf("[");
				if(openBracket > -1 && openBracket < closeBracket)
					result = candidate.substring(openBracket);
				else {
					result = "";
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads cachingPath/module/fileName, or cachingPath/common/fileName when module is null. A
	 * newline is appended after every line, so a non-empty result always ends with one. A missing
	 * file prints a stack trace and yields an empty string, while any other read error yields
	 * null.
	 */
	public static String readConfigFile(String fileName, String module) {		
		String completePathString = Globals.cachingPath.getPath();
		if(module != null) {
			completePathString += ("/" + module);
		} else {
			completePathString += ("/common");
		}
		
		File file = new File(completePathString, fileName);
		StringBuilder text = new StringBuilder();
		
		try {
			FileInputStream inputStream = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(inputStream);
			
			BufferedReader buffreader = new BufferedReader(isr);
			String line;

			while ((line = buffreader.readLine()) != null) {
			    text.append(line);
			    text.append('\n');
			}			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			return null;
		}
		String result = text.toString();
		return result;
	}
	
	/**
	 * Expects 0x followed by eight hex digits in AARRGGBB order: 0x80FF0000 gives alpha 128 and
	 * red 255. Any string not starting with 0x returns 0, which is transparent black.
	 */
	public static int parseHexColor(String colorString) {
		int forceColor = 0;
		if(colorString.startsWith("0x")) {
			String hexString = colorString.replaceFirst("0x", "");
			int alpha = Integer.parseInt(hexString.substring(0, 2), 16);
			int red = Integer.parseInt(hexString.substring(2, 4), 16);
			int green = Integer.parseInt(hexString.substring(4, 6), 16);
			int blue = Integer.parseInt(hexString.substring(6, 8), 16);
			forceColor = Color.argb(alpha, red, green, blue);
		}
		
		return forceColor;
	}
	
	/**
	 * Deletes the children depth-first and then the directory itself. A path that is not a
	 * directory is left untouched.
	 */
	public static void deleteRecursive(File dir) {
		if(dir.isDirectory()) {
			String[] children = dir.list();
			for (int i=0; i<children.length; i++) {
				File temp = new File(dir,children[i]);
				if(temp.isDirectory()) {
					deleteRecursive(temp);
					temp.delete();
				} else {
					temp.delete();
				}
			}
			dir.delete();			
		}
	}
	
	/**
	 * Exact, case-sensitive match against the 17 module type names listed.
	 */
	public static boolean isImplementedModule(String moduleType) {
		return moduleType.equals("Events") ||
		moduleType.equals("Feeds") ||
		moduleType.equals("PhotosList") ||
		moduleType.equals("VideosList") ||
		moduleType.equals("PhotosCoverFlow") ||
		moduleType.equals("VideosCoverFlow") ||
		moduleType.equals("URL") ||
		moduleType.equals("RSS") ||
		moduleType.equals("Contents") ||
		moduleType.equals("PhotosGrid") ||
		moduleType.equals("VideosGrid") ||
		moduleType.equals("Stickers") ||
		moduleType.equals("Contact") ||
		moduleType.equals("SocialLinks") ||
		moduleType.equals("Forms") ||
		moduleType.equals("Menus") ||
		moduleType.equals("SoundBoard");
	}
	
	/**
	 * Holds the result of the latest downloadFile call, which getCurrentBitmap and saveToSDCard
	 * read.
	 */
	private static Bitmap bmImg;
	
	public static Bitmap getCurrentBitmap(){
	    return bmImg;
	}
	
	/**
	 * The result goes to bmImg, not to a return value. It is null when the download fails or
	 * the data can't be decoded.
	 */
	public static void downloadFile(String fileUrl) {
   
		URL myFileUrl =null;
		// Reset first, so that a failed or malformed download leaves null rather than the previous
		// image.
		bmImg = null;

        try {
             myFileUrl= new URL(fileUrl);
        } catch (MalformedURLException e) {
             e.printStackTrace();
             return;
        }

        try {
             HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
             conn.setDoInput(true);
             conn.connect();
             InputStream is = conn.getInputStream();

            bmImg = BitmapFactory.decodeStream(is);
       } catch (IOException e) {
             e.printStackTrace();
        }
	}
	
	/**
	 * The file name carries the current time in milliseconds, so saves made in different
	 * milliseconds get different names. The folder direct under external storage is created when
	 * missing. The downloaded bitmap is written as JPEG at quality 90, then a media store row with
	 * its path and size is inserted, and the content Uri from that insert is returned. Throws when
	 * the folder can't be created or when nothing could be downloaded or decoded.
	 */
	public static Uri saveToSDCard(String direct, String link, Activity activity) throws Exception {		
		long currentTime = System.currentTimeMillis();
		String fileName = "Image_Photo" + currentTime + ".jpg";
		File extBaseDir = Environment.getExternalStorageDirectory();
		File file = new File(extBaseDir.getAbsoluteFile() + "/" + direct);
		
		if (file.exists() || file.mkdirs()){		
			String filePath = file.getAbsolutePath() + "/" + fileName;
			downloadFile(link);
			if (bmImg == null) {
				throw new Exception("Could not download " + link);
			}
			FileOutputStream out = new FileOutputStream(filePath);
			bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			
			long size = new File(filePath).length();
			ContentValues values = new ContentValues(6);
			values.put(Images.Media.TITLE, fileName);
			values.put(Images.Media.DISPLAY_NAME, "e-mail photo.jpg");
			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			values.put(Images.Media.ORIENTATION, 0);
			values.put("_data", filePath);
			values.put(Images.Media.SIZE, size);
			return activity.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
		
		} else {
			
			throw new Exception("Could not create directories, " + file.getAbsolutePath());

		}

	}
	
	public static String validatedUrl(String candidate) {
		String result = candidate;
		String proto = "://";
		String protocol = "";
		
		int protoStartIndex = result.indexOf(proto);
		int protoEndIndex = -1;
		
		if(protoStartIndex > 0) {
			protoEndIndex = protoStartIndex + proto.length();
			protocol = candidate.substring(0, protoEndIndex);
		}		
		
		if(protoEndIndex > 3) {
			String path = candidate.substring(protoEndIndex).replaceAll("//", "/").replaceAll(" ", "%20");
			result = protocol + path;
		}
		
		return result;		
	}
	
	public static boolean firstLaunch = true;
}
