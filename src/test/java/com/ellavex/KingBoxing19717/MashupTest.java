/*
 * Drives the image mashup screens end to end under Robolectric: the mashup menu leads by
 * backgrounds, camera or gallery to the sticker editor, where stickers are dragged from a strip
 * onto the photo, zoomed, rotated, deleted, saved and mailed. Every test starts from a
 * MainActivity launched in setUp and opens screens from it by title. Touches are built as
 * MotionEvents and dispatched to the window's decor view or to one button, and the main looper is
 * idled for set times so long presses and held buttons act. editorReady, placeSticker and hold are
 * static so TwitterTest can reuse them. The last test feeds MoveGestureDetector raw events and
 * checks the delta it reports for each one.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ellavex.KingBoxing19717.imagemashup.BackgrStickersActivity;
import com.ellavex.KingBoxing19717.imagemashup.StickersBackgrActivity;
import com.ellavex.KingBoxing19717.imagemashup.touch.detectors.MoveGestureDetector;
import com.ellavex.KingBoxing19717.imagemashup.views.StickView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16: the image mashup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MashupTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Host setup runs before every launch, so each test starts from the same prepared state.
		AppHost.setUp();
		main = AppHost.launch();
	}

	/**
	 * The editor counts as ready only once its sticker strip holds exactly two children;
	 * placeSticker uses indexes 0 and 1 of that strip.
	 */
	static BackgrStickersActivity editorReady(BackgrStickersActivity editor) {
		AppHost.waitFor(() -> {
			LinearLayout strip = editor.findViewById(R.id.backgr_stickers_container);
			// Null, not false, means not ready yet: waitFor hands back the first non-null value,
			// which is why another test uses its result directly as an Intent.
			return strip != null && strip.getChildCount() == 2 ? true : null;
		});
		AppHost.texts(editor);
		return editor;
	}

	/**
	 * One down time is shared by every event of a gesture while the event time is taken fresh, and
	 * the event is recycled because obtain takes it from a pool.
	 */
	static void touch(View root, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Long-presses the strip's sticker and drags it to (x, y) of the window. */
	static void placeSticker(Activity editor, int index, float x, float y) {
		View root = editor.getWindow().getDecorView();
		View sticker = ((LinearLayout) editor.findViewById(R.id.backgr_stickers_container)).getChildAt(index);
		int[] at = new int[2];
		sticker.getLocationInWindow(at);
		// The drag starts at the centre of the strip sticker in window coordinates; a sticker at
		// (20, 600) that is 100 by 80 starts at (70, 640).
		float fromX = at[0] + sticker.getWidth() / 2f, fromY = at[1] + sticker.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		touch(root, down, MotionEvent.ACTION_DOWN, fromX, fromY);
		// Holding the finger still for 1000 ms of looper time lets the long press fire, so the
		// sticker is picked up before any move arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		for (int step = 1; step <= 5; step++) {
			// Five moves walk evenly to the target, and step 5 lands exactly on it; from x 70 to
			// 150 each step adds 16.
			touch(root, down, MotionEvent.ACTION_MOVE, fromX + (x - fromX) * step / 5, fromY + (y - fromY) * step / 5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// Releasing at the target drops the sticker there, and idle() runs the work that release
		// queued.
		touch(root, down, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
		AppHost.texts(editor);
	}

	@Test
	public void backgroundsOpenTheEditorWherePlacedStickersMoveZoomRotateAndAreSaved() throws Exception {
		// The mashup menu must show Camera, Gallery and Backgrounds in that order.
		Activity root = AppHost.open(main, "Mashup");
		AppHost.waitFor(() -> AppHost.texts(root).contains("|Camera|Gallery|Backgrounds") ? true : null);
		AppHost.screenshot(root, "Mashup");
		PhotosVideosTest.clickButton(root, "Backgrounds");
		StickersBackgrActivity backgrounds = AppHost.follow(root, StickersBackgrActivity.class);
		ListView list = AppHost.find(backgrounds, ListView.class);
		// Two adapter rows are expected before any row is touched.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 ? true : null);
		AppHost.texts(backgrounds);
		AppHost.screenshot(backgrounds, "Mashup-backgrounds");
		// The right-hand image of the first row is chosen, and its pixel check below expects that
		// background's colour.
		ImageView second = list.getChildAt(0).findViewById(R.id.imageRight);
		assertNotNull(second.getDrawable());
		second.performClick();
		BackgrStickersActivity editor = editorReady(AppHost.follow(backgrounds, BackgrStickersActivity.class));
		ImageView photo = editor.findViewById(R.id.backgrPfotoUnderStick);
		AppHost.waitFor(() -> photo.getDrawable() != null ? true : null);
		assertEquals(Color.rgb(0xA5, 0xD6, 0xA7), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
		// A long press on the photo and a zoom hold come before any sticker exists; the glove's
		// scale of 1.05 after one later hold shows this first hold scaled no sticker.
		photo.performLongClick();
		hold(editor.findViewById(R.id.stick_button_zoom_in), 250);

		AbsoluteLayout placed = editor.findViewById(R.id.absolute_layout);
		placeSticker(editor, 0, 150, 300);
		placeSticker(editor, 1, 330, 420);
		// Both stickers were added after the layout's first child, so the star is child 1 and the
		// glove child 2.
		assertEquals(3, placed.getChildCount());
		StickView star = (StickView) placed.getChildAt(1);
		View stripStar = ((LinearLayout) editor.findViewById(R.id.backgr_stickers_container)).getChildAt(0);
		int[] at = new int[2];
		star.getLocationInWindow(at);
		// The placed sticker's top-left corner lies half the strip sticker's size left of and
		// above the drop point, within 2 pixels: a 100-wide sticker dropped at x 150 starts at x
		// 100.
		assertEquals(150 - stripStar.getWidth() / 2, at[0], 2);
		assertEquals(300 - stripStar.getHeight() / 2, at[1], 2);
		// Placing a sticker makes the sticker menu visible.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.stick_linear_menu).getVisibility());
		AppHost.screenshot(editor, "Mashup-editor");

		// The zoom, rotate and delete buttons act on the glove, the last sticker placed.
		StickView glove = (StickView) placed.getChildAt(2);
		hold(editor.findViewById(R.id.stick_button_zoom_in), 250);
		// A 250 ms hold gives one zoom step, taking the scale from 1 to 1.05.
		assertEquals(1.05f, glove.getFactorScale(), 0.001);
		hold(editor.findViewById(R.id.stick_button_left_rotate), 250);
		// A 250 ms hold on rotate left gives one step of -4.5 degrees.
		assertEquals(-4.5f, glove.getAngleRotate(), 0.001);
		hold(editor.findViewById(R.id.stick_button_zoom_out), 5000);
		// A long zoom-out stops at a floor of 30 pixels over the photo's larger side; a
		// 600-pixel-wide photo gives 0.05, and the scale must sit above it but within 0.15.
		float smallest = 30f / Math.max(photo.getWidth(), photo.getHeight());
		assertTrue(glove.getFactorScale() > smallest && glove.getFactorScale() < smallest + 0.15f);
		// Even a 10 ms press deletes the glove, leaving two children.
		hold(editor.findViewById(R.id.stick_button_delete), 10);
		assertEquals(2, placed.getChildCount());

		PagesMenusTest.openShareDialog(editor);
		assertTrue(AppHost.texts(editor).contains("|Email|Library|Twitter|Hide"));
		PhotosVideosTest.clickButton(editor, "Library");
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The image was saved to the library.", shadowOf(saved).getMessage().toString());
		// Saving to the library adds a row to AppHost.LegacyMediaStore whose DATA path must name a
		// non-empty file.
		ContentValues row = AppHost.LegacyMediaStore.rows.get(AppHost.LegacyMediaStore.rows.size() - 1);
		assertTrue(new File(row.getAsString(MediaStore.MediaColumns.DATA)).length() > 0);
		// The scroll view is visible again once the save dialog has appeared.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.scroll).getVisibility());
		PagesMenusTest.openShareDialog(editor);
		PhotosVideosTest.clickButton(editor, "Email");
		// Email starts a chooser, and the SEND intent inside it must carry the saved image as a
		// stream.
		Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/**
	 * The press lands at (5, 5) inside the button and lasts millis of looper time, so longer holds
	 * give more repeated steps, as the zoom-out hold shows.
	 */
	static void hold(View button, int millis) {
		long down = SystemClock.uptimeMillis();
		touch(button, down, MotionEvent.ACTION_DOWN, 5, 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		touch(button, down, MotionEvent.ACTION_UP, 5, 5);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Writes a solid 300 by 200 PNG to the external storage root; the pixel checks at (5, 5) read
	 * its colour back.
	 */
	static File picture(String name, int colour) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	@Test
	public void cameraAndGalleryPhotosOpenInTheEditor() throws Exception {
		Activity root = AppHost.open(main, "Mashup");
		AppHost.waitFor(() -> AppHost.texts(root).contains("|Camera") ? true : null);
		PhotosVideosTest.clickButton(root, "Camera");
		Intent capture = shadowOf(root).getNextStartedActivity();
		// The camera request must name an output Uri, and the photo is then written to the storage
		// root under that Uri's file name.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()).getName(), Color.MAGENTA);
		// The activity is recreated before the result arrives, so handling the camera reply must
		// not depend on the instance that asked for it.
		Activity again = AppHost.controller(root).recreate().get();
		// The camera reply carries no data Intent; the editor must load the photo from the output
		// it asked for.
		shadowOf(again).receiveResult(capture, Activity.RESULT_OK, null);
		BackgrStickersActivity fromCamera = editorReady(AppHost.follow(again, BackgrStickersActivity.class));
		ImageView photo = fromCamera.findViewById(R.id.backgrPfotoUnderStick);
		assertEquals(Color.MAGENTA, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

		AppHost.waitFor(() -> AppHost.texts(again).contains("|Gallery") ? true : null);
		PhotosVideosTest.clickButton(again, "Gallery");
		Intent pick = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, picture("gallery.png", Color.CYAN).getPath());
		// Inserting a row with a DATA path into the resolver gives the content Uri that the
		// gallery reply hands back.
		Uri picked = again.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		shadowOf(again).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		BackgrStickersActivity fromGallery = editorReady(AppHost.follow(again, BackgrStickersActivity.class));
		photo = fromGallery.findViewById(R.id.backgrPfotoUnderStick);
		assertEquals(Color.CYAN, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void theMoveDetectorReportsTheMovementSinceTheLastEvent() {
		List<String> deltas = new ArrayList<>();
		// The listener records each delta as whole numbers and returns false.
		MoveGestureDetector detector = new MoveGestureDetector(main, moved -> {
			deltas.add((int) moved.getDelta().getX() + "," + (int) moved.getDelta().getY());
			return false;
		});
		long down = SystemClock.uptimeMillis();
		// Down at (100, 50), moves to (110, 45) and (130, 45), then up, so the deltas expected are
		// 0,0 then 10,-5 then 20,0 then 0,0.
		int[][] path = {{MotionEvent.ACTION_DOWN, 100, 50}, {MotionEvent.ACTION_MOVE, 110, 45}, {MotionEvent.ACTION_MOVE, 130, 45},
				{MotionEvent.ACTION_UP, 130, 45}};
		for (int[] step : path) {
			// Each event uses the down time for its event time.
			MotionEvent event = MotionEvent.obtain(down, down, step[0], step[1], step[2], 0);
			detector.onTouchEvent(event);
			event.recycle();
		}
		assertEquals(List.of("0,0", "10,-5", "20,0", "0,0"), deltas);

		deltas.clear();
		// A second finger with id 1 goes down at (200, 80) while finger 0 stays at (100, 50).
		detector.onTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 0, 100, 50));
		detector.onTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 50, 1, 200, 80));
		// ACTION_POINTER_UP with no index bits lifts the finger at index 0, which is finger 0.
		detector.onTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP, 0, 100, 50, 1, 200, 80));
		detector.onTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 1, 210, 90));
		// The fourth delta, for the move of finger 1 alone, must be 0,0: neither the jump from
		// (100, 50) to (210, 90) nor finger 1's own 10,10 is reported.
		assertEquals("0,0", deltas.get(3));
	}

	/** A touch event with the given fingers, each as id, x, y. */
	static MotionEvent fingers(long down, int action, int... idXY) {
		// The ints are read in triples and any remainder is dropped; seven ints make two fingers.
		int count = idXY.length / 3;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = idXY[3 * i];
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = idXY[3 * i + 1];
			at[i].y = idXY[3 * i + 2];
		}
		// Meta and button state, device, edge flags, source and flags are all 0, and both
		// precisions are 1.
		return MotionEvent.obtain(down, down, action, count, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
