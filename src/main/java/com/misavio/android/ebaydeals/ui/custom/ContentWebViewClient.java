/*
 * WebViewClient for an activity's web content. When a page finishes, it hides the activity's
 * webview_progressbar, if the layout has one, and shows the WebView. A load error replaces the
 * page with a fixed HTML notice. Every link is handed to an ACTION_VIEW intent instead of loading
 * inside the WebView.
 */
package com.misavio.android.ebaydeals.ui.custom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;

public final class ContentWebViewClient extends WebViewClient {

	private EbayDealsWrapperActivity activity;
	@SuppressWarnings("unused")
	private String label;
	private boolean hasError;

	public ContentWebViewClient(EbayDealsWrapperActivity activity, String label) {
		this.activity = activity;
		this.label = label;
		this.hasError = false;
	}

	/**
	 * Onload finished - hide progress spinner
	 */
	@Override
	public final void onPageFinished(WebView webView, String url) {
		// Looked up on each finish, and a null result is tolerated for layouts without the bar.
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.webview_progressbar);
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}

		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		hasError = true;
		view.loadData("<html><body>This content is currently unavailable (are you connected to the internet?). Please try again later.</body></html>", "text/html", "UTF-8");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		// Returning true stops the WebView from loading the URL itself; FLAG_ACTIVITY_NEW_TASK
		// starts the viewer in a new task.
		return true;
	}
}
