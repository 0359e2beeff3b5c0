package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;
import android.preference.SwitchPreference;

// Listens to a time picker cancellation event, then refresh switch state to false
class SpecificDisableCancelListener implements DialogInterface.OnCancelListener {

    final MainSettingsFragment fragment;

    SpecificDisableCancelListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * A cancelled time picker leaves no alarm set, so the specific switch is reset to off.
     * specificAutoConnectPref must be a SwitchPreference.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        ((SwitchPreference) fragment.specificAutoConnectPref).setChecked(false);
    }

}
