package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;
import android.preference.SwitchPreference;

// Listens to a cancellation event and refresh the switch state to false
class SwitchCancelListener implements DialogInterface.OnCancelListener {

    final MainSettingsFragment fragment;

    SwitchCancelListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Cancelling sets no alarm, so the basic timer switch goes back to off. basicTimerPref must be
     * a SwitchPreference.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        ((SwitchPreference) fragment.basicTimerPref).setChecked(false);
    }
}
