package com.ellavex.KingBoxing19717.imagemashup.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.RotateGestureDetector;

/**
 * Holds rotate, move and scale detectors, but onTouchEvent feeds only the move detector.
 */
public class TouchPhotoView extends View {
	private ScaleGestureDetector mScaleDetector;
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;
   
    private Context context;
    
    final static private String TAG = "Image Mashup";
    
    public TouchPhotoView(Context context) {
        this(context, null, 0);
    }
    
    public TouchPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * This method initializes the RotateGestureDetector for current view
     * 
     * @param rListener SimpleOnRotateGestureListener Listener for Rotate Gesture
     */
    public void initListeners(RotateGestureDetector.SimpleOnRotateGestureListener rListener) {
    	// This overload replaces only the rotate detector. The move and scale detectors keep
    	// whatever they held before, including null.
    	mRotateDetector = new RotateGestureDetector(context,rListener);
    }
    
    /**
     * This method initializes listeners for current view
     * 
     * @param rListener SimpleOnRotateGestureListener Listener for Rotate Gesture
     * @param mListener SimpleOnMoveGestureListener Listener for Move Gesture
     * @param sListener SimpleOnScaleGestureListener Listener for Scale Gesture
     */
    public void initListeners(RotateGestureDetector.SimpleOnRotateGestureListener rListener,MoveGestureDetector.SimpleOnMoveGestureListener mListener, ScaleGestureDetector.SimpleOnScaleGestureListener sListener) {
    	mRotateDetector = new RotateGestureDetector(context,rListener);
        mMoveDetector = new MoveGestureDetector(context, mListener);
        // The rotate and scale detectors are private and this class never passes them events.
        mScaleDetector = new ScaleGestureDetector(context,sListener);
    }
    
    /**
     * This method performs deleting of the Move Listener from current view
     */
    public void deleteMoveListener() {
    	// After this call, onTouchEvent returns false and the view stops consuming touches.
    	mMoveDetector = null;
    }
    
    /**
     * This method initializes the MoveGestureDetector for current view
     * 
     * @param mListener SimpleOnMoveGestureListener Listener for Move Gesture
     */
    public void initMoveListener(MoveGestureDetector.SimpleOnMoveGestureListener mListener) {
        mMoveDetector = new MoveGestureDetector(context, mListener);
    }
    
    /**
     * This method passes touch events to the move detector, if one is set
     * 
     * @param ev MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	// The method returns true only when a move detector exists. That claims the gesture, so
    	// the rest of its events reach this view.
    	boolean retVal = false;
    	if (mMoveDetector != null) {
    		mMoveDetector.onTouchEvent(ev);
    		retVal = true;
    	}
        return retVal ;
    }


}
