/*
 * On click, logs the event and hands control to the settings fragment's network details display,
 * then reports the click as handled.
 */
package com.daltazo.wifisaver.settings;

import android.preference.Preference;
import android.util.Log;

// Click Listener for Current network details option
class NetworkDetailsClickListener implements Preference.OnPreferenceClickListener {

    final MainSettingsFragment fragment;

    NetworkDetailsClickListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        Log.i("com.daltazo.wifisaver", "Network Details Clicked");
        fragment.showNetworkDetails();
        // Returning true stops default click handling for this preference.
        return true;
    }
}
