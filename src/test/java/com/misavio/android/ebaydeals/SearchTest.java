/*
 * Tests the search form and the results list it leads to: postcode checks, paging as the list
 * scrolls, searches that return to the form, cached images, and the GPS postcode lookup. search()
 * is the shared path: fill in and tap the form, start the results screen the form asked for, then
 * pump the looper until page 1 has arrived or the screen is finishing. Once it returns, callers
 * can assert on a settled outcome. Other test classes reuse openSearch, search, adapter and list.
 */
package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.misavio.android.ebaydeals.adapter.ResultsAdapter;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.ResultsActivity;
import com.misavio.android.ebaydeals.ui.SearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void end() {
		App.end();
	}

	static SearchActivity openSearch() {
		return App.open(R.id.icon_search_layout);
	}

	static void tapSearch(SearchActivity search, String postcode, String keywords) {
		((EditText) search.findViewById(R.id.search_location_postcode_edittext)).setText(postcode);
		((EditText) search.findViewById(R.id.search_keywords_edittext)).setText(keywords);
		search.findViewById(R.id.search_button).performClick();
	}

	/** Searches and waits for the first page, or for the results screen to give up. */
	static ResultsActivity search(SearchActivity search, String postcode, String keywords) {
		tapSearch(search, postcode, keywords);
		ResultsActivity results = App.next(search);
		// Waiting on isFinishing as well means a search with no matches or an unknown postcode
		// returns at once. Those screens finish instead of filling page 1, so waiting only on page
		// 1 would run into the 20 second timeout.
		App.await(() -> adapter(results).getPage(1) != null || results.isFinishing());
		return results;
	}

	static ResultsAdapter adapter(ResultsActivity results) {
		return (ResultsAdapter) list(results).getAdapter();
	}

	static ListView list(ResultsActivity results) {
		return results.findViewById(R.id.results_list);
	}

	@Test
	public void searchListsFirstPageThenScrollingLoadsPagesUntilTheLast() {
		ResultsActivity results = search(openSearch(), "sw1a 1aa", "vintage");
		ResultsAdapter adapter = adapter(results);
		assertEquals(10, adapter.getCount());
		assertTrue(adapter.getListing(0).title.startsWith("Vintage"));

		// Row 9 is the last of page 1's 10 rows; selecting it makes the list ask for page 2, and
		// the count of 12 shows page 2 added two listings.
		list(results).setSelection(9);
		App.await(() -> adapter.getPage(2) != null);
		assertEquals(12, adapter.getCount());

		// Page 3 is empty: its loading row comes and goes, and no further page is asked for.
		int[] most = {0};
		// The observer records the largest count seen across changes. That catches the loading
		// row, a 13th entry, which exists only while page 3 loads and is gone once page 3 comes
		// back empty.
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				most[0] = Math.max(most[0], adapter.getCount());
			}
		});
		list(results).setSelection(11);
		App.await(() -> most[0] == 13 && adapter.getCount() == 12);
		// Scrolling back to the top and then down to the last row again must keep the maximum at
		// 12; a new request would show its loading row as a 13th entry.
		most[0] = adapter.getCount();
		list(results).setSelection(0);
		App.idle();
		list(results).setSelection(11);
		App.idle();
		assertEquals(12, most[0]);
	}

	@Test
	public void formRejectsMissingAndMalformedPostcodesWithoutSearching() {
		SearchActivity search = openSearch();
		// Empty fields give the invalid location toast, and "12345" gives the invalid postcode
		// toast under the default country; neither starts the results screen.
		tapSearch(search, "", "");
		assertEquals(search.getString(R.string.toast_invalid_location), ShadowToast.getTextOfLatestToast());
		tapSearch(search, "12345", "");
		assertEquals(search.getString(R.string.toast_invalid_postcode), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void usCountryTakesOnlyFiveDigitZipCodes() {
		SearchActivity search = openSearch();
		tapSearch(search, "SW1A 1AA", "");
		assertEquals(search.getString(R.string.toast_invalid_postcode), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(search).getNextStartedActivity());
		ResultsActivity results = search(search, "10001", "");
		assertEquals(3, adapter(results).getCount());
	}

	@Test
	public void noMatchesAndUnknownPostcodeReturnToTheFormWithAToast() {
		SearchActivity search = openSearch();
		ResultsActivity results = search(search, "SW1A 1AA", "zebra");
		// The results screen finishes with a result; returnResult hands that result to the form,
		// which then shows the toast.
		App.returnResult(results, search);
		assertEquals(search.getString(R.string.toast_no_results), ShadowToast.getTextOfLatestToast());

		results = search(search, "ZZ9 9ZZ", "");
		App.returnResult(results, search);
		// The toast shows the postcode upper-cased with its space removed: "ZZ9 9ZZ" becomes
		// ZZ99ZZ.
		assertEquals("Postcode ZZ99ZZ was not recognised", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thumbnailsAreSavedAndShownInTheRows() {
		ResultsActivity results = search(openSearch(), "SW1A 1AA", "vintage");
		DealItem first = adapter(results).getListing(0);
		// Thumbnails are cached as <id>.jpg in imageCacheDir. The await also waits for page 1's
		// page field to read 0 and for rows to be laid out before it reads the row image's 80
		// pixel width.
		File thumb = new File(EbayDealsApplication.imageCacheDir, first.id + ".jpg");
		App.await(() -> thumb.exists() && adapter(results).getPage(1).page == 0 && list(results).getChildCount() > 0);
		ImageView image = list(results).getChildAt(0).findViewById(R.id.results_image);
		assertEquals(80, image.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void tappingARowOpensItsDetailsWithDescriptionAndLargeImage() {
		ResultsActivity results = search(openSearch(), "SW1A 1AA", "vintage");
		DealItem first = adapter(results).getListing(0);
		// Tapping a row opens a dialog, not a new screen. The large image is cached as
		// <id>_large.jpg, and the description arrives later as HTML in the dialog's WebView, hence
		// the await.
		list(results).performItemClick(null, 0, first.id);
		Dialog dialog = ShadowDialog.getLatestDialog();
		File large = new File(EbayDealsApplication.imageCacheDir, first.id + "_large.jpg");
		WebView description = dialog.findViewById(R.id.item_webview);
		App.await(() -> shadowOf(description).getLastLoadData() != null);
		assertTrue(large.exists());
		assertTrue(shadowOf(description).getLastLoadData().data.startsWith("<p>"));
		assertEquals(320, ((ImageView) dialog.findViewById(R.id.item_image)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void gpsFixLooksUpThePostcodeAndTheSearchUsesIt() {
		SearchActivity search = openSearch();
		LocationManager manager = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		// With GPS enabled, the location toggle waits for a fix. The simulated coordinates are
		// turned into a postcode stored in EbayDealsApplication.gpsPostcode, and a later search
		// with an empty postcode field succeeds using it.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		search.findViewById(R.id.search_location_toggle).performClick();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.519);
		fix.setLongitude(-0.098);
		shadowOf(manager).simulateLocation(fix);
		App.await(() -> EbayDealsApplication.gpsPostcode != null);
		assertEquals("EC1A1BB", EbayDealsApplication.gpsPostcode);
		ResultsActivity results = search(search, "", "vintage");
		assertEquals(10, adapter(results).getCount());
	}

	@Test
	public void gpsOffShowsTheWarning() {
		SearchActivity search = openSearch();
		LocationManager manager = (LocationManager) search.getSystemService(Context.LOCATION_SERVICE);
		// Only the network provider is on, so the toggle shows the no-GPS warning dialog instead
		// of waiting for a fix.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		search.findViewById(R.id.search_location_toggle).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(search.getString(R.string.dialog_search_no_gps_warning), shadowOf(dialog).getMessage());
	}
}
