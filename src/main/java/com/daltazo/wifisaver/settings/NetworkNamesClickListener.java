/*
 * Starts the specific network names screen as its own activity when its preference is clicked.
 */
package com.daltazo.wifisaver.settings;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.daltazo.wifisaver.activities.NetworkNamesActivity;

// Click listener to network names preferenceScreen
class NetworkNamesClickListener implements Preference.OnPreferenceClickListener {

    final MainSettingsFragment fragment;

    NetworkNamesClickListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        Log.i("com.daltazo.wifisaver", "Specific Network Names Clicked");
        final Intent intent = new Intent(fragment.getActivity(), NetworkNamesActivity.class);
        // getActivity() supplies both the intent's context and the launcher, so the fragment must
        // be attached to an activity when the click arrives.
        fragment.getActivity().startActivity(intent);
        return true;
    }
}
