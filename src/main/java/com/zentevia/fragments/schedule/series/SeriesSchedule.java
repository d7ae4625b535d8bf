/*
 * Lists scheduled series recordings from ScheduleManager and lets the user cancel one after
 * confirming. It uses the same layout as the recorded series list. initList either shows the empty
 * text or builds the adapter and selects the row whose index was passed to newInstance. A cancel
 * request from the adapter goes to a confirmation dialog, then to ScheduleManager. The result
 * either removes the row or shows the error in a toast.
 */
package com.zentevia.fragments.schedule.series;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevia.adapters.SeriesScheduleAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.List;

public class SeriesSchedule extends BaseFragment implements SeriesScheduleAdapter.Listener {

	public static final String TAG = SeriesSchedule.class.getName();

	public LinearLayout mRecordedLeft;
	public View mRecordedView;

	private ListView mRecorded;
	private SeriesScheduleAdapter mAdapter;
	private ScheduleManager scheduleManager;
	private TextView mEmptyText;
	/**
	 * Row index tracked from up and down key presses, kept within 0 and the adapter count minus
	 * one.
	 */
	private int mCurrentPosition;

	private static final String EXTRA_FOCUS = "extra_focus";

	public static SeriesSchedule newInstance(int newFocus) {
		SeriesSchedule fragment = new SeriesSchedule();
		Bundle args = new Bundle();
		args.putInt(EXTRA_FOCUS, newFocus);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.schedule_series_record, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mEmptyText = (TextView) view.findViewById(R.id.schedule_series_record_empty);
		mRecorded = (ListView) view.findViewById(R.id.schedule_series_record_list);
		// Rows may take focus so that their own controls, such as the cancel action, can be
		// reached with the D-pad.
		mRecorded.setItemsCanFocus(true);

		mRecordedView = view;
		mRecordedLeft = (LinearLayout) getActivity().findViewById(R.id.schedule_layout_series_recording);

		scheduleManager = ScheduleManager.getInstance();

		initList(scheduleManager.getScheduledSeries());
		mRecorded.requestFocus();
	}

	private void initList(List<SeriesRecord> scheduledSeries) {
		if (scheduledSeries.isEmpty()) {
			mEmptyText.setVisibility(View.VISIBLE);
			mRecorded.setVisibility(View.INVISIBLE);
		} else {
			mAdapter = new SeriesScheduleAdapter(getActivity(),
					R.layout.schedule_series_scheduled_item,
					scheduledSeries,
					this);
			mRecorded.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			// If the fragment has no arguments, getArguments() returns null and the resulting
			// exception is caught and printed, so the list keeps its default selection.
			try {
				if (getArguments().containsKey(EXTRA_FOCUS)) {
					Logger.i(TAG, "Focus: " + getArguments().getInt(EXTRA_FOCUS));
					// The stored index is the row position, so newInstance(3) selects the fourth
					// scheduled series.
					mRecorded.setSelection(getArguments().getInt(EXTRA_FOCUS));
					mRecorded.requestFocus(View.FOCUS_DOWN);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean keyUsed = true;
		Logger.d(TAG, "KeyPressed: " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Up lowers the tracked index but never below 0; the key is still reported as used.
			if (mCurrentPosition == 0) {
				mCurrentPosition = 0;
			} else {
				mCurrentPosition--;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			// mAdapter is null when the list was empty, and down then changes nothing.
			if (mAdapter == null) {
				break;
			}
			// Down stops at the last row: with 5 rows, index 4 stays 4.
			if (mCurrentPosition == mAdapter.getCount() - 1) {
				mCurrentPosition = mAdapter.getCount() - 1;
			} else {
				mCurrentPosition++;
			}
			break;
		// Back is reported as used without any other action.
		case KeyEvent.KEYCODE_BACK:
			break;
		default:
			keyUsed = false;
			Logger.d(TAG, "Key not used: " + keyCode);
			break;
		}

		return keyUsed;
	}

	@Override
	public void onCancelSeriesRecord(final SeriesRecord seriesRecord) {
		showStopDialog(seriesRecord);
	}

	private void showStopDialog(final SeriesRecord seriesRecord) {
		// The series id is converted to an int before the dialog opens, so the lambda captures the
		// converted value.
		final int seriesId = Integer.valueOf(seriesRecord.mSeriesID);
		new VBoxDialog.Builder(this).useChooseLayout().withBody(R.string.dialog_msg_delete).withDialogCallback(
				(result, manageButtonPressed, dialog) -> {
					// Only a confirming result cancels; declining leaves the schedule unchanged.
					if (result) {
						cancelSeries(seriesRecord, seriesId);
					}
				}).create();
	}

	private void cancelSeries(final SeriesRecord seriesRecord, int seriesId) {
		scheduleManager.cancelScheduledSeriesRecord(seriesId, object -> {
			// A null result object means success; a non-null one carries the error description
			// shown in the toast.
			if (object == null) {
				mAdapter.removeItem(seriesRecord);
				// Removing the last row switches the screen to the same empty state initList uses.
				if (mAdapter.getCount() == 0) {
					mEmptyText.setVisibility(View.VISIBLE);
					mRecorded.setVisibility(View.INVISIBLE);
				}
			} else {
				Toast.makeText(getActivity(), object.getErrorDesc(), Toast.LENGTH_LONG).show();
			}
		});
	}

}
