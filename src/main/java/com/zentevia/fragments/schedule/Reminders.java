/*
 * Shows the reminders held by the program manager in a list, or an empty-state text when there are
 * none. Delete taps from the adapter open a confirmation dialog. On yes, the reminder is removed
 * from the manager and from the adapter. checkAdapterState then restores focus and switches to the
 * empty state once the last row is gone. Key events are left to the hosting screen.
 */
package com.zentevia.fragments.schedule;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zentevia.VBoxApp;
import com.zentevia.adapters.ScheduledAdapter;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.objects.Record;
import com.zentevia.utils.Logger;
import com.quanoto.R;

import java.util.List;

public class Reminders extends BaseFragment implements ScheduledAdapter.Listener {
    public static final String TAG = Reminders.class.getName();

    public View mReminderView;
    public LinearLayout mReminderLeft;
    private ScheduledAdapter mAdapter;
    public ListView mReminders;
    public TextView emptyText;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_reminders, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyText = (TextView) view.findViewById(R.id.schedule_reminders_empty);
        mReminders = (ListView) view.findViewById(R.id.schedule_reminders_list);
        mReminderView = view;
        // This is looked up in the activity rather than in this fragment's view, because the menu
        // entry lives outside this layout; focus returns to it when the list empties.
        mReminderLeft = (LinearLayout) getActivity().findViewById(R.id.schedule_layout_reminders);


        final List<Record> remindersList = VBoxApp.getProgramManager().getProgramRemindersList();
        // A null list is treated like an empty one, and in that case no adapter is created.
        if (remindersList == null || remindersList.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            mReminders.setVisibility(View.INVISIBLE);
        } else {
            Logger.d(TAG, "Reminders: " + remindersList.size());
            mAdapter = new ScheduledAdapter(getActivity(), R.layout.schedule_reminders_item, remindersList, 2, this);
            mReminders.setAdapter(mAdapter);
        }

        // The list itself is not focusable but its rows' child views are, so D-pad focus lands on
        // the item controls.
        mReminders.setFocusable(false);
        mReminders.setItemsCanFocus(true);
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        // Returning false leaves every key to the hosting screen.
        return false;
    }


    private void showDeleteDialog(final Record record) {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_delete)
                .withDialogCallback((isYesChoice, pin, id) -> {
                    if (isYesChoice) {
                        // The reminder is identified by record ID, channel ID and start time
                        // together.
                        VBoxApp.getProgramManager().removeReminder(record.mRecID, record.mChanID, record.mStart);
                        mAdapter.removeRecord(record);
                        checkAdapterState();
                    }
                })
                .create();
    }

    private void checkAdapterState() {
        // Focus is pulled onto this fragment's root first, so it is not left on the row that was
        // just removed.
        mReminderView.requestFocus();

        // Only when the last reminder is deleted does focus move to the left menu entry and the
        // empty text replace the list.
        if (mAdapter.getCount() == 0) {
            mReminderLeft.requestFocus();

            emptyText.setVisibility(View.VISIBLE);
            mReminders.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDownloadRecordingClicked(Record record) {
        // not used
    }

    @Override
    public void onDeleteRecordingClicked(Record record) {
        showDeleteDialog(record);
    }

    @Override
    public void onPlayRecordingClicked(Record record) {
        // not used
    }

    @Override
    public void onStopRecordingClicked(Record record) {
        // not used
    }
}
