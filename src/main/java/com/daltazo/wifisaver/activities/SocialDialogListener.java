/*
 * Dismisses the dialog whatever button was clicked, and holds the MainActivity it was built for.
 */
package com.daltazo.wifisaver.activities;

import android.content.DialogInterface;

class SocialDialogListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	SocialDialogListener(MainActivity activ) {
		activity = activ;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
	
}
