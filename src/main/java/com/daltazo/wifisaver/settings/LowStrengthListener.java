/*
 * Drives the low strength saver switch. Turning it on stores true under "LowStrength_Saver_Switch"
 * and sends the lowstart action to LowStrengthReceiver. Turning it off stores false and sends
 * lowstop to the same receiver.
 */
package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.receivers.LowStrengthReceiver;

// Listener for low strength option
@SuppressLint("CommitPrefEdits")
class LowStrengthListener implements Preference.OnPreferenceChangeListener {

    final SharedPreferences preferences;
    final MainSettingsFragment fragment;

    LowStrengthListener(final MainSettingsFragment fragment, final SharedPreferences preferences) {
        this.fragment = fragment;
        this.preferences = preferences;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // This holds the value from before the flip, because the change listener is called ahead
        // of saving; newValue is ignored.
        final boolean isChecked = ((SwitchPreference) preference).isChecked();
        // The intent names the receiver class directly, so the broadcast is delivered to that
        // component.
        final Intent intent = new Intent(fragment.getActivity(), LowStrengthReceiver.class);

        // Toggle button on
        if (!isChecked) {
            Log.i("com.daltazo.wifisaver", "Low Strength Saver Enabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LowStrength_Saver_Switch", true);
            // The write is synchronous and happens before the broadcast, so the switch flag is
            // persisted first.
            editor.commit();

            intent.setAction("com.daltazo.wifisaver.android.action.lowstart");
            fragment.getActivity().sendBroadcast(intent);
        }

        // Toggle button off
        if (isChecked) {
            Log.i("com.daltazo.wifisaver", "Low Strength Disabled");
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("LowStrength_Saver_Switch", false);
            editor.commit();

            // The stop action is sent on the same explicit intent that the start branch would have
            // used.
            intent.setAction("com.daltazo.wifisaver.android.action.lowstop");
            fragment.getActivity().sendBroadcast(intent);
        }

        // Accepting the change lets the switch update its own stored value.
        return true;
    }
}
