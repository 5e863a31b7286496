package com.ellavex.KingBoxing19717.imagemashup.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;

/**
 * A view that sends touches to a single move detector, set through initListeners.
 */
public class TouchScrollView extends View {
    
    private MoveGestureDetector mMoveDetector;
   
    private Context context;
    
    public TouchScrollView(Context context) {
        this(context, null, 0);
    }
    
    public TouchScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    
    /**
     * This method initializes the MoveGestureDetector for current view
     * 
     * @param mListener SimpleOnMoveGestureListener Listener for Move Gesture
     */
    public void initListeners(MoveGestureDetector.SimpleOnMoveGestureListener mListener) {
        mMoveDetector = new MoveGestureDetector(context, mListener);
    }
    
    /**
     * This method passes touch events to the move detector, if one is set
     * 
     * @param ev MotionEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	
    	boolean retVal = false;
    	if (mMoveDetector != null) {
    		mMoveDetector.onTouchEvent(ev);
    		super.onTouchEvent(ev);
    		// The gesture is kept whether or not the view is clickable, so the detector sees the
    		// moves that follow. With no detector the method returns false.
    		retVal = true;
    	}
        return retVal ;
    }
}
