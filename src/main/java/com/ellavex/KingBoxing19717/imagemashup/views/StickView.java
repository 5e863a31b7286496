/*
 * Image view that carries a sticker's accumulated scale factor and rotation angle, starting from
 * 1.0 and 0.
 */
package com.ellavex.KingBoxing19717.imagemashup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StickView extends ImageView {
	
    private float factorScale = 1.0f;
    private float angleRotate = 0;
    public StickView(Context context) {
		super(context);
	}
	public StickView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	public StickView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	public float getFactorScale()
	{
		return (factorScale);
	}
	public float getAngleRotate()
	{
		return (angleRotate);
	}
	/**
	 * Adds val to the stored factor rather than replacing it, so passing 0.5 twice from 1.0 gives
	 * 2.0.
	 */
	public void setFactorScale(float val)
	{
		factorScale = factorScale+val;
	}
	public void setAngleRotate(float val)
	{
		angleRotate = angleRotate + val;
	}
	
}
