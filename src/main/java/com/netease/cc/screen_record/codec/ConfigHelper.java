/*
 * Reads two on/off log switches from a properties file at a fixed external-storage path into
 * static volatile flags that any thread can query through the getters. Each call to readConfigFile
 * re-reads the file, and a switch is on only when its value is exactly "1".
 */
package com.netease.cc.screen_record.codec;

import com.netease.cc.screen_record.codec.log.CCLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Log switches of the recorder, read from the local file /sdcard/CCR.properties: the per-sample
 * recording log and the local log setting. A missing file or key leaves a switch off.
 */
public class ConfigHelper {
    public static String CCR_ENABLE_REC_LOG = "ccr_enable_rec_log";
    public static String CCR_ENABLE_LOCAL_LOG = "ccr_enable_local_log";

    private static String mLogConfigPath = "/sdcard/CCR.properties";

    private static volatile boolean mRecLogEnable = false;
    private static volatile boolean mLocalLogConfigEnable = false;

    public static void readConfigFile() {
        // Both switches reset first, so a later call after the file disappears turns them off
        // instead of keeping stale values.
        mRecLogEnable = false;
        mLocalLogConfigEnable = false;
        File fprops = new File(mLogConfigPath);
        if (!fprops.exists()) {
            CCLog.d("CCR", "Read config. null file.");
            return;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(fprops)) {
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
            // A file that exists but cannot be read leaves both switches at the off values set
            // above.
            return;
        }
        // Only the exact string "1" enables a switch; "true" or "01" count as off.
        mRecLogEnable = "1".equals(props.getProperty(CCR_ENABLE_REC_LOG));
        mLocalLogConfigEnable = "1".equals(props.getProperty(CCR_ENABLE_LOCAL_LOG));
        CCLog.d("CCR", "Read config. " + CCR_ENABLE_REC_LOG + "=" + mRecLogEnable + " "
                + CCR_ENABLE_LOCAL_LOG + "=" + mLocalLogConfigEnable);
    }

    public static boolean getRecLogEnable() {
        return mRecLogEnable;
    }

    public static boolean getLocalLogConfigEnable() {
        return mLocalLogConfigEnable;
    }
}
