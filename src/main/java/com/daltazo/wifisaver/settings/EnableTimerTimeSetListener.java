package com.daltazo.wifisaver.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import com.daltazo.wifisaver.timers.TimerEnable;

import java.util.Calendar;

// Get time from user and set the alarm for Enabling Wi-Fi
class EnableTimerTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final MainSettingsFragment fragment;

    EnableTimerTimeSetListener(final MainSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTimeSet(final TimePicker timePicker, final int hourOfDay, final int minute) {
        // Seconds and milliseconds are zeroed below, so the picked minute itself counts as past.
        // At 22:30:15, picking 07:00 or 22:30 schedules tomorrow.
        final Calendar currentTime = Calendar.getInstance();
        final Calendar time = (Calendar) currentTime.clone();
        time.set(Calendar.HOUR_OF_DAY, hourOfDay);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);

        // If time selected is in past, add one day
        if (time.compareTo(currentTime) <= 0)
            time.add(Calendar.DAY_OF_MONTH, 1);

        // Set the alarm
        final TimerEnable enable = new TimerEnable();
        // Needs the fragment attached, since getActivity() is null otherwise.
        enable.setAlarm(time, fragment.getActivity());
        // The disable-time picker opens only after the enable alarm is set.
        fragment.showBasicDisableTimePicker(false);

    }
}
