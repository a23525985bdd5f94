/*
 * Static wrapper over one private SharedPreferences file, keyed by PrefKey names lowercased with a
 * fixed UK locale. The preferences and editor are cached and created lazily by init(), which every
 * getter and setter calls first. clear() drops the cache so the next call reopens them, and each
 * setter commits at once.
 */
package com.misavio.android.ebaydeals.util2;

import static com.misavio.android.ebaydeals.util.AppConstants.LOCALE_UK;

import android.content.Context;
import android.content.SharedPreferences;

import com.misavio.android.ebaydeals.EbayDealsApplication;

import java.io.File;

public final class Prefs {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    public static int getInt(PrefKey key, int defValue) {
        init(EbayDealsApplication.context);
        // Lowercasing with a fixed locale keeps keys identical on devices whose default locale
        // changes case mapping, such as the Turkish dotted I.
        return prefs.getInt(key.name().toLowerCase(LOCALE_UK), defValue);
    }

    public static String getString(PrefKey key, String defValue) {
        init(EbayDealsApplication.context);
        return prefs.getString(key.name().toLowerCase(LOCALE_UK), defValue);
    }

    public static void clear() {
        try {
            prefs = null;
            editor = null;
        } catch (Exception e) {
        }
    }

    public static void init(Context context) {
        if (prefs == null || editor == null) {
            // A null context falls back to the application context, which must already be set.
            if (context == null) {
                context = EbayDealsApplication.context;
            }
            prefs = context.getSharedPreferences("mseebaydeals_prefs", Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
    }

    public static void setBoolean(PrefKey key, boolean value) {
        init(EbayDealsApplication.context);
        editor.putBoolean(key.name().toLowerCase(LOCALE_UK), value);
        editor.commit();
    }

    public static boolean getBoolean(PrefKey key) {
        init(EbayDealsApplication.context);
        // An unset boolean reads as true.
        return prefs.getBoolean(key.name().toLowerCase(LOCALE_UK), true);
    }

    public static String getStringOrEmpty(PrefKey key) {
        init(EbayDealsApplication.context);
        return prefs.getString(key.name().toLowerCase(LOCALE_UK), "");
    }

    public static void setInt(PrefKey key, int value) {
        init(EbayDealsApplication.context);
        editor.putInt(key.name().toLowerCase(LOCALE_UK), value);
        editor.commit();
    }

    public static void setString(PrefKey key, String value) {
        init(EbayDealsApplication.context);
        editor.putString(key.name().toLowerCase(LOCALE_UK), value);
        editor.commit();
    }

    public static boolean hasPrefsFile(Context context) {
        boolean exists = false;
        try {
            // Looks for the XML file SharedPreferences writes in the shared_prefs folder beside
            // the files directory; any exception, such as from a null context, yields false.
            exists = new File(context.getFilesDir().getPath() + "/../shared_prefs/mseebaydeals_prefs.xml").exists();
        } catch (Exception e) {
        }
        return exists;
    }
}
