/*
 * Relative layout that takes over touch input while a sticker drag is underway. It reads and
 * writes the drag state and the moving sticker, both kept as static fields on
 * BackgrStickersActivity. While the state is START_DRAG it intercepts events from its children.
 * Its own touch handler consumes events in START_DRAG or DRAG, moves the state to END_DRAG when
 * the gesture ends, and feeds each event to a MoveGestureDetector. The detector exists only after
 * initListeners is called; until then events are still consumed but not forwarded.
 */
package com.ellavex.KingBoxing19717.imagemashup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.ellavex.KingBoxing19717.imagemashup.BackgrStickersActivity;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;

public class BackgrRelativeForScrollView extends RelativeLayout {

	public BackgrRelativeForScrollView(Context context) {
		super(context);
	}
	public BackgrRelativeForScrollView(final Context context, final AttributeSet attrs) {
	    this(context, attrs, 0);
	}
	public BackgrRelativeForScrollView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
		this.context = context;
	}
	/**
	 * Set only by the two- and three-argument constructors, and used by initListeners to build the
	 * detector.
	 */
	private Context context;
	/**
	 * Builds a new detector on each call, so the listener given last receives all later move
	 * callbacks.
	 */
	public void initListeners(MoveGestureDetector.SimpleOnMoveGestureListener mListener)
	{    
	
		mMoveDetector = new MoveGestureDetector(context, mListener);
	}

	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting hands the rest of the gesture to onTouchEvent below, which forwards it to
        // the detector.
        boolean isHandle = false;
        // In START_DRAG every event is intercepted, so children never see it. Up or cancel resets
        // the state to NO_DRAG and clears stickMove.
        if (BackgrStickersActivity.stateDrag == BackgrStickersActivity.START_DRAG) {
            isHandle = true; 
            switch (ev.getAction()) {
			case MotionEvent.ACTION_UP: {
				BackgrStickersActivity.stateDrag = BackgrStickersActivity.NO_DRAG;
				 BackgrStickersActivity.stickMove = null;
				 break;
			} 
			case MotionEvent.ACTION_CANCEL: {
				BackgrStickersActivity.stateDrag = BackgrStickersActivity.NO_DRAG;
				 BackgrStickersActivity.stickMove = null;
				 break;
			}          	
			        	
        }
     
        } else

            isHandle = false;
        return isHandle;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean bRet = false;
        // Events are consumed only in START_DRAG or DRAG. Up or cancel moves the state to END_DRAG,
        // but the event is still forwarded to the move detector.
        if ((BackgrStickersActivity.stateDrag == BackgrStickersActivity.DRAG)||(BackgrStickersActivity.stateDrag == BackgrStickersActivity.START_DRAG))
        {
        	switch (event.getAction()) {
				case MotionEvent.ACTION_CANCEL: {
					BackgrStickersActivity.stateDrag = BackgrStickersActivity.END_DRAG;
					break;
				}
				case MotionEvent.ACTION_UP: {
					BackgrStickersActivity.stateDrag = BackgrStickersActivity.END_DRAG;
					break;
				}
			}
            if (mMoveDetector != null) {
                mMoveDetector.onTouchEvent(event);
            } 
            bRet = true;
        }
        // Returning false outside a drag leaves the gesture to the parent view.
        return bRet;
    }
	protected void onLayout(boolean changed, int left , int top , int right , int bottom  ) 
	{
		super.onLayout(changed,left ,top ,right ,bottom );
	}
	private MoveGestureDetector mMoveDetector;
	
}
