/*
 * Reuses the quick setup recording storage screens for device settings. Each screen is a subclass
 * that shows the settings breadcrumb and does no progress display. When a path is set it calls
 * notifyRecordingMediaChange and pops back to this settings screen instead of moving on in setup.
 * The top fragment adds FolderSelectionSettingsFragment for local media or
 * NetworkRecordingSettingsFragment for network storage. The network screen adds
 * ServerSetupSettingsFragment, which can add NetworkFolderSelectionSettingsFragment. Each factory
 * puts the VBoxDevice under "KEY_VBOX_DEVICE", and the add calls pass it on as currentDevice.
 */
package com.ralverio.connect_quick_setup.settings;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist.Guidance;

import com.ralverio.connect.model.Media;
import com.ralverio.connect.model.RecordingPath;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.R;
import com.ralverio.connect_quick_setup.storage.FolderSelectionFragment;
import com.ralverio.connect_quick_setup.storage.NetworkFolderSelectionFragment;
import com.ralverio.connect_quick_setup.storage.RecordingMediaFragment;
import com.ralverio.connect_quick_setup.storage.SelectNetworkRecordingFragment;
import com.ralverio.connect_quick_setup.storage.ServerSetupFragment;

import java.util.List;

public class RecordingSettingsFragment extends RecordingMediaFragment {

    public static RecordingSettingsFragment newInstance(VBoxDevice device) {
        RecordingSettingsFragment fragment = new RecordingSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("KEY_VBOX_DEVICE", device);
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new Guidance(getString(R.string.setup_recording_media_title),
                getString(R.string.setup_record_choose_desc),
                getString(R.string.settings_device_settings_breadcrumb),
                null);
    }

    public static class NetworkFolderSelectionSettingsFragment extends NetworkFolderSelectionFragment {
        public static NetworkFolderSelectionSettingsFragment newInstance(VBoxDevice device, String path, String username, String password) {
            NetworkFolderSelectionSettingsFragment fragment = new NetworkFolderSelectionSettingsFragment();

            Bundle args = new Bundle();

            args.putParcelable("KEY_VBOX_DEVICE", device);
            // Media is fixed to "Network" for this screen, and a null path is stored as "" so the
            // base class reads an empty string instead of null.
            args.putString("key_media", "Network");
            args.putString("key_path", (path == null ? "" : path));
            args.putString("key_username", username);
            args.putString("key_password", password);

            fragment.setArguments(args);

            return fragment;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new Guidance(getString(R.string.setup_recording_media_title),
                    getString(R.string.setup_record_choose_desc),
                    getString(R.string.settings_device_settings_breadcrumb),
                    null);
        }

        @Override
        protected void onRecordingPathSet() {
            // Listeners are notified before the pop. Flag 1 is
            // FragmentManager.POP_BACK_STACK_INCLUSIVE, so the RecordingSettingsFragment entry is
            // popped as well.
            listener.notifyRecordingMediaChange();
            popBackStackToGuidedStepSupportFragment(RecordingSettingsFragment.class, 1);
        }

        @Override
        protected void onDisplayProgressState() {
            // Do nothing
        }
    }

    public static class ServerSetupSettingsFragment extends ServerSetupFragment {

        public static ServerSetupSettingsFragment newInstance(VBoxDevice device, String serverName) {
            ServerSetupSettingsFragment fragment = new ServerSetupSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_VBOX_DEVICE", device);
            // The key is added only for a chosen server, so a missing key is how the manual-entry
            // path (newInstance with null) is told apart.
            if (serverName != null)
              bundle.putString("KEY_SELECTED_SERVER", serverName);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public @NonNull
        Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new Guidance(getString(R.string.setup_server_setup_title),
                    getString(R.string.setup_server_setup_desc),
                    getString(R.string.settings_device_settings_breadcrumb),
                    null);
        }

        @Override
        protected void browseNetworkMedia(String serverAddress, String username, String password) {
            // The server address becomes the starting path of the network folder browser, and the
            // credentials entered here go with it.
            add(getFragmentManager(), NetworkFolderSelectionSettingsFragment.newInstance(currentDevice, serverAddress, username, password));
        }

        @Override
        protected void onManualRecordingPathSet() {
            listener.notifyRecordingMediaChange();
            // Pops with the same inclusive flag as the folder screens, so a manually entered path
            // returns to the same place as a browsed one.
            popBackStackToGuidedStepSupportFragment(RecordingSettingsFragment.class, 1);
        }

        @Override
        protected void onDisplayProgressState() {
            // Do nothing
        }
    }

    public static class NetworkRecordingSettingsFragment extends SelectNetworkRecordingFragment {

        public static NetworkRecordingSettingsFragment newInstance(VBoxDevice device) {
            NetworkRecordingSettingsFragment fragment = new NetworkRecordingSettingsFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_VBOX_DEVICE", device);
            fragment.setArguments(bundle);
            return fragment;
        }

        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new Guidance(getString(R.string.setup_recording_media_title),
                    getString(R.string.setup_record_choose_desc),
                    getString(R.string.settings_device_settings_breadcrumb),
                    null);
        }

        @Override
        protected void onManualServerSelected() {
            // Manual entry and a picked server open the same server screen. They differ only in
            // whether a server name is passed in.
            add(getFragmentManager(), ServerSetupSettingsFragment.newInstance(currentDevice, null));
        }

        @Override
        protected void onServerSelected(String serverName) {
            add(getFragmentManager(), ServerSetupSettingsFragment.newInstance(currentDevice, serverName));
        }

        @Override
        protected void onDisplayProgressState() {
            // Do nothing
        }
    }

    public static class FolderSelectionSettingsFragment extends FolderSelectionFragment {
        public static FolderSelectionSettingsFragment newInstance(VBoxDevice device, String selectedMedia, String path) {
            FolderSelectionSettingsFragment fragment = new FolderSelectionSettingsFragment();
            Bundle args = new Bundle();

            args.putParcelable("KEY_VBOX_DEVICE", device);
            args.putString("key_media", selectedMedia);
            args.putString("key_path", (path == null ? "" : path));

            fragment.setArguments(args);

            return fragment;
        }
        @NonNull
        @Override
        public Guidance onCreateGuidance(Bundle savedInstanceState) {
            return new Guidance(getString(R.string.setup_recording_media_title),
                    getString(R.string.setup_record_choose_desc),
                    getString(R.string.settings_device_settings_breadcrumb),
                    null);
        }

        @Override
        protected void onRecordingPathSet() {
            // Same ending as the network folder screen: notify, then pop inclusively back past
            // RecordingSettingsFragment.
            listener.notifyRecordingMediaChange();
            popBackStackToGuidedStepSupportFragment(RecordingSettingsFragment.class, 1);
        }

        @Override
        protected void onDisplayProgressState() {
            // Do nothing
        }
    }

    @Override
    protected void onRecordingPathRetrieved(RecordingPath path) {
        // The recording path is rendered through the current_path_s format string to show which
        // path is saved now.
        setPathDisplayText(String.format(getString(R.string.current_path_s), getPathString(path)));
    }

    private String getPathString(RecordingPath recordingPath) {
        // Forward slashes become backslashes after the media name, e.g. media "USB1" and path
        // "/Rec/TV" give "USB1:\Rec\TV".
        return recordingPath.mediaName + ":" + recordingPath.path.replace("/", "\\");
    }

    @Override
    protected void addLocalMediaFragment(String mediaTag) {
        // Passes the current path as the folder browser's starting point when one is known, and
        // null otherwise, which the factory turns into "".
        add(getFragmentManager(), FolderSelectionSettingsFragment.newInstance(currentDevice, mediaTag, (recordingPath != null ? recordingPath.path : null)));
    }

    @Override
    protected void addNetworkMediaFragment() {
        add(getFragmentManager(), NetworkRecordingSettingsFragment.newInstance(currentDevice));
    }

    @Override
    protected void onDisplayProgressState() {
        // Do nothing
    }

    @Override
    public boolean onBackPressed() {
        // Back pops a single entry and returns true to mark the key as handled.
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    protected void addSkipMediaAction(List<Media> mediaList) {
        // Don't add
    }
}
