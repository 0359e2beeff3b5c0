package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.receivers.SpecificAutoConnectReceiver;

// Listener class which is assigned to the specific auto-connect preference
class SpecificAutoConnectListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment and shared preferences
    final MainSettingsFragment mainFragment;
    final SharedPreferences preferences;

    // Class constructor
    SpecificAutoConnectListener(MainSettingsFragment mainFragment, SharedPreferences preferences) {
        this.mainFragment = mainFragment;
        this.preferences = preferences;
    }

    /**
     * This runs before the switch takes newValue, so isChecked() is the previous state and
     * !enabled is the turn-on case. "AutoConnect" gets the new state, and the broadcast action
     * tells the receiver whether to start or stop.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Check if the preference is enabled or disabled
        SwitchPreference selectedSwitch = (SwitchPreference) preference;
        boolean enabled = selectedSwitch.isChecked();

        // Create a new intent for receiving the broadcast
        Intent broadcastIntent = new Intent(mainFragment.getActivity(), SpecificAutoConnectReceiver.class);

        // If the preference is enabled,
        // then change the preference to true.
        // The event will be sent to the receiver
        // to handle which network will be saved.
        if (!enabled) {
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect Enabled");
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AutoConnect", true);
            editor.commit();
            // Specific start action will be sent to the specific auto-connect receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.specificstart");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // If the preference is disabled,
        // then change the preference to false.
        if (enabled) {
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect Disabled");
            Log.i("com.daltazo.wifisaver", "Specific Auto Connect");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AutoConnect", false);
            editor.commit();
            // Specific stop action will be sent to the specific auto-connect receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.specificstop");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // After the preference is changed
        // return true to set the preference
        // state to the checked state.
        return true;
    }
}
