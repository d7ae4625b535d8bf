/*
 * Runs one HTTP GET on an AsyncTask and hands the parsed VBoxObject to a MethodInterface callback
 * on the main thread. doInBackground opens the URL given as the first parameter and picks a parser
 * by the method id. It returns null on any exception and for the MMI event method. onPostExecute
 * turns null into a synthetic "-1"/"ERROR" object and sends it to onDataError; any other result is
 * routed by its numeric error code.
 */
package com.zentevia.network;

import android.os.AsyncTask;

import com.zentevia.enums.ErrorCode;
import com.zentevia.enums.Methods;
import com.zentevia.interfaces.MethodInterface;
import com.zentevia.objects.VBoxObject;
import com.zentevia.parsers.RecordsListParser;
import com.zentevia.parsers.ResponseXmlParser;
import com.zentevia.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpControl extends AsyncTask<String,Object,VBoxObject> {

    private static final String TAG = "AsyncHttpControl";

    public static final String RESPONSE_SUCCESS = "0";

    private Methods mMethod;
    private MethodInterface<VBoxObject> mCallback;



    public AsyncHttpControl(Methods mMethod, MethodInterface<VBoxObject> vBoxObjectMethodInterface) {
        this.mMethod = mMethod;
        this.mCallback = vBoxObjectMethodInterface;
    }


    @Override
    protected VBoxObject doInBackground(String... params) {

        Logger.i(TAG, "doInBackground: ///////////////////start///////////////////");
        HttpURLConnection connection;

        try {

            URL url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            Logger.i(TAG, "doInBackground: before URL: " + params[0]);
            connection.connect();
            Logger.i(TAG, "doInBackground: after URL: " + params[0]);

            // Only the records list uses RecordsListParser; MMI events skip parsing and fall
            // through to return null, so their callback always gets the "-1" error.
            if (mMethod.id == Methods.METHOD_GET_RECORDS_LIST.id)
                return RecordsListParser.parse(connection.getInputStream(), mMethod);
            else if(mMethod.id != Methods.METHOD_GET_MMI_EVENT.id)
                return ResponseXmlParser.parse(connection.getInputStream(), mMethod);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(VBoxObject result) {
        super.onPostExecute(result);

        Logger.d("networklog","///////////////////end///////////////////");
        if (result == null) {
            // A failed connection, a parser exception and an MMI request all arrive here alike, so
            // the caller cannot tell them apart.
            mCallback.onDataError(new VBoxObject("-1", "ERROR"));
            return;
        }
        // If the error code is not numeric, this try throws and neither callback runs.
        try {
            Logger.i(TAG, "Code: " + result.getErrorCode() + " Desc: " + result.getErrorDesc());

            int errorCode = Integer.valueOf(result.getErrorCode());

            // Only a code equal to the success id counts as received; every other numeric code,
            // including codes the server sends with a body, goes to onDataError.
            if (errorCode == ErrorCode.ERROR_SUCCESS.id)
                mCallback.onDataReceived(result);
            else
                mCallback.onDataError(result);

        }catch (Exception ex) {ex.printStackTrace();}

    }

}
