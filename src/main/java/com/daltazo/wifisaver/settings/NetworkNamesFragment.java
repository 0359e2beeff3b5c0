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
// clicking the network names option in the main fragment.
public class NetworkNamesFragment extends PreferenceFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    // Edit text preferences to represent the network names preferences.
    public static EditTextPreference networkName1Pref;
    public static EditTextPreference networkName2Pref;
    public static EditTextPreference networkName3Pref;

    // The SharedPreferences keys used in the application.
    public static String networkName1Key = "NetworkName1";
    public static String networkName2Key = "NetworkName2";
    public static String networkName3Key = "NetworkName3";

    /**
     * The static fields are reassigned on every creation, and the change listener below reads them
     * for its log fallbacks. A key missing from R.xml.network_names gives null, and the setSummary
     * calls then throw.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create and draw the fragment.
        super.onCreate(savedInstanceState);

        // Add the XML file used to display this fragment.
        addPreferencesFromResource(R.xml.network_names);

        // Assume default values
        PreferenceManager.setDefaultValues(this.getActivity(), R.xml.network_names, false);

        // Find the network names preferences.
        networkName1Pref = (EditTextPreference) this.findPreference(networkName1Key);
        networkName2Pref = (EditTextPreference) this.findPreference(networkName2Key);
        networkName3Pref = (EditTextPreference) this.findPreference(networkName3Key);

        // Get the default shared preference object for this fragment.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set the summaries next to the preferences.
        networkName1Pref.setSummary((sharedPreferences.getString(
                "EnteredNetworkSSIDKey1", "")));

        // Summaries show the copies stored under "EnteredNetworkSSIDKeyN", not the "NetworkNameN"
        // values themselves. onSharedPreferenceChanged below writes those copies, and
        // setDefaultValues does not. A name that only comes from an XML default therefore shows an
        // empty summary until it is edited here.
        networkName2Pref.setSummary((sharedPreferences.getString(
                "EnteredNetworkSSIDKey2", "")));

        networkName3Pref.setSummary((sharedPreferences.getString(
                "EnteredNetworkSSIDKey3", "")));
    }

    /**
     * This pairs with onResume, so names are copied only while this screen is in front. An edit to
     * "NetworkNameN" made elsewhere while paused is not copied.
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
     * Each branch copies the entered name from "NetworkNameN" into "EnteredNetworkSSIDKeyN". That
     * write changes a different key, so this method runs once more with the copy key. That key
     * matches no branch, so the call ends there.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        // If the network name 1 preference is changed
        if (key.equals(networkName1Key)) {
            // The second argument is used only when the key is absent.
            Log.i("com.daltazo.wifisaver",
                    "NetworkName1: " + sharedPreferences.getString(key, networkName1Pref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference networkName1Preference = getPreferenceScreen().findPreference(key);
            // The empty default leaves the summary blank when the name is removed rather than set.
            networkName1Preference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("EnteredNetworkSSIDKey1",
                    sharedPreferences.getString(key, ""));
            // commit() is synchronous, so the copy is on disk before the repeated call described
            // above returns.
            editor.commit();
        }

        // If the network name 2 preference is changed
        if (key.equals(networkName2Key)) {
            Log.i("com.daltazo.wifisaver",
                    "NetworkName2: " + sharedPreferences.getString(key, networkName2Pref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference networkName2Preference = getPreferenceScreen().findPreference(key);
            networkName2Preference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("EnteredNetworkSSIDKey2",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }

        // If the network name 3 preference is changed
        if (key.equals(networkName3Key)) {
            Log.i("com.daltazo.wifisaver",
                    "NetworkName3: " + sharedPreferences.getString(key, networkName3Pref.getText()));
            // Find the preference object and change its summary to the entered text.
            Preference networkName3Preference = getPreferenceScreen().findPreference(key);
            networkName3Preference.setSummary(sharedPreferences.getString(key, ""));
            // Edit the stored preference value and commit the change in the shared preferences object.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("EnteredNetworkSSIDKey3",
                    sharedPreferences.getString(key, ""));
            editor.commit();
        }
    }
}
