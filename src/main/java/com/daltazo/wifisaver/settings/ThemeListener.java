/*
 * Stores the theme switch's new state under "Theme". In both directions it then asks the settings
 * fragment to show its theme notice.
 */
package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

// Listener for theme option, stores the choice and shows the theme notice
@SuppressLint("CommitPrefEdits")
class ThemeListener implements Preference.OnPreferenceChangeListener {

    final SharedPreferences preferences;
    final MainSettingsFragment fragment;

    ThemeListener(final MainSettingsFragment fragment, final SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The callback comes before the new value is saved, so this is the old state: false means
        // the theme is being turned on.
        final boolean isChecked = ((SwitchPreference) preference).isChecked();

        // Toggle button on
        if (!isChecked) {
            Log.i("com.daltazo.wifisaver", "Theme Enabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Theme", true);
            editor.commit();
            // The notice appears after the commit, so the choice is already saved when the user
            // sees it.
            fragment.showThemeWarning();

        }

        // Toggle button off
        if (isChecked) {
            Log.i("com.daltazo.wifisaver", "Theme Disabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Theme", false);
            editor.commit();
            fragment.showThemeWarning();

        }

        // Returning true accepts the change so the switch itself updates.
        return true;
    }
}
