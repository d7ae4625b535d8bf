/*
 * Shows a program reminder as a dialog-style activity. It reads a channel id, a program title and
 * a start time from the intent extras, resolves the channel through ChannelManager, and fills the
 * reminder layout. A new intent delivered to a running instance goes through onNewIntent and
 * refreshes the same views. Watch opens MainActivity on that channel and closes the dialog, and
 * Cancel just closes it.
 */
package com.zentevia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zentevia.managers.ChannelManager;
import com.zentevia.objects.Channel;
import com.zentevia.utils.Logger;
import com.zentevia.utils.UtilsFormat;
import com.quanoto.R;

/**
 * TV program reminder window/dialog
 */
public class ReminderActivity extends Activity
{
    public static final String TAG = ReminderActivity.class.getName();
    
    /**
     * Intent extra keys. createReminder reads CHANNEL as a channel id, and initViews reads PROGRAM
     * as the title and START as a long time value.
     */
    public static final String CHANNEL_NAME = "cannel_name";
    public static final String CHANNEL = "channel";
    public static final String PROGRAM = "program";
    public static final String START = "start";
    
    private Channel reminderChannel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // TYPE_SYSTEM_ALERT makes this a system window, which Android draws above ordinary
        // application windows.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        
        setContentView(R.layout.dialog_reminder);
        
        createReminder(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // keep getIntent() in sync so the views show the new reminder's data
        setIntent(intent);
        createReminder(intent);
    }
    
    /**
     * Finishes the activity when the intent has no extras, or when no channel matches the given
     * id, so the views are filled only for a known channel.
     */
    private void createReminder(Intent intent)
    {
        if (intent.getExtras() == null)
        {
            Logger.w(TAG, "REMINDER: NO CHANNEL DATA, CANCELLING REMINDER!");
            finish();
            return;
        }
        
        reminderChannel = ChannelManager.getInstance().getChannelByID(intent.getExtras().getString(CHANNEL));
        if (reminderChannel == null)
        {
            Logger.w(TAG, "REMINDER: NO CHANNEL DATA, CANCELLING REMINDER!");
            finish();
            return;
        }
        
        Logger.d(TAG, "REMINDER: " + reminderChannel.getDisplayName());
        
        initViews();
    }
    
    private void initViews()
    {
        TextView channelNameText = findViewById(R.id.dialog_reminder_channel_name_text);
        TextView programTitleText = findViewById(R.id.dialog_reminder_program_title_text);
        TextView programStartText = findViewById(R.id.dialog_reminder_program_start_text);
        
        channelNameText.setText(reminderChannel.getDisplayName());
        programTitleText.setText(getIntent().getExtras().getString(PROGRAM));
        // A missing START extra passes 0 to toProgramTime.
        programStartText.setText(UtilsFormat.toProgramTime(getIntent().getExtras().getLong(START, 0)));
        
        Button btnCancel = findViewById(R.id.dialog_reminder_btn_cancel);
        Button btnWatch = findViewById(R.id.dialog_reminder_btn_watch);
        
        btnCancel.setOnClickListener(v -> {
            finish();
        });
        
        btnWatch.setOnClickListener(v -> {
            launchLiveTv();
        });
        
        // Makes Watch the button that has focus when the dialog opens.
        btnWatch.requestFocus();
    }
    
    private void launchLiveTv()
    {
        startActivity(MainActivity.getIntentForChannel(this, reminderChannel));
        // Closes the reminder once MainActivity has been started for the channel.
        finish();
    }
}
