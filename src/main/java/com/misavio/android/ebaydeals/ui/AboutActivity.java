/*
 * Shows the in-app guide page in a web view, with the back button and footer visible. The page is
 * fetched from the deals backend with JavaScript enabled. Page handling goes through a
 * ContentWebViewClient labelled "About", and a "Guide Screen" load event goes to analytics once
 * setup is done.
 */
package com.misavio.android.ebaydeals.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.ui.custom.ContentWebViewClient;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;

public class AboutActivity extends EbayDealsWrapperActivity {
	
	private WebView webView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The layout must be set before findViewById, or the web view lookup returns null.
		setContentView(R.layout.activity_webview);
		
		setBackButtonVisible(true);
		setFooterVisible(true);
		
		webView = (WebView) findViewById(R.id.webview);
		webView.setWebViewClient(new ContentWebViewClient(this, "About"));
		
		WebSettings settings = webView.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		
		webView.loadUrl("http://www.deals-backend.example/apps/ebaybargainstealer/articleapi.php?display=howto");
		
		AnalyticsTracker.sendLoadEvent(this, "Guide Screen");
		
	}
	
}
