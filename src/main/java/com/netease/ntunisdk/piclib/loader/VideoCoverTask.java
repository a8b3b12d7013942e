/*
 * Reads a video's size, rotation and duration, grabs one frame scaled to a display size and saves
 * it as a JPEG cover in the edit cache folder. doInBackground writes these values and the cover
 * path into the entity it was given, so the caller's object changes in place. onSuccess keeps the
 * result, and onDone releases the retriever and calls the listener if it is still alive. When no
 * result was stored, onDone passes the input entity, which may already carry the metadata. Frame
 * extraction takes one of three paths depending on the API level.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoCoverTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "VideoCoverTask";

    private MediaInfoEntity entity;
    private WeakReference<Context> contextRef;
    private final WeakReference<IAppendVideoVideoListener> listenerRef;
    private MediaInfoEntity outputEntity;
    /**
     * Kept as a field so onDone can release it even when doInBackground threw before its own
     * release call.
     */
    MediaMetadataRetriever retriever;
    private final int[] showSize;
    private String coverName;

    public VideoCoverTask(Context context, MediaInfoEntity entity, int[] showSize, IAppendVideoVideoListener listener, String coverName) {
        contextRef = new WeakReference<>(context);
        this.entity = entity;
        this.showSize = showSize;
        listenerRef = new WeakReference<>(listener);
        this.coverName = coverName;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {

        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(contextRef.get(), entity.uri);
        String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // If a metadata key is missing, extractMetadata returns null and parseInt throws, so the
        // task ends without a cover.
        entity.width = Integer.parseInt(width);
        entity.height = Integer.parseInt(height);
        entity.orientation = Integer.parseInt(orientation);
        entity.duration = Integer.parseInt(durationStr);

        //成品图尺寸考虑方向是否交换
        ThreadUtils.ScreenRelative sRelative = new ThreadUtils.ScreenRelative();
        int[] realShowWH = sRelative
                .getRealShowWH(showSize[0],showSize[1],entity.width, entity.height,entity.orientation);
        Bitmap bitmap = null;
        // API 30 and above request an ARGB_8888 scaled frame; API 27 to 29 get a scaled frame in
        // the default config; older versions grab a full-size frame and scale it with a helper. A
        // time of -1 leaves the choice of frame to the retriever.
        if (Build.VERSION.SDK_INT >= 30){
            MediaMetadataRetriever.BitmapParams bitmapParams = new MediaMetadataRetriever.BitmapParams();
            bitmapParams.setPreferredConfig(Bitmap.Config.ARGB_8888);

            bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWH[0], realShowWH[1],bitmapParams);
        }else if (Build.VERSION.SDK_INT >= 27) {
            bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, realShowWH[0], realShowWH[1]);
        }else {
            Bitmap frameAtTime = retriever.getFrameAtTime();
            bitmap = new ThreadUtils.BitmapRelative().createScaleBitmap(frameAtTime, realShowWH[0], realShowWH[1]);
        }

        retriever.release();

        if (bitmap != null) {
            String path = PicEditCacheUtil.getCacheDirPath(contextRef.get());
            if (TextUtils.isEmpty(path)) return null;

            File dir = new File(path, "uni_sdk_pic_edit_cache");
            // The cache subfolder is created if missing, so the cover file can be opened inside
            // it.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File coverFile = new File(dir, coverName);
            String coverPath;
            // Any exception while writing leaves coverPath null, which turns into a null result.
            try (FileOutputStream fo = new FileOutputStream(coverFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fo);
                coverPath = coverFile.getAbsolutePath();
            } catch (Exception e) {
                coverPath = null;
            }

            UniSdkUtils.d(TAG, "coverPath=" + coverPath);
            if (coverPath == null){
                return null;
            }

            // The cover path is stored on the input entity itself, which is also what gets
            // returned.
            entity.cover = coverPath;
            return entity;
        }
        return null;
    }

    @Override
    public void onSuccess(MediaInfoEntity result) {
        outputEntity = result;
    }

    @Override
    public void onFailure(Throwable t) {

    }

    @Override
    protected void onDone() {
        super.onDone();
        if (retriever != null) {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }

        // Without a result, the listener still gets the input entity, with any width, height,
        // orientation or duration already parsed but no new cover.
        if (outputEntity == null) {
            outputEntity = entity;
        }

        if (listenerRef.get() != null) listenerRef.get().onAppendCover(outputEntity);
    }

    @Override
    public void onCancel() {

    }


    /**
     * onAppendCover receives one entity per task, from onDone.
     */
    public interface IAppendVideoVideoListener {
        void onAppendCover(MediaInfoEntity result);
    }
}
