package com.ellavex.KingBoxing19717;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.Module;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendStub;

/**
 * The host's part for the app under Robolectric: the backend stand-in, the device's state, and
 * starting the app from SplashScreen as a person would.
 */
public class AppHost {

	public static final File OUTBOX = new File("target/outbox");
	private static BackendStub backend;
	/** The SplashScreen of the last launch */
	public static SplashScreen splash;

	/** Starts the backend stand-in once, and sets up a device with storage, an id and a network. */
	public static void setUp() throws Exception {
		if (backend == null) {
			try {
				backend = new BackendStub(new File("stubs/data"), OUTBOX).start(BackendStub.PORT);
			} catch (BindException alreadyRunning) {
				// another sandbox of this JVM started it
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("358240051111110");
		Globals.menuItems = null;
		Globals.firstLaunch = true;
	}

	/** Runs the main looper, letting real time pass for the background requests, until until gives non-null. */
	public static <T> T waitFor(Supplier<T> until) {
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
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		waitFor(() -> {
			for (Module m : Globals.menuItems) {
				if (!new File(Globals.cachingPath, m.id + "/" + configName(m)).exists()) {
					return null;
				}
			}
			return true;
		});
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The config file name a module screen reads, as MainActivity passes it. */
	public static String configName(Module m) {
		String type = m.type.equals("Stickers") ? "ImageMashup" : m.type;
		return type + "Config" + AppConstants.ConfExtension;
	}

	/** Starts the screen that activity asked for, as the system would. */
	public static <T extends Activity> T follow(Activity activity, Class<T> screen) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
		}
		T started = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return started;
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
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
