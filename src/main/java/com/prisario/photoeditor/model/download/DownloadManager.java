/*
 * Keeps per-URL states and listener sets in static maps guarded by the class lock. download
 * registers the listener, marks the URL queued and hands a job to a single worker thread. That job
 * marks the URL downloading, streams the response into a ".part" file, renames it to the final
 * path on success and records the outcome. Every notification is posted to the main thread and
 * reads the listener set at that moment, so a listener added mid-download still gets later events.
 * getState checks the file whenever the map has no entry or says present, so a deleted file reads
 * as absent.
 */
package com.prisario.photoeditor.model.download;

import android.os.Environment;

import com.lb.library.MainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files, one at a time, into a folder on external storage, and tells the listeners of
 * each URL. The system property "download.server" (scheme, host and port, such as
 * http://127.0.0.1:8080) sends the downloads to that server instead of the URL's own host.
 */
public class DownloadManager {
    /**
     * DownloadProgressView compares its state against these same values. A failed download leaves
     * ABSENT.
     */
    public static final int STATE_ABSENT = 0;
    public static final int STATE_QUEUED = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_PRESENT = 3;

    /**
     * With one thread, downloads run strictly one after another in call order. A second download
     * call for the same URL queues a second fetch.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Map<String, Integer> STATES = new HashMap<>();
    private static final Map<String, Set<DownloadListener>> LISTENERS = new HashMap<>();

    /** Where the URL's file is kept: always the same path for the same URL. */
    public static String getSavePath(String url) {
        // The name is everything after the last slash, query included. The hex hash of the full
        // URL gives a/x.zip and b/x.zip different prefixes unless their hashes collide.
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(Environment.getExternalStorageDirectory(), "Download/puzzle/" + Integer.toHexString(url.hashCode()) + "_" + name).getPath();
    }

    public static synchronized int getState(String url) {
        Integer state = STATES.get(url);
        if (state != null && state != STATE_PRESENT) {
            return state;
        }
        return new File(getSavePath(url)).exists() ? STATE_PRESENT : STATE_ABSENT;
    }

    public static synchronized void addListener(String url, DownloadListener listener) {
        Set<DownloadListener> listeners = LISTENERS.get(url);
        if (listeners == null) {
            // A LinkedHashSet notifies listeners in the order they were added and ignores a
            // listener added twice.
            listeners = new LinkedHashSet<>();
            LISTENERS.put(url, listeners);
        }
        listeners.add(listener);
    }

    public static void download(final String url, DownloadListener listener) {
        addListener(url, listener);
        synchronized (DownloadManager.class) {
            // The state is set before the job is queued, so getState reports queued at once, even
            // while an earlier download occupies the worker.
            STATES.put(url, STATE_QUEUED);
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                setState(url, STATE_DOWNLOADING);
                notifyStart(url);
                boolean succeed = fetch(url);
                setState(url, succeed ? STATE_PRESENT : STATE_ABSENT);
                notifyEnd(url, succeed);
            }
        });
    }

    /** The URL with the configured server in place of its scheme and host. */
    static String resolve(String url) {
        String server = System.getProperty("download.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostEnd = url.indexOf('/', url.indexOf("://") + 3);
        return server + (hostEnd < 0 ? "" : url.substring(hostEnd));
    }

    private static boolean fetch(String url) {
        File target = new File(getSavePath(url));
        // Bytes go to a sibling file, so the final path, whose existence getState reads as
        // present, appears only once the file is complete.
        File partial = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Any status other than 200 counts as failure and leaves no file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            long total = connection.getContentLengthLong();
            long current = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                    current += read;
                    // When the length is unknown, total is reported as current, so listeners see a
                    // fraction of 1 throughout.
                    notifyProgress(url, current, total > 0 ? total : current);
                }
            }
            // Success needs the byte count to match a known length; when there is no length, any
            // completed read is accepted. After a successful rename the partial file is gone, so
            // the delete in finally only removes what failed attempts leave.
            return (total <= 0 || current == total) && partial.renameTo(target);
        } catch (Exception e) {
            return false;
        } finally {
            partial.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static synchronized void setState(String url, int state) {
        STATES.put(url, state);
    }

    /**
     * Copies the set under the lock, so the main-thread loop can iterate while other threads add
     * listeners.
     */
    private static synchronized DownloadListener[] listeners(String url) {
        Set<DownloadListener> listeners = LISTENERS.get(url);
        return listeners == null ? new DownloadListener[0] : listeners.toArray(new DownloadListener[0]);
    }

    private static void notifyStart(final String url) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners(url)) {
                    listener.onDownloadStart(url);
                }
            }
        });
    }

    private static void notifyProgress(final String url, final long current, final long total) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners(url)) {
                    listener.onDownloadProgress(url, current, total);
                }
            }
        });
    }

    private static void notifyEnd(final String url, final boolean succeed) {
        MainHandler.get().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners(url)) {
                    listener.onDownloadEnd(url, succeed);
                }
            }
        });
    }
}
