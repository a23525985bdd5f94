/*
 * When the item dialog's WebView finishes loading, hides the dialog's spinner and message and
 * shows its image and web content, reading the dialog's package-visible view fields directly.
 */
package com.misavio.android.ebaydeals.ui.custom;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.misavio.android.ebaydeals.util.ClassNameLogger;

final class ItemWebViewClient extends WebViewClient {

	final ItemDialog dialog;

	ItemWebViewClient(ItemDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onPageFinished(WebView webView, String url) {
		ClassNameLogger.logClassName(dialog);
		dialog.progressBar.setVisibility(View.GONE);
		dialog.messageView.setVisibility(View.GONE);
		dialog.imageView.setVisibility(View.VISIBLE);
		dialog.webView.setVisibility(View.VISIBLE);
	}
}
