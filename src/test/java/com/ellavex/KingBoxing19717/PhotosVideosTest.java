/*
 * Tests the photo and video list screens in their three layouts, the PhotoView viewer and the item
 * path helpers under Robolectric. A list counts as loaded once its adapter holds three items.
 * Viewer tests build swipes and double taps on FlingGallery around a shared static down time,
 * idling the main looper between events so gesture timing is met, and read the ImageView matrix to
 * check zoom and pan. clickButton and findButton locate a shown Button by its text and are reused
 * by the other test classes.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.model.items.PhotoItem;
import com.ellavex.KingBoxing19717.model.items.VideoItem;
import com.ellavex.KingBoxing19717.photoview.PhotoView;
import com.ellavex.android.framework.views.FlingGallery;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Jobs 4-6: the photo and video screens and the photo viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosVideosTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	static AdapterView<?> loaded(Activity screen) {
		AdapterView<?> items = AppHost.find(screen, AdapterView.class);
		// Every list in these tests holds exactly three items.
		AppHost.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 3 ? true : null);
		return items;
	}

	@Test
	public void eachPhotoScreenShowsThePhotosAndATapOpensTheViewerThere() throws Exception {
		// Each title opens a different layout, and the same tap check runs for all three.
		for (String title : new String[] {"Photos", "Photo Grid", "Photo Flow"}) {
			Activity screen = AppHost.open(main, title);
			AdapterView<?> items = loaded(screen);
			if (title.equals("Photos")) {
				assertTrue(AppHost.texts(screen).contains("|Round 2|Photo of round 2"));
			}
			AppHost.screenshot(screen, title.replace(' ', '-'));
			// Tapping position 2 must open the viewer at gallery position 2.
			items.performItemClick(null, 2, 2);
			PhotoView viewer = AppHost.follow(screen, PhotoView.class);
			assertEquals(2, AppHost.find(viewer, FlingGallery.class).getCurrentPosition());
			assertTrue(AppHost.texts(viewer).contains("|Round 3"));
		}
	}

	@Test
	public void eachVideoScreenShowsTheVideosAndATapViewsTheLink() throws Exception {
		for (String title : new String[] {"Videos", "Video Grid", "Video Flow"}) {
			Activity screen = AppHost.open(main, title);
			AdapterView<?> items = loaded(screen);
			if (title.equals("Videos")) {
				assertTrue(AppHost.texts(screen).contains("|Fight 1|Video of fight 1"));
			}
			AppHost.screenshot(screen, title.replace(' ', '-'));
			// Position 1 is the second video, and its link is opened with a VIEW intent.
			items.performItemClick(null, 1, 1);
			Intent view = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(Uri.parse("http://localhost:8089/files/pages/video2.html"), view.getData());
		}
	}

	/**
	 * Down time of the gesture in progress; swipe and doubleTap set it before each ACTION_DOWN so
	 * every touch of one gesture shares it.
	 */
	static long time = 0;

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Four moves 10 ms apart; from 400 to 80 the steps land at 320, 240, 160 and 80.
	 */
	static void swipe(View view, float fromX, float toX, float y) {
		time = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, fromX, y);
		for (int step = 1; step <= 4; step++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, y);
		}
		touch(view, MotionEvent.ACTION_UP, toX, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two taps of 50 ms with 60 ms between them, so the second comes quickly after the first; the
	 * final 500 ms lets callbacks delayed by the second tap run.
	 */
	static void doubleTap(View view, float x, float y) {
		for (int tap = 0; tap < 2; tap++) {
			time = SystemClock.uptimeMillis();
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(view, MotionEvent.ACTION_UP, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * The nine values are read with the Matrix index constants, such as MSCALE_X and MTRANS_X.
	 */
	static float[] matrix(ImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void theViewerSwipesZoomsPansAndMailsThePhoto() throws Exception {
		Activity list = AppHost.open(main, "Photos");
		loaded(list).performItemClick(null, 0, 0);
		PhotoView viewer = AppHost.follow(list, PhotoView.class);
		FlingGallery gallery = AppHost.find(viewer, FlingGallery.class);
		AppHost.texts(viewer);
		// A 320-pixel swipe to the left moves from position 0 to 1.
		swipe(gallery, 400, 80, 300);
		assertEquals(1, gallery.getCurrentPosition());
		assertTrue(AppHost.texts(viewer).contains("|Round 2"));
		swipe(gallery, 80, 400, 300);
		assertEquals(0, gallery.getCurrentPosition());

		ImageView photo = (ImageView) gallery.getChildAt(0);
		// Waits until the downloaded bitmap has replaced the DownloadedDrawable placeholder, so
		// the fit scale read next is final.
		AppHost.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable && !photo.getDrawable().getClass().getSimpleName().equals("DownloadedDrawable") ? true : null);
		AppHost.texts(viewer);
		float fit = matrix(photo)[Matrix.MSCALE_X];
		doubleTap(gallery, 240, 300);
		// A double tap doubles the fit scale.
		assertEquals(2 * fit, matrix(photo)[Matrix.MSCALE_X], 0.01);
		float x = matrix(photo)[Matrix.MTRANS_X];
		swipe(gallery, 300, 260, 300);
		assertEquals(0, gallery.getCurrentPosition());
		// While zoomed, a 40-pixel drag pans the image 40 pixels left instead of changing
		// position.
		assertEquals(x - 40, matrix(photo)[Matrix.MTRANS_X], 0.5);
		AppHost.screenshot(viewer, "PhotoView-zoomed");
		doubleTap(gallery, 240, 300);
		// A second double tap returns to the fit scale.
		assertEquals(fit, matrix(photo)[Matrix.MSCALE_X], 0.01);

		PagesMenusTest.openShareDialog(viewer);
		assertTrue(AppHost.texts(viewer).contains("|Email|Twitter|Hide"));
		clickButton(viewer, "Email");
		Intent mail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertNotNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// Mailing writes the image into an EMAIL folder in external storage.
		File[] saved = new File(android.os.Environment.getExternalStorageDirectory(), "EMAIL").listFiles();
		assertTrue(saved.length > 0);

		// Swapping the file name for one that does not exist makes the mail go out with no stream.
		String gone = viewer.getIntent().getStringExtra("file").replace("photo1.png", "missing.png");
		PhotoView other = AppHost.start(PhotoView.class, new Intent().putExtra("file", gone).putExtra("index", 0));
		PagesMenusTest.openShareDialog(other);
		clickButton(other, "Email");
		assertNull(shadowOf(other).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void theViewerStaysAtEitherEndAndAShortDragSnapsBack() throws Exception {
		Activity list = AppHost.open(main, "Photos");
		loaded(list).performItemClick(null, 2, 2);
		PhotoView viewer = AppHost.follow(list, PhotoView.class);
		FlingGallery gallery = AppHost.find(viewer, FlingGallery.class);
		AppHost.texts(viewer);
		swipe(gallery, 400, 80, 300);
		// At the last position a left swipe stays at 2.
		assertEquals(2, gallery.getCurrentPosition());
		time = SystemClock.uptimeMillis();
		touch(gallery, MotionEvent.ACTION_DOWN, 300, 300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		touch(gallery, MotionEvent.ACTION_MOVE, 200, 300);
		// While the finger is down the child follows the drag: 100 pixels left gives -100.
		assertEquals(-100, gallery.getChildAt(0).getTranslationX(), 0.5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// A slow, short drag is released, and the child snaps back to 0 instead of changing
		// position.
		touch(gallery, MotionEvent.ACTION_MOVE, 200, 300);
		touch(gallery, MotionEvent.ACTION_UP, 200, 300);
		assertEquals(0, gallery.getChildAt(0).getTranslationX(), 0.5);
		swipe(gallery, 80, 400, 300);
		// From the last position a right swipe still moves to 1.
		assertEquals(1, gallery.getCurrentPosition());
	}

	@Test
	public void itemUrlsJoinPathAndNameAndVideosTakeTheThumbnailPath() throws Exception {
		// The thumbnail path is the string false and the medium file is empty.
		String json = "{\"ImageFilePath\":\"http://h/a/\",\"ImageFile\":\"x.png\",\"ImageThumbnailFilePath\":\"false\","
				+ "\"ImageThumbnailFile\":\"t.png\",\"ImageMediumFilePath\":\"http://h/m/\",\"ImageMediumFile\":\"\"}";
		PhotoItem photo = new PhotoItem();
		photo.photoFromJSONObject(new JSONObject(json));
		assertEquals("http://h/a/x.png", photo.fullImagePath());
		// A thumbnail path of false gives an empty thumbnail address.
		assertEquals("", photo.fullImageThumbnailPath());
		// An empty file name leaves the bare medium path.
		assertEquals("http://h/m/", photo.fullImageMediumPath());
		VideoItem video = new VideoItem();
		// For a video both the full image and the thumbnail are built on the thumbnail path.
		video.videoFromJSONObject(new JSONObject(json.replace("\"false\"", "\"http://h/t/\"")));
		assertEquals("http://h/t/x.png", video.fullImagePath());
		assertEquals("http://h/t/t.png", video.fullImageThumbnailPath());
	}

	static void clickButton(Activity activity, String text) {
		// The screen's texts are gathered before the button is looked up.
		AppHost.texts(activity);
		View decor = activity.getWindow().getDecorView();
		Button button = findButton(decor, text);
		assertNotNull("no button " + text, button);
		button.performClick();
		// Idling runs the work the click posted before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Button findButton(View view, String text) {
		for (Button button : FormsSoundsTest.all(view, Button.class)) {
			// Only a shown button with exactly this text matches, and the first one found wins.
			if (button.getText().toString().equals(text) && button.isShown()) {
				return button;
			}
		}
		return null;
	}

}
