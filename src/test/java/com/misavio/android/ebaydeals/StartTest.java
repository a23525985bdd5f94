/*
 * Checks the launch path: the launcher intent opens the splash, which after 3 seconds starts home
 * and finishes, and each of home's five icons starts its own screen.
 */
package com.misavio.android.ebaydeals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.misavio.android.ebaydeals.ui.AboutActivity;
import com.misavio.android.ebaydeals.ui.HomeActivity;
import com.misavio.android.ebaydeals.ui.SearchActivity;
import com.misavio.android.ebaydeals.ui.SettingsActivity;
import com.misavio.android.ebaydeals.ui.SplashActivity;
import com.misavio.android.ebaydeals.ui.TipsActivity;
import com.misavio.android.ebaydeals.ui.WatchlistActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void end() {
		App.end();
	}

	@Test
	public void launcherGoesThroughSplashToHomeWhoseIconsOpenEachScreen() {
		Activity splash = App.launch();
		assertTrue(splash instanceof SplashActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity home = App.next(splash);
		assertTrue(home instanceof HomeActivity);
		assertTrue(splash.isFinishing());

		// icons and screens are paired by index. Each click's started intent is started through
		// App.next, so an icon opening the wrong screen fails the class comparison.
		int[] icons = {R.id.icon_search_layout, R.id.icon_watch_layout, R.id.icon_tips_layout,
				R.id.icon_settings_layout, R.id.icon_about_layout};
		Class<?>[] screens = {SearchActivity.class, WatchlistActivity.class, TipsActivity.class,
				SettingsActivity.class, AboutActivity.class};
		for (int i = 0; i < icons.length; i++) {
			home.findViewById(icons[i]).performClick();
			assertEquals(screens[i], App.next(home).getClass());
		}
	}
}
