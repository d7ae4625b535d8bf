/*
 * Shows a title-less dialog warning that standby is about to begin, with one button whose label
 * counts down from 15. A Handler created in onActivityCreated drives countdownRunnable once per
 * second, and onStart and onStop pause and resume that chain while keeping the current count.
 * Reaching zero dismisses the dialog and reports onStandbyConfirmed. Pressing the button or
 * cancelling the dialog reports userCanceledStandby instead.
 */
package com.zentevia.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quanoto.R;

import java.util.concurrent.TimeUnit;

public class StandbyDialog extends DialogFragment{

    public static final String TAG = StandbyDialog.class.getSimpleName();

    private static final int COUNTDOWN_SECONDS = 15;
    private static final String TEXT_FORMAT = "%s (%d)";

    private Button cancelButton;
    private Handler handler;
    /**
     * Current count shown on the button; onStop does not reset it, so a stopped dialog resumes
     * from the same number.
     */
    private int countdown = COUNTDOWN_SECONDS;
    private Callback callback;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick lowers the count and reschedules itself. Starting from 15, the button
            // shows 14 after one second and 0 after fifteen seconds, and the sixteenth tick, about
            // 16 seconds in, takes the else branch.
            if(countdown > 0){
                countdown--;
                updateButtonText();
                handler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
            } else{
                // The dialog is dismissed before the confirmation callback runs.
                dismiss();
                if (callback != null) {
                    callback.onStandbyConfirmed();
                }
            }
        }
    };

    private void updateButtonText(){
        // Builds the cancel label followed by the count in parentheses, for example the label plus
        // " (14)".
        String cancelText = String.format(TEXT_FORMAT, getString(R.string.dialog_btn_cancel), countdown);
        cancelButton.setText(cancelText);
    }

    private void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        String exitMessage = getResources().getString(R.string.dialog_msg_enter_standby);
        Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.vbox_dialog);
        alertDialog.findViewById(R.id.dialog_txt_title).setVisibility(View.GONE);
        ((TextView) alertDialog.findViewById(R.id.dialog_txt_message)).setText(exitMessage);
        // The view with id dialog_btn_confirm serves as the cancel button in this dialog.
        cancelButton = ((Button) alertDialog.findViewById(R.id.dialog_btn_confirm));
        // Runs before any tick, so the button first shows the full count of 15.
        updateButtonText();
        cancelButton.setOnClickListener(view -> onCancelClicked(alertDialog));
        cancelButton.requestFocus();
        return alertDialog;
    }

    private void onCancelClicked(Dialog alertDialog) {
        alertDialog.dismiss();
        // Removing pending ticks keeps the runnable from later dismissing the dialog and reporting
        // onStandbyConfirmed after a cancel.
        handler.removeCallbacks(countdownRunnable);
        if (callback != null) {
            callback.userCanceledStandby();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Dialog cancel path, such as a back press; it mirrors onCancelClicked, so both routes
        // stop the countdown and report the same callback.
        handler.removeCallbacks(countdownRunnable);
        if (callback != null) {
            callback.userCanceledStandby();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // handler stays null until onActivityCreated. On the first start it already holds the tick
        // posted there, so removing it first leaves only one pending chain.
        if (handler != null) {
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, TimeUnit.SECONDS.toMillis(1));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (handler != null) {
            // Stops ticking while the dialog is not started, so confirmation cannot fire in the
            // background.
            handler.removeCallbacks(countdownRunnable);
        }
    }

    public static void show(FragmentManager fragmentManager, Callback callback){
        StandbyDialog dialog = new StandbyDialog();
        // The callback is kept only in a field, not in the arguments bundle.
        dialog.setCallback(callback);
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // ticks can update the button.
        handler = new Handler();
        handler.postDelayed(countdownRunnable, TimeUnit.SECONDS.toMillis(1));
    }

    public interface Callback{
        void userCanceledStandby();
        void onStandbyConfirmed();
    }
}
