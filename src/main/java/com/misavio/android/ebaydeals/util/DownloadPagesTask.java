package com.misavio.android.ebaydeals.util;

import android.os.AsyncTask;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.model.SearchResults;

import java.io.File;
import java.util.Iterator;

/**
*  
*  Asynchronous AsyncTask which downloads pages of thumbnails
*
*/
final class DownloadPagesTask extends AsyncTask <Void, Void, Void> implements ResponseCallback {

	final ThumbnailCache cache;
	
	// constructor
	DownloadPagesTask (ThumbnailCache cache) {
		this.cache = cache;
	}

	// download images asynchronously in worker thread
    protected Void doInBackground(Void... unused) {
    	return downloadPages();
    }
    
    // on completion mark the cache as no longer running
    protected void onPostExecute(Void unused) {
        this.cache.running = false;
    }
	
    // queue related image urls for download
    private Void downloadPages() {
    	try {
            // Drains pages as it goes, so pages enqueued while running are processed too.
            while (cache.pages.size() > 0) {
            	SearchResults page = (SearchResults)cache.pages.removeFirst();
        		Iterator<DealItem> i = page.items.iterator();
            	while (i.hasNext()) {
            		DealItem item = i.next();
            		// Same path scheme as ClearPageTask, so cleared files are downloaded again
            		// next time.
            		File file = new File(EbayDealsApplication.imageCacheDir + "/" + item.id + ".jpg");
            		if (!file.exists()) {
                        // Item is the tag, so onResponse gets the DealItem back; each image is its
                        // own async request.
                        final HttpRequest r = new HttpRequest(this, item.imageUrl, item);
                        r.setOutputFile(file.toString());
                        r.execute();
            		}
            		// Cancellation stops queuing more requests but not those already started.
            		if (isCancelled()) {
            			break;
            		}
            	}
            	if (isCancelled()){
            		break;
            	}
            }
            ClassNameLogger.logClassName(cache);
    		return null;
    	}
    	catch (Exception e) {
    		ClassNameLogger.logClassTag(cache);
    		return null;
    	}
    }

    // when each thumbnail is received, notify the listener
    @Override
    public void onResponse(Response response) {
    	// Failed downloads are dropped silently, so the listener never hears of them.
    	if (response.status == Response.CODE_SUCCESS) {
    		try {
        		DealItem item = (DealItem)response.tag;
        		cache.listener.onItemLoaded(item);    			
    		}
    		catch (Exception e) {
    			// ignore
    		}
    	}
    }		
	
}
