/*
 * Generic result callback that delivers data of type T, or a VBoxObject on error.
 */
package com.zentevia.interfaces;

import com.zentevia.objects.VBoxObject;

public interface MethodInterface<T> {
    void onDataReceived(T data);
    void onDataError(VBoxObject object);
}
