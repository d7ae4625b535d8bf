/*
 * Watches every resource request the web view makes and turns two URL patterns into listener calls
 * without changing the load. The update check is tested first, so a URL matching both patterns
 * only reports onUpdateRequest.
 */
package com.ralverio.connect_quick_setup.satellite;

import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class VBoxWebClient extends WebViewClient {

    private Listener listener;

    public VBoxWebClient(Listener listener) {
        this.listener = listener;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Log.d(SatelliteQuickSetupFragment.TAG, "shouldInterceptRequest: " + request.getUrl());
        String urlString = request.getUrl().toString();

        if (urlString.contains("IsSwUpdateRequired")) {
            listener.onUpdateRequest();
        } else if (urlString.contains("OPTION=38")) {
            listener.onSuccessfulSetup();
        }

        // Returning the default result lets WebView fetch the resource normally.
        return super.shouldInterceptRequest(view, request);
    }

    public interface Listener {
        void onUpdateRequest();
        void onSuccessfulSetup();
    }
}
