/*
 * Singleton file logger. init sets the minimum level, closes any open file and opens the day's
 * file for appending; write, used by LogUtil, adds a timestamped line and flushes it. Both are
 * synchronized, which also guards the shared SimpleDateFormat.
 */
package com.netease.cc.screen_record.codec.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the recorder's log file, one per day in the directory given to init. Lines below the level
 * given to init (0 verbose .. 4 error) are not written.
 */
public class LogManager {
    private static final String TAG = "LogManager";
    private static final LogManager sInstance = new LogManager();

    private Writer mWriter = null;
    private int mLevel = 0;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);

    public static LogManager getInstance() {
        return sInstance;
    }

    public synchronized void init(String logDir, int level) {
        mLevel = level;
        // A repeated init closes the previous file first. If the directory or the file cannot be
        // made, mWriter stays null and write drops every line.
        close();
        try {
            File dir = new File(logDir);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.e(TAG, "cannot create " + logDir);
                return;
            }
            // The date is taken once at init, so a run that goes past midnight keeps writing to
            // the earlier day's file.
            String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            mWriter = new FileWriter(new File(dir, "ccrecorder_" + day + ".log"), true);
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            mWriter = null;
        }
    }

    synchronized void write(int level, String levelName, String tag, String content) {
        // Example: with level 2, verbose (0) and debug (1) lines are dropped, and info and above
        // are written.
        if (mWriter == null || level < mLevel) {
            return;
        }
        try {
            mWriter.write(mTimeFormat.format(new Date()) + " " + levelName + "/" + tag + ": " + content + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }
    }

    private void close() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.e(TAG, e.toString());
            }
            mWriter = null;
        }
    }
}
