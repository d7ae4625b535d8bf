/*
 * Fetches a JSON update descriptor over HTTPS and hands it to the caller as an UpdateResult.
 * checkForUpdate builds a new OkHttp client with 5-second timeouts and queues a GET for the
 * instance's url. On a transport failure or a non-2xx reply it retries once, re-reading the static
 * appUpdateUrl. A 2xx reply goes to onSuccess, which parses the body with Gson and pairs it with
 * the version given to the constructor. Every path ends in one callback call, with a default
 * UpdateResult when no update was parsed.
 */
package com.ralverio.connect.common;

import android.util.Log;

import com.google.gson.Gson;
import com.ralverio.connect.common.update.AppUpdate;
import com.ralverio.connect.common.update.UpdateResult;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.response.Callback;
import com.ralverio.connect.util.VBoxSslFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VBoxAppUpdateChecker {
    private static final String VBOX_LIVE_TV_HTTPS =
            "https://updates.example/versions/apps/app.update.json";
    /**
     * Public and mutable, and read both at construction and on the retry, so a later assignment
     * affects new checkers and pending retries.
     */
    public static String appUpdateUrl = VBOX_LIVE_TV_HTTPS;

    private final String currentVersion;

    /**
     * Cleared on the first failure and never set back, so an instance retries at most once over
     * its whole life, even across several checkForUpdate calls.
     */
    private boolean retry = true;
    private String url = appUpdateUrl;

    public VBoxAppUpdateChecker(String currentApkVersion) {
        this.currentVersion = currentApkVersion;
    }

    public static UpdateResult createDefaultUpdateResult() {
        return new UpdateResult();
    }

    public void checkForUpdate(final Callback.Get<UpdateResult> callback) {
        OkHttpClient client = buildHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // OkHttp runs these callbacks on its own worker thread, not on the thread that called
        // checkForUpdate.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (retry){
                    retry = false;
                    url = appUpdateUrl;
                    checkForUpdate(callback);
                }else {
                    Status errorStatus = Status.createNetworkError(e.getMessage());
                    callback.onResult(errorStatus, createDefaultUpdateResult());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful()) {
                    onSuccess(response, callback);
                }else{
                    // The failed reply's body is neither read nor passed on, so it is closed here
                    // before the retry or error report.
                    response.close();
                    if (retry){
                        retry = false;
                        url = appUpdateUrl;
                        checkForUpdate(callback);
                    }else {
                        Status errorStatus = Status.createNetworkError(response.message());
                        callback.onResult(errorStatus, createDefaultUpdateResult());
                    }
                }
            }
        });
    }

    private OkHttpClient buildHttpClient() {
        // OkHttp's own reconnect is turned off, so a connection failure reaches onFailure and the
        // single retry above decides what happens.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .callTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);

        new VBoxSslFactory().setSslFactory(builder);

        return builder.build();
    }

    private void onSuccess(Response response, Callback.Get<UpdateResult> callback) {
        UpdateResult result = createDefaultUpdateResult();

        if (response.body() != null) {
            try {
                String json = response.body().string();
                AppUpdate update = new Gson().fromJson(json, AppUpdate.class);
                result = new UpdateResult(update, currentVersion);
            } catch (Exception e) {
                Log.e(TAG, "Response exception: " + e.getLocalizedMessage());
            }

            callback.onResult(null, result);
        } else {
            Status errorStatus = Status.createNetworkError(response.message());
            callback.onResult(errorStatus, result);
        }
    }

    private static final String TAG = VBoxAppUpdateChecker.class.getSimpleName();
}
