package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.misavio.android.ebaydeals.util.AppRater;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way the platform joins it: the manifest's launcher intent starts the first
 * screen, each intent a screen starts is the next screen, and a finished screen's result goes back
 * to the one that asked for it.
 */
public final class App {

	/** Starts the activity that the manifest's MAIN/LAUNCHER intent resolves to. */
	public static Activity launch() {
		// getLaunchIntentForPackage returns null when no activity declares MAIN/LAUNCHER; start
		// would then fail on intent.getComponent().
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return start(intent);
	}

	/** Starts the app and lets the splash hand over to the home screen after its 3 seconds. */
	public static <T extends Activity> T home() {
		Activity splash = launch();
		// Delayed tasks on the paused main looper run only when its clock is advanced; 3 seconds
		// reaches the splash's hand-over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash);
	}

	/** Starts the app and taps one of the home screen's icons. */
	public static <T extends Activity> T open(int icon) {
		Activity home = home();
		home.findViewById(icon).performClick();
		return next(home);
	}

	/** Starts the activity the intent names and brings it to the front. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			// Only explicit intents work here: the class is loaded by the component name, so an
			// intent without one throws NullPointerException.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() drives the activity to resumed; idle() then runs the work posted during
			// those steps.
			T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the screen that the given one asked for last. */
	public static <T extends Activity> T next(Activity from) {
		// getNextStartedActivity consumes the intent it returns, so a second call gives the
		// following one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
		return start(intent);
	}

	/** Hands a finished screen's result to the screen that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		// This calls the caller's onActivityResult with the finished screen's result code and
		// data.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		idle();
	}

	/** Runs what is due on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background requests finish and their callbacks run until the condition holds. */
	public static void await(BooleanSupplier condition) {
		// The limit is 20 seconds; the 20 ms sleeps give background threads time to finish between
		// polls of the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idle before checking, so callbacks posted by finished background work have run.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Ends the process-wide state a test left, as the end of the app's process does. */
	public static void end() {
		// Static state outlives a test, so each piece is reset here; otherwise the next test would
		// start with this one's watchlist, rater state and preferences.
		Watchlist.setItems(new ArrayList());
		Watchlist.markStale();
		AppRater.reset();
		EbayDealsApplication.gpsPostcode = null;
		Prefs.clear();
		// UK is the baseline default; the tests expect it, as in SettingsTest's "en_GB".
		Locale.setDefault(Locale.UK);
	}
}
