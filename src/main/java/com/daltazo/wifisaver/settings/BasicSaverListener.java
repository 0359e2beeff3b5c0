package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.receivers.BasicSaverReceiver;

// Listener class which is assigned to the Wi-Fi enable preference
class BasicSaverListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment and shared preferences
    final MainSettingsFragment mainFragment;
    final SharedPreferences preferences;

    // Class constructor
    BasicSaverListener(MainSettingsFragment mainFragment, SharedPreferences preferences) {
        this.mainFragment = mainFragment;
        this.preferences = preferences;
    }

    /**
     * This runs before the switch stores newValue, so isChecked() is the old state and !enabled is
     * the turn-on case. "Basic_Saver_Switch" gets the new state, and the basicstart or basicstop
     * action tells the receiver to start or stop the service.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Check if the preference is enabled or disabled
        SwitchPreference selectedSwitch = (SwitchPreference) preference;
        boolean enabled = selectedSwitch.isChecked();

        // Create a new intent for receiving the broadcast
        Intent broadcastIntent = new Intent(mainFragment.getActivity(), BasicSaverReceiver.class);

        // If the preference is enabled,
        // then change the preference to true.
        // The event will be sent to the receiver
        // to handle the event.
        if (!enabled) {
            Log.i("com.daltazo.wifisaver", "Basic Saver Enabled");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Basic_Saver_Switch", true);
            editor.commit();
            // Basic start action will be sent to the basic saver receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.basicstart");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // If the preference is disabled,
        // then change the preference to false.
        if (enabled) {
            Log.i("com.daltazo.wifisaver", "Basic Saver Disabled");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Basic_Saver_Switch", false);
            editor.commit();
            // Basic stop action will be sent to the basic saver receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.basicstop");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // After the preference is changed
        // return true to set the preference
        // state to the checked state.
        return true;
    }
}
