/*
 * Shows the stored watchlist. Each start either shows an empty message, fetches fresh item data
 * over HTTP when Watchlist reports stale data, or fills the adapter from stored items. The HTTP
 * reply arrives in onResponse under the "watchlist" tag. There the items are parsed, saved back to
 * Watchlist and placed in the adapter, and any missing thumbnail images are requested into the
 * image cache. Once items are shown, a PeriodicTickThread posts ticks to a WatchlistHandler, which
 * refreshes the adapter unless the scrolling flag set by the scroll listener is true. A launch by
 * a reminder action cancels that reminder and marks the watchlist stale.
 */
package com.misavio.android.ebaydeals.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.adapter.WatchlistAdapter;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.ui.custom.EBDTextView;
import com.misavio.android.ebaydeals.ui.custom.ItemDialog;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.HttpRequest;
import com.misavio.android.ebaydeals.util.JsonParser;
import com.misavio.android.ebaydeals.util.PeriodicTickThread;
import com.misavio.android.ebaydeals.util.Response;
import com.misavio.android.ebaydeals.util.ResponseCallback;

import java.io.File;
import java.util.ArrayList;

public class WatchlistActivity extends EbayDealsWrapperActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResponseCallback {

	// Views
	private ListView listView;
	private ProgressBar progressBar;
	private EBDTextView messageView;

	// Data
	WatchlistAdapter adapter;

	// Scrolling
	boolean scrolling;

	// Periodic ticker thread
	private PeriodicTickThread poller;

	// Handler for updating when price check returns
	private WatchlistHandler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watchlist);
		setBackButtonVisible(true);
		setFooterVisible(false);

		// Set up list view
		listView = (ListView) findViewById(R.id.watchlist_list);
		adapter = new WatchlistAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);

		// Other views
		progressBar = (ProgressBar) findViewById(R.id.watchlist_progressbar);
		messageView = (EBDTextView) findViewById(R.id.watchlist_message);

		// Starts false so ticks refresh the adapter until the user begins scrolling.
		scrolling = false;

		// Take notice if this screen has been launched because a reminder alarm
		// has just triggered
		Intent intent = getIntent();
		if (intent != null) {
			// Any exception here, such as a null extras bundle, is swallowed so the screen still
			// opens.
			try {
				if (intent.getAction() != null) {
					if (intent.getAction().equals(AppConstants.REMINDER_ACTION)) {
						Bundle extras = intent.getExtras();
						long itemId = extras.getLong("id");
						String title = extras.getString("title");
						Watchlist.cancelReminder(itemId, title);
						// onCreate runs before onStart, so the loadWatchlist call from onStart
						// then refetches instead of showing stored items.
						Watchlist.markStale();
					}
				}
			}
			catch (Exception e) {
			}
		}

		// Analytics
		AnalyticsTracker.sendLoadEvent(this, "Watchlist Screen");
	}

	/**
	 * Takes a string resource id and hides the list and spinner so only the message shows.
	 */
	private void showMessage(int message) {
		listView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loads on every start, so returning to the screen re-checks the empty, stale and stored
		// cases.
		loadWatchlist();
	}

	/**
	 * Retrieves watchlist data from the web or local storage
	 */
	public final void loadWatchlist() {
		try {
			// The empty case is checked first, so an empty watchlist never sends a request.
			if (Watchlist.countStoredItems() == 0) {
				showMessage(R.string.watchlist_no_items);
			}
			else if (Watchlist.isStale()) {
				listView.setVisibility(View.INVISIBLE);
				messageView.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				String ids = Watchlist.getIds();
				// The request is sent only with a non-empty id list.
				if (ids != null && !ids.equals("")) {
					HttpRequest task = new HttpRequest(this, "http://www.savings-site.example/apps/bargainapp/itemapimultiple.php", "watchlist");
					task.setQuery("item=" + ids + "&device=Android");
					task.execute();
				}
			}
			else {
				// Polling starts only when stored item details are actually shown.
				int itemCount = Watchlist.getItemCount();
				if (itemCount > 0) {
					progressBar.setVisibility(View.INVISIBLE);
					messageView.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					adapter.setItems(Watchlist.getItems());
					startPolling();
				}
			}
		} // If something has gone completely pear-shaped here, best to bale
		catch (Exception e) {
			// Any failure while loading logs the class tag and closes the screen.
			ClassNameLogger.logClassTag(this);
			finish();
		}
	}

	/**
	 * Receives items whose deletion the user has confirmed
	 * 
	 * @param item
	 *            Item to remove
	 */
	public final void removeItem(DealItem item) {
		// A non-null item is removed from the adapter; null is ignored.
		if (item != null) {
			adapter.removeItem(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Stops the tick thread and drops its handler before the activity is torn down.
		stopPolling();
		super.onDestroy();
	}

	@Override
	public final void onResponse(Response response) {
		String tag = (String) response.tag;
		// Image downloads report under "image_<id>" tags and fall through untouched; only the list
		// reply is handled.
		if (tag.equals("watchlist")) {
			if (response.body != null) {
				ArrayList<DealItem> items = JsonParser.parseWatchlistItems(Watchlist.getIds(), response.body);
				if (items != null) {
					progressBar.setVisibility(View.INVISIBLE);
					messageView.setVisibility(View.INVISIBLE);
					listView.setVisibility(View.VISIBLE);
					Watchlist.setItems(items);
					adapter.setItems(items);
					// Make sure we have the images we need
					if (items.size() > 0) {
						for (DealItem item : items) {
							// For an item with id 42 the cached file is imageCacheDir + "/42.jpg",
							// and it is downloaded only if absent.
							File imageFile = new File(EbayDealsApplication.imageCacheDir + "/" + item.id + ".jpg");
							if (!imageFile.exists()) {
								HttpRequest task = new HttpRequest(this, item.imageUrl, "image_" + item.id);
								task.setOutputFile(imageFile.toString());
								task.execute();
							}
						}
					}
					// Message empty watchlist
					else {
						showMessage(R.string.watchlist_no_items);
					}
					// Polling also starts for an empty result; the return skips the error message
					// below.
					startPolling();
					return;
				}
			}
			// Reached when the body is null or parsing returns null.
			showMessage(R.string.watchlist_error);
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
		// A position with no listing opens no dialog.
		DealItem item = adapter.getListing(position);
		if (item != null) {
			ItemDialog dialog = new ItemDialog(this, item);
			dialog.show();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		ClassNameLogger.logClassName(this);
		// Only the idle state clears the flag; touch scrolling and flinging both pause refreshes.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Resume refresh
			this.scrolling = false;
		}
		else {
			// Stop refresh while we scroll
			this.scrolling = true;
		}
	}

	/**
	 * Starts background thread to post a tick message every few seconds
	 */
	private void startPolling() {
		// Stopping first keeps at most one ticker running; each start builds a new handler and
		// thread.
		stopPolling();
		handler = new WatchlistHandler(this);
		poller = new PeriodicTickThread(handler);
		poller.startTicking();
	}

	private void stopPolling() {
		try {
			if (poller != null) {
				// Exceptions are ignored, and the fields are cleared only if stopTicking returns
				// normally.
				poller.stopTicking();
				poller = null;
				handler = null;
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Scrolls list view if it exists
	 * @param position Item position to which to scroll
	 */
	public final void scrollToPosition(int position) {
		if (listView != null) {
			// With 5 rows, position 4 scrolls and position 5 is ignored.
			if (listView.getCount() > position) {
				listView.smoothScrollToPosition(position);
			}
		}
	}
}
