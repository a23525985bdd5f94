package com.misavio.android.ebaydeals.util;

import com.misavio.android.ebaydeals.model.SearchResults;

import java.util.LinkedList;

/**
*
* Downloads thumbnail images in discrete pages, using a set of AsyncTasks
*
*/
public final class ThumbnailCache {
	
	private DownloadPagesTask downloadTask;
	ThumbnailListener listener;
    /**
     * FIFO of pages waiting to download; shared with DownloadPagesTask, which drains it on a
     * worker thread.
     */
    LinkedList items;
    /**
     * True while a DownloadPagesTask is active; cleared in its onPostExecute.
     */
    boolean running;

    public ThumbnailCache(ThumbnailListener listener) {
    	this.listener = listener;
    	running = false;
    }

    /**
     * stops downloading
     */
    public synchronized void stop(){
    	try {
    		if (running && downloadTask != null) {
    			ClassNameLogger.logClassName(this);
    			this.downloadTask.cancel(true);
    			// items is cleared but running stays true until the cancelled task finishes.
    			items.clear();
    		}
    	}
    	catch (Exception e){
    		ClassNameLogger.logClassTag(this);
    	}
    }

    /**
     * download a page of thumbnails
     * @param page page to download
     */
    public synchronized void enqueue(SearchResults page) {
    	// Null or empty pages are ignored.
    	if (page != null && page.count != 0) {
    		boolean duplicate = false;
    		if (this.items == null) {
    			this.items = new LinkedList();
    			this.items.add(page);
    		}
    		else {
        		// Relies on SearchResults equality to skip a page already queued.
        		if (this.items.contains(page)) {
        			duplicate = true;
        		}
        		else {
        			this.items.add(page);
        		}
    		}
    		// Starts a task only when none is running; otherwise the running task picks up the
    		// page from items.
    		if (!duplicate && !this.running && this.items.size() > 0) {
    			// Only the page that starts a task is marked loaded here; pages added while a task
    			// runs are not.
    			page.setLoaded(true);
    			this.downloadTask = new DownloadPagesTask(this);
    			this.running = true;
    			this.downloadTask.execute();
    		}
    	}
    }

    /**
     * 
     * delete a prior page of thumbnails
     * @param page prior page to delete
     */
    public synchronized void clearPage(SearchResults page) {
    	if (page != null) {
			// Deletion runs off the UI thread; each call starts its own task.
			new ClearPageTask(this).execute(page);   		
    	}	
    }
	
}
