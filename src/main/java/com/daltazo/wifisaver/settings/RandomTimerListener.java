package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.timers.RandomDisableTimer;
import com.daltazo.wifisaver.timers.RandomEnableTimer;

// Listener class which is assigned to the random auto-connect timer preference
class RandomTimerListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment
    final MainSettingsFragment mainFragment;

    // Class constructor
    RandomTimerListener(MainSettingsFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * isChecked() still holds the value from before this change, so false means enabling. The
     * switch flips as soon as true is returned, while the time picker is still open.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Check if the preference is enabled or disabled
        SwitchPreference selectedPreference = (SwitchPreference) preference;
        boolean enabled = selectedPreference.isChecked();

        // If the preference is being enabled,
        // ask for the timer's start time.
        if (!enabled) {
            // The false argument becomes the picker's 24-hour flag, giving a 12-hour clock.
            Log.i("com.daltazo.wifisaver", "Random Auto Connect Timer Enabled");
            // Proceed to show the enable timer time picker
            // that is used to get the start time of the timer.
            mainFragment.showRandomEnableTimePicker(false);
        }

        // If the preference is being disabled,
        // stop the repeating timer.
        else if (enabled) {
            Log.i("com.daltazo.wifisaver", "Random Auto Connect Timer Disabled");
            // Two intents are created, one for the disable timer and one for the enable timer.
            Intent disableTimerIntent = new Intent(mainFragment.getActivity(), RandomDisableTimer.class);
            Intent enableTimerIntent = new Intent(mainFragment.getActivity(), RandomEnableTimer.class);
            // Cancelling the repeating alarm requires passing a new action.
            disableTimerIntent.setAction("RandomDisableTimeralarm.stoptalarm");
            // Each intent names its timer class directly. The stop action is what tells that timer
            // to end its repeating alarm, so both are sent whatever state the alarms are in.
            enableTimerIntent.setAction("RandomEnableTimeralarm.stoptalarm");
            // The intents will be broadcast to the timers
            // and the repeating alarm will stop.
            mainFragment.getActivity().sendBroadcast(disableTimerIntent);
            mainFragment.getActivity().sendBroadcast(enableTimerIntent);
        }

        // After the preference is changed
        // return true.
        return true;
    }
}
