/*
 * Main screen: a settings fragment fills the content area, with an options menu and two dialogs.
 * onCreate picks the theme from the "Theme" preference and, while "DialogWelcome" is true, shows
 * the welcome dialog and then stores the flag as false. The menu reopens the welcome dialog, opens
 * the social dialog or finishes the activity. gp_link and xda_link take a View, the signature used
 * by click handlers named in a layout, and open a URL held in a string resource.
 */
package com.daltazo.wifisaver.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.settings.MainSettingsFragment;

public class MainActivity extends AppCompatActivity {
	
	/**
	 * Not cancelable, so back and outside taps leave it open; only the Done button, whose listener
	 * dismisses it, closes it.
	 */
	public void showWelcomeDialog() {
		LayoutInflater inflater = getLayoutInflater();
		AlertDialog.Builder welcome = new AlertDialog.Builder(this);
		welcome.setCancelable(false);
		welcome.setView(inflater.inflate(R.layout.wlcdialog, null))
				// Add action buttons
				.setPositiveButton(R.string.done, new WelcomeDialogListener(this));
		welcome.create();
		welcome.show();
	}
	
	/**
	 * Built like the welcome dialog but with a title and the social layout.
	 */
	public void showSocialDialog() {
		AlertDialog.Builder social = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		social.setTitle(R.string.social_menu_title);
		social.setCancelable(false);
		social.setView(inflater.inflate(R.layout.dialog, null))
				// Add action buttons
				.setPositiveButton(R.string.done, new SocialDialogListener(this));
		social.create();
		social.show();
	}
	
	/**
	 * If no app handles ACTION_VIEW for the URL, the exception is only printed and nothing opens.
	 */
	public void gp_link(View view) {
		Uri link = Uri.parse(getString(R.string.gp_link));
		Intent gp_link = new Intent(Intent.ACTION_VIEW, link);
		try {
			startActivity(gp_link);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		boolean theme = preferences.getBoolean("Theme", false);
		// A missing key reads as true, so a first launch shows the welcome dialog.
		boolean welcome = preferences.getBoolean("DialogWelcome", true);
		if (theme) {
			setTheme(R.style.AppTheme_Dark);
		} else if (!theme) {
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		getFragmentManager().beginTransaction().replace(android.R.id.content,
				new MainSettingsFragment()).commit();
		if (welcome) {
			showWelcomeDialog();
			// The flag is cleared right after showing, so the dialog is shown once even if Done is
			// never pressed; commit writes synchronously.
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("DialogWelcome", false);
			edit.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.about:
				showWelcomeDialog();
				break;
			case R.id.exit_item:
				finish();
				break;
			case R.id.social:
				showSocialDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Same as gp_link, with the xda_link resource.
	 */
	public void xda_link(View view) {
		Uri link = Uri.parse(getString(R.string.xda_link));
		Intent xda_link = new Intent(Intent.ACTION_VIEW, link);
		try {
			startActivity(xda_link);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
