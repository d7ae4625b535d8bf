/*
 * Builds the list from ScheduleManager.getScheduledRecordings with this fragment as the adapter
 * listener, and of its callbacks only delete does anything. Delete asks for confirmation, then
 * cancels the schedule by the record's ID. When the manager reports no error the row is removed,
 * and the empty text is shown once no rows remain. An optional index from the arguments sets the
 * initial selection.
 */
package com.zentevia.fragments.schedule.records;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevia.adapters.ScheduledAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.objects.Record;
import com.quanoto.R;

import java.util.List;

public class RecordingSchedule extends BaseFragment implements ScheduledAdapter.Listener {
    /**
     * This class is used to display the ListView of the records
     * that have been scheduled, but not recorded.
     */
    private ListView mScheduled;
    private TextView mEmptyText;
    private ScheduledAdapter mAdapter;
    private static final String FOCUS = "focus";
    public static final String TAG = RecordingSchedule.class.getName();
    public int numRecord;
    private ScheduleManager scheduleManager;

    /**
     * The argument is stored under FOCUS and later used as the list position to select.
     */
    public static RecordingSchedule newInstance(int caller) {
        RecordingSchedule fragment = new RecordingSchedule();

        Bundle arg = new Bundle();
        arg.putInt(FOCUS, caller);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_scheduled, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmptyText = (TextView) view.findViewById(R.id.schedule_scheduled_empty);
        mScheduled = (ListView) view.findViewById(R.id.schedule_scheduled_list);
        mScheduled.setItemsCanFocus(true);

        // The layout is looked up in the activity rather than in this fragment's view.
        mScheduledView = view;
        mScheduledLeft = (LinearLayout) getActivity().findViewById(R.id.schedule_layout_scheduled);

        scheduleManager = ScheduleManager.getInstance();
        initList(scheduleManager.getScheduledRecordings());
        mScheduled.requestFocus();
    }

    public LinearLayout mScheduledLeft;
    public View mScheduledView;

    private void initList(List<Record> list) {
        // An empty list gets no adapter, so mAdapter stays null and no row exists to start a
        // delete.
        if (list.isEmpty()) {
            mEmptyText.setVisibility(View.VISIBLE);
            mScheduled.setVisibility(View.INVISIBLE);
        } else {
            // Passes 1 where the finished and offline lists pass 0 and 4, with this fragment
            // handling row actions.
            mAdapter = new ScheduledAdapter(getActivity(), R.layout.schedule_scheduled_item,
                    list, 1, this);
            mScheduled.setAdapter(mAdapter);
            // When the fragment is built with the plain constructor, as ScheduleSelect does,
            // getArguments() returns null; the exception is caught and printed, leaving the
            // default selection.
            try {
                if (getArguments().containsKey(FOCUS)) {
                    mScheduled.setSelection(getArguments().getInt(FOCUS));
                    mScheduled.requestFocus(View.FOCUS_DOWN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onKeyPressed(int key, KeyEvent event) {
        return false;
    }

    @Override
    public void onDeleteRecordingClicked(Record record) {
        showCancelDialog(record);
    }

    @Override
    public void onStopRecordingClicked(Record record) {
        // do nothing
    }

    @Override
    public void onPlayRecordingClicked(Record record) {
        // do nothing
    }

    @Override
    public void onDownloadRecordingClicked(Record record) {
        // do nothing
    }

    private void showCancelDialog(final Record record) {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_delete)
                .withDialogCallback((onPositive, item, text) -> {
                    if (onPositive) {
                        deleteRecord(record);
                    }
                }).create();
    }

    private void deleteRecord(Record record) {
        // Holds the row count from before this cancellation.
        numRecord = mScheduled.getCount();
        // Cancels by the record's mRecID; the row is removed only on a null error, and otherwise
        // the error is shown as a toast.
        scheduleManager.cancelScheduledRecord(record.mRecID, error -> {
            if (error == null) {
                mAdapter.removeRecord(record);
                // Once the last row goes, the list is swapped for the empty text.
                if (mAdapter.getCount() == 0) {
                    mEmptyText.setVisibility(View.VISIBLE);
                    mScheduled.setVisibility(View.INVISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), "Error: " + error.getErrorDesc(), Toast.LENGTH_LONG)
                        .show();
            }
        });
    }
}
