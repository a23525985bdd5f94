/*
 * Home screen of the app. Each of the five tiles opens its screen with startActivityForResult and
 * request code 5. A launch or new intent carrying the reminder action is forwarded to
 * WatchlistActivity. Otherwise onCreate makes sure a locale is saved and may show the rating
 * prompt. onDestroy resets the app-wide helpers: analytics, the watchlist, Prefs and the rater.
 */
package com.misavio.android.ebaydeals.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.misavio.android.ebaydeals.EbayDealsWrapperActivity;
import com.misavio.android.ebaydeals.R;
import com.misavio.android.ebaydeals.util2.PrefKey;
import com.misavio.android.ebaydeals.util2.Prefs;
import com.misavio.android.ebaydeals.util2.Watchlist;
import com.misavio.android.ebaydeals.util.AnalyticsTracker;
import com.misavio.android.ebaydeals.util.AppConstants;
import com.misavio.android.ebaydeals.util.AppRater;
import com.misavio.android.ebaydeals.util.ClassNameLogger;
import com.misavio.android.ebaydeals.util.DialogHelper;

public class HomeActivity extends EbayDealsWrapperActivity {
	
	/**
	 * True when the current intent was a reminder and was forwarded; onCreate then skips the
	 * locale check and the rating prompt.
	 */
	private boolean intentHandled;
	private View searchButton;
	private View watchlistButton;
	private View tipsButton;
	private View settingsButton;
	private View aboutButton;
	
	/** Handle item selection from reminder notifications. */
	private boolean handleWatchlistIntent(Intent intent) {
		
		try {
			// A null intent or null action falls through to false, so a normal launch shows the
			// home screen.
			if (intent != null && intent.getAction() != null && intent.getAction().equals(AppConstants.REMINDER_ACTION)) {
				
				Intent viewIntent = new Intent(HomeActivity.this, WatchlistActivity.class);
				viewIntent.setAction(AppConstants.REMINDER_ACTION);
				// If the reminder carries no extras, bundle is null and the exception is caught
				// before any activity starts, so false is returned.
				Bundle bundle = intent.getExtras();
				viewIntent.putExtra("id", bundle.getLong("id"));
				viewIntent.putExtra("title", bundle.getString("title"));
				startActivityForResult(viewIntent, 5);
				return true;
				
			}
			
		} catch (Exception ignored) {}
		
		return false;
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	@Override
	public void onClick(View v) {
		
		ClassNameLogger.logClassName(this);
		
		// The wrapper's click handling runs first for every view. Ids that match no tile below
		// cause nothing more here.
		super.onClick(v);
		
		int id = v.getId();
		ClassNameLogger.logClassName(this);
		
		if (id == R.id.icon_search_layout) {
			
			startActivityForResult(new Intent(this, SearchActivity.class), 5);
			
		} else if (id == R.id.icon_watch_layout) {
			
			startActivityForResult(new Intent(this, WatchlistActivity.class), 5);
			
		} else if (id == R.id.icon_tips_layout) {
			
			startActivityForResult(new Intent(this, TipsActivity.class), 5);
			
		} else if (id == R.id.icon_settings_layout) {
			
			startActivityForResult(new Intent(this, SettingsActivity.class), 5);
			
		} else if (id == R.id.icon_about_layout) {
			
			startActivityForResult(new Intent(this, AboutActivity.class), 5);
			
		}
		
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_home);
		
		setBackButtonVisible(false);
		setFooterVisible(true);
		
		searchButton = findViewById(R.id.icon_search_layout);
		searchButton.setOnClickListener(this);
		
		watchlistButton = findViewById(R.id.icon_watch_layout);
		watchlistButton.setOnClickListener(this);
		
		tipsButton = findViewById(R.id.icon_tips_layout);
		tipsButton.setOnClickListener(this);
		
		settingsButton = findViewById(R.id.icon_settings_layout);
		settingsButton.setOnClickListener(this);
		
		aboutButton = findViewById(R.id.icon_about_layout);
		aboutButton.setOnClickListener(this);
		
		// Determine which view to show
		intentHandled = handleWatchlistIntent(getIntent());
		
		if (!intentHandled) {
			
			// Check for saved locale
			String locale = Prefs.getStringOrEmpty(PrefKey.LOCALE);
			
			// Prefs returns an empty string when no locale is saved, so this branch only runs
			// until a locale has been stored.
			if (locale == null || locale.equals("")) {
				
				// Try to load default
				if (Prefs.hasPrefsFile(this)) {
					
					Prefs.setString(PrefKey.LOCALE, "en_GB");
					
				} else {
					
					DialogHelper.showLocaleChooser(this);
					
				}
				
			}
			
			// The rating prompt is only considered when the screen was not opened from a reminder.
			AppRater.promptIfDue(this);
			
		}
		
		AnalyticsTracker.sendLoadEvent(this, "Home Screen");
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Returning false means no options menu is shown.
		return false;
		
	}
	
	@Override
	public void onDestroy() {
		
		// Shared helpers are torn down before super.onDestroy(), so later screens start from a
		// stale watchlist and cleared Prefs.
		AnalyticsTracker.shutdown(this);
		
		Watchlist.markStale();
		Prefs.clear();
		AppRater.reset();
		
		super.onDestroy();
		
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		
		// When the activity is already running, a new reminder is forwarded here. The locale and
		// rating steps in onCreate do not run again.
		intentHandled = handleWatchlistIntent(intent);
		
	}
	
	@Override
	public void onPause() {
		
		super.onPause();
		
	}
	
	@Override
	public void onStart() {
		
		super.onStart();
		
	}
	
}
