/*
 * Turns a SparseArray from series id to its recordings into list rows, one row per key in the
 * array's index order. Each row shows the channel name and title of the first recording for that
 * series. A click on a row passes the series key to the Listener.
 */
package com.zentevia.fragments.schedule.series;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentevia.objects.Record;
import com.quanoto.R;

import java.util.List;

class SeriesAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SparseArray<List<Record>> seriesMap;
	private Listener listener;

	public SeriesAdapter(Context context, SparseArray<List<Record>> seriesMap, Listener listener) {
		inflater = LayoutInflater.from(context);
		this.seriesMap = seriesMap;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return seriesMap.size();
	}

	@Override
	public List<Record> getItem(int position) {
		// Returns the whole recording list for the series at this row, not a single record.
		return seriesMap.valueAt(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the series key, so ids follow the map's keys rather than row positions.
		return seriesMap.keyAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows get a ViewHolder stored as their tag, and recycled rows reuse it, so their
		// child views are looked up only once.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.schedule_series_record_item, parent, false);
			holder = new ViewHolder(convertView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final int key = seriesMap.keyAt(position);
		// The first recording stands for the whole series, so each list in the map must hold at
		// least one record.
		Record record = seriesMap.get(key).get(0);
		holder.channelName.setText(record.mChanName);
		holder.programName.setText(record.mTitle);

		// The listener is set again on every bind so that a recycled row reports its current key,
		// not the key it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSeriesClicked(key);
			}
		});

		return convertView;
	}

	static class ViewHolder {
		TextView channelName;
		TextView programName;

		public ViewHolder(View convertView) {
			channelName = (TextView) convertView.findViewById(R.id.series_item_channel_name);
			programName = (TextView) convertView.findViewById(R.id.series_item_program_name);
		}
	}

	/**
	 * Receives the SparseArray key of the clicked series row.
	 */
	public interface Listener {

		void onSeriesClicked(int seriesId);
	}

}
