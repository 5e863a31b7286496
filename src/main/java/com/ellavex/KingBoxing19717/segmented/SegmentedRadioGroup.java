/*
 * Gives each child of the RadioGroup a segment background chosen by its position, and gives
 * RadioButtons the radio_colors text colours. Call changeButtonsImages after the buttons are
 * added, because it styles only the children present.
 */
package com.ellavex.KingBoxing19717.segmented;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ellavex.KingBoxing19717.R;

/**
 * A RadioGroup drawn as a segmented control: the first button is the left end, the last the
 * right end and the others the middle.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public void changeButtonsImages() {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			int background;
			// A lone button gets the plain segment_button; three get left, middle and right; two
			// get only left and right.
			if (count == 1) {
				background = R.drawable.segment_button;
			} else if (i == 0) {
				background = R.drawable.segment_radio_left;
			} else if (i == count - 1) {
				background = R.drawable.segment_radio_right;
			} else {
				background = R.drawable.segment_radio_middle;
			}
			getChildAt(i).setBackgroundResource(background);
			if (getChildAt(i) instanceof RadioButton) {
				((RadioButton) getChildAt(i)).setTextColor(getResources().getColorStateList(R.color.radio_colors));
			}
		}
	}
}
