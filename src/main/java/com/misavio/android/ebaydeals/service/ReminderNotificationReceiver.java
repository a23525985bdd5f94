/*
 * Posts a reminder notification when a broadcast with the reminder action arrives. The item id and
 * title are read from the broadcast's extras and passed on to HomeActivity through the
 * notification's tap intent. Broadcasts with any other action do nothing, and any exception is
 * only logged.
 */
package com.misavio.android.ebaydeals.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.ui.HomeActivity;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.util.ClassNameLogger;

public class ReminderNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ClassNameLogger.logClassName(this);
        try {
            // A broadcast with no action makes getAction return null, so equals throws and the
            // catch below ends the call without a notification.
            if (intent.getAction().equals(AppConstants.REMINDER_ACTION)) {
                Bundle bundle = intent.getExtras();
                // getLong gives 0 when the "id" extra is missing, and getString gives null for a
                // missing title, which then shows as "null" in the text.
                long id = bundle.getLong("id");
                String title = bundle.getString("title");
                ClassNameLogger.logClassName(this);

                String notificationTitle = context.getResources().getString(R.string.notification_title);
                String notificationSubject = context.getResources().getString(R.string.notification_subject);

                Intent notificationIntent = new Intent(context, HomeActivity.class);
                notificationIntent.setAction(AppConstants.REMINDER_ACTION);
                notificationIntent.putExtra("id", id);
                notificationIntent.putExtra("title", title);
                // The request code comes from the item id, so each item's notification keeps its
                // own id and title.
                PendingIntent contentIntent = PendingIntent.getActivity(context, Watchlist.toRequestCode(id), notificationIntent, 0);

                Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon).setTicker(notificationTitle)
                        .setWhen(System.currentTimeMillis()).setContentTitle(notificationTitle)
                        .setContentText(title + " " + notificationSubject).setContentIntent(contentIntent).build();
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id matches the request code, so a new reminder for the same
                // item replaces the one already shown instead of adding another.
                nm.notify(Watchlist.toRequestCode(id), notification);
            }
        } catch (Exception e) {
            // Null extras or a failed resource lookup end here, and nothing is shown.
            ClassNameLogger.logClassTag(this);
        }
    }

}
