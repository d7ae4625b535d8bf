/*
 * Lists recordings that OfflineManager holds locally, with this fragment acting as both the
 * adapter listener and a download-complete listener. Each finished download rebuilds the list from
 * OfflineManager. Delete asks for confirmation and removes the row only when OfflineManager
 * reports success. Play opens OfflinePlayRecorded in place of this fragment when it was created
 * offline, and otherwise asks the host to play; stop and download are ignored.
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

import com.zentevia.adapters.ScheduledAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.OfflinePlayRecorded;
import com.zentevia.fragments.PlayRecorded;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.managers.OfflineManager;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.List;

public class RecordedOffline extends BaseFragment implements ScheduledAdapter.Listener,
        OfflineManager.DownloadCompleteListener {

    private ListView offlineList;
    private ScheduledAdapter mAdapter;
    private TextView emptyText;
    /**
     * Read from the arguments without a null check, so the fragment must be made through
     * newInstance.
     */
    private boolean isOffline;
    private OfflineManager offlineManager;

    private static final String EXTRA_OFFLINE = "EXTRA_OFFLINE";
    public static final String TAG = RecordedOffline.class.getName();

    public static RecordedOffline newInstance(boolean isOffline) {
        RecordedOffline fragment = new RecordedOffline();
        Bundle arg = new Bundle();
        arg.putBoolean(EXTRA_OFFLINE, isOffline);
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_offline, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isOffline = getArguments().getBoolean(EXTRA_OFFLINE);
        offlineManager = OfflineManager.getInstance(getActivity());
        // Registered before the first build so that downloads finishing later rebuild the list
        // through onDownloadCompleted.
        offlineManager.addCompleteListener(this);
        emptyText = (TextView) view.findViewById(R.id.schedule_offline_empty);
        offlineList = (ListView) view.findViewById(R.id.schedule_offline_list);
        initList();
    }

    private void initList() {
        List<Record> list = offlineManager.getOfflineRecords();
        // A null or empty result shows the empty text; otherwise the list is made visible again,
        // so a later download can replace the empty state.
        if (list == null || list.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            offlineList.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "Reminders: " + list.size());
            emptyText.setVisibility(View.INVISIBLE);
            offlineList.setVisibility(View.VISIBLE);
            // A new adapter is made on each build, so a rebuild replaces all rows rather than
            // adding only the new download.
            mAdapter = new ScheduledAdapter(getActivity(), R.layout.schedule_recorded_item, list,
                    4, this);
            offlineList.setAdapter(mAdapter);

        }
        offlineList.setItemsCanFocus(true);
    }

    @Override
    public void onDeleteRecordingClicked(Record record) {
        showDeleteDialog(record);
    }

    @Override
    public void onStopRecordingClicked(Record record) {
        // do nothing
    }

    @Override
    public void onPlayRecordingClicked(Record record) {
        // In offline mode the player replaces frame_main under PlayRecorded.TAG and this fragment
        // is removed; otherwise the host plays the record.
        if (isOffline) {
            OfflinePlayRecorded playRecorded = OfflinePlayRecorded.newInstance(record);
            listener.replaceFragment(playRecorded, PlayRecorded.TAG, R.id.frame_main);
            listener.removeFragment(this, PlayRecorded.TAG);
        } else {
            listener.showPlayRecording(record);
        }
    }

    @Override
    public void onDownloadRecordingClicked(Record record) {
        // do nothing
    }

    private void showDeleteDialog(final Record record) {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_delete)
                .withDialogCallback((onPositive, item, text) -> {
                    if (onPositive) {
                        // deleteRecord reports success as a boolean and the row is removed only
                        // then, while the empty check runs either way.
                        if (offlineManager.deleteRecord(record)) {
                            mAdapter.removeRecord(record);
                        } else {
                            Toast.makeText(getActivity(), "Error deleting offline content",
                                    Toast.LENGTH_LONG).show();
                        }
                        checkAdapterState();
                    }
                }).create();
    }

    private void checkAdapterState() {
        // Only switches to the empty state; the list is shown again only when initList runs after
        // a download. Delete is reachable only from adapter rows, so mAdapter exists here.
        if (mAdapter.getCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            offlineList.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyPressed(int key, KeyEvent event) {
        return false;
    }

    @Override
    public void onDownloadCompleted() {
        // With no activity the fragment is detached, so the rebuild is skipped.
        if (getActivity() != null) {
            initList();
        }
    }
}
