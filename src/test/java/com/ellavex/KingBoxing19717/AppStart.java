/*
 * Launches the app as AppHost.launch does and prints what the launcher shows: its title with the
 * navigation bar and background colours, each tile row's text, the titles behind More, and the
 * path of the saved screenshot. It asserts nothing, so it fails only when the launch or a lookup
 * does.
 */
package com.ellavex.KingBoxing19717;

import android.view.ViewGroup;
import android.widget.Button;

import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): runs SplashScreen against the backend stand-in under Robolectric,
 * follows it to the launcher, prints what the launcher shows and saves a screenshot.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.setUp();
		MainActivity main = AppHost.launch();
		// %08X prints the whole ARGB int as eight hex digits, alpha first.
		System.out.println("== " + ((android.widget.TextView) main.findViewById(R.id.activity_title)).getText()
				+ String.format(" (title bar #%08X, background #%08X)", AppInfo.navigationBarBackgroundColor, AppInfo.appBackgroundColor));
		int row = 1;
		for (int id : new int[] {R.id.firstRow, R.id.secondRow, R.id.thirdRow}) {
			ViewGroup r = main.findViewById(id);
			StringBuilder line = new StringBuilder("row " + row++ + ":");
			for (int i = 0; i < r.getChildCount(); i++) {
				line.append("  [").append(LauncherTest.findText((ViewGroup) r.getChildAt(i))).append("]");
			}
			System.out.println(line);
		}
		Button more = main.findViewById(R.id.moreButton);
		if (more.getVisibility() == android.view.View.VISIBLE) {
			StringBuilder rest = new StringBuilder();
			// Modules from index 6 on are those beyond the three rows of two tiles.
			for (int i = 6; i < Globals.menuItems.size(); i++) {
				rest.append(i > 6 ? ", " : "").append(Globals.menuItems.get(i).title);
			}
			System.out.println("[" + more.getText() + "] -> " + rest);
		}
		System.out.println("screenshot: " + AppHost.screenshot(main, "launcher").getAbsolutePath());
	}
}
