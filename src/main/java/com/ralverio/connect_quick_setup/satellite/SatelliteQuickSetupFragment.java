/*
 * Shows a web-based satellite quick setup page and reports how it ends to the host activity.
 * newInstance stores a server address in the arguments. On first creation, onActivityCreated turns
 * that address into the setup URL. It then sets up the VBoxWebView with this fragment as its
 * back-key listener and a VBoxWebClient whose request callbacks also come back here. A back press
 * opens a quit dialog, and confirming it calls onQuickSetupCanceled. A request the client treats
 * as completion calls onSatelliteQuickSetupComplete. onAttach requires the host to implement
 * QuickSetupListener.
 */
package com.ralverio.connect_quick_setup.satellite;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import androidx.fragment.app.Fragment;

import com.ralverio.connect_quick_setup.QuickSetupListener;
import com.ralverio.connect_quick_setup.R;

public class SatelliteQuickSetupFragment extends Fragment implements VBoxWebView.Listener, VBoxWebClient.Listener {

    public static final String TAG = SatelliteQuickSetupFragment.class.getName();

    private static final String EXTRA_PARAM = "EXTRA_PARAM";
    private static final String WEB_QUICK_SETUP_ADDRESS = "%s/cgi-bin/QuickSetup/QuickSetupApp?OPTION=0";

    private VBoxWebView webView;

    private QuickSetupListener listener;

    public static SatelliteQuickSetupFragment newInstance(String serverAddress) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_PARAM, serverAddress);
        SatelliteQuickSetupFragment fragment = new SatelliteQuickSetupFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.layout_satellite_quick_setup_step, container, false);
        webView = content.findViewById(R.id.web_view);
        return content;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment is recreated from saved state this block is skipped, so the newly
        // inflated web view gets no listener, client or URL.
        if (savedInstanceState == null) {
            if (getArguments() == null) {
                Log.d(TAG, "Arguments is null!!");
            } else {
                initDvbsSetupWebView();
            }
        }
    }

    private void initDvbsSetupWebView() {
        String url = String.format(WEB_QUICK_SETUP_ADDRESS, getArguments().getString(EXTRA_PARAM));

        // The fragment is both listeners: VBoxWebView sends back presses to onBackPressed, and
        // VBoxWebClient sends request matches to onSuccessfulSetup and onUpdateRequest.
        webView.setListener(this);
        webView.setWebViewClient(new VBoxWebClient(this));
        webView.setFocusable(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // Clearing history and the cache before loading makes the setup page load from the server,
        // not from a stored copy.
        webView.clearHistory();
        webView.clearCache(true);
        webView.loadUrl(url);
        webView.requestFocus();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Casting here makes a host that doesn't implement QuickSetupListener fail at attach
            // time rather than later when a callback is made.
            listener = (QuickSetupListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Parent not implemented Listener");
        }
    }

    public void showQuitSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_quit_setup_title)
                .setMessage(R.string.dialog_quit_setup_message)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    listener.onQuickSetupCanceled();
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });

        builder.show();
    }

    @Override
    public void onBackPressed() {
        showQuitSetupDialog();
    }

    @Override
    public void onSuccessfulSetup() {
        listener.onSatelliteQuickSetupComplete();
    }

    @Override
    public void onUpdateRequest() {

    }
}
