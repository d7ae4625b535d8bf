/*
 * Callback that receives each updated time as a long epoch value.
 */
package com.zentevia.interfaces;

public interface VBoxTimeUpdates {
    void onVBoxTimeUpdated(long epochTime);
}
