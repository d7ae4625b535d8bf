/*
 * A Retrofit Call whose body type must be a VBoxResponse. It adds an enqueue that takes a
 * VBoxCallback and narrows clone to return a VBoxCall.
 */
package com.ralverio.connect.interfaces;

import com.ralverio.connect.response.VBoxResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public interface VBoxCall<T extends VBoxResponse> extends Call<T> {
    @Override
    Response<T> execute() throws IOException;

    void enqueue(VBoxCallback<T> callback);

    @Override
    VBoxCall<T> clone();

    @Override
    void cancel();
}
