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
    LinkedList pages;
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
    			// pages is cleared but running stays true until the cancelled task finishes.
    			pages.clear();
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
    		if (this.pages == null) {
    			this.pages = new LinkedList();
    			this.pages.add(page);
    		}
    		else {
        		// Relies on SearchResults equality to skip a page already queued.
        		if (this.pages.contains(page)) {
        			duplicate = true;
        		}
        		else {
        			this.pages.add(page);
        		}
    		}
    		// Starts a task only when none is running; otherwise the running task picks up the
    		// page from the queue.
    		if (!duplicate && !this.running && this.pages.size() > 0) {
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
