package com.misavio.android.ebaydeals.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.HttpRequest;
import com.misavio.android.ebaydeals.util.JsonParser;
import com.misavio.android.ebaydeals.util.Response;
import com.misavio.android.ebaydeals.util.ResponseCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Item detail dialog that waits for both the large image and the description before showing them.
 */
public final class ItemDialog extends Dialog implements View.OnClickListener, ResponseCallback {

	private DealItem item;
	private Button okButton;
	WebView webView;
	ImageView imageView;
	EBDTextView messageView;
	ProgressBar progressBar;

	// Asynchronous downloading
	private HttpRequest jsonTask;
	private HttpRequest imageTask;
	private boolean jsonReady;
	private boolean imageReady;
	private File imageFile;
	private LinearLayout layout;

	/**
	 * Displays details for a given item
	 */
	public ItemDialog(Context context, DealItem item) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_item);
		setCancelable(true);
		this.item = item;
		AnalyticsTracker.sendLoadEvent(context, "Item Screen");

		ClassNameLogger.logClassName(this);

		// WebView
		webView = (WebView) findViewById(R.id.item_webview);
		webView.setWebViewClient(new ItemWebViewClient(this));
		WebSettings settings = webView.getSettings();
		// Description HTML is shown with scripts, file access and network images all blocked.
		settings.setJavaScriptEnabled(false);
		settings.setAllowFileAccess(false);
		settings.setBlockNetworkImage(true);
		layout = (LinearLayout) findViewById(R.id.item_layout);
		imageView = (ImageView) findViewById(R.id.item_image);
		progressBar = (ProgressBar) findViewById(R.id.item_progressbar);
		messageView = (EBDTextView) findViewById(R.id.item_text);
		okButton = (Button) this.findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);

		// Get content
		imageFile = new File(EbayDealsApplication.imageCacheDir + "/" + item.id + "_large.jpg");
		imageReady = false;
		jsonReady = false;
		// A cached file counts as ready with no download.
		if (imageFile.exists()) {
			imageReady = true;
		}
		else {
			// Start task to download high resolution image
			if (this.item.largeImageUrl != null) {
				downloadImage();
			}
		}
		// Without a description the item is fetched again by id from the same endpoint the
		// watchlist uses.
		if (this.item.description != null) {
			jsonReady = true;
		}
		else {
			// Start task to download dodgy JSON version of 'single' item
			ClassNameLogger.logClassName(this);
			jsonTask = new HttpRequest(this, "http://www.savings-site.example/apps/bargainapp/itemapimultiple.php", "singleitem");
			jsonTask.setQuery("item=" + this.item.id + "&device=Android");
			jsonTask.execute();
		}
		// Show content if both image and json are ready
		showContent();
	}

	/**
	 * Start a task to download a large version of the product image
	 */
	private void downloadImage() {
		if (item.largeImageUrl != null) {
			ClassNameLogger.logClassName(this);
			imageTask = new HttpRequest(this, item.largeImageUrl, "imagelarge");
			imageTask.setOutputFile(imageFile.toString());
			imageTask.execute();
		}
		else {
			// With no large image address there is no image to wait for.
			imageReady = true;
			showContent();
		}
	}

	/**
	 * Show content when possible
	 */
	private void showContent() {
		// If both large image and dodgy json description are ready, show the
		// dialog
		if (imageReady && jsonReady) {
			// The file is checked again because readiness can also be set without a saved file.
			if (imageFile.exists()) {
				imageReady = true;
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.toString());
				imageView.setImageBitmap(bitmap);
			}
			if (item.description != null) {
				webView.loadData(item.description, "text/html", "UTF-8");
			}
		}
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok_button:
			// Close dialog
			close();
			break;
		}
	}

	@Override
	public final void onBackPressed() {
		close();
	}

	private void close() {
		ClassNameLogger.logClassName(this);
		// stop any pending asynchonous task
		if (jsonTask != null) {
			jsonTask.cancel();
		}
		if (imageTask != null) {
			imageTask.cancel();
		}
		dismiss();
	}

	@Override
	public final void onResponse(Response response) {
		String type = (String) response.tag;
		if (type.equals("singleitem")) {
			if (response.status == Response.CODE_SUCCESS) {
				if (response.body != null) {
					// Parse dodgy JSON, extract item
					ArrayList<DealItem> items = JsonParser.parseWatchlistItems(Long.toString(item.id), response.body);
					if (items != null) {
						if (items.size() > 0) {
							item = items.get(0);
							jsonTask = null;
							jsonReady = true;
							// The image download waits until the description has arrived when it
							// was not already ready or started.
							if (imageReady) {
								showContent();
							}
							else if (imageTask == null) {
								downloadImage();
							}
							return;
						}
					}
				}
			}
		}
		else if (type.equals("imagelarge")) {
			if (response.status == Response.CODE_SUCCESS) {
				imageReady = true;
				showContent();
				return;
			}
		}
		// Any failed or unparseable reply hides the content and fades in the message text.
		imageView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		webView.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_fade_in);
		messageView.startAnimation(animation);
		messageView.setVisibility(View.VISIBLE);
	}
}
