/*
 * Drives MainActivity under Robolectric with simulated GPS fixes and preference values, then
 * checks what it shows, plays, vibrates, logs and saves. The fix and prefs helpers set up each
 * case, and the launch, startApp, text and type helpers come from MainScreenTest, with
 * MainScreenTest and SettingsTest using fix and prefs in turn. Preferences must be committed
 * before an activity starts, because the tests expect MainActivity to read them on start or
 * resume. SoundPool playbacks are counted through the activity's sp field, so a test reads the
 * count before and after the steps it checks.
 */
package com.gmail.domnikoff;

import static com.gmail.domnikoff.MainScreenTest.launch;
import static com.gmail.domnikoff.MainScreenTest.startApp;
import static com.gmail.domnikoff.MainScreenTest.text;
import static com.gmail.domnikoff.MainScreenTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ToggleButton;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrivingTest {

	/**
	 * Each logs case takes a new folder from this rule as the external storage directory, so the
	 * log files of one case never mix with the next.
	 */
	@Rule
	public TemporaryFolder sd = new TemporaryFolder();

	/** A GPS fix delivered through the LocationManager to the listeners that registered for it. */
	static void fix(float kmh, double altitude) {
		// Only the GPS provider is used, matching the provider under which the tests find
		// MainActivity registered.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// Location speed is in metres per second, so 36 km/h becomes 10 m/s.
		location.setSpeed(kmh / 3.6f);
		location.setAltitude(altitude);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(location);
		// Runs the callbacks posted to the main looper, so the activity has handled the fix before
		// the caller asserts on the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * All fixes are at altitude 0, so this suits speed checks only.
	 */
	static void fixes(int count, float kmh) {
		for (int i = 0; i < count; i++) {
			fix(kmh, 0);
		}
	}

	/**
	 * Only Boolean and String values are supported; any other type fails the String cast.
	 */
	static void prefs(String key, Object value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so a value set just before launch or resume is visible to
		// the activity.
		editor.commit();
	}

	static int plays(MainActivity activity, int sound) {
		// Counts every play of the raw sound resource recorded by the shadow of the activity's
		// SoundPool.
		return shadowOf(activity.sp).getResourcePlaybacks(sound).size();
	}

	@Test
	public void speed() {
		MainActivity activity = launch();
		fix(36, 0);
		assertEquals("36 km/h", text(activity, R.id.tv2));
		fix(1.6f, 0);
		// 1.6 km/h is expected to show as zero, not rounded up to 2.
		assertEquals("0 km/h", text(activity, R.id.tv2));
	}

	@Test
	public void overLimitAlarm() {
		prefs("Vibro_on", true);
		prefs("Screen_Alarm", true);
		MainActivity activity = launch();
		int before = plays(activity, R.raw.bells);
		fixes(2, 120);
		// The warning shows from the first fix over the default 110 km/h limit, but the bell waits
		// for the third such fix.
		assertEquals("Attention!!!", text(activity, R.id.tv3));
		assertEquals(before, plays(activity, R.raw.bells));
		fix(120, 0);
		assertEquals(before + 1, plays(activity, R.raw.bells));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(1000, shadowOf(vibrator).getMilliseconds());
		// Both flags are masked out, so other window flags do not affect the comparison.
		int wake = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(wake, activity.getWindow().getAttributes().flags & wake);
		fix(90, 0);
		// Dropping back under the limit replaces the warning with a single space.
		assertEquals(" ", text(activity, R.id.tv3));
	}

	@Test
	public void autoLimit() {
		MainActivity activity = launch();
		// Switches to the city limit of 60 first, so auto limit starts from the lower value.
		activity.findViewById(R.id.button3).performClick();
		int sounds = plays(activity, R.raw.auto_limit);
		activity.findViewById(R.id.Auto_limit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Auto limit is on"));
		// Turning auto limit on plays its sound once.
		assertEquals(sounds + 1, plays(activity, R.raw.auto_limit));
		// ten alarms, one each third fix, over the city limit and above 80% of the highway limit
		fixes(29, 100);
		assertEquals("Speed limit: 60", text(activity, R.id.tv4));
		// The thirtieth fast fix is the one that raises the limit to the highway value.
		fix(100, 0);
		assertEquals("Speed limit: 110", text(activity, R.id.tv4));
		// eleven rounds of four fixes under the highway limit and under the city limit
		fixes(43, 40);
		assertEquals("Speed limit: 110", text(activity, R.id.tv4));
		// The forty-fourth slow fix is the one that brings the city limit back.
		fix(40, 0);
		assertEquals("Speed limit: 60", text(activity, R.id.tv4));
		activity.findViewById(R.id.Auto_limit).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Auto limit is off"));
		// With auto limit off, the same number of fast fixes that raised the limit before leaves
		// it at 60.
		fixes(44, 100);
		assertEquals("Speed limit: 60", text(activity, R.id.tv4));
	}

	/** The average of ten fixes at 50 km/h and 120 m, as written with each list_Logs value, at 18 o'clock. */
	@Test
	public void logs() throws Exception {
		// Log files are expected only with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TimeZone zone = TimeZone.getDefault();
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Picks a zone whose local hour is 18 now: with a UTC hour of 10 the offset is (30 - 10) %
		// 24 - 12 = 8, and with 23 it is 7 - 12 = -5, giving 18 both times; offsets stay within
		// -12 to +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (30 - hour) % 24 - 12)));
		// Each row is a list_Logs value, the expected speed file and the expected altitude file;
		// an empty string means the file exists but is empty, null means no file.
		String[][] cases = { { "4", "50.00;", "120.00;" }, { "3", "50.00;", "" }, { "2", "", "120.00;" }, { "1", null, null } };
		try {
			for (String[] c : cases) {
				ShadowEnvironment.setExternalStorageDirectory(sd.newFolder().toPath());
				prefs("list_Logs", c[0]);
				ActivityController<MainActivity> controller = startApp();
				for (int i = 0; i < 10; i++) {
					fix(50, 120);
				}
				// The files are checked only after destroy, so whatever the activity writes while
				// it closes is included.
				controller.pause().stop().destroy();
				File dir = new File(Environment.getExternalStorageDirectory(), "SpeedControl");
				assertEquals(c[1], read(dir, "_speed.csv"));
				assertEquals(c[2], read(dir, "_altim.csv"));
			}
		} finally {
			// Restores the zone even on failure, so later tests see the real default.
			TimeZone.setDefault(zone);
		}
	}

	/** The file of the given ending in dir with the decimal mark as '.', or null with none. */
	static String read(File dir, String ending) throws Exception {
		// listFiles returns null when the folder does not exist, which covers the case with no
		// logging.
		File[] files = dir.listFiles((d, name) -> name.endsWith(ending));
		if (files == null || files.length == 0) {
			return null;
		}
		assertEquals(1, files.length);
		// Names start with a dotted date and an hour of 18 or 19, the second allowing the clock to
		// pass 19:00 during the test.
		assertTrue(files[0].getName(), files[0].getName().matches("\\d\\d\\.\\d\\d\\.\\d{4}_1[89]-\\d\\d_.*"));
		// The decimal mark depends on the locale, so commas are turned into dots before comparing.
		return new String(Files.readAllBytes(files[0].toPath()), "UTF-8").replace(',', '.');
	}

	@Test
	public void savedState() {
		ActivityController<MainActivity> controller = startApp();
		MainActivity activity = controller.get();
		type(activity, "85");
		activity.findViewById(R.id.button1).performClick();
		activity.findViewById(R.id.Auto_limit).performClick();
		SoundPool sp = activity.sp;
		// recreate destroys the activity and builds a new instance, as a rotation does.
		controller.recreate();
		MainActivity rotated = controller.get();
		assertNotSame(activity, rotated);
		assertEquals("Speed limit: 85", text(rotated, R.id.tv4));
		// The same SoundPool object passes to the new instance instead of a new one being made.
		assertSame(sp, rotated.sp);
		LocationManager lm = (LocationManager) rotated.getSystemService(Context.LOCATION_SERVICE);
		// Only the new instance is left listening for GPS, so the old one must have unregistered.
		assertEquals(Arrays.asList(rotated), shadowOf(lm).getLocationUpdateListeners(LocationManager.GPS_PROVIDER));
		controller.pause().stop().destroy();
		// A fresh launch after destroy still shows the limit and the toggle, so both are stored
		// beyond the saved instance state.
		MainActivity next = launch();
		assertEquals("Speed limit: 85", text(next, R.id.tv4));
		assertTrue(((ToggleButton) next.findViewById(R.id.Auto_limit)).isChecked());
	}

	@Test
	public void exitOnSecondBackWithinASecond() throws Exception {
		MainActivity activity = launch();
		type(activity, "95");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(back);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Press again for exit"));
		// Waits past one second so the second press counts as a new first press.
		Thread.sleep(1100);
		ShadowToast.reset();
		activity.dispatchKeyEvent(back);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Press again for exit"));
		assertFalse(activity.isFinishing());
		SecurityManager before = System.getSecurityManager();
		// Replaces the security manager so that System.exit throws instead of ending the test JVM;
		// the empty checkPermission lets every other check, including restoring the old manager,
		// pass.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// The third press comes within a second of the second, so the activity is expected to
			// call System.exit(0).
			activity.dispatchKeyEvent(back);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(activity.isFinishing());
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Expects every notification, including the one posted at start, to be cancelled before
		// exit.
		assertEquals(0, shadowOf(nm).size());
		// The typed limit is kept in the activity's private preferences under saved_text.
		assertEquals("95", activity.getPreferences(Context.MODE_PRIVATE).getString("saved_text", null));
	}

	/** Records what MainActivity asks of the SoundPool on audio focus changes. */
	@Implements(SoundPool.class)
	public static class PausingSoundPool extends ShadowSoundPool {
		/**
		 * True after autoPause and false after autoResume, so it holds the last call made.
		 */
		boolean paused;

		@Implementation
		protected void autoPause() {
			paused = true;
		}

		@Implementation
		protected void autoResume() {
			paused = false;
		}
	}

	@Test
	@Config(shadows = PausingSoundPool.class)
	public void audioFocus() {
		MainActivity activity = launch();
		AudioManager am = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		ShadowAudioManager.AudioFocusRequest request = shadowOf(am).getLastAudioFocusRequest();
		// The activity itself is the focus listener, and the request is for the music stream.
		assertSame(activity, request.listener);
		assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
		PausingSoundPool pool = Shadow.extract(activity.sp);
		// The listener is called directly, since the shadow AudioManager does not change focus by
		// itself.
		request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		assertTrue(pool.paused);
		request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertFalse(pool.paused);
	}
}
