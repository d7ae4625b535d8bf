/*
 * Collects a network recording location and credentials for a device. It checks that the share
 * answers, then either saves it as the recording path or hands it to a folder browser. newInstance
 * packs the device and an optional preset server into the arguments, and onCreateActions reads
 * them back, sets isManualServer and builds three input rows keyed by id. Continue validates the
 * address against SERVER_PATTERN, converts it to slashes and queries the device's DeviceManager.
 * On success a manual address is saved before the completion step, while a preset server opens
 * NetworkFolderSelectionFragment.
 */
package com.ralverio.connect_quick_setup.storage;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;
import com.ralverio.connect_quick_setup.SetupCompleteFragment;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerSetupFragment extends QuickSetupGuidedStepFragment {
    private static final String KEY_VBOX_DEVICE = "KEY_VBOX_DEVICE";
    protected static final String KEY_SELECTED_SERVER = "KEY_SELECTED_SERVER";
    private static final int ACTION_ID_ADDRESS = 1;
    private static final int ACTION_ID_USERNAME = 2;
    private static final int ACTION_ID_PASSWORD = 3;

    /**
     * Needs a leading backslash, then one or more backslash-prefixed names of letters, digits,
     * hyphens or underscores, then an optional trailing backslash; for example \\nas\recordings
     * matches, while nas\recordings and \\nas\\x do not.
     */
    private static final String SERVER_PATTERN = "^(\\\\)(\\\\[A-Za-z0-9-_]+){1,}(\\\\?)$";
    /**
     * Hint shown in the address row's edit description and appended to the format error toast; the
     * quoted text reads \\<Server>\<Path>.
     */
    public static final String SERVER_PATH_FORMAT = "\"\\\\<Server>\\<Path>\"";

    /**
     * Starts true and becomes false only in onCreateActions when a preset server was passed in; it
     * decides whether the address row is editable and whether a reachable server is saved or
     * browsed.
     */
    private boolean isManualServer = true;
    private DeviceManager deviceManager;
    protected VBoxDevice currentDevice;

    public static ServerSetupFragment newInstance(VBoxDevice device, String recordingServer) {
        ServerSetupFragment serverSetupFragment = new ServerSetupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_VBOX_DEVICE, device);
        if (recordingServer != null) {
            bundle.putString(KEY_SELECTED_SERVER, recordingServer);
        }
        serverSetupFragment.setArguments(bundle);
        return serverSetupFragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_server_setup_title),
                getString(R.string.setup_server_setup_desc),
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        // The device and its manager are resolved before any row is built, and Continue relies on
        // both, so this method must have run first.
        currentDevice = getArguments().getParcelable(KEY_VBOX_DEVICE);
        deviceManager = VBoxConnect.getManagerForDevice(currentDevice);

        String recordingServer = getArguments().getString(KEY_SELECTED_SERVER);
        if (recordingServer != null) {
            isManualServer = false;
            // A preset server is replaced by a formatted display string that becomes both title
            // and edit text, and Continue later reads that edit text as the address.
            recordingServer = getString(R.string.record_display_server_address_s, recordingServer);
        }

        // With a preset server the row is read-only, disabled and unfocusable; otherwise it starts
        // with two backslashes so the user types only server and path.
        actions.add(new GuidedAction.Builder(getActivity())
                .editable(isManualServer)
                .enabled(isManualServer)
                .focusable(isManualServer)
                .title(isManualServer ? getString(R.string.record_server_address_title) : recordingServer)
                .editTitle(isManualServer ? "\\\\" : recordingServer)
                .editDescription(String.format(getString(R.string.record_server_address_format), SERVER_PATH_FORMAT))
                .description(isManualServer ? R.string.record_server_address_desc : R.string.record_server_address_title)
                .id(ACTION_ID_ADDRESS)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.record_server_username_title)
                .editTitle("")
                .description(R.string.record_server_username_desc)
                .editDescription(R.string.record_server_username_edit_desc)
                .editable(true)
                .id(ACTION_ID_USERNAME)
                .build());

        // The password variation masks the typed text; like the username row it starts empty, so
        // an empty string is sent when the user skips it.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.record_server_password_title)
                .editTitle("")
                .description(R.string.record_server_password_desc)
                .editDescription(R.string.record_server_password_edit_desc)
                .editable(true)
                .id(ACTION_ID_PASSWORD)
                .editInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.setup_continue)
                .id(GuidedAction.ACTION_ID_CONTINUE)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .title(R.string.setup_cancel)
                .id(GuidedAction.ACTION_ID_CANCEL)
                .build());
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(3, false, true);
    }

    @Override
    public void onGuidedActionEdited(GuidedAction action) {
        // Only non-empty edits update a description, so clearing a field keeps the old
        // description; the username case ends at the password case's break.
        switch ((int)action.getId()) {
            case ACTION_ID_ADDRESS:
                if (action.getEditTitle().length() > 0) {
                    action.setDescription(getString(R.string.record_server_display) +
                            action.getEditTitle().toString());
                }
                break;
            case ACTION_ID_USERNAME:
                // update description with new user
                if (action.getEditTitle().length() > 0) {
                    action.setDescription(getString(R.string.record_server_username) +
                            action.getEditTitle().toString());
                }
            case ACTION_ID_PASSWORD:
                break;
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        if (action.getId() == GuidedAction.ACTION_ID_CONTINUE) {
            onContinueClicked();
        }
        else if (action.getId() == GuidedAction.ACTION_ID_CANCEL) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * All three rows are read by id at click time, so whatever they hold now is what gets
     * validated and sent.
     */
    private void onContinueClicked() {
        GuidedAction addressAction = findActionById(ACTION_ID_ADDRESS);
        String address = addressAction.getEditTitle().toString();
        String user = findActionById(ACTION_ID_USERNAME).getEditTitle().toString();
        String pass = findActionById(ACTION_ID_PASSWORD).getEditTitle().toString();

        // validate address then verify it's reachable
        if (!TextUtils.isEmpty(address) && isValidServerPath(address)) {
            checkServerConnection(address, user, pass);
        }
        else {
            // address is not valid
            Toast.makeText(getActivity(), getString(R.string.record_error_server_format) + SERVER_PATH_FORMAT, Toast.LENGTH_LONG).show();
        }
    }

    private void checkServerConnection(String address, String user, String pass) {
        // The spinner is hidden only after the callback passes the attached-activity check.
        showLoadingProgress();

        // replace backslashes with forward slashes
        final String serverAddress = address.replace("\\" , "/");
        // The device is queried with the slash form, for example \\nas\tv becomes //nas/tv, and
        // that converted string is what later gets saved or browsed; a null status means success.
        deviceManager.getMediaDirectories("Network", serverAddress, user, pass, (status, mediaDirectories) -> {
            // The reply can arrive after the user has left this screen; without an activity no
            // dialog, toast or fragment transaction is attempted.
            if(getActivity() == null) {
                return;
            }
            hideLoadingProgress();

            if (status == null) {
                if (isManualServer) {
                    setRecordingPath(serverAddress, user, pass);
                }
                else {
                    // we're browsing available shared folders
                    browseNetworkMedia(serverAddress, user, pass);
                }
            }
            else {
                showNetworkErrorDialog(status.getDescription());
            }
        });
    }

    /**
     * Subclasses may override this; the credentials are passed on unchanged to the folder
     * selection step.
     */
    protected void browseNetworkMedia(String serverAddress, String user, String pass) {
        NetworkFolderSelectionFragment fragment = NetworkFolderSelectionFragment.newInstance(currentDevice,
                serverAddress, user, pass);
        add(getFragmentManager(), fragment);
    }

    private void setRecordingPath(String address, String user, String pass) {
        // Only a null status leads to the completion step; any error keeps the user here with a
        // toast of the device's description.
        deviceManager.setRecordingPath("Network", address, user, pass, (status) -> {
            if(getActivity() == null) {
                return;
            }
            if (status == null) {
                onManualRecordingPathSet();
            }
            else {
                Toast.makeText(getActivity(), status.getDescription(), Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void onManualRecordingPathSet() {
        add(getFragmentManager(), new SetupCompleteFragment());
    }

    /**
     * The pattern is compiled on every call, and matches() requires the whole address to fit, not
     * just a prefix.
     */
    private boolean isValidServerPath(String serverPath) {
        Pattern pattern = Pattern.compile(SERVER_PATTERN);
        Matcher matcher = pattern.matcher(serverPath);
        return matcher.matches();
    }
}
