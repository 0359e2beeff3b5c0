/*
 * Keeps the "Lock" flag in shared preferences in step with its switch. It writes true when the
 * switch is turned on and false when it is turned off.
 */
package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;

// Listener for lock option
@SuppressLint("CommitPrefEdits")
class LockListener implements Preference.OnPreferenceChangeListener {

    final SharedPreferences preferences;
    final MainSettingsFragment fragment;

    LockListener(final MainSettingsFragment fragment, final SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // The old state is read because this callback fires before the new value is saved.
        // newValue is not used.
        final boolean isChecked = ((SwitchPreference) preference).isChecked();

        // Toggle button on
        if (!isChecked) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Lock", true);
            // commit() writes synchronously, so the flag is stored before the method returns.
            editor.commit();
        }

        // Toggle button off
        if (isChecked) {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Lock", false);
            editor.commit();
        }

        return true;
    }
}
