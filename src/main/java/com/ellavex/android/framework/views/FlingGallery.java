/*
 * Shows one Adapter page at a time as the only child, built fresh by showPage, and pages it by
 * touch. dispatchTouchEvent feeds every event to a GestureDetector, whose listener sets dragging
 * and flung and moves the page's translationX. On release, dispatchTouchEvent decides whether the
 * drag pages or snaps back. While zoomed, drags go to onItemScroll instead of paging.
 */
package com.ellavex.android.framework.views;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 
 * Shows the pages of an Adapter one at a time; a swipe or a fling moves to the next or the
 * previous page. While zoomed, drags are handed to the listener instead of paging.
 * 
 * @category 		Views
 * 
 */
public class FlingGallery extends FrameLayout {

	private Adapter adapter = null;
	private int currentPosition = 0;
	/**
	 * Null when there is no adapter or it is empty; every handler checks for that.
	 */
	private View currentView = null;
	private boolean zoomed = false;
	/**
	 * True from the first horizontal drag or fling of a gesture until its release.
	 */
	private boolean dragging = false;
	/**
	 * Set by a fling so the release does not page a second time.
	 */
	private boolean flung = false;
	private OnItemClickListener itemClickListener = null;
	private OnItemChangedListener itemChangedListener = null;
	private final GestureDetector gestureDetector;

	/**
	 * 
	 * @param context		Android context
	 */
	public FlingGallery(Context context) {
		super(context);
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	/**
	 * @param adapter		Gives the pages through getView
	 */
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// Goes back to the first page without calling the item-changed listener; setSelection
		// doesn't call it either.
		currentPosition = 0;
		showPage();
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	/**
	 * @param position		The page to show; one out of range is ignored
	 */
	public void setSelection(int position) {
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			currentPosition = position;
			showPage();
		}
	}

	/**
	 * @param zoomed		While true, drags go to onItemScroll and don't page. A page that is an
	 * 						ImageView is drawn through its image matrix from then on, starting from
	 * 						the matrix it is shown with.
	 */
	public void setZoomed(boolean zoomed) {
		this.zoomed = zoomed;
		if (zoomed && currentView instanceof ImageView) {
			ImageView image = (ImageView) currentView;
			// Copied before the scale type changes, so the image starts where it was drawn instead
			// of jumping.
			Matrix shown = new Matrix(image.getImageMatrix());
			image.setScaleType(ImageView.ScaleType.MATRIX);
			image.setImageMatrix(shown);
		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		itemChangedListener = listener;
	}

	private void showPage() {
		removeAllViews();
		currentView = null;
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		// No view is passed back for reuse, so each page change asks the adapter for a new view.
		currentView = adapter.getView(currentPosition, null, this);
		addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void movePage(int step) {
		int position = currentPosition + step;
		// A step past either end leaves the page and only slides it back to 0.
		if (adapter != null && position >= 0 && position < adapter.getCount()) {
			currentPosition = position;
			showPage();
			if (itemChangedListener != null) {
				itemChangedListener.onItemChange(currentPosition);
			}
		} else if (currentView != null) {
			currentView.setTranslationX(0);
		}
	}

	/**
	 * Every event goes to the gesture detector; the pages get them too until a swipe starts, and
	 * then a cancel.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			dragging = false;
			flung = false;
		}
		// Taken before the detector runs, because onScroll or onFling can set dragging during this
		// same event.
		boolean wasDragging = dragging;
		gestureDetector.onTouchEvent(ev);
		if (!wasDragging) {
			// On the event where a swipe begins, the children get a CANCEL copy; after that they
			// get nothing until the next down.
			if (dragging) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			} else {
				super.dispatchTouchEvent(ev);
			}
		}
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && dragging) {
			dragging = false;
			if (!flung && currentView != null) {
				float offset = currentView.getTranslationX();
				// At width 480 the threshold is 160 px: an offset of −200 shows the next page,
				// +100 snaps back.
				if (Math.abs(offset) > getWidth() / 3) {
					movePage(offset < 0 ? 1 : -1);
				} else {
					currentView.setTranslationX(0);
				}
			}
		}
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true on down lets the detector go on to report scrolls, taps and flings.
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (itemClickListener != null) {
				itemClickListener.onItemClick(currentPosition);
			}
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			if (itemClickListener != null && currentView != null) {
				itemClickListener.onItemDoubleClick(currentView, currentPosition);
				// Redraws the page after the listener may have changed it, such as its image
				// matrix.
				currentView.invalidate();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (zoomed) {
				if (itemClickListener != null) {
					// Distances are the previous point minus the current one, so a drag to the
					// right gives a negative distanceX.
					itemClickListener.onItemScroll(distanceX, distanceY);
				}
			} else if (currentView != null && e1 != null) {
				float dx = e2.getX() - e1.getX();
				// A drag starts only when it is more horizontal than vertical; once started it
				// follows dx, measured from the down point, in any direction.
				if (dragging || Math.abs(dx) > Math.abs(e2.getY() - e1.getY())) {
					dragging = true;
					currentView.setTranslationX(dx);
				}
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A leftward fling (velocityX < 0) shows the next page; setting dragging also cancels
			// the children when no drag had begun.
			if (!zoomed && Math.abs(velocityX) > Math.abs(velocityY)) {
				flung = true;
				dragging = true;
				movePage(velocityX < 0 ? 1 : -1);
			}
			return true;
		}
	}

	/**
	 * 
	 * Listens for taps, double taps and, while zoomed, drags on the shown page
	 * 
	 */
	public interface OnItemClickListener {
		public abstract void onItemClick(int position);
		public abstract void onItemDoubleClick(View view, int position);
		public abstract void onItemScroll(float distanceX, float distanceY);
	}

	/**
	 * 
	 * Listens for a swipe changing the shown page
	 * 
	 */
	public interface OnItemChangedListener {
		public abstract void onItemChange(int position);
	}
}
