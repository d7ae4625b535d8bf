/*
 * Feeds a list view with recording rows whose look and buttons depend on a type fixed at
 * construction. The constructor reverses the caller's list in place. getView binds one Record per
 * row through a ViewHolder cached in the row's tag, and forwards button clicks to a Listener
 * supplied by the caller, which decides what stopping, deleting, playing or downloading does.
 * removeRecord and updateRecord change that same shared list and then refresh the view.
 */
package com.zentevia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentevia.enums.Records;
import com.zentevia.managers.ChannelManager;
import com.zentevia.managers.ProgramManager;
import com.zentevia.objects.Record;
import com.zentevia.objects.SeriesRecord;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ScheduledAdapter extends BaseAdapter {
    public static final String TAG = "ScheduledAdapter";

    /**
     * Values for the type argument, compared in getView to pick which texts and buttons a row
     * shows.
     */
    public static final int RECORDED = 0;
    public static final int SCHEDULED = 1;
    public static final int REMINDERS = 2;
    public static final int SERIES_RECORD = 3;
    public static final int OFFLINE = 4;

    public interface Listener {
        void onStopRecordingClicked(Record record);

        void onDeleteRecordingClicked(Record record);

        void onPlayRecordingClicked(Record record);

        void onDownloadRecordingClicked(Record record);
    }

    private Context context;
    private ProgramManager programManager;
    private LayoutInflater inflater;
    private final int layout;
    private List<Record> recordList;
    private List<SeriesRecord> seriesList;
    /**
     * Defaults to false, so RECORDED rows hide the download button until setAllowOffline(true) is
     * called. The flag is read on each getView, so rows already on screen change only when they
     * are drawn again.
     */
    private boolean allowOffline;
    private Listener listener;
    /**
     * Fixed for the adapter's life, so every row of one list goes through the same branch of
     * getView.
     */
    private final int type;

    public ScheduledAdapter(
            Context context,
            int layout,
            List<Record> recordList,
            int type,
            Listener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.recordList = recordList;
        this.type = type;
        this.listener = listener;
        programManager = ProgramManager.getInstance();
        // Reverses the caller's list itself rather than a copy, so the caller sees the new order
        // too: [A, B, C] becomes [C, B, A]. Building a second adapter on the same list reverses it
        // back.
        Collections.reverse(recordList);
    }

    public void setAllowOffline(boolean allowOffline) {
        this.allowOffline = allowOffline;
    }

    @Override
    public int getCount() {
        return recordList.size();
    }

    @Override
    public Object getItem(int i) {
        return recordList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Record record = recordList.get(position);

        // A row is inflated and its views looked up only when no recycled view is offered. Later
        // calls reuse the holder stored in the tag, so every value below must be set on every
        // call, or a recycled row keeps what its previous record showed.
        if (convertView == null) {
            convertView = inflater.inflate(layout, parent, false);

            ViewHolder viewHolder = new ViewHolder();

            viewHolder.channelName = ((TextView) convertView.findViewById(R.id.schedule_item_channel_name));
            viewHolder.programName = ((TextView) convertView.findViewById(R.id.schedule_item_program_name));
            viewHolder.programStart = ((TextView) convertView.findViewById(R.id.schedule_item_start));
            viewHolder.programEnd = ((TextView) convertView.findViewById(R.id.schedule_item_end));
            viewHolder.programDate = ((TextView) convertView.findViewById(R.id.schedule_item_date));
            viewHolder.info = ((TextView) convertView.findViewById(R.id.schedule_item_info_text));
            viewHolder.trash = ((Button) convertView.findViewById(R.id.schedule_item_img_trash));
            viewHolder.status = ((TextView) convertView.findViewById(R.id.schedule_status_text));
            viewHolder.errorDesc = ((TextView) convertView.findViewById(R.id.schedule_error_desc_text));
            viewHolder.watched = ((ImageView) convertView.findViewById(R.id.schedule_item_img_watched));

            // play and download are looked up only for RECORDED and OFFLINE, so they stay null for
            // other types. The code below touches them only inside those two branches.
            if (type == RECORDED || type == OFFLINE) {
                viewHolder.play = (Button) convertView.findViewById(R.id.schedule_play_recorded);
                viewHolder.download = (Button) convertView.findViewById(R.id.schedule_download_recorded);
            }

            convertView.setTag(viewHolder);
        }

        if (type == REMINDERS) {
            // Reminder rows take the channel name from ChannelManager by mChanID, not from the
            // record's mChanName, and show a fixed reminder status instead of mState.
            String channelName = ChannelManager.getInstance().getChannelByID(record.mChanID).getDisplayName();
            ((ViewHolder) convertView.getTag()).channelName.setText(channelName);
            ((ViewHolder) convertView.getTag()).status.setText(context.getString(R.string.status_reminder));
        } else {
            // A null state or the recording state gives the trash button the stop icon; any other
            // state gives it the trash icon.
            if (record.mState == null || record.mState.equals(Records.RECORD_RECORDING.value)) {
                convertView.findViewById(R.id.schedule_item_img_trash).setBackgroundResource(R.drawable.btn_record_stop);
            } else {
                convertView.findViewById(R.id.schedule_item_img_trash).setBackgroundResource(R.drawable.btn_trash);
            }
            ((ViewHolder) convertView.getTag()).channelName.setText(record.mChanName);
            ((ViewHolder) convertView.getTag()).trash.setEnabled(true);
            ((ViewHolder) convertView.getTag()).trash.setVisibility(View.VISIBLE);
            ((ViewHolder) convertView.getTag()).status.setText(record.mState);
        }

        ((ViewHolder) convertView.getTag()).programName.setText(record.mTitle);
        ((ViewHolder) convertView.getTag()).info.setText(record.mDesc);
        ((ViewHolder) convertView.getTag()).programStart.setText(UtilsFormat.toProgramTime(record.mStart));
        ((ViewHolder) convertView.getTag()).programEnd.setText(UtilsFormat.toProgramTime(record.mStop));
        ((ViewHolder) convertView.getTag()).programDate.setText(UtilsFormat.toDate(record.mStart));

        ((ViewHolder) convertView.getTag()).trash.setOnClickListener(new View.OnClickListener() {
            // Rebound on every getView so that a recycled row acts on the record it now shows, not
            // on the one it held before.
            @Override
            public void onClick(View view) {
                // Records belonging to a series are managed from the series list
                if (type == SCHEDULED && record.mSeriesId != null)
                    return;

                // Only a state equal to the recording value asks the listener to stop; a null
                // state or any other state asks it to delete.
                if (record.mState == null || !record.mState.equals(Records.RECORD_RECORDING.value)) {
                    listener.onDeleteRecordingClicked(record);
                } else {
                    listener.onStopRecordingClicked(record);
                }
            }
        });

        if (type == RECORDED) {
            // Rows with no state, still recording according to getState(), or in the error state
            // can be neither played nor downloaded. Both buttons are hidden, mErrorDesc is shown
            // and the watched mark is hidden.
            if (record.mState == null || record.getState() == Record.STATE_RECORDING || record.mState.equals(Records.RECORD_ERROR.value)) {
                ((ViewHolder) convertView.getTag()).play.setVisibility(View.GONE);
                ((ViewHolder) convertView.getTag()).download.setVisibility(View.GONE);
                ((ViewHolder) convertView.getTag()).errorDesc.setText(record.mErrorDesc);
                ((ViewHolder) convertView.getTag()).watched.setVisibility(View.INVISIBLE);
            } else {
                ((ViewHolder) convertView.getTag()).errorDesc.setText(null);

                // The watched mark comes from ProgramManager's collection of watched record ids,
                // checked against mRecID each time the row is drawn.
                if (programManager.getWatchedRecords().contains(record.mRecID)) {
                    ((ViewHolder) convertView.getTag()).watched.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) convertView.getTag()).watched.setVisibility(View.INVISIBLE);
                }

                if (allowOffline) {
                    ((ViewHolder) convertView.getTag()).download.setVisibility(View.VISIBLE);
                } else {
                    ((ViewHolder) convertView.getTag()).download.setVisibility(View.GONE);
                }

                ((ViewHolder) convertView.getTag()).play.setVisibility(View.VISIBLE);

                ((ViewHolder) convertView.getTag()).play.setOnClickListener(v -> {
                    listener.onPlayRecordingClicked(record);
                });

                ((ViewHolder) convertView.getTag()).download.setOnClickListener(v -> {
                    listener.onDownloadRecordingClicked(record);
                });
            }
        } else if (type == OFFLINE) {
            ((ViewHolder) convertView.getTag()).download.setVisibility(View.GONE);

            // Offline rows never show download. While the state is the literal "Downloading", play
            // is hidden as well.
            if (record.mState.equals("Downloading")) {
                ((ViewHolder) convertView.getTag()).play.setVisibility(View.GONE);
            } else {
                ((ViewHolder) convertView.getTag()).play.setVisibility(View.VISIBLE);
            }

            ((ViewHolder) convertView.getTag()).play.setOnClickListener(v -> {
                listener.onPlayRecordingClicked(record);
            });
        }

        // Runs after the type branches, so it overrides the icon and the status they set.
        // Series-owned scheduled rows get a transparent trash button and the series status text,
        // matching the click guard that ignores them.
        if (record.mSeriesId != null && type == SCHEDULED) {
            ((ViewHolder) convertView.getTag()).trash.setBackgroundResource(R.drawable.btn_transparent);
            ((ViewHolder) convertView.getTag()).status.setText(context.getString(R.string.schedule_recorded_state_series));
        }

        return convertView;
    }

    /**
     * Removes by equals from the list shared with the caller, so the caller's list loses the item
     * too, then redraws.
     */
    public void removeRecord(Record record) {
        recordList.remove(record);
        notifyDataSetChanged();
    }

    /**
     * Finds the first record with a matching mRecID and replaces it at the same position, keeping
     * the order. For ids [7, 3, 9] and an update with id 3, index 1 is replaced. If no id matches,
     * nothing changes and no refresh is made.
     */
    public void updateRecord(Record record) {
        int recID = -1;

        for (Record r : recordList) {
            if (r.mRecID == record.mRecID) {
                recID = recordList.indexOf(r);
                break;
            }
        }

        if (recID != -1) {
            recordList.set(recID, record);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches a row's views in the row tag so that findViewById runs only when a row is inflated.
     */
    static class ViewHolder {
        TextView channelName;
        TextView programName;
        TextView programDate;
        TextView programStart;
        TextView programEnd;
        TextView info;
        TextView status;
        TextView errorDesc;
        Button trash;
        Button play;
        Button download;
        ImageView watched;
    }
}
