/*
 * Walks a layout JSON tree and turns each visible image, full-frame or gif element into a cached
 * file, keeping per-element Uri and GifInfo maps that getPicUri and getGifInfo read later. scanImg
 * must run first: it resets those maps and sets the provider size, scale and dpi, which feed both
 * rendering and cache names. An image is looked up in the image cache directory by a hashed name.
 * On a miss, it is downloaded into a URL cache keyed by the URL hash, or decoded from base64, a
 * colour or a drawable, then rendered by BitmapHolder and written as PNG. A gif gets its own
 * directory of frame PNGs plus info.json.
 */
package org.belnofen.widget.provider.view.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.belnofen.widget.provider.BaseProvider;
import org.belnofen.widget.util.BitMapUtil;
import org.belnofen.widget.util.ColorUtil;
import org.belnofen.widget.util.HttpUtil;
import org.belnofen.widget.util.LogUtil;
import org.belnofen.widget.util.MD5Util;
import org.belnofen.widget.util.ScreenUtil;

/**
 * 所有和图片相关的操作都有此对象处理，包括缓存组织、下载
 */
public class ImgManage {
    /**
     * Appended to the package name to form the authority passed to UxFileProvider.getUriForFile.
     */
    public final static String fileProviderTag = ".widget_file_provider";
    /**
     * Subdirectory of getFilesDir holding rendered PNGs named "<day>_<md5>.png".
     */
    private static final String UX_WIDGET_CACHE_IMAGE_PREFIX = "widgetCacheImage";
    /**
     * Subdirectory holding raw downloads named by URL hash. Image and gif elements with the same
     * URL share one entry.
     */
    private static final String UX_WIDGET_CACHE_URL_PREFIX = "widgetCacheUrl";
    /**
     * Subdirectory holding one "<day>_<md5>" directory per gif element.
     */
    private static final String UX_WIDGET_CACHE_GIF_PREFIX = "widgetCacheGif";


    // 全屏缓存
    public final static int FULL_FRAME = 0;
    // 普通图片缓存
    public final static int IMAGE = 1;
    // gif渲染缓存
    public final static int GIF = 2;

    // 渲染缩放比例
    private float scale = 1.0f;
    /**
     * Receives the design width and height in scanImg. Colour fills are drawn at that size.
     */
    private BaseProvider provider;
    private Context context;
    // 当前天数，用于命名缓存文件名称
    private int nowTime;
    /**
     * Part of every hashed cache name, so two widgets showing the same element get separate files.
     */
    private int appWidgetId;
    // 图片缓存
    private Map<String, Uri> imgUriMap;
    // gif缓存
    private Map<String, GifInfo> gifUriMap;

    /**
     * Set in scanImg and mixed into cache names, so a density change leads to a new render instead
     * of a cached hit.
     */
    private float dpi;

    public ImgManage(Context context, BaseProvider provider, int appWidgetId) {
        this.context = context;
        this.provider = provider;
        this.appWidgetId = appWidgetId;
        // Whole days since the epoch, e.g. 1,700,000,000,000 ms / 86,400,000 gives 19675. It
        // prefixes new cache names, but lookups ignore the prefix, so files from earlier days
        // still match.
        this.nowTime = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24));
    }

    /**
     * 遍历layout解析并缓存图片
     *
     * @param json JSON对象，包含frame,elements和layout信息。
     * @param h    高度
     * @param w    宽度
     */
    public void scanImg(JSONObject json, int h, int w) {
        // The maps are replaced on every call, so earlier results are dropped. getPicUri and
        // getGifInfo dereference them, so scanImg must have run before either is used.
        this.imgUriMap = new HashMap<>();
        this.gifUriMap = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return;
        }
        // Nothing here catches errors, so a missing frame object makes this throw out of scanImg.
        JSONObject frame = json.getJSONObject("frame");
        provider.setWidth(frame.getInteger("width"));
        provider.setHeight(frame.getInteger("height"));
        // Ratio between the design size and the real w and h. It must be set before scanning,
        // since BitmapHolder, GifDecoder and the cache names all read it.
        this.scale = ScreenUtil.getScale(provider.getWidth(), provider.getHeight(), w, h);
        this.dpi = ScreenUtil.getDpi(context);
        scanViewsImage(json.getJSONArray("layout"), json.getJSONObject("elements"));
    }

    /**
     * Depth-first walk: each layout node points by eId into the flat elements object, and children
     * are walked with the same elements. An element that is not found still has its children
     * walked. An exception in one node is logged and skips that node's children, because the
     * recursion comes after it.
     */
    private void scanViewsImage(JSONArray layout, JSONObject elements) {
        for (int i = 0; i < layout.size(); i++) {
            try {
                JSONObject track = layout.getJSONObject(i);
                String eId = track.getString("eId");
                JSONObject element = elements.getJSONObject(eId);
                if (element != null) {
                    Boolean isHide = element.getBoolean("hide");
                    // hide不需要下载图片
                    if (isHide != null && isHide) {
                        // Because continue stays inside the try, the children of a hidden node are
                        // not scanned either.
                        continue;
                    }
                    String eType = element.getString("type");
                    if ("gif".equals(eType)) {
                        GifInfo gifInfo = parseGif(eId, element);
                        if (gifInfo != null) {
                            gifUriMap.put(eId, gifInfo);
                        }
                    } else if ("image".equals(eType) || "fullFrame".equals(eType)) {
                        // The type picks which fields name the cache file and where saveImg takes
                        // the source from.
                        Uri uri = parseImg(eId, element, "fullFrame".equals(eType) ? FULL_FRAME : IMAGE);
                        if (uri != null) {
                            imgUriMap.put(eId, uri);
                        }
                    }
                }
                JSONArray children = track.getJSONArray("children");
                if (children != null && !children.isEmpty()) {
                    scanViewsImage(children, elements);
                }
            } catch (Exception e) {
                Log.e("[widget_sdk]", "解析UI图片失败:" + LogUtil.errorMsg(e));
            }
        }
    }

    /**
     * Tries the cache first and renders only on a miss. A render failure is logged and yields
     * null. Only an existing, non-empty file becomes a content Uri.
     */
    public Uri parseImg(String elementId, JSONObject element, int imgType) {
        File smallFile = getCacheImg(context, imgType, elementId, element);
        if (smallFile == null) {
            try {
                smallFile = saveImg(imgType, elementId, element);
            } catch (Exception e) {
                Log.e("[widget_sdk]", "保存图片失败:" + LogUtil.errorMsg(e));
            }
        }
        if (smallFile != null && smallFile.exists() && smallFile.length() > 0) {
            return UxFileProvider.getUriForFile(context, context.getPackageName() + fileProviderTag, smallFile);
        }
        return null;
    }

    /**
     * Scans the whole directory on each call and cleans it as it goes. Subdirectories, non-.png
     * files and names without an integer day prefix are deleted. For "19675_<md5>.png", 19675 is
     * parsed and "<md5>.png" is compared. An empty matching file is deleted, and the loop
     * continues.
     */
    private File getCacheImg(Context context, int imgType, String elementId, JSONObject element) {
        String thisImgMinMd5 = getImgOrGifFileName(imgType, elementId, element);
        String suffix = ".png";
        thisImgMinMd5 += suffix;
        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            try {
                if (f.isDirectory()) {
                    // 清理一下文件夹
                    deleteFile(f);
                    continue;
                }
                // 判断后缀
                String name = f.getName();
                if (!name.endsWith(suffix)) {
                    deleteFile(f);
                    continue;
                }
                // 文件名须以天数开头，否则删除
                Integer.parseInt(name.substring(0, name.indexOf("_")));
                String thisNeed = name.substring(name.indexOf("_") + 1);
                if (thisNeed.equals(thisImgMinMd5)) {
                    if (f.length() > 0) {
                        return f;
                    }
                    deleteFile(f);
                }
            } catch (Exception e) {
                deleteFile(f);
            }
        }
        return null;
    }

    /**
     * Matches the exact hashed name. An empty match is deleted and null is returned, so the caller
     * downloads again. Other files are left alone.
     */
    private File getCacheUrlFile(Context context, String imgUrl) {
        String thisImgMinMd5 = getCacheUrlFileName(imgUrl);
        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.equals(thisImgMinMd5)) {
                if (f.length() > 0) {
                    return f;
                }
                deleteFile(f);
                break;
            }
        }
        return null;
    }

    /**
     * A full frame uses backgroundImage when backgroundType is "image" and backgroundColor
     * otherwise. An image uses src. Sources starting with "http" take the download path and the
     * rest go to saveOtherImg. GIF returns null.
     */
    private File saveImg(int imgType, String elementId, JSONObject element) throws Exception {
        if (imgType == FULL_FRAME) {
            String backgroundType = element.getString("backgroundType");
            if ("image".equals(backgroundType)) {
                String bgImg = element.getString("backgroundImage");
                if (bgImg == null || bgImg.isEmpty()) {
                    return null;
                }
                if (bgImg.startsWith("http")) {
                    return saveHttpImg(imgType, elementId, element, bgImg);
                } else {
                    return saveOtherImg(imgType, elementId, element, bgImg);
                }
            } else {
                String bgColor = element.getString("backgroundColor");
                if (bgColor == null || bgColor.isEmpty()) {
                    return null;
                }
                return saveOtherImg(imgType, elementId, element, bgColor);
            }
        } else if (IMAGE == imgType) {
            String source = element.getString("src");
            if (source == null || source.isEmpty()) {
                return null;
            }
            if (source.startsWith("http")) {
                return saveHttpImg(imgType, elementId, element, source);
            } else {
                return saveOtherImg(imgType, elementId, element, source);
            }
        }
        return null;
    }

    /**
     * Decides the kind of source from its text. Longer than 100 characters, or containing
     * "base64,", means base64. A leading "#" means a colour fill. Anything else is a drawable
     * named by the text before the last dot.
     */
    private File saveOtherImg(int imgType, String elementId, JSONObject element, String source) throws Exception {
        Bitmap originBitmap;
        if (source.length() > 100 || source.contains("base64,")) {
            if (source.contains("base64,")) {
                // 7 is the length of "base64,", so only the payload after the marker is decoded.
                source = source.substring(source.indexOf("base64,") + 7);
            }
            originBitmap = BitMapUtil.decodeBase64ToBitmap(source);
        } else {
            if (source.startsWith("#")) {
                // Drawn at the provider's design size set in scanImg, not at the element's size.
                originBitmap = Bitmap.createBitmap(provider.getWidth(), provider.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(originBitmap);
                Paint paint = new Paint();
                paint.setColor(ColorUtil.hexStr2Rgb(source));
                canvas.drawPaint(paint);
            } else {
                // 本地drawable图片
                String picName = source.substring(0, source.lastIndexOf(".")).toLowerCase();
                int drawId = context.getResources()
                        .getIdentifier(picName, "drawable", context.getPackageName());
                if (drawId <= 0) {
                    Log.e("[widget_sdk]", "MyImg未找到资源:" + picName);
                    return null;
                }
                originBitmap = BitmapFactory.decodeResource(context.getResources(), drawId);
            }
        }
        if (originBitmap != null) {
            // The day prefix gives the "<day>_<md5>.png" form that getCacheImg expects.
            String thisImgMinMd5 = nowTime + "_" + getImgOrGifFileName(imgType, elementId, element);
            thisImgMinMd5 += ".png";
            File smallImgFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + thisImgMinMd5);
            // If a file with this name already exists, createNewFile returns false and no image is
            // returned.
            if (smallImgFile.createNewFile()) {
                try {
                    boolean result = saveBitmapWithCornerToFile(imgType, element, originBitmap, smallImgFile);
                    if (!result) {
                        deleteFile(smallImgFile);
                        return null;
                    }
                    return smallImgFile;
                } catch (Exception e) {
                    deleteFile(smallImgFile);
                }
            }
        }
        return null;
    }

    /**
     * BitmapHolder processes the bitmap for this element, using scale. The method returns true
     * whenever it completes, and a write failure surfaces as an IOException that callers catch
     * before deleting the file.
     */
    private boolean saveBitmapWithCornerToFile(int imgType, JSONObject element, Bitmap originBitmap, File smallImgFile) throws IOException {
        Bitmap savePicBitmap = new BitmapHolder(context, element, provider).execute(imgType, originBitmap, scale);
        FileOutputStream out = new FileOutputStream(smallImgFile);
        savePicBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
        return true;
    }

    /**
     * Two-level cache: the raw download is kept under the URL hash and reused by later elements
     * with that URL. It is then copied into this element's file, which is overwritten with the
     * rendered PNG.
     */
    private File saveHttpImg(int imgType, String elementId, JSONObject element, String url) throws Exception {
        File cacheUrlFile = getCacheUrlFile(context, url);
        if (cacheUrlFile == null) {
            String thisCacheUrlFileName = getCacheUrlFileName(url);
            cacheUrlFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator + thisCacheUrlFileName);
            if (!cacheUrlFile.createNewFile()) {
                return null;
            }
            try {
                boolean result = HttpUtil.download2File(cacheUrlFile, url);
                if (!result) {
                    Log.i("[widget_sdk]", "download2File " + url + "failed");
                    deleteFile(cacheUrlFile);
                    return null;
                } else {
                    // Decoded only to check that the download is a readable image. Undecodable
                    // data is deleted so it is not reused from the URL cache.
                    Bitmap bitmap = BitmapFactory.decodeFile(cacheUrlFile.getPath());
                    if (bitmap == null) {
                        deleteFile(cacheUrlFile);
                        return null;
                    }
                }
            } catch (Exception e) {
                deleteFile(cacheUrlFile);
                return null;
            }
        }
        String thisImgMinMd5 = nowTime + "_" + getImgOrGifFileName(imgType, elementId, element);
        thisImgMinMd5 += ".png";
        File smallImgFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_IMAGE_PREFIX + File.separator + thisImgMinMd5);
        if (smallImgFile.createNewFile()) {
            try {
                // The copy lets the raw file stay in the URL cache while this file is decoded and
                // then replaced by the rendered result.
                boolean result = copyFile(cacheUrlFile, smallImgFile);
                if (!result) {
                    deleteFile(smallImgFile);
                    return null;
                }
                Bitmap originBitmap = BitmapFactory.decodeFile(smallImgFile.getPath());
                result = saveBitmapWithCornerToFile(imgType, element, originBitmap, smallImgFile);
                if (!result) {
                    deleteFile(smallImgFile);
                    return null;
                }
                return smallImgFile;
            } catch (Exception e) {
                deleteFile(smallImgFile);
                return null;
            }
        }
        return null;
    }

    /**
     * Copies in 4 KB chunks, creating or truncating tar. It returns false on any IOException, and
     * both streams are closed by try-with-resources.
     */
    private boolean copyFile(File src, File tar) {
        try (FileInputStream fis = new FileInputStream(src); FileOutputStream fos = new FileOutputStream(tar);) {
            int len;
            byte[] buffer = new byte[4096];
            while ((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Extension taken from the URL end among png, jpg, jpeg and gif, defaulting to ".png". A URL
     * ending in a query such as "?v=2" therefore gets ".png".
     */
    private String getCacheUrlFileName(String url) {
        String ext = ".png";
        if (url.endsWith(".png")) {
            ext = ".png";
        } else if (url.endsWith(".jpg")) {
            ext = ".jpg";
        } else if (url.endsWith(".jpeg")) {
            ext = ".jpeg";
        } else if (url.endsWith(".gif")) {
            ext = ".gif";
        }
        return MD5Util.md5(url) + ext;
    }

    /**
     * 解析gif，仅支持网络地址
     */
    public GifInfo parseGif(String elementId, JSONObject element) {
        String source = element.getString("src");
        if (source == null) {
            return null;
        }
        GifInfo gifInfo = null;
        if (source.startsWith("http")) {
            gifInfo = getCacheGif(context, elementId, source, element);
            if (gifInfo == null) {
                try {
                    gifInfo = downloadGif(elementId, source, element);
                } catch (Exception e) {
                    Log.e("[widget_sdk]", "下载gif失败:" + LogUtil.errorMsg(e));
                }
            }
        }
        return gifInfo;
    }

    /**
     * Every entry must be a directory named "<day>_<md5>". Plain files are deleted. A matching
     * directory is used only if its info.json parses with frameCount and frameRate. Otherwise it
     * is deleted and the scan continues.
     */
    private GifInfo getCacheGif(Context context, String elementId, String url, JSONObject element) {
        String thisGifMd5 = getImgOrGifFileName(GIF, elementId, element);
        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            try {
                if (!f.isDirectory()) {
                    // 清理一下
                    deleteFile(f);
                    continue;
                }
                String name = f.getName();
                // 目录名须以天数开头，否则删除
                Integer.parseInt(name.substring(0, name.indexOf("_")));
                String thisNeed = name.substring(name.indexOf("_") + 1);
                if (thisNeed.equals(thisGifMd5)) {
                    File file = new File(f + File.separator + "info.json");
                    if (file.exists()) {
                        try {
                            String infoStr = FileUtil.readStr(file);
                            JSONObject infoJson = JSONObject.parseObject(infoStr);
                            return GifInfo.readGifInfo(context, f, infoJson.getInteger("frameCount"), infoJson.getInteger("frameRate"));
                        } catch (Exception e) {
                            deleteFile(f);
                            Log.w("[widget_sdk]", "gif info file read failed:" + e.getMessage());
                        }
                    } else {
                        deleteFile(f);
                        Log.w("[widget_sdk]", "gif info file not exist:" + file.getPath());
                    }
                }
            } catch (Exception e) {
                deleteFile(f);
                Log.w("[widget_sdk]", "gif dir read failed:" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reuses the same URL cache as images, then builds a "<day>_<md5>" directory. It copies
     * src.gif there, decodes it at the current scale, writes each frame as "<i>.png" and writes
     * info.json last. A directory left without info.json is treated by getCacheGif as incomplete
     * and removed.
     */
    private GifInfo downloadGif(String elementId, String url, JSONObject element) throws Exception {
        File cacheUrlFile = getCacheUrlFile(context, url);
        if (cacheUrlFile == null) {
            String thisCacheUrlFileName = getCacheUrlFileName(url);
            cacheUrlFile = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_URL_PREFIX + File.separator + thisCacheUrlFileName);
            if (!cacheUrlFile.createNewFile()) {
                return null;
            }
            try {
                boolean result = HttpUtil.download2File(cacheUrlFile, url);
                if (!result) {
                    Log.i("[widget_sdk]", "download2File " + url + "failed");
                    deleteFile(cacheUrlFile);
                    return null;
                }
            } catch (Exception e) {
                deleteFile(cacheUrlFile);
                return null;
            }
        }
        String thisGifMd5 = nowTime + "_" + getImgOrGifFileName(GIF, elementId, element);
        File dir = new File(context.getFilesDir() + File.separator + UX_WIDGET_CACHE_GIF_PREFIX + File.separator + thisGifMd5);
        try {
            File smallGifFile = new File(dir + File.separator + "src.gif");
            // The result is ignored. If the directory cannot be made, createNewFile throws, and
            // the catch deletes and rethrows.
            dir.mkdirs();
            // An existing src.gif means a leftover directory that the cache lookup did not accept.
            // It is deleted so a later call can rebuild it.
            if (smallGifFile.createNewFile()) {
                boolean result = copyFile(cacheUrlFile, smallGifFile);
                if (!result) {
                    deleteFile(dir);
                    return null;
                }
                GifDecoder decoder = new GifDecoder(new BitmapHolder(context, element, provider));
                result = decoder.decode(smallGifFile, scale);
                if (!result) {
                    deleteFile(dir);
                    return null;
                }
                for (int i = 0; i < decoder.getFrameCount(); i++) {
                    File smallGifImgFile = new File(dir + File.separator + i + ".png");
                    result = FileUtil.savaBitmap(smallGifImgFile, decoder.getFrames().get(i));
                    if (!result) {
                        deleteFile(dir);
                        return null;
                    }
                }
                GifInfo gifInfo = GifInfo.readGifInfo(context, dir, decoder.getFrameCount(), decoder.getFrameRate());
                File gifInfoFile = new File(dir + File.separator + "info.json");
                FileUtil.writeStr(gifInfoFile, gifInfo.toGifInfo().toJSONString());
                return gifInfo;
            } else {
                deleteFile(dir);
            }
            return null;
        } catch (Exception e) {
            deleteFile(dir);
            // Wrapped and rethrown. parseGif catches and logs it.
            throw new Exception(e);
        }
    }

    /**
     * Recursive, deleting children first because File.delete fails on a non-empty directory.
     * Failures are ignored.
     */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File file1 : files) {
                    deleteFile(file1);
                }
            }
        }
        file.delete();
    }

    /**
     * MD5 of every input that shapes the output: widget id, element id, source fields, geometry,
     * scale and dpi. Changing any of them gives a new name that old entries never match. Full
     * frames use the background fields with null as "". Other types use contentMode, src and x, y,
     * width, height with null as 0.0. For example, 5, "e1", "color", "#FFF", null, 1.0 and 2.0
     * give "5_e1_color_#FFF__1.0_2.0".
     */
    private String getImgOrGifFileName(int imgType, String elementId, JSONObject element) {
        String thisImgMinMd5;
        if (imgType == FULL_FRAME) {
            String backgroundType = element.getString("backgroundType");
            String backgroundColor = element.getString("backgroundColor");
            String backgroundImage = element.getString("backgroundImage");
            thisImgMinMd5 =
                    "" + appWidgetId + "_" + elementId + "_" +
                            (backgroundType == null ? "" : backgroundType) + "_" +
                            (backgroundColor == null ? "" : backgroundColor) + "_" +
                            (backgroundImage == null ? "" : backgroundImage) + "_" +
                            scale + "_" + dpi;
        } else {
            String contentMode = element.getString("contentMode");
            String source = element.getString("src");
            Float nx = element.getFloat("x");
            Float ny = element.getFloat("y");
            Float nw = element.getFloat("width");
            Float nh = element.getFloat("height");
            thisImgMinMd5 =
                    "" + appWidgetId + "_" + elementId + "_" + contentMode +
                            "_" + source + "_" + (nx == null ? 0F : nx) + "_" + (ny == null ? 0F : ny) + "_" + (nw == null ? 0F : nw) + "_" + (nh == null ? 0F : nh)
                            + "_" + scale + "_" + dpi;
        }
        thisImgMinMd5 = MD5Util.md5(thisImgMinMd5);
        return thisImgMinMd5;
    }

    /**
     * Returns null for elements that are absent, hidden, failed or not images.
     */
    public Uri getPicUri(String elementId) {
        return imgUriMap.get(elementId);
    }

    /**
     * Returns null for elements that are absent, hidden, failed or not gifs with an http source.
     */
    public GifInfo getGifInfo(String elementId) {
        return gifUriMap.get(elementId);
    }
}
