/*
 * Browses folders on a network server for the "Network" medium. The parent class passes the
 * username and password stored here to every device call. The root is the server level "//server"
 * rather than an empty path. At that level no up, create or current-folder rows appear, so a share
 * has to be opened before the folder can be selected.
 */
package com.ralverio.connect_quick_setup.storage;

import android.os.Bundle;

import androidx.leanback.widget.GuidedAction;

import com.ralverio.connect.model.VBoxDevice;

import java.util.List;

public class NetworkFolderSelectionFragment extends FolderSelectionFragment {


    public static NetworkFolderSelectionFragment newInstance(VBoxDevice vBoxDevice,
                                                             String recordingPath,
                                                             String username,
                                                             String password) {
        NetworkFolderSelectionFragment fragment = new NetworkFolderSelectionFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_VBOX_DEVICE, vBoxDevice);
        args.putString(KEY_MEDIA, "Network");
        // A null path becomes "", which does not start with "//" and so is not treated as the
        // network root.
        args.putString(KEY_PATH, recordingPath != null ? recordingPath : "");
        args.putString(KEY_USERNAME, username);
        args.putString(KEY_PASSWORD, password);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void createDefaultActions(List<GuidedAction> actionList) {
        // At the server level only the share rows are listed.
        if (!isRootDirectory()) {
            super.createDefaultActions(actionList);
        }
    }

    // A network path is at its root when it is "//server" with no further path component
    @Override
    protected boolean isRootDirectory() {
        // "//nas" has no "/" from index 2 on, so it is the root; for "//nas/share" indexOf returns
        // 5, so it is not, and going up from it gives "//nas".
        return currentPath.startsWith(NETWORK_ROOT) && currentPath.indexOf(FOLDER_ROOT, 2) < 0;
    }
}
