/*
 * Shows the current device's web manager or update page in a WebView, which is the fragment's root
 * view. newInstance stores the page type in the arguments. onViewCreated configures the WebView,
 * builds the address from the device base URL plus a fixed path for that type, loads it and
 * registers this fragment as current with the listener. Back removes the fragment and returns
 * focus to the TV settings fragment if one is found.
 */
package com.zentevia.fragments.settings;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zentevia.fragments.BaseFragment;
import com.zentevia.utils.Logger;
import com.zentevia.utils.Utilities;
import com.quanoto.R;
import com.ralverio.connect.VBoxConnect;
import com.ralverio.connect.model.VBoxDevice;

public class Settings_Web extends BaseFragment {

    public static final String TAG = Settings_Web.class.getSimpleName();
    /**
     * The page types accepted by newInstance; any other value loads the bare base URL.
     */
    static final int WEB_MANAGER = 0;
    static final int WEB_UPDATE = 1;
    private static final String URL_MANAGER = "/cgi-bin/ManageApp/ManageApp?OPTION=0";
    private static final String URL_UPDATE = "/cgi-bin/ManageApp/ManageApp?OPTION=9";
    private static final String WEB_TYPE = "type";

    @Override
    public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mBundle) {
        return mInflater.inflate(R.layout.settings_web, mContainer, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // The cast depends on settings_web having a WebView as its root element.
        WebView mWebView = (WebView) v;
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient());
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // History and cache, including disk files (true), are cleared on every view creation, so
        // each visit loads the page fresh from the device.
        mWebView.clearHistory();
        mWebView.clearCache(true);

        // Phones get a wide viewport and zoom controls; other devices keep the defaults apart from
        // the overview mode set above.
        if (Utilities.isPhoneDevice()) {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }

        VBoxDevice device = VBoxConnect.getDeviceManager().getCurrentDevice();

        int type = getArguments().getInt(WEB_TYPE);

        // The current device must be non-null. Example: WEB_MANAGER appends URL_MANAGER to the
        // device's base URL.
        String url = device.getBaseUrl();

        if (type == WEB_MANAGER) {
            url = url.concat(URL_MANAGER);
        } else if (type == WEB_UPDATE) {
            url = url.concat(URL_UPDATE);
        }

        Logger.d(TAG, url);

        mWebView.loadUrl(url);
        mWebView.requestFocus();
        listener.setCurrentFragment(this);
    }

    public static Settings_Web newInstance(int type) {
        Settings_Web fragment = new Settings_Web();

        Bundle bundle = new Bundle();
        bundle.putInt(WEB_TYPE, type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent mKeyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Removal passes Settings.TAG. Focus then goes to the view of the fragment tagged with
            // Settings_TVSettings' simple class name; if none is found, focus is left alone.
            // Returning false lets the caller also handle back.
            listener.removeFragment(Settings_Web.this, Settings.TAG);

            Fragment fragment = getFragmentManager()
                    .findFragmentByTag(Settings_TVSettings.class.getSimpleName());
            if (fragment != null) {
                fragment.getView().requestFocus();
            }
        }

        return false;
    }


}
