/*
 * Lets the user edit the device name, storing any change in the shared VBoxDeviceSetup before
 * Continue pushes the location step with that same object. getCurrentDeviceName reads the setup
 * from the arguments on first use, and onCreateActions calls it, so later methods rely on that
 * call having run first. Back opens the quit dialog instead of leaving.
 */
package com.ralverio.connect_quick_setup;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.model.VBoxDeviceSetup;
import com.ralverio.connect_quick_setup.location.LocationFragment;

import java.util.List;

public class DeviceNameFragment extends QuickSetupGuidedStepFragment {

    private static final String KEY_INITIAL_SETUP = "KEY_INITIAL_SETUP";
    private static final int ACTION_ID_EDIT_NAME = 1001;
    private VBoxDeviceSetup deviceSetup;

    public static DeviceNameFragment newInstance(final VBoxDeviceSetup deviceSetup) {
        final DeviceNameFragment fragment = new DeviceNameFragment();
        final Bundle args = new Bundle();
        args.putParcelable(KEY_INITIAL_SETUP, deviceSetup);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.setup_name_title), getString(R.string.setup_name_desc),
                getString(R.string.setup_breadcrumb), null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .editable(true)
                .title(getCurrentDeviceName())
                .description(R.string.setup_device_name)
                .id(ACTION_ID_EDIT_NAME)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .editable(false)
                .title(R.string.setup_continue)
                .id(GuidedAction.ACTION_ID_CONTINUE)
                .build());
    }

    /**
     * Only on first creation does selection jump to Continue; after a restore the saved selection
     * is kept.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            continueFocus();
        }
    }

    private void continueFocus() {
        int continueActionIndex = findActionPositionById(GuidedAction.ACTION_ID_CONTINUE);
        setSelectedActionPosition(continueActionIndex);
    }

    /**
     * Cancelling an edit puts the stored name back on the row, discarding what was typed.
     */
    @Override
    public void onGuidedActionEditCanceled(GuidedAction action) {
        if (action.getId() == ACTION_ID_EDIT_NAME) {
            onDeviceNameCanceled(action);
        }
        super.onGuidedActionEditCanceled(action);
    }

    protected void onDeviceNameCanceled(GuidedAction action) {
        action.setTitle(deviceSetup.getDeviceName());
    }

    /**
     * The setup is updated and flagged only when the typed text differs from the stored name, so
     * confirming an unchanged name leaves the changed flag unset.
     */
    @Override
    public long onGuidedActionEditedAndProceed(GuidedAction action) {
        if (action.getId() == ACTION_ID_EDIT_NAME) {
            String s = action.getTitle().toString();
            action.setTitle(s);
            if (!s.equals(getCurrentDeviceName())) {
                deviceNameChanged(s);
            }
        }

        return super.onGuidedActionEditedAndProceed(action);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            onContinueClicked();
        }
    }


    protected void onContinueClicked() {
        LocationFragment locationFragment = LocationFragment.newInstance(deviceSetup);
        add(getFragmentManager(), locationFragment);
    }

    /**
     * Both the new name and the changed marker go into the same setup object that later steps
     * receive.
     */
    protected void deviceNameChanged(String newDeviceName) {
        deviceSetup.setDeviceName(newDeviceName);
        deviceSetup.setDeviceNameChanged();
    }

    /**
     * Loads deviceSetup from the arguments on first use; after that it returns the possibly edited
     * name held in that object.
     */
    protected String getCurrentDeviceName() {
        if (deviceSetup == null) {
            deviceSetup = getArguments().getParcelable(KEY_INITIAL_SETUP);
        }

        return deviceSetup.getDeviceName();
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(0, false, false);
    }

    /**
     * Returning true consumes Back, so the step does not close on it and the quit dialog decides
     * instead.
     */
    @Override
    public boolean onBackPressed() {
        showQuitSetupDialog();
        return true;
    }
}
