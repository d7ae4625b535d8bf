/*
 * Static helper whose $default$clone forwards to the given call's own clone method.
 */
package com.ralverio.connect.interfaces;

import retrofit2.Call;

public final /* synthetic */ class VBoxCall$_CC {
    public static Call $default$clone(VBoxCall call) {
        return call.clone();
    }
}
