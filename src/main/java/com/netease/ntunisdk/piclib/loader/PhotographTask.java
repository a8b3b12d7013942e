/*
 * Builds a MediaInfoEntity for a photo or video just captured by a camera and routes it through
 * the picker's shared ViewModelPicLib. doInBackground treats a path ending in .mp4 as a video and
 * checks its metadata against the limits; any other path is read as an image for its bounds and
 * rotation. It then takes the camera URI, or a FileProvider URI when there is none. Depending on
 * the request method and the view-model flags, onSuccess pushes the entity into the album view,
 * jumps straight to editing, or rebuilds the preview list. onDone clears the loading cover and,
 * for a camera request that skips preview, signals that the selection should be sent.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class PhotographTask extends PriorityTask<MediaInfoEntity> {

    private static final String TAG = "PhotographTask";
    /**
     * The context and view model are held weakly; the callbacks check the context before showing
     * anything.
     */
    private final WeakReference<Context> contextRef;
    /**
     * URI supplied by the camera; when it is null, metadata is read from the file path and a
     * FileProvider URI is built for file instead.
     */
    private Uri uriFromCamera;
    private final WeakReference<ViewModelPicLib> viewModelPicLibRef;
    /**
     * The captured file on disk; its length and path fill size and absolutePath whichever URI is
     * used.
     */
    private final File file;
    /**
     * Selects the more lenient size rule for videos recorded by the in-app camera.
     */
    private boolean fromCustomCamera;

    public PhotographTask(
            Context context, String uriString,
            ViewModelPicLib viewModelPicLib, String absolute, boolean fromCustomCamera) {
        contextRef = new WeakReference<>(context);
        if (uriString != null) {
            uriFromCamera = Uri.parse(uriString);
        }
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        file = new File(absolute);
        this.fromCustomCamera = fromCustomCamera;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {

        MediaInfoEntity entity = new MediaInfoEntity();
        // Only the .mp4 extension marks a video, and every other path is decoded as a still image.
        if (file.getAbsolutePath().endsWith(".mp4")) {
            entity.mediaType = ConstLegacy.MediaType.VIDEO;
            entity.mediaTypeString = "video";
            // 是视频，提前获取视频的属性，判断是否合规
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Metadata is read from the camera URI when one was given, and otherwise directly from
            // the file path.
            if (uriFromCamera == null) {
                retriever.setDataSource(file.getAbsolutePath());
            } else {
                retriever.setDataSource(contextRef.get(), uriFromCamera);
            }
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String orientationi = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // 视频
            entity.name = file.getName();
            entity.width = Integer.parseInt(width);
            entity.height = Integer.parseInt(height);
            entity.orientation = Integer.parseInt(orientationi);
            entity.duration = Integer.parseInt(duration);

            // 某些视频并没有解码成功
            if (entity.width == 0 || entity.height == 0 || entity.duration == 0) {
                return null;
            }

            // A size limit of zero or below disables both size rules.
            if (viewModelPicLibRef.get().videoMaxSelectSize > 0) {
                if (fromCustomCamera) {
                    // 自定义相机录制的视频允许超出上限 5*1024*1024 字节
                    if (file.length() - viewModelPicLibRef.get().videoMaxSelectSize > 5 * 1024 * 1024) {
                        entity.overSize = true;
                    }
                } else {
                    if (file.length() > viewModelPicLibRef.get().videoMaxSelectSize) {
                        entity.overSize = true;
                    }
                }
            }
            // The retriever's duration is in milliseconds and is compared directly with
            // videoMaxSelectDuration, with no allowance for either camera.
            if (entity.duration > viewModelPicLibRef.get().videoMaxSelectDuration) {
                entity.overDuration = true;
            }
        } else {
            // 单帧图片
            entity.mediaType = ConstLegacy.MediaType.SINGLE_FRAME_IMAGE;
            entity.mediaTypeString = "image";
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels, and
            // rotation is read separately from the file path.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // 图片
            entity.name = file.getName();
            entity.width = options.outWidth;
            entity.height = options.outHeight;
            ThreadUtils.ScreenRelative screenRelative =
                    new ThreadUtils.ScreenRelative();
            entity.orientation = screenRelative.getOrientation(file.getAbsolutePath());
        }

        Uri uriFromCamera = this.uriFromCamera;
        if (uriFromCamera == null) {
            // The authority is built from the package name and must match a FileProvider declared
            // for the app.
            Uri uriGet = FileProvider.getUriForFile(contextRef.get(),
                    contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", file);
            entity.uri = uriGet;
        } else {
            entity.uri = uriFromCamera;
        }

        entity.size = file.length();
        entity.absolutePath = file.getAbsolutePath();

        return entity;
    }


    @Override
    public void onSuccess(MediaInfoEntity targetEditEntity) {
        try {
            // A null entity, such as from an undecodable video, or a collected context falls
            // through to the failure-toast branch.
            if (targetEditEntity != null && contextRef.get() != null) {
                // Album requests only publish the entity for the album list to show, and no
                // fragment switch happens here.
                if (viewModelPicLibRef.get().mediaRequestOptions.methodType.equals("openAlbum")) {
                    viewModelPicLibRef.get().notifyShowingDataUpdate.setValue(targetEditEntity);
                } else {
                    boolean justReturn;
                    // justReturn means a camera request with skipCameraPreview set, which bypasses
                    // both editing and the preview screen; onDone then sends the selection.
                    if ("openCamera".equals(viewModelPicLibRef.get().mediaRequestOptions.methodType) &&
                            viewModelPicLibRef.get().skipCameraPreview) {
                        justReturn = true;
                    } else {
                        justReturn = false;
                    }
                    UniSdkUtils.d(TAG, "onSuccess -> justReturn: " + justReturn);
                    // Single-item edit mode makes this capture the only preselected entry, with
                    // index 1, and opens the editor.
                    if (!justReturn && viewModelPicLibRef.get().singleJumpClip) {
                        // 跳转到编辑
                        targetEditEntity.selectedIndex = 1;
                        viewModelPicLibRef.get().targetEditEntity = targetEditEntity;
                        viewModelPicLibRef.get().selectedHolder.selectedList.add(targetEditEntity);
                        viewModelPicLibRef.get().newFragment.setValue("com.netease.ntunisdk.piclib.fragment.EditMediaFragment");
                    } else {
                        // The preview list is rebuilt from scratch on each capture.
                        viewModelPicLibRef.get().previewMediaData.list.clear();
                        // Over-limit captures are previewed alone, and their file is queued for
                        // deletion instead of being selected.
                        if (targetEditEntity.overSize || targetEditEntity.overDuration) {

                            UniSdkUtils.d(TAG, "onSuccess -> overSize or overDuration");
                            viewModelPicLibRef.get().previewMediaData.list.add(targetEditEntity);
                            viewModelPicLibRef.get().needToDeleteCameraMediaFiles.add(file.getAbsolutePath());

                            String durationMessage;
                            String sizeMessage;
                            // With arabFlag set, the messages are fetched without the
                            // original-limit format arguments.
                            if (viewModelPicLibRef.get().arabFlag) {
                                durationMessage = contextRef.get().getString(R.string.picedit_select_over_duration);
                                sizeMessage = contextRef.get().getString(R.string.picedit_select_over_size);
                            } else {
                                durationMessage = contextRef.get().getString(R.string.picedit_select_over_duration, viewModelPicLibRef.get().videoMaxSelectDurationOriginal);
                                sizeMessage = contextRef.get().getString(R.string.picedit_select_over_size, viewModelPicLibRef.get().videoMaxSelectSizeOriginal);
                            }
                            // Only one toast is shown, and the duration message wins when both
                            // limits are exceeded.
                            if (targetEditEntity.overDuration) {
                                Toast.makeText(contextRef.get(), durationMessage, Toast.LENGTH_SHORT).show();
                            } else if (targetEditEntity.overSize) {
                                Toast.makeText(contextRef.get(), sizeMessage, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // 加入已选列表，作为预览数据
                            viewModelPicLibRef.get().selectedHolder.addEntity(targetEditEntity, null, 0, null, SelectedHolder.SelectedEntityState.UPDATE);
                            viewModelPicLibRef.get().previewMediaData.list.addAll(viewModelPicLibRef.get().selectedHolder.selectedList);
                        }

                        viewModelPicLibRef.get().previewMediaData.position = 0;
                        // Skipped when justReturn holds, since onDone sends the selection instead.
                        if (!justReturn) {
                            viewModelPicLibRef.get().newFragment.setValue("com.netease.ntunisdk.piclib.fragment.PreviewMediaFragment");
                        }
                    }
                }
            } else {
                if (contextRef.get() != null) {
                    Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
                }
                UniSdkUtils.e(TAG, "entity from camera is null.");
            }
        } catch (Exception e) {
            // Any exception in the branches above, including a view model that has been collected,
            // is only logged.
            UniSdkUtils.e(TAG, "onSuccess -> e: " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable throwable){
        try {
            if (contextRef.get() != null) {
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_add_failed"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onFailure -> e: " + e.getMessage());
        }
    }

    @Override
    public void onCancel() {

    }

    @Override
    protected void onDone() {
        // Each step runs in its own try, so a failure while hiding the loading cover does not stop
        // the send signal.
        super.onDone();
        try {
            if (viewModelPicLibRef.get() != null) {
                viewModelPicLibRef.get().loadingCover.setValue(false);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onDone -> e: "+e.getMessage());
        }

        try {
            // Same condition as justReturn in onSuccess; sendSelected is set whenever it holds,
            // whether or not an entity was added.
            if ("openCamera".equals(viewModelPicLibRef.get().mediaRequestOptions.methodType) &&
                    viewModelPicLibRef.get().skipCameraPreview) {
                viewModelPicLibRef.get().sendSelected.setValue(true);
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
