/*
 * Applies a locale clicked in showLocaleChooser; which is the clicked position, used as an index
 * into the codes that parallel the shown names.
 */
package com.misavio.android.ebaydeals.util;

import android.content.DialogInterface;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.util2.LocaleHelper;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;

final class LocaleChoiceListener implements DialogInterface.OnClickListener {
	final String[] codeArray;

	LocaleChoiceListener(final String[] codeArray) {
		this.codeArray = codeArray;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		final String chosenLocale = codeArray[which];
		final String currentLocale = EbayDealsApplication.locale.toString();
		// Only a code that differs from the current locale's string is applied and saved, so
		// clicking the current one does nothing.
		if (chosenLocale.equals(currentLocale) == false) {
			LocaleHelper.setLocale(chosenLocale);
			Prefs.setString(PrefKey.LOCALE, chosenLocale);
		}
	}
}
