/*
 * Tests the news feed, website, about page, social link and menu screens under Robolectric, each
 * opened from a freshly launched MainActivity. No page really loads in a Robolectric WebView, so
 * pageLoaded and follow act for the page: they record history entries and call the app's
 * WebViewClient callbacks by hand. The WebViewWithHistory shadow answers canGoBackOrForward from
 * that recorded history, so the screens' back and forward menu items can act. openShareDialog
 * finds the share button by its drawable and is reused by the other test classes. The menu tests
 * write their own MenusConfig JSON into module folders under Globals.cachingPath and start Menus
 * directly with filename, title and module extras.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.model.XMLHandler;
import com.ellavex.KingBoxing19717.menus.Menus;
import com.ellavex.KingBoxing19717.model.items.RssArticle;
import com.ellavex.KingBoxing19717.rss.RssView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 7-11: RSS, web page, contents, social links and menus. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PagesMenusTest.WebViewWithHistory.class)
public class PagesMenusTest {

	/** The host's WebView: it can step back and forth through the pages it has loaded. */
	@Implements(WebView.class)
	public static class WebViewWithHistory extends ShadowWebView {
		@Implementation
		protected boolean canGoBackOrForward(int steps) {
			// The list holds only the entries the tests pushed by hand.
			WebBackForwardList history = copyBackForwardList();
			int index = history.getCurrentIndex() + steps;
			// The target index must fall inside the list: with two entries and the current index
			// at 1, steps -1 gives 0 and is true, while +1 gives 2 and is false.
			return index >= 0 && index < history.getSize();
		}
	}

	/**
	 * Base of every page address the tests expect; TwitterTest uses it too.
	 */
	static final String PAGES = "http://localhost:8089/files/pages/";
	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	/** The host's part: the page loads and the WebView tells its client. */
	static WebView pageLoaded(Activity screen, String url) {
		WebView web = AppHost.find(screen, WebView.class);
		ShadowWebView page = shadowOf(web);
		// The screen must have asked for exactly this address before the test acts out the load.
		assertEquals(url, page.getLastLoadedUrl());
		// The entry is pushed before onPageFinished, so the client already finds the page in
		// history.
		page.pushEntryToHistory(url);
		page.getWebViewClient().onPageFinished(web, url);
		return web;
	}

	/** A link followed in the page. */
	static void follow(WebView web, String url) {
		// The app's client sees the link first; the page is then recorded and finished whatever
		// the client returned.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
	}

	/** Taps the title bar's share button. */
	static void openShareDialog(Activity screen) {
		for (ImageButton button : FormsSoundsTest.all(screen.getWindow().getDecorView(), ImageButton.class)) {
			// The share button shows no text, so it is matched by the drawable resource it was
			// created from, and the first match is clicked.
			if (shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.share) {
				button.performClick();
				return;
			}
		}
		// Fails the test when the screen has no share button.
		throw new AssertionError("no share button");
	}

	@Test
	public void rssListsTheArticlesOfEveryFeedAndARowOpensTheArticle() throws Exception {
		Activity feeds = AppHost.open(main, "News");
		AdapterView<?> list = PhotosVideosTest.loaded(feeds);
		String shown = AppHost.texts(feeds);
		// The texts output joins the shown strings with '|' in view order, so one contains checks
		// a run of neighbouring views.
		assertTrue(shown.contains("|Sparring nights|Sparring every Friday evening.|Tue, 08 Dec 2026 18:00:00 GMT"));
		assertTrue(shown.contains("|Title fight won"));
		AppHost.screenshot(feeds, "News");
		// The article's list position depends on the order of Globals.rssArticles: 0 when it was
		// parsed first, otherwise 2.
		int row = Globals.rssArticles.get(0).title.equals("Title fight won") ? 0 : 2;
		list.performItemClick(null, row, row);
		RssView article = AppHost.follow(feeds, RssView.class);
		WebView web = pageLoaded(article, PAGES + "title.html");
		assertTrue(AppHost.texts(article).contains("|Title fight won"));
		follow(web, PAGES + "ring.html");
		// After one followed link, menu item 0 must go back exactly once.
		shadowOf(article).clickMenuItem(0);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		openShareDialog(article);
		PhotosVideosTest.clickButton(article, "Email");
		Intent mail = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail names the article's title and its own address, not the page followed
		// afterwards.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Title fight won\n" + PAGES + "title.html"));
	}

	@Test
	public void feedsAreParsedIntoArticles() {
		// The global list is reset because parseFeed adds to it.
		Globals.rssArticles = new ArrayList<RssArticle>();
		// The first item has HTML in CDATA and an image media entry; the second has an empty link
		// and a video media entry.
		new XMLHandler().parseFeed("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:media=\"http://search.yahoo.com/mrss/\">"
				+ "<channel><title>Channel</title><link>http://c/</link>"
				+ "<item><title>One</title><link>http://a/1</link><description><![CDATA[<b>Bold</b>]]></description>"
				+ "<pubDate>Mon, 07 Dec 2026</pubDate><media:content url=\"http://a/1.png\" medium=\"image\"/></item>"
				+ "<item><title>Two</title><link></link><media:content url=\"http://a/v.mp4\" medium=\"video\"/></item>"
				+ "</channel></rss>");
		assertEquals(2, Globals.rssArticles.size());
		RssArticle one = Globals.rssArticles.get(0);
		assertEquals("One", one.title);
		assertEquals("http://a/1", one.articleUrl);
		// Markup inside CDATA is kept as raw text.
		assertEquals("<b>Bold</b>", one.description);
		assertEquals("Mon, 07 Dec 2026", one.pubDate);
		assertEquals("http://a/1.png", one.imageUrl);
		assertEquals("Two", Globals.rssArticles.get(1).title);
		// A media entry marked as video does not become the article's image.
		assertEquals(null, Globals.rssArticles.get(1).imageUrl);
	}

	@Test
	public void theWebPageShowsTheFirstLinkAndMailsIt() throws Exception {
		Activity url = AppHost.open(main, "Website");
		WebView web = pageLoaded(url, PAGES + "home.html");
		follow(web, PAGES + "about.html");
		// Menu item 0 goes back and item 1 goes forward, each invoked once.
		shadowOf(url).clickMenuItem(0);
		shadowOf(url).clickMenuItem(1);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(1, shadowOf(web).getGoForwardInvocations());
		openShareDialog(url);
		PhotosVideosTest.clickButton(url, "Email");
		Intent mail = shadowOf(url).getNextStartedActivity();
		// The mailed text is the first page loaded, not the page followed after it.
		assertEquals(PAGES + "home.html", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contentsShowsItsPageAndMailsThePageText() throws Exception {
		Activity contents = AppHost.open(main, "About");
		pageLoaded(contents, PAGES + "about.html");
		openShareDialog(contents);
		PhotosVideosTest.clickButton(contents, "Email");
		// The mail starts later than the click, so waitFor polls until a started activity appears.
		Intent mail = AppHost.waitFor(() -> shadowOf(contents).getNextStartedActivity());
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// Only the string form of the extras is searched, so the page text may sit in any extra.
		assertTrue(String.valueOf(mail.getExtras()).contains("About the club"));
	}

	@Test
	public void socialLinksShowTheirIconsAndNamesAndATapViewsTheLink() throws Exception {
		Activity social = AppHost.open(main, "Social");
		AdapterView<?> grid = AppHost.find(social, AdapterView.class);
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3 ? true : null);
		assertTrue(AppHost.texts(social).contains("|Facebook|Twitter|Youtube"));
		AppHost.screenshot(social, "Social");
		// Position 2 is the third link, and its address becomes the VIEW data.
		grid.performItemClick(null, 2, 2);
		Intent view = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(PAGES + "home.html?youtube"), view.getData());
	}

	@Test
	public void menusShowATabPerMenuAndATabShowsItsSections() throws Exception {
		Activity menus = AppHost.open(main, "Menu");
		RadioGroup tabs = AppHost.find(menus, RadioGroup.class);
		// One radio button per menu, with the first checked when the screen opens.
		assertEquals(2, tabs.getChildCount());
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		String shown = AppHost.texts(menus);
		assertTrue(shown.contains("|Beginners|Basics|Mon & Wed 18:00|Stance and jab|10|per class"));
		// Only the checked tab's sections are shown.
		assertFalse(shown.contains("Training gloves"));
		AppHost.screenshot(menus, "Menu");
		((RadioButton) tabs.getChildAt(1)).performClick();
		shown = AppHost.texts(menus);
		assertTrue(shown.contains("|Gloves|Training gloves|Leather|12 oz|45|each"));
		// Switching tabs removes the first menu's sections.
		assertFalse(shown.contains("Beginners"));
	}

	@Test
	public void aMenuWithoutTitleOrSectionsGetsNoTabAndOneValidMenuNoTabBar() throws Exception {
		// The module extra names this folder, and the filename extra names the file read from it.
		File dir = new File(Globals.cachingPath, "99");
		dir.mkdirs();
		// Of three submenus only the first is kept: one has no sections and one an empty title.
		Files.writeString(new File(dir, "MenusConfig.json").toPath(), "{\"Submenus\":["
				+ "{\"Title\":\"Drinks\",\"Sections\":[{\"Title\":\"Cold\",\"SectionItems\":[{\"Text\":\"Water\",\"Price\":\"1\"}]}]},"
				+ "{\"Title\":\"Empty\",\"Sections\":[]},{\"Title\":\"\",\"Sections\":[{\"Title\":\"X\",\"SectionItems\":[]}]}]}");
		Activity menus = Robolectric.buildActivity(Menus.class, new Intent().putExtra("filename", "MenusConfig.json")
				.putExtra("title", "Drinks").putExtra("module", "99")).setup().get();
		AppHost.waitFor(() -> AppHost.texts(menus).contains("|Water") ? true : null);
		// With only one valid menu no tab bar is built; findNow returns null at once instead of
		// waiting.
		assertEquals(null, AppHost.findNow(menus, RadioGroup.class));
		assertTrue(AppHost.texts(menus).contains("|Cold|Water"));
	}

	@Test
	public void anInvalidFirstMenuIsSkippedAndMissingArraysReadAsEmpty() throws Exception {
		// The first menu has no Title and is skipped, the second has a section without
		// SectionItems, and the third is valid, giving two tabs.
		File dir = new File(Globals.cachingPath, "98");
		dir.mkdirs();
		Files.writeString(new File(dir, "MenusConfig.json").toPath(), "{\"Submenus\":["
				+ "{\"Sections\":[{\"Title\":\"Hidden\",\"SectionItems\":[{\"Text\":\"Ghost\"}]}]},"
				+ "{\"Title\":\"Drinks\",\"Sections\":[{\"Title\":\"Cold\",\"SectionItems\":[{\"Text\":\"Water\"}]},{\"Title\":\"Soon\"}]},"
				+ "{\"Title\":\"Food\",\"Sections\":[{\"Title\":\"Hot\",\"SectionItems\":[{\"Text\":\"Soup\"}]}]}]}");
		// A file with no Submenus array must still open and show the screen's title.
		Files.writeString(new File(dir, "Empty.json").toPath(), "{}");
		Activity menus = Robolectric.buildActivity(Menus.class, new Intent().putExtra("filename", "MenusConfig.json")
				.putExtra("title", "Bar").putExtra("module", "98")).setup().get();
		AppHost.waitFor(() -> AppHost.texts(menus).contains("|Water") ? true : null);
		RadioGroup tabs = AppHost.find(menus, RadioGroup.class);
		assertEquals(2, tabs.getChildCount());
		assertTrue(((RadioButton) tabs.getChildAt(0)).isChecked());
		assertFalse(AppHost.texts(menus).contains("Ghost"));
		Activity empty = Robolectric.buildActivity(Menus.class, new Intent().putExtra("filename", "Empty.json")
				.putExtra("title", "Nothing").putExtra("module", "98")).setup().get();
		AppHost.waitFor(() -> AppHost.texts(empty).contains("|Nothing") ? true : null);
	}
}
