/*
 * Handles the Disable When Locked switch. Each flip stores the new state under "LockedDisabled",
 * then sends a start or stop broadcast to the LockedDisable receiver class. In both branches the
 * stored flag matches the action that is sent.
 */
package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.receivers.LockedDisable;

// Listener for Disable When Locked option
class LockedDisableListener implements Preference.OnPreferenceChangeListener {

    final SharedPreferences preferences;
    final MainSettingsFragment fragment;

    LockedDisableListener(final MainSettingsFragment fragment, final SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // This is read before the change is applied, so false means the user is switching the
        // option on.
        final boolean isChecked = ((SwitchPreference) preference).isChecked();
        // One explicit intent serves both branches; only its action differs.
        final Intent intent = new Intent(fragment.getActivity(), LockedDisable.class);

        // Toggle button on
        if (!isChecked) {
            Log.i("com.daltazo.wifisaver", "Disable When Locked Enabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LockedDisabled", true);
            // The flag is committed before the broadcast goes out, so anything reading the
            // preference after the broadcast sees the new value.
            editor.commit();
            intent.setAction("android.startlockeddisable");
            fragment.getActivity().sendBroadcast(intent);
        }

        // Toggle button off
        if (isChecked) {
            Log.i("com.daltazo.wifisaver", "Disable When Locked Disabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LockedDisabled", false);
            editor.commit();
            intent.setAction("android.stoplockeddisable");
            fragment.getActivity().sendBroadcast(intent);
        }

        // Returning true lets the framework save the new switch value.
        return true;
    }
}
