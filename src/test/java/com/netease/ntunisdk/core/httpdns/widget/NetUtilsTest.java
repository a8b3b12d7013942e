/*
 * Checks that a listener registered with NetUtils gets one callback for each real connectivity
 * change and none once it is unregistered. The test sets the active network on Robolectric's
 * shadow ConnectivityManager and then sends CONNECTIVITY_ACTION broadcasts. The callbacks append
 * short strings to one list, so the whole order is checked by a single comparison.
 */
package com.netease.ntunisdk.core.httpdns.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    @Test
    public void reportsEachNetworkChangeToItsListeners() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> seen = new ArrayList<>();
        NetUtils.OnNetworkStatusChangedListener listener = new NetUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                seen.add("off");
            }

            @Override
            public void onConnected(int type) {
                seen.add("on " + type);
            }
        };
        NetUtils.registerNetworkStatusChangedListener(context, listener);
        // Runs the main-looper tasks queued by registration before any broadcast is sent.
        shadowOf(Looper.getMainLooper()).idle();

        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idleFor moves the fake clock on by a second, so tasks posted with a delay also run and
        // the disconnect is handled before the network is switched to Wi-Fi.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The arguments are the detailed state, the type, subtype 0, available true and the coarse
        // state, which gives a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the same network again is no change
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one "off" and then one "on" for TYPE_WIFI: the second Wi-Fi broadcast added
        // nothing.
        assertEquals("[off, on " + ConnectivityManager.TYPE_WIFI + "]", seen.toString());

        NetUtils.unregisterNetworkStatusChangedListener(context, listener);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The disconnect after unregistering must leave the list at its two earlier entries.
        assertEquals(2, seen.size());
    }
}
