/*
 * Shows a reminder for a scheduled program, filled in from the argument keys PROGRAM, CHANNEL and
 * START. Cancel closes the dialog. Watch broadcasts "vbox.change_channel" with the channel id and
 * then closes.
 */
package com.zentevia.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zentevia.VBoxApp;
import com.zentevia.managers.ChannelManager;
import com.zentevia.objects.Channel;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

/**
 * Represent ReminderDialog.
 */
public class ReminderDialog extends DialogFragment {
    public static final String PROGRAM = "program";
    public static final String CHANNEL = "channel";
    public static final String START = "start";
    public static final String TAG = ReminderDialog.class.getName();

    /**
     * The caller supplies the bundle directly and must use the PROGRAM, CHANNEL and START keys for
     * the dialog to show any details.
     */
    public static ReminderDialog newInstance(Bundle packParcelable) {
        ReminderDialog reminderDialog = new ReminderDialog();
        reminderDialog.setArguments(packParcelable);
        return reminderDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_reminder, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView channelNameTextView = view.findViewById(R.id.dialog_reminder_channel_name_text);
        TextView programTitleTextView = view.findViewById(R.id.dialog_reminder_program_title_text);
        TextView programStartDateTimeView = view.findViewById(R.id.dialog_reminder_program_start_text);
        Button cancel = view.findViewById(R.id.dialog_reminder_btn_cancel);
        Button okWatch = view.findViewById(R.id.dialog_reminder_btn_watch);
        if (getArguments() != null) {
            // The CHANNEL argument is an id string. The channel name is set only when
            // ChannelManager finds a match; otherwise that view keeps its layout text.
            Channel channel = ChannelManager.getInstance().getChannelByID(getArguments().getString(CHANNEL));
            if (channel != null) {
                Log.e(TAG, "onViewCreated: " + channel.getDisplayName());
                channelNameTextView.setText(channel.getDisplayName());
            }
            programTitleTextView.setText(getArguments().getString(PROGRAM));
            // When START is missing it defaults to 0, which is still passed to
            // UtilsFormat.toProgramTime for formatting.
            programStartDateTimeView.setText(UtilsFormat.toProgramTime(getArguments().getLong(START, 0)));
        }


        cancel.setOnClickListener(v -> dismiss());

        okWatch.setOnClickListener(v -> {
            Bundle data = new Bundle();
            // Reads getArguments again without the null check used above, and forwards the same
            // channel id that was used for the lookup.
            data.putString("vbox.extra.channel", getArguments().getString(CHANNEL));
            VBoxApp.broadcastMessage("vbox.change_channel", data);
            dismiss();
        });
        // Starts focus on the watch button, so confirming with a remote selects it.
        okWatch.requestFocus();
    }
}
