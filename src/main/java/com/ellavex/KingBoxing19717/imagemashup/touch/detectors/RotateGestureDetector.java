/*
 * Measures how far two fingers turn and reports each turn step in degrees to a listener. When the
 * second finger goes down, it stores the angle of the line from the first finger to the second.
 * Each later move recomputes that angle, takes the difference from the stored one, brings it into
 * (-180, 180] and stores the new angle. Lifting either finger or cancelling clears the tracked
 * pointers and the delta, and the listener is called only while the delta is nonzero.
 */
package com.ellavex.KingBoxing19717.imagemashup.touch.detectors;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.ellavex.KingBoxing19717.imagemashup.beans.Point;

public class RotateGestureDetector {
    
	private static final int INVALID_POINTER_ID = -1;
	private final String TAG = "RotateGestureDetector";
	
    /**
     * These hold pointer ids, not indexes: indexes shift as fingers come and go, so each move
     * looks them up again with findPointerIndex.
     */
    private int mFirstPointerId = -1;
    private int mSecondPointerId = -1;
    private Point mLastTouchCenter = new Point(0, 0);
    private double mRotateDelta = 0;
    /**
     * Set by the first measured move. ACTION_POINTER_UP does not clear it, so it stays true after
     * one finger lifts until ACTION_UP or ACTION_CANCEL.
     */
    private boolean mGestureProgress = false;
    private double mLastRotateAngle;
    private final double mMinBeginRotate = 2;
    private final double screenWidth, screenHeight;
    
    //Conteiner for current local values of angle
    private double mCurrentRotate = 0;
    
    /**
     * This method is the interface for the Rotate Gesture listener
     *
     */
    public interface SimpleOnRotateGestureListener {
        public boolean onRotate (RotateGestureDetector detector);
    }

    public RotateGestureDetector(Context context,SimpleOnRotateGestureListener listener) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The screen size is read once here and is used only to move the origin to the screen
        // centre in getDegreesFromTouchEvent.
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        this.listener = listener;
    }
    
    /**
     * This method checks if Rotate Gesture in progress
     * 
     */
    public boolean isInProgress() {
        return mGestureProgress;
    }
   
    /**
     * This method returns current rotate delta
     * 
     */
    public double getRotateDelta() {
        return mRotateDelta;
    }

    private SimpleOnRotateGestureListener listener;
    
    /**
     * This method takes the modular number
     * 
     * @param x1  double number
     * @param x2  double number
     * @return 	  x1 mod x2, never negative
     */
    private double takeMod (double x1, double x2) {
	    // The cast truncates toward zero, so for a negative x1 rez can be negative and is lifted
	    // by one x2: takeMod(-30, 360) gives tmp 0 and rez -30, then 330, while takeMod(725, 360)
	    // gives tmp 2 and rez 5.
	    int tmp = (int)(x1/x2);
	    double rez = x1 - tmp*x2;
	    if (rez < 0 ) rez+=x2;
	
	    return rez;
	}
   
    /**
     * This method normalizes the current MotionEvent angle value
     * 
     * @param x double
     * @return the angle brought into the range (-180, 180]
     */
    private double normalizeAngle(double x)  
    {
	    double rez;
	    rez = takeMod (x, 360);
	    // Example: normalizeAngle(-340) gets 20 from takeMod and keeps it, while
	    // normalizeAngle(-30) gets 330 and returns -30.
	    if (rez > 180)
	    {
	        rez -= 360;
	    }
	        
	    return rez;
	}
    
    /**
     * This method retrieves degrees from touch event
     * 
     * @param pBegin - Point where the touch event began
     * @param pEnd - Point where the touch event ended
     * @return result double
     */
    private double getDegreesFromTouchEvent(Point pBegin, Point pEnd) {
		
		// Y is flipped so that angles grow counter-clockwise as seen on screen. The shift by half
		// the screen size cancels out in the vector difference, so only the flip changes the
		// angle.
		double pBeginNewX = pBegin.getX() - screenWidth/2;
		double pBeginNewY = screenHeight/2 - pBegin.getY();
		Point pBeginNew = new Point(pBeginNewX, pBeginNewY);
		
		double pEndNewX = pEnd.getX() - screenWidth/2;
		double pEndNewY = screenHeight/2 - pEnd.getY();
		Point pEndNew = new Point(pEndNewX, pEndNewY);
		
		Log.d(TAG, "pBeginNew" + pBeginNew.toString());
		Log.d(TAG, "pEndNew" + pEndNew.toString());

		// vector with angle 0 to Ox is {1,0}
		Vector vector = new Vector(pBeginNew, pEndNew);			
		Log.d(TAG, "vector" + vector.toString());
		// Example: on a 1080x1920 screen, fingers at (100,500) and (200,400) become (-440,460) and
		// (-340,560), the vector is (100,100), and atan2 gives 45 degrees.
		double degreesAngle = Math.toDegrees(Math.atan2(vector.y, vector.x));
		Log.d(TAG, " Angle degrees = " + degreesAngle);
		
		return degreesAngle;
    }
    
    /**
     * This method is used to transform touch events to rotations
     * 
     * @param ev MotionEvent event
     */
    public void onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
            	Log.i(TAG, "ACTION_DOWN getRawX " + ev.getRawX());
        		Log.i(TAG, "ACTION_DOWN getRawY " + ev.getRawY());
        		Log.i(TAG, "ACTION_DOWN getX " + ev.getX());
        		Log.i(TAG, "ACTION_DOWN getY " + ev.getY());
            	
                break;
            }
            case MotionEvent.ACTION_MOVE: {
            	// Moves are ignored until ACTION_POINTER_DOWN has recorded both ids.
            	if (mFirstPointerId != -1 && mSecondPointerId != -1) {
                    final int poinerFirtsIndex = ev.findPointerIndex(mFirstPointerId);
                    final int poinerSecondIndex = ev.findPointerIndex(mSecondPointerId);
                    
                    // If either tracked finger is missing from this event, nothing is recomputed
                    // for it.
                    if (poinerFirtsIndex >=0 && poinerSecondIndex >= 0) {
                    	Point point1 = new Point(ev.getX(poinerFirtsIndex), ev.getY(poinerFirtsIndex));
    					Point point2 = new Point(ev.getX(poinerSecondIndex), ev.getY(poinerSecondIndex));
    					Log.i(TAG, "ACTION_MOVE poinerFirtsIndex  = " + poinerFirtsIndex);
    					Log.i(TAG, "ACTION_MOVE poinerSecondIndex  = " + poinerSecondIndex);
    					Log.i(TAG, "ACTION_MOVE point1: " + point1);
    					Log.i(TAG, "ACTION_MOVE point2: " + point2);
    					double rotateAngle = getDegreesFromTouchEvent(point1, point2);
    					Log.d(TAG, "ACTION_MOVE mLastRotateAngle " + mLastRotateAngle);
    					// Normalizing handles the wrap at ±180: a last angle of 170 and a new
    					// angle of -170 give a raw -340, which becomes +20, a small
    					// counter-clockwise turn instead of a near-full one.
    					mRotateDelta = rotateAngle - mLastRotateAngle;
    					mRotateDelta = normalizeAngle(mRotateDelta);
    					Log.i(TAG, "ACTION_MOVE mRotateDelta " + mRotateDelta);
    					mCurrentRotate += mRotateDelta;
    					mGestureProgress = true;
    					mLastRotateAngle = rotateAngle;
    					
    					Log.d(TAG, "History Size = " + ev.getHistorySize());
    					// Only logs the batched history of pointer index 0; the angle uses the
    					// current positions alone.
    					for (int historyIndex = 0; historyIndex < ev.getHistorySize(); historyIndex++) {
    						Log.d(TAG, "getHistoricalX ["+historyIndex+"] = " + ev.getHistoricalX(0, historyIndex));
    						Log.d(TAG, "getHistoricalY ["+historyIndex+"] = "+ev.getHistoricalY(0, historyIndex));
    						Log.d(TAG, "getHistoricalPressure ["+historyIndex+"] = " + ev.getHistoricalPressure(0, historyIndex));
    					}
                    }
    				
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                Log.d(TAG, "ACTION_UP");
                mFirstPointerId = -1;
                mSecondPointerId = -1;
                mRotateDelta = 0;
                mCurrentRotate = 0;
                mGestureProgress = false;
                break;

            }
            case MotionEvent.ACTION_POINTER_DOWN: {
            	Log.i(TAG, "ACTION_MOVE poinet's count " + ev.getPointerCount());
            	for (int i = 0; i< ev.getPointerCount(); i++) {
            		Log.i(TAG, "ACTION_MOVE poinerIndex [ " + i + " ] = " + ev.getPointerId(i));
            	}
            	// Tracking starts only when the count is exactly two, so a third finger leaves the
            	// first two ids and the stored angle as they were.
            	if (ev.getPointerCount() == 2) {
	            	mFirstPointerId = ev.getPointerId(0);
	                mSecondPointerId = ev.getPointerId(1);
	                Point point1 = new Point(ev.getX(0), ev.getY(0));
	                Point point2 = new Point(ev.getX(1), ev.getY(1));
	                mLastRotateAngle = getDegreesFromTouchEvent(point1, point2);
	                // Zeroing the delta keeps the check at the end from calling the listener for
	                // the pointer-down itself.
	                mRotateDelta = 0;
	                Log.i(TAG, "ACTION_DOWN point1: " + point1);
					Log.i(TAG, "ACTION_DOWN point2: " + point2);
					Log.i(TAG, "ACTION_DOWN angle of rotate: " + mLastRotateAngle);
            	}
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                Log.d(TAG, "ACTION_POINTER_1_UP");
                // Either finger lifting ends the measured turn, and turning resumes only after a
                // new pointer-down with exactly two fingers.
                mFirstPointerId = -1;
                mSecondPointerId = -1;
                mRotateDelta = 0;
                mCurrentRotate = 0;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                mFirstPointerId = -1;
                mSecondPointerId = -1;
                mRotateDelta = 0;
                mCurrentRotate = 0;
                mGestureProgress = false;
                break;
            }
        }
        // Every reset zeroes mRotateDelta, so the ends of gestures are never reported. A move
        // whose angle equals the stored one is not reported either.
        if (mRotateDelta != 0) listener.onRotate(this);
    }
    
    private class Vector {
    	double x;
    	double y;
    	
    	public Vector(Point begin, Point end) {
    		x = end.getX() - begin.getX();
    		y = end.getY() - begin.getY();
    	}
    	
    	public String toString() {
    		String resString = "{" + x + ", " + y + "}";
    		return resString;
    	}
    }
}
