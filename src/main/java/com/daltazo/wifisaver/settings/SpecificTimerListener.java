package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.timers.SpecificDisableTimer;
import com.daltazo.wifisaver.timers.SpecificEnableTimer;

// Listener class which is assigned to the specific auto-connect timer preference
class SpecificTimerListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment
    final MainSettingsFragment mainFragment;

    // Class constructor
    SpecificTimerListener(MainSettingsFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * The old state is read before the switch flips, so false means it is being enabled. Returning
     * true flips the switch at once, before any time is picked. Cancelling the picker is handled
     * by SpecificEnableCancelListener, set in showSpecificEnableTimePicker.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Check if the preference is enabled or disabled
        SwitchPreference selectedSwitch = (SwitchPreference) preference;
        boolean enabled = selectedSwitch.isChecked();

        // If the preference is being enabled,
        // ask for the timer's start time.
        if (!enabled) {
            // false is passed as the picker's 24-hour flag, so a 12-hour clock is shown.
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect Timer Enabled");
            // Proceed to show the enable timer time picker
            // that is used to get the start time of the timer.
            mainFragment.showSpecificEnableTimePicker(false);
        }

        // If the preference is being disabled,
        // stop the repeating timer.
        else if (enabled) {
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect Timer Disabled");
            // Two Intents are created, one for the enable timer and one for the disable timer.
            Intent enableTimerIntent = new Intent(mainFragment.getActivity(), SpecificEnableTimer.class);
            Intent disableTimerIntent = new Intent(mainFragment.getActivity(), SpecificDisableTimer.class);
            // Cancelling the repeating alarm requires passing a new action.
            enableTimerIntent.setAction("SpecificEnableTimeralarm.stoptalarm");
            // Both timers are stopped whichever one was running. They are reached by component
            // class, and these actions mark the broadcast as a stop request.
            disableTimerIntent.setAction("SpecificDisableTimeralarm.stoptalarm");
            // The intents will be broadcast to the timers
            // and the repeating alarm will stop.
            mainFragment.getActivity().sendBroadcast(enableTimerIntent);
            mainFragment.getActivity().sendBroadcast(disableTimerIntent);
        }

        // After the preference is changed
        // return true.
        return true;
    }
}
