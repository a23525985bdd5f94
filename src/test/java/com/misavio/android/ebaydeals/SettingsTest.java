/*
 * Tests the first-run country chooser, the choices saved from the settings screen, the guard on
 * changing country while items are watched, the splash hand-over and the rating prompt. The tests
 * read and write Prefs and the static fields of EbayDealsApplication directly, and App.end resets
 * them after each test. launchForPrompt calls App.end before starting again, so each of its
 * launches looks like a new process to the rating prompt.
 */
package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.misavio.android.ebaydeals.ui.HomeActivity;
import com.misavio.android.ebaydeals.ui.ResultsActivity;
import com.misavio.android.ebaydeals.ui.SearchActivity;
import com.misavio.android.ebaydeals.ui.SettingsActivity;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void end() {
		App.end();
	}

	static SettingsActivity openSettings() {
		return App.open(R.id.icon_settings_layout);
	}

	@Test
	public void firstRunAsksForTheCountryOnceAndAppliesTheChoice() {
		App.home();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(chooser.isShowing());
		// Item 1 of the chooser is the US. Confirming it sets the locale and the currency symbol,
		// and saves "en_US" under LOCALE.
		shadowOf(chooser).clickOnItem(1);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Locale.US, EbayDealsApplication.locale);
		assertEquals("$", EbayDealsApplication.currencySymbol);
		assertEquals("en_US", Prefs.getStringOrEmpty(PrefKey.LOCALE));

		// A country is saved now, so the second start shows no chooser and the cleared dialog
		// record stays empty.
		ShadowAlertDialog.reset();
		App.home();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsSaveReminderAndPostcodeAndImageChoices() {
		Prefs.setString(PrefKey.POSTCODE, "SW1A 1AA");
		SettingsActivity settings = openSettings();
		assertEquals("v1.0", ((TextView) settings.findViewById(R.id.settings_version_label)).getText().toString());
		((Spinner) settings.findViewById(R.id.settings_notification_spinner)).setSelection(4);
		App.idle();
		assertEquals(2880, Prefs.getInt(PrefKey.NOTIFICATION, 1200));
		((CheckBox) settings.findViewById(R.id.settings_postcode_checkbox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.settings_showimages_checkbox)).setChecked(false);

		// Unticking the postcode box cleared the saved postcode, so the form opens empty.
		// Unticking show images hides the image view in each results row.
		SearchActivity search = SearchTest.openSearch();
		assertEquals("", ((EditText) search.findViewById(R.id.search_location_postcode_edittext)).getText().toString());
		assertEquals("", Prefs.getStringOrEmpty(PrefKey.POSTCODE));
		ResultsActivity results = SearchTest.search(search, "SW1A 1AA", "vintage");
		View image = SearchTest.list(results).getChildAt(0).findViewById(R.id.results_image);
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void countryChangeWithWatchedItemsAsksFirst() {
		Watchlist.addItem(WatchlistTest.TWO_DAYS);
		Prefs.setString(PrefKey.POSTCODE, "SW1A 1AA");
		SettingsActivity settings = openSettings();
		Spinner country = settings.findViewById(R.id.settings_locale_spinner);
		// A watched item makes the country change ask first. Negative puts the spinner back to
		// position 0 and keeps UK and the item. Positive switches to the US, empties the stored
		// watchlist and clears the saved postcode.
		country.setSelection(1);
		App.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals(0, country.getSelectedItemPosition());
		assertEquals(Locale.UK, EbayDealsApplication.locale);
		assertEquals(1, Watchlist.countStoredItems());

		country.setSelection(1);
		App.idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		assertEquals(Locale.US, EbayDealsApplication.locale);
		assertEquals(0, Watchlist.countStoredItems());
		assertEquals("", Prefs.getStringOrEmpty(PrefKey.POSTCODE));

		// With nothing watched the change back applies at once.
		ShadowAlertDialog.reset();
		country.setSelection(0);
		App.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Locale.UK, EbayDealsApplication.locale);
		assertEquals("en_GB", Prefs.getStringOrEmpty(PrefKey.LOCALE));
	}

	@Test
	public void splashTapHandsOverAtOnceAndOnlyOnce() {
		Activity splash = App.launch();
		// A tap on the splash starts home at once. Letting the 3 second timer run afterwards
		// starts nothing more, so the hand-over happens only once.
		splash.findViewById(R.id.splash).performClick();
		App.idle();
		assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	static SharedPreferences rater() {
		// The rating prompt keeps its counters in its own preferences file, apart from Prefs, so
		// the test writes them there directly.
		return EbayDealsApplication.context.getSharedPreferences("prefs_apprater", Context.MODE_PRIVATE);
	}

	/** Starts the app in a new process, as far as the rating prompt knows. */
	static AlertDialog launchForPrompt() {
		App.end();
		ShadowAlertDialog.reset();
		App.home();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratingPromptAfterSevenLaunchesAndThreeDaysUntilAnswered() {
		// A saved locale keeps the country chooser from showing, so the latest alert dialog is
		// either the rating prompt or nothing.
		Prefs.setString(PrefKey.LOCALE, "en_GB");
		// Ten launches but a first launch of now: the three days have not passed, so no prompt
		// appears.
		rater().edit().putLong("pref_launchcount", 10).putLong("pref_firstlaunch", System.currentTimeMillis()).commit();
		assertNull(launchForPrompt());

		long fourDaysAgo = System.currentTimeMillis() - 4 * 86400000L;
		// Five launches with the first launch four days ago is still short of seven. After these
		// two starts the count reads 6, and the next fresh launch brings up the prompt.
		rater().edit().putLong("pref_launchcount", 5).putLong("pref_firstlaunch", fourDaysAgo).commit();
		assertNull(launchForPrompt());
		App.home();
		assertEquals(6, rater().getLong("pref_launchcount", 0));
		AlertDialog prompt = launchForPrompt();
		// The neutral button does not stop the prompt, which shows again on the next fresh launch.
		// Negative sets pref_dontshowagain, and no prompt follows.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		App.idle();
		prompt = launchForPrompt();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertTrue(rater().getBoolean("pref_dontshowagain", false));
		assertNull(launchForPrompt());

		rater().edit().putBoolean("pref_dontshowagain", false).commit();
		prompt = launchForPrompt();
		// After the flag is cleared, positive opens the app's store page by package id, and no
		// prompt follows on the next launch.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idle();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=com.misavio.android.ebaydeals", store.getDataString());
		assertNull(launchForPrompt());
	}
}
