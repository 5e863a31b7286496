/*
 * Tests sharing to Twitter from the photo viewer, website, about page, event detail, sticker
 * editor and article screens, with every sent tweet recorded in AppHost.twitter.tweets. Each test
 * counts the tweets first and checks only those added after. The first share starts
 * TwitterActivity, and signIn acts for the browser and the system: it follows the authorize
 * address to its redirect, gives the callback to TwitterActivity as a new intent, then hands the
 * intent that activity starts to the paused screen. After sign-in Sharing.twitter is set and later
 * shares tweet without starting any activity. The last tests cover a wrong consumer key, a refused
 * verifier, an abandoned sign-in and a token that is already present.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;

import com.ellavex.KingBoxing19717.model.AppConstants;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.photoview.PhotoView;
import com.ellavex.KingBoxing19717.rss.RssView;
import com.ellavex.KingBoxing19717.sharing.Sharing;
import com.ellavex.KingBoxing19717.sharing.TwitterActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Job 17: sharing to Twitter, through the stand-in of Twitter's service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TwitterTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	static void shareToTwitter(Activity screen) {
		// Opens the share dialog, then taps its Twitter button.
		PagesMenusTest.openShareDialog(screen);
		PhotosVideosTest.clickButton(screen, "Twitter");
	}

	/** The browser's part: it opens the authorize page and is sent on to the callback. */
	static Uri browse(Intent view) throws Exception {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The URL of the VIEW intent is requested over HTTP as a browser would open it.
		HttpURLConnection page = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		// Redirects are not followed, so the 302 answer and its Location header can be read.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		return Uri.parse(page.getHeaderField("Location"));
	}

	/** Signs in from screen through TwitterActivity, which brings the waiting screen back. */
	static void signIn(Activity screen) throws Exception {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The share must have started TwitterActivity rather than tweeting at once.
		assertEquals(TwitterActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is paused and stopped as when TwitterActivity covers it.
		ActivityController<?> waiting = AppHost.controller(screen).pause().stop();
		ActivityController<TwitterActivity> signIn = Robolectric.buildActivity(TwitterActivity.class, intent).setup();
		// On creation TwitterActivity opens the authorize page, and following it yields the
		// callback.
		Uri callback = browse(shadowOf(signIn.get()).getNextStartedActivity());
		assertTrue(callback.toString().startsWith("callback://tweeter?"));
		// The callback arrives as a new intent, then the activity restarts and resumes as when the
		// browser hands back control.
		signIn.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, callback)).restart().resume();
		Intent back = shadowOf(signIn.get()).getNextStartedActivity();
		assertEquals(screen.getClass().getName(), back.getComponent().getClassName());
		// Both flags must be set so the waiting screen is brought back instead of a new one.
		int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(flags, back.getFlags() & flags);
		// The system's part: the screen waiting under TwitterActivity gets the intent and resumes.
		waiting.newIntent(back).restart().resume();
	}

	@Test
	public void theFirstShareSignsInAndEachScreenThenTweetsItsOwnText() throws Exception {
		// Tweets may already be recorded, so only the entries after this count are checked.
		int before = AppHost.twitter.tweets.size();
		Activity photos = AppHost.open(main, "Photos");
		AdapterView<?> list = PhotosVideosTest.loaded(photos);
		list.performItemClick(null, 1, 1);
		PhotoView viewer = AppHost.follow(photos, PhotoView.class);
		shareToTwitter(viewer);
		signIn(viewer);
		// A photo tweet is the word Photo, a newline and the photo's address.
		assertEquals("Photo\nhttp://localhost:8089/files/img/photo2.png", AppHost.twitter.tweets.get(before));
		assertNotNull(Sharing.twitter);

		Activity url = AppHost.open(main, "Website");
		PagesMenusTest.pageLoaded(url, PagesMenusTest.PAGES + "home.html");
		shareToTwitter(url);
		// Once signed in, the website tweets its page address with no new sign-in.
		assertEquals(PagesMenusTest.PAGES + "home.html", AppHost.twitter.tweets.get(before + 1));

		list.performItemClick(null, 0, 0);
		PhotoView another = AppHost.follow(photos, PhotoView.class);
		shareToTwitter(another);
		assertEquals("Photo\nhttp://localhost:8089/files/img/photo1.png", AppHost.twitter.tweets.get(before + 2));
		// The third share starts no activity at all.
		assertNull(shadowOf(another).getNextStartedActivity());
	}

	@Test
	public void contentsAndEventsTweetTheirOwnText() throws Exception {
		int before = AppHost.twitter.tweets.size();
		Activity contents = AppHost.open(main, "About");
		PagesMenusTest.pageLoaded(contents, PagesMenusTest.PAGES + "about.html");
		shareToTwitter(contents);
		// The about screen starts TwitterActivity later than the click; peek leaves the intent in
		// place for signIn to take.
		AppHost.waitFor(() -> shadowOf(contents).peekNextStartedActivity());
		signIn(contents);
		assertEquals(PagesMenusTest.PAGES + "about.html", AppHost.twitter.tweets.get(before));

		Activity month = AppHost.open(main, "Events");
		AppHost.waitFor(() -> AppHost.texts(month).contains("|List") ? true : null);
		PhotosVideosTest.clickButton(month, "List");
		// The events screen's List button leads to the list, and row 1 opens its detail.
		Activity list = AppHost.follow(month, com.ellavex.KingBoxing19717.events.EventsListView.class);
		AppHost.find(list, android.widget.ListView.class).performItemClick(null, 1, 1);
		Activity detail = AppHost.follow(list, com.ellavex.KingBoxing19717.events.EventsDetailView.class);
		shareToTwitter(detail);
		// Only the start of the event tweet is checked: app name, event title and start time.
		assertTrue(AppHost.twitter.tweets.get(before + 1).startsWith("King Boxing\nEvent: Title fight\n2026-12-05 20:00:00 - "));
	}

	@Test
	public void theStickerEditorComesBackFromSignInWithItsStickersAndTweets() throws Exception {
		int before = AppHost.twitter.tweets.size();
		Activity mashup = AppHost.open(main, "Mashup");
		AppHost.waitFor(() -> AppHost.texts(mashup).contains("|Backgrounds") ? true : null);
		PhotosVideosTest.clickButton(mashup, "Backgrounds");
		Activity backgrounds = AppHost.follow(mashup, com.ellavex.KingBoxing19717.imagemashup.StickersBackgrActivity.class);
		android.widget.ListView choices = AppHost.find(backgrounds, android.widget.ListView.class);
		AppHost.waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() > 0 ? true : null);
		AppHost.texts(backgrounds);
		// The left image of the first row is chosen as the background.
		choices.getChildAt(0).findViewById(R.id.imageLeft).performClick();
		Activity editor = MashupTest.editorReady(AppHost.follow(backgrounds, com.ellavex.KingBoxing19717.imagemashup.BackgrStickersActivity.class));
		MashupTest.placeSticker(editor, 0, 150, 300);
		MashupTest.placeSticker(editor, 1, 330, 420);
		AbsoluteLayout placed = editor.findViewById(R.id.absolute_layout);
		assertEquals(3, placed.getChildCount());
		shareToTwitter(editor);
		signIn(editor);
		// The editor must come back from sign-in alive and still hold both stickers.
		assertFalse(editor.isFinishing());
		assertEquals(3, placed.getChildCount());
		// The editor's tweet is Photo and a newline with nothing after it.
		assertEquals("Photo\n", AppHost.twitter.tweets.get(before));
		shareToTwitter(editor);
		assertEquals("Photo\n", AppHost.twitter.tweets.get(before + 1));
	}

	@Test
	public void anArticleTweetsItsOwnLinkAfterTheWebPageScreen() throws Exception {
		int before = AppHost.twitter.tweets.size();
		Activity url = AppHost.open(main, "Website");
		PagesMenusTest.pageLoaded(url, PagesMenusTest.PAGES + "home.html");
		Activity feeds = AppHost.open(main, "News");
		AdapterView<?> list = PhotosVideosTest.loaded(feeds);
		// The article's row follows the same parse-order rule as in PagesMenusTest.
		int row = Globals.rssArticles.get(0).title.equals("Title fight won") ? 0 : 2;
		list.performItemClick(null, row, row);
		RssView article = AppHost.follow(feeds, RssView.class);
		shareToTwitter(article);
		signIn(article);
		assertEquals(PagesMenusTest.PAGES + "title.html", AppHost.twitter.tweets.get(before));

		// Loading the website again between shares must not make the article tweet the website's
		// address.
		PagesMenusTest.pageLoaded(AppHost.open(main, "Website"), PagesMenusTest.PAGES + "home.html");
		list.performItemClick(null, row, row);
		shareToTwitter(AppHost.follow(feeds, RssView.class));
		assertEquals(PagesMenusTest.PAGES + "title.html", AppHost.twitter.tweets.get(before + 1));
		// Exactly two tweets were added, one per share.
		assertEquals(before + 2, AppHost.twitter.tweets.size());
	}

	@Test
	public void aWrongConsumerKeyMakesSignInFailBackToTheScreen() throws Exception {
		// as the start builds the consumer from another key in the resources
		AppConstants.twitterConsumerKey = "another-app";
		// The consumer is rebuilt so the changed key takes effect.
		Sharing.createConsumer();
		Activity url = AppHost.open(main, "Website");
		PagesMenusTest.pageLoaded(url, PagesMenusTest.PAGES + "home.html");
		shareToTwitter(url);
		TwitterActivity signIn = AppHost.follow(url, TwitterActivity.class);
		// With the wrong key TwitterActivity marks the failure, finishes, opens no browser and
		// leaves Sharing.twitter unset.
		assertTrue(TwitterActivity.failed);
		assertTrue(signIn.isFinishing());
		assertNull(shadowOf(signIn).getNextStartedActivity());
		assertNull(Sharing.twitter);
	}

	@Test
	public void aRefusedOrAbandonedSignInReturnsToTheScreenWithoutTweeting() throws Exception {
		int before = AppHost.twitter.tweets.size();
		Activity url = AppHost.open(main, "Website");
		PagesMenusTest.pageLoaded(url, PagesMenusTest.PAGES + "home.html");
		shareToTwitter(url);
		Intent intent = shadowOf(url).getNextStartedActivity();
		ActivityController<TwitterActivity> refused = Robolectric.buildActivity(TwitterActivity.class, intent).setup();
		Uri callback = browse(shadowOf(refused.get()).getNextStartedActivity());
		// Only the verifier value of the callback is replaced, so every other parameter stays
		// valid.
		Uri wrong = Uri.parse(callback.toString().replaceAll("oauth_verifier=[^&]*", "oauth_verifier=guess"));
		// The wrong callback alone finishes TwitterActivity, with no restart or resume.
		refused.pause().stop().newIntent(new Intent(Intent.ACTION_VIEW, wrong));
		assertTrue(refused.get().isFinishing());
		assertTrue(TwitterActivity.failed);
		assertNull(Sharing.twitter);

		// A second TwitterActivity started from the same intent opens the browser again.
		ActivityController<TwitterActivity> abandoned = Robolectric.buildActivity(TwitterActivity.class, intent).setup();
		assertEquals(Intent.ACTION_VIEW, shadowOf(abandoned.get()).getNextStartedActivity().getAction());
		// Coming back with no callback counts as abandoned, and the activity finishes.
		abandoned.pause().stop().restart().resume();
		assertTrue(abandoned.get().isFinishing());
		assertNull(Sharing.twitter);
		// Neither failed sign-in added a tweet.
		assertEquals(before, AppHost.twitter.tweets.size());
	}

	@Test
	public void withATokenAlreadyTwitterActivityReturnsStraightToTheScreen() throws Exception {
		Activity url = AppHost.open(main, "Website");
		Sharing.setCurrentActivity(url);
		// A token set on the consumer beforehand counts as already signed in.
		Sharing.consumer.setTokenWithSecret("19717-kept", "secret");
		TwitterActivity signIn = Robolectric.buildActivity(TwitterActivity.class).setup().get();
		// With no intent extras TwitterActivity goes straight back to the activity named by
		// Sharing.setCurrentActivity.
		Intent back = shadowOf(signIn).getNextStartedActivity();
		assertEquals(url.getClass().getName(), back.getComponent().getClassName());
		assertTrue(TwitterActivity.authorizing);
	}
}
