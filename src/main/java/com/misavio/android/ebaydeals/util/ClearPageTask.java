package com.misavio.android.ebaydeals.util;

import android.os.AsyncTask;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchResults;

import java.io.File;
import java.util.Iterator;

/**
*  
*  Asynchronous AsyncTask which clears a page of thumbnails 
*
*/
final class ClearPageTask extends AsyncTask <SearchResults, Void, Void> {

	final ThumbnailCache cache;
	
	// constructor
	ClearPageTask (ThumbnailCache cache) {
		this.cache = cache;
	}
	
	// clear page
	protected Void doInBackground(SearchResults... params) {
		return deletePage(params);
	}
	
	// delete page
	private Void deletePage(SearchResults... params) {
		try {
			// An empty params array throws and is only logged.
			final SearchResults page = params[0];
	    	ClassNameLogger.logClassName(cache);
	    	Iterator<DealItem> i = page.items.iterator();
	    	while (i.hasNext()) {
	    		DealItem item = i.next();
        		// Files are named by item id in the EbayDealsApplication.imageCacheDir directory, matching
        		// DownloadPagesTask.
        		File file = new File(EbayDealsApplication.imageCacheDir + "/" + item.id + ".jpg");
        		if (file.exists()) {
        			file.delete();
        		}
	    	}
	    	// Skipped if an earlier step throws, so the page may stay marked loaded.
	    	page.setLoaded(false);
		}
		catch (Exception e) {
    		ClassNameLogger.logClassTag(cache);
		}
    	return null;		
	}
	
}
