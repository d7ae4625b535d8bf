/*
 * Reuses the Recorded fragment to list the episodes of one series. The series id comes from the
 * arguments, and getRecordData fetches that series' episodes from ScheduleManager. The list is
 * made focusable and takes focus on resume, so D-pad input reaches it once it has replaced the
 * series list.
 */
package com.zentevia.fragments.schedule.series;

import android.os.Bundle;
import android.view.View;

import com.zentevia.fragments.schedule.records.Recorded;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.objects.Record;

import java.util.List;

public class SeriesEpisodes extends Recorded {

	private static final String KEY_SERIES = "KEY_SERIES";

	public static SeriesEpisodes newInstance(int id) {
		Bundle args = new Bundle();
		args.putInt(KEY_SERIES, id);
		SeriesEpisodes fragment = new SeriesEpisodes();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		recordedList.setFocusable(true);
	}

	@Override
	protected List<com.zentevia.objects.Record> getRecordData() {
		Bundle args = getArguments();
		// Bundle.getInt yields 0 when the key is absent, so a fragment created without newInstance
		// asks for series 0.
		int seriesId = args.getInt(KEY_SERIES);
		return ScheduleManager.getInstance().getSeriesEpisodes(seriesId);
	}

	@Override
	public void onResume() {
		super.onResume();
		recordedList.requestFocus();
	}
}
