/*
 * Displays the remote access settings screen and forwards taps on its two rows to
 * RemoteAccessPresenter. The presenter is built in onCreate with the remote access object from
 * VBoxConnect's device manager, and the binding is inflated in onCreateView. onViewCreated sets
 * the row listeners and then calls start(). The view methods switch rows, switches, texts and
 * spinners between the unsupported, error, enabled and disabled states.
 */
package com.zentevia.fragments.settings.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentevia.fragments.BaseFragment;
import com.quanoto.R;
import com.quanoto.databinding.SettingsRemoteAccessBinding;
import com.ralverio.connect.VBoxConnect;

public class Settings_RemoteAccess extends BaseFragment implements RemoteAccessContract.View {
    private static final String TAG = Settings_RemoteAccess.class.getSimpleName();
    private RemoteAccessContract.Presenter presenter;
    private SettingsRemoteAccessBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Whatever getRemoteAccess returns is passed as is; a null makes the presenter show the
        // init error.
        presenter = new RemoteAccessPresenter(this, VBoxConnect.getDeviceManager().getRemoteAccess());
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SettingsRemoteAccessBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.layoutRemoteAccessSupport.setOnClickListener((v) -> presenter.userPressedRemoteAccessSupport());

        binding.layoutRemoteAccessSecure.setOnClickListener((v) -> presenter.userPressedRemoteAccessSecure());

        // Called after the listeners are set; start() may remove the support row's listener again
        // when access is unsupported or failed.
        presenter.start();
    }

    @Override
    public void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

    @Override
    public void showNotSupported() {
        binding.layoutRemoteAccessDetails.setVisibility(View.GONE);
        binding.layoutRemoteAccessSecure.setVisibility(View.GONE);
        binding.remoteAccessSupportSwitch.setVisibility(View.GONE);
        binding.remoteAccessSupportText.setText(R.string.settings_remote_access_not_supported);
        // Removing the listener stops the row from sending toggle requests in this state.
        binding.layoutRemoteAccessSupport.setOnClickListener(null);
    }

    @Override
    public void showInitError() {
        // Hides the same views as showNotSupported but shows the error text instead.
        binding.layoutRemoteAccessDetails.setVisibility(View.GONE);
        binding.layoutRemoteAccessSecure.setVisibility(View.GONE);
        binding.remoteAccessSupportSwitch.setVisibility(View.GONE);
        binding.remoteAccessSupportText.setText(R.string.settings_remote_access_error);
        binding.layoutRemoteAccessSupport.setOnClickListener(null);
    }

    @Override
    public void showEnabled(boolean enabled, String subscribeInfoUrl, String streamUrl) {
        // The switch follows the state in both branches, while the detail block and its URLs are
        // shown only when enabled.
        binding.remoteAccessSupportSwitch.setChecked(enabled);

        if (enabled) {
            binding.remoteAccessSupportText.setText(R.string.settings_remote_access_enabled);
            binding.layoutRemoteAccessDetails.setVisibility(View.VISIBLE);
            // Each URL line is a fixed label, a colon and the value, such as "VBox url: " followed
            // by the URL.
            binding.remoteAccessDetailUrl.setText(String.format("%s: %s", "VBox url", subscribeInfoUrl));
            binding.remoteAccessDetailUrlStreaming.setText(String.format("%s: %s", "Streaming url", streamUrl));
        } else {
            binding.remoteAccessSupportText.setText(R.string.settings_remote_access_disabled);
            binding.layoutRemoteAccessDetails.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSecureEnabled(boolean enabled, String secureUrl) {
        binding.remoteAccessSecureSwitch.setChecked(enabled);

        if (enabled) {
            binding.remoteAccessSecureText.setText(R.string.settings_secure_access_enabled);
            // The secure URL text is set only when enabled; disabling leaves the earlier text in
            // place.
            binding.remoteAccessDetailUrlSecure.setText(String.format("%s: %s", "VBox secure url", secureUrl));
        } else {
            binding.remoteAccessSecureText.setText(R.string.settings_secure_access_disabled);
        }
    }

    @Override
    public void showLoading(boolean isProcessing) {
        // Both spinners are shown or hidden together, whichever row started the request.
        if (isProcessing) {
            binding.remoteAccessSupportLoading.setVisibility(View.VISIBLE);
            binding.remoteAccessSecureLoading.setVisibility(View.VISIBLE);
        } else {
            binding.remoteAccessSupportLoading.setVisibility(View.GONE);
            binding.remoteAccessSecureLoading.setVisibility(View.GONE);
        }
    }

}
