/*
 * Checks file paths taken from request JSON. Inputs must name an existing, non-empty file; outputs
 * need a parent directory that exists or can be created. The overloads that take a UniCallbackInfo
 * report the failing field name through UniCallbackUtil.injectParamError before returning true.
 */
package com.netease.ntunisdk.ccmomentsdk;

import android.text.TextUtils;

import java.io.File;

public class FileChecker {

    public static boolean isFileInvalid(String filePath, String uniCb, UniCallbackInfo uniCbInfo) {
        if (isFileInvalid(filePath)) {
            UniCallbackUtil.injectParamError(uniCbInfo, uniCb);
            return true;
        }
        return false;
    }

    //检查输出路径的父目录是否合法
    public static boolean isParentDirInvalid(String path, String fieldName, UniCallbackInfo uniCbInfo) {
        if (TextUtils.isEmpty(path)) {
            UniCallbackUtil.injectParamError(uniCbInfo, fieldName);
            return true;
        }
        File file = new File(path);
        File parentFile = file.getParentFile();
        // exists is tested first because mkdirs returns false for a directory that is already
        // there. A bare name such as "out.mp4" has no parent and fails. A passing check may create
        // directories on disk.
        if (parentFile == null || !(parentFile.exists() || parentFile.mkdirs())) {
            UniCallbackUtil.injectParamError(uniCbInfo, fieldName);
            return true;
        }
        return false;
    }

    public static boolean isFileInvalid(String filePath) {
        if (TextUtils.isEmpty(filePath)) return true;
        File file = new File(filePath);
        // A null or empty path, a missing file and a zero-length file all count as invalid.
        return !file.exists() || file.length() == 0;
    }

}
