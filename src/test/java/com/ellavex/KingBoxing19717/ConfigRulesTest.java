/*
 * Checks the rules the app's start depends on: the request URLs and MD5 keys from
 * NetworkRequestBuilder, how the cached module list is filtered, ordered and saved, and how theme
 * colours are parsed. Each test first launches the app through AppHost, so the cache directory,
 * the menu file and AppHost.splash already exist.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import com.ellavex.KingBoxing19717.model.AppInfo;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.items.Module;
import com.ellavex.KingBoxing19717.model.managers.ConfigurationManager;
import com.ellavex.KingBoxing19717.model.managers.NetworkRequestBuilder;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the start rests on: request keys, module order and integrity, theme colours. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	/**
	 * Splits the query after '?' into key=value pairs, taken as written without URL decoding; a
	 * repeated key keeps its last value.
	 */
	static Map<String, String> params(String url) {
		Map<String, String> map = new HashMap<>();
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		return map;
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		// Signum 1 reads the digest as positive, and %032x pads leading zeros to 32 hex digits.
		return String.format("%032x", new BigInteger(1, digest));
	}

	@Test
	public void requestsCarryTheirParametersAndKey() throws Exception {
		NetworkRequestBuilder nrb = new NetworkRequestBuilder("http://host/", "k", "dev");
		String modules = nrb.composeModuleConfigurationRequest();
		assertTrue(modules.startsWith("http://host/update?"));
		Map<String, String> p = params(modules);
		assertEquals("getModules", p.get("request"));
		assertEquals("getModules", p.get("subRequest"));
		assertEquals("19717", p.get("appId"));
		assertEquals("dev", p.get("deviceId"));
		// The key is the MD5 of request*subRequest-key-appId^deviceId, here
		// "getModules*getModules-k-19717^dev".
		assertEquals(md5("getModules*getModules-k-19717^dev"), p.get("securityKey"));

		Map<String, String> photos = params(nrb.composePhotosListRequest("7"));
		assertEquals("7", photos.get("subRequest"));
		assertEquals(md5("photosList*7-k-19717^dev"), photos.get("securityKey"));

		String launch = nrb.composeAppLaunchRequest();
		assertTrue(launch.startsWith("http://host/applaunch?"));
		assertFalse(launch.contains("request="));
		// Without request parameters, the hashed text keeps only "-k-19717^dev".
		assertEquals(md5("-k-19717^dev"), params(launch).get("securityKey"));
	}

	/**
	 * Builds one module's JSON with the given type, controller, id and TabPosition; its title is
	 * "m" plus the id.
	 */
	static String module(String type, String controller, int id, int position) {
		return "{\"ModuleType\":\"" + type + "\",\"ModuleID\":" + id + ",\"TabPosition\":" + position + ",\"Title\":\"m" + id
				+ "\",\"ViewController\":\"" + controller + "\",\"IconImageFilename\":\"false\",\"IconImagePath\":\"false\"}";
	}

	@Test
	public void modulesAreOrderedByTabPositionAndUnknownTypesLeftOut() throws Exception {
		File menu = new File(Globals.cachingPath, "common/MenuConfig.json");
		// AlbumList is expected to be left out. The rest sort by TabPosition, with RSS and
		// Contents (both 2) kept in file order and URL (5) last, giving ids 2, 4, 1.
		Files.writeString(menu.toPath(), "[" + module("URL", "URL", 1, 5) + "," + module("RSS", "RSS", 2, 2) + ","
				+ module("AlbumList", "AlbumList", 3, 1) + "," + module("Contents", "Contents", 4, 2) + "]");
		// Runs the launch's SplashScreen load again over the rewritten file.
		AppHost.splash.loadApp();
		List<Integer> ids = new ArrayList<>();
		for (Module m : Globals.menuItems) {
			ids.add(m.id);
			assertTrue(m.validConfig);
		}
		assertEquals(List.of(2, 4, 1), ids);
	}

	@Test
	public void aModuleListWithABadTypeControllerPairIsNotSaved() throws Exception {
		File menu = new File(Globals.cachingPath, "common/MenuConfig.json");
		String before = Files.readString(menu.toPath());
		ConfigurationManager cm = new ConfigurationManager(AppHost.splash, null);
		// PhotosList with the Grid controller is expected to be refused, so the file must stay
		// byte for byte.
		cm.updateMenuConfigFileWithString("[" + module("URL", "URL", 1, 1) + "," + module("PhotosList", "Grid", 2, 2) + "]", null);
		assertEquals(before, Files.readString(menu.toPath()));
		// Cut to 30 characters, the JSON doesn't parse and must not be saved either.
		cm.updateMenuConfigFileWithString("[" + module("URL", "URL", 1, 1).substring(0, 30), null);
		assertEquals(before, Files.readString(menu.toPath()));
		// PhotosGrid with Grid is accepted, so this list replaces the file.
		cm.updateMenuConfigFileWithString("[" + module("URL", "URL", 1, 1) + "," + module("PhotosGrid", "Grid", 2, 2) + "]", null);
		assertTrue(Files.readString(menu.toPath()).contains("PhotosGrid"));
	}

	@Test
	public void aCachedModuleListThatDoesNotParseGivesALauncherWithoutTiles() throws Exception {
		Files.writeString(new File(Globals.cachingPath, "common/MenuConfig.json").toPath(), "{\"ModuleType\":");
		// Cleared so any list seen afterwards can only come from this load.
		Globals.menuItems = null;
		main.loadApp();
		// Gives the load two seconds of looper time to finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(Globals.menuItems.isEmpty());
	}

	@Test
	public void themeColoursAreReadFromTheRightAndToolbarsFallBackToTheNavigationBar() {
		// Components are expected to be read from the right, with alpha last.
		AppInfo.setInfoFromString("{\"0\":{\"NavigationBarBackgroundColor\":\"0.2,0.4,0.6\",\"NavigationBarTextColor\":\"0.5,1\","
				+ "\"TextColor\":\"1\",\"ToolbarSelectedTextColor\":\"1,0,0,1\"}}");
		// "0.2,0.4,0.6" is expected as alpha 0.6×255 = 153, blue 0.4×255 = 102, and red and green
		// 0.2×255 = 51.
		assertEquals(Color.argb(153, 51, 51, 102), AppInfo.navigationBarBackgroundColor);
		// "0.5,1" gives alpha 255 and 127.5 cut to 127 for red, green and blue.
		assertEquals(Color.argb(255, 127, 127, 127), AppInfo.navigationBarTextColor);
		// A single value is expected to give 0.
		assertEquals(0, AppInfo.textColor);
		// Toolbar colours absent from the JSON are expected to equal the navigation bar's.
		assertEquals(AppInfo.navigationBarBackgroundColor, AppInfo.toolbarBackgroundColor);
		assertEquals(AppInfo.navigationBarTextColor, AppInfo.toolbarTextColor);
		assertEquals(Color.RED, AppInfo.toolbarSelectedTextColor);
	}
}
