/*
 * Classifies the file list inherited from BaseZip as a BACKTRACE_SNAPSHOT report. checkEffective
 * finds the first name ending in ".stack", keeps that file's modification time for actionTime, and
 * reports whether such a file exists. The three operation hooks are empty, and needExternalFile
 * declines every name.
 */
package com.netease.androidcrashhandler.zip;

import java.io.File;

public class BackTraceSnapShotZip extends BaseZip {

    private long mActionTime;

    public BackTraceSnapShotZip(ZipCore zipCore, String accountId) {
        super(zipCore, accountId);
    }

    @Override
    protected String getErrorType() {
        return "BACKTRACE_SNAPSHOT";
    }

    @Override
    protected void preOprate() {

    }

    @Override
    protected void connectFile() {

    }

    @Override
    protected void afterOperate() {

    }

    @Override
    protected long actionTime() {
        return mActionTime;
    }

    @Override
    protected boolean checkEffective() {
        boolean have = false;
        for (String fileName : mFileNameList) {
            if (fileName.endsWith(".stack")) {
                have = true;
                File file = new File(mTargetDir, fileName);
                // mActionTime stays 0 until a .stack file is found, and lastModified also gives 0
                // for a file that does not exist.
                mActionTime = file.lastModified();
                break;
            }
        }
        return have;
    }

    @Override
    protected boolean needExternalFile(String fileName) {
        return false;
    }

}
