/*
 * Decides whether native logging is enabled by reading a properties file at a fixed
 * external-storage path on every call. Only a value of exactly "1" for the log key enables it. A
 * missing file, a read error or a missing key all give false.
 */
package com.netease.cc.videoedit;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 日志控制，根据文件配置来确定
 *
 */
public class ConfigHelper {

    private static boolean mEnableLog;

    public  static String CCR_ENABLE_LOG = "ccr_enable_native_log";

    private static String mLogConfigPath = "/sdcard/CCR.properties";


    public static boolean getLogEnable() {

        // Reset first so each call reflects the file as it is now, not an earlier result.
        mEnableLog = false;
        Properties props = new Properties();
        File fprops = new File(mLogConfigPath);

        if (!fprops.exists()) {
            Log.d("CCR", "videoedit. Read config. null file.");
            return mEnableLog;
        }

        try {
            props.load(new FileInputStream(fprops));
        } catch (IOException e) {
            e.printStackTrace();
            return mEnableLog;
        }

        if (props.getProperty(CCR_ENABLE_LOG) != null) {
            mEnableLog = props.getProperty(CCR_ENABLE_LOG).equals("1");
        }

        Log.d("CCR", "Read config. ccr_enable_native_log=" + mEnableLog);

        return mEnableLog;
    }
}
