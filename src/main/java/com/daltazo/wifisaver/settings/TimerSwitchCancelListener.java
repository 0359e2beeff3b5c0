package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;
import android.preference.SwitchPreference;

// Listens to a time picker cancellation event, then refresh switch state to false
class TimerSwitchCancelListener implements DialogInterface.OnCancelListener {

    final MainSettingsFragment fragment;

    TimerSwitchCancelListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A cancelled time picker leaves no alarm set, so the basic timer switch is reset to off.
     * basicTimerPref must be a SwitchPreference.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        ((SwitchPreference) fragment.basicTimerPref).setChecked(false);
    }
}
