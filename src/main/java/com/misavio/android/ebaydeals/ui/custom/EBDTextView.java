/*
 * TextView that picks between the app's bold and regular typefaces. From XML, the first attribute
 * of FontAttrs.textViewAttrs selects bold when it reads "calibriBold", and a missing or other
 * value or a read failure gives regular. Built in code, it is always regular.
 */
package com.misavio.android.ebaydeals.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.FontAttrs;

public class EBDTextView extends TextView {

	public EBDTextView(Context context) {
		super(context);
		setTypeface(EbayDealsApplication.regularTypeface);
	}

	public EBDTextView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		applyFont(context, attributeSet);
	}

	public EBDTextView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		applyFont(context, attributeSet);
	}

	/**
	 * Apply app-specific font to custom view
	 */
	private void applyFont(Context context, AttributeSet attributeSet) {
		TypedArray array = context.obtainStyledAttributes(attributeSet, FontAttrs.textViewAttrs);
		try {
			String fontCode = array.getString(0);
			if (fontCode != null && fontCode.equals("calibriBold")) {
				setTypeface(EbayDealsApplication.boldTypeface);
			}
			else {
				setTypeface(EbayDealsApplication.regularTypeface);
			}
		}
		catch (Exception e) {
			setTypeface(EbayDealsApplication.regularTypeface);
		}
		// Recycling after the try/catch returns the TypedArray on both the normal and the failure
		// path.
		array.recycle();
	}
}
