/*
 * Collects static helpers for the picker. File deletion, cursor reads, screen sizing and media URI
 * creation are handed to ThreadUtils helper objects, each call synchronized on its helper so calls
 * sharing a helper run one at a time. The other methods are standalone checks and conversions for
 * emoji, SDK level, file names, MIME types, permissions, free storage, rotation, language codes
 * and error texts.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLanguage;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.loader.ImageLoader;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class OtherUtils {
    private static final String TAG = "OtherUtils";
    /**
     * Tri-state cache for higherThanQ: -1 not yet checked, 1 at least Q, 0 below.
     */
    private static int isHigherThanQ = -1;

    /**
     * One instance per helper; each also serves as the lock for its wrapper methods.
     */
    private static final ThreadUtils.FileRelative fileRelative = new ThreadUtils.FileRelative();
    private static final ThreadUtils.ScreenRelative screenRelative = new ThreadUtils.ScreenRelative();
    private static final ThreadUtils.MediaRelative mediaRelative = new ThreadUtils.MediaRelative();
    private static final ThreadUtils.CursorRelative cursorRelative = new ThreadUtils.CursorRelative();

    public static void deleteFiles(List<String> paths) {
        synchronized (fileRelative) {
            fileRelative.deleteFiles(paths);
        }
    }

    /**
     * 设置没有淡入淡出效果
     */
    public static void cancelItemAnimator(RecyclerView recyclerView) {
        // Any other animator type throws ClassCastException; null means none is set.
        DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) recyclerView.getItemAnimator();
        if (null != defaultItemAnimator) {
            // Only change animations are switched off; adds and removals still animate.
            defaultItemAnimator.setSupportsChangeAnimations(false);
        }
    }

    /**
     * 判断是否包含emoji字符
     */
    public static boolean containsEmoji(String source) {
        if (TextUtils.isEmpty(source)) {
            return false;
        }

        int len = source.length();

        // Scans UTF-16 units, not code points: a surrogate half (0xD800 to 0xDFFF) falls outside
        // every range, so any character above U+FFFF, as most emoji are, makes this true, and so
        // do controls such as 0x1 and 0xFFFE.
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);

            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }

        return false;
    }

    /**
     * @param codePoint 比较的单个字符
     */
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000)
                && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    public static boolean higherThanQ() {
        // Computed on the first call and reused afterwards.
        if (isHigherThanQ == -1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                isHigherThanQ = 1;
            } else {
                isHigherThanQ = 0;
            }
        }
        return isHigherThanQ != 0;
    }

    public static void cancelPending(Context context, Uri uri) {
        synchronized (mediaRelative) {
            mediaRelative.cancelPending(context, uri);
        }
    }

    public static synchronized String[] getPreSufFix(String sourceName, String split) {
        if (TextUtils.isEmpty(sourceName)) {
            return new String[]{"", ""};
        }
        // Splits at the last match, so "a.b.JPG" with "." gives ["a.b", "jpg"]. The suffix starts
        // one character past the match and is lowercased. No match gives [sourceName, ""], and
        // null or empty gives ["", ""].
        int idx = sourceName.lastIndexOf(split);
        if (idx < 0) {
            return new String[]{sourceName, ""};
        } else {
            return new String[]{sourceName.substring(0, idx), sourceName.substring(idx + 1).toLowerCase(Locale.ROOT)};
        }
    }

    public static int getIntValueFromCursor(Cursor cursor, int columnIndex) {
        synchronized (cursorRelative) {
            return cursorRelative.getIntValueFromCursor(cursor, columnIndex);
        }
    }

    public static long getLongValueFromCursor(Cursor cursor, int columnIndex) {
        synchronized (cursorRelative) {
            return cursorRelative.getLongValueFromCursor(cursor, columnIndex);
        }
    }

    public static String getStringValueFromCursor(Cursor cursor, int columnIndex) {
        synchronized (cursorRelative) {
            return cursorRelative.getStringValueFromCursor(cursor, columnIndex);
        }
    }

    public static boolean isGif(String mimeType) {
        // Only these two spellings match; "image/Gif" does not.
        return ("image/gif".equals(mimeType) || "image/GIF".equals(mimeType));
    }

    public static boolean isVideo(String mimeType) {
        // Matches "video/" anywhere in the string; null gives false.
        return mimeType != null && mimeType.contains("video/");
    }

    public static boolean isPermissionsGranted(int[] grantResults) {
        // An empty array returns true.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断多个权限是否都可用
     *
     * @param permissions
     * @return
     */
    public static boolean checkPermission(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        // Below API 23 permissions are granted at install, so true is returned without checking.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            for (String per : permissions) {
                UniSdkUtils.i(TAG, "checkPermission: " + per);
                if (context.checkSelfPermission(per) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    @SuppressWarnings("deprecation")
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs sf = new StatFs(path.getPath());
        long blockSize;
        // The long getters exist from API 18; older devices use the int ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = sf.getBlockSizeLong();
        } else {
            blockSize = sf.getBlockSize();
        }
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = sf.getAvailableBlocksLong();
        } else {
            availableBlocks = sf.getAvailableBlocks();
        }
        // Both factors are long, so the product does not overflow: 1,000,000 free blocks of 4096
        // bytes give 4,096,000,000.
        return availableBlocks * blockSize;
    }

    public synchronized static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        // Returns a bitmap sized to the rotated bounds, e.g. 100x50 turned by 90 gives 50x100; the
        // input is not recycled and stays with the caller.
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        //按矩阵旋转生成一个新图像
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 检查支持的语言是否正确
     * @param language
     * @return
     */
    public static boolean checkLanguage(String language) {
        if (!TextUtils.isEmpty(language)) {
            // Exact, case-sensitive match against ConstLanguage.SUPPORTED_LANGUAGE.
            for (String s : ConstLanguage.SUPPORTED_LANGUAGE) {
                if (s.equals(language)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 将传入的语言缩写转换为android支持的语言代码
     * @param map
     * @return
     */
    public static String languageMap(String map){
        // Turns "id" into "in", the code Locale uses for Indonesian; any other value, null
        // included, is returned as is.
        return "id".equals(map)?"in":map;
    }


    /**
     * 获取输出的最大的图片的尺寸
     * @param context
     * @param type
     * @return
     */
    public static int[] getShowSize(Context context, ImageLoader.SizeType type) {
        synchronized (screenRelative) {
            return screenRelative.getShowSize(context, type);
        }
    }

    /**
     * The rotation is passed through so the helper can account for turned images.
     */
    public static int[] getRealShowWH(int rawImageWidth, int rawImageHeight, int showWidth, int showHeight,int rot){
        synchronized (screenRelative) {
            return screenRelative.getRealShowWH(rawImageWidth,rawImageHeight,showWidth, showHeight,rot);
        }
    }


    /**
     * 这是选择框可以展示的尺寸
     * @param context
     * @param windowRatio 宽/高
     * @return 0:width, 1:height
     */
    public static int[] getShowSize(Context context, int windowRatio) {
        synchronized (screenRelative) {
            return screenRelative.getShowSize(context, windowRatio);
        }
    }

    /**
     * Shares its lock with cancelPending, so URI creation and pending cancellation never overlap.
     */
    public static Uri createMediaUri(Context context, String fileName, ConstLegacy.MediaType MEDIA_TYPE, boolean saveTo, String relativePath, String mediaType) {
        synchronized (mediaRelative) {
            return mediaRelative.createMediaUri(context, fileName, MEDIA_TYPE, saveTo, relativePath, mediaType);
        }
    }

    public static Locale createLocal(String s) {
        // Script tags map to fixed regions; anything else goes through languageMap, e.g. "id"
        // gives Locale "in".
        if ("zh-Hans".equals(s)) {
            return Locale.CHINA;
        } else if ("zh-Hant".equals(s)) {
            return Locale.TAIWAN;
        }
        return new Locale(languageMap(s));
    }

    public static String parseErrorByCode(int code) {
        // Code 0 returns null, meaning no error; codes outside 1 to 9 give the unknown-error text.
        // MediaInfoToJson uses code 4.
        String errorTip = null;
        switch (code) {
            case 0:
                break;
            case 1:
                errorTip = "取消";
                break;
            case 2:
                errorTip = "设备空间不足";
                break;
            case 3:
                errorTip = "请求照片资源失败";
                break;
            case 4:
                errorTip = "资源导出失败";
                break;
            case 5:
                errorTip = "本地文件资源不存在";
                break;
            case 6:
                errorTip = "保存媒体到相册失败";
                break;
            case 7:
                errorTip = "没有写入相册权限";
                break;
            case 8:
                errorTip = "没有读写相册权限";
                break;
            case 9:
                errorTip = "用户尚未对获取权限做出选择";
                break;
            default:
                errorTip = "未知错误";
                break;
        }
        return errorTip;
    }
}
