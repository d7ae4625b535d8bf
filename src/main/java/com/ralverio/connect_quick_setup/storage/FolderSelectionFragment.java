/*
 * Lets the user browse the folders of one storage medium on a device and save the chosen folder as
 * the recording path. onActivityCreated reads the device, medium, starting path and optional
 * credentials from the arguments, then asks the device for that path's folders. Only a successful
 * listing commits currentPath and rebuilds the rows: an up row, a create row, a current-folder
 * row, and one row per subfolder. Choosing the current-folder row enables Select. Select sends
 * currentMedia and currentPath to the device, and on success the flow moves to
 * SetupCompleteFragment.
 */
package com.ralverio.connect_quick_setup.storage;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.DeviceManager;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.Folder;
import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect_quick_setup.QuickSetupGuidedStepFragment;
import com.ralverio.connect_quick_setup.R;
import com.ralverio.connect_quick_setup.SetupCompleteFragment;

import java.util.List;

public class FolderSelectionFragment extends QuickSetupGuidedStepFragment {
    
    protected static final String KEY_VBOX_DEVICE = "KEY_VBOX_DEVICE";
    protected static final String KEY_MEDIA = "key_media";
    protected static final String KEY_PATH = "key_path";
    protected static final String KEY_USERNAME = "key_username";
    protected static final String KEY_PASSWORD = "key_password";
    /**
     * "/" separates path components in currentPath; for display it is swapped for the backslash
     * below, and paths built here start with it.
     */
    public static final String FOLDER_ROOT = "/";
    private static final String DISPLAY_FOLDER_ROOT = "\\";
    /**
     * Prefix of network paths; only the network subclass checks for it.
     */
    public static final String NETWORK_ROOT = "//";

    /**
     * Folder rows use their list index as id, and onGuidedActionClicked treats any id not listed
     * here as a folder, so these values must stay clear of those indices.
     */
    protected static final int ACTION_SELECT = 1001;
    protected static final int ACTION_CREATE_DIRECTORY = 1002;
    protected static final int ACTION_DIRECTORY_UP = 1003;
    protected static final int ACTION_BACK = 1004;
    protected static final int ACTION_CURRENT_DIR = 1005;

    private static final String TITLE_SELECT = "Select";
    private static final String TITLE_CREATE_DIRECTORY = "CREATE DIRECTORY";
    private static final String TITLE_DIRECTORY_UP = "DIRECTORY UP";
    private static final String TITLE_BACK = "Back";


    /**
     * Path on the medium as the device understands it; an empty string means the medium's root.
     */
    protected String currentMedia;
    protected String currentPath;
    /**
     * Credentials passed to every device call; null unless a subclass put them in the arguments.
     */
    protected String username;
    protected String password;

    protected DeviceManager deviceManager;


    
    /**
     * Puts no credentials in the arguments, so username and password come back null for local
     * media.
     */
    public static FolderSelectionFragment newInstance(VBoxDevice device, String currentMedia, String currentPath) {

        FolderSelectionFragment fragment = new FolderSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_VBOX_DEVICE, device);
        args.putString(KEY_MEDIA, currentMedia);
        // A null path is stored as "", which isRootDirectory treats as the root.
        args.putString(KEY_PATH, currentPath != null ? currentPath : "");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        return new GuidanceStylist.Guidance(
                getString(R.string.setup_recording_media_title),
                getString(R.string.setup_record_choose_desc),
                getString(R.string.setup_breadcrumb),
                null);
    }

    @Override
    public void onCreateButtonActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        // Select starts unfocusable; enableSelectButtonAction turns it on only after the user
        // picks the current-folder row.
        actions.add(new GuidedAction.Builder(getActivity())
                .title(TITLE_SELECT)
                .id(ACTION_SELECT)
                .focusable(false)
                .build());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final Bundle arguments = getArguments();
        final VBoxDevice vBoxDevice = arguments.getParcelable(KEY_VBOX_DEVICE);
        // deviceManager must be set before fetchPath below, because every browse goes through it.
        deviceManager = VBoxConnect.getManagerForDevice(vBoxDevice);
        currentMedia = arguments.getString(KEY_MEDIA);
        currentPath = arguments.getString(KEY_PATH);
        username = arguments.getString(KEY_USERNAME);
        password = arguments.getString(KEY_PASSWORD);

        // Shows the requested path before the listing arrives; onBrowseSuccess refreshes it if the
        // path changes.
        setPathDisplayText(getDisplayPath());
        fetchPath(currentPath);
    }
    @Override
    protected void onDisplayProgressState() {
        setProgressState(3, false, true);
    }

    /**
     * Row order is up (left out at the root), create, then the current-folder row that
     * onBrowseSuccess selects.
     */
    protected void createDefaultActions(List<GuidedAction> actionList) {

        if(!isRootDirectory()) {
            actionList.add(new GuidedAction.Builder(getActivity())
                    .title(TITLE_DIRECTORY_UP)
                    .id(ACTION_DIRECTORY_UP)
                    .icon(R.drawable.ic_arrow_upward_white_24dp)
                    .build());
        }

        actionList.add(new GuidedAction.Builder(getActivity())
                .title(TITLE_CREATE_DIRECTORY)
                .id(ACTION_CREATE_DIRECTORY)
                .icon(R.drawable.ic_create_new_folder_white_24dp)
                .build());

        actionList.add(new GuidedAction.Builder(getActivity())
                .title(getCurrentFolder())
                .id(ACTION_CURRENT_DIR)
                .icon(R.drawable.ic_folder_open_white_24dp)
                .build());
    }

    /**
     * Takes the text after the last "/": "/rec/tv" has its last "/" at index 4, giving "tv" and
     * the title "\tv"; at the root the title is "\Root".
     */
    private String getCurrentFolder() {
        final String currentFolder = isRootDirectory() ? DISPLAY_FOLDER_ROOT + "Root"
                : DISPLAY_FOLDER_ROOT + currentPath.substring(currentPath.lastIndexOf(FOLDER_ROOT) + 1);
        return currentFolder;
    }

    protected boolean isRootDirectory() {
        // Null as well as "" counts as root.
        return TextUtils.isEmpty(currentPath);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        switch ((int) action.getId()) {
            case ACTION_SELECT:
                setRecordingPath();
                break;
            case ACTION_CREATE_DIRECTORY:
                showCreateDirectoryDialog();
                break;
            case ACTION_DIRECTORY_UP:
                onBrowseBack();
                break;
            case ACTION_CURRENT_DIR:
                enableSelectButtonAction(true);
                break;
            default:
                // Any other id is a folder row, and its title is the folder name to open.
                onBrowseFolder(action.getTitle().toString());
                break;
        }
    }

    private void onBrowseBack() {
        // Cuts at the last "/": "/rec/tv" becomes "/rec", and "/rec" becomes "" (the root). The up
        // row is only offered away from the root.
        final String parentPath = currentPath.substring(0, currentPath.lastIndexOf(FOLDER_ROOT));
        fetchPath(parentPath);
    }

    private void onBrowseFolder(String folderName) {
        // Adds one component: from "" opening "rec" gives "/rec", then "tv" gives "/rec/tv".
        final String nextPath = currentPath.concat(FOLDER_ROOT).concat(folderName);
        fetchPath(nextPath);
    }

    /**
     * The new path becomes current only after the device lists it, so a failed fetch leaves the
     * current view unchanged. A reply after detach is dropped.
     */
    private void fetchPath(final String newPath) {
        deviceManager.getMediaDirectories(currentMedia, newPath, username, password,
                (status, folders) -> {
                    // A null status means success; any other status carries the error text shown
                    // in the dialog.
                    if (status == null) {
                        if (getActivity() != null) {
                            onBrowseSuccess(newPath, folders);
                        }
                    } else if (getActivity() != null) {
                        showNetworkErrorDialog(status.getDescription());
                    }
                });
    }

    /**
     * currentPath changes only here, so the display text and rows always match the last listing
     * that succeeded.
     */
    protected void onBrowseSuccess(String newPath, List<Folder> folders) {
        currentPath = newPath;
        setPathDisplayText(getDisplayPath());
        updateActions(folders);
        // Focuses the current-folder row so the user can confirm this folder right away.
        setSelectedActionPosition(findActionPositionById(ACTION_CURRENT_DIR));
    }

    private String getDisplayPath() {
        // With medium "USB", "/rec/tv" is shown as "USB:\rec\tv" and the root as "USB:".
        return currentMedia + ":" + currentPath.replace(FOLDER_ROOT, DISPLAY_FOLDER_ROOT);
    }

    protected void updateActions(List<Folder> folders) {
        // Disables Select first so a confirmation made in the previous folder does not carry over.
        enableSelectButtonAction(false);
        List<GuidedAction> actionList = getActions();
        // Reuses the fragment's action list, clears it and refills it, then setActions applies it.
        actionList.clear();
        createDefaultActions(actionList);
        for (Folder folder : folders) {
            actionList.add(new GuidedAction.Builder(getActivity())
                    .editable(false)
                    .title(folder.folderName)
                    .id(folders.indexOf(folder))
                    .icon(R.drawable.ic_folder_white_24dp)
                    .build());
        }
        setActions(actionList);
    }

    protected void enableSelectButtonAction(boolean enable) {
        final GuidedAction action = findButtonActionById(ACTION_SELECT);
        action.setEnabled(enable);
        action.setFocusable(enable);
        final int buttonActionPosition = findButtonActionPositionById(ACTION_SELECT);
        // Redraws the button so the new enabled and focusable state shows.
        notifyButtonActionChanged(buttonActionPosition);
        if(enable) {
            // The focus request is posted to the view's queue, so it runs after the change
            // notification is handled rather than during it.
            getButtonActionItemView(buttonActionPosition).post(() -> getButtonActionItemView(buttonActionPosition).requestFocus());

        }
    }


    private void showCreateDirectoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.record_create_dir);
        builder.setMessage(R.string.record_enter_dir_name);
        final EditText editText = new EditText(getActivity());
        editText.setOnEditorActionListener((v, actionId, event) -> {
            // On the keyboard's next action, hides the keyboard and moves focus left, out of the
            // text field; returning false keeps the default handling.
            if(actionId == EditorInfo.IME_ACTION_NEXT) {
                hideKeyboard(v);
                v.requestFocus(View.FOCUS_LEFT);
            }
            return false;
        });
        builder.setView(editText);
        // Create is placed in the negative button slot and Cancel in the positive slot. An empty
        // name sends no request.
        builder.setNegativeButton("Create", (dialog, which) -> {
            final String dirName = editText.getText().toString();
            if(!TextUtils.isEmpty(dirName)) {
                createDirectory(dirName);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Cancel", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    private void hideKeyboard(View view) {
        InputMethodManager keyboard = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void createDirectory(final String directory) {
        // Creates the folder inside currentPath; on success it opens the new folder, and
        // fetchPath's callback handles the detach check.
        deviceManager.makeMediaDirectory(currentMedia, currentPath, directory, username, password, status -> {
            if(status == null) {
                onBrowseFolder(directory);
            } else if(getActivity() != null) {
                Toast.makeText(getActivity(), getString(R.string.record_error_creating_dir) + status.getDescription(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void setRecordingPath() {

        // Saves whatever currentPath holds; Select can only be enabled after a listing succeeds.
        deviceManager.setRecordingPath(currentMedia, currentPath, username, password, status -> {
            if(status == null && getActivity() != null) {
                onRecordingPathSet();
            } else {
                if(getActivity() != null) {
                    Toast.makeText(getActivity(), getString(R.string.record_error_unable_to_set_dir) + status.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The next step after saving; subclasses can override it.
     */
    protected void onRecordingPathSet() {
        add(getFragmentManager(), new SetupCompleteFragment());
    }
}
