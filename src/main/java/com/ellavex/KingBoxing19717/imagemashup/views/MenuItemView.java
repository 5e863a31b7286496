/*
 * Image button that repeats while it is held. A finger down greys the background and starts a
 * runnable that reports a rising tick count to the listener every 100 ms. Up or cancel restores
 * the light grey background and stops the repeats. Every touch is consumed, so the view receives
 * the whole gesture.
 */
package com.ellavex.KingBoxing19717.imagemashup.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MenuItemView extends ImageView {         

	private final String TAG = "Image Mashup";
    private boolean mTick = false;

    public MenuItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuItemView(Context context) {
        super(context);
    }

    public interface OnDownTickListener {
        public void onDownTick(int tickCount);
    }

    private OnDownTickListener mDownTickListener;
    
    public void setOnDownTickListener(OnDownTickListener downTickListener) {
    	mDownTickListener = downTickListener;
    }

    /**
     * Runs first just after the down event, then reposts itself while mTick is set; for example, a
     * hold of about 250 ms reports counts 1, 2 and 3. Without a listener the count stays put, but
     * the reposting continues.
     */
    private Runnable mTickRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDownTickListener != null) {
            	mTickCount++;
                mDownTickListener.onDownTick(mTickCount);
            }
            if (MenuItemView.this.mTick) {
                MenuItemView.this.postDelayed(this, 100);
            }
        }
    };
	private int mTickCount;
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // one finger down only
            	setBackgroundColor(Color.GRAY);
                mTick = true;
                post(mTickRunnable);
                // This reset comes before the posted runnable runs, because post only queues it on
                // the view's thread, so the first report is always 1.
                mTickCount = 0;
                break;
                
            case MotionEvent.ACTION_UP:                
                // last finger up
            	setBackgroundColor(Color.LTGRAY);
                mTick = false;
                removeCallbacks(mTickRunnable);
                break;

            case MotionEvent.ACTION_CANCEL:
            	setBackgroundColor(Color.LTGRAY);
                mTick = false;
                removeCallbacks(mTickRunnable);
            default:
                break;
        }
        return true;
	}
}
