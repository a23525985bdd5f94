package com.misavio.android.ebaydeals.util;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

/**
 * 
 * An asynchronous HTTP request
 * 
 */
public final class HttpRequest {

    // fields supplied by client
    private String originalUrl;
    String url;
    String method;
    String contentType;
    String authorization;  
    String userAgent;
    byte[] body;
    ResponseCallback callback;
    Object tag;	
    boolean saveToFile;
    File outputFile;

    // internal fields
    private HttpRequestTask task;
    private boolean started;
    
    /**
     * Kept only for reference; url already carries it once setQuery has appended it.
     */
    private String query;

    // network stuff
    HttpURLConnection connection;
    int responseCode;

    /**
     * Constructor
     * @param callback delegate for processing
     * @param url URL to request
     * @param tag object passed back with the response
     */
    public HttpRequest(ResponseCallback callback, String url, Object tag) {
        // originalUrl never gains the query string, and execute() passes it to the task, but the
        // task reads url, so the query is still sent.
        originalUrl = url;
        this.url = url;
        this.callback = callback;
        this.tag = tag;
        method = "GET";
        saveToFile = false;
        started = false;
    }

    /**
     * 
     * Process HTTP Request
     * 
     */
    public void execute() {
    	// Once started, setQuery, setParams and setOutputFile silently do nothing.
    	this.started = true;
        this.task = new HttpRequestTask(this);
        this.task.execute(this.originalUrl);
    }

    /**
     * Set the query string
     * @param query query string
     */
    public void setQuery(String query) {
    	if (!this.started) {
    		this.query = query;
    		// Appends rather than replaces, so calling setQuery twice yields two "?" sections in
    		// url.
    		this.url += "?" + query;
            // A query string forces GET even if method was changed before.
            this.method = "GET";
    	}
    }

    //
    // create query string from parameter hash table
    //
    /**
     * Set query parameters from a hash table
     * @param params hash table containing key-value pairs (names & values)
     */	
    public void setParams(HashMap params) {
    	if (!this.started) {
        	StringBuffer query = new StringBuffer();
        	try {
        		// The raw HashMap is assumed to hold String keys and String values; anything else
        		// throws and is swallowed below.
        		@SuppressWarnings("unchecked")
        		Set<String> keys = (Set<String>) params.keySet();
        		for (String key : keys) {
        			query.append(key);
        			query.append("=");
        			String value = (String) params.get(key);
        			// Only values are URL-encoded; keys go in as given. Example: {q: "a b"} gives
        			// "q=a+b".
        			value = URLEncoder.encode(value, "UTF-8");
        			query.append(value);
        			query.append("&");
        		}	
        		if (query.length() > 0) {
        			// Drops the trailing "&"; an empty map leaves the query empty, so url still
        			// ends with "?".
        			query.setLength(query.length() - 1);
        		}
        	}
        	catch (Exception e) {
        		// ignore  		
        	};
        	// Runs even after an exception, with whatever pairs were appended before it.
        	this.setQuery(query.toString());
    	}      
	}	
	
	/** Cancel this request
	*/
	public void cancel() {
		try {
			// Throws if execute() was never called, since task is still null; that case is only
			// logged.
			this.task.cancel(true);
		}
		catch (Exception e) {
            ClassNameLogger.logClassTag(this);
		}
	}
	
    /**
     *
     * Save response to the specified file (warning - do not attempt to use the
     * Response body in the callback)
     *
     * @param fileName Full path to output file
     */
    public void setOutputFile(String fileName) {
        if (!this.started) {
            this.saveToFile = true;
            this.outputFile = new File(fileName);
        }
    }

}
