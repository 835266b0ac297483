/*
 * Launches MainActivity the way the phone's launcher does and checks its starting screen, the
 * limit buttons and the options menu, and exposes the launch, startApp, text and type helpers that
 * DrivingTest and SettingsTest reuse. Every test starts from the default preferences, except
 * cityAndHighway, which changes two of them with DrivingTest.prefs, and
 * settingsItemOpensPrefActivity, which opens the settings screen and reads the defaults it stores.
 * The screen is driven through clicks on the buttons and text typed into the limit field, and the
 * result is read from the limit label tv4.
 */
package com.gmail.domnikoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Starts the manifest's launcher activity, as the phone's launcher does. */
	static ActivityController<MainActivity> startApp() {
		Context context = RuntimeEnvironment.getApplication();
		// Builds the intent from the package's launcher entry, so the activity receives the same
		// action and category as a real start.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	static MainActivity launch() {
		return startApp().get();
	}

	@Test
	public void start() {
		MainActivity activity = launch();
		// With default preferences the city button uses the city_background drawable.
		assertEquals(R.drawable.city_background, shadowOf(activity.findViewById(R.id.button3).getBackground()).getCreatedFromResId());
		assertEquals("Speed limit: 110", text(activity, R.id.tv4));
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification posted at start has id 1.
		Notification notif = shadowOf(nm).getNotification(1);
		assertEquals("SpeedControl", shadowOf(notif).getContentTitle());
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// The activity itself is the first GPS location listener.
		assertEquals(activity, shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).get(0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, String limit) {
		((EditText) activity.findViewById(R.id.et1)).setText(limit);
	}

	@Test
	public void setLimit() {
		MainActivity activity = launch();
		type(activity, "75");
		activity.findViewById(R.id.button1).performClick();
		assertEquals("Speed limit: 75", text(activity, R.id.tv4));
		type(activity, "");
		activity.findViewById(R.id.button1).performClick();
		// An empty field sets the limit to zero rather than keeping the old value.
		assertEquals("Speed limit: 0", text(activity, R.id.tv4));
	}

	@Test
	public void cityAndHighway() {
		ActivityController<MainActivity> controller = startApp();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.button3).performClick();
		assertEquals("Speed limit: 60", text(activity, R.id.tv4));
		activity.findViewById(R.id.button4).performClick();
		assertEquals("Speed limit: 110", text(activity, R.id.tv4));
		// the City and Trace settings take effect when the activity resumes
		DrivingTest.prefs("City", "50");
		DrivingTest.prefs("Trace", "90");
		// Pausing and resuming is enough to apply the new City and Trace values without recreating
		// the activity.
		controller.pause().resume();
		activity.findViewById(R.id.button3).performClick();
		assertEquals("Speed limit: 50", text(activity, R.id.tv4));
		activity.findViewById(R.id.button4).performClick();
		assertEquals("Speed limit: 90", text(activity, R.id.tv4));
	}

	@Test
	public void minusAndPlusStepToMultiplesOfFive() {
		MainActivity activity = launch();
		// Each row is the typed value, the result of minus and the result of plus: 62 snaps to 60
		// or 65, while 60, already a multiple of five, moves a full step to 55 or 65.
		String[][] steps = { { "62", "60", "65" }, { "60", "55", "65" } };
		for (String[] step : steps) {
			// The value is typed again before each button, so plus starts from the same input and
			// not from the result of minus.
			type(activity, step[0]);
			activity.findViewById(R.id.button_minus).performClick();
			assertEquals("Speed limit: " + step[1], text(activity, R.id.tv4));
			type(activity, step[0]);
			activity.findViewById(R.id.button_plus).performClick();
			assertEquals("Speed limit: " + step[2], text(activity, R.id.tv4));
		}
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsItemOpensPrefActivity() {
		MainActivity activity = launch();
		// Selects options menu item id 1 as the user would, which should start PrefActivity.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, 1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(PrefActivity.class.getName(), started.getComponent().getClassName());
		// Building PrefActivity from the started intent is what stores the preference defaults
		// read below.
		PrefActivity prefs = Robolectric.buildActivity(PrefActivity.class, started).setup().get();
		String[] keys = { "list", "list2", "City", "Trace", "list_skin", "list_Logs", "Screen_on", "Screen_Alarm", "Vibro_on" };
		for (String key : keys) {
			assertNotNull(key, prefs.findPreference(key));
		}
		// the defaults that PrefActivity saves are the ones MainActivity assumes
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(prefs);
		assertEquals("2", saved.getString("list", null));
		assertEquals("1", saved.getString("list2", null));
		assertEquals("60", saved.getString("City", null));
		assertEquals("110", saved.getString("Trace", null));
		assertEquals("2", saved.getString("list_skin", null));
		assertEquals("1", saved.getString("list_Logs", null));
		// The default of true passed here shows that false is the stored value and not the
		// fallback.
		assertEquals(false, saved.getBoolean("Vibro_on", true));
	}
}
