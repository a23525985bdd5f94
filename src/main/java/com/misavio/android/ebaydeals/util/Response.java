package com.misavio.android.ebaydeals.util;

/**
 * 
 * Represents an HTTP response
 *
 */
public final class Response {

    // response status codes
    public static final int CODE_SUCCESS = 0;
    /**
     * Connection setup or request failed.
     */
    public static final int CODE_FAIL = 1;
    /**
     * Failure after a response code was received, while reading the body.
     */
    public static final int CODE_EXCEPTION = 2;
    /**
     * Server answered 500; body holds the error stream.
     */
    public static final int CODE_SERVER = 3;
    // response object fields
    public int status;
    public String body;
    public long length;
    /**
     * 1-based count of the attempt that produced this response.
     */
    public int attempts;
    public Object tag;
    // related request
    final HttpRequest request;

    public Response(HttpRequest request) {
        this.request = request;
    }

}
