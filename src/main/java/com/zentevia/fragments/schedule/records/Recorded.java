/*
 * Shows finished recordings from ScheduleManager in a list whose row buttons call back into an
 * inline adapter listener. Delete asks for confirmation and then deletes through the manager, stop
 * updates the row with the record the manager returns, play goes to the host listener and download
 * goes to OfflineManager. After the list is built, an error from the external media status query
 * clears the manager and shows the empty text. onDestroy nulls the adapter, and the asynchronous
 * callbacks check for that so they do nothing once the fragment is gone.
 */
package com.zentevia.fragments.schedule.records;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentevia.VBoxApp;
import com.zentevia.adapters.ScheduledAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.managers.OfflineManager;
import com.zentevia.managers.ScheduleManager;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;

import java.util.List;

public class Recorded extends BaseFragment {

    protected ListView recordedList;
    private TextView emptyText;
    private ScheduledAdapter adapter;
    /**
     * Copied from the settings' touch-device flag and passed to the adapter through
     * setAllowOffline.
     */
    private boolean allowOffline;

    private static final String EXTRA_FOCUS = "extra_focus";
    public static final String TAG = Recorded.class.getName();
    private ScheduledAdapter.Listener recordedListener;
    private ScheduleManager scheduleManager;

    /**
     * The index is kept in the arguments and applied as the list selection once a non-empty list
     * is built.
     */
    public static Recorded newInstance(int focusIndex) {
        Recorded fragment = new Recorded();

        Bundle arg = new Bundle();
        arg.putInt(EXTRA_FOCUS, focusIndex);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_recorded, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) view.findViewById(R.id.schedule_recorded_empty);
        recordedList = (ListView) view.findViewById(R.id.schedule_recorded_list);
        // The list itself takes no focus while the child views of its rows can, so focus lands on
        // the row buttons.
        recordedList.setFocusable(false);
        recordedList.setItemsCanFocus(true);
        allowOffline = VBoxApp.getSettingsManager().isTouchDevice();
        scheduleManager = ScheduleManager.getInstance();
        initList(getRecordData());
    }

    /**
     * Protected so a subclass can supply another list; initList calls size() on the result, so it
     * must not be null.
     */
    protected List<Record> getRecordData() {
        return scheduleManager.getRecorded();
    }

    private void initList(List<Record> list) {
        Logger.i(TAG, "showList: list size is " + list.size());
        // An empty list shows the empty text and skips the adapter, the focus index and the media
        // status query.
        if (list.isEmpty()) {
            showEmptyList();
        } else {
            recordedListener = new ScheduledAdapter.Listener() {

                @Override
                public void onDeleteRecordingClicked(Record record) {
                    showDeleteDialog(record);
                }

                @Override
                public void onStopRecordingClicked(Record record) {
                    scheduleManager.stopRecording(record.mRecID, (error, callback) -> {
                        // The adapter is null once onDestroy has run, so a reply that arrives
                        // after the fragment is gone is dropped.
                        if (adapter == null) {
                            return;
                        }
                        if (error == null) {
                            adapter.updateRecord(callback);
                        } else {
                            Toast.makeText(getActivity(), "Error: " + error.getErrorDesc(),
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onPlayRecordingClicked(Record record) {
                    listener.showPlayRecording(record);
                }

                @Override
                public void onDownloadRecordingClicked(Record record) {
                    OfflineManager.getInstance(getActivity()).downloadRecord(record);
                }
            };
            // Passes 0 where the scheduled and offline lists pass 1 and 4, with the listener above
            // handling row actions.
            adapter = new ScheduledAdapter(getActivity(), R.layout.schedule_recorded_item, list,
                    0, recordedListener);
            adapter.setAllowOffline(allowOffline);
            recordedList.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Fragments built without newInstance have no arguments, so focus only moves when an
            // index was given.
            if (getArguments() != null && getArguments().containsKey(EXTRA_FOCUS)) {
                Logger.i(TAG, "Focus: " + getArguments().getInt(EXTRA_FOCUS));
                recordedList.setSelection(getArguments().getInt(EXTRA_FOCUS));
                recordedList.requestFocus(View.FOCUS_DOWN);
            }

            VBoxConnect.getDeviceManager()
                    .queryExternalMediaStatus((error, result) -> {
                        // Any error clears the manager's data and shows the empty text, but only
                        // while getView() is non-null; a successful result is not used.
                        if (error != null) {
                            Logger.i(TAG, "Error: " + error);
                            if (getView() != null) {
                                scheduleManager.reset();
                                showEmptyList();
                            }
                        }
                    });
        }
    }

    private void showEmptyList() {
        emptyText.setVisibility(View.VISIBLE);
        recordedList.setVisibility(View.INVISIBLE);
    }

    private void showDeleteDialog(final Record record) {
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
        scheduleManager.deleteRecord(record, error -> {
            // Same destroyed-fragment guard as in the stop callback.
            if (adapter == null) {
                return;
            }
            if (error == null) {
                adapter.removeRecord(record);
                // When the last row is deleted, the list is swapped for the empty text.
                if (adapter.isEmpty()) {
                    recordedList.setVisibility(View.INVISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.focusSearch(View.FOCUS_LEFT);
                }
            } else {
                Toast.makeText(getActivity(), error.getErrorDesc(), Toast.LENGTH_LONG).show();
            }
        });

    }

    @Override
    public boolean onKeyPressed(int key, KeyEvent event) {
        Logger.d(TAG, "KeyPressed: " + key);
        // Up and down are reported as handled; every other key returns false for the host to
        // handle.
        switch (key) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
        }

        Logger.d(TAG, "Key not used: " + key);

        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling these makes pending manager callbacks return early.
        scheduleManager = null;
        recordedListener = null;
        adapter = null;
    }
}
