/*
 * Checks the database rules directly, with no screen. Ids already stored are refused when the
 * guide is loaded again. Favorites are rows that may repeat and can be found by name or removed.
 * The hide-welcome flag is a single row. Each test starts from an empty database, as the counts
 * after single inserts show.
 */
package com.zendavan.knotguidefree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database rules that loading the guide again and the favorites rest on. */
@RunWith(RobolectricTestRunner.class)
public class KnotGuideDBTest {

	private final KnotGuideDB db = Screens.db();

	/**
	 * Builds a knot with the given id, name, categories and step image names; every knot gets the
	 * same thumbnail name.
	 */
	static Knot knot(int id, String name, int[] cats, String... images) {
		Knot k = new Knot();
		k.id = id;
		k.name = name;
		k.thumbimg = "knot_bowline";
		k.cat_ids = cats;
		k.images = images;
		return k;
	}

	@Test
	public void loadingAgainAddsNoDuplicates() {
		assertTrue(db.insertCategory(7, "Sailing", "d", "cat_boating"));
		// A second category with id 7 is refused and not stored, so one category remains.
		assertFalse(db.insertCategory(7, "Other", "d", "cat_boating"));
		assertTrue(db.addKnot(knot(1, "Reef", new int[] {7}, "a.png", "b.png")));
		// Adding knot 1 again returns false and does not link it to category 7 a second time.
		assertFalse(db.addKnot(knot(1, "Reef", new int[] {7}, "x.png", "y.png", "c.png")));
		assertEquals(1, db.fetchAllCategories().getCount());
		assertEquals(1, db.fetchKnotsInCategory(7).getCount());
		// Stored steps keep their names; only the new third step is added.
		assertArrayEquals(new String[] {"a.png", "b.png", "c.png"}, db.getKnotImages(1));
	}

	@Test
	public void favoritesSearchAndDelete() {
		db.addKnot(knot(1, "Reef", new int[] {7}, "a.png"));
		db.addKnot(knot(2, "Sheet Bend", new int[] {7}, "b.png"));
		db.insertFavorite(1);
		db.insertFavorite(2);
		db.insertFavorite(2);
		assertEquals(1, db.fetchFavorites("ree").getCount());
		// The empty search matches every favorite row. Knot 2 was added twice, so 3 rows come
		// back, while "ree" finds only Reef.
		assertEquals(3, db.fetchFavorites("").getCount());
		Cursor sheet = db.fetchFavorites("Sheet");
		sheet.moveToFirst();
		// Column 0 is the favorite row's key. Deleting by key removes one of knot 2's two rows, so
		// the knot is still a favorite.
		assertTrue(db.deleteFavoritePkey(sheet.getLong(0)));
		assertTrue(db.inFavorites(2));
		db.insertFavorite(2);
		// deleteFavorite removes every row of the knot and returns true; with none left it returns
		// false.
		assertTrue(db.deleteFavorite(2));
		assertFalse(db.inFavorites(2));
		assertFalse(db.deleteFavorite(2));
	}

	@Test
	public void hideWelcomeFlagIsOneRow() {
		assertFalse(db.hideWelcomeFlag());
		// Clearing a flag that was never set returns false. Setting it twice returns true both
		// times.
		assertFalse(db.clearHideWelcomeFlag());
		assertTrue(db.setHideWelcomeFlag());
		assertTrue(db.setHideWelcomeFlag());
		assertTrue(db.clearHideWelcomeFlag());
		assertFalse(db.hideWelcomeFlag());
	}
}
