/*
 * Image view that records one pending transform at a time. Rotate, translate and scale each store
 * their own values, zero all the others and request a redraw. A separate running rotation total is
 * kept for callers.
 */
package com.ellavex.KingBoxing19717.imagemashup.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	private float mDegree = 0f;
	private float mDx = 0f;
	private float mDy = 0f;
	/**
	 * Starts at 0, and rotate and translate set it back to 0, not to 1.
	 */
	private float mScaleFactor = 0f;
	
	private float mPivotX = 0f;
	private float mPivotY = 0f;
	
	private float currentRotate = 0;
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MyImageView(Context context) {
		super(context);
	}
	public void rotate(float degree, float pX, float pY) {
		mDegree = degree;
		mDx = 0f;
		mDy = 0f;
		mScaleFactor = 0f;
		
		mPivotX = pX;
		mPivotY = pY;
		
		invalidate();
	}
	public void translate(float dx, float dy) {
		mDx = dx;
		mDy = dy;
		
		mDegree = 0f;
		mScaleFactor = 0f;
		
		mPivotX = 0f;
		mPivotY = 0f;
		
		invalidate();
	}
	public void scale(float scale, float pX, float pY) {
		mScaleFactor = scale;
		
		mDegree = 0f;
		
		mDx = 0f;
		mDy = 0f;
		
		mPivotX = pX;
		mPivotY = pY;
		
		invalidate();
	}
	
	/**
	 * Adds the step to the running total and returns the new total; calls with 30 and then 15
	 * return 30 and then 45.
	 */
	public float getNewRotate(float rotate) {
		
		currentRotate += rotate;
		return currentRotate;
	}
	
	public float getCurrentRotate() {
		return currentRotate;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
