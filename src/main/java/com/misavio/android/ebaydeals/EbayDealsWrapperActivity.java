package com.misavio.android.ebaydeals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * Base of every screen: each layout is placed in one shared frame of a header bar with a Back
 * button, the content, and a footer bar.
 */
public class EbayDealsWrapperActivity extends Activity implements View.OnClickListener {

	private View header;
	private View footer;

	@Override
	public void setContentView(int layoutResID) {
		// Every subclass's setContentView(int) lands here: the shared frame becomes the real
		// content view and the requested layout is inflated into its content area, so ids from
		// both resolve through findViewById.
		super.setContentView(R.layout.activity_wrapper);
		header = findViewById(R.id.wrapper_header);
		footer = findViewById(R.id.wrapper_footer);
		findViewById(R.id.wrapper_back_button).setOnClickListener(this);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.wrapper_content));
	}

	/**
	 * Hiding the Back button hides the whole header bar. This only works after setContentView,
	 * since header is null before it.
	 */
	public void setBackButtonVisible(boolean visible) {
		header.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setFooterVisible(boolean visible) {
		footer.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.wrapper_back_button) {
			finish();
		}
	}
}
