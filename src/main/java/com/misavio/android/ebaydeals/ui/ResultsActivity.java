/*
 * Shows paged search results. onCreate parses search parameters from a JSON intent extra and
 * requests page 1. loadPage posts the parameters to the backend with a tag "search_N". onResponse
 * parses each reply, adds new pages to ResultsAdapter and queues thumbnails. onScroll requests the
 * next page near the end of the list and clears thumbnails two pages away. A search with no
 * results closes with result 4; a failed search closes with result 3 and a "message" extra.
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
import com.misavio.android.ebaydeals.adapter.ResultsAdapter;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchParams;
import com.misavio.android.ebaydeals.model.SearchResults;
import com.misavio.android.ebaydeals.ui.custom.ItemDialog;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.HttpRequest;
import com.misavio.android.ebaydeals.util.JsonParser;
import com.misavio.android.ebaydeals.util.Response;
import com.misavio.android.ebaydeals.util.ResponseCallback;
import com.misavio.android.ebaydeals.util.ThumbnailCache;
import com.misavio.android.ebaydeals.util.ThumbnailListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ResultsActivity extends EbayDealsWrapperActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, ResponseCallback, ThumbnailListener {
	
	/** number of listings from end at which to begin requesting next page */
	private static int reloadTriggerOffset = 0;
	
	// UI components
	private ListView listView;
	private ProgressBar progressBar;
	
	// Activity state
	private ResultsAdapter adapter;
	private SearchResults currentResultPage;
	private SearchParams searchParams;
	private ThumbnailCache imageLoader;
	/**
	 * Non-null while a page request is outstanding; onScroll requests no further page until
	 * cancelRequest clears it.
	 */
	private HttpRequest request;
	
	private boolean showImages;
	private boolean loading;
	/**
	 * Set once a reply adds no newer page; after that onScroll never requests more.
	 */
	private boolean endReached;
	private int currentPage;
	private int previousPage;
	/**
	 * First visible row from the previous onScroll. It starts at -1, so the first callback counts
	 * as forward movement.
	 */
	private int lastFirstVisible;
	/**
	 * Visible row count from the last onScroll; onItemLoaded compares each page's counter with it.
	 */
	private int lastVisibleCount;
	/**
	 * Highest page number added so far. A reply whose currentPage is not above it is treated as
	 * the end of the results.
	 */
	private int highestPage;
	
	/** Cancel the current network request, if any. */
	private void cancelRequest() {
		
		try {
			
			// Nulling request is what re-opens onScroll's check for loading the next page.
			if (request != null) {
				request.cancel();
				request = null;
			}
			
		} catch (Exception ignored) {}
		
	}
	
	/**
	 * Request results.
	 */
	private void loadPage(int page) {
		
		ClassNameLogger.logClassName(this);
		
		try {
			
			loading = true;
			// The loading row stays in the list until a page is added or the end-of-results branch
			// removes it.
			adapter.addLoadingRow();
			
			// The US locale uses a separate endpoint; every other locale shares the second one.
			String server = EbayDealsApplication.locale.equals(Locale.US)
					? "http://www.deals-backend.example/apps/ebaybargainstealer/apiusa.php"
					: "http://www.deals-backend.example/apps/ebaybargainstealer/api.php";
			
			// The tag carries the page, e.g. page 2 becomes "search_2". onResponse handles only
			// tags starting with "search".
			request = new HttpRequest(ResultsActivity.this, server, "search_" + page);
			
			HashMap<String, String> params = new HashMap<>();
			params.put("postcode", searchParams.postcode);
			params.put("distance", Integer.toString(searchParams.distance));
			params.put("minPrice", Integer.toString(searchParams.minPrice));
			params.put("maxPrice", Integer.toString(searchParams.maxPrice));
			params.put("category", Integer.toString(searchParams.category));
			params.put("item", searchParams.keywords);
			params.put("sortby", searchParams.sortBy);
			params.put("pageNumber", Integer.toString(page));
			params.put("device", "Android");
			request.setParams(params);
			
			request.execute();
			
		} catch (Exception ignored) {
			// Any failure while building or sending the request closes the screen.
			finish();
		}
		
	}
	
	@Override
	public final void onItemLoaded(DealItem dealItem) {
		
		// Retrieve page
		SearchResults page = adapter.getPage(dealItem.page);
		
		// page.page counts loaded items for that page. Example: with lastVisibleCount 6 and count
		// 20, the sixth item turns animation off for page id 1 (on for later pages), and the
		// twentieth turns it on and resets the counter to 0. If lastVisibleCount equals count,
		// only the first branch runs and the counter is not reset.
		if (page != null) {
			
			page.page++;
			
			if (page.page == lastVisibleCount) {
				
				ClassNameLogger.logClassName(this);
				
				if (page.id == 1) {
					
					adapter.setAnimate(false);
					
				} else {
					
					adapter.setAnimate(true);
					
				}
				
			} else if (page.page == page.count) {
				
				ClassNameLogger.logClassName(this);
				adapter.setAnimate(true);
				page.page = 0;
				
			}
			
		}
		
	}
	
	@Override
	public final void onResponse(Response response) {
		
		String tag = ((String) response.tag);
		boolean newSearch = tag.startsWith("search");
		
		if (newSearch) {
			
			// Clears request first so a later scroll can ask for the next page.
			cancelRequest();
			
			if (response.status == Response.CODE_SUCCESS && response.body != null) {
				
				progressBar.setVisibility(View.INVISIBLE);
				listView.setVisibility(View.VISIBLE);
				
				// The page number comes from the reply body. If it is missing it reads 0, which
				// never exceeds highestPage, so the reply counts as the end of results.
				int actualPageNumber = JsonParser.getIntOrZero(response.body, "currentPage");
				ArrayList<DealItem> dealItems = JsonParser.parseResults(actualPageNumber, response.body);
				int pageResults = dealItems != null ? dealItems.size() : 0;
				
				// With integer division, 25 results give 8, so the next page is requested once the
				// last visible row is within 8 rows of the end.
				reloadTriggerOffset = pageResults / 3;
				
				ClassNameLogger.logClassName(this);
				
				if (pageResults == 0 && adapter.getCount() == 0) {
					
					setResult(4);
					finish();
					
				} else if (pageResults > 0 && actualPageNumber > highestPage) {
					
					highestPage = actualPageNumber;
					SearchResults resultPage = new SearchResults(actualPageNumber, dealItems);
					
					adapter.addPage(resultPage);
					
					// Thumbnails are queued only when images are enabled in Prefs.
					if (showImages && !resultPage.getLoaded()) {
						
						imageLoader.enqueue(resultPage);
						
					}
					
				} else {
					
					ClassNameLogger.logClassName(this);
					endReached = true;
					adapter.removeLoadingRow();
					
				}
				
			} else {
				
				// A non-success status or empty body reports the parsed error message back to the
				// caller.
				String errorMessage = JsonParser.getErrorMessage(this, response.body);
				
				setResult(3, new Intent().putExtra("message", errorMessage));
				finish();
				
			}
			
			loading = false;
			
		}
	}
	
	public final void scrollToPosition(int index) {
		
		// Ignores indexes beyond the list and calls made before onCreate set listView.
		if (listView != null && listView.getCount() > index) {
			
			listView.smoothScrollToPosition(index);
			
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_results);
		
		setBackButtonVisible(false);
		setFooterVisible(false);
		
		// Grab search query from intent
		Intent intent = getIntent();
		
		// finish() only schedules the close; the rest of onCreate still runs.
		if (intent == null) {
			
			ClassNameLogger.logClassName(this);
			finish();
			
		}
		
		try {
			
			String json = intent.getExtras().getString(AppConstants.QUERY_ACTION);
			searchParams = JsonParser.parseQuery(json);
			
			if (searchParams == null) {
				
				finish();
				
			}
			
		} catch (Exception ignored) {
			
			ClassNameLogger.logClassTag(this);
			finish();
			
		}
		
		// Set up list view
		listView = (ListView) findViewById(R.id.results_list);
		adapter = new ResultsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		// The list stays hidden behind the progress bar until the first successful reply swaps
		// them.
		listView.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.results_progressbar);
		progressBar.setVisibility(View.VISIBLE);
		
		// Load user preferences
		showImages = Prefs.getBoolean(PrefKey.SHOW_IMAGES);
		imageLoader = new ThumbnailCache(this);
		
		// Reset state variables
		reloadTriggerOffset = 0;
		// State is reset here, including the static offset, which outlives the instance.
		lastFirstVisible = -1;
		highestPage = 0;
		currentPage = 1;
		currentResultPage = null;
		previousPage = 1;
		
		endReached = false;
		loading = false;
		
		cancelRequest();
		
		// Send analytics load event
		AnalyticsTracker.sendLoadEvent(this, "Results Screen");
		  
		// Load first page of results
		loadPage(currentPage);
		
	}
	
	@Override
	public void onDestroy() {
		
		// The loader is stopped before its cache directory is pruned.
		imageLoader.stop();
		
		ArrayList<DealItem> adapterItems = adapter.getItems();
		
		if (adapterItems != null) {
			
			try {
				
				StringBuffer buffer = new StringBuffer(0);
				
				for (DealItem dealItem : adapterItems) {
					
					buffer.append(dealItem.id);
					buffer.append(",");
					
				}
				
				if (buffer.length() > 0) {
					
					// Trims the trailing comma; ids 12 and 345 give "12,345".
					buffer.setLength(buffer.length() - 1);
					
				}
				
				String excludedItems = buffer.toString();
				// Any failure during pruning is ignored, so super.onDestroy() still runs.
				String[] fileNames = EbayDealsApplication.imageCacheDir.list();
				
				for (String fileName : fileNames) {
					
					if (fileName.contains(".jpg")) {
						
						// Keep images of listed or watched items, delete the rest
						String itemId = fileName.replaceAll("[^\\d]", "");
						
						if (!excludedItems.contains(itemId) && !Watchlist.containsItem(itemId)) {
							
							File file = new File(EbayDealsApplication.imageCacheDir, fileName);
							file.delete();
							
						}
						
					}
					
				}
				
			} catch (Exception ignored) {}
			
		}
		
		super.onDestroy();
		
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		
		DealItem dealItem = adapter.getListing(position);
		
		// Only rows that map to a listing open the details dialog.
		if (dealItem != null) {
			
			AnalyticsTracker.sendButtonEvent(this, "DetailsButtonTouched", 0L);
			new ItemDialog(this, dealItem).show();
			
		}
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalItemCount) {
		
		// lastVisible is the index one past the last visible row.
		int lastVisible = firstVisible + visibleCount;
		int count = adapter.getCount();
		
		lastVisibleCount = visibleCount;
		currentPage = adapter.getPageNumber(firstVisible);
		currentResultPage = adapter.getPage(currentPage);
		
		// Check whether we have reached the end of the list
		if (currentPage == previousPage && firstVisible > lastFirstVisible) {
			
			if (!endReached && request == null && count - reloadTriggerOffset >= 0 && lastVisible >= count - reloadTriggerOffset) {
				
				ClassNameLogger.logClassName(this);
				loadPage(currentPage + 1);
				
			}
			
		} else if (currentPage > previousPage) {
			
			// Entering a later page frees thumbnails two pages back, e.g. entering page 4 clears
			// page 2; moving backward frees the page two ahead.
			SearchResults clearPage = adapter.getPage(currentPage - 2);
			imageLoader.clearPage(clearPage);
			
		} else if (currentPage < previousPage) {
			
			SearchResults clearPage = adapter.getPage(currentPage + 2);
			imageLoader.clearPage(clearPage);
			
		} else if (currentResultPage != null && !currentResultPage.getLoaded()) {
			
			ClassNameLogger.logClassName(this);
			imageLoader.enqueue(currentResultPage);
			
		}
		
		previousPage = currentPage;
		lastFirstVisible = firstVisible;
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Every scroll state change stops the adapter's row animation.
		adapter.stopAnimate();
		
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
	}
	
}
