package com.ellavex.KingBoxing19717.imagemashup.stream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class for decoding original images
 */
public class DecodeImageStream {
    /**
     * Decodes images with a sample size so they come out near the maxWidth by maxHeight bounds.
     */
    private Uri imageUri;
    private double maxHeight, maxWidth;

    Context context;
    private final String TAG = "Image Mashup";
    
    /**
     * Constructor, that creates DecodeImageStream
     * 
     * @param maxWidth - max screen width
     * @param maxHeight - max screen height
     * @param context Context
     */
    public DecodeImageStream(int maxWidth, int maxHeight ,Context context)
    {
        // The limits are kept as doubles so the ratio and the comparisons below are not truncated
        // to integers.
        this.maxHeight=maxHeight;
        this.maxWidth=maxWidth;
        this.context = context;
    }
	
    /**
     * Constructor, that creates DecodeImageStream
     * 
     * @param imageUri Uri a image
     * @param maxWidth - max screen width
     * @param maxHeight - max screen height
     * @param context Context
     */
    public DecodeImageStream(Uri imageUri, int maxWidth, int maxHeight ,Context context)
    {
        this.imageUri=imageUri;
        this.maxHeight=maxHeight;
        this.maxWidth=maxWidth;
        this.context = context;
    }
    
    /**
     * This method performs decoding of binary stream
     * 
     * @return image Bitmap decoded image
     */
    public Bitmap decode(){
    	// This needs the constructor that takes a Uri. The other constructor leaves imageUri
    	// unset.
    	InputStream ins = null;
    	try {
			ins = context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
		    e.printStackTrace();
		    return null;
		}
        
        //Decode only borders
        BitmapFactory.Options options =new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        // The first pass only fills options.outWidth and outHeight and allocates no bitmap, which
        // is why the stream is closed and reopened before the real decode.
        BitmapFactory.decodeStream(ins, null, options);
    	try {
			ins.close();
		} catch (IOException e) {
			Log.w(TAG, e);
		    e.printStackTrace();
		    return null;
		}
      
        int tmpInSampl = 1;
        double screenRatio = maxWidth / maxHeight;
        BitmapFactory.Options options2 = new BitmapFactory.Options ();
   
        double imageHeight = options.outHeight;
        double imageWidth = options.outWidth;
        
        //Calculate inSampleSize
        if (imageWidth>maxWidth && imageHeight>maxHeight) {
	        // The image is sampled by width when it is wider than the screen shape. For example,
	        // 4000x2000 on a 1000x1000 screen gives a ratio of 2 > 1, so the sample is 4000/1000 =
	        // 4. BitmapFactory may round the sample down to a power of two.
	        if (imageWidth/imageHeight > screenRatio)
	        {
	            //InSample based on width
	            tmpInSampl = (int)(imageWidth/((int)maxWidth));
	        }
	
	        // When the aspect ratios are exactly equal, neither branch runs and the sample stays
	        // 1.
	        if (imageWidth/imageHeight < screenRatio)
	        {
	            //InSample based on height
	            tmpInSampl = (int)(imageHeight/((int)maxHeight));
	        }
        }
      
        try {
			ins = context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			Log.w(TAG, e);
		    e.printStackTrace();
		    return null;
		}
        options2.inSampleSize= tmpInSampl;
        Bitmap bm = BitmapFactory.decodeStream(ins, null, options2);
    	try {
			ins.close();
		} catch (IOException e) {
			Log.w(TAG, e);
			e.printStackTrace();
		}
        return bm;
    }
	
    /**
     * This method performs decoding of binary stream from file
     * 
     * @param fileName String of the name a decoding file
     * @return Bitmap decoded image
     */
    public Bitmap decodeFromFile(String fileName){
        // fileName names a file in the app's private storage, opened with openFileInput.
        InputStream ins = null;
    	
    	try{
	      ins =context.openFileInput(fileName);
	    }catch (FileNotFoundException ex) {
	      Log.w(TAG, ex);
	      ex.printStackTrace();
	      return null;
	    }
  
        //Decode only borders
        BitmapFactory.Options options =new BitmapFactory.Options();
        options.inJustDecodeBounds=true;
        BitmapFactory.decodeStream(ins, null, options);
        
    	try {
			// The bounds pass consumed this stream, so it is closed here and a fresh one is opened
			// for the real decode.
			ins.close();
		} catch (IOException e) {
			Log.w(TAG, e);
		    e.printStackTrace();
		    return null;
		}
        
        int tmpInSampl = 1;
        double screen_ratio = maxWidth / maxHeight;
        BitmapFactory.Options options2 = new BitmapFactory.Options ();
   
        double imageHeight = options.outHeight;
        double imageWidth = options.outWidth;
     
        //Calculate inSampleSize
        if (imageWidth>maxWidth && imageHeight>maxHeight) {
	        if (imageWidth/imageHeight > screen_ratio)
	        {
	            //InSample based on width
	            tmpInSampl = (int)(imageWidth/((int)maxWidth));
	        }
	
	        if (imageWidth/imageHeight < screen_ratio)
	        {
	            //InSample based on height
	            tmpInSampl = (int)(imageHeight/((int)maxHeight));
	        }
        }
      
        try{
	      ins =context.openFileInput(fileName);
	    }catch (FileNotFoundException ex) {
	      Log.w(TAG, ex);
	      ex.printStackTrace();
	      return null;
	    }
        options2.inSampleSize= tmpInSampl;
        Bitmap bm = BitmapFactory.decodeStream(ins, null, options2);
    	try {
			ins.close();
		} catch (IOException e) {
			Log.w(TAG, e);
			e.printStackTrace();
			// If closing fails, the bitmap that was already decoded is dropped and null is
			// returned.
			bm = null;
		}
        return bm;
    }
}
