/*
 * Turns a file into a Uri that can be shared, using the app's FileProvider from Lollipop on and a
 * plain file Uri before that; any failure returns null.
 */
package com.netease.ntunisdk.picedit.common.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;

public class GetUriForFileUtil {
    public static Uri getUriForFile(Context context, File file) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The authority must match a provider declared in the manifest whose paths cover
                // the file, or FileProvider throws and null is returned.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".piclib.OtherWayFileProvider", file);
            } else {
                return Uri.fromFile(file);
            }
        } catch (Throwable e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
