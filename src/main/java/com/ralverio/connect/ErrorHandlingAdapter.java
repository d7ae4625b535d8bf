/*
 * Wraps Retrofit calls whose declared return type is VBoxCall so that asynchronous results reach a
 * VBoxCallback as either a success body or a Status error. The factory is registered with
 * Retrofit, and for each VBoxCall<T> method it builds an ErrorHandlingCallAdapter, whose adapt
 * wraps the raw Call in a VBoxCallAdapter together with Retrofit's callback executor.
 * VBoxCallAdapter.enqueue sorts each outcome into success, server-reported failure, missing body
 * or HTTP error, retries a transport failure once when allowed, and hands the result to the
 * executor. The remaining Call methods delegate straight to the wrapped call.
 */
package com.ralverio.connect;

import android.util.Log;

import com.ralverio.connect.interfaces.VBoxCall;
import com.ralverio.connect.interfaces.VBoxCallback;
import com.ralverio.connect.model.Status;
import com.ralverio.connect.response.VBoxResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;

import okhttp3.Request;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public final class ErrorHandlingAdapter {

    /**
     * Holds one Retrofit call and its retry count; retries grows across every enqueue on this
     * instance, while clone builds a fresh adapter whose count starts at 0.
     */
    static class VBoxCallAdapter<T extends VBoxResponse> implements VBoxCall<T> {

        private static final int TOTAL_RETRIES = 1;
        private static final String TAG = VBoxCallAdapter.class.getName();

        private boolean allowRetry;
        private int retries = 0;

        private final Call<T> call;
        private final Executor callbackExecutor;

        VBoxCallAdapter(Call<T> call, Executor callbackExecutor, boolean allowRetry) {
            this.call = call;
            this.callbackExecutor = callbackExecutor;
            this.allowRetry = allowRetry;
        }

        @Override
        public void cancel() {
            call.cancel();
        }

        @Override
        public void enqueue(VBoxCallback<T> callback) {
            // The same anonymous Callback object is passed to the cloned call on retry, so a
            // failing retry comes back to this onFailure and sees the incremented counter.
            call.enqueue(new Callback<T>() {

                @Override
                public void onResponse(Call<T> call, Response<T> response) {
                    // 2xx codes are passed on. Any other code is reported as an error.
                    int code = response.code();
                    // The status code is read first and the decision runs on the executor: a 200
                    // whose body reports isSuccessful false yields that body's status, a 200 with
                    // no body yields "Unknown Error", and a 404 yields "HTTP 404 " followed by the
                    // reason phrase.
                    callbackExecutor.execute(() -> {
                        if (code >= 200 && code < 300) {
                            VBoxResponse vBoxResponse = response.body();
                            if (vBoxResponse != null) {
                                if (vBoxResponse.isSuccessful()) {
                                    callback.success(response.body());
                                } else {
                                    callback.error(vBoxResponse.status);
                                }
                            } else {
                                callback.error(Status.create("Unknown Error"));
                            }
                        } else {
                            callback.error(Status.create("HTTP " + code + " " + response.message()));
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, Throwable error) {
                    Log.d(TAG, "onFailure, error: " + error.getMessage() + ", call: " + call.request().url().query());

                    // With TOTAL_RETRIES at 1 and retry allowed, the first failure re-sends a
                    // clone, because a Retrofit Call can be sent only once, and returns without
                    // notifying. A second failure then falls through to the error path; with retry
                    // disallowed, the first failure is reported straight away.
                    if (allowRetry && retries < TOTAL_RETRIES) {
                        Log.d(TAG, "onFailure, retry: " + call.request().url().query());
                        retries++;
                        call.clone().enqueue(this);
                        return;
                    }

                    callbackExecutor.execute(() -> {
                        // An IOException is reported as a network error, and any other throwable
                        // becomes a plain status carrying its message.
                        if (error instanceof IOException) {
                            callback.error(Status.createNetworkError(error.getMessage()));
                        } else {
                            callback.error(Status.create(error.getMessage()));
                        }
                    });
                }

            });
        }

        private boolean isTimeoutError(Throwable error) {
            return error instanceof SocketTimeoutException || error instanceof TimeoutException;
        }

        /**
         * This method and the Callback overload of enqueue hand back raw results, with no status
         * sorting, no retry and no executor switch.
         */
        @Override
        public Response<T> execute() throws IOException {
            return call.execute();
        }

        @Override
        public void enqueue(Callback<T> callback) {
            call.enqueue(callback);
        }

        @Override
        public boolean isExecuted() {
            return call.isExecuted();
        }

        @Override
        public boolean isCanceled() {
            return call.isCanceled();
        }

        /**
         * Copies the underlying call so that it can be sent again, keeping the executor and the
         * retry setting but not the retry count.
         */
        @Override
        public VBoxCall<T> clone() {
            return new VBoxCallAdapter<>(call.clone(), callbackExecutor, allowRetry);
        }

        @Override
        public Request request() {
            return call.request();
        }
    }

    public static class ErrorHandlingCallAdapterFactory extends CallAdapter.Factory {

        /**
         * Because the field is static, every adapter reads the value passed to the most recently
         * constructed factory, and adapt reads it each time a call is wrapped.
         */
        private static boolean allowRetry;

        public ErrorHandlingCallAdapterFactory(boolean allowRetry) {
            ErrorHandlingCallAdapterFactory.allowRetry = allowRetry;
        }

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit that this factory does not handle the return type, so
            // Retrofit moves on to the next registered factory.
            if (getRawType(returnType) != VBoxCall.class) {
                return null;
            }
            if (!(returnType instanceof ParameterizedType)) {
                throw new IllegalStateException("VBoxCall must have type (e.g., VBoxCall<ResponseBody>)");
            }
            // Takes the type argument of VBoxCall, using its upper bound so that a wildcard such
            // as "? extends X" gives X; Retrofit converts the response body to this type.
            Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
            final Executor executor = retrofit.callbackExecutor();

            return new ErrorHandlingCallAdapter<>(responseType, executor);
        }

        private static final class ErrorHandlingCallAdapter<R extends VBoxResponse> implements CallAdapter<R, VBoxCall<R>> {

            private final Type responseType;
            private final Executor callbackExecutor;

            ErrorHandlingCallAdapter(Type responseType, Executor callbackExecutor) {
                this.responseType = responseType;
                this.callbackExecutor = callbackExecutor;
            }

            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public VBoxCall<R> adapt(Call<R> call) {
                return new VBoxCallAdapter<>(call, callbackExecutor, allowRetry);
            }

        }
    }
}
