/*
 * Classifies the inherited file list as a SNAPSHOT report. checkEffective uses game_froze files or
 * heart_beat tombstones to set the crash time and remembers an action_data_ name, which
 * afterOperate later passes to changeScreenShotFileSuffix. needExternalFile accepts every name.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class GameFrozeZip extends BaseZip {

    /**
     * 记录screenshot文件名，用来在afterOperate中给screenshot重命名拓展名。
     */
    private String mScreenShotFile;
    private long mCrashTime;

    public GameFrozeZip(ZipCore zipCore, String accountId) {
        super(zipCore, accountId);
    }

    @Override
    protected String getErrorType() {
        return "SNAPSHOT";
    }

    @Override
    protected void preOprate() {

    }

    @Override
    protected void connectFile() {

    }

    @Override
    protected void afterOperate() {
        changeScreenShotFileSuffix(mScreenShotFile);
    }

    @Override
    protected long actionTime() {
        return mCrashTime;
    }

    @Override
    protected boolean checkEffective() {
        boolean have = false;
        for (String fileName : mFileNameList) {
            // There is no break, so every matching file is visited and mCrashTime ends as the
            // modification time of the last match in list order.
            if (fileName.startsWith("game_froze") || (fileName.startsWith("heart_beat") && fileName.endsWith(".tombstone"))) {
                have = true;
                File file = new File(mTargetDir, fileName);
                mCrashTime = file.lastModified();
            } else if (fileName.startsWith("action_data_")) {
                // Likewise the last action_data_ name wins; if none appears, the field stays null.
                mScreenShotFile = fileName;
            }
        }
        return have;
    }

    @Override
    protected boolean needExternalFile(String fileName) {
        return true;
    }
}
