package com.gmail.domnikoff;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/** Settings screen: saves res/xml/pref.xml into the default shared preferences that MainActivity reads. */
public class PrefActivity extends PreferenceActivity {

	/**
	 * Suppresses the warning for the deprecated addPreferencesFromResource call below.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref);
	}
}
