/*
 * When its preference is clicked, opens the service delay screen by starting a separate activity.
 */
package com.daltazo.wifisaver.settings;

import android.content.Intent;
import android.preference.Preference;
import android.util.Log;

import com.daltazo.wifisaver.activities.DelayActivity;

// Click Listener for service delay option
class DelayClickListener implements Preference.OnPreferenceClickListener {

    final MainSettingsFragment fragment;

    DelayClickListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        Log.i("com.daltazo.wifisaver", "Service Delay Clicked");
        final Intent intent = new Intent(fragment.getActivity(), DelayActivity.class);
        fragment.getActivity().startActivity(intent);
        // Returning true marks the click as handled, so the framework takes no default action for
        // this preference.
        return true;
    }
}
