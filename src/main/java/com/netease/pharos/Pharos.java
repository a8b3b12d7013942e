/*
 * Wraps a native library loaded when the class initializes; most public operations are native
 * methods. The Java code mainly passes it key/value properties about the device, network, app
 * state and account. init must run first: it initializes NetworkStatus, calls nativeInit, then
 * sends the properties and subscribes to network and foreground/background changes so those
 * properties stay current. On a network report it also calls reqQos while a QoS session is active,
 * meaning startQos was called and stopQos has not been called since. The QoS wrappers are
 * synchronized and set the native callback before the native call.
 */
package com.netease.pharos;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.modules.api.ModulesCallback;
import com.netease.pharos.network.NetworkStatus;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class Pharos {
    private static Pharos sInstance;
    /**
     * roleId and aid start empty, change only through updateAccountInfo with non-empty values, and
     * reach the native side only through setAccountProperty.
     */
    private String roleId;
    private String aid;
    /**
     * True from startQos until stopQos; the network callback in init reads it to decide whether to
     * call reqQos.
     */
    private AtomicBoolean hasQos;

    private Pharos() {
        hasQos = new AtomicBoolean(false);
        roleId = "";
        aid = "";
    }

    public static Pharos getInstance() {
        if (sInstance == null) {
            synchronized (Pharos.class) {
                if (sInstance == null) {
                    sInstance = new Pharos();
                }
            }
        }
        return sInstance;
    }

    static {
        System.loadLibrary("pharos");
    }

    public void init(final Context context, final String appChannel) {
        // NetworkStatus is initialized before setNetworkProperty reads from it, and nativeInit
        // runs before any setProperty.
        NetworkStatus.getInstance().init();
        nativeInit();
        setNetworkProperty(context);
        setProperty("country_code", Utils.getCountryCode());
        setProperty("timezone", Utils.getTimeZone());
        setProperty("areazone", Utils.getAreaZone());
        setProperty("udid", Utils.getUnisdkDeviceId());
        setProperty("transid", Utils.getTransId());
        setProperty("os_name", "android");
        setProperty("os_ver", String.valueOf(Build.VERSION.SDK_INT));
        setProperty("mobile_type", Build.MODEL);
        setProperty("app_channel", appChannel);
        setProperty("unisdk_ver", "3.19.1");
        try {
            // getCanonicalPath can throw, so the absolute path is the fallback; if that also
            // fails, cache_dir is not set.
            setProperty("cache_dir", context.getFilesDir().getCanonicalPath());
        } catch (Exception ex) {
            try {
                setProperty("cache_dir", context.getFilesDir().getAbsolutePath());
            } catch (Throwable t) {
                //ignore
            }
        }
        // Each time this callback runs, it refreshes NetworkStatus and sends the network
        // properties again.
        Utils.getNetworkInfoJson(new ModulesCallback() {
            @Override
            public void extendFuncCallback(String code, String msg, String result) {
                Log.i("Pharos", "result:" + result);
                NetworkStatus.getInstance().onChanged();
                setNetworkProperty(context);
                if (hasQos.get()) {
                    reqQos();
                }
            }
        });

        // Sends the current background flag once. The callback below keeps it updated, but only if
        // attachApplication has been called on the listener, and a later addCallback would replace
        // it.
        setProperty("in_background", AppLifecycleListener.getInstance().isBackground() ? "1" : "0");
        AppLifecycleListener.getInstance().addCallback(new Callback() {
            @Override
            public void onFinish(String result) {
                Log.i("Pharos", "result:" + result);
                boolean background = AppLifecycleListener.getInstance().isBackground();
                Log.i("Pharos", "isBackground:" + background);
                setProperty("in_background", background ? "1" : "0");
            }
        });
    }

    /**
     * Wi-Fi uses ips[1] for IPv6 and ips[0] for IPv4, while mobile types use ips[2] and ips[3], so
     * those branches need at least four entries. Matching ignores case, and any other network
     * sends empty addresses.
     */
    private void setNetworkProperty(Context context) {
        String[] ips = Utils.getLocalIpAddress();
        LogUtil.d("ips", "ips:" + Arrays.toString(ips));
        String network = NetworkStatus.getInstance().getNetwork();
        setProperty("network", network);
        setProperty("network_type", NetworkStatus.getInstance().getNetworkType());
        setProperty("is_vpn", NetworkStatus.getInstance().getVPNStatus(context));

        if ("wifi".equalsIgnoreCase(network)) {
            setProperty("ip_local_v6", ips[1]);
            setProperty("ip_local", ips[0]);
        } else if ("mobile".equalsIgnoreCase(network)
                || "2G".equalsIgnoreCase(network)
                || "3G".equalsIgnoreCase(network)
                || "4G".equalsIgnoreCase(network)
                || "5G".equalsIgnoreCase(network)) {
            setProperty("ip_local_v6", ips[2]);
            setProperty("ip_local", ips[3]);
        } else {
            setProperty("ip_local_v6", "");
            setProperty("ip_local", "");
        }

        setProperty("mcc_code", Utils.getMCC(context));
    }

    // apis
    public native void getSpeedTestConfig(String region);

    public native String getVersion();

    public native void setCallback(Callback callback);

    public native void setNetlagCallback(NetLagCallback callback);

    public native void setQosCallback(Callback callback);

    public native void nativeInit();

    public native void setProperty(String key, String value);

    public native int traceroute(String[] serverNamesOrIP);

    /**
     * Sets the flag before sending fresh network properties, so the native start sees the current
     * network.
     */
    public synchronized void startQos(final Context context, final String params) {
        hasQos.set(true);
        setNetworkProperty(context);
        startQos(params);
    }

    public synchronized void startQos(final Context context, final String params, Callback qosCallback) {
        setQosCallback(qosCallback);
        startQos(context, params);
    }

    /**
     * Uses the same native callback slot as startQos, so a query replaces the QoS callback.
     */
    public synchronized void queryQos(final String params, Callback queryCallback) {
        setQosCallback(queryCallback);
        queryQos(params);
    }

    public synchronized void stopQos(final Context context, final String params) {
        stopQos(params);
        // The flag is cleared only after the native stop returns, so a network report during the
        // stop can still call reqQos.
        hasQos.set(false);
    }

    public native void queryQos(String params);

    public native void startQos(String params);

    public native void stopQos(String params);

    public native void reqQos();

    public void startHarbor(final Context context, final String params, HarborCallback harborCallback) {
        // A null context or empty params is logged and nothing reaches the native side; otherwise
        // the callback and network properties are set before harbor runs.
        if (context == null || TextUtils.isEmpty(params)) {
            Log.e("Pharos", "params error!!!");
            return;
        }
        setHarborCallback(harborCallback);
        setNetworkProperty(context);
        harbor(params);
    }

    public native void setHarborCallback(HarborCallback callback);

    public native void setNetWorkChangedCallback(NetworkChangedCallback callback);

    // Network change
    public native void onNetWorkChanged(String params);

    public native void netlag(String params);

    public native void netlags(String params);

    public native void setNetlagsCallback(Callback callback);

    public native void cancelNetlag();

    public native void cancelNetlags(String params);

    public native void harbor(String params);

    public native void setLogCallback(Callback callback);

    public native void diagnose(String filePath);

    /**
     * Null or empty arguments keep the earlier value, so one id can be updated alone.
     */
    public void updateAccountInfo(String roleId, String aid) {
        if (!TextUtils.isEmpty(roleId)) {
            this.roleId = roleId;
        }
        if (!TextUtils.isEmpty(aid)) {
            this.aid = aid;
        }
    }

    /**
     * Sends the stored values, which are empty strings if updateAccountInfo never set them.
     */
    public void setAccountProperty() {
        setProperty("role_id", roleId);
        setProperty("aid", aid);
    }

    /**
     * dict must be non-null; entries with a null or empty key or value are skipped.
     */
    public synchronized void setExtraProperty(Map<String, String> dict) {
        for (Map.Entry<String, String> entry : dict.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                setProperty(entry.getKey(), entry.getValue());
            }
        }
    }
}
