/*
 * Hosts the quick-setup web page in a WebView and forwards its navigation and back presses to the
 * presenter. The presenter must be attached through setPresenter before onActivityCreated, because
 * start is called there and leads to loadUrl. Each URL the WebView is about to navigate to is
 * reported through onUrlLoading, while the WebView still loads it itself. The presenter answers
 * through showExitSetupDialog or notifySetupCompleteAndContinue, and both of these send app-wide
 * broadcast messages.
 */
package com.zentevia.fragments.quicksetup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentevia.VBoxApp;
import com.zentevia.fragments.BaseFragment;
import com.zentevia.fragments.VBoxDialog;
import com.zentevia.utils.Utilities;
import com.quanoto.R;

public class QuickSetupFragment extends BaseFragment implements QuickSetupContract.View {

    private QuickSetupContract.Presenter presenter;
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated layout root is cast straight to WebView, so settings_web must have a
        // WebView as its root element.
        initView((WebView) view);
    }

    private void initView(WebView view) {
        webView = view;
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Clearing history and cache makes each setup run start from a fresh page load.
        webView.clearHistory();
        webView.clearCache(true);
        // Only on phones is the page's viewport meta tag honoured; together with overview mode,
        // the page is then fitted to the screen width.
        if (Utilities.isPhoneDevice()) {
            webView.getSettings().setUseWideViewPort(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                presenter.onUrlLoading(request.getUrl().toString());
                // Returning false lets the WebView load the URL itself; the presenter only
                // observes it.
                return false;
            }
        });

        webView.requestFocus();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener.setCurrentFragment(this);
        presenter.start();
    }

    @Override
    public boolean onKeyPressed(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is reported to the presenter, but returning false leaves the key
                // unconsumed.
                presenter.onBackPressed();

                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onBackPressed() {
        presenter.onBackPressed();

        // The presenter opens the exit dialog, and the base class still decides whether the press
        // is consumed.
        return super.onBackPressed();
    }

    @Override
    public void resetTimeout(int timeout) {
        //no-op
    }

    @Override
    public void stopTimeout() {
        //no-op
    }

    @Override
    public void setPresenter(QuickSetupContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void showExitSetupDialog() {
        new VBoxDialog.Builder(this)
                .useChooseLayout()
                .withBody(R.string.dialog_msg_quit_quick_setup)
                .withDialogCallback((isYesChoice, pin, id) -> {
                    if (isYesChoice) {
                        VBoxApp.broadcastMessage("vbox.exit");
                    }
                })
                .create();
    }

    @Override
    public void notifySetupCompleteAndContinue() {
        VBoxApp.broadcastMessage("vbox.QUICK_SETUP_FINISHED");
        // The completion broadcast is sent before this fragment is removed.
        listener.removeFragment(this, null);
    }
}
