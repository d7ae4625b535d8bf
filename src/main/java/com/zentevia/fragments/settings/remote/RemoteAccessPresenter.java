/*
 * Shows and toggles the device's remote access, plain and secure, through a VBoxRemoteAccess
 * instance. start() reports an error when the instance is missing; otherwise it shows the current
 * state and URLs, or that the feature is unsupported. Each tap starts one asynchronous enable or
 * disable request, chosen from the current state. The doingWork flag blocks further taps and
 * refreshes until that request's callback clears it.
 */
package com.zentevia.fragments.settings.remote;

import com.ralverio.connect.common.remote_access.VBoxRemoteAccess;

public class RemoteAccessPresenter implements RemoteAccessContract.Presenter {
    private RemoteAccessContract.View view;
    private final VBoxRemoteAccess remoteAccess;
    /**
     * Set when a request starts and cleared in its callback. While it is set, start() and taps do
     * nothing, so this presenter sends only one request at a time.
     */
    private boolean doingWork = false;

    public RemoteAccessPresenter(RemoteAccessContract.View view, VBoxRemoteAccess remoteAccess) {
        this.view = view;
        this.remoteAccess = remoteAccess;
    }

    // Without a remote access instance, the remote access API cannot be used.
    @Override
    public void start() {
        if (remoteAccess == null) {
            view.showInitError();
            return;
        }

        // Skips refreshing while a request is pending, so the callback's result is not overwritten
        // by a state read mid-request.
        if (doingWork) {
            return;
        }

        if (remoteAccess.isSupported()) {
            view.showEnabled(remoteAccess.isHttpEnabled(), remoteAccess.getHttpUrl(), remoteAccess.getStreamingUrl());
            view.showSecureEnabled(remoteAccess.isHttpSecureEnabled(), remoteAccess.getHttpSecureUrl());
        } else {
            view.showNotSupported();
        }
    }

    @Override
    public void userPressedRemoteAccessSupport() {
        if (!doingWork) {
            toggleRemoteAccessEnabled();
            view.showLoading(true);
        }
    }


    @Override
    public void userPressedRemoteAccessSecure() {
        if (!doingWork) {
            toggleSecureRemoteAccessEnabled();
            view.showLoading(true);
        }
    }

    /**
     * Toggles remote access enabled. A null status means the request succeeded.
     */
    private void toggleRemoteAccessEnabled() {
        // Set before the request is sent, so a second tap that comes before the callback is
        // ignored.
        doingWork = true;

        // The current state picks the direction: if plain access is enabled, this tap disables it.
        if (remoteAccess.isHttpEnabled()) {
            //disable remote access
            remoteAccess.disable(status -> {
                // The flag and the spinner are reset whatever the status; the view's state changes
                // only on success.
                doingWork = false;
                view.showLoading(false);
                if (status == null) {
                    // Turning plain access off also marks secure access off in the view, and null
                    // is passed for the URLs.
                    view.showSecureEnabled(false, null);
                    view.showEnabled(false, null, null);
                }
            });
        } else {
            //enable remote access

            remoteAccess.enable(status -> {
                doingWork = false;
                view.showLoading(false);

                if (status == null) {
                    // The URLs are read inside the callback, after the request has finished.
                    view.showEnabled(true, remoteAccess.getHttpUrl(), remoteAccess.getStreamingUrl());
                }
            });
        }
    }


    /**
     * Toggles secure remote access enabled.
     */
    private void toggleSecureRemoteAccessEnabled() {
        doingWork = true;

        // As with plain access, the current secure state decides whether this tap enables or
        // disables.
        if (remoteAccess.isHttpSecureEnabled()) {
            //disable secure remote access
            remoteAccess.disableSecurePort(status -> {
                doingWork = false;
                view.showLoading(false);
                if (status == null) {
                    view.showSecureEnabled(false, null);
                }
            });
        } else {
            //enable secure remote access

            remoteAccess.enableSecurePort(status -> {
                doingWork = false;
                view.showLoading(false);

                if (status == null) {
                    view.showSecureEnabled(true, remoteAccess.getHttpSecureUrl());
                }
            });
        }
    }

}
