/*
 * Shows the recorded series as a list, built from the ScheduleManager's map of series id to
 * recordings, and opens an episodes view when a row is clicked. The adapter passes the clicked key
 * to onSeriesClicked. That method hides the series frame and places a SeriesEpisodes child
 * fragment in the episodes container. Back or D-pad left while that child is present removes it
 * and restores the series frame and its focus. With no child present, those keys are reported
 * unused so other handlers can act on them.
 */
package com.zentevia.fragments.schedule.series;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.List;

public class Series extends BaseFragment implements SeriesAdapter.Listener {

	public static final String TAG = Series.class.getName();

	public int delPos;
	public int numRecord;
	public int idDel;
	public int recordType;

	public LinearLayout mRecordedLeft;
	public View mRecordedView;

	private ListView mRecorded;
	private SeriesAdapter mAdapter;
	private ScheduleManager scheduleManager;
	private TextView mEmptyText;
	private SeriesEpisodes seriesEpisodes;
	private View mSeriesFrame;

	public String externalPath;

	private int curRecId;
	private static final String EXTRA_FOCUS = "extra_focus";

	/**
	 * Factory that stores the given focus index under EXTRA_FOCUS in the new fragment's arguments.
	 */
	public static Series newInstance(int newFocus) {
		Series fragment = new Series();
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
		mSeriesFrame = view.findViewById(R.id.frame_recorded_series);
		mEmptyText = (TextView) view.findViewById(R.id.schedule_series_record_empty);
		mRecorded = (ListView) view.findViewById(R.id.schedule_series_record_list);
		// The list itself does not take focus but its rows may, so D-pad focus lands on the row
		// views that carry the adapter's click listeners.
		mRecorded.setFocusable(false);
		mRecorded.setItemsCanFocus(true);

		mRecordedView = view;
		// Looked up in the hosting activity's layout, not in this fragment's view, so the activity
		// must contain this id for the field to be non-null.
		mRecordedLeft = (LinearLayout) getActivity().findViewById(R.id.schedule_layout_series_recording);

		scheduleManager = ScheduleManager.getInstance();

		initList(scheduleManager.getAllRecordedSeries());
	}

	private void initList(SparseArray<List<Record>> seriesMap) {

		// With an empty map, the empty text replaces the list and no adapter is created, so
		// mAdapter stays null.
		if (seriesMap.size() == 0) {
			mEmptyText.setVisibility(View.VISIBLE);
			mRecorded.setVisibility(View.INVISIBLE);
		} else {
			mAdapter = new SeriesAdapter(getActivity(), seriesMap, this);
			mRecorded.setAdapter(mAdapter);
		}

	}

	@Override
	public void onSeriesClicked(int showId) {
		// The series list is hidden rather than removed, so removeEpisodesFragment can show it
		// again without rebuilding the adapter.
		mSeriesFrame.setVisibility(View.INVISIBLE);
		seriesEpisodes = SeriesEpisodes.newInstance(showId);

		// replace() swaps out any episodes child already in that container.
		getChildFragmentManager().beginTransaction().replace(R.id.frame_recorded_series_episodes, seriesEpisodes).commit();
	}

	@Override
	public boolean onKeyPressed(int keyCode, KeyEvent event) {
		boolean keyUsed = true;
		Logger.d(TAG, "KeyPressed: " + keyCode);
		switch (keyCode) {
		// Up and down return false at once, leaving them to other handlers instead of consuming
		// them here.
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return false;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_BACK:
			// A non-null seriesEpisodes is the only marker that the episodes child is on screen.
			if (seriesEpisodes != null) {
				removeEpisodesFragment();
			} else {
				keyUsed = false;
			}
			break;
		default:
			keyUsed = false;
			Logger.d(TAG, "Key not used: " + keyCode);
			break;
		}

		return keyUsed;
	}

	private void removeEpisodesFragment() {
		getChildFragmentManager().beginTransaction().remove(seriesEpisodes).commit();
		// Clearing the reference makes the next back or left press report unused, so the host can
		// handle it.
		seriesEpisodes = null;
		mSeriesFrame.setVisibility(View.VISIBLE);
		mSeriesFrame.requestFocus();
	}

}
