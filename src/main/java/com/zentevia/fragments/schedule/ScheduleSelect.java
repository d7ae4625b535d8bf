/*
 * Shows a two-entry menu (series or recordings) and opens the chosen schedule as a fragment in
 * frame_schedule_select while hiding the menu. onClick creates that fragment and remembers which
 * entry opened it, and onKeyPressed uses selectedSchedule to tell whether a child is open. While
 * none is open, up and down swap focus between the entries and right opens the focused one. Once a
 * child is open, back or left removes it, shows the menu again and returns focus to the entry that
 * opened it.
 */
package com.zentevia.fragments.schedule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.schedule.records.RecordingSchedule;
import com.zentevia.fragments.schedule.series.SeriesSchedule;
import com.zentevia.utils.Logger;
import com.quanoto.R;

public class ScheduleSelect extends BaseFragment implements View.OnClickListener {

    public static final String TAG = ScheduleSelect.class.getName();
    /**
     * Taken in onViewCreated; the same manager adds the child in onClick and removes it in
     * onKeyPressed, so the removal targets the fragment that was added.
     */
    private FragmentManager fragmentManager;

    private View scheduleSelectLayout;
    private RelativeLayout series;
    private RelativeLayout recordings;

    /**
     * Set by onClick and cleared by back or left, so it is non-null while a chosen schedule is
     * shown; selectedView is the entry that opened it.
     */
    private BaseFragment selectedSchedule;
    private View selectedView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_select, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentManager = getFragmentManager();

        scheduleSelectLayout = view.findViewById(R.id.schedule_select_layout);

        recordings = (RelativeLayout) view.findViewById(R.id.schedule_select_recorded);

        series = (RelativeLayout) view.findViewById(R.id.schedule_select_series);
        // With only two entries, up and down from either one lead to the other, so focus wraps
        // around.
        series.setNextFocusUpId(R.id.schedule_select_recorded);
        series.setNextFocusDownId(R.id.schedule_select_recorded);

        recordings.setNextFocusDownId(R.id.schedule_select_series);
        recordings.setNextFocusUpId(R.id.schedule_select_series);

        series.setOnClickListener(this);
        recordings.setOnClickListener(this);

    }


    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        Logger.d(TAG, "onKeyPressed: " + keyCode);
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Nothing is open to close, so the key is left unhandled for the host.
                if (selectedSchedule == null) {
                    return false;
                } else {
                    fragmentManager.beginTransaction().remove(selectedSchedule).commit();
                    selectedSchedule = null;
                    scheduleSelectLayout.setVisibility(View.VISIBLE);
                    // Puts focus back on the entry that opened the schedule just closed.
                    selectedView.requestFocus();
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
                // While a schedule is open the key belongs to it, so it is not handled here.
                if (selectedSchedule != null) {
                    return false;
                }
                // If series or nothing has focus, recordings gets it; for example, the first down
                // press with no focus selects recordings.
                if (recordings.hasFocus()) {
                    series.requestFocus();
                    return true;
                }
                recordings.requestFocus();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (selectedSchedule != null) {
                    return false;
                }
                // Opens whichever entry has focus, falling back to series when recordings does not
                // have it.
                if (recordings.hasFocus()) {
                    recordings.callOnClick();
                    return true;
                }
                series.callOnClick();
                break;
        }
        // Keys not listed in the switch also end here, so they are reported as handled too.
        return true;
    }

    @Override
    public void onClick(View v) {
        Logger.i(TAG, "onClick");
        switch (v.getId()) {
            case R.id.schedule_select_series:
                selectedView = series;
                selectedSchedule = new SeriesSchedule();
                break;
            case R.id.schedule_select_recorded:
                selectedView = recordings;
                selectedSchedule = new RecordingSchedule();
                break;
        }
        // Hidden while the child is shown; back or left makes it visible again.
        scheduleSelectLayout.setVisibility(View.INVISIBLE);

        fragmentManager.beginTransaction()
                .replace(R.id.frame_schedule_select, selectedSchedule, selectedSchedule.getClass().getName())
                .commit();

    }
}
