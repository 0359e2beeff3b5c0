package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;
import android.preference.SwitchPreference;

// Listens to a time picker cancellation event, then refresh switch state to false
class RandomDisableCancelListener implements DialogInterface.OnCancelListener {

    final MainSettingsFragment fragment;

    RandomDisableCancelListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A cancelled time picker leaves no alarm set, so the random switch is reset to off.
     * randomAutoConnectPref must be a SwitchPreference.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        ((SwitchPreference) fragment.randomAutoConnectPref).setChecked(false);
    }
}
