/*
 * Handler for remote-control key input, given an action code and the KeyEvent, returning a
 * boolean.
 */
package com.zentevia.interfaces;

import android.view.KeyEvent;

public interface RemoteControlListener {
    public boolean onKeyPressed(int action, KeyEvent event);
}
