/*
 * Relaunches the app from its current activity when any dialog button is pressed.
 */
package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;
import android.support.v4.content.IntentCompat;

// Click listener to restart app
class RestartClickListener implements DialogInterface.OnClickListener {

    final MainSettingsFragment fragment;

    RestartClickListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // makeRestartActivityTask builds an intent that clears the existing task and starts this
        // component as its new root.
        fragment.startActivity(IntentCompat.makeRestartActivityTask(fragment.getActivity().getComponentName()));
    }
}
