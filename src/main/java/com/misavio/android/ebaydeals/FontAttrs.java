package com.misavio.android.ebaydeals;

/**
 * Attributes read by EBDTextView; index 0 is its font code.
 */
public final class FontAttrs {

	/**
	 * This is the same generated array, so its index order follows the styleable's declaration.
	 */
	public static final int[] textViewAttrs = R.styleable.EBDTextView;
}
