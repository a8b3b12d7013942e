package com.netease.pharos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesCallback;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Device, locale and network facts that Pharos hands to its native library.
 */
public class Utils {
    /**
     * Created on the first getTransId call and kept for the process. Guarded by the class lock.
     */
    private static String sTransId = null;

    /**
     * The running application, for the calls that are given no context; null if there is none.
     */
    public static Context getApplication() {
        try {
            // Reflection on ActivityThread.currentApplication. Any failure, including a missing
            // method, yields null instead of throwing.
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The offset from UTC now, e.g. "+08:00".
     */
    public static String getAreaZone() {
        // getOffset includes daylight saving at this instant. Sign and magnitude are split, so
        // -210 minutes gives "-03:30" and 480 gives "+08:00".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format(Locale.US, "%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }

    public static String getUnisdkDeviceId() {
        Context context = getApplication();
        // Without an application context the id is empty, never null.
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * One id for this run of the app.
     */
    public static synchronized String getTransId() {
        if (sTransId == null) {
            sTransId = UUID.randomUUID().toString();
        }
        return sTransId;
    }

    /**
     * Calls back each time the default network comes or goes, with {"available":true|false}.
     */
    public static void getNetworkInfoJson(final ModulesCallback callback) {
        Context context = getApplication();
        // With no context nothing is registered and the callback is never called.
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // If a default network exists, onAvailable can fire soon after registering, so expect an
        // initial true.
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                callback.extendFuncCallback("0", "networkChanged", "{\"available\":true}");
            }

            @Override
            public void onLost(Network network) {
                callback.extendFuncCallback("0", "networkChanged", "{\"available\":false}");
            }
        });
    }

    /**
     * {wifi IPv4, wifi IPv6, mobile IPv6, mobile IPv4}; "" where there is none. Interfaces named
     * wlan* are wifi, the other non-loopback ones mobile.
     */
    public static String[] getLocalIpAddress() {
        // Positions are fixed, and callers read them by index.
        String[] ips = {"", "", "", ""};
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.isLoopback() || !ni.isUp()) {
                    continue;
                }
                boolean wifi = ni.getName().startsWith("wlan");
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    String ip = addr.getHostAddress();
                    // Drop the scope suffix that IPv6 host addresses carry, e.g. "%wlan0".
                    int percent = ip.indexOf('%');
                    if (percent >= 0) {
                        ip = ip.substring(0, percent);
                    }
                    int index = -1;
                    if (addr instanceof Inet4Address) {
                        index = wifi ? 0 : 3;
                    } else if (addr instanceof Inet6Address && !addr.isLinkLocalAddress()) {
                        index = wifi ? 1 : 2;
                    }
                    // The first address found for a slot wins. Later ones, on this or another
                    // interface, are ignored.
                    if (index >= 0 && TextUtils.isEmpty(ips[index])) {
                        ips[index] = ip;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the slots filled so far are returned.
            LogUtil.d("Pharos", "getLocalIpAddress: " + e);
        }
        return ips;
    }

    /**
     * Mobile country code: the first three digits of the network operator, "" without one.
     */
    public static String getMCC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getNetworkOperator();
        // The operator text is the MCC followed by more digits, e.g. "31026" gives "310". A
        // missing service, null or a value shorter than three gives "".
        return (op != null && op.length() >= 3) ? op.substring(0, 3) : "";
    }
}
