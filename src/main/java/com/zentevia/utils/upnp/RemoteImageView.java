/*
 * An ImageView that shows a remote image through two caches keyed by the hash of the remote URL.
 * One is a file under cacheDir/MHCache; the other is a static in-memory map of soft bitmap
 * references. Call setRemoteURI first, then loadImage, which tries the local copy. If that fails,
 * loadImage shows the default drawable and the progress bar, then queues an ImageHTTPThread. When
 * the view's handler receives the result message, setFromLocal decodes the downloaded file.
 */
package com.zentevia.utils.upnp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class RemoteImageView extends ImageView {
    private String _remote;
    private String _local;
    private ImageHTTPThread _thread = null;
    private ProgressBar _progressBar = null;
    private int _defaultImageRes = -1;
    private boolean _isThumbnail = true;
    private boolean _isEncoded = false;
    protected boolean _isDefault = false;

    /**
     * Shared by all instances and keyed by the URL's hashCode, so two URLs with the same hash
     * share one entry.
     */
    public static HashMap<Integer, SoftReference<Bitmap>> _cache = new HashMap<>(20, (float) 0.75);

    public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any resource id clears the image instead of showing that resource.
     */
    @Override
    public void setImageResource(int resId) {
        setImageBitmap(null);
    }

    /**
     * Any message triggers a reload from the local file; the message's contents are ignored.
     */
    private final Handler _handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            setFromLocal();
        }
    };

    public void setLocalURI(String local) {
        _local = local;
    }

    /**
     * _default is static, so the most recent call sets the placeholder drawable for every
     * instance.
     */
    public void setDefualImageRes(int resId) {
        _defaultImageRes = resId;
        _default = getResources().getDrawable(resId);
        setImageDrawable(_default);
        _isDefault = true;
    }

    /**
     * Only strings starting with "http", which includes "https", are accepted. Anything else
     * leaves the previous URL in place.
     */
    public void setRemoteURI(String r) {
        if (r.startsWith("http")) {
            _remote = r;
        }
    }

    public void loadImage() {
        if (getDrawable() != null && !_isDefault && _remote != null) {
            if (_cache.containsKey(_remote.hashCode())) {
            }
        }
        if (_remote != null) {
            // The file name is the URL's hash plus ".aii", so the same URL always maps to the same
            // cache file.
            _local = getContext().getCacheDir() + "/MHCache/" + _remote.hashCode() + ".aii";
            File localFile = new File(_local);
            boolean queue = true;

            if (localFile.exists())   /* Is this image already cached in local cache? */ {
                if (setFromLocal())   /*Try to load it, if success don't need to run thread*/ {
                    queue = false;
                }
            }

            if (queue) {
                // The placeholder is shown only when a default resource has been set and is not
                // already showing.
                if (_defaultImageRes > 0 && !_isDefault) {
                    setImageDrawable(_default);
                    _isDefault = true;
                    invalidate();
                }

                if (_progressBar != null) {
                    _progressBar.setVisibility(VISIBLE);
                }

                // Creates the cache directory so the download thread can write the file.
                localFile.getParentFile().mkdirs();
                queue();
            }
        }
    }

    /**
     * Withdraws a pending download when the view is garbage collected.
     */
    @Override
    public void finalize() {
        if (_thread != null)
            HTTPQueue.getInstance().dequeue(_thread);
    }

    private void queue() {
        // At most one download per view. A pending download is replaced by one for the current
        // URL. setFromLocal clears _thread when a download finishes.
        if (_thread != null) {
            HTTPQueue.getInstance().dequeue(_thread);
        }
        _thread = new ImageHTTPThread(_remote, _local, _handler, _isThumbnail, _isEncoded);
        HTTPQueue.getInstance().enqueue(_thread, 0);
    }

    private static Drawable _default;

    /**
     * Returns null when decoding throws. Files that cannot be decoded also yield null from
     * BitmapFactory.
     */
    private Bitmap decodeFile(File f) {
        Bitmap b = null;
        try {
            b = BitmapFactory.decodeFile(f.getPath());
        } catch (Exception e) {
            return null;
        }
        return b;
    }

    private boolean setFromLocal() {
        boolean set = false;

        if (_progressBar != null)
            _progressBar.setVisibility(INVISIBLE);

        // Clearing the field means the next queue() has nothing to dequeue.
        _thread = null;
        try {
            // The memory cache is checked first; a live bitmap there skips decoding the file.
            SoftReference<Bitmap> cached = getFromCache(_remote.hashCode());

            if (cached != null) {
                Bitmap b = cached.get();
                if (b != null) {
                    setImageBitmap(b);
                    invalidate();
                    _isDefault = false;
                    return true;
                }
            }

            File file = new File(_local);
            final Bitmap bitmap = decodeFile(file);
            if (bitmap != null) {
                // The bitmap is applied through the handler's post, but set becomes true before
                // the posted code runs.
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setImageBitmap(bitmap);
                        _isDefault = false;
                        invalidate();

                        // After a decode from disk, later views with the same URL can use the
                        // memory entry.
                        putToCache(_remote.hashCode(), new SoftReference<>(bitmap));
                    }
                });

                set = true;
            }
        } catch (Exception e) {
            Log.e(getClass().getName(), "Loacl path = " + _local + ", " + e);
        }
        return set;
    }

    public void setProgressBar(ProgressBar p) {
        _progressBar = p;
    }

    public ProgressBar getProgressBar() {
        return _progressBar;
    }

    public void setThumbnail(boolean isThumbnail) {
        _isThumbnail = isThumbnail;
    }

    public boolean isThumbnail() {
        return _isThumbnail;
    }

    public void setEncoded(boolean isEncoded) {
        _isEncoded = isEncoded;
    }

    public String getRemoteUrl() {
        return _remote;
    }

    public static void putToCache(Integer key, SoftReference<Bitmap> bitmap) {

        // The map itself is the lock object, shared by all instances through both cache methods.
        synchronized (_cache) {
            if (_cache != null) {
                _cache.put(key, bitmap);
            }
        }
    }

    public static SoftReference<Bitmap> getFromCache(Integer key) {

        SoftReference<Bitmap> bitmap = null;
        synchronized (_cache) {

            if (_cache != null) {
                bitmap = _cache.get(key);
            }
        }
        return bitmap;
    }

}
