/*
 * Single-method callback invoked when a timeout expires.
 */
package com.zentevia.interfaces;

public interface TimeoutListener {
    void onTimeout();
}
