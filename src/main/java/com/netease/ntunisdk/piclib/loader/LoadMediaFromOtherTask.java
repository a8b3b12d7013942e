/*
 * Imports one media file picked through another app's content URI. On a background thread it
 * copies the content into a local file, exposes that file through a FileProvider URI, and fills a
 * MediaInfoEntity with type, size and orientation. onSuccess then either shows a warning toast or
 * publishes the entity through the view model. onFailure shows an add-failed toast, and onDone
 * clears the static current-task reference and dismisses the loading cover. onCancel stops the
 * copy through the shared fileRelative flag and queues deletion of the partly written file, which
 * is why targetFile is kept as a field.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Message;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.FormatUtil;
import com.netease.ntunisdk.piclib.utils.HandlerUtils;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.LoadingCover;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;

public class LoadMediaFromOtherTask extends PriorityTask<MediaInfoEntity> {

    private static final String TAG = "LoadMediaFromOtherTask";

    private final WeakReference<Context> contextRef;

    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;

    // 使用弱引用持有LoadingCover，避免内存泄漏
    private final WeakReference<LoadingCover> loadingCoverRef;

    // 当前正在执行的任务实例，任务结束时置空。
    public static LoadMediaFromOtherTask loadMediaFromOtherTask = null;

    /**
     * Result intent from the picker; only its getData() URI is read, for logging, for naming the
     * local file and for opening the input stream.
     */
    private final Intent data;

    /**
     * Shared between the worker thread and onCancel: doInBackground copies through it, and
     * onCancel clears its writeFlag to stop that copy.
     */
    private final ThreadUtils.FileRelative fileRelative = new ThreadUtils.FileRelative();

    /** 保存目标文件对象，onCancel里需要用它删除临时文件，所以设计为非局部变量。 */
    private File targetFile = null;

    public LoadMediaFromOtherTask(Intent data, Context context, ViewModelPicLib viewModelPicLib, LoadingCover loadingCover) {

        this.data = data;

        contextRef = new WeakReference<>(context);

        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);

        loadingCoverRef = new WeakReference<>(loadingCover);

        // Registers this instance in the static field as soon as it is built, before it runs;
        // onDone sets it back to null, so a non-null value means a task exists that has not
        // reached onDone.
        loadMediaFromOtherTask = this;

    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        UniSdkUtils.d(TAG, "other way content provider uri: " + data.getData());
        // The context is only weakly held; if it has been collected the task yields null, and
        // onSuccess then shows nothing because the context is gone too.
        if (contextRef.get() == null) { return null; }
        targetFile = fileRelative.getFileNameFromUri(contextRef.get(), data.getData());
        // A null file means no local name could be derived from the URI, so nothing is copied.
        if (targetFile == null) { return null; }
        InputStream is = contextRef.get().getContentResolver().openInputStream(data.getData());
        // The opened stream and targetFile go to createTemporaryFile; only a non-null return lets
        // the task go on, and the later steps read targetFile, not tempFile.
        File tempFile = fileRelative.createTemporaryFile(is, targetFile);
        if (tempFile == null) { return null; }
        // Index 1 of the split is taken as the extension, and it alone decides the media-type
        // branch below and the suffix stored on the entity.
        String[] affixArr = OtherUtils.getPreSufFix(targetFile.getAbsolutePath(), ".");
        // The authority is the package name plus a fixed suffix and has to match a FileProvider
        // declared for this app; getUriForFile throws if it does not, or if targetFile lies
        // outside that provider's configured paths.
        String sdkAuthority = contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider";
        Uri contentUri = FileProvider.getUriForFile(contextRef.get(), sdkAuthority, targetFile);
        MediaInfoEntity entity = new MediaInfoEntity();
        entity.suffix = affixArr[1];
        // Video is tested first, then an exact lowercase "gif", then other image formats; any
        // other extension returns null, which onSuccess turns into the add-failed toast.
        if (FormatUtil.isSupportedVideoFormat(affixArr[1])) {
            entity.mediaType = ConstLegacy.MediaType.VIDEO;
            entity.mediaTypeString = "video";
            entity.name = targetFile.getName();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(contextRef.get(), contentUri);
            String widthStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String heightStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String orientationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Integer.parseInt throws on a missing (null) metadata value, so a video without, for
            // example, a rotation key fails the task rather than returning null.
            entity.width = Integer.parseInt(widthStr);
            entity.height = Integer.parseInt(heightStr);
            entity.orientation = Integer.parseInt(orientationStr);
            entity.duration = Integer.parseInt(durationStr);
            // 宽、高、时长中有一个为0，判定读取视频信息失败，直接返回null。
            if (entity.width == 0 || entity.height == 0 || entity.duration == 0) {
                return null;
            }
        } else if ("gif".equals(affixArr[1])) {
            entity.mediaType = ConstLegacy.MediaType.GIF;
            entity.mediaTypeString = "image";
        } else if (FormatUtil.isSupportedImageFormat(affixArr[1])) {
            entity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            entity.mediaTypeString = "image";
        } else {
            return null;
        }
        // Videos already got their size from the retriever; GIFs and still images get it here from
        // the decoded file header.
        if (entity.mediaType != ConstLegacy.MediaType.VIDEO) {
            // 如果不导入视频而导入的其他内容，那么就读一下图片源的宽高
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is decoded, so no pixel memory is allocated; if decoding fails,
            // outWidth and outHeight come back as -1.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(targetFile.getAbsolutePath(), options);
            entity.name = targetFile.getName();
            entity.width = options.outWidth;
            entity.height = options.outHeight;
            entity.orientation = new ThreadUtils.ScreenRelative().getOrientation(targetFile.getAbsolutePath());
        }
        // The entity carries both the provider URI and the raw path of the same local copy.
        entity.uri = contentUri;
        entity.absolutePath = targetFile.getAbsolutePath();
        return entity;
    }

    @Override
    protected void onDone() {

        super.onDone();

        try {

            // Cleared before the cover is touched, so the static reference is released even if
            // dismissing the cover throws.
            loadMediaFromOtherTask = null;

            if (loadingCoverRef.get() != null) {
                loadingCoverRef.get().dismiss();
            }

        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDone -> e: " + e.getMessage());
        }

    }

    @Override
    public void onSuccess(MediaInfoEntity result) {

        try {
            // A null result covers every early return in doInBackground, so each of them ends in
            // the add-failed toast below while a context is still alive.
            if (result != null && viewModelPicLibRef.get() != null && contextRef.get() != null) {
                // && binds tighter than ||, so this reads as (GIF while GIF is off) or (extension
                // neither image nor video); either case only shows the GIF-not-supported toast and
                // nothing is published.
                if (!viewModelPicLibRef.get().mediaRequestOptions.supportGif && result.mediaType == ConstLegacy.MediaType.GIF
                        || (!FormatUtil.isSupportedImageFormat(result.suffix) && !FormatUtil.isSupportedVideoFormat(result.suffix))) {
                    // 当不支持GIF，并且媒体文件为GIF格式或者格式不支持，则提示 选择的GIF格式不支持加载
                    Toast.makeText(contextRef.get(),
                            ResUtil.getString(contextRef.get(), "picedit_gif_not_supported"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // 通知观察者选择的对象已更新
                    viewModelPicLibRef.get().notifyShowingDataUpdate.setValue(result);
                }
            } else {
                if (contextRef.get() != null) {
                    // 没有可用的结果，提示添加失败。
                    Toast.makeText(contextRef.get(),
                            ResUtil.getString(contextRef.get(), "picedit_add_failed"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onSuccess -> e: " + e.getMessage());
        }

    }

    @Override
    public void onFailure(Throwable t) {

        try {
            if (contextRef.get() != null) {
                Toast.makeText(contextRef.get(),
                        ResUtil.getString(contextRef.get(), "picedit_add_failed"),
                        Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
        }

    }

    @Override
    public void onCancel() {
        // 停止写入临时文件。
        fileRelative.writeFlag = false;
        // 延迟删除已生成的临时文件。
        if (targetFile != null) {
            // The message carries what = 1 and a one-element path list. Deletion happens when
            // PicHandler handles it 1000 ms later, not during this call. If targetFile was never
            // set, nothing is queued.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = Collections.singletonList(targetFile.getAbsolutePath());
            HandlerUtils.PicHandler.getInstance().sendMessageDelayed(msg, 1000);
        }

    }

}
