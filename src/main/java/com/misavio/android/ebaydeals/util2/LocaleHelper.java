/*
 * Switches the app to one of exactly two locales, US or UK, from a locale string. It then pushes
 * the choice into the JVM default, the resource configuration and the application's static locale,
 * time zone and currency symbol fields.
 */
package com.misavio.android.ebaydeals.util2;

import android.content.res.Configuration;

import com.misavio.android.ebaydeals.EbayDealsApplication;

import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocaleHelper {
    public static void setLocale(String localeString) {
        Locale locale = Locale.getDefault();
        if (!(localeString == null || localeString.equals(""))) {
            // find() takes the first two-character pair joined by an underscore anywhere in the
            // string, so "en_US_POSIX" yields language en and country US; with no such pair the
            // device default is kept.
            Matcher m = Pattern.compile("(\\w{2})_(\\w{2})").matcher(localeString);
            if (m.find()) {
                locale = new Locale(m.group(1), m.group(2));
            }
        }
        // Locale.US is chosen whenever the locale's text contains US, as en_US does; fr_FR, or no
        // match on a non-US device, ends as Locale.UK.
        if (locale.toString().contains("US")) {
            locale = Locale.US;
        } else {
            locale = Locale.UK;
        }
        Locale.setDefault(locale);
        Configuration config = EbayDealsApplication.resources.getConfiguration();
        config.locale = locale;
        EbayDealsApplication.resources.updateConfiguration(config, EbayDealsApplication.resources.getDisplayMetrics());
        EbayDealsApplication.locale = locale;
        EbayDealsApplication.timeZone = TimeZone.getDefault();
        EbayDealsApplication.currencySymbol = Currency.getInstance(locale).getSymbol();
    }
}
