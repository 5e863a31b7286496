/*
 * Turns each Gallery child about its vertical axis and pushes it back, in proportion to how far
 * its centre lies from the gallery's centre; the Gallery asks for this per child because the
 * constructor switches static transformations on.
 */
package com.ellavex.KingBoxing19717.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A Gallery whose side items turn away and sink back, the one in the centre facing front.
 */
public class CoverFlow extends Gallery {

	private static final int MAX_ROTATION = 60;
	private static final int MAX_ZOOM = -120;

	private final Camera camera = new Camera();

	public CoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		int rotation = 0;
		if (child.getWidth() > 0 && childCenter != center) {
			// A 200 px child whose centre is 100 px right of centre gets (−100/200)·60 = −30°;
			// width 0 is skipped to avoid dividing by zero.
			rotation = (int) (((float) (center - childCenter) / child.getWidth()) * MAX_ROTATION);
			rotation = Math.max(-MAX_ROTATION, Math.min(MAX_ROTATION, rotation));
		}
		camera.save();
		Matrix matrix = t.getMatrix();
		// Depth is 100 plus 2 per degree, so 30° gives 160 and the clamped 60° gives 220; the
		// centred child still sits at 100.
		camera.translate(0, 0, 100 + Math.abs(rotation) * (float) -MAX_ZOOM / MAX_ROTATION);
		camera.rotateY(rotation);
		camera.getMatrix(matrix);
		// Moves the pivot to the child's centre so it turns about its middle, not its left edge.
		matrix.preTranslate(-child.getWidth() / 2, -child.getHeight() / 2);
		matrix.postTranslate(child.getWidth() / 2, child.getHeight() / 2);
		// Keeps the shared Camera unchanged for the next child.
		camera.restore();
		return true;
	}
}
