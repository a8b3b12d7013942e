/*
 * Classifies the device's active network into three status labels and rewrites a WebView's
 * User-Agent with app and device details. getNetworkStatus asks ConnectivityManager for the active
 * network and maps its type to WiFi, 3G or none; isWifi, is3g and isOnline each call it afresh and
 * compare the label, so every check reflects the network at that moment. overrideUserAgent reads
 * the app's package info, the OS release, the default locale and the device model, puts them in
 * front of the WebView's current User-Agent string and sets the result back on the same WebView.
 */
package com.galratix.doa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import java.util.Locale;

public final class NetworkUtil {

    /**
     * Labels returned by getNetworkStatus; isWifi, is3g and isOnline compare against these exact
     * strings.
     */
    private static final String NETWORK_REACHABLE_WIFI = "NetworkReachableWiFi";
    private static final String NETWORK_REACHABLE_3G = "NetworkReachable3G";
    private static final String NETWORK_REACHABLE_NON = "NetworkReachableNon";

    private NetworkUtil() {
        // UnInitialize
        throw new UnsupportedOperationException();
    }

    /**
     * 通信状態判定（WiFi）
     * @param context
     * @return true/WiFi接続<br>
     *         false/WiFi接続以外
     */
    public static boolean isWifi(Context context) {
        return NETWORK_REACHABLE_WIFI.equals(getNetworkStatus(context));
    }

    /**
     * 通信状態判定（3G）
     * @param context
     * @return true/3G接続<br>
     *         false/3G接続以外
     */
    public static boolean is3g(Context context) {
        return NETWORK_REACHABLE_3G.equals(getNetworkStatus(context));
    }

    /**
     * アプリの通信状態の分類名を返します。
     *
     * <pre>
     * NetworkReachableWiFi：WiFi接続
     * NetworkReachable3G：3G接続
     * NetworkReachableNon：ネットワーク未接続
     * </pre>
     *
     * @param context
     * @return String通信状態分類名
     */
    public static String getNetworkStatus(Context context) {

        String ret = NETWORK_REACHABLE_NON;

        // ネットワーク種別取得
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which leaves the
        // NetworkReachableNon default in place.
        NetworkInfo nInfo = cm.getActiveNetworkInfo();

        if (nInfo != null) {
            // A network that is present but not connected, such as one still connecting, also
            // counts as none.
            if (!nInfo.isConnected()) {
                return NETWORK_REACHABLE_NON;
            }
            switch (nInfo.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                    ret = NETWORK_REACHABLE_3G;
                    break;
                // Bluetooth and Ethernet are grouped with WiFi, so isWifi is also true on a wired
                // connection.
                case ConnectivityManager.TYPE_BLUETOOTH:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_WIFI:
                    ret = NETWORK_REACHABLE_WIFI;
                    break;
                // These mobile subtypes and any type not listed report none, so isOnline is false
                // for them even while they are connected.
                case ConnectivityManager.TYPE_DUMMY:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_MOBILE_HIPRI:
                case ConnectivityManager.TYPE_MOBILE_MMS:
                case ConnectivityManager.TYPE_MOBILE_SUPL:
                default:
                    ret = NETWORK_REACHABLE_NON;
                    break;
            }
        }
        return ret;
    }

    /**
     * Network接続チェック
     * @return boolean 接続状態
     */
    public static boolean isOnline(Context context) {
        // ネットワーク接続チェック
        return !NETWORK_REACHABLE_NON.equals(getNetworkStatus(context));
    }

    private static final String TAG = "NetworkUtil";
    private static final String SP = " ";
    private static final String UNKNOWN = "不明";

    /**
     * Example: package com.galratix.app.foo, versionName 1.2, release 13, locale ja_JP and model
     * M1 give "foo 1.2 (ANDROID; 13; ja_JP; M1) " followed by the previous string. Each call adds
     * another prefix, so calling it twice on one WebView stacks two prefixes.
     */
    public static WebView overrideUserAgent(WebView webView, Context context) {
        String vArtifact = UNKNOWN;
        String vOs = UNKNOWN;
        String vDevice = UNKNOWN;
        String version = UNKNOWN;
        String artifact = UNKNOWN;

        PackageManager pm = context.getPackageManager();

        try {
            // If this lookup throws, it does so before any assignment below, so all five parts
            // stay UNKNOWN in the new string.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            // versionName can be null, in which case StringBuilder appends the text "null".
            version = pi.versionName;
            artifact =  getAppNameFromPackage(pi);

            // Android Version
            vOs = Build.VERSION.RELEASE;

            // Locale
            vArtifact = Locale.getDefault().toString();

            // Device Model
            vDevice = Build.MODEL;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // generate new User-Agent.
        String ua = webView.getSettings().getUserAgentString();
        StringBuilder newUserAgentBuilder = new StringBuilder();
        newUserAgentBuilder.append(artifact);
        newUserAgentBuilder.append(SP);
        newUserAgentBuilder.append(version);
        newUserAgentBuilder.append(SP);
        newUserAgentBuilder.append(String.format("(ANDROID; %s; %s; %s)", vOs, vArtifact, vDevice));
        newUserAgentBuilder.append(SP);
        newUserAgentBuilder.append(ua);

        String newUA = newUserAgentBuilder.toString();
        webView.getSettings().setUserAgentString(newUA);
        Log.d(TAG, "override User-Agent:" + newUA);
        return webView;

    }

    /**
     * Strips the leading "com.galratix." and then "app."; e.g. "com.galratix.app.foo" becomes "foo". replace
     * removes every occurrence, not only the prefix.
     */
    private static String getAppNameFromPackage(PackageInfo info) {
        String pName = info.packageName;
        if (pName.startsWith("com.galratix.")) {
            pName = pName.replace("com.galratix.", "");
        }
        if (pName.startsWith("app.")) {
            pName = pName.replace("app.", "");
        }
        return pName;
    }
}
