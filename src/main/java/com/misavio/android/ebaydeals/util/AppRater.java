package com.misavio.android.ebaydeals.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Decides when to ask the user to rate the app, keeping its counters in the "prefs_apprater"
 * preferences file.
 */
public final class AppRater {
	/**
	 * Static, so it lasts for the process rather than for one activity; it holds at most one check
	 * per process until reset() is called.
	 */
	private static boolean asked = false;

	/**
	 * Reset the rater so that it may check again whether to prompt.
	 * 
	 */
	public static void reset() {
		asked = false;
	}

	/**
	 * Call this to prompt the user to rate the app if it's due. The user will
	 * be prompted depending on the number of launches and elapsed time.
	 * 
	 * 
	 */
	public static void promptIfDue(Context context) {
		try {
			final SharedPreferences prefs = context.getSharedPreferences("prefs_apprater", Context.MODE_PRIVATE);
			final SharedPreferences.Editor editor = prefs.edit();
			final long now = System.currentTimeMillis();
			final boolean promptedNoThanks = prefs.getBoolean("pref_dontshowagain", false);

			/*
			 * Only perform this once per launch and only if the user hasn't
			 * said no.
			 */
			if (asked || promptedNoThanks) {
				return;
			}
			// Set before any counting, so a second call in the same process neither counts a
			// launch again nor shows a second dialog.
			asked = true;

			// Increment launch counter and store
			long launch_count = prefs.getLong("pref_launchcount", 0);
			launch_count++;
			editor.putLong("pref_launchcount", launch_count);

			// Get date of first launch
			long date_firstLaunch = prefs.getLong("pref_firstlaunch", 0);
			// Zero means no first launch has been stored, so the current time becomes the first
			// launch.
			if (date_firstLaunch == 0) {
				date_firstLaunch = now;
				editor.putLong("pref_firstlaunch", date_firstLaunch);
			}

			// Commit before the dialog appears, so the count survives even if the dialog is never
			// answered.
			editor.commit();

			// Wait at least 7 launches and 3 days (259,200,000 ms)
			if (launch_count >= 7 && now >= date_firstLaunch + 259200000) {
				showRatingDialog(context, editor);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The editor is passed to the listeners so that a final answer writes "pref_dontshowagain" to
	 * the same preferences file.
	 */
	private static void showRatingDialog(Context context, SharedPreferences.Editor editor) {
		// Get app package details
		String app_pname = "";
		String app_title = "";
		try {
			final PackageManager packageManager = context.getPackageManager();
			final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			app_pname = packageInfo.packageName;
			// If the lookup fails, the name and title stay empty, so the dialog still shows but
			// has a blank name and a bare market link.
			app_title = context.getResources().getString(packageInfo.applicationInfo.labelRes);
		} catch (Exception e) {
		}

		final String view_pname = "market://details?id=" + app_pname;

		// Now create the prompt dialog
		try {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("Please take a moment to rate " + app_title + " in Google Play. Thanks for your support!");

			// "Ok" button
			builder.setPositiveButton("Ok", new AppRaterOkListener(editor, view_pname, context));

			// "Remind me later" button
			builder.setNeutralButton("Remind me later", new AppRaterLaterListener());

			// "No, thanks" button
			builder.setNegativeButton("No, thanks", new AppRaterNoThanksListener(editor));

			// Create the dialog
			final AlertDialog alert = builder.create();

			// Show the prompt
			alert.show();
		} catch (Exception e) {
		}
	}
}
