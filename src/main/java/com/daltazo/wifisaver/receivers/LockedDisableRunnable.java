/*
 * Delayed check posted by LockedDisable. When it runs, it disables WiFi through that receiver only
 * if the stored preference flag is set and the keyguard is up.
 */
package com.daltazo.wifisaver.receivers;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

class LockedDisableRunnable implements Runnable {

    final LockedDisable disable;

    LockedDisableRunnable(LockedDisable disable) {
        this.disable = disable;
    }

    @Override
    public void run() {

        // disableEnabled was read when this runnable was posted, not when it runs.
        KeyguardManager keyguardManager = (KeyguardManager) this.disable.context.getSystemService(Context.KEYGUARD_SERVICE);

        // check if user enabled locked disable
        // and check that the screen is locked
        // and disable wifi
        if ((this.disable.disableEnabled) && (keyguardManager.inKeyguardRestrictedInputMode())) {
            Log.i("com.example.wifisaver", this.disable.logPrefix + "Locked Disable Enabled, Screen Is Locked, Calling Disabling Method");
            this.disable.disableWifi();
        }
    }
}
