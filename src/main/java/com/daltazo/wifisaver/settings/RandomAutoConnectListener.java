package com.daltazo.wifisaver.settings;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.daltazo.wifisaver.receivers.RandomAutoConnectReceiver;

// Listener class which is assigned to the random auto-connect preference
class RandomAutoConnectListener implements Preference.OnPreferenceChangeListener {

    // Variables needed for the main settings fragment and shared preferences
    final MainSettingsFragment mainFragment;
    final SharedPreferences preferences;

    // Class constructor
    RandomAutoConnectListener(MainSettingsFragment mainFragment, SharedPreferences preferences) {
        this.mainFragment = mainFragment;
        this.preferences = preferences;
    }

    /**
     * isChecked() is read before the switch takes newValue, so false means it is being turned on.
     * "AutoConnectIgnore" gets the new state, and the start or stop action on the broadcast tells
     * the receiver which to do.
     */
    @SuppressLint("CommitPrefEdits")
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {

        // Check if the preference is enabled or disabled
        SwitchPreference selectedSwitch = (SwitchPreference) preference;
        boolean enabled = selectedSwitch.isChecked();

        // Create a new intent for receiving the broadcast
        Intent broadcastIntent = new Intent(mainFragment.getActivity(), RandomAutoConnectReceiver.class);

        // If the preference is enabled,
        // then change the preference to true.
        // The event will be sent to the receiver
        // to handle which network to ignore.
        if (!enabled) {
            Log.i("com.daltazo.wifisaver", "Random Auto Connect Enabled");
            Log.i("com.daltazo.wifisaver", "Random Auto Connect");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AutoConnectIgnore", true);
            editor.commit();
            // Random start action will be sent to the random auto-connect receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.randomstart");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // If the preference is disabled,
        // then change the preference to false.
        if (enabled) {
            Log.i("com.daltazo.wifisaver", "Random Auto Connect Disabled");
            Log.i("com.daltazo.wifisaver", "Random Auto Connect");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AutoConnectIgnore", false);
            editor.commit();
            // Random stop action will be sent to the random auto-connect receiver.
            broadcastIntent.setAction("com.daltazo.wifisaver.android.action.randomstop");
            mainFragment.getActivity().sendBroadcast(broadcastIntent);
        }

        // After the preference is changed
        // return true to set the preference
        // state to the checked state.
        return true;
    }
}
