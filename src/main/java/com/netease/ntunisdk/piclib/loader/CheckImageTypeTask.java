/*
 * Verifies that a picture's bytes match its intended format and, when they do not, re-encodes it
 * as PNG or JPEG into the pic-edit cache directory. doInBackground runs checkImageType on
 * localEntity, and onSuccess stores the returned entity in the inherited entity field, which
 * onFailure leaves untouched. The format decision uses both the file suffix and the magic bytes.
 * isPng and isJpeg reject any name without the matching suffix before reading the file, so a
 * mismatched suffix alone triggers conversion. Converted results overwrite uri and absolutePath on
 * the entity passed in and carry EXIF data copied from localEntity.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

public class CheckImageTypeTask extends ScaleImageLoadTask {

    private static final String TAG = CheckImageTypeTask.class.getSimpleName();

    /**
     * Eight-byte PNG signature, compared against the start of the file by checkFileHeader.
     */
    private static final byte[] PNG_HEADER = new byte[]{(byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A};
    /**
     * JPEG start and end markers; isJpeg requires the first at offset 0 and the second as the last
     * two bytes of the file.
     */
    private static final byte[] JPEG_HEADER = new byte[]{(byte) 0xFF, (byte) 0xD8};
    private static final byte[] JPEG_TAIL = new byte[]{(byte) 0xFF, (byte) 0xD9};

    /**
     * When true, a .png-named file that is not really PNG, or a file with an unrecognised suffix,
     * is returned unchanged instead of being re-encoded. It has no effect when imageFormat is
     * given or on .jpg/.jpeg/.jpe names.
     */
    private final boolean disableTransformJpeg;

    public CheckImageTypeTask(Context context, MediaInfoEntity entity, OnScaleCallbackListener listener, String outputFileName, long maxOriginalImageSize, String imageFormat, boolean disableTransformJpeg) {
        super(context, entity, listener, new int[]{0, 0}, outputFileName, maxOriginalImageSize, 0, imageFormat);
        this.disableTransformJpeg = disableTransformJpeg;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        UniSdkUtils.d(TAG, "doInBackground");
        // Checks the task's own localEntity; a null return means a needed conversion failed.
        return checkImageType(localEntity, imageFormat);
    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        // Only the success path records a result.
        this.entity = entity;
    }

    @Override
    public void onFailure(Throwable e) {

    }

    @Override
    public void onCancel() {
        super.cancel();
    }

    /**
     * 检查图片文件格式，若文件头与后缀或要求格式不符，则将其重新保存为对应格式的图片。
     * 若无需转换或不允许转换，则返回原图{@link MediaInfoEntity}；若转换成功，则返回
     * 格式转换后的{@link MediaInfoEntity}；若转换失败，则返回null
     */
    public MediaInfoEntity checkImageType(MediaInfoEntity entity, String imageFormat) {
        UniSdkUtils.d(TAG, "checkImageType -> disableTransformJpeg: " + disableTransformJpeg);
        File file = new File(entity.absolutePath);

        String fileName = file.getName();
        UniSdkUtils.d(TAG, "checkImageType -> fileName: " + fileName);
        // Without a requested format the suffix picks the rule. For example, "a.PNG" with a JPEG
        // header lowercases to a .png name, fails isPng and is converted to JPEG unless
        // disableTransformJpeg is set.
        if (TextUtils.isEmpty(imageFormat)) {
            String fileNameCpy = fileName.toLowerCase(Locale.ROOT);
            if (fileNameCpy.endsWith(".png")) {
                if (isPng(file)) {
                    return entity;
                } else {
                    if (disableTransformJpeg) {
                        return entity;
                    } else
                        return toJpeg(entity);
                }
            } else if (fileNameCpy.endsWith(".jpg")
                    || fileNameCpy.endsWith(".jpeg")
                    || fileNameCpy.endsWith(".jpe")) {
                // A .jpg/.jpeg/.jpe file whose bytes lack the JPEG start or end marker is
                // re-encoded as JPEG regardless of disableTransformJpeg.
                if (isJpeg(file)) {
                    return entity;
                } else {
                    return toJpeg(entity);
                }
            } else {
                if (disableTransformJpeg) {
                    return entity;
                } else {
                    // isJpeg also demands a JPEG suffix, so a file reaching this branch always
                    // fails it and is converted. For example, "photo.webp" becomes outputFileName
                    // + ".jpeg".
                    return isJpeg(file) ? entity : toJpeg(entity);
                }
            }
        } else {
            // With an explicit format, only the exact string "png" selects PNG; any other
            // non-empty value, including "PNG" in upper case, falls through to the JPEG rule.
            if ("png".equals(imageFormat)) {
                return isPng(file) ? entity : toPng(entity);
            } else {
                return isJpeg(file) ? entity : toJpeg(entity);
            }
        }
    }

    /**
     * 转换为png格式图片。
     *
     * @param entity 原图媒体信息
     * @return 格式转换后的媒体信息，失败时为null
     */
    private MediaInfoEntity toPng(MediaInfoEntity entity) {
        UniSdkUtils.d(TAG, "toPng");

        Context context = contextRef.get();
        String dirPath = PicEditCacheUtil.getCacheDirPath(context);
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Output goes to a fixed subfolder of the cache directory, named after outputFileName, so
        // repeated conversions with the same name overwrite one file. FileOutputStream throws if
        // that subfolder does not exist, and the catch then returns null.
        File file = new File(dirPath, "uni_sdk_pic_edit_cache" + File.separator + outputFileName + ".png");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // BitmapFactory.decodeFile returns null for undecodable input, so compress then
                // throws and the catch turns that into a null result. The quality value 100 is
                // ignored by the lossless PNG encoder.
                Bitmap bm = BitmapFactory.decodeFile(entity.absolutePath);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                bm.recycle();

                // EXIF is copied from the task's source entity, read through its content uri when
                // present and through its path otherwise.
                if(localEntity.uri != null) {
                    new ThreadUtils.ExifRelative().saveExif(contextRef.get(), localEntity.uri, file, localEntity.width, localEntity.height, false);
                } else {
                    new ThreadUtils.ExifRelative().saveExif(localEntity.absolutePath, file.getAbsolutePath(), localEntity.width, localEntity.height, false);
                }

                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // provider's configured paths, which also yields null.
                entity.uri = FileProvider.getUriForFile(context, context.getPackageName() + ".piclib.OtherWayFileProvider", file);
                entity.absolutePath = file.getAbsolutePath();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return null;
        }
        return entity;
    }

    /**
     * 转换为jpeg格式图片。
     *
     * @param entity 原图媒体信息
     * @return 格式转换后的媒体信息，失败时为null
     */
    private MediaInfoEntity toJpeg(MediaInfoEntity entity) {
        UniSdkUtils.d(TAG, "toJpeg");

        Context context = contextRef.get();
        String dirPath = PicEditCacheUtil.getCacheDirPath(context);
        if (TextUtils.isEmpty(dirPath)) {
            return null;
        }
        // Same flow as toPng, but encoded as JPEG at quality 100 with a ".jpeg" suffix, which
        // isJpeg accepts on a later check.
        File file = new File(dirPath, "uni_sdk_pic_edit_cache" + File.separator + outputFileName + ".jpeg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                Bitmap bm = BitmapFactory.decodeFile(entity.absolutePath);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                bm.recycle();

                if(localEntity.uri != null) {
                    new ThreadUtils.ExifRelative().saveExif(contextRef.get(), localEntity.uri, file, localEntity.width, localEntity.height, false);
                } else {
                    new ThreadUtils.ExifRelative().saveExif(localEntity.absolutePath, file.getAbsolutePath(), localEntity.width, localEntity.height, false);
                }

                entity.uri = FileProvider.getUriForFile(context, context.getPackageName() + ".piclib.OtherWayFileProvider", file);
                entity.absolutePath = file.getAbsolutePath();
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return null;
        }
        return entity;
    }

    /**
     * 通过文件后缀及文件头判定是否为png。
     *
     * @param imgFile 图片文件
     * @return 是否为png图片
     */
    public static boolean isPng(File imgFile) {
        // The suffix is checked first, so no file is opened for a name that cannot match.
        String fileName = imgFile.getName().toLowerCase(Locale.ROOT);
        if (!fileName.endsWith(".png")) {
            return false;
        }
        return checkFileHeader(imgFile, PNG_HEADER);
    }

    /**
     * 通过文件后缀、文件头及文件尾判定是否为jpeg。
     *
     * @param imgFile 图片文件
     * @return 是否为jpeg图片
     */
    public static boolean isJpeg(File imgFile) {
        String fileName = imgFile.getName().toLowerCase(Locale.ROOT);
        if (!fileName.endsWith(".jpg")
                && !fileName.endsWith(".jpeg")
                && !fileName.endsWith(".jpe")) {
            return false;
        }
        try {
            FileInputStream fis = new FileInputStream(imgFile);
            try {
                // Taken before any bytes are consumed, this value serves as the file length for
                // locating the tail.
                int available = fis.available();
                byte[] head = new byte[JPEG_HEADER.length];
                // A file shorter than two bytes fails here.
                if (fis.read(head) != head.length) {
                    return false;
                }
                for (int i = 0; i < JPEG_HEADER.length; i++) {
                    if (head[i] != JPEG_HEADER[i]) {
                        return false;
                    }
                }
                // After the 2-byte header the stream sits at offset 2, and skipping available − 4
                // lands on the last two bytes. For example, a 100-byte file skips 96 to offset 98
                // and reads bytes 98 and 99.
                fis.skip(available - JPEG_TAIL.length - JPEG_HEADER.length);
                byte[] tail = new byte[JPEG_TAIL.length];
                if (fis.read(tail) != tail.length) {
                    return false;
                }
                for (int i = 0; i < JPEG_TAIL.length; i++) {
                    if (tail[i] != JPEG_TAIL[i]) {
                        return false;
                    }
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 检查文件头。
     *
     * @param file   需要检查的文件
     * @param header 文件头字节
     * @return 文件头是否匹配
     */
    public static boolean checkFileHeader(File file, byte[] header) {
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                byte[] head = new byte[header.length];
                // A single read that returns fewer bytes than the header, such as for a file
                // shorter than it, counts as a mismatch. Any I/O error also yields false rather
                // than propagating.
                if (fis.read(head) != head.length) {
                    return false;
                }
                for (int i = 0; i < header.length; i++) {
                    if (head[i] != header[i]) {
                        return false;
                    }
                }
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
