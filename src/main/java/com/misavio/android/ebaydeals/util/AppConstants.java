package com.misavio.android.ebaydeals.util;

import com.misavio.android.ebaydeals.EbayDealsApplication;

import java.util.Locale;

public final class AppConstants {

	/**
	 * Read when the class is first loaded, so context must already be set by then.
	 */
	public static final String PACKAGE_NAME = EbayDealsApplication.context.getPackageName();
	
	/**
	 * Intent actions carry the package prefix so they do not clash with other apps.
	 */
	public static final String QUERY_ACTION = PACKAGE_NAME + ".QUERY";
	public static final String RESULT_ACTION = PACKAGE_NAME + ".RESULT";
	public static final String REMINDER_ACTION = PACKAGE_NAME + ".REMINDER";
	
	public static final Locale LOCALE_UK = Locale.UK;
	
}
