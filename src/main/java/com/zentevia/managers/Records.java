/*
 * Listener contract for record loading success, failure and external-media errors.
 */
package com.zentevia.managers;

public interface Records {
    void onRecordsError(String err);

    void onRecordsLoaded();

    void onExternalMediaError();
}
