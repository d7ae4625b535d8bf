/*
 * Base for the quick-setup wizard steps: each step gets its guidance panel from a lazily built
 * SetupGuidanceStylist and forwards its progress, loading and path-text calls to it. On attach,
 * the hosting activity is taken as the QuickSetupListener that receives cancel events. Once the
 * activity is created, each subclass is asked to show its own progress state. The dialogs for
 * quitting, a lost device connection and network errors are built here, and a default back handler
 * leaves the key unhandled.
 */
package com.ralverio.connect_quick_setup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepSupportFragment;
import androidx.leanback.widget.GuidanceStylist;

/**
 * Base fragment for Quick-Setup steps
 *
 */

public abstract class QuickSetupGuidedStepFragment extends GuidedStepSupportFragment {
    /**
     * Set in onAttach from the hosting activity, so it is null before attach; the quit dialog
     * reports cancellation through it.
     */
    protected QuickSetupListener listener;
    private SetupGuidanceStylist guidanceStylist;

    @Override
    public GuidanceStylist onCreateGuidanceStylist() {
        return getGuidanceStyle();
    }

    /**
     * Creates the stylist on first use and then keeps returning the same one, so the framework's
     * onCreateGuidanceStylist and later progress calls all reach the same views.
     */
    protected GuidanceStylist getGuidanceStyle() {
        if(guidanceStylist == null) {
            guidanceStylist = new SetupGuidanceStylist();
        }
        return guidanceStylist;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);


        // the hosting activity must implement the listener interface
        try {
            // A failed cast is rethrown with a short message, so attaching a step to an activity
            // that lacks the interface stops at once rather than failing later on a null listener.
            listener = (QuickSetupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent not implemented Listener");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after the base class has set up the guidance views, so subclasses can change the
        // step bar here.
        onDisplayProgressState();
    }

    /**
     * These forwarders use the field directly, so they need the stylist to exist and its view to
     * be built; otherwise the field or its views are null.
     */
    public void showScanProgress() {
        guidanceStylist.showChannelScanProgress();
    }

    public void showLoadingProgress() {
        guidanceStylist.showLoadingProgress();
    }

    public void hideLoadingProgress() {
        guidanceStylist.hideLoadingProgress();
    }

    public void setScanProgress(int percentage) {
        guidanceStylist.setChannelScanProgress(percentage);
    }


    public void setProgressState(int stateNumber, boolean animateToCurrentState, boolean checkStateCompleted) {
        guidanceStylist.setProgressState(stateNumber, animateToCurrentState, checkStateCompleted);
    }

    public void setProgressStateComplete() {
        guidanceStylist.setProgressStateComplete();
    }

    public void setPathDisplayText(String pathText) {
        guidanceStylist.setPathText(pathText);
    }

    /**
     * "Yes" closes the dialog and then tells the listener that setup was canceled; "No" only
     * closes it, and the current step stays.
     */
    public void showQuitSetupDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_quit_setup_title)
                .setMessage(R.string.dialog_quit_setup_message)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    listener.onQuickSetupCanceled();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    dialog.dismiss();
                });
        builder.show();

    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Wizard_Setup;
    }

    /**
     * The caller supplies both click listeners, so the caller decides what retry and cancel do.
     */
    protected void showDeviceConnectionError(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.setup_vbox_not_connected_title)
                .setMessage(R.string.setup_vbox_not_connected_message)
                .setPositiveButton(R.string.setup_retry, okListener)
                .setNegativeButton(R.string.setup_cancel, cancelListener);
        builder.show();
    }

    /**
     * The message passed in is shown after an "Error: " prefix, e.g. "timeout" shows "Error:
     * timeout".
     */
    protected void showNetworkErrorDialog(String errorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.setup_recording_media_error_title)
                .setMessage("Error: " + errorMessage)
                .setPositiveButton(R.string.setup_ok, (dialog, buttonId) -> {
                    dialog.dismiss();
                });
        builder.show();
    }

    /**
     * Returning false means the step did not use the back key, so the host handles it; subclasses
     * return true when they do handle it.
     */
    public boolean onBackPressed() {
        // Default implementation does not handle 'BACK'
        return false;
    }

    // Abstract method for all Derived classes to implement
    abstract protected void onDisplayProgressState();
}
