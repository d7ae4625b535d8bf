/*
 * Builds the quick-setup start and finish URLs from the current device's base URL and drives the
 * view. start loads the start URL, a back press asks for exit confirmation, and reaching the
 * finish URL ends setup.
 */
package com.zentevia.fragments.quicksetup;

import android.content.res.Resources;
import android.util.Log;

import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;

public class QuickSetupPresenter implements QuickSetupContract.Presenter {
    public static final String TAG = QuickSetupPresenter.class.getSimpleName();

    private final QuickSetupContract.View view;
    private final String quickSetupStartUrl;
    private final String quickSetupFinishUrl;

    public QuickSetupPresenter(QuickSetupContract.View view, Resources resources) {
        this.view = view;
        // Registering itself on the view here lets the fragment call start and onUrlLoading
        // without separate wiring.
        view.setPresenter(this);
        final VBoxDevice currentDevice = VBoxConnect.getDeviceManager().getCurrentDevice();
        quickSetupStartUrl = resources.getString(R.string.quicksetup_start_url, currentDevice.getBaseUrl());
        quickSetupFinishUrl = resources.getString(R.string.quicksetup_finish_url, currentDevice.getBaseUrl());
    }

    @Override
    public void onUrlLoading(String url) {
        Log.d(TAG, "onUrlLoading: " + url);
        // This is a substring match, so the finish URL followed by a query string or fragment
        // still ends setup.
        if (url.contains(quickSetupFinishUrl)) {
            view.notifySetupCompleteAndContinue();
        }
    }

    @Override
    public void onBackPressed() {
        view.showExitSetupDialog();
    }

    @Override
    public void start() {
        view.loadUrl(quickSetupStartUrl);
    }

    @Override
    public void onTimeoutReached() {
        //no-op
    }

    @Override
    public void onUserInteraction() {
        //no-op
    }
}
