/*
 * Offers two ways to reach a network server for recordings: manual entry, or a list of servers
 * found by the device. The browse row starts disabled. fetchNetworks gathers every server from
 * every domain as sub-actions of that row and enables it only when at least one server is found.
 * Both ways open ServerSetupFragment, with a null server name for manual entry or with the chosen
 * server's name.
 */
package com.ralverio.connect_quick_setup.storage;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.Domain;
import com.ralverio.connect.model.Server;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;

import java.util.ArrayList;
import java.util.List;

public class SelectNetworkRecordingFragment extends QuickSetupGuidedStepFragment {
    /**
     * Ids for the two top rows; server sub-actions use their own ids from 0.
     */
    public static final int ACTION_ID_MANUAL = 100;
    public static final int ACTION_ID_BROWSE = 200;

    private static final String KEY_VBOX_DEVICE = "KEY_VBOX_DEVICE";

    private DeviceManager deviceManager;
    protected VBoxDevice currentDevice;

    public static SelectNetworkRecordingFragment newInstance(VBoxDevice vBoxDevice) {
        SelectNetworkRecordingFragment fragment = new SelectNetworkRecordingFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_VBOX_DEVICE, vBoxDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_choose_network_title),
                getString(R.string.setup_choose_network_desc),
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .editable(false)
                .title(R.string.record_media_manual_title)
                .description(R.string.record_media_manual_desc)
                .id(ACTION_ID_MANUAL)
                .build());

        // Stays disabled until fetchNetworks finds at least one server.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.record_media_server_title)
                .description(R.string.record_media_server_desc)
                .id(ACTION_ID_BROWSE)
                .enabled(false)
                .build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        currentDevice = getArguments().getParcelable(KEY_VBOX_DEVICE);
        deviceManager = VBoxConnect.getManagerForDevice(currentDevice);
        // Shows progress on every creation; the callback of fetchNetworks hides it whatever the
        // result.
        showLoadingProgress();
        fetchNetworks();
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(3, false, true);
    }

    private void fetchNetworks() {
        deviceManager.getNetworkServers((status, domains) -> {
            hideLoadingProgress();
            // An error or an empty domain list leaves browse disabled, and manual entry is still
            // available.
            if(status == null && !domains.isEmpty()) {
                    final GuidedAction action = findActionById(ACTION_ID_BROWSE);
                    List<GuidedAction> subActions = new ArrayList<>();
                    for (Domain domain : domains) {
                        // Domains without a server list are skipped.
                        if(domain.servers == null) continue;
                        for (Server server : domain.servers) {
                            subActions.add(new GuidedAction.Builder(getActivity())
                                    .editable(false)
                                    .title(server.serverName)
                                    .id(subActions.size())
                                    .build());
                        }
                    }
                    if (!subActions.isEmpty()) {
                        action.setEnabled(true);
                        action.setSubActions(subActions);
                        // Redraws the browse row so it shows as enabled with its new sub-actions.
                        notifyActionChanged(findActionPositionById(ACTION_ID_BROWSE));
                    }
            }
        });
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Only manual entry is handled here; servers are picked through onSubGuidedActionClicked.
        if(action.getId() == ACTION_ID_MANUAL) {
            onManualServerSelected();
        }
    }

    protected void onManualServerSelected() {
        add(getFragmentManager(), ServerSetupFragment.newInstance(currentDevice, null));
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // The row title is the server name passed on to ServerSetupFragment.
        onServerSelected(action.getTitle().toString());
        return false;
    }

    protected void onServerSelected(String serverName) {
        add(getFragmentManager(), ServerSetupFragment.newInstance(currentDevice, serverName));
    }
}
