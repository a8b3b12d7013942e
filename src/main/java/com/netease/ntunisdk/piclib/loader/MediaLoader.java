/*
 * Queries the device's MediaStore files table for images, videos or both on a background task, and
 * groups the rows into folder buckets for a picker. loadMedia builds the WHERE clause and its
 * arguments through getSelection and getSelectionArgs and walks the cursor newest first. It turns
 * each row into a MediaInfoEntity, flags videos past the duration or size limit, and adds each
 * entity to both its folder bucket and a leading recent bucket. The finished list reaches
 * LoadListener.loadComplete; a failure is only logged, and the listener is then not called.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaLoader {
    /**
     * 扫描的目标URI
     */
    public static final Uri EXTERNAL_URI = MediaStore.Files.getContentUri("external");

    /**
     * 需要获取的媒体文件属性
     */
    public static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID
            , MediaStore.MediaColumns.DATA
            , MediaStore.MediaColumns.MIME_TYPE
            , MediaStore.MediaColumns.WIDTH
            , MediaStore.MediaColumns.HEIGHT
            , MediaStore.MediaColumns.DURATION
            , MediaStore.MediaColumns.SIZE
            , MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
            , MediaStore.MediaColumns.DISPLAY_NAME
            , MediaStore.MediaColumns.BUCKET_ID
            , MediaStore.MediaColumns.DATE_ADDED
            , MediaStore.MediaColumns.ORIENTATION
    };
    private final String TAG = "MediaLoader";

    /**
     * Newest modification first; this order carries into the recent bucket, into each folder
     * bucket, and into the order in which folders are first met.
     */
    private final String ORDER = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

    /**
     * Held weakly so a pending load does not keep the Context alive; if it is gone when the task
     * runs, the result is just an empty recent bucket.
     */
    private final WeakReference<Context> referenceContext;

    public MediaLoader(Context context) {
        referenceContext = new WeakReference<>(context);
    }

    /**
     * 获取单独查询图片类型的媒体文件的查询参数
     *
     * @return 仅查询图片类型的媒体文件的查询参数
     */
    public String[] getOnlyImageSelectionArgs() {
        String[] selectionArgs;
        // One argument, matching the single ? of getSingleSelection.
        String fileType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        selectionArgs = new String[]{fileType};
        return selectionArgs;
    }

    /**
     * 获取单独查询视频类型的媒体文件的查询参数
     *
     * @return 仅查询视频类型的媒体文件的查询参数
     */
    public String[] getOnlyVideoSelectionArgs() {
        return new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
    }

    /**
     * 获取全部查询的媒体文件的查询参数
     *
     * @return 全部查询的媒体文件的查询参数
     */
    public String[] getAllSelectionArgs() {
        String fileType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        String videoType = String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        // Two arguments, in the order of the two ? in getAllSelection.
        return new String[]{fileType, videoType};
    }

    /**
     * 加载媒体文件
     *
     * @param mediaType   MediaType
     * @param recentPro   最近文件的展示
     * @param supportGif  是否支持GIF
     * @param loadListener LoadListener
     */
    public void loadMedia(ConstLegacy.MediaType mediaType,
                          String recentPro
                    , boolean supportGif
                    , long videoMaxSelectDuration
                    , long videoMaxSelectSize
                    , LoadListener loadListener) {

        // VIDEO forces the GIF flag on before it is passed to createMediaInfoEntity; the second
        // copy exists because the anonymous task can only capture an effectively final local.
        boolean finalSupportGif = supportGif;

        if (mediaType == ConstLegacy.MediaType.VIDEO) {
            finalSupportGif = true;
        }

        boolean finalSupportGif1 = finalSupportGif;

        TaskExecutor.execute(new PriorityTask<List<MediaBucketEntity>>() {
            @Override
            public List<MediaBucketEntity> doInBackground() throws Throwable {
                // Selection and arguments are picked by the same rule, so the count of ? matches:
                // one for image-only or video-only, two for anything else.
                String selection = getSelection(mediaType);
                String[] selectionArgs = getSelectionArgs(mediaType);

                Map<String, MediaBucketEntity> bucketMap = new LinkedHashMap<>();

                MediaBucketEntity recentMediaBucketEntity = new MediaBucketEntity();
                recentMediaBucketEntity.bucketName = recentPro;
                // The tag is the bucket name plus the build time in milliseconds.
                recentMediaBucketEntity.tag = recentMediaBucketEntity.bucketName + "_" + System.currentTimeMillis();

                long startTime = System.currentTimeMillis();

                if (referenceContext.get() != null) {

                    // Only rows with a size above 0 come back, as the selection requires, sorted
                    // by ORDER.
                    Cursor cursor = referenceContext.get().getContentResolver().query(EXTERNAL_URI, PROJECTION, selection, selectionArgs, ORDER);

                    // An empty cursor is closed at once, and the result is then a list holding
                    // only the empty recent bucket.
                    if (cursor != null && cursor.moveToFirst()) {
                        /* 文件ID */
                        int idIndex = cursor.getColumnIndex(PROJECTION[0]);
                        /* 文件路径 */
                        int dataIndex = cursor.getColumnIndex(PROJECTION[1]);
                        /* 文件类型 */
                        int mineTypeIndex = cursor.getColumnIndex(PROJECTION[2]);
                        /* 文件宽度 */
                        int widthIndex = cursor.getColumnIndex(PROJECTION[3]);
                        /* 文件高度 */
                        int heightIndex = cursor.getColumnIndex(PROJECTION[4]);
                        /* 文件时长 */
                        int durationIndex = cursor.getColumnIndex(PROJECTION[5]);
                        /* 文件大小 */
                        int sizeIndex = cursor.getColumnIndex(PROJECTION[6]);
                        /* 文件所属的文件夹 */
                        int bucketDisplayNameIndex = cursor.getColumnIndex(PROJECTION[7]);
                        /* 文件名称 */
                        int displayNameIndex = cursor.getColumnIndex(PROJECTION[8]);
                        /* 文件方向 */
                        int orientationNameIndex = cursor.getColumnIndex(PROJECTION[11]);

                        // A single retriever is created here and handed to every
                        // createMediaInfoEntity call in the loop, not one per row.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        do {
                            // Rows for which createMediaInfoEntity returns null are skipped
                            // entirely, in both the folder bucket and the recent bucket.
                            MediaInfoEntity mediaInfoEntity = ThreadUtils.MediaRelative.createMediaInfoEntity(
                                    null, cursor, idIndex, dataIndex, mineTypeIndex, widthIndex, heightIndex, durationIndex, sizeIndex, bucketDisplayNameIndex, displayNameIndex, orientationNameIndex,
                                    retriever, referenceContext.get(),
                                    finalSupportGif1);
                            if (mediaInfoEntity != null) {
                                if (mediaInfoEntity.mediaType == ConstLegacy.MediaType.VIDEO) {
                                    // 标记超出时长或大小限制的视频
                                    if (mediaInfoEntity.duration > videoMaxSelectDuration) {
                                        // The duration test has no zero guard: with
                                        // videoMaxSelectDuration 0, every video with a duration
                                        // above 0 is marked.
                                        mediaInfoEntity.overDuration = true;
                                    }
                                    // A size limit of 0 or below means no size limit; with a limit
                                    // of 1000 and a size of 1500, overSize becomes true.
                                    if (videoMaxSelectSize > 0 && mediaInfoEntity.size > videoMaxSelectSize) {
                                        mediaInfoEntity.overSize = true;
                                    }
                                }
                                // Buckets are keyed by the entity's bucketName, so entities with
                                // equal names share one bucket.
                                MediaBucketEntity bucketEntity = bucketMap.get(mediaInfoEntity.bucketName);
                                if (bucketEntity != null) {
                                    bucketEntity.mediaList.add(mediaInfoEntity);
                                } else {
                                    bucketEntity = new MediaBucketEntity();
                                    bucketEntity.bucketName = mediaInfoEntity.bucketName;
                                    bucketEntity.tag = mediaInfoEntity.bucketName + "_" + System.currentTimeMillis();
                                    bucketEntity.mediaList.add(mediaInfoEntity);
                                    bucketMap.put(mediaInfoEntity.bucketName, bucketEntity);
                                }
                                // Every kept entity also goes into the recent bucket, so that
                                // bucket holds the whole result in query order.
                                recentMediaBucketEntity.mediaList.add(mediaInfoEntity);
                            }
                        } while (cursor.moveToNext());

                        cursor.close();

                    } else if (cursor != null) {
                        cursor.close();
                    }

                }

                List<MediaBucketEntity> result = new ArrayList<>(bucketMap.size());

                // The recent bucket always comes first, followed by the folder buckets in the
                // order their first (newest) file appeared.
                result.add(recentMediaBucketEntity);

                for (String key : bucketMap.keySet()) {
                    result.add(bucketMap.get(key));
                }

                UniSdkUtils.d(TAG, "local media count: " + recentMediaBucketEntity.mediaList.size());

                UniSdkUtils.d(TAG, "the time consumption: " + (System.currentTimeMillis() - startTime));

                return result;
            }

            @Override
            public void onSuccess(List<MediaBucketEntity> result) {

                if (loadListener != null) {
                    // With a null listener the result is dropped.
                    loadListener.loadComplete(result);
                }

            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only logged and loadComplete is not called, so the caller receives
                // no result at all.
                UniSdkUtils.e(TAG, " onFailure " + t.getMessage());
            }

            @Override
            public void onCancel() {

            }

        });

    }

    /**
     * 获取查询参数
     *
     * @return 查询参数
     */
    public String getAllSelection() {
        // This yields "(media_type = ? or media_type = ?) AND _size > 0", which pairs with the two
        // arguments from getAllSelectionArgs.
        return "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? or "
                + MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?)" + " AND " + MediaStore.MediaColumns.SIZE
                + " > 0";
    }

    /**
     * 获取查询参数
     *
     * @return 查询参数
     */
    public String getSingleSelection() {
        return MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?" + " AND " + MediaStore.MediaColumns.SIZE
                + " > 0";
    }

    /**
     * 获取查询参数
     *
     * @param mediaType MediaType
     * @return 参数
     */
    public String getSelection(ConstLegacy.MediaType mediaType) {
        // Both single-type cases use one ?; GIF or any other value falls back to the
        // image-or-video query.
        if (mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE || mediaType == ConstLegacy.MediaType.VIDEO) {
            return getSingleSelection();
        } else {
            return getAllSelection();
        }
    }

    /**
     * 获取查询参数
     *
     * @param mediaType MediaType
     * @return 参数
     */
    public String[] getSelectionArgs(ConstLegacy.MediaType mediaType) {
        String[] selectionArgs;
        // Mirrors getSelection case by case; a mismatch would leave the argument count different
        // from the number of ?.
        if (mediaType == ConstLegacy.MediaType.SINGLE_FRAME_IMAGE) {
            return getOnlyImageSelectionArgs();
        } else if (mediaType == ConstLegacy.MediaType.VIDEO) {
            return getOnlyVideoSelectionArgs();
        } else {
            selectionArgs = getAllSelectionArgs();
        }
        return selectionArgs;
    }

    /**
     * Receives the list built in loadMedia: the recent bucket first, then one bucket per
     * bucketName.
     */
    public interface LoadListener {

        /**
         * 媒体文件加载完成
         *
         * @param bucketEntityList 结果
         */
        void loadComplete(List<MediaBucketEntity> bucketEntityList);

    }

}
