/*
 * Drives the browsing screens through Robolectric against the guide that KnotGuide loads at
 * launch: categories, the knots of one category, knots by name, favorites, the glossary and the
 * options menu. Each test stores the hide-welcome flag so launching lands on the categories
 * screen. Small helpers then tap a row or menu item and open whatever screen that started. Row
 * text and icons are read from the list's child views, so only rows laid out on screen count.
 */
package com.zendavan.knotguidefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The browsing screens, reached from the categories, and the options menu. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	private Activity categories;

	@Before
	public void openCategories() {
		// The flag must be stored before launch; without it launch returns Welcome and every test
		// would start from the wrong screen.
		Screens.db().setHideWelcomeFlag();
		categories = Screens.launch();
	}

	static ListView list(Activity screen) {
		return screen.findViewById(android.R.id.list);
	}

	/** The text of each row the list shows. */
	static String rows(Activity screen, int labelId) {
		ListView list = list(screen);
		// Idles the main looper first so that a change made just before, such as typed search
		// text, has reached the list's child views.
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows are joined with ", ", so three rows read "Boating (3), Climbing (2), Fishing
			// (2)" and an empty list gives "".
			shown.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(labelId)).getText());
		}
		return shown.toString();
	}

	static int icon(Activity screen, int row, int iconId) {
		ImageView icon = list(screen).getChildAt(row).findViewById(iconId);
		// Returns the drawable resource id the row's icon was created from, so it can be compared
		// with an R.drawable constant.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static Activity tapRow(Activity screen, int row) {
		// Clicks the row through the shadow list, then waits for the activity the click started
		// and opens it; it fails if nothing starts within the wait.
		shadowOf(list(screen)).performItemClick(row);
		return Screens.next(screen);
	}

	static Activity menu(Activity screen, int item) {
		shadowOf(screen).clickMenuItem(item);
		return Screens.next(screen);
	}

	@Test
	public void categoriesShowCountsAndOpenTheirKnots() {
		// The number after each name is its knot count. 3 + 2 + 2 = 7 links over the guide's 6
		// knots, so one knot, Bowline, sits in two categories.
		assertEquals("Boating (3), Climbing (2), Fishing (2)", rows(categories, R.id.cat_label));
		assertEquals(R.drawable.cat_climbing, icon(categories, 1, R.id.cat_icon));
		Activity knots = tapRow(categories, 1);
		assertTrue(knots instanceof KnotsInCategory);
		assertEquals("Climbing", ((TextView) knots.findViewById(R.id.cat_name)).getText().toString());
		assertEquals("Knots for climbing and rescue.", ((TextView) knots.findViewById(R.id.cat_desc)).getText().toString());
		assertEquals("Choose from 2 knots:", ((TextView) knots.findViewById(R.id.knots_count)).getText().toString());
		assertEquals("Bowline, Figure Eight Loop", rows(knots, R.id.knot_label));
		assertEquals(R.drawable.knot_figure_eight_loop, icon(knots, 1, R.id.knot_icon));
		// The display intent is only read, not opened, so no image download starts in this test.
		shadowOf(list(knots)).performItemClick(1);
		Intent display = Screens.nextIntent(knots);
		assertEquals(KnotDisplay.class.getName(), display.getComponent().getClassName());
		// Figure Eight Loop has knot id 4 in the loaded guide, and the screen passes both its id
		// and its name as extras.
		assertEquals(4, display.getIntExtra("knot_id", 0));
		assertEquals("Figure Eight Loop", display.getStringExtra("knot_name"));
	}

	@Test
	public void upgradeOpensTheMarketSearch() {
		categories.findViewById(R.id.upgrade_button).performClick();
		Intent market = shadowOf(categories).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The upgrade button hands off to the market app with a package search instead of opening
		// a screen of this app.
		assertEquals(Uri.parse("market://search?q=pname:com.zendavan.knotguide"), market.getData());
	}

	@Test
	public void knotsByNameNarrowsAsTyped() {
		Activity byName = menu(categories, R.id.menu_knotsbyname);
		// With no search text the adapter holds all 6 knots of the guide.
		assertEquals(6, list(byName).getAdapter().getCount());
		((TextView) byName.findViewById(R.id.name_search)).setText("hitch");
		// "hitch" also matches "Hitch", so the search ignores case and narrows the list to these
		// two names.
		assertEquals("Cleat Hitch, Clove Hitch", rows(byName, R.id.knot_label));
		shadowOf(list(byName)).performItemClick(1);
		Intent display = Screens.nextIntent(byName);
		assertEquals(KnotDisplay.class.getName(), display.getComponent().getClassName());
		assertEquals("Clove Hitch", display.getStringExtra("knot_name"));
	}

	@Test
	public void favoriteAddedFromKnotsByNameThenDeleted() {
		shadowOf(categories).clickMenuItem(R.id.menu_favorites);
		ActivityController<Favorites> controller =
			Robolectric.buildActivity(Favorites.class, Screens.nextIntent(categories)).setup();
		Favorites favorites = controller.get();
		assertEquals(0, list(favorites).getAdapter().getCount());
		favorites.findViewById(R.id.favorites_add_button).performClick();
		// The add button opens the knots-by-name screen titled "Add Favorite". Tapping a row there
		// stores the knot and finishes that screen instead of opening a display.
		Activity add = Screens.next(favorites);
		assertEquals("Add Favorite", ((TextView) add.findViewById(R.id.knots_by_name_title)).getText().toString());
		shadowOf(list(add)).performItemClick(0);
		assertTrue(add.isFinishing());
		// The list read at creation was empty; only after this restart does Favorites show the
		// knot just added.
		controller.pause().stop().restart().start().resume();
		assertEquals("Bowline", rows(favorites, R.id.knot_label));
		TextView search = favorites.findViewById(R.id.favorites_search);
		search.setText("clove");
		// Only Bowline is a favorite, so "clove" leaves no rows and rows() returns the empty
		// string.
		assertEquals("", rows(favorites, R.id.knot_label));
		search.setText("bow");
		assertEquals("Bowline", rows(favorites, R.id.knot_label));

		list(favorites).getChildAt(0).performLongClick();
		// The long click opens a dialog whose first item deletes the favorite, both from the list
		// and from the database.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(0, list(favorites).getAdapter().getCount());
		// Bowline is knot id 1.
		assertFalse(Screens.db().inFavorites(1));
	}

	static int tapGlossary(Activity glossary, double x, double y) {
		// x and y are fractions of the decor view's size, so 0.5 is its middle on any screen size.
		// Only ACTION_DOWN is sent.
		View root = glossary.getWindow().getDecorView();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
			(float) (x * root.getWidth()), (float) (y * root.getHeight()), 0);
		glossary.dispatchTouchEvent(down);
		ImageView image = glossary.findViewById(R.id.glossary_image);
		// Returns the resource id of the image now shown, which the screen picks by the region the
		// tap falls in.
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void glossaryTapShowsTheTermUnderIt() {
		Activity glossary = menu(categories, R.id.menu_glossary);
		assertEquals(R.drawable.glossary_working_end, tapGlossary(glossary, 0.1, 0.3));
		assertEquals(R.drawable.glossary_standing_end, tapGlossary(glossary, 0.1, 0.6));
		assertEquals(R.drawable.glossary_bight, tapGlossary(glossary, 0.1, 0.87));
		assertEquals(R.drawable.glossary_standing_part, tapGlossary(glossary, 0.5, 0.85));
		assertEquals(R.drawable.glossary_loop, tapGlossary(glossary, 0.9, 0.8));
		assertEquals(R.drawable.glossary_elbow, tapGlossary(glossary, 0.9, 0.35));
		// The middle of the picture lies outside every term's region, so the plain glossary image
		// is shown.
		assertEquals(R.drawable.glossary, tapGlossary(glossary, 0.5, 0.5));
	}

	/** Each screen's menu opens the other screens and does nothing for its own. */
	static void assertMenuNavigates(Activity screen) {
		Class<?>[] targets = {CategoriesList.class, KnotsByName.class, Favorites.class, Glossary.class};
		int[] items = {R.id.menu_categories, R.id.menu_knotsbyname, R.id.menu_favorites, R.id.menu_glossary};
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem must return true for every item, including the item for the screen
			// itself.
			assertTrue(shadowOf(screen).clickMenuItem(items[i]));
			// Each started intent is taken off the shadow's queue, so the next loop step sees only
			// its own.
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (targets[i] == screen.getClass()) {
				// Choosing the screen already shown starts nothing.
				assertNull(started);
			} else {
				assertEquals(targets[i].getName(), started.getComponent().getClassName());
			}
		}
	}

	@Test
	public void optionsMenuOnEveryBrowsingScreen() {
		assertMenuNavigates(categories);
		assertMenuNavigates(menu(categories, R.id.menu_knotsbyname));
		assertMenuNavigates(menu(categories, R.id.menu_favorites));
		assertMenuNavigates(menu(categories, R.id.menu_glossary));
		// Row 0 opens Boating's knots, a KnotsInCategory screen. That class is in none of the
		// targets, so all four items must start an activity there.
		assertMenuNavigates(tapRow(categories, 0));
	}
}
