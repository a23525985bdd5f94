/*
 * Lets the user set search filters and a location, then opens the results screen with those
 * filters as JSON. The location is either a typed postcode or a GPS fix. A typed postcode is
 * checked against a UK-style pattern, or a five-digit one for the US locale. A GPS fix comes from
 * a LocationTracker into onLocation, which posts the coordinates to a lookup service whose reply
 * reaches onResponse. The found postcode lives in the app-wide EbayDealsApplication.gpsPostcode,
 * which updateLocationText, the search click and disableLocation read or clear, while the
 * searching flag marks a pending lookup. Filter choices and the typed postcode are kept in Prefs
 * and restored on the next visit.
 */
package com.misavio.android.ebaydeals.ui;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.adapter.SpinnerAdapter;
import com.misavio.android.ebaydeals.util2.LocationCallback;
import com.misavio.android.ebaydeals.util2.LocationTracker;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.UpdateMode;
import com.misavio.android.ebaydeals.model.SearchParams;
import com.misavio.android.ebaydeals.ui.custom.EBDTextView;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.DialogHelper;
import com.misavio.android.ebaydeals.util.HttpRequest;
import com.misavio.android.ebaydeals.util.JsonParser;
import com.misavio.android.ebaydeals.util.Response;
import com.misavio.android.ebaydeals.util.ResponseCallback;

import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class SearchActivity extends EbayDealsWrapperActivity implements View.OnFocusChangeListener, LocationCallback, ResponseCallback {

	/**
	 * True from the start of a GPS lookup until a postcode reply arrives or location is turned
	 * off; onResponse ignores replies while it is false.
	 */
	private boolean searching = false;
	/**
	 * True while the location toggle is on; the search then uses the GPS postcode and skips
	 * postcode validation.
	 */
	private boolean locationEnabled = false;
	/**
	 * Tracks whether the location panel is expanded; only taps on its header flip it.
	 */
	private boolean dropdownOpen = false;

	private Spinner distanceSpinner;
	private Spinner minPriceSpinner;
	private Spinner maxPriceSpinner;
	private Spinner categorySpinner;
	private Spinner sortBySpinner;

	private EBDTextView locationText;
	private ProgressBar locationProgress;
	private EditText postcodeEdit;
	private EditText keywordsEdit;

	private Button searchButton;

	private LinearLayout locationDropdownParent;
	private LinearLayout locationDropdown;
	private View locationDivider;
	private ImageView locationArrow;
	private ImageView locationToggle;

	private SpinnerAdapter distanceAdapter;
	private SpinnerAdapter minPriceAdapter;
	private SpinnerAdapter maxPriceAdapter;
	private SpinnerAdapter categoryAdapter;
	private SpinnerAdapter sortByAdapter;
	/**
	 * Set when enableLocation(true) starts a lookup; pause and destroy stop it and drop the
	 * reference.
	 */
	private LocationTracker locationFinder;

	private InputMethodManager inputMethodManager;

	// Activity startup ***********************************************************************

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);	
		setBackButtonVisible(true);
		setFooterVisible(true);
		// Keeps the keyboard closed when the screen opens; onFocusChange forces it open when the
		// keywords field gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Fetched here because onFocusChange uses the manager directly, without a null check.
		ensureInputMethodManager();

		//Drop down items
		distanceSpinner = (Spinner) findViewById(R.id.search_distance_spinner);
		distanceAdapter = new SpinnerAdapter(R.array.distance_name, R.array.distance_value, 1);
		distanceSpinner.setAdapter(distanceAdapter);

		categorySpinner = (Spinner) findViewById(R.id.search_category_spinner);
		categoryAdapter = new SpinnerAdapter(R.array.category_name, R.array.category_value, 1);
		categorySpinner.setAdapter(categoryAdapter);

		minPriceSpinner = (Spinner) findViewById(R.id.search_minprice_spinner);
		minPriceAdapter = new SpinnerAdapter(R.array.minprice_name, R.array.minprice_value, 1);
		minPriceSpinner.setAdapter(minPriceAdapter);

		maxPriceSpinner = (Spinner) findViewById(R.id.search_maxprice_spinner);
		maxPriceAdapter = new SpinnerAdapter(R.array.maxprice_name, R.array.maxprice_value, 1);
		maxPriceSpinner.setAdapter(maxPriceAdapter);

		// select the last max price entry
		maxPriceSpinner.setSelection(maxPriceAdapter.getCount() - 1);

		sortBySpinner = (Spinner) findViewById(R.id.search_sortby_spinner);
		sortByAdapter = new SpinnerAdapter(R.array.sortby_name, R.array.sortby_value, 0);
		sortBySpinner.setAdapter(sortByAdapter);

		//Keywords
		keywordsEdit = (EditText) findViewById(R.id.search_keywords_edittext);
		keywordsEdit.setTypeface(EbayDealsApplication.regularTypeface);
		keywordsEdit.setOnFocusChangeListener(this);

		//Search button
		searchButton = (Button) findViewById(R.id.search_button);
		searchButton.setOnClickListener(this);

		//Location drop down
		locationDropdownParent = (LinearLayout) findViewById(R.id.location_dropdown_parent);
		locationDropdown = (LinearLayout) findViewById(R.id.location_dropdown);
		locationDropdownParent.setOnClickListener(this);	

		locationDivider = findViewById(R.id.location_dropdown_divider);
		locationArrow = (ImageView) findViewById(R.id.search_location_arrow);
		locationProgress = (ProgressBar) findViewById(R.id.search_location_progressbar);
		locationText = (EBDTextView) findViewById(R.id.search_location_value);

		locationToggle = (ImageView) findViewById(R.id.search_location_toggle);
		locationToggle.setOnClickListener(this);
		postcodeEdit = (EditText) findViewById(R.id.search_location_postcode_edittext);
		postcodeEdit.setTypeface(EbayDealsApplication.regularTypeface);

		// restrict the characters to only numbers for America
		if(EbayDealsApplication.locale.equals(Locale.US)){
			postcodeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5)});
			postcodeEdit.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		}

		// set values
		int distance = Prefs.getInt(PrefKey.DISTANCE, 5);
		distanceSpinner.setSelection(distanceAdapter.indexOfIntValue(distance));

		int category = Prefs.getInt(PrefKey.CATEGORY, 0);
		categorySpinner.setSelection(categoryAdapter.indexOfIntValue(category));

		int minPrice = Prefs.getInt(PrefKey.MINPRICE, 0);
		minPriceSpinner.setSelection(minPriceAdapter.indexOfIntValue(minPrice));

		int maxPrice = Prefs.getInt(PrefKey.MAXPRICE, 0);
		maxPriceSpinner.setSelection(maxPriceAdapter.indexOfIntValue(maxPrice));

		String sortBy = Prefs.getString(PrefKey.SORTBY, "ends");
		sortBySpinner.setSelection(sortByAdapter.indexOfValue(sortBy));

		String keywords = Prefs.getString(PrefKey.KEYWORDS, "");
		keywordsEdit.setText(keywords);

		// track
		AnalyticsTracker.sendLoadEvent(this, "Search Screen");
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Without the remember setting, the stored postcode is wiped and the field emptied
			// every time the screen starts.
			boolean remember = Prefs.getBoolean(PrefKey.REMEMBER_POSTCODE);
			ClassNameLogger.logClassName(this);

			if (remember) {
				String postcode = Prefs.getString(PrefKey.POSTCODE, "");
				ClassNameLogger.logClassName(this);
				postcodeEdit.setText(postcode);
			}
			else {
				Prefs.setString(PrefKey.POSTCODE, "");
				postcodeEdit.setText("");
			}

			// Refreshes the label from the GPS state or the restored postcode; if a GPS postcode
			// is already held, this switches location back on without a new lookup.
			updateLocationText();
			ensureInputMethodManager();
		}
		catch (Exception ex) {
			// Any failure while restoring state closes the screen rather than leaving it half set
			// up.
			finish();
		}
	}

	@Override
	public void onPause() {
		// Stopping the tracker here keeps location updates from running while the screen is
		// hidden.
		if (locationFinder != null) {
			locationFinder.stop();
			locationFinder = null;
		}

		// Saves the typed postcode so onStart can restore it when remembering is on.
		savePostcode();

		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (locationFinder != null) {
			locationFinder.stop();
			locationFinder = null;
		}

		savePostcode();

		super.onDestroy();
	}

	// Results coming back from started activities **************************************************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ClassNameLogger.logClassName(this);

		// Request code 1 is the results screen started by the search click; result 4 means no
		// results and result 3 an error, whose optional "message" extra is shown as is.
		if (requestCode == 1) {
			if (resultCode == 4) {
				// no results
				showToast(R.string.toast_no_results);
			}
			else if (resultCode == 3) {
				String errorMessage = data.getStringExtra("message");
				if (errorMessage != null) {
					Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
				}
				else {
					showToast(R.string.toast_search_failed);
				}
			}
		}
		// On return with request code 6, GPS is checked again without the dialog, and location is
		// switched on with a fresh lookup if GPS is now enabled.
		if (requestCode == 6) {
			if (checkGpsSupported() && isGpsEnabled(false)) {
				enableLocation(true);
			}
		}
	}

	// Screen and button event handling ******************************************************************

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();

		// Taps on the panel header toggle it: closing hides the panel, shows the divider and
		// points the arrow down, and opening does the reverse.
		if (id == R.id.location_dropdown_parent) {
			// hide drop down
			if (dropdownOpen) {
				if (dropdownOpen) {
					locationDropdown.setVisibility(LinearLayout.GONE);
					locationDivider.setVisibility(View.VISIBLE);
					locationArrow.setImageResource(R.drawable.arrow_down);
					dropdownOpen = false;
					// With location off, the closed header shows the postcode typed while the
					// panel was open.
					if (!locationEnabled) {
						updateLocationText();
					}
				}
			} // show drop down
			else {
				if (!dropdownOpen) {
					locationDropdown.setVisibility(LinearLayout.VISIBLE);
					locationDivider.setVisibility(View.GONE);
					locationArrow.setImageResource(R.drawable.arrow_up);
					dropdownOpen =  true;
				}
			}
		}
		else if (id == R.id.search_location_toggle) {
			// Turning location on needs GPS listed as an allowed provider and enabled; otherwise a
			// toast or the no-GPS dialog appears and the toggle stays off.
			if (locationEnabled) {
				disableLocation();
			}
			else {
				// check gps is present and on
				if (checkGpsSupported() && isGpsEnabled(true)) {
					enableLocation(true);
				}
			}
		}
		else if (id == R.id.search_button) {

			//Hide the keyboard
			try {
				ensureInputMethodManager();
				// Errors while hiding the keyboard are ignored so they never block the search.
				inputMethodManager.hideSoftInputFromWindow(postcodeEdit.getWindowToken(), 0);
			}
			catch (Exception e) { }

			// validate location
			String postcode = cleanPostcode(postcodeEdit.getText().toString());

			if (!locationEnabled) {
				// The check uses find, so the pattern only has to occur somewhere in the cleaned
				// text, not fill all of it.
				Pattern postcodeValidation = Pattern.compile("[A-Z]{1,2}[0-9R][0-9A-Z]?\\s*[0-9][ABD-HJLNP-UW-Z]{2}",Pattern.CASE_INSENSITIVE);

				// validation for ZIP codes in US
				if(EbayDealsApplication.locale.equals(Locale.US)){
					postcodeValidation = Pattern.compile("\\d{5}",Pattern.CASE_INSENSITIVE);
				}

				// Empty input and a malformed postcode get different toasts, and either one stops
				// the search.
				if (!postcodeValidation.matcher(postcode).find()) {
					// an empty postcode means no location was given
					if (postcode.equals("")) {
						showToast(R.string.toast_invalid_location);
					}
					else {
						showToast(R.string.toast_invalid_postcode);
					}
					return;
				}
			}

			// If GPS turned off, update location and use normal code path
			if (!locationEnabled) {
				// The trimmed field text is saved first, then the field and label are replaced
				// with the cleaned, upper-case form.
				savePostcode();
				postcodeEdit.setText(postcode);
				locationText.setText(postcode);
			}
			else if (locationEnabled) {
				// handle weirdness because GPS calls back asynchronously
				if (EbayDealsApplication.gpsPostcode == null) {
					showToast(R.string.toast_postcode_searching);
					return;
				} // update postcode variable with GPS-derived one
				else {
					postcode = cleanPostcode(EbayDealsApplication.gpsPostcode);
				}
			}

			// Track
			AnalyticsTracker.sendButtonEvent(this, "SearchButtonTouched", locationEnabled ? 1 : 0);

			//Search
			ClassNameLogger.logClassName(this);

			try {
				// load app preferences
				Prefs.init(this);

				// build search params
				SearchParams p = new SearchParams();
				p.postcode = postcode;
				p.distance  = distanceAdapter.getIntValue(distanceSpinner.getSelectedItemPosition());
				p.minPrice = minPriceAdapter.getIntValue(minPriceSpinner.getSelectedItemPosition());
				p.maxPrice = maxPriceAdapter.getIntValue(maxPriceSpinner.getSelectedItemPosition());
				p.category  = categoryAdapter.getIntValue(categorySpinner.getSelectedItemPosition());
				p.keywords = keywordsEdit.getText().toString().trim();
				p.sortBy = sortByAdapter.getValueText(sortBySpinner.getSelectedItemPosition());

				// build JSON
				String json = JsonParser.toJson(p);

				// Prefs
				Prefs.setInt(PrefKey.DISTANCE, p.distance);
				Prefs.setInt(PrefKey.CATEGORY, p.category);
				Prefs.setInt(PrefKey.MINPRICE, p.minPrice);
				Prefs.setInt(PrefKey.MAXPRICE, p.maxPrice);
				Prefs.setString(PrefKey.SORTBY, p.sortBy);
				Prefs.setString(PrefKey.KEYWORDS, p.keywords);

				// launch search
				Intent intent = new Intent(this, ResultsActivity.class);
				intent.putExtra(AppConstants.QUERY_ACTION, json);
				// Request code 1 routes the results screen's outcome to onActivityResult.
				startActivityForResult(intent, 1);

			}
			catch (Exception ex) {
				// if we get mixed up, kill activity
				finish();

				// restart activity
				startActivity(new Intent(this, SearchActivity.class));
			}
		}
	}

	/**
	 * Removes every character that is neither a word character nor whitespace and upper-cases with
	 * UK rules, so "n1 9gu!" becomes "N1 9GU"; null is returned as is.
	 */
	private static String cleanPostcode(String s) {
		return (s != null) ? s.replaceAll("[^\\w\\s]","").toUpperCase(Locale.UK) : s;
	}

	// GPS and location handling **************************************************************

	private void disableLocation() {
		// Stops the tracker only while a lookup is pending; the instance is kept, so onPause still
		// stops it.
		if (searching && locationFinder != null) {
			locationFinder.stop();
		}

		searching = false;
		locationToggle.setImageResource(R.drawable.toggle_off);
		postcodeEdit.setEnabled(true);
		postcodeEdit.setTextColor(EbayDealsApplication.resources.getColor(R.color.black));
		postcodeEdit.setBackgroundResource(R.drawable.shape_edittext);
		locationProgress.setVisibility(View.INVISIBLE);	
		locationEnabled = false;
		// Clearing the shared GPS postcode makes updateLocationText and the next search fall back
		// to the typed postcode.
		EbayDealsApplication.gpsPostcode = null;

		updateLocationText();
	}

	/**
	 * With doSearch true, starts a single-fix tracker using network and GPS and shows progress;
	 * with false it only shows the found state, for when a GPS postcode is already held.
	 */
	private void enableLocation(boolean doSearch) {
		locationToggle.setImageResource(R.drawable.toggle_on);
		postcodeEdit.setEnabled(false);
		postcodeEdit.setTextColor(EbayDealsApplication.resources.getColor(R.color.midgrey));
		postcodeEdit.setBackgroundResource(R.drawable.shape_edittext_disabled);
		locationEnabled = true;

		if (doSearch) {
			searching = true;
			locationText.setText(R.string.search_location_searching);
			locationProgress.setVisibility(View.VISIBLE);
			// Both tracker callbacks come back to this activity through LocationCallback.
			locationFinder = new LocationTracker(this, this);
			locationFinder.resetInterval();
			locationFinder.setMode(UpdateMode.SINGLE);
			locationFinder.enableNetwork();
			locationFinder.enableGps();
			locationFinder.start();
		}
		else {
			locationText.setText(R.string.search_location_found);
			locationProgress.setVisibility(View.INVISIBLE);
		}
	}

	private boolean checkGpsSupported() {
		boolean gpsSupported = false;

		try {		
			// GPS counts as supported when the allowed-providers setting is non-empty; a null
			// value or an exception counts as unsupported and shows a toast.
			String s = Settings.Secure.getString(EbayDealsApplication.context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			ClassNameLogger.logClassName(this);

			gpsSupported = (s != null && s.length() > 0);
		}
		catch (Exception ex) { }

		// display message if not supported
		if (!gpsSupported) {
			showToast(R.string.toast_gps_not_supported);
		}

		return gpsSupported;
	}

	/**
	 * Returns true only when the GPS provider is on; with showDialog true, a provider that is off
	 * also shows the no-GPS warning, and exceptions yield false.
	 */
	private boolean isGpsEnabled(boolean showDialog) {
		boolean gpsEnabled = false;

		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			ClassNameLogger.logClassName(this);

			if (!gps) {
				if (showDialog) {
					DialogHelper.showNoGpsWarning(this);
				}
			}
			else {
				gpsEnabled = true;
			}
		}
		catch (Exception ex) { }

		return gpsEnabled;
	}

	/**
	 * A held GPS postcode puts the toggle and field in the location-on state; otherwise the label
	 * shows the field text or, when that is empty, a prompt to enter a location.
	 */
	private void updateLocationText() {
		if (EbayDealsApplication.gpsPostcode != null) {
			enableLocation(false);
			locationText.setText(R.string.search_location_found);
		}
		else {
			String locText = postcodeEdit.getText().toString();

			if (locText == null || locText.equals("")) {
				locationText.setText(R.string.search_enter_location);
			}
			else {
				locationText.setText(locText);
			}
		}
	}

	// GPS callbacks. For location and geocoding

	@Override
	public void onLocation(GeoPoint gp) {
		if (gp != null) {
			// GeoPoint stores microdegrees, so 51507400 becomes 51.5074.
			double lat = gp.getLatitudeE6() / 1000000.0;
			double lng = gp.getLongitudeE6() / 1000000.0;
			ClassNameLogger.logClassName(this);

			// Look up the postcode for this position
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("lat", Double.toString(lat));
			params.put("lng", Double.toString(lng));
			params.put("device", "Android");

			// The US locale uses the ZIP lookup service and every other locale the postcode one;
			// the "postcode" tag lets onResponse recognise the reply.
			String geocodeUrl = EbayDealsApplication.locale.equals(Locale.US)
					? "https://www.deals.example/apps/bargains/zipapi.php"
					: "https://www.deals.example/apps/bargains/postcodeapi.php";
			HttpRequest request = new HttpRequest(this, geocodeUrl, "postcode");
			request.setParams(params);
			request.execute();
		}
	}

	@Override
	public void onLocationFailed() {
		// On a failed fix, location is switched off so the typed postcode is used again, and a
		// toast tells the user.
		if (locationFinder != null) {
			locationFinder.stop();
		}

		disableLocation();
		showToast(R.string.toast_gps_failed);
	}

	@Override
	public void onResponse(Response r) {
		// Responses are handled only while a lookup is pending, so a late reply after location is
		// turned off is dropped. The tag matches the one given in onLocation.
		if (searching && ((String) r.tag).equals("postcode")) {
			// A reply without a body or without a "postcode" key changes nothing, so the progress
			// stays visible and the lookup stays pending.
			if (r.body != null) {
				HashMap<String, Object> m = JsonParser.jsonToMap(r.body);
				if (m.containsKey("postcode")) {
					String resp = (String) m.get("postcode");
					ClassNameLogger.logClassName(this);
					// Stored app-wide, so updateLocationText shows the location as found when this
					// screen starts again.
					EbayDealsApplication.gpsPostcode = resp;

					locationText.setText(R.string.search_location_found);
					locationProgress.setVisibility(View.INVISIBLE);	
					searching = false;
				}
			}
		}
	}

	private void savePostcode() {
		// Only a non-empty trimmed value is stored, so an emptied field leaves the earlier saved
		// postcode in place; errors are ignored.
		try {
			String cleaned = postcodeEdit.getText().toString().trim();

			if (cleaned != null && !cleaned.equals("")) {
				ClassNameLogger.logClassName(this);
				Prefs.setString(PrefKey.POSTCODE, cleaned);
			}
		}
		catch (Exception ex) { }
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Only the keywords field registers this listener; gaining focus clears the hint and
		// forces the keyboard open despite the hidden-at-start soft input mode.
		if (view.getId() == R.id.search_keywords_edittext) {
			if (hasFocus) {
				keywordsEdit.setHint("");
				inputMethodManager.toggleSoftInputFromWindow(keywordsEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
				keywordsEdit.requestFocus();
			}
		}
	}

	private void ensureInputMethodManager() {
		// Looks the manager up once and reuses it; onCreate, onStart and the search click all call
		// this.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);	
		}
	}
}
