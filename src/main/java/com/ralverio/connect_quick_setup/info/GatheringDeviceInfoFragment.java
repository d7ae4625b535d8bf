/*
 * Leanback guided step shown while device details are collected; it adds no actions of its own and
 * relays presenter calls to the loading indicator, an error dialog and the next step. The
 * presenter is injected through setPresenter and started once the activity exists, so setPresenter
 * must run before onActivityCreated. In the error dialog, retry restarts the presenter and cancel
 * finishes the activity.
 */
package com.ralverio.connect_quick_setup.info;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect_quick_setup.DeviceNameFragment;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;

import java.util.List;

public class GatheringDeviceInfoFragment extends QuickSetupGuidedStepFragment implements GatheringDeviceInfoContract.View {

    private GatheringDeviceInfoContract.Presenter presenter;

    @Override
    protected void onDisplayProgressState() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_gathering_info),
                "",
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the whole lookup chain; this assumes setPresenter already ran, which the
        // presenter's constructor does.
        presenter.start();
    }

    @Override
    public void setPresenter(GatheringDeviceInfoContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed and only asks whether to quit, so this step is not popped from here.
        showQuitSetupDialog();
        return true;
    }

    @Override
    public void showDeviceNameSetup(VBoxDeviceSetup deviceSetup) {
        // Results arrive from asynchronous callbacks, so the next step is only added while the
        // fragment is still attached.
        if (getActivity() != null) {
            add(getFragmentManager(), DeviceNameFragment.newInstance(deviceSetup));
        }
    }

    @Override
    public void showLoading() {
        showLoadingProgress();
    }

    @Override
    public void stopLoading() {
        hideLoadingProgress();
    }

    @Override
    public void showDeviceConnectionError() {
        showDeviceConnectionError(
                (dialog, which) -> {
                    presenter.userChoseRetry();
                    dialog.dismiss();
                },
                (dialog, which) -> {
                    dialog.dismiss();
                    getActivity().finishAfterTransition();
                });
    }
}
