/*
 * Shows DelaySettingsFragment as the activity's whole content under a light or dark theme picked
 * from the "Theme" preference, and finishes when the action bar's home item is pressed.
 */
package com.daltazo.wifisaver.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.settings.DelaySettingsFragment;

public class DelayActivity extends AppCompatActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		boolean theme = preferences.getBoolean("Theme", false);
		if (theme) {
			setTheme(R.style.Settings_Dark);
		} else if (!theme) {
			setTheme(R.style.Settings);
		}
		// The theme is set before super.onCreate so the window is built with it.
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new DelaySettingsFragment()).commit();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		// Only the home item is consumed here; others go to the superclass.
		return true;
	}
}
