/*
 * Static helpers for the DNS and config code: reading and writing text files, reading files
 * bundled in the app's assets and parsing them as JSON, hashing strings to hex MD5, formatting
 * packed IPv4 integers, resolving a host name through the system resolver and listing the device's
 * DNS servers. The methods keep no state of their own. Most failures are logged and turned into
 * null, empty or default results instead of being thrown; getDNSServer is the exception and lets
 * reflection errors reach its caller. getDNSServer takes its Context from the shared HttpDNSProxy
 * instance and returns an empty list while that context is null.
 */
package com.netease.ntunisdk.httpdns.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.HttpDNSProxy;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONObject;

public class Utils {

    private static final String TAG = "Utils";

    /**
     * @param fileName 文件名称
     */
    public static boolean isFileExists(String fileName) {
        LogUtil.i(TAG + " [isFileExists]");
        if (TextUtils.isEmpty(fileName)) {
            LogUtil.i(TAG + " [isFileExists] param error");
        }
        File file = new File(fileName);
        // Returns true for directories as well as regular files, because only exists() is checked.
        return file.exists();
    }

    /**
     * 保存配置信息到文件中
     * @param config 要存的配置信息
     * @param fileName 文件名称
     * @param isCreate 文件已存在时先删除
     */
    public static boolean info2File(String config, String fileName, boolean isCreate) {
        LogUtil.i(TAG + " [info2File]");
        if (TextUtils.isEmpty(config) || TextUtils.isEmpty(fileName)) {
            LogUtil.i(TAG + " [info2File] param error");
            return false;
        }
        File file = new File(fileName);
        // With isCreate true, an existing file is deleted so the later write replaces its content.
        // With false, the text is appended to what is already there, because the stream below
        // opens in append mode.
        if ((file.exists()) && (isCreate)) {
            LogUtil.i(TAG + " [info2File] 文件存在，删除文件");
            file.delete();
        }

        //如果文件的上层目录不存在，则创建上层目录
        if (!file.getParentFile().exists()) {
            LogUtil.i(TAG + " [info2File] 父目录不存在，创建父目录");
            file.getParentFile().mkdirs();
        }
        // A failed createNewFile is only logged; the exists check that follows then decides
        // whether anything is written.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                LogUtil.w(TAG + " [info2File] createNewFile =" + e);
            }
        }
        if (file.exists()) {
            BufferedWriter writer = null;
            try {
                // The true argument selects append mode. The BufferedWriter holds the text until
                // close() in the finally block flushes it, and that close still runs before the
                // true result is returned.
                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                LogUtil.i(TAG + " [info2File] config=" + config);
                writer.write(config);
                return true;
            } catch (FileNotFoundException e) {
                LogUtil.w(TAG + " [info2File] FileNotFoundException=" + e);
            } catch (IOException e) {
                LogUtil.w(TAG + " [info2File] IOException1=" + e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        LogUtil.w(TAG + " [info2File] IOException2=" + e);
                    }
                }
            }
        }

        // Reached when the file could not be created or the write threw.
        return false;
    }

    /**
     * @param fileName 文件名称
     */
    public static String file2Info(String fileName) {
        LogUtil.i(TAG + " [file2Info]");
        if (TextUtils.isEmpty(fileName)) {
            LogUtil.i(TAG + " [file2Info] param error");
        }
        File file = new File(fileName);
        // A missing file gives null, while a read failure gives whatever was read so far, which
        // may be an empty string, so callers can tell the two cases apart.
        if (!file.exists()) {
            LogUtil.i(TAG + " [file2Info] 文件不存在");
            return null;
        }
        StringBuilder cfgStringBuilder = new StringBuilder("");
        try {
            InputStream is = new FileInputStream(file);
            int size;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. Each chunk of up to 1024 bytes is decoded with the
            // platform default charset and appended.
            while ((size = is.read(buffer)) > 0) {
                String str = new String(buffer, 0, size);
                cfgStringBuilder.append(str);
            }
            is.close();
        } catch (Exception e) {
            LogUtil.w(TAG + " [info2File] Exception=" + e);
        }
        String cfgString = cfgStringBuilder.toString();
        LogUtil.i(TAG + " [file2Info] result =" + cfgString);
        return cfgString;
    }

    public static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append((ipInt >> 24) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append(ipInt & 0xFF);
        return sb.toString();
    }


    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the default charset, or
     * the literal text "null" if MD5 is unavailable.
     */
    public static String str2MD5(String str) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(str.getBytes());
            // 返回字节数组
            byte[] m = md5.digest();
            // Signum 1 keeps the number positive, so no minus sign appears. toString(16) drops
            // leading zeros: a digest whose first byte is 0x0a gives 31 digits, and the loop pads
            // it with "0" back to 32.
            BigInteger bi = new BigInteger(1, m);
            String encoding = bi.toString(16);
            while (encoding.length() < 32) {
                encoding = "0" + encoding;
            }
            return encoding;
        } catch (NoSuchAlgorithmException e) {
            return "null";
        }
    }

    /**
     * @param domain 域名
     * @return ip列表
     */
    public static ArrayList<String> dns(String domain) {
        LogUtil.i("Utils [dns]");
        // Never returns null. A lookup failure or an empty answer leaves the list empty, and
        // entries are textual IPv4 or IPv6 addresses in resolver order.
        ArrayList<String> ipList = new ArrayList<String>();
        LogUtil.i("Utils [dns] domain=" + domain);
        InetAddress[] inetAddress;
        try {
            // Blocks until the system resolver answers; an IP literal comes back as is, without a
            // lookup.
            inetAddress = InetAddress.getAllByName(domain);
            if (inetAddress == null || inetAddress.length <= 0) {
                LogUtil.i("Utils [dns] inetAddress is null");
            } else {
                for (int i = 0; i < inetAddress.length; i++) {
                    String ip = inetAddress[i].getHostAddress();
                    ipList.add(ip);
                }
            }
        } catch (UnknownHostException e) {
            LogUtil.i("Utils [dns] error code =1002");
            LogUtil.i("Utils [dns] UnknownHostException=" + e);
        } catch (Exception e) {
            LogUtil.i("Utils [dns] error code =1002");
            LogUtil.i("Utils [dns] UnknownHostException=" + e);
        }
        return ipList;
    }

    /**
     * @param name assets目录下个文件名称
     */
    public static String getAssetFileContent(Context context, String name) {
        // Returns null on bad arguments or when the asset cannot be opened or read; otherwise
        // returns the asset decoded with the default charset.
        if (context == null || TextUtils.isEmpty(name)) {
            LogUtil.i("Utils [getAssetFileContent] param is error");
            return null;
        }
        String result = null;
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            int len = in.available();
            byte[] buffer = new byte[len];
            in.read(buffer);
            result = new String(buffer);
        } catch (IOException e) {
            LogUtil.i("Utils [getAssetFileContent] IOException1=" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.i("Utils [getAssetFileContent] IOException2=" + e.toString());
                }
            }
        }
        return result;
    }

    public static JSONObject getCfgFileContent(Context context) {
        // Never null. A null context, a missing or empty asset, or text that is not a JSON object
        // all leave this empty object as the result.
        JSONObject soUuidsMd5 = new JSONObject();
        if (context == null) {
            LogUtil.i("Utils [getCfgFileContent] param is error");
            return soUuidsMd5;
        }
        String name = "httpdns_config.txt";
        String result = getAssetFileContent(context, name);
        if (!TextUtils.isEmpty(result)) {
            try {
                soUuidsMd5 = new JSONObject(result);
            } catch (Exception e) {
                LogUtil.i("Utils [getCfgFileContent] soUuidsMd5 =" + result);
                e.printStackTrace();
            }
        }
        LogUtil.i("Utils [getCfgFileContent] soUuidsMd5 =" + soUuidsMd5.toString());
        return soUuidsMd5;
    }

    public static ArrayList<String> getDNSServer() throws Exception{
        ArrayList<String> server = new ArrayList<String>();
        Context context = HttpDNSProxy.getInstance().getmContext();
        if (context == null) { return server; }
        // On Lollipop and later, DNS servers come from the LinkProperties of every network whose
        // type matches the active network's type, for example every Wi-Fi network when Wi-Fi is
        // active. Addresses from several matching networks are all added, with no de-duplication
        // in this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            for (Network netInfo : cm.getAllNetworks()) {
                // Skip networks other than active network
                if (cm.getNetworkInfo(netInfo).getType() != activeNetInfo.getType())
                    continue;
                LinkProperties prop = cm.getLinkProperties(netInfo);
                for(InetAddress inetAddress : prop.getDnsServers()) {
                    server.add(inetAddress.getHostAddress());
                }
            }
        } else {
            // Older releases read the hidden SystemProperties.get through reflection. Any
            // reflection failure propagates to the caller through the throws clause.
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", String.class);
            // Builds the keys net.dns1 to net.dns4.
            final String[] properties = {"net.dns" + 1, "net.dns" + (1 + 1), "net.dns" + (1 + 2),
                    "net.dns" + (1 + 3)};
            for(int i = 0; i < 4; ++i) {
                String value = (String)method.invoke(null, properties[i]);
                // Empty or unset properties and repeated values are skipped, so each server
                // appears once, in property order.
                if (value != null && !"".equals(value) && !server.contains(value)) {
                    server.add(value);
                }
            }
        }

        return server;
    }
    /**
     * ntunisdk_config配置文件里面添加EB配置文件，
     */
    public static String getEBFromNtunisdkConfig(Context context) {
        // This default is kept when the context is null, when the asset is missing or not valid
        // JSON, or when it has no EB key.
        String EB="0";
        if (context == null) {
            LogUtil.i("Utils [getEBFromNtunisdkConfig] param is error");
            return EB;
        }
        String name = "ntunisdk_config";
        String result = getAssetFileContent(context, name);

        if (!TextUtils.isEmpty(result)) {
            try {

                JSONObject GlobalObj = new JSONObject(result);
                if(GlobalObj.has("EB")){
                    // optString also converts a non-string value, such as a number, to its text
                    // form.
                    EB = GlobalObj.optString("EB", "0");
                }

            } catch (Exception e) {
                LogUtil.w("Utils [getEBFromNtunisdkConfig] Exception =" + e.toString());
                e.printStackTrace();
            }
        }
        return EB;
    }

    /**
     * @param name assets目录下个文件名称
     */
    public static boolean isAssetFileExists(Context context, String name) {
        // Opening the asset is the existence test. On success the stream is closed and true is
        // returned; any IOException, including one from close, gives false.
        InputStream in = null;
        try {
            in = context.getAssets().open(name);
            if (in != null) {
                in.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
