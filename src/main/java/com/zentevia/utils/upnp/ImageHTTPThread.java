/*
 * Downloads one remote image into a local file, then calls finish() so the queue moves on. Later,
 * onDequeue sends the local path to the UI handler. HTTPS goes through Apache DefaultHttpClient,
 * and other schemes through URL.openStream. Every exception in run is logged, and finish() still
 * runs afterwards. Both handlers are held through SoftReferences.
 */
package com.zentevia.utils.upnp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageHTTPThread extends HTTPThread {
    /**
     * Stored from the constructor and not read elsewhere in this class.
     */
    public final boolean _isThumbnail;
    private String _url;
    private boolean _isEncoded = false;
    private final String _local;
    private final boolean _error = false;
    private final Exception _exception = null;

    private SoftReference<Handler> _remoteImageHandler;

    public ImageHTTPThread(String url, String localUrl, Handler remoteImageHandler, boolean isThumbnail, boolean isEncoded) {

        super();
        _url = url;
        _local = localUrl;
        _remoteImageHandler = new SoftReference<>(remoteImageHandler);
        _isThumbnail = isThumbnail;
        _isEncoded = isEncoded;
    }

    public Handler getRemoteImageHandler() {
        if (_remoteImageHandler != null)
            return _remoteImageHandler.get();
        return null;
    }

    public String getLocalUrl() {
        return _local;
    }

    public void run() {
        final int IO_BUFFER_SIZE = 4 * 1024;

        try {
            String base = "";
            String rev = "";

            base = _url.substring(0, _url.lastIndexOf('/'));
            rev = _url.substring(_url.lastIndexOf('/') + 1, _url.length());

            /** encoding file name*/
            if (!_isEncoded)
                rev = URLEncoder.encode(rev);
            _url = base + "/" + rev;
            // URLEncoder turns spaces into '+'. This loop replaces every '+' in the whole URL with
            // "%20", including any in the base part.
            int j = _url.indexOf('+');
            while (j != -1) {
                _url = _url.substring(0, j) + "%20" + _url.substring(j + 1, _url.length());
                j = _url.indexOf('+');
            }

            URL url = new URL(_url);
            DefaultHttpClient httpClient = null;
            InputStream in;
            // On HTTPS a client is created so that its connection manager can be shut down once
            // the copy ends.
            if (url.getProtocol().equals("https")) {

                httpClient = new DefaultHttpClient();
                HttpUriRequest req = new HttpGet(url.toURI());
                HttpResponse resp = httpClient.execute(req);

                in = resp.getEntity().getContent();
            } else {
                in = url.openStream();
            }

            final File file = new File(_local);
            OutputStream out;
            // If the output file cannot be opened, the input and the client are closed before
            // rethrowing to the outer catch.
            try {
                if (!file.exists())
                    file.createNewFile();

                out = new FileOutputStream(_local);
            } catch (IOException e) {
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }
                in.close();
                throw e;
            }
            boolean complete = false;
            try {
                byte[] b = new byte[IO_BUFFER_SIZE];
                int read;
                // Copies in 4 KB chunks. A read error mid-copy is logged and the partial
                // file is removed.
                while ((read = in.read(b)) != -1) {
                    out.write(b, 0, read);
                }
                complete = true;
            } catch (IOException e) {
                Log.e(getClass().getName(), "" + e);
            } finally {

                // Runs after both a completed and a failed copy, so the streams and the client are
                // always released.
                if (httpClient != null) {
                    httpClient.getConnectionManager().shutdown();
                }

                in.close();
                out.flush();
                out.close();
                if (!complete)
                    file.delete();
            }

        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "Error on run()", e);
        }
        // Called whether or not the download succeeded, so the queue always receives the finished
        // message.
        finish();
    }

    public void getThumbnail() {
    }

    public boolean hasError() {
        return _error;
    }

    public Exception getException() {
        return _exception;
    }

    public void setHandler(Handler h) {
        _remoteImageHandler = new SoftReference<>(h);
    }

    public Handler getHandler() {
        if (_remoteImageHandler != null)
            return _remoteImageHandler.get();
        return null;
    }

    /**
     * The id is the hash of _url. run rewrites _url, so the id can differ before and after the
     * download starts.
     */
    @Override
    public long getId() {
        return _url.hashCode();
    }

    @Override
    public void onDequeue() {

        // Sends the local path, with the current status in what, to the view's handler if it is
        // still reachable.
        Handler response = getRemoteImageHandler();
        if (response != null) {
            /**Tell UI that loading finished*/
            String obj = getLocalUrl();

            Message qmsg = new Message();
            qmsg.obj = obj;
            qmsg.what = _Status;
            response.sendMessage(qmsg);
        }

    }

}
