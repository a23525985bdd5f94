/*
 * Runs one HttpRequest on an AsyncTask. doInBackground opens the connection, sends any body and
 * copies the reply into memory or into the request's output file, and onPostExecute passes the
 * resulting Response to the request's callback on the main thread. The task reads its settings
 * from the HttpRequest and writes the live connection and response code back onto it. The URL
 * string handed to execute is not read; request.url is used instead, including any query added
 * before execute.
 */
package com.misavio.android.ebaydeals.util;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 *  
 *  Asynchronous AsyncTask wrapper which runs the HTTP request in a worker thread
 *
 */
final class HttpRequestTask extends AsyncTask <String, Void, Response> {

	final HttpRequest request;
	
	// constructor
	HttpRequestTask (HttpRequest request) {
		this.request = request;
	}
	
	// perform request and return response object
	protected Response doInBackground(String... params) {
		return performRequest();
	}

	// on completion call the supplied callback function with the
	// response object as a parameter
	protected void onPostExecute(Response response) {
        // Runs on the main thread once doInBackground returns; a cancelled task gets onCancelled
        // instead, so its callback is never called.
        this.request.callback.onResponse(response);
    }
	
	/**
	*  Main method to process HTTP request
	*
	*/
	private Response performRequest() {
		boolean success = false;
		
		Response response = new Response(this.request);
		// Status starts as success and is overwritten by each failure path below; body stays null
		// and length stays 0 unless a reply is read.
		response.status = Response.CODE_SUCCESS;
		response.body = null;
		response.length = 0;
		response.tag = this.request.tag;
	
		// try to perform the request a number of times
		for (int tries = 0; tries < 5 && !success; tries++) {
			try {
				// A null tag throws here, and the outer catch reports CODE_FAIL.
				if (this.request.tag.toString().contains("search")) {
                    ClassNameLogger.logClassName(this.request);
				}
				response.attempts = tries+1;
                URL urlObject = new URL(this.request.url);
                this.request.connection = (HttpURLConnection) urlObject.openConnection();
                this.request.connection.setRequestMethod(this.request.method);
                this.request.connection.setDoInput(true);
                this.request.connection.setUseCaches(false);
                // Timeouts are in milliseconds: 10 s to connect and 120 s between reads; hitting
                // either throws and ends the loop with a failure status.
                this.request.connection.setConnectTimeout(10000);
                this.request.connection.setReadTimeout(120000);
                this.request.connection.setRequestProperty("Connection", "close");

                if (this.request.userAgent != null) {
                    this.request.connection.setRequestProperty("User-Agent", this.request.userAgent);
                }
                if (this.request.contentType != null) {
                    this.request.connection.setRequestProperty("Content-Type", this.request.contentType);
                }
                if (this.request.authorization != null) {
	                this.request.connection.setRequestProperty("Authorization", this.request.authorization);					
                }

                // For methods other than GET, the body is sent before the reply is read; a null
                // body makes write throw, giving CODE_FAIL.
                if (this.request.method == "GET") {
                    this.request.connection.setDoOutput(false);
                } else {
                    this.request.connection.setDoOutput(true);
                    OutputStream os = this.request.connection.getOutputStream();
                    os.write(this.request.body);
                    os.close();
                }

                this.request.responseCode = this.request.connection.getResponseCode();
                ClassNameLogger.logClassName(this.request);

                // -1 means the reply was not valid HTTP, so nothing is read and the loop tries
                // again.
                if (this.request.responseCode != -1) {
                    try {
                        ClassNameLogger.logClassName(this.request);

                        // log the response header fields
                        ClassNameLogger.logClassName(this.request);
                        Map <String, List<String>> headers = this.request.connection.getHeaderFields();
                        Set<Entry<String,List<String>>> hfields = headers.entrySet();
                        for (Entry<String, List<String>> header : hfields) {
                            String val = header.getKey() + ": " + header.getValue();
                            ClassNameLogger.logClassName(this.request);
                        }

                        ClassNameLogger.logClassName(this.request);
                        InputStream is;
                        OutputStream os;
                        long total = 0;
                        // A 500 reply is read from the error stream with status CODE_SERVER; other
                        // error codes make getInputStream throw, which the inner catch turns into
                        // CODE_EXCEPTION.
                        if (this.request.responseCode == 500) {
                        	// error handling for Internal Server Errors
                        	is = this.request.connection.getErrorStream();
                        	response.status = Response.CODE_SERVER;
                        }
                        else{
                        	is = this.request.connection.getInputStream();
                        }
                    	// set up the input and output streams
                        BufferedInputStream in = new BufferedInputStream(is, 8192);
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // A 500 error page is never written to the output file.
                        if (!this.request.saveToFile || this.request.responseCode == 500) {
                            // With an output file set, a 500 reply is buffered in memory and then
                            // dropped, since body is only filled when saveToFile is off.
                            os = new ByteArrayOutputStream();
                        } else {
                            os = new BufferedOutputStream(new FileOutputStream(this.request.outputFile), 8192);
                        }

                    	// write response to output stream
                        while ((count = in.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                            // total counts the bytes read; for example, reads of 8192, 8192 and
                            // 100 bytes give a length of 16484.
                            total = total + count;
                        }
                        in.close();
                        // Disconnecting and clearing the field stops the request from holding on
                        // to the finished connection.
                        this.request.connection.disconnect();
                        this.request.connection = null;

                        response.length = total;
                        if (!this.request.saveToFile) {
                            ByteArrayOutputStream stream = (ByteArrayOutputStream) os;
                            // The bytes are decoded with the platform default charset.
                            response.body = stream.toString();
                        } else {
                            response.body = null;
                        }
                        // Closing the buffered file stream flushes its last bytes; before this the
                        // file may be incomplete.
                        os.close();
                        success = true;                             

                    } catch (Exception e) {
                        ClassNameLogger.logClassTag(this.request);
                        response.status = Response.CODE_EXCEPTION;
                        // A partly written file would pass for a cached one, so it is deleted.
                        if (this.request.saveToFile) {
                            this.request.outputFile.delete();
                        }
                        success = true;
                    }
                }
            } catch (Exception e) {
                ClassNameLogger.logClassTag(this.request);
                response.status = Response.CODE_FAIL;
                success = true;
            }
        }
        // No attempt got a valid HTTP response.
        if (!success) {
            response.status = Response.CODE_FAIL;
        }
		return response;
	}
}
