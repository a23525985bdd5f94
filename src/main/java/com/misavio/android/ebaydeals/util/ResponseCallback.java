package com.misavio.android.ebaydeals.util;

/**
 * Callback invoked on the UI thread once the request task finishes.
 */
public interface ResponseCallback {
    
    /**
     * Process HttpResponse
     * @param response HTTP Response object
     */
    public void onResponse(Response response);

}
