/*
 * Shows the current GPS speed against a user-set limit and warns with a sound, optional vibration
 * and optional screen wake when the limit is exceeded. Each location update goes through
 * onLocationChanged to getGPS, which converts the speed, compares it with speedLimit and, when
 * auto limit is on, switches the limit between the city and highway values after enough updates on
 * one side. setTXT2 is the only place speedLimit is read from the et1 field, so every control that
 * edits the field calls it afterwards. Settings come from three preference stores: the default
 * store read in onResume, the activity's private store for the last limit and labels, and
 * CommonPrefs for the language. onLocationChanged also averages speed and altitude over ten
 * updates and appends them to CSV files on external storage.
 */
package com.gmail.domnikoff;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends Activity implements LocationListener, AudioManager.OnAudioFocusChangeListener {

	public static final String FILE_NAME = "filename";

	private LocationManager myManager;
	/**
	 * Set from the "list2" preference in onResume; 1 means km/h, and any other value uses the mph
	 * factor in getGPS and onLocationChanged.
	 */
	int SpeedUnit;
	/**
	 * City_str and Trace_str hold the city and highway limits as text, read in onResume with
	 * defaults of 60 and 110; auto limit parses them with Integer.parseInt, so they must hold
	 * whole numbers.
	 */
	String City_str, Trace_str, SpeedUnit_str;
	int language;
	NotificationManager nm;
	SoundPool sp;
	boolean loaded;
	int soundBells, sound_Auto_limit;
	int streamIDBells;
	SharedPreferences sPref;
	int skin;
	protected PowerManager.WakeLock mWakeLock;
	/**
	 * Counts location updates since the last log flush and goes back to 0 after each tenth one.
	 */
	int logCounter = 0;
	/**
	 * Counts updates since the last alarm or calm-down step; the over-limit and under-limit
	 * branches of getGPS share it, so whichever branch fires first resets it.
	 */
	int alarmCounter = 0;
	/**
	 * Active limit in the chosen speed unit; only setTXT2 assigns it.
	 */
	int speedLimit = 0;
	/**
	 * Log mode from "list_Logs": 1 off, 2 altitude only, 3 speed only, 4 both.
	 */
	int Logs = 1;
	int exit_flag = 0;
	int Screen_Alarm_on_flag = 0;
	int Vibro_on_flag = 0;
	/**
	 * Counts calm-down steps below the limit, one per four updates, toward a switch to the city
	 * limit.
	 */
	int Auto_limit_count = 0;
	// раунды сверх лимита считаются отдельно от раундов ниже лимита
	int Auto_limit_trace_count = 0;
	/**
	 * Label prefix for tv4; along with attention and settings it is set per language in onResume
	 * and kept across runs by saveText and loadText.
	 */
	String name_tx4 = "";
	String attention;
	String settings;
	/**
	 * Running sums for the current ten-update log window: speed in the chosen unit and altitude as
	 * Location returns it.
	 */
	float speed_file = 0;
	float altim_file = 0;

	/**
	 * The SoundPool holds at most one playing stream at a time.
	 */
	final int MAX_STREAMS = 1;

	private Locale myLocale;

	boolean Auto_limit = false;

	/**
	 * Keys in the activity's private preference store used by saveText and loadText; SAVED_TEXT
	 * holds the text of the limit field.
	 */
	final String SAVED_TEXT = "saved_text";
	final String SAVED_TEXT2 = "Speed limit: ";
	final String SAVED_TEXT3 = "Attention!!!";
	final String SAVED_TEXT4 = "Settings";
	final String SAVED_TEXT5 = "Auto_limit";

	final String FILENAME = "file";

	final String DIR_SD = "SpeedControl";

	/**
	 * Replaced in onCreate by a name built from the start time, so each session writes its own
	 * pair of files.
	 */
	String FILENAME_SD_SPEED = "file_speed.csv";

	String FILENAME_SD_ALTIM = "file_altim.csv";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// загружаем настройки из PreferenceActivity

		sPref = PreferenceManager.getDefaultSharedPreferences(this);
		// The skin choice picks the layout, and every later findViewById call depends on a layout
		// having been set here.
		String listValue_skin = sPref.getString("list_skin", "2");
		skin = Integer.parseInt(listValue_skin);

		// скины *******************************************************

		switch (skin) {
		case 0:
			break;
		case 1:
			setContentView(R.layout.main);
			break;
		case 2:
			setContentView(R.layout.main_l);
			break;
		}

		// the saved language applies from the start; updateTexts needs the layout
		loadLocale();

		// *************************************************************

		Date d = new Date();
		// The HH pattern is a 24-hour clock, so a session started in the evening is not named as
		// a morning one.
		SimpleDateFormat format1 = new SimpleDateFormat("dd.MM.yyyy_HH-mm");

		// Both names share one timestamp prefix with minute precision, so two runs started within
		// the same minute append to the same files.
		FILENAME_SD_SPEED = format1.format(d) + "_speed" + ".csv";
		FILENAME_SD_ALTIM = format1.format(d) + "_altim" + ".csv";

		// loadText fills et1, the labels and Auto_limit before setTXT2 and the toggle below read
		// them; it also points sPref at the activity's private store, which is why sPref is set
		// back to the default store just after.
		loadText();

		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		sendNotif();

		// *************************************************************

		sPref = PreferenceManager.getDefaultSharedPreferences(this);

		// After a configuration change, the pool returned by onRetainNonConfigurationInstance is
		// reused instead of a new one being built.
		sp = (SoundPool) getLastNonConfigurationInstance();

		if (sp == null) {

			// создаем новый SoundPool
			sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		}

		// onAudioFocusChange pauses and resumes the SoundPool
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		// The listener runs once per loaded sample and plays it, so each sound loaded below plays
		// once as soon as it is ready.
		sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
				loaded = true;
				// проигрываем мелодию, когда она загружена
				soundPool.play(sampleId, 1, 1, 0, 0, 1);
			}
		});

		// загрузка звука в SoundPool

		soundBells = sp.load(this, R.raw.bells, 1);

		// The sample ids returned by load are kept for the play calls in getGPS and
		// onToggleButtonClick.
		sound_Auto_limit = sp.load(this, R.raw.auto_limit, 1);

		// Sets speedLimit from the text that loadText put into et1; until this runs, speedLimit
		// stays 0.
		setTXT2();

		ToggleButton Auto_limit_bt = (ToggleButton) findViewById(R.id.Auto_limit);
		// setChecked only sets the visual state; it does not count as a click, so the counter
		// reset and toast in onToggleButtonClick are skipped.
		if (Auto_limit == true) {
			Auto_limit_bt.setChecked(true);
		}

		// ****************************************************************

		Button Button1 = (Button) findViewById(R.id.button1);
		// button1 applies whatever was typed into et1 as the new limit.
		Button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTXT2();
			}
		});

		Button City = (Button) findViewById(R.id.button3);
		City.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// копируем в EditText скорость в городе
				EditText et1 = (EditText) findViewById(R.id.et1);
				et1.setText(City_str);
				setTXT2();

			}
		});

		// ****************************************************************

		Button Trace = (Button) findViewById(R.id.button4);
		Trace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// копируем в EditText скорость на трассе
				EditText et1 = (EditText) findViewById(R.id.et1);
				et1.setText(Trace_str);
				setTXT2();

			}
		});

		// ****************************************************************

		Button Minus = (Button) findViewById(R.id.button_minus);
		Minus.setOnClickListener(new View.OnClickListener() {
			int speed_minus = 0;

			@Override
			public void onClick(View v) {

				EditText et1 = (EditText) findViewById(R.id.et1);
				String limit_str = et1.getText().toString();
				// An empty field counts as 0 so that parseInt does not fail on it.
				if (limit_str.length() == 0) {
					limit_str = "0";
				}

				speed_minus = Integer.parseInt(limit_str);

				// Steps down to the next multiple of 5: 60 becomes 55, and 63 becomes 60 because
				// integer division drops the remainder.
				if (speed_minus % 5 == 0) {
					speed_minus = speed_minus - 5;

				} else {
					speed_minus = (speed_minus / 5) * 5;
				}

				et1.setText(Integer.toString(speed_minus));
				setTXT2();

			}
		});

		// ****************************************************************

		Button Plus = (Button) findViewById(R.id.button_plus);
		Plus.setOnClickListener(new View.OnClickListener() {
			int speed_plus = 0;

			@Override
			public void onClick(View v) {

				EditText et1 = (EditText) findViewById(R.id.et1);
				String limit_str = et1.getText().toString();
				if (limit_str.length() == 0) {
					limit_str = "0";
				}

				speed_plus = Integer.parseInt(limit_str);

				if (speed_plus % 5 == 0) {
					speed_plus = speed_plus + 5;

				} else {
					// Steps up to the next multiple of 5: 63 gives 60 + 5 = 65, and 60 goes
					// straight to 65.
					speed_plus = (speed_plus / 5) * 5 + 5;

				}

				et1.setText(Integer.toString(speed_plus));
				setTXT2();

			}
		});

		// ****************************************************************

		myManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// A minimum time and distance of zero ask for every GPS update, so each update drives one
		// pass through getGPS and the counters.
		myManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

		// ****************************************************************

	}

	// Auto limit channge
	public void onToggleButtonClick(View tg_button) {
		sp.play(sound_Auto_limit, 1, 1, 0, 0, 1);
		// Both counters restart, so the next switch needs a full run of alarms or calm-down steps
		// counted after the toggle.
		Auto_limit_count = 0;
		Auto_limit_trace_count = 0;
		Auto_limit = ((ToggleButton) tg_button).isChecked();
		if (Auto_limit == true) {
			Toast.makeText(this, "Автолимит включен\n Auto limit is on", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "Автолимит выключен\n Auto limit is off", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// The title uses the language-specific settings label, and the attached intent opens
		// PrefActivity when the item is chosen, with no other handling here.
		MenuItem mi = menu.add(0, 1, 0, settings);
		mi.setIntent(new Intent(this, PrefActivity.class));

		// Вот этот кусок кода повторяет метод onResume()

		String listValue = sPref.getString("list", "2");
		// Language values other than 1 and 2 leave the locale as it is.
		language = Integer.parseInt(listValue);
		switch (language) {
		case 0:
			break;
		case 1:
			String Language_str = "ru"; // Здесь указали язык
			changeLang(Language_str);
			break;
		case 2:
			String Language_str1 = "en"; // Здесь указали язык
			changeLang(Language_str1);
			break;

		}

		// ----------------------------------------------

		return super.onCreateOptionsMenu(menu);
	}

	// ---------------- ЗАПИСЬ ЛОГОВ НА EXTERNAL SD ------------------------

	void writeFileSD(String perem_speed, String perem_altim) {

		// проверяем доступность SD
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

		} else {
			// получаем путь к SD
			File sdPath = Environment.getExternalStorageDirectory();
			// добавляем свой каталог к пути
			sdPath = new File(sdPath.getAbsolutePath() + "/" + DIR_SD);
			// создаем каталог
			sdPath.mkdirs();
			// формируем объект File, который содержит путь к файлу
			File sdFile_speed = new File(sdPath, FILENAME_SD_SPEED);
			File sdFile_altim = new File(sdPath, FILENAME_SD_ALTIM);

			// Both files are opened in append mode whatever Logs holds, so both exist after the
			// first flush even when only one is logged. Nothing is written when the storage is not
			// mounted.
			try {
				// открываем поток для записи
				BufferedWriter bw_speed = new BufferedWriter(new FileWriter(sdFile_speed, true));
				BufferedWriter bw_altim = new BufferedWriter(new FileWriter(sdFile_altim, true));

				// Each value ends with ';' and no line break, so a file grows as a single line;
				// Logs 1 and any unlisted value write nothing.
				switch (Logs) {
				case 1:
					// Logs off
					break;
				case 2:
					// Altim only
					bw_altim.write(perem_altim + ";");
					break;
				case 3:
					// Speed only
					bw_speed.write(perem_speed + ";");
					break;
				case 4:
					// Speed and Altim
					bw_speed.write(perem_speed + ";");
					bw_altim.write(perem_altim + ";");
					break;

				}

				// закрываем поток
				bw_speed.close();
				bw_altim.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}

	// Notification
	void sendNotif() {

		// Tapping the notification opens MainActivity through the pending intent built below.
		Notification notif = new Notification(R.drawable.ic_launcher, "SpeedControl", System.currentTimeMillis());
		Intent intent = new Intent(this, MainActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		notif.setLatestEventInfo(this, "SpeedControl", "Контроль скорости", pIntent);
		// FLAG_NO_CLEAR keeps the notification from being cleared by the user; the double back
		// press exit removes it with nm.cancelAll.
		notif.flags |= Notification.FLAG_NO_CLEAR;
		nm.notify(1, notif);
	}

	// ------------------------------------------------------------
	// Для метода changeLang

	public void changeLang(String lang) {
		// An empty code, which loadLocale passes when nothing has been saved, returns without
		// changing anything.
		if (lang.equalsIgnoreCase(""))
			return;
		myLocale = new Locale(lang);
		// Saving here means that the last switch, whether from onResume or the menu, is what
		// loadLocale applies on the next start.
		saveLocale(lang);
		// Locale.setDefault also changes number formatting, so String.format in onLocationChanged
		// and getGPS follows the chosen language.
		Locale.setDefault(myLocale);
		Configuration config = new Configuration();
		config.locale = myLocale;
		// Updates the resources of the base context, then updateTexts reloads the five labels from
		// them.
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		updateTexts();
	}

	public void saveLocale(String lang) {
		String langPref = "Language";
		// This store is separate from the default store and from the getPreferences store used by
		// saveText.
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(langPref, lang);
		editor.commit();
	}

	public void loadLocale() {
		String langPref = "Language";
		SharedPreferences prefs = getSharedPreferences("CommonPrefs", Activity.MODE_PRIVATE);
		String language = prefs.getString(langPref, "");
		changeLang(language);
	}

	@SuppressWarnings("deprecation")
	private void updateTexts() {
		// getGPS overwrites tv2 and tv3 on every location update, so their resource texts show
		// only until the first update.
		TextView tx2 = (TextView) findViewById(R.id.tv2);
		TextView tx3 = (TextView) findViewById(R.id.tv3);
		Button Button1 = (Button) findViewById(R.id.button1);
		Button City = (Button) findViewById(R.id.button3);
		Button Trace = (Button) findViewById(R.id.button4);

		tx2.setText(R.string.name_tv2);
		tx3.setText(R.string.name_tv3);
		Button1.setText(R.string.name_setLimit);
		City.setText(R.string.name_City);
		Trace.setText(R.string.name_Trace);

	}

	// ------------------------------------------------------------

	// Сохранение последних настроек
	void saveText() {
		// Leaves sPref pointing at the activity's private store rather than the default one.
		sPref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();

		// ----------------------------------------------------------------

		EditText et1 = (EditText) findViewById(R.id.et1);
		// An empty field is stored as "0", so the "110" default in loadText applies only when
		// nothing has been saved.
		String limit_str = et1.getText().toString();
		if (limit_str.length() == 0) {
			limit_str = "0";
		}

		// ----------------------------------------------------------------

		ed.putString(SAVED_TEXT, limit_str);
		ed.putString(SAVED_TEXT2, name_tx4);
		ed.putString(SAVED_TEXT3, attention);
		ed.putString(SAVED_TEXT4, settings);
		// Auto_limit is saved so that onCreate can restore the toggle state.
		ed.putBoolean(SAVED_TEXT5, Auto_limit);
		ed.commit();

	}

	// ---------------- ЗАГРУЗКА ПОСЛЕДНИХ НАСТРОЕК ------------------------

	void loadText() {

		sPref = getPreferences(MODE_PRIVATE);
		// Missing keys fall back to 110 for the limit, an empty label, English warning and menu
		// texts, and auto limit off.
		String savedText = sPref.getString(SAVED_TEXT, "");
		String savedText2 = sPref.getString(SAVED_TEXT2, "");
		String savedText3 = sPref.getString(SAVED_TEXT3, "Attention!!!");
		String savedText4 = sPref.getString(SAVED_TEXT4, "Settings");
		Boolean savedText5 = sPref.getBoolean(SAVED_TEXT5, false);

		EditText et1 = (EditText) findViewById(R.id.et1);

		if (savedText.length() == 0) {
			savedText = "110";
		}
		et1.setText(savedText);
		name_tx4 = savedText2;
		attention = savedText3;
		settings = savedText4;
		Auto_limit = savedText5;

	}

	// Когда пользователь нажимает кнопку НАЗАД
	private static final long TIME_INTERVAL_TO_EXIT = 1000; // интервал в
															// милисекундах
	private long mLastTimeBackPresed;

	@Override
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Returning true consumes the first back press, so the activity stays open.
		boolean result = true;
		if ((pKeyCode == KeyEvent.KEYCODE_BACK) && (pEvent.getAction() == KeyEvent.ACTION_DOWN)) {
			// mLastTimeBackPresed starts at 0, so the first press always takes the else branch; a
			// second press within 1000 ms exits.
			if ((System.currentTimeMillis() - this.mLastTimeBackPresed) < TIME_INTERVAL_TO_EXIT) {

				// Settings are saved here directly because System.exit ends the process right
				// after finish.
				saveText();
				nm.cancelAll();
				finish();
				System.exit(0);

			} else {
				this.mLastTimeBackPresed = System.currentTimeMillis();
				Toast.makeText(this, "Для выхода нажмите ещё раз\n Press again for exit", Toast.LENGTH_SHORT).show();
			}
		} else {
			result = super.onKeyDown(pKeyCode, pEvent);
		}

		return result;
	}

	// ****************************************************************

	@Override
	public void onLocationChanged(Location location) {
		// getSpeed is in metres per second; 3.6 converts it to km/h and 2.237 to mph. For example,
		// 13.9 m/s gives 50.04 km/h or about 31.1 mph.
		float speed = location.getSpeed();
		double altim = location.getAltitude();

		// The display and alarms run for every update; the logging below runs only when Logs is
		// not 1.
		getGPS(speed);

		// Logs 0 also passes this test, so the sums are built, but writeFileSD writes nothing for
		// that mode.
		if (Logs != 1) {
			logCounter++;
			if (SpeedUnit == 1) {
				speed_file = speed_file + (speed * 3.6f);
			} else {
				speed_file = speed_file + (speed * 2.237f);
			}

			altim_file = altim_file + (float) altim;

			// The check runs after the increment, so a flush happens on the tenth fix and the sums
			// are divided by 10. For example, ten fixes at 50 km/h give 500 / 10 = 50.00.
			if (logCounter >= 10) {

				logCounter = 0;
				speed_file = speed_file / 10;
				altim_file = altim_file / 10;

				// With the Russian locale set by changeLang, the decimal separator is a comma,
				// which is why values in the files are separated by ';'.
				String perem_speed = String.format("%.2f", speed_file);
				String perem_altim = String.format("%.2f", altim_file);

				writeFileSD(perem_speed, perem_altim);

				// The sums restart at 0 for the next ten-update window.
				speed_file = 0;
				altim_file = 0;

			}
		}

	}

	// *****************************************************************

	private void getGPS(float speed) {

		TextView tx2 = (TextView) findViewById(R.id.tv2);
		TextView tx3 = (TextView) findViewById(R.id.tv3);

		float f = 0;

		if (SpeedUnit == 1) {
			f = (speed * 3.6f);
		} else {
			f = (speed * 2.237f);
		}

		// подрезаем показания скорости, если < 1,7 (км/ч или миль/ч)
		if (f < 1.7) {
			f = 0f;
		}

		// "%.0f" rounds only for display; the comparisons below use the unrounded f. For example,
		// 59.6 shows as "60" but stays below a limit of 60.
		tx2.setText(String.format("%.0f", f) + " " + SpeedUnit_str);

		// ВКЛ ЗВУК, ВИБРИРОВАНИЕ И НЕ ВЫКЛЮЧАТЬ ЭКРАН, ЕСЛИ СКОРОСТЬ ПРЕВЫШЕНА

		alarmCounter++;

		// Both comparisons are strict. A rounded speed exactly equal to speedLimit enters neither
		// branch, so alarmCounter keeps rising without a reset.
		if (f > speedLimit) { // если скорость превышает лимит

			tx3.setText(attention);

			// When the option is on, the wake flags are added on every over-limit update, not only
			// when the bell sounds.
			if (Screen_Alarm_on_flag == 1) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			// The bell sounds once alarmCounter passes 2: after a reset, the counter goes 1, 2, 3,
			// then play and reset to 0, so the bell repeats on every third over-limit update.
			if (alarmCounter > 2) {
				// проигрываем звук
				sp.play(soundBells, 1, 1, 0, 0, 1);
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (Vibro_on_flag == 1) {
					vibrator.vibrate(1000);
				}
				alarmCounter = 0;

				// Автолимит

				if (Auto_limit == true) {
					// One count per sounded alarm; the test below passes on the tenth, which is
					// about thirty over-limit updates.
					Auto_limit_trace_count++;

					if (Auto_limit_trace_count > 9) {
						Auto_limit_trace_count = 0;

						// Raises the limit to the highway value only when speed is above 80
						// percent of it and that limit is not already active. For example, with
						// Trace 110, a limit of 60 and a speed of 95 (more than 88), the limit
						// becomes 110.
						if (f > Integer.parseInt(Trace_str) * 0.8f && speedLimit != Integer.parseInt(Trace_str)) {

							EditText et1 = (EditText) findViewById(R.id.et1);
							et1.setText(Trace_str);
							sp.play(sound_Auto_limit, 1, 1, 0, 0, 1);
							setTXT2();

							// These flags are set whatever Screen_Alarm_on_flag holds.
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						}

					}

				}
			}

		}

		if (f < speedLimit) { // если скорость НЕ превышает лимит
			tx3.setText(" ");

			// Needs a fourth update since the last reset; the wake flags are then cleared only
			// when the screen alarm option is on.
			if (alarmCounter > 3) {

				if (Screen_Alarm_on_flag == 1) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}

				alarmCounter = 0;

				// Автолимит

				if (Auto_limit == true) {
					// The test below passes on the eleventh calm-down step, which is about 44
					// updates under the limit.
					Auto_limit_count++;

					if (Auto_limit_count > 10) {
						Auto_limit_count = 0;

						// For example, with City 60, a limit of 110 and a speed of 40, the limit
						// drops to 60; speeds between the city value and the limit leave it
						// unchanged.
						if (f < Integer.parseInt(City_str) && speedLimit != Integer.parseInt(City_str)) {

							EditText et1 = (EditText) findViewById(R.id.et1);
							et1.setText(City_str);
							sp.play(sound_Auto_limit, 1, 1, 0, 0, 1);
							setTXT2();

							getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
							getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

						}

					}

				}

			}

		}

	}

	// ****************************************************************
	// Ввод ограничения скорости
	private void setTXT2() {

		TextView tx4 = (TextView) findViewById(R.id.tv4);

		EditText et1 = (EditText) findViewById(R.id.et1);
		String limit_str = et1.getText().toString();
		if (limit_str.length() == 0) {
			limit_str = "0";
		}

		// speedLimit is the active limit, used by getGPS. An empty field counts as 0, which makes
		// any movement over the limit. Non-numeric text throws.
		speedLimit = Integer.parseInt(limit_str);
		// The label shows the raw field text, so it always matches the text speedLimit was parsed
		// from.
		tx4.setText(name_tx4 + limit_str);

	}

	public Object onRetainNonConfigurationInstance() {
		// The pool is handed to the next instance, which picks it up in onCreate through
		// getLastNonConfigurationInstance.
		return sp;
	}

	// ****************************************************************
	// Действия жизненного цикла приложения

	protected void onDestroy() {

		// Persists the limit field and the labels on any destroy, including one caused by a
		// configuration change.
		saveText();
		// the next instance registers itself again
		myManager.removeUpdates(this);

		super.onDestroy();
	}

	protected void onPause() {

		super.onPause();
		// When the activity is not finishing, the pool stays alive so the next instance can reuse
		// it.
		if (isFinishing() && sp != null) {

			// освобождаем SoundPool
			sp.stop(soundBells);
			sp.release();

		}

	}

	protected void onRestart() {

		super.onRestart();
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);

		// By this point super has restored et1's text, so setTXT2 rebuilds speedLimit and the tv4
		// label from it.
		setTXT2();

	}

	/**
	 * Runs on every return to the activity, including after the settings screen, so preference
	 * changes take effect here.
	 */
	protected void onResume() {

		// ----------------------------------------------
		// загружаем значение скорости в городе

		String City = sPref.getString("City", "");
		// Empty or missing values fall back to 60 for the city and 110 for the highway.
		if (City.length() == 0) {
			City = "60";
		}

		City_str = City;

		// ----------------------------------------------
		// загружаем значение скорости на трассе

		String Trace = sPref.getString("Trace", "");
		if (Trace.length() == 0) {
			Trace = "110";
		}

		Trace_str = Trace;

		// ----------------------------------------------
		// загружаем настройки из PreferenceActivity
		// присваиваем значение переменным

		String listValue = sPref.getString("list", "2");
		language = Integer.parseInt(listValue);
		switch (language) {
		case 0:
			break;
		case 1:
			String Language_str = "ru"; // Здесь указали язык
			changeLang(Language_str);

			// These labels replace the ones loadText restored, and the setTXT2 call further down
			// uses the new name_tx4.
			name_tx4 = "Лимит скорости: ";
			attention = "Внимание!!!";
			settings = "Настройки";
			break;
		case 2:
			String Language_str1 = "en"; // Здесь указали язык
			changeLang(Language_str1);

			name_tx4 = "Speed limit: ";
			attention = "Attention!!!";
			settings = "Settings";
			break;

		}

		// ----------------------------------------------
		// загружаем настройки из PreferenceActivity
		// Ед. измерения скорости

		String listValue2 = sPref.getString("list2", "1");
		// Case 0 and unlisted values leave SpeedUnit_str as it was, while getGPS still applies the
		// mph factor.
		SpeedUnit = Integer.parseInt(listValue2);
		switch (SpeedUnit) {
		case 0:
			break;
		case 1:
			SpeedUnit_str = "km/h";

			break;
		case 2:
			SpeedUnit_str = "mph";
			break;

		}

		// ----------------------------------------------
		// Вводим на экран ограничение скорости

		setTXT2();

		// -----------------------------------------------
		// Настройка логов: Speed, Altim, Both, ON/Off

		String listValue_Logs = sPref.getString("list_Logs", "1");
		// Values outside 1 to 4 stay as parsed, because each case only assigns the same value
		// back.
		Logs = Integer.parseInt(listValue_Logs);
		switch (Logs) {
		case 0:
			break;
		case 1:
			Logs = 1;
			break;
		case 2:
			Logs = 2;
			break;
		case 3:
			Logs = 3;
			break;
		case 4:
			Logs = 4;
			break;
		}

		// ----------------------------------------------
		// загружаем настройки для экрана
		Boolean Screen_on = sPref.getBoolean("Screen_on", false);
		if (Screen_on == true) {
			// Keep-screen-on is set or cleared from Screen_on on each resume; getGPS can add it
			// again when an alarm fires.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// ----------------------------------------------
		// загружаем настройки для включения экрана с превышением скорости
		Boolean Screen_Alarm = sPref.getBoolean("Screen_Alarm", false);
		if (Screen_Alarm == true) {
			Screen_Alarm_on_flag = 1;
		} else {
			// Turning the option off clears the wake flags. KEEP_SCREEN_ON stays as the Screen_on
			// setting left it.
			Screen_Alarm_on_flag = 0;
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		}

		// ----------------------------------------------
		// загружаем настройки для вибраций
		Boolean Vibro_on = sPref.getBoolean("Vibro_on", false);
		if (Vibro_on == true) {
			Vibro_on_flag = 1;

		} else {
			Vibro_on_flag = 0;
		}

		// ----------------------------------------------
		// ============================================

		super.onResume();
	}

	protected void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		// This value is saved, but onRestoreInstanceState does not read it back. It recomputes
		// speedLimit from et1 instead.
		outState.putInt("speedlimit", speedLimit);
	}

	protected void onStart() {

		super.onStart();
	}

	protected void onStop() {

		super.onStop();
	}

	public void onProviderDisabled(String provider) {

	}

	public void onProviderEnabled(String provider) {

	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/*
	 * OnAudioFocusChangeListener
	 */
	public void onAudioFocusChange(int focusChange) {
		// autoPause and autoResume act on every stream of the pool.
		switch (focusChange) {
		case AudioManager.AUDIOFOCUS_GAIN:
			// resume playback if there is one
			sp.autoResume();

			// Restores full volume after the reduced 0.2 level set when focus is ducked.
			sp.setVolume(soundBells, 1, 1);

			break;

		case AudioManager.AUDIOFOCUS_LOSS:
			// Lost focus for an unbounded amount of time: pause playback

			sp.autoPause(); // Pause
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			// Lost focus for a short time: pause playback

			sp.autoPause();
			break;

		case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			// Lost focus for a short time, but it's ok to keep playing
			// at an attenuated level

			sp.setVolume(soundBells, 0.2f, 0.2f);

			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Reapplies the chosen language over the incoming configuration so a system change does
		// not switch the texts back; myLocale stays null until changeLang runs with a non-empty
		// code.
		if (myLocale != null) {
			newConfig.locale = myLocale;
			Locale.setDefault(myLocale);
			getBaseContext().getResources().updateConfiguration(newConfig,
					getBaseContext().getResources().getDisplayMetrics());
		}
	}

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

	}

}
