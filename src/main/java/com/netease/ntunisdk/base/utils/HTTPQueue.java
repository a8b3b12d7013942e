/*
 * getInstance keeps one HTTPQueue per name in a static map for the life of the process. addItem
 * hands an item to the queue's single worker or to a new thread. send makes one HTTP exchange and
 * then either parks the item in toResend or fills in the callback and calls it. toResend is shared
 * by the worker, ad hoc threads and whoever calls checkResend, and each touch of it locks on the
 * list itself. No code in this class calls checkResend, so parked items wait until a caller
 * triggers it.
 */
package com.netease.ntunisdk.base.utils;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Named HTTP queues. Items marked bSync run one after another on the queue's worker thread, others
 * on a thread of their own; the callback is called on that thread. An item whose connection fails
 * while it still has retries left is kept, and checkResend sends it again.
 */
public class HTTPQueue {

    private static final String TAG = "UniSDK HTTPQueue";
    /**
     * Only read or written inside synchronized getInstance, under the class monitor.
     */
    private static final HashMap<String, HTTPQueue> sQueues = new HashMap<>();

    public static class QueueItem {
        public String method = "GET";
        public String url;
        public boolean bSync = true;
        /**
         * Counts resends, not attempts. With the default 3, failures at attempts one to three
         * leave 2, 1 and 0 and park the item each time. A fourth failure finds 0 and goes to the
         * callback with throwable set.
         */
        public int leftRetry = 3;
        public String transParam;
        public HTTPCallbackExt callback;
        private String body;
        private Map<String, String> headers;

        public void setBody(String body) {
            this.body = body;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    private final String name;
    /**
     * One thread per queue. bSync items run strictly in the order they were added.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final List<QueueItem> toResend = new ArrayList<>();

    private HTTPQueue(String name) {
        this.name = name;
    }

    public static QueueItem NewQueueItem() {
        return new QueueItem();
    }

    public static synchronized HTTPQueue getInstance(String name) {
        HTTPQueue queue = sQueues.get(name);
        if (queue == null) {
            queue = new HTTPQueue(name);
            sQueues.put(name, queue);
        }
        return queue;
    }

    public void addItem(final QueueItem item) {
        Runnable job = new Runnable() {
            @Override
            public void run() {
                send(item);
            }
        };
        if (item.bSync) {
            worker.execute(job);
        } else {
            // Each non-bSync item gets its own new thread, so these items run in parallel with no
            // ordering between them.
            new Thread(job).start();
        }
    }

    public void checkResend() {
        List<QueueItem> items;
        synchronized (toResend) {
            // The list is copied and cleared under the lock, and addItem runs outside it. An item
            // that fails again while this loop runs is parked for the next checkResend, not resent
            // in this pass.
            items = new ArrayList<>(toResend);
            toResend.clear();
        }
        for (QueueItem item : items) {
            addItem(item);
        }
    }

    private void send(QueueItem item) {
        HttpURLConnection conn = null;
        String result = null;
        Throwable error = null;
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(item.url).openConnection();
            // Timeouts throw, so a stalled connect (past 5 s) or a stalled read (past 10 s) counts
            // as a failure and uses up a retry.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(item.method);
            if (item.headers != null) {
                for (Map.Entry<String, String> e : item.headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            if (item.body != null) {
                conn.setDoOutput(true);
                OutputStream out = conn.getOutputStream();
                out.write(item.body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            code = conn.getResponseCode();
            // A status of 400 or above is not an exception. Its error body reaches the callback
            // with throwable null and is never retried. getErrorStream can return null, which the
            // next check covers.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bos.write(buf, 0, n);
                }
                in.close();
            }
            // With no stream to read, the result is the empty string rather than null.
            result = bos.toString("UTF-8");
        } catch (Exception e) {
            // Any exception lands here, including a malformed URL. result stays null, and code
            // stays -1 unless the status was already read before reading failed.
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        UniSdkUtils.d(TAG, name + " " + item.method + " " + item.url + " -> " + code);
        // A parked item gets no callback for this attempt; only its final outcome is reported.
        if (error != null && item.leftRetry > 0) {
            item.leftRetry--;
            synchronized (toResend) {
                toResend.add(item);
            }
            return;
        }
        if (item.callback != null) {
            // The fields are set just before processResult, on the same thread; its boolean return
            // is ignored.
            item.callback.responseCode = code;
            item.callback.throwable = error;
            item.callback.processResult(result, item.transParam);
        }
    }
}
