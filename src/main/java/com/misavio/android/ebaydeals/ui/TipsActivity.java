/*
 * Shows the guide page from the deals article service in a web view with JavaScript on and
 * built-in zoom controls off, and records a load event for analytics. Page loading goes through a
 * ContentWebViewClient labelled "Guide", and the page is requested once, when the screen is
 * created.
 */
package com.misavio.android.ebaydeals.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.ui.custom.ContentWebViewClient;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;

public class TipsActivity extends EbayDealsWrapperActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setBackButtonVisible(true);
        setFooterVisible(true);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new ContentWebViewClient(this, "Guide"));
       
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
		  settings.setJavaScriptEnabled(true); 
		  settings.setBuiltInZoomControls(false);
        
        webView.loadUrl("https://www.deals.example/apps/bargains/articleapi.php?display=guide");
        
        // Track
        AnalyticsTracker.sendLoadEvent(this, "Tips Screen");
    }
}
