/*
 * Checks the per-row actions on a results list and the two web page screens, driving the app
 * through App and reusing the SearchTest and WatchlistTest helpers. Each test reaches a screen
 * from home, acts on it, then reads either the intent that screen started or the URL its WebView
 * last loaded. App.end runs after each test and clears the watchlist, prefs and locale, so one
 * test's state doesn't reach the next.
 */
package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.LocationActivity;
import com.misavio.android.ebaydeals.ui.ResultsActivity;
import com.misavio.android.ebaydeals.util.ItemActions;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemActionsTest {

	@After
	public void end() {
		App.end();
	}

	@Test
	public void bidShareAndLocateOnAResultsRow() {
		ResultsActivity results = SearchTest.search(SearchTest.openSearch(), "SW1A 1AA", "vintage");
		ListView list = SearchTest.list(results);
		DealItem item = SearchTest.adapter(results).getListing(0);

		// The bid button sits in the row's menu, so tapMenu first taps the arrow that shows the
		// menu, idles, and only then taps the button.
		WatchlistTest.tapMenu(list, 0, R.id.results_arrow, R.id.resultsicon_layout_bid);
		Intent bid = shadowOf(results).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, bid.getAction());
		assertEquals(item.url, bid.getDataString());

		WatchlistTest.row(list, 0).findViewById(R.id.resultsicon_layout_share).performClick();
		// Share starts a chooser; the text being shared is inside the intent wrapped as its
		// EXTRA_INTENT, and a listing with a short link shares that link.
		Intent share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://shortlinks.example/ebay/" + item.id, share.getStringExtra(Intent.EXTRA_TEXT));
		// The list holds this same item object, so clearing shortLink here and calling share
		// directly shows the fallback to the listing's full url.
		item.shortLink = null;
		ItemActions.share(results, item);
		share = shadowOf(results).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(item.url, share.getStringExtra(Intent.EXTRA_TEXT));

		WatchlistTest.row(list, 0).findViewById(R.id.resultsicon_layout_locate).performClick();
		LocationActivity map = App.next(results);
		assertEquals(item.map, shadowOf((WebView) map.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/**
	 * Opens a page screen from a home icon and checks four things: it loads the given url,
	 * JavaScript is on, any link followed inside it goes out as a started intent, and a load error
	 * replaces the page with the unavailable message.
	 */
	static void checkPage(int icon, String url) {
		Activity page = App.open(icon);
		WebView web = page.findViewById(R.id.webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true return means the WebView does not load the link itself; the link turns up as the
		// data of the next started activity instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://www.deals.example/elsewhere"));
		assertEquals("http://www.deals.example/elsewhere", shadowOf(page).getNextStartedActivity().getDataString());
		client.onReceivedError(web, -2, "unreachable", url);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("This content is currently unavailable"));
	}

	@Test
	public void tipsAndAboutShowTheirPagesAndOpenLinksOutside() {
		checkPage(R.id.icon_tips_layout, "https://www.deals.example/apps/bargains/articleapi.php?display=guide");
		checkPage(R.id.icon_about_layout, "http://www.deals-backend.example/apps/ebaybargainstealer/articleapi.php?display=howto");
	}
}
