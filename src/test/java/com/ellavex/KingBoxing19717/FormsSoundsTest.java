/*
 * Drives the form and soundboard screens: tests open them from the launcher or build them directly
 * with filename, title and module extras over a config written into scratch module 98. all()
 * collects views of one type in depth-first order, which the tests rely on when they pick the
 * first or second field or button. A form send is checked by the new file in the outbox and the
 * dialog that follows; playback is checked through ShadowMediaPlayer instances captured as they
 * are created, and paging through swipes on the FlingGallery and the dots beside it.
 */
package com.ellavex.KingBoxing19717;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ellavex.KingBoxing19717.forms.Forms;
import com.ellavex.KingBoxing19717.model.Globals;
import com.ellavex.KingBoxing19717.soundboard.Soundboard;
import com.ellavex.android.framework.views.FlingGallery;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 14 and 15: the form and the soundboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FormsSoundsTest {

	MainActivity main;

	@Before
	public void setUp() throws Exception {
		AppHost.setUp();
		main = AppHost.launch();
	}

	/**
	 * Pre-order walk: a group comes before its children and siblings keep layout order, so index 0
	 * is the first match in layout order.
	 */
	static <T extends View> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(view)) {
			found.add(type.cast(view));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) view).getChildAt(i), type));
			}
		}
		return found;
	}

	@Test
	public void theFormShowsItsFieldsBySectionAndMailsThemThroughTheScript() throws Exception {
		Activity form = AppHost.open(main, "Form");
		String shown = AppHost.waitFor(() -> AppHost.texts(form).contains("|Send") ? AppHost.texts(form) : null);
		// Labels and defaults are expected section by section: empty edits, the toggle OFF and the
		// spinner on its first entry.
		assertTrue(shown.contains("|Tell us about you and we will call back.|Name||Phone||Newsletter|OFF|Level|Beginner|Send"));
		AppHost.screenshot(form, "Form");
		View decor = form.getWindow().getDecorView();
		List<EditText> fields = all(decor, EditText.class);
		// Fields are filled through the views themselves; selection 1 moves the spinner to its
		// second entry, which is sent as Amateur.
		fields.get(0).setText("Ann Lee");
		fields.get(1).setText("555-0199");
		all(decor, ToggleButton.class).get(0).setChecked(true);
		all(decor, Spinner.class).get(0).setSelection(1);
		// Outbox contents before sending; listFiles returns null when the directory does not exist
		// yet, counted as zero below.
		File[] before = AppHost.OUTBOX.listFiles();
		PhotosVideosTest.clickButton(form, "Send");
		// The progress text is read right after the click, so the send is expected to finish
		// later, not inside the click.
		assertTrue(AppHost.texts(form).contains("|Please wait|Sending form fields ..."));
		AlertDialog sent = AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Message sent", shadowOf(sent).getMessage().toString());
		assertFalse(AppHost.texts(form).contains("Sending form fields"));
		File[] after = AppHost.OUTBOX.listFiles();
		assertEquals((before == null ? 0 : before.length) + 1, after.length);
		// The newest message is taken to be the file whose name sorts last.
		File message = Arrays.stream(after).max(Comparator.comparing(File::getName)).get();
		// Each field goes out as its label and value after two breaks, and the toggle's state is
		// sent as true.
		assertEquals("From: app@kingboxing.example\nTo: coach@kingboxing.example\nSubject: New member\n\n"
				+ "<br/><br/>Name<br/>Ann Lee<br/><br/>Phone<br/>555-0199<br/><br/>Newsletter<br/>true<br/><br/>Level<br/>Amateur\n",
				Files.readString(message.toPath()));

		// Dismissing and resetting the shadow dialog record lets the later null check see only
		// dialogs from the failed send.
		sent.dismiss();
		ShadowAlertDialog.reset();
		AppHost.withBackendDown(() -> {
			PhotosVideosTest.clickButton(form, "Send");
			// Waits for the progress text to vanish; the lambda yields null while it is still
			// shown.
			AppHost.waitFor(() -> AppHost.texts(form).contains("Sending form fields") ? null : true);
		});
		// A failed send ends without any dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aFormWithoutSwitchesOrSheetsShowsItsEdits() throws Exception {
		// A config with no switches or pickers, read by the Forms activity through the filename
		// and module extras.
		File dir = new File(Globals.cachingPath, "98");
		dir.mkdirs();
		Files.writeString(new File(dir, "FormsConfig.json").toPath(), "{\"FormIntroText\":{\"Text\":\"Hi\"},\"SubmitButton\":{\"Text\":\"Go\"},"
				+ "\"Email\":{},\"TextEdits\":[{\"IndexPath\":{\"Section\":0,\"Row\":0},\"TextLabel\":{\"Text\":\"Name\"}}]}");
		Activity form = Robolectric.buildActivity(Forms.class, new Intent().putExtra("filename", "FormsConfig.json")
				.putExtra("title", "Short").putExtra("module", "98")).setup().get();
		// Expected order: the title extra, the intro text, then the single edit's label.
		assertTrue(AppHost.waitFor(() -> AppHost.texts(form).contains("|Name|") ? AppHost.texts(form) : null).contains("|Short|Hi|Name|"));
	}

	/**
	 * Polls until the gallery exists and has built at least one page.
	 */
	static FlingGallery pages(Activity board) {
		return AppHost.waitFor(() -> {
			FlingGallery gallery = AppHost.findNow(board, FlingGallery.class);
			return gallery != null && gallery.getChildCount() > 0 ? gallery : null;
		});
	}

	static List<Integer> dots(Activity board) {
		// The dots sit in the sibling right after the gallery; every other child from index 0 is a
		// dot, and its background colour tells the current page from the rest.
		ViewGroup picker = (ViewGroup) ((ViewGroup) pages(board).getParent()).getChildAt(((ViewGroup) pages(board).getParent()).indexOfChild(pages(board)) + 1);
		List<Integer> colours = new ArrayList<>();
		for (int i = 0; i < picker.getChildCount(); i += 2) {
			colours.add(((ColorDrawable) picker.getChildAt(i).getBackground()).getColor());
		}
		return colours;
	}

	@Test
	public void theSoundboardPagesItsSoundsAndATapPlaysOneStoppingTheLast() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Records each player's shadow in creation order, so players.get(0) belongs to the first
		// tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (String sound : new String[] {"bell", "punch"}) {
			// A 60-second media entry for each sound URL lets the shadow players prepare and start
			// them.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
					Uri.parse("http://localhost:8089/files/sounds/" + sound + ".wav")), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		Activity board = AppHost.open(main, "Sounds");
		FlingGallery gallery = pages(board);
		String first = AppHost.texts(board);
		// Bell and Timer sit on the first page and Buzzer on the second; the current page's dot is
		// red and the other blue.
		assertTrue(first.contains("|Bell|") && first.contains("|Timer|") && !first.contains("Buzzer"));
		assertEquals(List.of(Color.RED, Color.BLUE), dots(board));
		AppHost.screenshot(board, "Sounds");
		// Swiping from x 400 to 80 moves to the next page; the reverse swipe returns to the first
		// page before the buttons are read.
		PhotosVideosTest.swipe(gallery, 400, 80, 300);
		assertEquals(1, gallery.getCurrentPosition());
		assertTrue(AppHost.texts(board).contains("|Buzzer"));
		assertEquals(List.of(Color.BLUE, Color.RED), dots(board));
		PhotosVideosTest.swipe(gallery, 80, 400, 300);

		List<Button> sounds = all(gallery, Button.class);
		sounds.get(0).performClick();
		AppHost.waitFor(() -> players.size() == 1 && players.get(0).getState() == ShadowMediaPlayer.State.STARTED ? true : null);
		sounds.get(1).performClick();
		AppHost.waitFor(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED ? true : null);
		// Starting the second sound ends the first player, and pausing the screen ends the one
		// still playing.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://localhost:8089/files/sounds/punch.wav")),
				players.get(1).getDataSource());
		AppHost.controller(board).pause();
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	@Test
	public void aFullLastPageAddsNoEmptyPage() throws Exception {
		StringBuilder sounds = new StringBuilder();
		// Nine sounds built from one template, all pointing to the same file.
		for (int i = 1; i <= 9; i++) {
			sounds.append(i > 1 ? "," : "").append("{\"Sound_id\":").append(i).append(",\"sound_name\":\"S").append(i)
					.append("\",\"item_image\":\"false\",\"item_sound\":\"http://localhost:8089/files/sounds/bell.wav\"}");
		}
		File dir = new File(Globals.cachingPath, "98");
		dir.mkdirs();
		Files.writeString(new File(dir, "SoundBoardConfig.json").toPath(), "{\"Sounds\":[" + sounds + "]}");
		Activity board = Robolectric.buildActivity(Soundboard.class, new Intent().putExtra("filename", "SoundBoardConfig.json")
				.putExtra("title", "Nine").putExtra("module", "98")).setup().get();
		FlingGallery gallery = pages(board);
		assertTrue(AppHost.texts(board).contains("|S9"));
		PhotosVideosTest.swipe(gallery, 400, 80, 300);
		// The swipe leaves the gallery on page 0 and the gallery is its parent's last child, so no
		// dots follow: nine sounds fill one page with no empty page after it.
		assertEquals(0, gallery.getCurrentPosition());
		ViewGroup parent = (ViewGroup) gallery.getParent();
		assertEquals(parent.getChildCount() - 1, parent.indexOfChild(gallery));
	}
}
