/*
 * Shows update progress in one non-cancelable AlertDialog built in the constructor and reused.
 * Only showDownloading opens the dialog when it is hidden. The updating and countdown methods
 * change the title and bar only, so they are visible only after a download has shown the dialog.
 * dismiss resets the bar to 0 and closes the dialog.
 */
package com.zentevia.fragments.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.quanoto.R;
import com.ralverio.connect.flow.VBoxDeviceUpdateFlow;

class DeviceUpdateProgressImpl implements VBoxDeviceUpdateFlow.DeviceUpdateFlowProgress {

    private TextView progressTitle;
    private ProgressBar progressUpdate;
    private AlertDialog progressDialog;

    public DeviceUpdateProgressImpl(Context context) {
        createProgressDialog(context);
    }

    @Override
    public void showDownloading(String updateFileName, int progress) {
        // Download progress arrives repeatedly, so the dialog is shown only on the first call
        // while it is hidden.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // This title is a fixed English format string, while the other titles come from string
        // resources.
        progressTitle.setText(String.format("Downloading Update: %s", updateFileName));
        progressUpdate.setProgress(progress);
    }

    @Override
    public void showUpdating(String updateFileName, int progress) {
        progressTitle.setText(progressTitle
                .getResources()
                .getString(R.string.vbox_device_updating, updateFileName));
        progressUpdate.setProgress(progress);
    }

    @Override
    public void showDeviceResettingCountdown(int progress) {
        progressTitle.setText(R.string.device_update_complete);
        progressUpdate.setProgress(progress);
    }

    @Override
    public void dismiss() {
        dismissProgressDialog();
    }

    private void createProgressDialog(Context context) {
        // Inflated with no parent because the dialog supplies its own container, and the lint
        // warning for that is suppressed.
        @SuppressLint("InflateParams")
        View v = LayoutInflater.from(context)
                .inflate(R.layout.layout_update_download_progress, null, false);

        progressTitle = v.findViewById(R.id.update_filename);
        progressUpdate = v.findViewById(R.id.update_progress);
        progressUpdate.setProgress(0);

        // Not cancelable, so back presses and outside touches cannot close it; only dismiss()
        // does.
        progressDialog = new AlertDialog.Builder(context).setView(v).setCancelable(false).create();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            // The bar is reset before closing so the next download starts from 0.
            progressUpdate.setProgress(0);
            progressDialog.dismiss();
        }
    }
}
