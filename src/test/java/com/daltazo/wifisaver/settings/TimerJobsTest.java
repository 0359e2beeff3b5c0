/*
 * Robolectric tests drive the main settings fragment's timer switches. Each test taps a switch,
 * confirms its time pickers, then reads the alarms recorded by the shadow alarm manager. pick sets
 * a picker to an offset from now and returns the expected trigger time, and alarmFor finds the
 * recorded alarm aimed at a given timer class. Firing that alarm's pending intent then shows up as
 * a Wi-Fi state, a preference flag, or a service started or stopped. Tapping the switch again must
 * leave no alarms behind.
 */
package com.daltazo.wifisaver.settings;

import static com.daltazo.wifisaver.TestSupport.idle;
import static com.daltazo.wifisaver.TestSupport.settings;
import static com.daltazo.wifisaver.TestSupport.startMain;
import static com.daltazo.wifisaver.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.daltazo.wifisaver.R;
import com.daltazo.wifisaver.services.RandomAutoConnectService;
import com.daltazo.wifisaver.services.SpecificAutoConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 11 to 13: the timer switches, their time pickers and the alarms that they set. */
@RunWith(RobolectricTestRunner.class)
public class TimerJobsTest {

    private Application app;
    private SharedPreferences preferences;
    private MainSettingsFragment fragment;
    /**
     * Shadow of the system alarm manager; its scheduled list is where every alarm the fragment
     * sets is checked.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Each test starts the main activity anew, so no switch or alarm carries over between
        // tests.
        fragment = (MainSettingsFragment) settings(startMain());
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /** Picks the time that is this many minutes from now and returns when the alarm should be. */
    private long pick(TimePickerDialog picker, int minutesFromNow) {
        // The picker is set from the calendar's hour and minute, and the same calendar is then
        // trimmed to give the expected alarm time.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The picker holds only hours and minutes, so the expected alarm falls on the whole
        // minute.
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // A negative offset lands earlier than now, so the alarm is expected one day later. For
        // example, at 10:15 an offset of -60 picks 09:15, and the expected trigger is 09:15 the
        // next day.
        if (minutesFromNow < 0) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> timer) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Matches on the class name in the pending intent's saved intent and returns the first
            // match. Failing the test here, rather than returning null, names the missing timer.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(timer.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + timer.getSimpleName());
    }

    @Test
    public void basicTimerSwitchesWifiOnAndOffAtThePickedTimes() throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so that firing the enable alarm shows a real change.
        wifi.setWifiEnabled(false);
        tap(fragment, "basic_timer");
        long enableAt = pick(fragment.basicEnableDialog, 90);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.AlarmSetToText)));
        // A time already past today is set for tomorrow.
        long disableAt = pick(fragment.basicDisableDialog, -60);

        ShadowAlarmManager.ScheduledAlarm enable = alarmFor(com.daltazo.wifisaver.timers.TimerEnable.class);
        ShadowAlarmManager.ScheduledAlarm disable = alarmFor(com.daltazo.wifisaver.timers.TimerDisable.class);
        assertEquals(enableAt, enable.triggerAtTime);
        assertEquals(disableAt, disable.triggerAtTime);

        // send() fires the pending intent directly, and idle() runs the receiver it reaches.
        enable.operation.send();
        idle();
        assertTrue(wifi.isWifiEnabled());
        disable.operation.send();
        idle();
        assertFalse(wifi.isWifiEnabled());

        // The second tap turns the switch off, which must cancel both alarms.
        tap(fragment, "basic_timer");
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancelledPickerTurnsTheSwitchBackOff() {
        tap(fragment, "basic_timer");
        assertTrue(((SwitchPreference) fragment.basicTimerPref).isChecked());
        // Cancelling the dialog, rather than confirming it, must undo the switch.
        fragment.basicEnableDialog.cancel();
        idle();
        assertFalse(((SwitchPreference) fragment.basicTimerPref).isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /**
     * specific chooses which pair of dialogs to confirm. flag is the preference that the enable
     * timer sets true and the disable timer sets false.
     */
    private void autoConnectTimerStartsAndStops(String key, String flag, Class<?> service,
            Class<?> enableTimer, Class<?> disableTimer, boolean specific) throws Exception {
        tap(fragment, key);
        pick(specific ? fragment.specificEnableDialog : fragment.randomEnableDialog, 30);
        pick(specific ? fragment.specificDisableDialog : fragment.randomDisableDialog, 60);

        alarmFor(enableTimer).operation.send();
        idle();
        assertTrue(preferences.getBoolean(flag, false));
        assertEquals(service.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        alarmFor(disableTimer).operation.send();
        idle();
        assertFalse(preferences.getBoolean(flag, true));
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        tap(fragment, key);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // Turning the switch off stops the service once more, which records a second stop.
        assertEquals(service.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void specificTimerStartsAndStopsSpecificAutoConnect() throws Exception {
        autoConnectTimerStartsAndStops("specfic_autoconnect", "AutoConnect", SpecificAutoConnectService.class,
                com.daltazo.wifisaver.timers.SpecificEnableTimer.class,
                com.daltazo.wifisaver.timers.SpecificDisableTimer.class, true);
        assertFalse(preferences.contains("AutoConnectIgnore"));
    }

    @Test
    public void randomTimerStartsAndStopsRandomAutoConnect() throws Exception {
        autoConnectTimerStartsAndStops("random_autoconnect", "AutoConnectIgnore", RandomAutoConnectService.class,
                com.daltazo.wifisaver.timers.RandomEnableTimer.class,
                com.daltazo.wifisaver.timers.RandomDisableTimer.class, false);
        assertFalse(preferences.contains("AutoConnect"));
    }
}
