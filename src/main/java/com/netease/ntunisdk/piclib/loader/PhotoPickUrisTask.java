/*
 * Turns a list of picked content URI strings into MediaInfoEntity records on a background thread.
 * doInBackground creates a fresh timestamped folder under the edit cache and classifies each URI
 * by its content-resolver MIME type. It probes videos for metadata and byte size, and copies
 * acceptable items into that folder so they can be exposed again through a FileProvider URI. Items
 * over the duration or size limit, and videos in unsupported formats, keep their original URI and
 * are not copied. The returned list is stored by onSuccess and handed from onDone to the weakly
 * held listener.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.FormatUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The result is the list of entities, or null when the cache folder is unavailable or no entity
 * could be produced.
 */
public class PhotoPickUrisTask extends PriorityTask<LinkedList<MediaInfoEntity>> {

    private static final String TAG = "PhotoPickUrisTask";

    private Context context;
    private ArrayList<String> photoPickUris;
    /**
     * Held weakly so a pending task does not keep the listener alive; if it has been collected by
     * the time onDone runs, the result is dropped.
     */
    private WeakReference<OnPhotoPickHandleResultListener> listenerRef;
    private int videoMaxSelectDuration;
    /**
     * A size limit of zero or below disables the size check further down; the duration limit has
     * no such guard.
     */
    private int videoMaxSelectSize;
    /**
     * When false, GIF items are still copied and returned but get no selectedIndex.
     */
    private boolean supportGif;

    public interface OnPhotoPickHandleResultListener {
        void onPhotoPickEntities(LinkedList<MediaInfoEntity> entities);
    }

    public PhotoPickUrisTask(Context context,
                             ArrayList<String> photoPickUris,
                             OnPhotoPickHandleResultListener listener,
                             int videoMaxSelectDuration,
                             int videoMaxSelectSize,
                             boolean supportGif) {
        this.context = context;
        this.photoPickUris = photoPickUris;
        this.listenerRef = new WeakReference<>(listener);
        this.videoMaxSelectDuration = videoMaxSelectDuration;
        this.videoMaxSelectSize = videoMaxSelectSize;
        this.supportGif = supportGif;
    }

    /**
     * Set by onSuccess and read by onDone; it keeps its default null if onSuccess never runs, and
     * the listener then receives null.
     */
    private LinkedList<MediaInfoEntity> resultEntities;

    @Override
    public LinkedList<MediaInfoEntity> doInBackground() throws Throwable {

        // Without a cache directory nothing can be copied, so the whole task yields null.
        String cachePath = PicEditCacheUtil.getCacheDirPath(context);
        if (TextUtils.isEmpty(cachePath)) {
            return null;
        }
        File dir = new File(cachePath, "uni_sdk_pic_edit_cache");
        // The millisecond timestamp gives each run its own folder; mkdirs returns false if the
        // folder already exists or cannot be created, and the task then yields null.
        File dirSub = new File(dir, "photo_pick_" + System.currentTimeMillis());
        boolean create = dirSub.mkdirs();
        if (!create) {
            return null;
        }

        // Selection-order counter that starts at 1 and advances only for items that were copied
        // and are eligible under the GIF rule below.
        int selectedIndex = 1;
        LinkedList<MediaInfoEntity> results = new LinkedList<>();
        for (String uriString : photoPickUris) {
            Uri uri = Uri.parse(uriString);
            String type = context.getContentResolver().getType(uri);

            String mimeType = null;
            ConstLegacy.MediaType mediaType = null;
            String suffix = "";
            // A null type leaves mediaType null and suffix empty, so the name has no extension and
            // the item goes to the copy branch as a non-video.
            if (type != null) {
                mimeType = "image";
                // Any non-null type that does not start with image is classed as VIDEO, so the
                // metadata and size probing below runs for it.
                if (type.startsWith(mimeType)) {
                    mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
                } else {
                    mediaType = ConstLegacy.MediaType.VIDEO;
                    mimeType = "video";
                }
                // Example: image/gif gives suffix gif, which turns the image type into GIF, while
                // video/mp4 gives mp4.
                suffix = type.substring(type.lastIndexOf("/") + 1);
                if ("gif".equalsIgnoreCase(suffix)) {
                    mediaType = ConstLegacy.MediaType.GIF;
                }
            }
            // The last path segment of the URI string plus the suffix, so .../media/123 with type
            // image/jpeg becomes 123.jpeg; this is also the file name of the copy.
            String name = uriString.substring(uriString.lastIndexOf(File.separator) + 1) + (TextUtils.isEmpty(suffix) ? "" : "." + suffix);
            MediaInfoEntity info = new MediaInfoEntity();
            info.name = name;
            info.mimeType = type;
            info.mediaType = mediaType;
            info.suffix = suffix;
            info.mediaTypeString = mimeType;

            // 是视频，提前获取视频的属性，判断是否合规
            if (mediaType == ConstLegacy.MediaType.VIDEO) {
                try {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(context, uri);

                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // If any key is missing or cannot be parsed, the exception is only logged; the
                    // fields not yet set keep their defaults and overDuration stays false.
                    info.width = Integer.parseInt(width);
                    info.height = Integer.parseInt(height);
                    info.orientation = Integer.parseInt(rotation);
                    info.duration = Integer.parseInt(duration);
                    // The retriever reports duration in milliseconds, and it is compared directly
                    // with videoMaxSelectDuration.
                    if (info.duration > videoMaxSelectDuration) {
                        info.overDuration = true;
                    }
                } catch (Exception e) {
                    UniSdkUtils.e(TAG, "doInBackground -> extract video Metadata e: " + e);
                }
                // 视频，获取文件大小
                try (InputStream inputStream =
                             context.getContentResolver().openInputStream(uri)) {
                    // The bytes read from the stream are counted as the file size, and this check
                    // compares it against videoMaxSelectSize. If the stream cannot be opened or
                    // read, overSize stays false.
                    long total = 0;
                    byte[] sizeBuf = new byte[8192];
                    int read;
                    while ((read = inputStream.read(sizeBuf)) > 0) {
                        total += read;
                    }
                    UniSdkUtils.d(TAG, "doInBackground -> video stream size: " + total);
                    info.size = total;
                    if (videoMaxSelectSize > 0 && info.size > videoMaxSelectSize) {
                        info.overSize = true;
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
            // Over-limit videos are returned uncopied, with their source URI and no selectedIndex,
            // so the caller can still show them and reject them.
            if (info.overDuration || info.overSize) {
                info.uri = uri;
                results.add(info);

                continue;
            } else if (mediaType != ConstLegacy.MediaType.VIDEO || FormatUtil.isSupportedVideoFormat(suffix)) {
                // 如果不合法的格式，就不选中了

                File file = new File(dirSub, name);
                // 复制完成后仅关闭流失败时，保留已复制的文件
                boolean copied = false;
                try (InputStream inputStream =
                             context.getContentResolver().openInputStream(uri);
                     OutputStream outputStream = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    while (true) {
                        int length = inputStream.read(buf);
                        if (length > 0) {
                            outputStream.write(buf, 0, length);
                        } else {
                            break;
                        }
                    }

                    outputStream.flush();
                    copied = true;
                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        e.printStackTrace();
                    }
                    UniSdkUtils.e(TAG, "doInBackground -> copy e: " + e);
                    if (!copied) {
                        file = null;
                    }
                }
                // file is null only when the copy failed before it finished, and such an item is
                // left out of results entirely.
                if (file != null) {
                    info.size = file.length();
                    if (mediaType != ConstLegacy.MediaType.VIDEO) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode reads the dimensions without allocating the bitmap.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                        info.width = options.outWidth;
                        info.height = options.outHeight;
                        // 获取图片旋转角度
                        ThreadUtils.ScreenRelative screenRelative =
                                new ThreadUtils.ScreenRelative();
                        info.orientation = screenRelative.getOrientation(file.getAbsolutePath());
                    }

                    info.absolutePath = file.getAbsolutePath();
                    // The copy is exposed through an authority built from the package name, which
                    // must match a FileProvider declared for the app.
                    Uri uriGet = FileProvider.getUriForFile(context, context.getPackageName() + ".piclib.OtherWayFileProvider", file);
                    info.uri = uriGet;

                    // Example with supportGif false and picks jpg, gif, png: the indices are 1,
                    // unset, 2.
                    if (supportGif || ConstLegacy.MediaType.GIF != mediaType) {
                        info.selectedIndex = selectedIndex++;
                    }
                    results.add(info);
                }
            } else {
                // Videos whose suffix FormatUtil rejects are returned uncopied, with their source
                // URI and no selectedIndex.
                info.uri = uri;
                results.add(info);

                continue;
            }

        }
        // An empty result is reported as null, the same as the early exits.
        if (results.size() == 0) {
            return null;
        }

        return results;
    }

    @Override
    public void onSuccess(LinkedList<MediaInfoEntity> entities) {
        resultEntities = entities;
    }

    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    public void onCancel() {

    }


    @Override
    protected void onDone() {
        super.onDone();
        if (listenerRef.get() != null) {
            listenerRef.get().onPhotoPickEntities(resultEntities);
        }
    }
}
