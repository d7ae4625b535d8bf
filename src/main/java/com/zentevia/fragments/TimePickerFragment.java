/*
 * Shows a TimePickerDialog preset to the hour and minute of a millisecond timestamp passed to
 * newInstance, and forwards the user's choice to a TimeSetListener.
 */
package com.zentevia.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {

    private static String EXTRA_TIME = "EXTRA_TIME";
    private TimeSetListener listener;

    /**
     * The timestamp goes into the arguments bundle, but the listener is only kept in a field, so a
     * fragment the system recreates has no listener and onTimeSet does nothing.
     */
    public static TimePickerFragment newInstance(long args, TimeSetListener listener) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(EXTRA_TIME, args);
        timePickerFragment.setArguments(bundle);
        timePickerFragment.setListener(listener);
        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the time passed in the arguments as the default values for the picker
        String formattedVBoxTime = getArguments().getLong(EXTRA_TIME) + "";
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(formattedVBoxTime));
        // Hour and minute come from the device's default time zone. For example, 3,600,000 ms in a
        // UTC zone gives 01:00.
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(),
                TimePickerDialog.THEME_HOLO_DARK, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (listener != null) {
            listener.onTimeSet(hourOfDay, minute);
        }
    }

    public void setListener(TimeSetListener listener) {
        this.listener = listener;
    }

    /**
     * Package-private, so implementers must live in com.zentevia.fragments.
     */
    interface TimeSetListener {
        void onTimeSet(int newHour, int newMins);
    }
}
