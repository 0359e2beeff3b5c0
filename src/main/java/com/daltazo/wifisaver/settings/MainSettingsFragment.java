package com.daltazo.wifisaver.settings;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.tasks.WifiInfoHelper;

import java.util.Calendar;

// Fragment that shows the main settings.
public class MainSettingsFragment extends PreferenceFragment {

    // The text of the toast each timer showed when its alarm was last set.
    public static String basicEnableAlarmText = "";
    public static String basicDisableAlarmText = "";
    public static String specificEnableAlarmText = "";
    public static String specificDisableAlarmText = "";
    public static String randomEnableAlarmText = "";
    public static String randomDisableAlarmText = "";

    // Preference objects used.
    Preference servicePref;
    Preference wifiEnablePref;
    Preference wifiStrengthEnablePref;
    Preference lockCheckPref;
    Preference specificNetworkNamePref;
    Preference airplanePref;
    Preference specificAutoConnectPref;
    Preference randomAutoConnectPref;
    Preference autoConnectPref;
    Preference autoConnectIgnorePref;
    Preference unlockedEnablePref;
    Preference lockedDisablePref;
    Preference themePref;
    Preference basicTimerPref;
    Preference networkDetailsPref;

    // TimePicker objects used.
    public TimePickerDialog basicDisableDialog;
    public TimePickerDialog basicEnableDialog;
    public TimePickerDialog specificEnableDialog;
    public TimePickerDialog specificDisableDialog;
    public TimePickerDialog randomEnableDialog;
    public TimePickerDialog randomDisableDialog;

    // OnTimeSetListener objects used.
    TimePickerDialog.OnTimeSetListener basicEnableListener = new EnableTimerTimeSetListener(this);
    /**
     * These initializers run when the fragment is constructed, before onCreate and before an
     * activity is attached. Each listener receives only this fragment.
     */
    TimePickerDialog.OnTimeSetListener basicDisableListener = new DisableTimerTimeSetListener(this);
    TimePickerDialog.OnTimeSetListener specificEnableListener = new SpecificEnableTimeSetListener(this);
    TimePickerDialog.OnTimeSetListener specificDisableListener = new SpecificDisableTimeSetListener(this);
    TimePickerDialog.OnTimeSetListener randomEnableListener = new RandomEnableTimeSetListener(this);
    TimePickerDialog.OnTimeSetListener randomDisableListener = new RandomDisableTimeSetListener(this);

    // Method for showing the basic enable time picker.
    final void showBasicEnableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        // The callers pass false for a 12-hour clock. The picker starts at the current hour and
        // minute, and each call replaces the dialog held in the field.
        basicEnableDialog = new TimePickerDialog(getActivity(), basicEnableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        // Specify the alarm title of the time picker dialog.
        String alarm = getResources().getString(R.string.enable_alarm);
        basicEnableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        basicEnableDialog.setOnCancelListener(new SwitchCancelListener(this));
        basicEnableDialog.show();
    }

    // Method for showing the network details of the current connected Wi-Fi network.
    final void showNetworkDetails() {
        // Network details which will be shown in the alert dialog.
        String ipAddress = getResources().getString(R.string.ipaddress);
        String connectionSpeed = getResources().getString(R.string.linkspeed);
        String frequency = getResources().getString(R.string.frequency);
        String mac = getResources().getString(R.string.macaddress);
        String rssi = getResources().getString(R.string.strength);

        // String builder object which appends the network details in.
        StringBuilder detailsStringBuilder = new StringBuilder();
        // If the SDK version is greater than or equals Android 5.0 Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The frequency line is shown only from API 21. Units are added as literal text after
            // each value, for example a link speed of 72 gives "<label>: 72Mbps".
            detailsStringBuilder.append(ipAddress + ": " + WifiInfoHelper.getIpAddress(getActivity())
                    + "\n\n" + connectionSpeed + ": " + WifiInfoHelper.getLinkSpeed(getActivity()) + "Mbps"
                    + "\n\n" + frequency + ": " + WifiInfoHelper.getFrequency(getActivity()) + "MHz"
                    + "\n\n" + mac + ": " + WifiInfoHelper.getMacAddress(getActivity())
                    + "\n\n" + rssi + ": " + WifiInfoHelper.getSignalStrength(getActivity()));
        }
        // If this is pre-Lollipop (less than Android 5.0).
        else {
            // Four newlines take the place of the frequency line. This leaves the MAC and signal
            // lines on the same rows as in the longer layout.
            detailsStringBuilder.append(ipAddress + ": " + WifiInfoHelper.getIpAddress(getActivity())
                    + "\n\n" + connectionSpeed + ": " + WifiInfoHelper.getLinkSpeed(getActivity()) + "Mbps"
                    + "\n\n\n\n" + mac + ": " + WifiInfoHelper.getMacAddress(getActivity())
                    + "\n\n" + rssi + ": " + WifiInfoHelper.getSignalStrength(getActivity()));
        }
        // Set up the alert dialog.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        // Alert dialog title is the name of the connected Wi-Fi network.
        alertBuilder.setTitle(WifiInfoHelper.getNetworkName(getActivity()));
        // StringBuilder is a CharSequence, so it is passed as the message without toString().
        alertBuilder.setMessage(detailsStringBuilder);
        alertBuilder.setPositiveButton(R.string.done, new DismissClickListener(this));
        // The dialog is not cancelable, so back and outside taps do nothing and only the Done
        // button closes it.
        alertBuilder.setCancelable(false);
        alertBuilder.create();
        alertBuilder.show();
    }

    // Method for showing the basic disable time picker.
    final void showBasicDisableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        // The disable picker uses TimerSwitchCancelListener, not the SwitchCancelListener of the
        // enable picker. Cancelling each one is handled by its own listener class.
        basicDisableDialog = new TimePickerDialog(getActivity(), basicDisableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        String alarm = getResources().getString(R.string.disable_alarm);
        basicDisableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        basicDisableDialog.setOnCancelListener(new TimerSwitchCancelListener(this));
        basicDisableDialog.show();
    }

    // Method for showing the specific enable time picker.
    final void showSpecificEnableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        specificEnableDialog = new TimePickerDialog(getActivity(), specificEnableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        String alarm = getResources().getString(R.string.enable_alarm);
        specificEnableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        specificEnableDialog.setOnCancelListener(new SpecificEnableCancelListener(this));
        specificEnableDialog.show();
    }

    // Method for showing the specific disable time picker.
    final void showSpecificDisableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        specificDisableDialog = new TimePickerDialog(getActivity(), specificDisableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        String alarm = getResources().getString(R.string.disable_alarm);
        specificDisableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        specificDisableDialog.setOnCancelListener(new SpecificDisableCancelListener(this));
        specificDisableDialog.show();
    }

    // Method for showing the random enable time picker.
    final void showRandomEnableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        randomEnableDialog = new TimePickerDialog(getActivity(), randomEnableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        String alarm = getResources().getString(R.string.enable_alarm);
        randomEnableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        randomEnableDialog.setOnCancelListener(new RandomEnableCancelListener(this));
        randomEnableDialog.show();
    }

    // Method for showing the random disable time picker.
    final void showRandomDisableTimePicker(boolean is24HourView) {
        // Set the current time as the default time.
        Calendar currentTime = Calendar.getInstance();
        randomDisableDialog = new TimePickerDialog(getActivity(), randomDisableListener,
                currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), is24HourView);
        String alarm = getResources().getString(R.string.disable_alarm);
        randomDisableDialog.setTitle(alarm);
        // Handle the user cancelling the dialog.
        randomDisableDialog.setOnCancelListener(new RandomDisableCancelListener(this));
        randomDisableDialog.show();
    }

    // Method for showing the theme warning alert dialog.
    public void showThemeWarning() {
        // Set up the alert dialog
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this.getActivity());
        // Not cancelable, so the restart button is the only way to close this warning.
        alertBuilder.setCancelable(false);
        // Message is the theme warning followed by the app name.
        alertBuilder.setMessage(
                getResources().getString(R.string.theme_warning) + " "
                        + getResources().getString(R.string.app_name));
        alertBuilder.setPositiveButton(R.string.restart, new RestartClickListener(this));
        alertBuilder.create();
        alertBuilder.show();
    }

    /**
     * Every preference looked up below is used at once, so each key must exist in R.xml.main or
     * onCreate throws a NullPointerException. Keys are matched exactly as written. All listeners
     * share the default preferences file, the same one the switches save to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Create and draw the fragment.
        super.onCreate(savedInstanceState);

        // Add the XML file used to display this fragment.
        addPreferencesFromResource(R.xml.main);

        // Assume default values.
        PreferenceManager.setDefaultValues(this.getActivity(), R.xml.main, false);

        // Get the default shared preference object for this fragment.
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Set the main preferences of the preference fragment.
        wifiEnablePref = this.findPreference("wifi_enable");
        // Set the preference listener to basic saver listener.
        wifiEnablePref.setOnPreferenceChangeListener(new BasicSaverListener(this, sharedPreferences));

        wifiStrengthEnablePref = this.findPreference("wifi_strength_enable");
        // Set the preference listener to low strength listener.
        wifiStrengthEnablePref.setOnPreferenceChangeListener(new LowStrengthListener(this, sharedPreferences));

        lockCheckPref = this.findPreference("lock_check");
        // Set the preference listener to lock listener.
        lockCheckPref.setOnPreferenceChangeListener(new LockListener(this, sharedPreferences));

        // These entries use click listeners, not change listeners, because they open screens or
        // dialogs instead of storing a value.
        specificNetworkNamePref = this.findPreference("specific_network_name");
        // Set the preference listener to specific network name listener.
        specificNetworkNamePref.setOnPreferenceClickListener(new NetworkNamesClickListener(this));

        airplanePref = this.findPreference("airplane");
        // Set the preference listener to airplane mode listener.
        airplanePref.setOnPreferenceChangeListener(new AirplaneModeListener(this, sharedPreferences));

        // The "auto_connect" and "auto_connect_ignore" switches get the auto-connect listeners.
        autoConnectPref = this.findPreference("auto_connect");
        // Set the preference listener to specific auto connect listener.
        autoConnectPref.setOnPreferenceChangeListener(new SpecificAutoConnectListener(this, sharedPreferences));

        autoConnectIgnorePref = this.findPreference("auto_connect_ignore");
        // Set the preference listener to random auto connect listener.
        autoConnectIgnorePref.setOnPreferenceChangeListener(new RandomAutoConnectListener(this, sharedPreferences));

        // The "specfic_autoconnect" and "random_autoconnect" switches get the timer listeners,
        // which open time pickers instead of writing preferences.
        specificAutoConnectPref = this.findPreference("specfic_autoconnect");
        // Set the preference listener to specific auto-connect timer listener.
        specificAutoConnectPref.setOnPreferenceChangeListener(new SpecificTimerListener(this));

        randomAutoConnectPref = this.findPreference("random_autoconnect");
        // Set the preference listener to random auto-connect timer listener.
        randomAutoConnectPref.setOnPreferenceChangeListener(new RandomTimerListener(this));

        unlockedEnablePref = this.findPreference("unlocked_enable");
        // Set the preference listener to unlocked enable listener.
        unlockedEnablePref.setOnPreferenceChangeListener(new UnlockedEnableListener(this, sharedPreferences));

        lockedDisablePref = this.findPreference("locked_disable");
        // Set the preference listener to locked disable listener.
        lockedDisablePref.setOnPreferenceChangeListener(new LockedDisableListener(this, sharedPreferences));

        basicTimerPref = this.findPreference("basic_timer");
        // Set the preference listener to Wi-Fi timer listener.
        basicTimerPref.setOnPreferenceChangeListener(new BasicTimerListener(this));

        themePref = this.findPreference("theme");
        // Set the theme preference listener to theme listener.
        themePref.setOnPreferenceChangeListener(new ThemeListener(this, sharedPreferences));

        networkDetailsPref = this.findPreference("network_details");
        // Set the preference click listener to network details listener.
        networkDetailsPref.setOnPreferenceClickListener(new NetworkDetailsClickListener(this));

        servicePref = this.findPreference("service_delay");
        // Set the set delay preference click listener to delay click listener.
        servicePref.setOnPreferenceClickListener(new DelayClickListener(this));

    }
}
