package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

// Listener class which is assigned to the airplane mode preference
class AirplaneModeListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment and shared preferences
    final MainSettingsFragment mainFragment;
    final SharedPreferences preferences;

    // Class constructor
    AirplaneModeListener(MainSettingsFragment mainFragment, SharedPreferences preferences) {
        this.mainFragment = mainFragment;
        this.preferences = preferences;
    }

    /**
     * This runs before the switch stores newValue, so isChecked() still gives the old state: false
     * means the user is turning it on. "AirplaneKey" gets the opposite of the old state, which for
     * a two-state switch equals newValue. Returning true lets the switch save newValue under its
     * own key.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Check if the preference is enabled or disabled
        SwitchPreference selectedSwitch = (SwitchPreference) preference;
        boolean enabled = selectedSwitch.isChecked();

        // If the preference is enabled,
        // change the preference to true.
        if (!enabled) {
            Log.i("com.daltazo.wifisaver", "Airplane Mode Enabled");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AirplaneKey", true);
            editor.commit();
        }

        // If the preference is disabled,
        // change the preference to false.
        else if (enabled) {
            Log.i("com.daltazo.wifisaver", "Airplane Mode Disabled");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AirplaneKey", false);
            editor.commit();
        }

        // After the preference is changed
        // return true to set the preference state to the checked state
        return true;
    }
}
