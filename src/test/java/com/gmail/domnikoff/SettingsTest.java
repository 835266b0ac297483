/*
 * Checks that the language, speed unit, skin and keep-screen-on preferences change what
 * MainActivity shows and how its window behaves. Each test sets preferences with DrivingTest.prefs
 * before launching, and changes made later take effect after a pause and resume.
 */
package com.gmail.domnikoff;

import static com.gmail.domnikoff.DrivingTest.fix;
import static com.gmail.domnikoff.DrivingTest.prefs;
import static com.gmail.domnikoff.MainScreenTest.launch;
import static com.gmail.domnikoff.MainScreenTest.startApp;
import static com.gmail.domnikoff.MainScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.WindowManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The order of these views must match the order of the expected strings given to assertTexts.
	 */
	static final int[] TEXTS = { R.id.tv2, R.id.tv3, R.id.button1, R.id.button3, R.id.button4 };

	/**
	 * expected must have at least as many strings as TEXTS, or the loop fails with an index error.
	 */
	static void assertTexts(MainActivity activity, String... expected) {
		for (int i = 0; i < TEXTS.length; i++) {
			assertEquals(expected[i], text(activity, TEXTS[i]));
		}
	}

	@Test
	public void language() {
		// A list value of 1 selects the Russian texts.
		prefs("list", "1");
		ActivityController<MainActivity> controller = startApp();
		MainActivity activity = controller.get();
		assertTexts(activity, "Скорость", "Ожидание GPS", "Установить лимит", "Город", "Трасса");
		assertEquals("Лимит скорости: 110", text(activity, R.id.tv4));
		assertEquals("Настройки", shadowOf(activity).getOptionsMenu().findItem(1).getTitle().toString());
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.setLocale(Locale.FRENCH);
		// Switching the system locale to French does not recreate the activity.
		controller.configurationChange(config);
		assertSame(activity, controller.get());
		// The app's strings stay Russian under the French system locale, so the language
		// preference overrides the system one.
		assertEquals("Город", activity.getString(R.string.name_City));
		prefs("list", "2");
		// A list value of 2 switches the texts to English after resume.
		controller.pause().resume();
		assertTexts(activity, "Speed", "Waiting for GPS", "Set limit", "City", "Highway");
		assertEquals("Speed limit: 110", text(activity, R.id.tv4));
	}

	@Test
	public void units() {
		prefs("list2", "2");
		MainActivity activity = launch();
		fix(36, 0);
		// With miles: 36 km/h / 1.609 = 22.4, shown as 22 mph.
		assertEquals("22 mph", text(activity, R.id.tv2));
	}

	@Test
	public void plainSkin() {
		prefs("list_skin", "1");
		MainActivity activity = launch();
		// A skin value of 1 gives the city button a background other than city_background.
		assertNotEquals(R.drawable.city_background, shadowOf(activity.findViewById(R.id.button3).getBackground()).getCreatedFromResId());
	}

	@Test
	public void keepScreenOn() {
		prefs("Screen_on", true);
		ActivityController<MainActivity> controller = startApp();
		int keep = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(keep, controller.get().getWindow().getAttributes().flags & keep);
		prefs("Screen_on", false);
		controller.pause().resume();
		// Turning the setting off and resuming clears the keep-screen-on flag again.
		assertEquals(0, controller.get().getWindow().getAttributes().flags & keep);
	}
}
