/*
 * Checks the start of the app: the splash screen, the launcher tiles, the More list and the
 * intents they start. Each test resets the host in setUp and most then launch the main activity,
 * whose modules end up in Globals.menuItems. tileTitles, findText and tileButton read the three
 * tile rows by walking their views, so they depend on each tile having a label TextView somewhere
 * inside and its button as last child.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavex.KingBoxing19717.itemslist.PhotosList;
import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.url.URL;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Jobs 1-3: the start, the launcher and the modules list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
	}

	static List<String> tileTitles(MainActivity main) {
		List<String> titles = new ArrayList<>();
		for (int row : new int[] {R.id.firstRow, R.id.secondRow, R.id.thirdRow}) {
			ViewGroup r = main.findViewById(row);
			for (int i = 0; i < r.getChildCount(); i++) {
				titles.add(findText((ViewGroup) r.getChildAt(i)));
			}
		}
		return titles;
	}

	/**
	 * Depth-first search for the first plain TextView; Buttons are skipped because Button extends
	 * TextView, and null comes back when the group has none.
	 */
	static String findText(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof TextView && !(v instanceof Button)) {
				return ((TextView) v).getText().toString();
			}
			if (v instanceof ViewGroup) {
				String text = findText((ViewGroup) v);
				if (text != null) {
					return text;
				}
			}
		}
		return null;
	}

	static Button tileButton(MainActivity main, int row, int index) {
		FrameLayout tile = (FrameLayout) ((ViewGroup) main.findViewById(row)).getChildAt(index);
		// The tile's button is its last child, drawn over the icon and label in the FrameLayout.
		return (Button) tile.getChildAt(tile.getChildCount() - 1);
	}

	@Test
	public void startShowsTheLauncherWithTheBackendsModules() throws Exception {
		MainActivity main = AppHost.launch();
		// Sixteen modules in all: six fill the three tile rows and the other ten go to More.
		assertEquals(16, Globals.menuItems.size());
		assertEquals(List.of("Photos", "Videos", "News", "Events", "Contact", "Mashup"), tileTitles(main));
		assertEquals("King Boxing", ((TextView) main.findViewById(R.id.activity_title)).getText().toString());
		assertEquals(0xFF19237C, AppInfo.navigationBarBackgroundColor);
		assertNotNull(Globals.menuItems.get(0).icon);
		assertEquals(View.VISIBLE, main.findViewById(R.id.moreButton).getVisibility());
		AppHost.screenshot(main, "launcher");
	}

	@Test
	public void aTileOpensItsModule() throws Exception {
		MainActivity main = AppHost.launch();
		tileButton(main, R.id.firstRow, 0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The first tile opens the Photos module with its config name, title and module id as
		// extras.
		assertEquals(PhotosList.class.getName(), intent.getComponent().getClassName());
		assertEquals("PhotosListConfig.json", intent.getStringExtra("filename"));
		assertEquals("Photos", intent.getStringExtra("title"));
		assertEquals("1", intent.getStringExtra("module"));
	}

	@Test
	public void aModuleScreenPausedWhileLoadingStartsOneLoad() throws Exception {
		MainActivity main = AppHost.launch();
		for (Module m : new ArrayList<>(Globals.menuItems)) {
			List<Runnable> loads = new ArrayList<>();
			// AsyncTask runs are captured instead of executed, so loads counts how many each
			// screen starts; a pause and resume while loading must not queue a second one.
			ShadowPausedAsyncTask.overrideExecutor(loads::add);
			Intent intent = AppHost.intentTo(main, m.title);
			Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().pause().resume();
			assertTrue(m.title + " " + loads.size(), loads.size() < 2);
		}
	}

	@Test
	public void offlineATileShowsThatItNeedsTheInternet() throws Exception {
		MainActivity main = AppHost.launch();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With no active network the tile shows a dialog naming the module instead of opening it.
		shadowOf(cm).setActiveNetworkInfo(null);
		tileButton(main, R.id.secondRow, 0).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("News requires an internet connection"));
	}

	@Test
	public void moreListsTheRemainingModulesAndARowOpensOne() throws Exception {
		MainActivity main = AppHost.launch();
		main.findViewById(R.id.moreButton).performClick();
		ModulesList list = AppHost.follow(main, ModulesList.class);
		ListView listView = list.modulesListView;
		// The More list holds the ten modules after the six tiles and starts at menu index 6, so
		// row 4 is menu item 10, a URL module with id 11.
		assertEquals(10, listView.getAdapter().getCount());
		assertEquals("Photo Grid", Globals.menuItems.get(6).title);
		listView.performItemClick(null, 4, 4);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(URL.class.getName(), intent.getComponent().getClassName());
		assertEquals("11", intent.getStringExtra("module"));
		AppHost.screenshot(list, "modules-list");
	}

	@Test
	public void theModulesListsMainMenuButtonReturnsToTheLauncher() throws Exception {
		AppHost.launch();
		// startsWith 6 skips the six tile modules, as the More button's list does.
		ModulesList list = Robolectric.buildActivity(ModulesList.class,
				new Intent().putExtra("startsWith", 6).putExtra("title", "King Boxing")).setup().get();
		// The title bar sits three levels under the content view; its first child is the button
		// back to the launcher.
		ViewGroup titleLayout = (ViewGroup) ((ViewGroup) ((ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).getChildAt(0);
		titleLayout.getChildAt(0).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// CLEAR_TOP makes the return drop the screens stacked above the launcher.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void withNoNetworkTheStartSaysSo() {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Without a network the splash shows a titled dialog once the looper runs, and starts no
		// next activity.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network available", shadowOf(dialog).getTitle().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
