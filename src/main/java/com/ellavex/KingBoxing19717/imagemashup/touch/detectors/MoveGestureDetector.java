/*
 * Turns a stream of touch events into a running position delta for one finger and reports it to a
 * listener after every event. ACTION_DOWN records the start point and the finger's pointer id.
 * Each ACTION_MOVE sets delta to the step since the previous point, and ACTION_UP or ACTION_CANCEL
 * drop the pointer and zero the delta. A move that arrives with no tracked pointer resumes from
 * BackgrStickersActivity.touchPointBegin when that point has been set, so this detector shares
 * that static point with the activity.
 */
package com.ellavex.KingBoxing19717.imagemashup.touch.detectors;

import android.content.Context;
import android.view.MotionEvent;

import com.ellavex.KingBoxing19717.imagemashup.BackgrStickersActivity;
import com.ellavex.KingBoxing19717.imagemashup.beans.Point;

/**
 * This class is a move gesture detector
 */
public class MoveGestureDetector {
  

    /**
     * The (-10,-10) value matches the "not set" check against touchPointBegin below.
     */
    private Point mLastTouch = new Point(-10,-10);
    private static final int INVALID_POINTER_ID = -1;
    private int mActivePointerId = INVALID_POINTER_ID;
    private Point delta = new Point(0,0);

    final static private String TAG = "Image Mashup";
    
    // Listener interface, that listen current move gesture
    public interface SimpleOnMoveGestureListener {
        public boolean onMove (MoveGestureDetector detector);
    }
    
    public MoveGestureDetector(Context context,SimpleOnMoveGestureListener listener)  {
        this.listener = listener;
    }
    
    public MoveGestureDetector(Context context,SimpleOnMoveGestureListener listener, Point beginPoint)  {
        // The given Point is stored, not copied, so the moves below update the caller's object.
        this.mLastTouch = beginPoint;
    	this.listener = listener;
    }
    
    /**
     * This method retrieves the delta
     * @return delta
     */
    public Point getDelta() {
        // Returns the live object, which the next event overwrites, so listeners should read it
        // inside onMove.
        return delta;
    }
    
    /**
     * This method retrieves the mLastTouch
     * @return mLastTouch
     */
    public Point getLastTouch() {
        return mLastTouch;
    }

    // Listener notified after every touch event
    private SimpleOnMoveGestureListener listener;
    
    /**
     * This method is used to transform touch events to move equivalents
     * 
     * @param ev MotionEvent event
     */
    public void onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: 
                final double x = ev.getX();
                final double y = ev.getY();

                mLastTouch.setX(x);
                mLastTouch.setY(y);
                mActivePointerId = ev.getPointerId(0);
                break;
          
            case MotionEvent.ACTION_MOVE:
        		Point pMove = new Point(0,0);
                
        		if (mActivePointerId != INVALID_POINTER_ID) {
                    final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                    if (pointerIndex >=0) {
                    	pMove.setCoordinate(ev.getX(pointerIndex), ev.getY(pointerIndex));
                    } else {
                    	// The tracked finger is up: this move has no delta.
                    	pMove.setCoordinate(mLastTouch.getX(), mLastTouch.getY());
                    }
                } 
        		else if (mActivePointerId == INVALID_POINTER_ID) {
                	if (BackgrStickersActivity.touchPointBegin.getX() != -10 && BackgrStickersActivity.touchPointBegin.getY() != -10) {
        				// From here mLastTouch is the activity's own Point object, so the setX and
        				// setY calls below also move touchPointBegin.
        				mLastTouch = BackgrStickersActivity.touchPointBegin;
        			}
                	pMove.setCoordinate(ev.getX(), ev.getY());
                	mActivePointerId = ev.getPointerId(0);
                }
        		// Example: a last touch of (100,50) and this move at (130,40) give a delta of
        		// (30,-10), and (130,40) becomes the last touch.
        		delta.setX(pMove.getX()-mLastTouch.getX());
                delta.setY(pMove.getY()-mLastTouch.getY());
                mLastTouch.setX(pMove.getX());
                mLastTouch.setY(pMove.getY());
                break;

            case MotionEvent.ACTION_UP: 
                mActivePointerId = INVALID_POINTER_ID;
                delta.setX(0);
                delta.setY(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                delta.setX(0);
                delta.setY(0);
                break;
        }
        // Called for every action, including ones not handled above such as a second finger going
        // down; those calls see the delta left by the previous event.
        listener.onMove(this);
    }
    
}
