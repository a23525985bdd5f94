/*
 * Builds the app's dialogs, each wired to a listener class in this package that carries its button
 * actions. The GPS, country and delete prompts are yes/no alerts that cannot be cancelled. The
 * locale chooser is a single-choice list, and the highlighted dialog uses a custom layout. Texts
 * and arrays come from the static EbayDealsApplication.resources, so that must be set before any
 * call.
 */
package com.misavio.android.ebaydeals.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Window;
import android.widget.Button;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.util2.LocaleHelper;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.ui.HomeActivity;
import com.misavio.android.ebaydeals.ui.SettingsActivity;
import com.misavio.android.ebaydeals.ui.WatchlistActivity;
import com.misavio.android.ebaydeals.ui.custom.EBDTextView;

import java.util.Locale;

public final class DialogHelper {

	/**
	 * Yes opens the location settings through OpenLocationSettingsListener; No only dismisses.
	 */
	public static void showNoGpsWarning(final EbayDealsWrapperActivity activity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.dialog_search_no_gps_warning)
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.yes),
						new OpenLocationSettingsListener(activity))
				.setNegativeButton(activity.getString(R.string.no),
						new NoGpsCancelListener());
		builder.create().show();
	}

	public static void showHighlightedDialog(
			final EbayDealsWrapperActivity activity, int resId,
			final String highlightTxt) {
		String message = EbayDealsApplication.resources.getString(resId);
		SpannableString messageSpannableString = new SpannableString(message);
		// With a null highlight the resource text is shown unchanged, including any ####time####
		// placeholder.
		if (highlightTxt != null) {
			try {
				message = message.replace("####time####", highlightTxt);
				messageSpannableString = new SpannableString(message);
				// Example: "Ends in ####time####" with "2h" becomes "Ends in 2h"; start is 8 and
				// end is 10, so only "2h" is styled. indexOf takes the first match, which may be
				// earlier text equal to highlightTxt.
				int start = message.indexOf(highlightTxt);
				int end = start + highlightTxt.length();
				messageSpannableString.setSpan(new StyleSpan(
						android.graphics.Typeface.BOLD), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				messageSpannableString.setSpan(new ForegroundColorSpan(
						EbayDealsApplication.resources.getColor(R.color.mse_red)),
						start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				// If highlightTxt is absent, start is -1 and setSpan throws; the replaced text is
				// then shown without styling.
				messageSpannableString = new SpannableString(message);
			}
		}
		final Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_watchlist);
		dialog.setCancelable(true);

		// The layout must hold an EBDTextView watchlist_text and a Button ok_button, or these
		// lines throw.
		final EBDTextView text = (EBDTextView) dialog
				.findViewById(R.id.watchlist_text);
		text.setText(messageSpannableString);

		final Button button = (Button) dialog.findViewById(R.id.ok_button);
		button.setOnClickListener(new DialogDismissListener(dialog));

		dialog.show();
	}

	public static void showLocaleChooser(final HomeActivity activity) {
		// Default locale strings look like "en_GB", so locale_value entries must use that form;
		// with no match, index 0 is chosen.
		final String currentLocaleLanguage = Locale.getDefault().toString();
		final String[] codeArray = EbayDealsApplication.resources.getStringArray(R.array.locale_value);
		int currentLocaleIndex = 0;

		for (int i = 0; i < codeArray.length; i++) {
			if(codeArray[i].equals(currentLocaleLanguage)){
				currentLocaleIndex = i;
				break;
			}
		}
		
		// The matched or first code is applied and saved before the user picks anything, so
		// opening the chooser alone can change the stored locale.
		final String chosenLocale = codeArray[currentLocaleIndex];
		LocaleHelper.setLocale(chosenLocale);
		Prefs.setString(PrefKey.LOCALE, chosenLocale);

		// locale_name must stay parallel to locale_value, because LocaleChoiceListener maps the
		// clicked position back through codeArray.
		final String[] localeArray = EbayDealsApplication.resources.getStringArray(R.array.locale_name);

		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// A click applies the choice at once; OK only closes the dialog.
		builder.setTitle(R.string.dialog_country_choose)
				.setCancelable(true)
				.setSingleChoiceItems(localeArray, currentLocaleIndex,
						new LocaleChoiceListener(codeArray))
				.setPositiveButton(activity.getString(R.string.ok),
						new OkDismissListener());

		builder.create().show();
	}
	
	public static void showCountryConfirm(final SettingsActivity activity, final String country) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.dialog_settings_country_confirm)
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.yes),
						new SettingsConfirmListener(activity, country))
				.setNegativeButton(activity.getString(R.string.no),
						new SettingsCancelListener(activity));
		builder.create().show();
	}

	public static void showDeleteConfirm(final WatchlistActivity activity, final DealItem item) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.dialog_watchlist_delete_confirm)
				.setCancelable(false)
				.setPositiveButton(activity.getString(R.string.yes),
						new WatchlistDeleteListener(activity, item))
				.setNegativeButton(activity.getString(R.string.no),
						new WatchlistCancelListener());
		builder.create().show();
	}
}
