/*
 * First step of recording-storage setup: choose a medium or skip. On first creation it reads the
 * device's current recording path, and only then lists the media. That order means recordingPath
 * is already set, or left null, when the leading skip row is labelled. USB and SDCard are probed
 * and then open FolderSelectionFragment, Network opens SelectNetworkRecordingFragment, and the
 * skip rows go to SetupCompleteFragment. A failed media list goes there as well.
 */
package com.ralverio.connect_quick_setup.storage;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.Media;
import com.ralverio.connect.model.RecordingPath;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;
import com.ralverio.connect_quick_setup.SetupCompleteFragment;

import java.util.ArrayList;
import java.util.List;

public class RecordingMediaFragment extends QuickSetupGuidedStepFragment {

    protected static final String KEY_VBOX_DEVICE = "KEY_VBOX_DEVICE";

    protected DeviceManager deviceManager;
    protected RecordingPath recordingPath;
    protected VBoxDevice currentDevice;

    public static RecordingMediaFragment newInstance(VBoxDevice vBoxDevice) {

        final RecordingMediaFragment fragment = new RecordingMediaFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_VBOX_DEVICE, vBoxDevice);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(getString(R.string.setup_recording_media_title),
                getString(R.string.setup_record_choose_desc), getString(R.string.setup_breadcrumb), null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle arguments = getArguments();
        currentDevice = arguments.getParcelable(KEY_VBOX_DEVICE);
        deviceManager = VBoxConnect.getManagerForDevice(currentDevice);
        // Fetches run only on first creation, not when the fragment is restored with saved state.
        if(savedInstanceState == null) {
            showLoadingProgress();
            fetchRecordingPath();
        }
    }

    @Override
    protected void onDisplayProgressState() {
        setProgressState(3, true, true);
    }

    private void fetchMediaList() {
        // A failed media list skips recording setup entirely instead of showing an error.
        deviceManager.getMediaList((status, mediaList) -> {
            if(getActivity() != null) {
                hideLoadingProgress();
                if(status == null) {
                    onMediaListRetrieved(mediaList);
                } else {
                    skipRecordingSettings();
                }
            }
        });
    }

    private void onMediaListRetrieved(List<Media> mediaList) {
        // Changes the list the device returned, so the skip row comes first, gets id 0 and is
        // selected below.
        addSkipMediaAction(mediaList);
        List<GuidedAction> actionList = new ArrayList<>();
        for (Media media : mediaList) {
            actionList.add(new GuidedAction.Builder(getActivity())
                    .editable(false)
                    .title(media.mediaName)
                    .id(mediaList.indexOf(media))
                    .build());
        }
        setActions(actionList);
        setSelectedActionPosition(0);
    }

    protected void addSkipMediaAction(List<Media> mediaList) {
        // "Use Current" is offered when a non-default path is already set, otherwise "Set Later";
        // both lead to the same skip.
        if(recordingPath != null && !recordingPath.isDefaultMedia()) {
            mediaList.add(0, new Media("Use Current"));
        } else {
            mediaList.add(0, new Media("Set Later"));
        }
    }

    private void fetchRecordingPath() {
        deviceManager.getRecordingPath((status, path) -> {
            if(getActivity() != null) {
                if (status == null) {
                    // On failure recordingPath stays null, but the media list is still fetched and
                    // the skip row reads "Set Later".
                    onRecordingPathRetrieved(path);
                }
                fetchMediaList();
            }
        });
    }

    protected void onRecordingPathRetrieved(RecordingPath recordingPath) {
        this.recordingPath = recordingPath;
        // For medium "USB" and path "/rec" this shows "Current path" above "USB: /rec".
        setPathDisplayText(String.format("Current path\n%s: %s", this.recordingPath.mediaName, this.recordingPath.path));
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        final String title = action.getTitle().toString();
        // Dispatch is by row title, so media names must match these strings exactly; any other
        // title does nothing.
        switch (title) {
            case "Use Current":
                skipRecordingSettings();
                break;
            case "Set Later":
                skipRecordingSettings();
                break;
            case "USB":
                onLocalMediaSelected("USB");
                break;
            case "SDCard":
                onLocalMediaSelected("SDCard");
                break;
            case "Network":
                addNetworkMediaFragment();
                break;
        }
    }

    protected void onLocalMediaSelected(String media) {
        // A probe with a null path: the folder list is discarded, and FolderSelectionFragment
        // fetches again once the medium responds.
        deviceManager.getMediaDirectories(media, null,
                (status, folderList) -> {
                    if(getActivity() == null) {
                        return;
                    }
                    if(status == null) {
                        addLocalMediaFragment(media);
                    } else {
                        showNetworkErrorDialog(status.getDescription());
                    }
        });
    }

    protected void addLocalMediaFragment(String media) {
        add(getFragmentManager(),
                FolderSelectionFragment.newInstance(currentDevice, media, recordingPath != null ? recordingPath.path : null));
    }

    protected void addNetworkMediaFragment() {
        add(getFragmentManager(), SelectNetworkRecordingFragment.newInstance(currentDevice));
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back; the only way out is the dialog's yes, which skips recording setup.
        showRecordingSkipDialog();
        return true;
    }

    public void showRecordingSkipDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.record_dialog_skip_title)
                .setMessage(R.string.record_dialog_skip_desc)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    dialog.dismiss();
                    skipRecordingSettings();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                });
        alertDialog.show();
    }

    protected void skipRecordingSettings() {
        add(getFragmentManager(), new SetupCompleteFragment());
    }
}
