/*
 * Loads image bytes by URL for any number of callers and downloads each URL at most once at a
 * time. getImage answers from the memory cache or adds the caller to a waiting list. The first
 * caller for a URL starts a download on a three-thread pool; its result is posted to the main
 * looper and handed to deliver. deliver removes the waiting list and caches the bytes under the
 * lock, then calls the listeners outside it. Both maps are only touched while holding the
 * instance's lock.
 */
package com.dorronix.widget;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL. Bytes are downloaded off the main thread, kept in memory by URL and
 * handed to the listeners on the main thread. A listener is only called with bytes: a failed
 * download calls nobody.
 */
public class NetImageUtils {

    public interface IImageListener {
        void onGotImage(byte[] imagedata);
    }

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one cache and one
     * thread pool.
     */
    private static NetImageUtils sInstance;

    /**
     * Gains an entry for each distinct URL that downloads successfully; nothing in this class
     * removes entries.
     */
    private final HashMap<String, byte[]> mCache = new HashMap<String, byte[]>();
    /** Listeners waiting for a download in progress, by URL; one download per URL. */
    private final HashMap<String, ArrayList<IImageListener>> mWaiting = new HashMap<String, ArrayList<IImageListener>>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized NetImageUtils getInstance() {
        if (sInstance == null) {
            sInstance = new NetImageUtils();
        }
        return sInstance;
    }

    public synchronized void getImage(final String url, final IImageListener listener) {
        final byte[] cached = mCache.get(url);
        if (cached != null) {
            // A cache hit is also answered by a posted call, so the listener always runs on the
            // main thread and never runs inside getImage itself.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onGotImage(cached);
                }
            });
            return;
        }
        ArrayList<IImageListener> listeners = mWaiting.get(url);
        // A download for this URL is already running; the listener joins its list and is called
        // when that download ends.
        if (listeners != null) {
            listeners.add(listener);
            return;
        }
        listeners = new ArrayList<IImageListener>();
        listeners.add(listener);
        mWaiting.put(url, listeners);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final byte[] data = download(url);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(url, data);
                    }
                });
            }
        });
    }

    /**
     * Only affects listeners still waiting on a download; a cache hit that is already posted still
     * reaches the listener.
     */
    public synchronized void removeListener(String url, IImageListener listener) {
        ArrayList<IImageListener> listeners = mWaiting.get(url);
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    private void deliver(String url, byte[] data) {
        ArrayList<IImageListener> listeners;
        synchronized (this) {
            // Removing the list ends the in-flight entry. A later getImage for this URL then
            // either hits the cache or, after a failure, starts a new download.
            listeners = mWaiting.remove(url);
            if (data != null) {
                mCache.put(url, data);
            }
        }
        // On a failed download the waiting listeners are dropped without any call.
        if (data == null || listeners == null) {
            return;
        }
        for (IImageListener listener : listeners) {
            listener.onGotImage(data);
        }
    }

    private static byte[] download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200, such as 204 or 404, is treated as a failure and yields
            // null.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
