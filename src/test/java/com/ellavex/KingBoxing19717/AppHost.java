/*
 * Prepares the Robolectric device and the servers that the app's tests run against, starts the app
 * through SplashScreen, drives its screens and reads what they show. setUp must run first in every
 * test. launch waits on real background work through waitFor. Each screen started through start is
 * kept with its ActivityController in screens, so controller can drive its lifecycle later. Static
 * fields belong to one Robolectric sandbox, while the ports are shared by the whole JVM.
 */
package com.ellavex.KingBoxing19717;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.sharing.Sharing;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendStub;
import twitter.TwitterStub;

/**
 * The host's part for the app under Robolectric: the backend stand-in, the device's state, and
 * starting the app from SplashScreen as a person would.
 */
public class AppHost {

	/**
	 * Directory handed to BackendStub along with stubs/data.
	 */
	public static final File OUTBOX = new File("target/outbox");
	private static BackendStub backend;
	/** Twitter's stand-in, on the ports the libraries use */
	public static TwitterStub twitter;
	/** The SplashScreen of the last launch */
	public static SplashScreen splash;
	/** The screens started, each with the controller that drives it as the system would */
	private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

	/** Starts the backend stand-in once, and sets up a device with storage, an id and a network. */
	public static void setUp() throws Exception {
		if (backend == null) {
			try {
				// A BindException means this JVM already holds the port, and the running server is
				// used.
				backend = new BackendStub(new File("stubs/data"), OUTBOX).start(BackendStub.PORT);
			} catch (BindException alreadyRunning) {
				// another sandbox of this JVM started it
			}
		}
		if (twitter == null) {
			try {
				// Serves on ports 443 and 80 with the keystore under target/twitter.
				twitter = new TwitterStub().start(new File("target/twitter/keystore.p12"), "changeit", 443, 80);
			} catch (BindException alreadyRunning) {
				// another sandbox of this JVM started it
			}
		}
		// Clears Sharing's twitter field and pending-tweet flag, which an earlier test may have
		// left set.
		Sharing.twitter = null;
		screens.clear();
		Sharing.setTweetPending(false);
		Application app = RuntimeEnvironment.getApplication();
		// Granted ahead, so permission checks pass without a prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		ProviderInfo media = new ProviderInfo();
		media.authority = MediaStore.AUTHORITY;
		LegacyMediaStore store = new LegacyMediaStore();
		// attachInfo runs the provider's onCreate with its context and authority before it is
		// registered, as the system would.
		store.attachInfo(app, media);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
		// Resetting these globals keeps an earlier test's module list and first-run state out of
		// this one.
		Globals.menuItems = null;
		Globals.firstLaunch = true;
	}

	/** Runs step while the backend stand-in is down, as when the server can't be reached. */
	public static void withBackendDown(Runnable step) throws Exception {
		// The finally block restarts it on the same port even when step throws, so later tests
		// find it up.
		backend.stop();
		try {
			step.run();
		} finally {
			backend.start(BackendStub.PORT);
		}
	}

	/** The device's media library as it takes rows from apps that target SDK 28 (with a "_data" path). */
	public static class LegacyMediaStore extends ContentProvider {
		/**
		 * Static, so inserts collect across every store made in this sandbox; a row's id is its
		 * 1-based place in the list.
		 */
		public static final List<ContentValues> rows = new ArrayList<>();

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The third insert returns uri/3, and a query on that uri reads rows.get(2).
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/** The media scan asked for a file that is handed to another app: the file stays as it is. */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle scanned = new Bundle();
			// The returned stream URI points at the path given as arg.
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return scanned;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
			// One row holding the _data path of the row the id names; projection and selection are
			// ignored.
			cursor.addRow(new Object[] {rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA)});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper, letting real time pass for the background requests, until until gives non-null. */
	public static <T> T waitFor(Supplier<T> until) {
		// Allows 30 s of real time. Each round runs 100 ms of looper time, checks until, then
		// sleeps 20 ms so background threads can progress.
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			T value = until.get();
			if (value != null) {
				return value;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Starts SplashScreen and follows it to the launcher once every module's config is in. */
	public static MainActivity launch() {
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// The launcher intent is kept and started only once every config exists.
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		// Returns true only when each module's config file exists under Globals.cachingPath/<id>/,
		// and null to keep waiting.
		waitFor(() -> {
			for (Module m : Globals.menuItems) {
				if (!new File(Globals.cachingPath, m.id + "/" + configName(m)).exists()) {
					return null;
				}
			}
			return true;
		});
		return start(MainActivity.class, next);
	}

	/** The config file name a module screen reads, as MainActivity passes it. */
	public static String configName(Module m) {
		// Stickers modules read ImageMashup's config: type "Stickers" gives "ImageMashupConfig"
		// plus ConfExtension.
		String type = m.type.equals("Stickers") ? "ImageMashup" : m.type;
		return type + "Config" + AppConstants.ConfExtension;
	}

	/** Opens the module titled title from the launcher: its tile, or its row under "More". */
	public static Activity open(MainActivity main, String title) throws Exception {
		Intent intent = intentTo(main, title);
		// The screen class comes from the intent's component, so it is whatever the tap started.
		Activity screen = start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** What a tap on the module titled title starts: its tile, or its row under "More". */
	public static Intent intentTo(MainActivity main, String title) {
		int index = 0;
		// Walks to the first module with that title; the title must exist.
		while (!Globals.menuItems.get(index).title.equals(title)) {
			index++;
		}
		Activity from = main;
		// The first six modules fill three rows of two tiles: index 3 is secondRow's child 1, and
		// the tile's last child takes the click.
		if (index < 6) {
			ViewGroup row = main.findViewById(new int[] {R.id.firstRow, R.id.secondRow, R.id.thirdRow}[index / 2]);
			ViewGroup tile = (ViewGroup) row.getChildAt(index % 2);
			tile.getChildAt(tile.getChildCount() - 1).performClick();
		} else {
			main.findViewById(R.id.moreButton).performClick();
			ModulesList list = follow(main, ModulesList.class);
			// Rows under More start at module 6, so module 8 is list position 2.
			list.modulesListView.performItemClick(null, index - 6, index - 6);
			from = list;
		}
		// Read from the activity that did the start: the launcher for a tile, ModulesList for a
		// row.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The first view of the given class in the activity's window, once there is one. */
	public static <T extends View> T find(Activity activity, Class<T> type) {
		// Waits, so a view added later by background work is still found; fails after 30 s.
		return waitFor(() -> find(activity.getWindow().getDecorView(), type));
	}

	/** The first view of the given class in the activity's window, or null. */
	public static <T extends View> T findNow(Activity activity, Class<T> type) {
		return find(activity.getWindow().getDecorView(), type);
	}

	/**
	 * Depth-first with each parent before its children, so the earliest match in that order wins.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Every text the activity's window shows, after a layout pass. */
	public static String texts(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// Lays out at 480×800, the same size screenshot draws at.
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		StringBuilder all = new StringBuilder();
		collectTexts(decor, all);
		return all.toString();
	}

	private static void collectTexts(View view, StringBuilder all) {
		// A view that isn't visible is skipped, and so are its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			// Each text follows a '|', so views reading "A" and "B" give "|A|B"; buttons count
			// too, being TextViews.
			all.append('|').append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), all);
			}
		}
	}

	/** Starts the screen that activity asked for, as the system would. */
	public static <T extends Activity> T follow(Activity activity, Class<T> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails, naming the expected screen and the actual intent, when the next start is missing
		// or of another class.
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
		}
		T started = start(screen, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return started;
	}

	/** Creates, starts and resumes a screen as the system would. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() takes the screen through create, start and resume and makes it visible.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		screens.put(controller.get(), controller);
		return controller.get();
	}

	/** The controller of a screen that start started. */
	public static ActivityController<?> controller(Activity screen) {
		return screens.get(screen);
	}

	/** Draws the activity's window into target/screenshots/name.png. */
	public static File screenshot(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int width = 480, height = 800;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new android.graphics.Canvas(bitmap));
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
