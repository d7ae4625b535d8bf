/*
 * A WebView that passes back-key presses to a listener and then continues normal key handling.
 */
package com.ralverio.connect_quick_setup.satellite;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

class VBoxWebView extends WebView {

    private Listener listener;

    public VBoxWebView(Context context) {
        super(context);
    }

    public VBoxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VBoxWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d(SatelliteQuickSetupFragment.TAG, "dispatchKeyEvent: " + event.getKeyCode());
        // Checking only ACTION_DOWN makes one back press call onBackPressed once instead of twice
        // with the key-up event.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    listener.onBackPressed();
                    break;
            }
        }
        // The event still goes to WebView afterwards, so the page and the default key handling see
        // every key, including back.
        return super.dispatchKeyEvent(event);
    }

    public interface Listener {
        void onBackPressed();
    }
}
