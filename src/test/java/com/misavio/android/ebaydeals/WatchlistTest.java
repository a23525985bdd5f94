/*
 * Tests the watchlist: watching from a results row with a reminder alarm, the watchlist screen's
 * order, countdown and images, empty and failed loads, deletion, reminders firing into
 * notifications, the details dialog, and the stored id list. openWatchlist stores ids through
 * Watchlist.addItem, opens the screen from home, and waits for its progress bar to hide, so the
 * listings have been fetched or the fetch has failed. Watchlist state is static, and App.end
 * clears it after each test.
 */
package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.ResultsActivity;
import com.misavio.android.ebaydeals.ui.WatchlistActivity;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchlistTest {

	/** Listings of the stand-in: ended 30 minutes before its start, ending 30 minutes and 2 days after. */
	static final long ENDED = 110338000182L, HALF_HOUR = 110065000035L, TWO_DAYS = 110013000007L;
	/** A listing of the stand-in ending 25 hours after its start. */
	static final long SATCHEL = 110026000014L;

	@After
	public void end() {
		App.end();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) EbayDealsApplication.context.getSystemService(Context.ALARM_SERVICE));
	}

	static View row(ListView list, int position) {
		// Only visible rows have child views, so the adapter position is offset by the first
		// visible position.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens a row's menu with its arrow and taps one of the menu's buttons. */
	static void tapMenu(ListView list, int position, int arrow, int button) {
		// The menu's button is looked up only after the arrow click and an idle, once the row's
		// menu has been shown.
		row(list, position).findViewById(arrow).performClick();
		App.idle();
		row(list, position).findViewById(button).performClick();
		App.idle();
	}

	static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_text)).getText().toString();
	}

	static WatchlistActivity openWatchlist(long... ids) {
		for (long id : ids) {
			Watchlist.addItem(id);
		}
		WatchlistActivity watchlist = App.open(R.id.icon_watch_layout);
		// The progress bar hides on every outcome: listings, an empty list, or the error message
		// in the failed-fetch test.
		App.await(() -> watchlist.findViewById(R.id.watchlist_progressbar).getVisibility() != View.VISIBLE);
		return watchlist;
	}

	static ListView list(WatchlistActivity watchlist) {
		return watchlist.findViewById(R.id.watchlist_list);
	}

	@Test
	public void watchOnAResultsRowStoresItAndSetsAReminderOrSaysWhyNot() {
		// A lead of 300 minutes, that is 5 hours, before an item's end: the "5 HOURS" text and the
		// alarm time below both follow from it.
		Prefs.setInt(PrefKey.NOTIFICATION, 300);
		ResultsActivity results = SearchTest.search(SearchTest.openSearch(), "SW1A 1AA", "vintage");
		ListView list = SearchTest.list(results);
		long now = System.currentTimeMillis() / 1000;
		int soon = 0, later = 0;
		// Among the first six rows, soon ends up as the last row with under 17000 seconds left,
		// inside the 18000 second lead. later is a row with over 19000 seconds left. The gap
		// either side of 18000 absorbs the seconds the test takes to run.
		for (int i = 0; i < 6; i++) {
			long left = SearchTest.adapter(results).getListing(i).endTime - now;
			if (left < 17000) {
				soon = i;
			} else if (left > 19000 && later == 0) {
				later = i;
			}
		}
		DealItem item = SearchTest.adapter(results).getListing(later);
		tapMenu(list, later, R.id.results_arrow, R.id.resultsicon_layout_watch);
		assertEquals(Long.toString(item.id), Watchlist.getIds());
		// Alarm time in milliseconds is endTime minus the lead: an endTime of 1,000,000 s gives
		// (1,000,000 − 18,000) × 1000 = 982,000,000.
		assertEquals((item.endTime - 300 * 60) * 1000, alarms().peekNextScheduledAlarm().triggerAtTime);
		Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.watchlist_text)).getText();
		int start = text.toString().indexOf("5 HOURS");
		// The dialog text carries exactly one StyleSpan over the seven characters of "5 HOURS".
		assertEquals(1, text.getSpans(start, start + 7, StyleSpan.class).length);

		// Watching it again stores it once.
		row(list, later).findViewById(R.id.resultsicon_layout_watch).performClick();
		// Watching the same listing again leaves a single stored id.
		assertEquals(1, Watchlist.countStoredItems());

		DealItem ending = SearchTest.adapter(results).getListing(soon);
		// An item ending inside the lead is stored, but no alarm is added, so the count stays 1;
		// the dialog says when it ends instead.
		tapMenu(list, soon, R.id.results_arrow, R.id.resultsicon_layout_watch);
		assertTrue(dialogText().contains("ends in " + ending.timeLeft));
		assertEquals(1, alarms().getScheduledAlarms().size());

		// With the reminder set to 0 the item is still stored, making three, and the dialog shows
		// the no-notification text.
		Prefs.setInt(PrefKey.NOTIFICATION, 0);
		tapMenu(list, 4, R.id.results_arrow, R.id.resultsicon_layout_watch);
		assertEquals(results.getString(R.string.watchlist_no_notification), dialogText());
		assertEquals(3, Watchlist.countStoredItems());
	}

	@Test
	public void watchlistScreenListsItemsByEndTimeWithCountdownAndExpiry() throws Exception {
		// Ids are added as TWO_DAYS, HALF_HOUR, ENDED, but the list orders them by end time,
		// soonest first.
		WatchlistActivity watchlist = openWatchlist(TWO_DAYS, HALF_HOUR, ENDED);
		ListView list = list(watchlist);
		assertEquals(3, list.getCount());
		assertEquals(ENDED, list.getItemIdAtPosition(0));
		assertEquals(HALF_HOUR, list.getItemIdAtPosition(1));
		assertEquals(TWO_DAYS, list.getItemIdAtPosition(2));

		assertEquals("Ended", ((TextView) row(list, 0).findViewById(R.id.watchlist_timeleft)).getText().toString());
		View desk = row(list, 1);
		assertEquals("Vintage oak writing desk", ((TextView) desk.findViewById(R.id.watchlist_title)).getText().toString());
		assertEquals("£120", ((TextView) desk.findViewById(R.id.watchlist_price)).getText().toString());
		assertEquals("11 bids", ((TextView) desk.findViewById(R.id.watchlist_bids)).getText().toString());
		// With under an hour left the countdown shows two two-digit groups; the text has changed
		// after 2.1 seconds and an idle, so it updates while the screen is open.
		String left = ((TextView) row(list, 1).findViewById(R.id.watchlist_timeleft)).getText().toString();
		assertTrue(left, left.matches("\\d\\d:\\d\\d"));
		Thread.sleep(2100);
		App.idle();
		assertNotEquals(left, ((TextView) row(list, 1).findViewById(R.id.watchlist_timeleft)).getText().toString());
		assertTrue(((TextView) row(list, 2).findViewById(R.id.watchlist_timeleft)).getText().toString().startsWith("1 day"));

		// A recycled row loses the picture of its last item when the next one has none cached.
		File[] thumbs = { thumb(ENDED), thumb(HALF_HOUR), thumb(TWO_DAYS) };
		App.await(() -> thumbs[0].exists() && thumbs[1].exists() && thumbs[2].exists());
		// Once all three thumbnails exist, the middle one is deleted. Row 2's view is filled with
		// its own picture, then reused for position 1, and the reused ImageView must come back
		// empty rather than keep row 2's picture.
		thumbs[1].delete();
		ListAdapter adapter = list.getAdapter();
		App.await(() -> ((ImageView) adapter.getView(2, null, list).findViewById(R.id.watchlist_image)).getDrawable() != null);
		View recycled = adapter.getView(1, adapter.getView(2, null, list), list);
		assertNull(((ImageView) recycled.findViewById(R.id.watchlist_image)).getDrawable());
	}

	static File thumb(long id) {
		return new File(EbayDealsApplication.imageCacheDir + "/" + id + ".jpg");
	}

	@Test
	public void emptyWatchlistAndFailedFetchShowTheirMessages() {
		WatchlistActivity watchlist = openWatchlist();
		TextView message = watchlist.findViewById(R.id.watchlist_message);
		assertEquals(watchlist.getString(R.string.watchlist_no_items), message.getText().toString());
		// App.end empties the stored list, so the second half fetches only TWO_DAYS.
		App.end();

		// No network: the request can't connect.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "9");
		try {
			watchlist = openWatchlist(TWO_DAYS);
			message = watchlist.findViewById(R.id.watchlist_message);
			assertEquals(watchlist.getString(R.string.watchlist_error), message.getText().toString());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void deleteAsksFirstThenRemovesTheItemAndItsReminder() {
		WatchlistActivity watchlist = openWatchlist(TWO_DAYS, HALF_HOUR);
		ListView list = list(watchlist);
		DealItem item = (DealItem) list.getItemAtPosition(1);
		// Sorted by end time, position 1 is TWO_DAYS; its reminder is set directly so the test can
		// see deletion cancel it.
		Watchlist.scheduleReminder(watchlist, item);
		assertEquals(1, alarms().getScheduledAlarms().size());

		tapMenu(list, 1, R.id.watchlist_arrow, R.id.resultsicon_layout_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the confirmation leaves both rows in place.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		App.idle();
		assertEquals(2, list.getCount());

		row(list, 1).findViewById(R.id.resultsicon_layout_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removal finishes asynchronously, so the test waits on the item count before it checks
		// the list, the stored ids and the removed alarm.
		App.await(() -> Watchlist.getItemCount() == 1);
		assertEquals(1, list.getCount());
		assertEquals(HALF_HOUR, list.getItemIdAtPosition(0));
		assertEquals(Long.toString(HALF_HOUR), Watchlist.getIds());
		assertEquals(0, alarms().getScheduledAlarms().size());
	}

	@Test
	public void firedReminderNotifiesAndItsTapOpensTheWatchlistAfresh() throws Exception {
		WatchlistActivity watchlist = openWatchlist(TWO_DAYS, SATCHEL);
		for (int i = 0; i < 2; i++) {
			Watchlist.scheduleReminder(watchlist, (DealItem) list(watchlist).getItemAtPosition(i));
		}
		// Finishing the screen means the notification tap has to reopen the watchlist through a
		// fresh start.
		watchlist.finish();

		List<ScheduledAlarm> due = alarms().getScheduledAlarms();
		for (ScheduledAlarm alarm : due) {
			// Sending each alarm's PendingIntent delivers the reminder as it would arrive at its
			// trigger time; each saved intent carries the item's title under "title".
			alarm.operation.send();
		}
		App.idle();
		String first = shadowOf(due.get(0).operation).getSavedIntent().getStringExtra("title");
		String last = shadowOf(due.get(1).operation).getSavedIntent().getStringExtra("title");
		NotificationManager manager = (NotificationManager) EbayDealsApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(manager).getAllNotifications();
		assertEquals(2, shown.size());
		// The notification picked is the one for the last alarm's item.
		Notification tapped = shown.stream().filter(n -> text(n).equals(last + " is ending soon")).findFirst().get();

		// The newer notification opens the watchlist for its own item.
		Activity home = App.start(shadowOf(tapped.contentIntent).getSavedIntent());
		WatchlistActivity opened = App.next(home);
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(first + " is ending soon", text(shadowOf(manager).getAllNotifications().get(0)));
		App.await(() -> list(opened).getCount() == 2);
	}

	static String text(Notification notification) {
		return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void tappingAWatchedItemOpensItsDetails() {
		WatchlistActivity watchlist = openWatchlist(TWO_DAYS);
		list(watchlist).performItemClick(null, 0, TWO_DAYS);
		Dialog dialog = ShadowDialog.getLatestDialog();
		WebView description = dialog.findViewById(R.id.item_webview);
		// Nothing is loaded when the dialog opens; the description arrives asynchronously, so the
		// test waits for it.
		assertTrue(shadowOf(description).getLastLoadData() == null);
		App.await(() -> shadowOf(description).getLastLoadData() != null);
		assertEquals("<p>Working brass lamp, rewired, with cream shade.</p>", shadowOf(description).getLastLoadData().data);
	}

	@Test
	public void storedIdListAddsOnceRemovesAndCounts() {
		// addItem and removeItem return string resource ids saying whether the stored list
		// changed. getIds gives the stored ids as one string, and containsItem takes an id as
		// text.
		assertEquals(R.string.watchlist_item_added, Watchlist.addItem(1000001));
		assertEquals(R.string.watchlist_item_exists, Watchlist.addItem(1000001));
		assertEquals(R.string.watchlist_item_added, Watchlist.addItem(2000002));
		assertEquals(2, Watchlist.countStoredItems());
		assertEquals(R.string.watchlist_item_removed, Watchlist.removeItem(1000001, "a"));
		assertEquals(R.string.watchlist_item_missing, Watchlist.removeItem(1000001, "a"));
		assertEquals("2000002", Watchlist.getIds());
		assertEquals(1, Watchlist.countStoredItems());
		assertFalse(Watchlist.containsItem("1000001"));
	}
}
