/*
 * Shows app settings and writes each change to Prefs the moment it is made: notification
 * frequency, remembering the postcode, showing images, and the country locale. Each control is
 * loaded from its stored value in onCreate. Picking a different locale calls
 * DialogHelper.showCountryConfirm when the watchlist holds items; otherwise it applies the locale
 * at once through setLocale. setLocale switches the locale, clears the watchlist and the saved
 * postcode, while a null argument moves the spinner back to the stored locale.
 */
package com.misavio.android.ebaydeals.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.adapter.SpinnerAdapter;
import com.misavio.android.ebaydeals.util2.LocaleHelper;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.ui.custom.EBDTextView;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.DialogHelper;

public class SettingsActivity extends EbayDealsWrapperActivity implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

	private Spinner notificationSpinner;
	private Spinner localeSpinner;

	private CheckBox postcodeCheckBox;
	private CheckBox showImagesCheckBox;

	private SpinnerAdapter notificationAdapter;
	private SpinnerAdapter localeAdapter;

	private EBDTextView versionLabel;

	//Activity startup

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);
		setBackButtonVisible(true);
		setFooterVisible(true);

		// Notifications drop down
		notificationSpinner = (Spinner) findViewById(R.id.settings_notification_spinner);
		// Notification values are integers read with getIntValue, while the locale adapter's
		// values are strings read with getValueText.
		notificationAdapter = new SpinnerAdapter(R.array.notification_name, R.array.notification_value, 1);
		notificationSpinner.setAdapter(notificationAdapter);
		notificationSpinner.setOnItemSelectedListener(this);

		// Locale drop down
		localeSpinner = (Spinner) findViewById(R.id.settings_locale_spinner);
		localeAdapter = new SpinnerAdapter(R.array.locale_name, R.array.locale_value, 0);
		localeSpinner.setAdapter(localeAdapter);
		localeSpinner.setOnItemSelectedListener(this);

		// Remember postcode checkbox
		postcodeCheckBox = (CheckBox) findViewById(R.id.settings_postcode_checkbox);
		postcodeCheckBox.setOnCheckedChangeListener(this);

		// Show images checkbox
		showImagesCheckBox = (CheckBox) findViewById(R.id.settings_showimages_checkbox);
		showImagesCheckBox.setOnCheckedChangeListener(this);

		// Version label
		versionLabel = (EBDTextView) findViewById(R.id.settings_version_label);
		versionLabel.setText("v" + getString(R.string.app_version));

		// Load settings -------------------------------------------

		// Notification drop down
		int notification = Prefs.getInt(PrefKey.NOTIFICATION, 1200);
		notificationSpinner.setSelection(notificationAdapter.indexOfIntValue(notification));

		// Remember postcode
		boolean remPostcode = Prefs.getBoolean(PrefKey.REMEMBER_POSTCODE);
		postcodeCheckBox.setChecked(remPostcode);

		// Show images
		boolean showImages = Prefs.getBoolean(PrefKey.SHOW_IMAGES);
		showImagesCheckBox.setChecked(showImages);

		// Locale
		String locale = Prefs.getString(PrefKey.LOCALE, EbayDealsApplication.locale.toString());
		localeSpinner.setSelection(localeAdapter.indexOfValue(locale));

		// Track
		AnalyticsTracker.sendLoadEvent(this, "Settings Screen");
	}

	// Button handling ------------------------------------------------------

	@Override
	public void onCheckedChanged(CompoundButton btn, boolean checked) {
		int id = btn.getId();

		// Each checkbox writes its preference on every change; SearchActivity.onStart reads the
		// remember setting.
		if (id == R.id.settings_postcode_checkbox) {
			Prefs.setBoolean(PrefKey.REMEMBER_POSTCODE, checked);
		}
		else if (id == R.id.settings_showimages_checkbox) {
			Prefs.setBoolean(PrefKey.SHOW_IMAGES, checked);
		}
	}

	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		int parentId = parent.getId();

		if (parentId == R.id.settings_notification_spinner) {
			// The frequency is stored at once as the integer behind the chosen entry.
			int frequency = notificationAdapter.getIntValue(position);
			Prefs.setInt(PrefKey.NOTIFICATION, frequency);
		}
		else if (parentId == R.id.settings_locale_spinner) {
			String locale = localeAdapter.getValueText(position);
			// The spinner also fires this on its first selection. Acting only when the value
			// differs from the stored one, or with none stored from the app's current locale, keeps
			// an unchanged choice from clearing the watchlist.
			if (!locale.equals(Prefs.getString(PrefKey.LOCALE, EbayDealsApplication.locale.toString()))) {

				// display alert if appropriate
				int itemsStored = Watchlist.countStoredItems();
				// A switch would clear a non-empty watchlist, so the user is asked through
				// showCountryConfirm with the new locale; an empty watchlist switches at once.
				if (itemsStored > 0) {
					DialogHelper.showCountryConfirm(this, locale);
				}
				else {
					setLocale(locale);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}


	// Location changing -------------------------------------------------------
	
	public final void setLocale(String newLoc) {
		// A non-null locale is applied, the watchlist cleared and the new locale stored; the saved
		// postcode is emptied because SearchActivity validates postcodes by locale.
		if (newLoc != null) {
			ClassNameLogger.logClassName(this);
			LocaleHelper.setLocale(newLoc);
			
			// Clear watchlist
			Watchlist.clearAll();

			// Save new locale
			Prefs.setString(PrefKey.LOCALE, newLoc);
			Prefs.setString(PrefKey.POSTCODE, "");
		}
		else {
			// set locale back to previous value
			String curLoc = Prefs.getString(PrefKey.LOCALE, EbayDealsApplication.locale.toString());
			// If this reselection fires onItemSelected again, the value equals the stored one, so
			// nothing further happens.
			localeSpinner.setSelection(localeAdapter.indexOfValue(curLoc));
		}
	}
	
}
