/*
 * String helpers for percent-encoded Base64, host extraction and locale-stable lower-casing, plus
 * a shared network watcher. Listeners are added and removed by runnables posted to the main
 * looper, so the singleton receiver's listener set and cached network type are only touched on
 * that thread. The receiver is registered for connectivity broadcasts when the first listener
 * joins and unregistered when the last one leaves. Each broadcast schedules a check one second
 * later, which notifies listeners only if the network type changed.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.core.security.Base64;
import com.netease.ntunisdk.core.security.DeviceInfoCache;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class NetUtils {

    public interface OnNetworkStatusChangedListener {
        void onDisconnected();

        void onConnected(int type);
    }

    /**
     * Returns null for null input. Otherwise it Base64-encodes the default-charset bytes, strips
     * any line breaks and percent-encodes the result.
     */
    public static String base64Encode(String arg) {
        if (arg == null) {
            return null;
        }
        try {
            return URLEncoder.encode(Base64.encodeToString(arg.getBytes(), 8).replace("\n", ""), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // This fallback for the checked exception uses the one-argument encode, which applies
            // the platform default charset instead of UTF-8.
            return URLEncoder.encode(Base64.encodeToString(arg.getBytes(), 8).replace("\n", ""));
        }
    }

    /**
     * Returns the host of an absolute URL, or "" on any exception; for example, a bare host with
     * no scheme throws MalformedURLException and yields "".
     */
    public static String getHost(String url) {
        try {
            URL u = new URL(url);
            return u.getHost();
        } catch (MalformedURLException e) {
            Logging.logStacktrace(e);
        } catch (Exception e) {
            Logging.logStacktrace(e);
        }
        return "";
    }

    public static void registerNetworkStatusChangedListener(final Context context, final OnNetworkStatusChangedListener listener) {
        try {
            final NetworkChangedReceiver receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        // Comparing sizes before and after the add means a listener already in the
                        // set changes nothing. The receiver is registered only on the 0-to-1
                        // transition.
                        int curListenerCount = receiver.listeners.size();
                        receiver.listeners.add(listener);
                        if (curListenerCount == 0 && receiver.listeners.size() == 1) {
                            // The current type is cached before registering, so a broadcast that
                            // reports the unchanged type triggers no callback.
                            receiver.networkType = DeviceInfoCache.getNetworkTypeInt();
                            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                            context.registerReceiver(receiver, intentFilter);
                        }
                    }
                });
            }
        } catch (Throwable e) {
                Logging.logStacktrace(e);
        }
    }

    /**
     * Null and empty strings come back unchanged. Locale.ENGLISH keeps the result independent of
     * the device locale, for example Turkish dotted and dotless i.
     */
    public static String toLowerCase(String str) {
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        return str.toLowerCase(Locale.ENGLISH);
    }

    public static void unregisterNetworkStatusChangedListener(final Context context, final OnNetworkStatusChangedListener listener) {
        try {
            final NetworkChangedReceiver receiver = NetworkChangedReceiver.getInstance();
            if (listener != null) {
                // Posting defers the removal, so a listener that unregisters inside a callback
                // does not change the set while onReceive is iterating over it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {

                        int curListenerCount = receiver.listeners.size();
                        receiver.listeners.remove(listener);
                        // The receiver is unregistered only on the 1-to-0 transition. Removing a
                        // listener that is not in the set leaves the sizes equal and does nothing.
                        if (curListenerCount == 1 && receiver.listeners.size() == 0) {
                            context.unregisterReceiver(receiver);
                        }
                    }
                });
            }
        } catch (Throwable e) {
            Logging.logStacktrace(e);
        }
    }

    public static final class NetworkChangedReceiver extends BroadcastReceiver {
        /**
         * Written by the runnables that NetUtils posts and read in onReceive's runnable; every
         * access happens on the main looper.
         */
        Set<OnNetworkStatusChangedListener> listeners = new HashSet<>();
        int networkType;

        /**
         * Holder idiom: the instance is created on the first getInstance call, and class
         * initialization ensures there is only one instance.
         */
        static final class SingletonHolder {
            private static final NetworkChangedReceiver INSTANCE = new NetworkChangedReceiver();
        }

        static NetworkChangedReceiver getInstance() {
            return SingletonHolder.INSTANCE;
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The type is re-read one second after the broadcast. If several broadcasts arrive
                // in that window, the first check to run updates networkType, so the later checks
                // see no change.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        int networkType = DeviceInfoCache.getNetworkTypeInt();
                        if (NetworkChangedReceiver.this.networkType != networkType) {
                            NetworkChangedReceiver.this.networkType = networkType;
                            // Example: with a cached type of 1 and a new type of -1, each listener
                            // gets onDisconnected and the cache becomes -1; a later type of 1
                            // gives onConnected(1).
                            if (-1 == networkType) {
                                for (OnNetworkStatusChangedListener listener : NetworkChangedReceiver.this.listeners) {
                                    listener.onDisconnected();
                                }
                                return;
                            }
                            for (OnNetworkStatusChangedListener listener : NetworkChangedReceiver.this.listeners) {
                                listener.onConnected(networkType);
                            }
                        }
                    }
                }, 1000);
            }
        }
    }
}
