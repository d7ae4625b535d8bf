/*
 * Thread-based form of the same GET-and-parse request. run fetches the URL on the worker thread
 * and stores the parsed object in result. It then posts a step to the main looper that routes
 * result to onDataReceived or onDataError by its error code. A null result, whether from an
 * exception or from an MMI event, becomes a "-1"/"ERROR" object there.
 */
package com.zentevia.network;

import android.os.Handler;
import android.os.Looper;

import com.zentevia.enums.ErrorCode;
import com.zentevia.enums.Methods;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.objects.VBoxObject;
import com.zentevia.parsers.RecordsListParser;
import com.zentevia.parsers.ResponseXmlParser;
import com.zentevia.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpControlThtead extends Thread {

    private static final String TAG = HttpControlThtead.class.getName();

    public static final String RESPONSE_SUCCESS = "0";

    private Methods mMethod;
    private MethodInterface<VBoxObject> mCallback;
    private String url;
    /**
     * Written on the worker thread before the post, and read only inside the posted runnable.
     */
    private VBoxObject result;


    public HttpControlThtead(String url, Methods method, MethodInterface<VBoxObject> callback) {
        this.url = url;
        this.mMethod = method;
        this.mCallback = callback;
    }


    @Override
    public void run() {
        super.run();
        try {
            URL url = new URL(this.url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            Logger.i(TAG, "run: before -" + url);
            connection.connect();
            if (mMethod.id == Methods.METHOD_GET_RECORDS_LIST.id) {
                result = RecordsListParser.parse(connection.getInputStream(), mMethod);
                // A null records list is handed to onDataReceived directly on the worker thread,
                // and the early return skips the main-thread post, so no error callback follows.
                if (result == null) {
                    mCallback.onDataReceived(result);
                    return;
                }
            } else if (mMethod.id == Methods.METHOD_GET_MMI_EVENT.id) {
                // MMI events have no response body to parse
            } else if (mMethod.id == Methods.METHOD_SCHEDULE_CHANNEL_RECORD.id) {
                // Scheduling a channel recording reads its response with the records-list parser,
                // not the generic response parser.
                result = RecordsListParser.parse(connection.getInputStream(), mMethod);
            } else {
                result = ResponseXmlParser.parse(connection.getInputStream(), mMethod);
            }

            Logger.i(TAG, "run: after URL: " + url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callbacks run on the main looper, so listeners may touch UI state; exceptions above
        // leave result null, which leads to the error branch.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (result != null) {
                Logger.i(TAG, "mainHandler.post: Code= " + result.getErrorCode() + " Desc: " + result.getErrorDesc());
                if (Integer.valueOf(result.getErrorCode()) == ErrorCode.ERROR_SUCCESS.id)
                    mCallback.onDataReceived(result);
                else
                    mCallback.onDataError(result);
            } else {
                mCallback.onDataError(new VBoxObject("-1", "ERROR"));
            }

        });
    }
}
