/*
 * Pairs the remote access view and presenter: the view forwards taps on the plain and secure rows,
 * and the presenter shows support, errors, loading and each mode's state with its URLs.
 */
package com.zentevia.fragments.settings.remote;

public interface RemoteAccessContract {

    interface View {
        void showNotSupported();

        void showLoading(boolean isProcessing);

        void showInitError();

        void showEnabled(boolean enabled, String subscribeInfoUrl, String streamUrl);

        void showSecureEnabled(boolean enabled, String secureUrl);

    }

    interface Presenter {
        void start();

        void userPressedRemoteAccessSupport();

        void userPressedRemoteAccessSecure();
    }
}
