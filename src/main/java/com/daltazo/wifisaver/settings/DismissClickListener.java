/*
 * Closes the dialog it is attached to when any of its buttons is pressed, whichever button it is.
 */
package com.daltazo.wifisaver.settings;

import android.content.DialogInterface;

// Click Listener for dismissing dialog
class DismissClickListener implements DialogInterface.OnClickListener {

    final MainSettingsFragment fragment;

    DismissClickListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
