/*
 * Button that, when built from XML attributes, gets the app's bold typeface and the
 * selector_button background; the plain-context constructor applies neither.
 */
package com.misavio.android.ebaydeals.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.R;

public class EBDButton extends Button {

	public EBDButton(Context context) {
		super(context);
	}

	public EBDButton(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		applyFont();
	}

	public EBDButton(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		applyFont();
	}

	/**
	 * Apply app-specific font to custom view
	 */
	private void applyFont() {
		// The typeface is read from a static field of EbayDealsApplication at construction time.
		setTypeface(EbayDealsApplication.boldTypeface);
		setBackgroundResource(R.drawable.selector_button);
	}
}
