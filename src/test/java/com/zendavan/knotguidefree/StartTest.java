/*
 * Launches the app from KnotGuide in several ways. The tests check that loading fills the database
 * and that the launcher finishes after starting the first screen. They also check that the welcome
 * checkbox decides whether the hide-welcome flag is stored, and so whether a later launch skips
 * Welcome.
 */
package com.zendavan.knotguidefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher loads the guide, then the welcome screen's choice is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launchLoadsTheGuideAndOpensWelcome() {
		Activity first = Screens.launch();
		// With no stored flag, a fresh launch opens Welcome.
		assertTrue(first instanceof Welcome);
		KnotGuideDB db = Screens.db();
		// The loaded guide has 3 categories and 6 knots, all matched by the empty search, and knot
		// 1 has 4 step images.
		assertEquals(3, db.fetchAllCategories().getCount());
		assertEquals(6, db.fetchKnots("").getCount());
		assertEquals(4, db.getKnotImages(1).length);
	}

	@Test
	public void backFromTheFirstScreenLeavesTheApp() {
		KnotGuide launcher = Robolectric.buildActivity(KnotGuide.class).setup().get();
		assertTrue(Screens.next(launcher) instanceof Welcome);
		// Nothing is left under Welcome to load the guide and open it again.
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void storedFlagSkipsWelcome() {
		// The flag is stored before launch so that the launcher finds it.
		Screens.db().setHideWelcomeFlag();
		assertTrue(Screens.launch() instanceof CategoriesList);
	}

	@Test
	public void welcomeCheckedStoresFlagAndOpensCategories() {
		Activity welcome = Screens.launch();
		CheckBox box = welcome.findViewById(R.id.hide_welcome_checkbox);
		// One click checks the box, which then shows the checked drawable.
		box.performClick();
		assertEquals(R.drawable.checkbox_checked, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
		welcome.findViewById(R.id.start_knotguide).performClick();
		assertTrue(Screens.next(welcome) instanceof CategoriesList);
		// Pressing Start with the box checked stores the flag.
		assertTrue(Screens.db().hideWelcomeFlag());
	}

	@Test
	public void welcomeUncheckedAgainLeavesFlagClear() {
		Activity welcome = Screens.launch();
		CheckBox box = welcome.findViewById(R.id.hide_welcome_checkbox);
		box.performClick();
		// A second click unchecks the box, so pressing Start stores no flag.
		box.performClick();
		assertEquals(R.drawable.checkbox, shadowOf(box.getButtonDrawable()).getCreatedFromResId());
		welcome.findViewById(R.id.start_knotguide).performClick();
		assertTrue(Screens.next(welcome) instanceof CategoriesList);
		assertFalse(Screens.db().hideWelcomeFlag());
	}
}
