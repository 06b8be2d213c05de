/*
 * Launches the app and follows it from screen to screen, as a user would. Each step polls the
 * current activity for the intent it started, running the main looper meanwhile, then builds that
 * activity with the intent and runs it to resumed. Every wait ends after 10 seconds.
 */
package com.zendavan.knotguidefree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as a user does: launch, then open each screen that the last one started. */
final class Screens {

	static KnotGuideDB db() {
		// Each call opens a new KnotGuideDB on the test's application, so tests see what the app
		// stored.
		return new KnotGuideDB(RuntimeEnvironment.getApplication()).open();
	}

	/** Launches KnotGuide and returns the screen it opens once the guide is loaded. */
	static Activity launch() {
		return next(Robolectric.buildActivity(KnotGuide.class).setup().get());
	}

	/** Runs the main looper until the activity starts another one, then opens that one. */
	static Activity next(Activity from) {
		Intent intent = nextIntent(from);
		if (intent == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		return open(intent);
	}

	static Intent nextIntent(Activity from) {
		// Polls every 10 ms for up to 10 seconds and returns null if nothing was started, which
		// next turns into an AssertionError.
		long end = System.currentTimeMillis() + 10000;
		Intent intent;
		while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return intent;
	}

	@SuppressWarnings("unchecked")
	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> screen =
				(Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start, post-create, resume and visible, so the screen is ready to
			// be tapped.
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
