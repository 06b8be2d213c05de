/*
 * Serves the step images from a local ImageServer on a free port and points the app at it through
 * a system property before launching to the categories screen. The tests open the Bowline display,
 * the steps screen and the download-all menu, and wait on the main looper while the app's progress
 * dialog is up. They then compare what the app stored on external storage with the served files.
 * Stored files differ from the served ones byte by byte, so stored() undoes that before comparing.
 */
package com.zendavan.knotguidefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Step images from the image server stand-in: shown, stepped through and all downloaded. */
@RunWith(RobolectricTestRunner.class)
public class KnotImagesTest {

	/**
	 * The path is relative to the working directory the tests run in; this folder holds the step
	 * images the server returns.
	 */
	private static final File IMAGES = new File("stubs/images");
	private HttpServer server;
	private Activity categories;

	@Before
	public void startServerAndOpenCategories() throws Exception {
		// Port 0 lets the system pick a free port, which is read back from the server to build the
		// URL below.
		server = ImageServer.start(new InetSocketAddress("127.0.0.1", 0), IMAGES);
		System.setProperty("knotguide.images.url",
			"http://127.0.0.1:" + server.getAddress().getPort() + "/kg/kr.php?id=123&i=");
		Screens.db().setHideWelcomeFlag();
		categories = Screens.launch();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// Clearing the property keeps a later test from using the port of a stopped server.
		System.clearProperty("knotguide.images.url");
	}

	/** Runs the main looper until the dialog that the screen showed is dismissed. */
	static void awaitDismissed(Dialog dialog) throws InterruptedException {
		// Waits at most 10 seconds. The sleep gives the download thread time, while the loop keeps
		// the main looper running so the dismissal is processed.
		long end = System.currentTimeMillis() + 10000;
		while (dialog.isShowing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails the test if the dialog is still up after the deadline.
		assertFalse(dialog.isShowing());
	}

	static byte[] stored(String name) throws Exception {
		// Reads the file the app wrote under knotguide/ on external storage.
		byte[] bytes = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "knotguide/" + name).toPath());
		for (int i = 0; i < bytes.length; i++) {
			// Stored bytes are the served ones XORed with 5, and the same XOR turns them back:
			// 0x8C read from storage becomes 0x89.
			bytes[i] ^= 5;
		}
		return bytes;
	}

	private Activity openBowline() {
		// Row 0 of the categories is Boating, and row 0 of Boating is Bowline, knot id 1.
		return BrowseTest.tapRow(BrowseTest.tapRow(categories, 0), 0);
	}

	@Test
	public void knotDisplayDownloadsShowsFinalImageAndTogglesFavorite() throws Exception {
		Activity boating = BrowseTest.tapRow(categories, 0);
		Activity display = BrowseTest.tapRow(boating, 0);
		assertEquals("Bowline", ((TextView) display.findViewById(R.id.knot_name)).getText().toString());
		// Opening a knot whose images are not stored yet shows a progress dialog during the
		// download.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		awaitDismissed(progress);
		// Bowline has four steps, bowline_1.png to bowline_4.png, and each must be stored with its
		// served bytes.
		for (int step = 1; step <= 4; step++) {
			assertArrayEquals(Files.readAllBytes(new File(IMAGES, "bowline_" + step + ".png").toPath()),
				stored("bowline_" + step + ".png"));
		}
		ImageView image = display.findViewById(R.id.knot_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		// Stored now: shown at once, with no download.
		Activity again = BrowseTest.tapRow(boating, 0);
		// The images are now on storage, so no new dialog appears and the latest dialog is still
		// the dismissed one.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		image = again.findViewById(R.id.knot_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

		ImageView favorite = display.findViewById(R.id.add_to_favorites);
		// Each click toggles the favorite in the database and swaps the button between the remove
		// and add pictures.
		favorite.performClick();
		assertTrue(Screens.db().inFavorites(1));
		assertEquals(R.drawable.button_favorites_remove, shadowOf(favorite.getDrawable()).getCreatedFromResId());
		favorite.performClick();
		assertFalse(Screens.db().inFavorites(1));
		assertEquals(R.drawable.button_favorites2, shadowOf(favorite.getDrawable()).getCreatedFromResId());
	}

	static String count(Activity steps) {
		return ((TextView) steps.findViewById(R.id.steps_count)).getText().toString();
	}

	static void assertButton(Activity steps, int id, boolean enabled, int image) {
		ImageView button = steps.findViewById(id);
		assertEquals(enabled, button.isEnabled());
		// The button's image must come from the given drawable resource, such as the faded one
		// while disabled.
		assertEquals(image, shadowOf(button.getDrawable()).getCreatedFromResId());
	}

	/** A horizontal swipe across the screen: to the left (dx < 0) or to the right. */
	static void fling(Activity steps, int dx) {
		// A left swipe starts at x 300 and a right one at x 20. With dx -250 the touch runs 300,
		// 175, 50; with dx 250 it runs 20, 145, 270. The three events are 10 ms apart at y 200.
		int x = dx < 0 ? 300 : 20;
		steps.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 200, 0));
		steps.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx / 2, 200, 0));
		steps.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, 200, 0));
	}

	@Test
	public void knotStepsMoveByButtonsAndFlingAndShowTheAdAtTheEnd() throws Exception {
		Activity display = openBowline();
		awaitDismissed(ShadowDialog.getLatestDialog());
		display.findViewById(R.id.tie_the_knot).performClick();
		Activity steps = Screens.next(display);
		// The display and steps screens must both keep the same options menu behaviour as the
		// browsing screens.
		BrowseTest.assertMenuNavigates(display);
		BrowseTest.assertMenuNavigates(steps);
		assertEquals("Bowline", ((TextView) steps.findViewById(R.id.steps_title)).getText().toString());
		// The counter reads the current step over the step count, starting at 1 of Bowline's 4.
		assertEquals("1/4", count(steps));
		// On the first step Back is disabled and shows its faded image.
		assertButton(steps, R.id.back_button, false, R.drawable.button_back_faded);
		assertNotNull(((BitmapDrawable) ((ImageView) steps.findViewById(R.id.knot_step_image)).getDrawable()).getBitmap());
		steps.findViewById(R.id.next_button).performClick();
		assertEquals("2/4", count(steps));
		assertButton(steps, R.id.back_button, true, R.drawable.button_back);
		// A left swipe moves forward one step and a right swipe moves back one.
		fling(steps, -250);
		assertEquals("3/4", count(steps));
		fling(steps, 250);
		assertEquals("2/4", count(steps));
		steps.findViewById(R.id.back_button).performClick();
		assertEquals("1/4", count(steps));
		fling(steps, 250);
		// A right swipe on the first step leaves the counter at 1/4.
		assertEquals("1/4", count(steps));

		// Clears the log so only ad messages logged from here on are counted.
		ShadowLog.clear();
		for (int i = 0; i < 3; i++) {
			steps.findViewById(R.id.next_button).performClick();
		}
		assertEquals("4/4", count(steps));
		// On the last step Next is disabled and faded, while Back stays enabled.
		assertButton(steps, R.id.next_button, false, R.drawable.button_next_faded);
		assertButton(steps, R.id.back_button, true, R.drawable.button_back);
		// Advances the main looper by two seconds so work posted with a delay runs before the log
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The stand-in's log: shown at the last step, then loaded again by the app's listener.
		String ads = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			// The first word of each InterstitialAd message names the event, "loaded" or "shown".
			ads += item.msg.split(" ")[0] + " ";
		}
		assertEquals("shown loaded ", ads);
	}

	@Test
	public void downloadAllStoresEveryStepImage() throws Exception {
		shadowOf(categories).clickMenuItem(R.id.menu_downloadall);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The menu item starts the download at once and shows a progress dialog.
		assertTrue(progress.isShowing());
		awaitDismissed(progress);
		String[] names = IMAGES.list();
		// The folder holds 17 images, and every one must end up stored with its served bytes.
		assertEquals(17, names.length);
		for (String name : names) {
			assertArrayEquals(Files.readAllBytes(new File(IMAGES, name).toPath()), stored(name));
		}
	}

	@Test
	public void downloadAllWithTheServerDownShowsTheNoticeAndOkCloses() throws Exception {
		// With the server stopped, every image request fails.
		server.stop(0);
		shadowOf(categories).clickMenuItem(R.id.menu_downloadall);
		awaitDismissed(ShadowDialog.getLatestDialog());
		// Once the progress dialog closes, the latest dialog is the notice.
		AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertEquals("Notice", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Its OK button also finishes the categories screen, not just the notice.
		assertTrue(categories.isFinishing());
	}
}
