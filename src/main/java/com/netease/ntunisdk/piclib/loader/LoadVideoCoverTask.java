/*
 * Extracts a video's metadata and a cover frame, saves the frame as a JPEG in the pic-edit cache
 * directory, and records its path on the passed-in MediaInfoEntity. It builds on
 * ScaleImageLoadTask: doInBackground fills localEntity, and onSuccess only stores the result in
 * the inherited entity field. onDone releases any retriever left open, falls back to localEntity
 * when no result was stored, and then hands over to the parent's onDone.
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
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;

public class LoadVideoCoverTask extends ScaleImageLoadTask {

    private static final String TAG = "LoadVideoCoverTask";

    private MediaMetadataRetriever retriever;

    public LoadVideoCoverTask(Context context, MediaInfoEntity localEntity, int[] showSize, OnScaleCallbackListener callbackListener
            , String saveCoverFileName, long maxTargetSize
            ) {
        super(context, localEntity, callbackListener, showSize
                , saveCoverFileName, maxTargetSize, 0, "jpeg");
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {

        retriever = new MediaMetadataRetriever();

        retriever.setDataSource(contextRef.get(), localEntity.uri);

        String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String orientationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        // These writes change the caller's entity in place, so any values read here survive in the
        // onDone fallback even if no cover is produced; a missing metadata key makes parseInt
        // throw.
        localEntity.width = Integer.parseInt(widthStr);

        localEntity.height = Integer.parseInt(heightStr);

        localEntity.orientation = Integer.parseInt(orientationStr);

        localEntity.duration = Integer.parseInt(durationStr);

        // The target size is the video's width and height fitted to showSize with the orientation
        // passed in, and the frame is scaled to exactly this size.
        int[] deWH = new ThreadUtils.ScreenRelative().getRealShowWH(showSize[0], showSize[1], localEntity.width
                , localEntity.height, localEntity.orientation);
        int targetWidth = deWH[0];
        int targetHeight = deWH[1];

        Bitmap sourceBitmap;

        // API 30 and up request ARGB_8888, 27 to 29 get a scaled frame with the default config,
        // and older versions take a full frame and scale it afterwards. A time of -1 lets the
        // retriever return any frame it considers representative.
        if (Build.VERSION.SDK_INT >= 30) {
            MediaMetadataRetriever.BitmapParams bitmapParams = new MediaMetadataRetriever.BitmapParams();
            bitmapParams.setPreferredConfig(Bitmap.Config.ARGB_8888);
            sourceBitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetWidth, targetHeight, bitmapParams);
        } else if (Build.VERSION.SDK_INT >= 27) {
            sourceBitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, targetWidth, targetHeight);
        } else {
            sourceBitmap = retriever.getFrameAtTime();
            sourceBitmap = new ThreadUtils.BitmapRelative().createScaleBitmap(sourceBitmap, targetWidth, targetHeight);
        }
        
        retriever.release();

        // Nulled after release, so onDone's release only runs when doInBackground stopped before
        // reaching this point.
        retriever = null;

        if (sourceBitmap == null) {
            return null;
        }

        String cacheDirPath = PicEditCacheUtil.getCacheDirPath(contextRef.get());
        if (TextUtils.isEmpty(cacheDirPath)) { return null; }
        // 保存目录
        File file = new File(cacheDirPath, "uni_sdk_pic_edit_cache");

        if (!file.exists()) {
            //noinspection ResultOfMethodCallIgnored
            file.mkdirs();
        }

        // outputFileName is an inherited field; a file already at that path is overwritten.
        File coverFile = new File(file, outputFileName);

        String coverPath;

        // 创建视频首帧的输出文件的输出流
        try (FileOutputStream out = new FileOutputStream(coverFile)) {
            sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            coverPath = coverFile.getAbsolutePath();
        } catch (Exception e) {
            // Any open, compress or write failure becomes a null path and thus a null result,
            // which onDone replaces with localEntity carrying no cover.
            coverPath = null;
        }

        UniSdkUtils.d(TAG, "coverPath=" + coverPath);

        if (coverPath == null) {
            return null;
        }

        localEntity.cover = coverPath;

        return localEntity;

    }

    @Override
    public void onSuccess(MediaInfoEntity entity) {
        this.entity = entity;
    }

    @Override
    protected void onDone() {

        if (retriever != null) {

            try {
                retriever.release();
            } catch (Exception ignor) {
            }

        }

        // 即使没能得到缩略图，也回传有关视频的基本信息
        try {
            // When no result was stored, localEntity stands in, still holding any width, height,
            // rotation and duration read before the failure.
            if (this.entity == null) {
                this.entity = this.localEntity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called last, so the parent sees the final entity value.
        super.onDone();
    }

    @Override
    public void onCancel() {
        super.onCancel();
    }

}
