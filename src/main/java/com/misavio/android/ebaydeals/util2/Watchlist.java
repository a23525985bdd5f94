/*
 * Keeps watched item ids as one comma-separated string in preferences, plus an in-memory list of
 * loaded items guarded by a stale flag. Adding, removing or clearing ids marks the list stale, and
 * setItems replaces it and clears the flag. Reminders are alarms that broadcast to
 * ReminderNotificationReceiver; scheduling and cancelling both build the PendingIntent with the
 * same action, receiver and request code derived from the id, which lets a cancel match its alarm.
 * addItem, removeItem, scheduleReminder and clearAll return a string resource id naming the
 * outcome.
 */
package com.misavio.android.ebaydeals.util2;

import static com.misavio.android.ebaydeals.util.AppConstants.LOCALE_UK;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.misavio.android.ebaydeals.EbayDealsApplication;
import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.model.DealItem;
import com.misavio.android.ebaydeals.service.ReminderNotificationReceiver;

import java.util.ArrayList;

public final class Watchlist {
    /**
     * Starts true so the first reader loads items; setItems is the only place that clears it.
     */
    private static boolean stale;
    private static ArrayList items;
    /**
     * Size of the last list given to setItems, or 0 after clearAll; it does not follow the stored
     * ids.
     */
    private static int count;

    static {
        stale = true;
        items = new ArrayList();
    }

    public static int addItem(long id) {
        String watchlist = Prefs.getStringOrEmpty(PrefKey.WATCHLIST);
        String newId = Long.toString(id);
        if (watchlist.contains(newId)) {
            return R.string.watchlist_item_exists;
        }
        if (watchlist.length() > 0) {
            // Ids are appended: "42" plus 7 gives "42,7".
            watchlist = watchlist + "," + newId;
        } else {
            watchlist = newId;
        }
        Prefs.setString(PrefKey.WATCHLIST, watchlist);
        stale = true;
        return R.string.watchlist_item_added;
    }

    public static int removeItem(long id, String title) {
        String watchlist = Prefs.getStringOrEmpty(PrefKey.WATCHLIST);
        String oldId = Long.toString(id);
        if (!watchlist.contains(oldId)) {
            return R.string.watchlist_item_missing;
        }
        // The three replacements cover first or middle, last and sole positions: removing 7 from
        // "42,7,9" gives "42,9", from "42,7" gives "42", and from "7" gives an empty string.
        Prefs.setString(PrefKey.WATCHLIST, watchlist.replace(oldId + ",", "").replace("," + oldId, "").replace(oldId, ""));
        stale = true;
        cancelReminder(id, title);
        return R.string.watchlist_item_removed;
    }

    public static int scheduleReminder(EbayDealsWrapperActivity context, DealItem item) {
        try {
            // Minutes before the listing ends; the default is 1200, and 0 or less means no
            // reminder.
            long mins = Prefs.getInt(PrefKey.NOTIFICATION, 1200);
            if (mins > 0) {
                // endTime is in seconds, so the setting is taken off in seconds before converting
                // to milliseconds.
                long end = (item.endTime - mins * 60) * 1000L;
                long now = System.currentTimeMillis();
                // Example: endTime 1,000,000 s with 60 minutes gives an alarm at 996,400,000 ms; a
                // time already reached returns the added-soon message instead.
                if (end - now <= 0) {
                    return R.string.watchlist_added_soon;
                }
                PendingIntent pendingIntent = createPendingIntent(item.id, item.title);
                ((AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, end, pendingIntent);
                return R.string.watchlist_added;
            }
        } catch (Exception e) {
        }
        // Reached when reminders are off or any step throws.
        return R.string.watchlist_no_notification;
    }

    public static String getIds() {
        return Prefs.getStringOrEmpty(PrefKey.WATCHLIST);
    }

    public static void setItems(ArrayList newItems) {
        ensureItems();
        items = newItems;
        count = items.size();
        stale = false;
    }

    public static boolean containsItem(String id) {
        return Prefs.getStringOrEmpty(PrefKey.WATCHLIST).contains(id);
    }

    /**
     * Folds the id into an int, so ids that differ by less than 2^32 get different request codes.
     */
    public static int toRequestCode(long id) {
        return Long.valueOf(id).hashCode();
    }

    public static void cancelReminder(long id, String title) {
        // Cancels the notification whose id is toRequestCode(id), then the pending alarm.
        try {
            ((NotificationManager) EbayDealsApplication.context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(toRequestCode(id));
            // PendingIntent matching ignores extras, so the title need not equal the one used when
            // scheduling.
            PendingIntent pendingIntent = createPendingIntent(id, title);
            ((AlarmManager) EbayDealsApplication.context.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
        } catch (Exception e) {
        }
    }

    public static boolean isStale() {
        return stale;
    }

    private static PendingIntent createPendingIntent(long id, String title) {
        Intent intent = new Intent(EbayDealsApplication.context, ReminderNotificationReceiver.class);
        intent.setAction(AppConstants.REMINDER_ACTION);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        // FLAG_ONE_SHOT lets the intent be sent only once.
        return PendingIntent.getBroadcast(EbayDealsApplication.context, toRequestCode(id), intent, PendingIntent.FLAG_ONE_SHOT);
    }

    public static void markStale() {
        stale = true;
    }

    public static ArrayList getItems() {
        ensureItems();
        return items;
    }

    public static int getItemCount() {
        return count;
    }

    public static int countStoredItems() {
        String list = Prefs.getStringOrEmpty(PrefKey.WATCHLIST);
        if (list == null || list.equals("")) {
            return 0;
        }
        // "42,7" splits into 2 ids.
        return list.split(",").length;
    }

    public static int clearAll() {
        ensureItems();
        items.clear();
        count = 0;
        stale = true;
        Prefs.setString(PrefKey.WATCHLIST, "");
        return R.string.watchlist_cleared;
    }

    public static String getNotificationName() {
        String notificationName = "";
        try {
            String[] names = EbayDealsApplication.resources.getStringArray(R.array.notification_name);
            int[] values = EbayDealsApplication.resources.getIntArray(R.array.notification_value);
            int saved = Prefs.getInt(PrefKey.NOTIFICATION, 1200);
            for (int i = 0; i < values.length; i++) {
                // The two resource arrays are read as parallel: the name at the index whose value
                // equals the saved minutes is returned, and no match gives an empty string.
                if (values[i] == saved) {
                    return names[i].toUpperCase(LOCALE_UK);
                }
            }
            return notificationName;
        } catch (Exception e) {
            return notificationName;
        }
    }

    private static void ensureItems() {
        // Recreates an empty list when the field is null, as it is after setItems received null.
        if (items == null) {
            items = new ArrayList();
        }
    }
}
