/*
 * Reacts to the basic timer switch being flipped. Turning it on asks the settings fragment to show
 * its enable-time picker. Turning it off sends one explicit broadcast to each of the two timer
 * classes.
 */
package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.timers.TimerDisable;
import com.daltazo.wifisaver.timers.TimerEnable;

// Toggle basic timer option
class BasicTimerListener implements Preference.OnPreferenceChangeListener {

    final MainSettingsFragment fragment;

    BasicTimerListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        // This callback runs before the new value is stored, so isChecked() still holds the old
        // state. False therefore means the switch is being turned on.
        final boolean isChecked = ((SwitchPreference) preference).isChecked();

        if (!isChecked) {
            Log.i("com.daltazo.wifisaver", "Basic Timer Enabled");
            fragment.showBasicEnableTimePicker(false);
        }

        if (isChecked) {
            Log.i("com.daltazo.wifisaver", "Basic Timer Disabled");
            final Intent enableIntent = new Intent(fragment.getActivity(), TimerEnable.class);
            final Intent disableIntent = new Intent(fragment.getActivity(), TimerDisable.class);
            // Both intents carry a stop action and name their target class, so each broadcast goes
            // to that timer component alone.
            enableIntent.setAction("TimerEnablealarm.stoptalarm");
            disableIntent.setAction("TimerDisablealarm.stoptalarm");
            fragment.getActivity().sendBroadcast(enableIntent);
            fragment.getActivity().sendBroadcast(disableIntent);
        }

        return true;
    }
}
