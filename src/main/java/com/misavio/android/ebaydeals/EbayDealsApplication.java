package com.misavio.android.ebaydeals;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import com.misavio.android.ebaydeals.util2.LocaleHelper;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds the process-wide values the screens read: context, resources, the chosen country's
 * locale, time zone and currency symbol, the GPS postcode, the typefaces and the image folder.
 */
public class EbayDealsApplication extends Application {

	public static Context context;
	public static Resources resources;
	public static Locale locale;
	public static TimeZone timeZone;
	public static String currencySymbol;
	public static String gpsPostcode;
	public static Typeface regularTypeface;
	public static Typeface boldTypeface;
	/**
	 * One folder for every thumbnail and large image, named by item id.
	 */
	public static File imageCacheDir;

	@Override
	public void onCreate() {
		super.onCreate();
		// The application context outlives every activity, so holding it in a static field keeps
		// no screen alive.
		context = getApplicationContext();
		resources = getResources();
		// Applies the saved country; with none saved, the default locale decides.
		LocaleHelper.setLocale(Prefs.getStringOrEmpty(PrefKey.LOCALE));
		regularTypeface = Typeface.DEFAULT;
		boldTypeface = Typeface.DEFAULT_BOLD;
		// The system may delete files in the cache folder when storage runs low, so readers must
		// cope with a missing image.
		imageCacheDir = getCacheDir();
	}
}
