package com.daltazo.wifisaver.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daltazo.wifisaver.R;

// Preference fragment which is displayed upon
// clicking the service settings option in the main fragment.
public class DelaySettingsFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Edit text preferences to represent the delay settings.
    public static EditTextPreference basicSaverDelayPref;
    public static EditTextPreference lowStrengthDelayPref;
    public static EditTextPreference specificAutoConnectDelayPref;
    public static EditTextPreference randomAutoConnectDelayPref;
    public static EditTextPreference lockedDisableDelayPref;

    // The SharedPreferences keys used in the application.
    public static String basicSaverDelayKey = "BasicSaverDelay";
    public static String lowStrengthDelayKey = "LowStrengthDelay";
    public static String specificAutoConnectDelayKey = "SpecificAutoConnectDelay";
    public static String randomAutoConnectDelayKey = "RandomAutoConnectDelay";
    public static String lockedDisableDelayKey = "LockedDisableDelay";

    /**
     * The static fields are reassigned each time the fragment is created, so they always hold the
     * preferences of the newest instance. Each cast assumes the key exists in R.xml.delay as an
     * EditTextPreference. A missing key gives null, and the setSummary calls below would then
     * throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create and draw the fragment.
        super.onCreate(savedInstanceState);

        // Add the XML file used to display this fragment.
        addPreferencesFromResource(R.xml.delay);

        // Assume default values
        PreferenceManager.setDefaultValues(this.getActivity(), R.xml.delay, false);

        // findPreference matches the key string exactly. The key fields above are the only link
        // between this code and the XML.
        basicSaverDelayPref =
                (EditTextPreference) this.findPreference(basicSaverDelayKey);

        lowStrengthDelayPref =
                (EditTextPreference) this.findPreference(lowStrengthDelayKey);

        specificAutoConnectDelayPref =
                (EditTextPreference) this.findPreference(specificAutoConnectDelayKey);

        randomAutoConnectDelayPref =
                (EditTextPreference) this.findPreference(randomAutoConnectDelayKey);

        lockedDisableDelayPref =
                (EditTextPreference) this.findPreference(lockedDisableDelayKey);

        // Get the default shared preference object for this fragment.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set the summaries next to the preferences.
        basicSaverDelayPref.setSummary((sharedPreferences.getString("BasicSaverDelay", "")));

        // Each literal here is the same string as the matching key field. An unset key gives an
        // empty summary rather than null.
        lowStrengthDelayPref.setSummary((sharedPreferences.getString("LowStrengthDelay", "")));

        specificAutoConnectDelayPref
                .setSummary((sharedPreferences.getString("SpecificAutoConnectDelay", "")));

        randomAutoConnectDelayPref
                .setSummary((sharedPreferences.getString("RandomAutoConnectDelay", "")));

        lockedDisableDelayPref.setSummary((sharedPreferences.getString("LockedDisableDelay", "")));

    }

    /**
     * This pairs with onResume, so the listener only runs while this screen is in front. Summaries
     * are set only in onCreate and in the listener, so a change made while paused shows once the
     * fragment is created again.
     */
    @Override
    public void onPause() {

        // When the activity is paused,
        // unregister the preference listener.
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onResume() {

        // Upon restoring the activity,
        // register the listener again.
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Called after a value is stored under any key in the default file, not only the five checked
     * here. Each branch shows the stored text as the summary and writes it back under the same
     * key. The written value equals the stored one, so the commit records no change and this
     * method is not entered again.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // When the basic saver
        // delay preference changes.
        if (key.equals(basicSaverDelayKey)) {
            // The second argument is only a fallback for an absent key. After a change the key is
            // normally present.
            Log.i("com.daltazo.wifisaver",
                    "BasicSaverDelay: " + sharedPreferences.getString(key, basicSaverDelayPref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference saverDelayPreference = getPreferenceScreen().findPreference(key);
            // The empty default leaves the summary blank if the key was removed instead of set.
            saverDelayPreference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("BasicSaverDelay",
                    sharedPreferences.getString(key, ""));
            // commit() writes to disk synchronously on the calling thread before it returns.
            editor.commit();
        }

        // When the low strength
        // delay preference changes.
        if (key.equals(lowStrengthDelayKey)) {
            Log.i("com.daltazo.wifisaver",
                    "LowStrengthDelay: " + sharedPreferences.getString(key, lowStrengthDelayPref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference lowStrengthDelayPreference = getPreferenceScreen().findPreference(key);
            lowStrengthDelayPreference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LowStrengthDelay",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }

        // When the specific auto-connect
        // delay preference changes.
        if (key.equals(specificAutoConnectDelayKey)) {
            Log.i("com.daltazo.wifisaver",
                    "SpecificAutoConnectDelay: " + sharedPreferences
                            .getString(key, specificAutoConnectDelayPref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference specificAutoConnectDelayPreference = getPreferenceScreen().findPreference(key);
            specificAutoConnectDelayPreference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("SpecificAutoConnectDelay",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }

        // When the random auto-connect
        // delay preference changes.
        if (key.equals(randomAutoConnectDelayKey)) {
            Log.i("com.daltazo.wifisaver",
                    "RandomAutoConnectDelay: " + sharedPreferences
                            .getString(key, randomAutoConnectDelayPref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference randomAutoConnectDelayPreference = getPreferenceScreen().findPreference(key);
            randomAutoConnectDelayPreference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("RandomAutoConnectDelay",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }

        // When the locked disable
        // delay preference changes.
        if (key.equals(lockedDisableDelayKey)) {
            Log.i("com.daltazo.wifisaver",
                    "LockedDisableDelay: " + sharedPreferences.getString(key, lockedDisableDelayPref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference lockedDisableDelayPreference = getPreferenceScreen().findPreference(key);
            lockedDisableDelayPreference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("LockedDisableDelay",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }
    }
}
