/*
 * Turns the device update flow's callbacks into dialogs. These offer the update, offer a retry
 * after a failed download and report a failed install. Callback is told when an update starts and
 * when the device should reconnect. The constructor registers the object as a lifecycle observer,
 * and on destroy it unregisters and drops context and callback. After that, the dialog methods
 * return early and onUpdateComplete does nothing. The release notes, opened from the offer dialog,
 * appear in a full-screen WebView, and dismissing them calls updateFlow.start() again.
 */
package com.zentevia.fragments.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.zentevia.fragments.VBoxDialog;
import com.quanoto.R;
import com.ralverio.connect.common.update_device.DeviceUpdate;
import com.ralverio.connect.flow.VBoxDeviceUpdateFlow;
import com.ralverio.connect.model.Status;

class DeviceUpdateFlowImpl implements VBoxDeviceUpdateFlow.DeviceUpdateFlowCallback,
        LifecycleObserver {

    /**
     * Set to null in onDestroy; each dialog method checks it before building a dialog.
     */
    private Context context;
    private Lifecycle lifecycle;
    private Callback callback;

    public DeviceUpdateFlowImpl(Context context, Lifecycle lifecycle, Callback callback) {
        this.context = context;
        this.lifecycle = lifecycle;
        this.callback = callback;
        // Registering here ties this object to the owner's lifecycle, so onDestroy runs when that
        // owner is destroyed.
        lifecycle.addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        lifecycle.removeObserver(this);
        context = null;
        callback = null;
    }

    @Override
    public void showUpdateDialog(VBoxDeviceUpdateFlow updateFlow, DeviceUpdate update) {
        showDeviceUpdateDialog(updateFlow, update);
    }

    @Override
    public void onUpdateDownloadFailed(VBoxDeviceUpdateFlow updateFlow, Status status) {
        showUpdateFailedDialog(updateFlow);
    }

    @Override
    public void onUpdateInstallFailed(VBoxDeviceUpdateFlow updateFlow, Status status) {
        showUpdateInstallFailedDialog(status);
    }

    @Override
    public void onUpdateComplete() {
        // After onDestroy the callback is null, so a late completion is ignored.
        if (callback == null)
            return;

        callback.reconnectToLastDevice();
    }

    private void showUpdateInstallFailedDialog(Status status) {
        if (context == null)
            return;

        // The install failure is shown with a single confirm button, and the status error code and
        // description are formatted into the message.
        new VBoxDialog.Builder(context)
                .useConfirmLayout()
                .withBody(context.getString(
                        R.string.software_update_failed_with_error,
                        status.getErrorCode(),
                        status.getDescription()))
                .create();
    }

    private void showUpdateFailedDialog(VBoxDeviceUpdateFlow updateFlow) {
        if (context == null)
            return;

        new VBoxDialog.Builder(context)
                .useChooseLayout()
                .withBody(R.string.download_failed_server_busy)
                .withConfirmText(R.string.try_again)
                .withDeclineText(R.string.dialog_btn_cancel)
                .withDialogCallback((result, manageButtonPressed, dialog) -> {
                    // Confirming retries startUpdate on the same flow; declining asks the callback
                    // to reconnect to the last device.
                    if (result) {
                        updateFlow.startUpdate();
                    } else {
                        callback.reconnectToLastDevice();
                    }
                })
                .create();
    }


    private void showDeviceUpdateDialog(VBoxDeviceUpdateFlow updateFlow, DeviceUpdate update) {
        if (context == null)
            return;

        // The message depends on whether cleanup is required, and both variants take the update
        // version as their format argument.
        int cleanRes = update.isCleanupRequired ? R.string.update_clean_message : R.string.update_message;
        new VBoxDialog.Builder(context)
                .useChooseLayout()
                .withBody(context.getString(cleanRes, update.updateVersion))
                .withConfirmText(R.string.yes)
                .withDeclineText(R.string.no)
                .withNeutralButton(R.string.release_notes, v -> showReleaseNotes(updateFlow, update.getReleaseNotesUrl()))
                .withDialogCallback((result, manageButtonPressed, dialog) -> {
                    if (result) {
                        // The callback hears of the start before startUpdate runs, so it can react
                        // before progress arrives.
                        callback.onUpdateStarted();
                        updateFlow.startUpdate();
                    }
                })
                .create();
    }

    private void showReleaseNotes(VBoxDeviceUpdateFlow updateFlow, String notesUrl) {
        // Full-screen style so the WebView fills the screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullScreenDialog);

        WebView webView = new WebView(context);
        webView.loadUrl(notesUrl);

        builder.setView(webView);

        builder.setNegativeButton(R.string.setup_back, (dialog, which) -> {
            dialog.dismiss();
        });

        // Any dismissal, by the back button or otherwise, restarts the flow with start() rather
        // than startUpdate().
        builder.setOnDismissListener((DialogInterface dialog) -> {
            updateFlow.start();
        });

        builder.show();
    }

    /**
     * Implemented by the owner to react to an update starting and to reconnect after completion or
     * a declined retry.
     */
    public interface Callback {
        void onUpdateStarted();

        void reconnectToLastDevice();
    }
}
