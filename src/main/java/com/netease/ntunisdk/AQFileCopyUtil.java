/*
 * Copies the content behind a content-style Uri into a file, named by the caller, in the app's
 * external files directory and returns that file's path. getPathFromInputStreamUri opens the Uri
 * read-only through the content resolver and hands the stream to createTemporalFileFrom, which
 * writes it to disk. It then closes the stream; any failure is printed and turns into a null
 * result.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class AQFileCopyUtil {
    static String getPathFromInputStreamUri(Context context, Uri fileUri, String filename) {
        FileInputStream inputStream = null;
        String path = null;
        // A Uri without an authority is never opened, so the method returns null for it.
        if (fileUri.getAuthority() != null) {
            try {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(fileUri, "r");
                inputStream = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                File file = createTemporalFileFrom(context, inputStream, filename);
                path = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        return path;
    }

    /**
     * Reads in 8 KB chunks until read returns -1. A same-named file left from an earlier call is
     * deleted first, so the result holds only this copy.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String filename) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            byte[] buffer = new byte[8192];
            targetFile = new File(context.getExternalFilesDir(null), filename);
            if (targetFile.exists()) {
                targetFile.delete();
            }
            OutputStream outputStream = new FileOutputStream(targetFile);
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return targetFile;
    }
}
