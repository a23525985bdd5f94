/*
 * Preference keys; Prefs stores each under its name lowercased, e.g. remember_postcode.
 */
package com.misavio.android.ebaydeals.util2;

public enum PrefKey {
    WATCHLIST,
    POSTCODE,
    DISTANCE,
    CATEGORY,
    MINPRICE,
    MAXPRICE,
    SORTBY,
    KEYWORDS,
    REMEMBER_POSTCODE,
    NOTIFICATION,
    RESULTCOUNT,
    SHOW_IMAGES,
    LOCALE
}
