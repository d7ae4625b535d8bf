package com.zentevia.mmi;

import android.os.AsyncTask;

import com.zentevia.interfaces.MethodInterface;
import com.zentevia.objects.VBoxObject;
import com.zentevia.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One GET of the CAM MMI event. The reply text (MMI XML, read by Mmi) goes to onDataReceived on
 * the UI thread; a failed request goes to onDataError. A cancelled request reports nothing.
 */
public class MmiRequest extends AsyncTask<String, Void, String> {

    private static final String TAG = "MmiRequest";

    private MethodInterface<String> mCallback;

    public MmiRequest(MethodInterface<String> callback) {
        this.mCallback = callback;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            URL url = new URL(params[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(15000);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            InputStream in = null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                connection.connect();
                in = connection.getInputStream();
                byte[] buffer = new byte[4 * 1024];
                int read;
                while (!isCancelled() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                if (in != null)
                    in.close();
                connection.disconnect();
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.e(TAG, "doInBackground: " + e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // A null result comes from a caught exception and is reported as error "-1".
        if (result != null)
            mCallback.onDataReceived(result);
        else
            mCallback.onDataError(new VBoxObject("-1", "ERROR"));
    }
}
