/*
 * Receives the outcome of VBoxCall.enqueue: success gets the typed response, and error gets a
 * Status.
 */
package com.ralverio.connect.interfaces;

import com.ralverio.connect.model.Status;
import com.ralverio.connect.response.VBoxResponse;

public interface VBoxCallback<T extends VBoxResponse> {

    void success(T result);

    void error(Status status);
}
