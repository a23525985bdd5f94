/*
 * Shows a location page full-screen in a web view, with no back button, no footer and no frame
 * padding. The address comes from the "url" extra of the launching intent. If reading or loading
 * it throws, a short inline HTML message telling the user to press back is shown instead. A "Map
 * Screen" load event is sent either way.
 */
package com.misavio.android.ebaydeals.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.ui.custom.ContentWebViewClient;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;

public class LocationActivity extends EbayDealsWrapperActivity {
	
	private WebView webView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_webview);
		
		setBackButtonVisible(false);
		setFooterVisible(false);
		
		FrameLayout webViewLayout = (FrameLayout) findViewById(R.id.webview_layout);
		// Zero padding lets the page fill the frame edge to edge.
		webViewLayout.setPadding(0, 0, 0, 0);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new ContentWebViewClient(this, "Location"));
		
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		
		String url = null;
		
		try {
			
			Intent intent = getIntent();
			// A missing extras bundle throws here, and the catch below shows the fallback page.
			url = intent.getExtras().getString("url");
			webView.loadUrl(url);
			
		} catch (Exception ignored) {
			
			// url is reused to hold fallback HTML, which is loaded as data rather than fetched.
			url = "<html><body><h3>Location not found.</h3>Press back to return to your search results.</body></html>";
			webView.loadData(url, "text/html", "UTF-8");
			
		}
		
		AnalyticsTracker.sendLoadEvent(this, "Map Screen");
		
	}
	
}
