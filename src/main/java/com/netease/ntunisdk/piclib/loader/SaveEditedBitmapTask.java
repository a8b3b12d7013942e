/*
 * Saves the picture currently shown in the edit view to a cache file on a background thread, then
 * reports the outcome through the shared view model. doInBackground writes the edited bitmap as
 * PNG or JPEG and copies EXIF data from the source image. It returns a copy of the source entity
 * that points at the new file. onSuccess or onFailure then update the source entity, the finish
 * button text and sendSelected, and onDone sets loadingCover last. sendSelectedTrue is written in
 * onSuccess and read in onDone, so its value in onDone depends on onSuccess having run first.
 */
package com.netease.ntunisdk.piclib.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.picedit.common.utils.PicEditCacheUtil;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.ViewModelPicLib;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.MatrixImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class SaveEditedBitmapTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "SaveEditedBitmapTask";

    /**
     * Held weakly so a pending save does not keep the view, view model, context, source entity or
     * button alive; each get() may return null by the time a callback runs.
     */
    WeakReference<MatrixImageView> mViewRef;
    WeakReference<ViewModelPicLib> viewModelPicLibRef;
    WeakReference<Context> contextRef;
    WeakReference<MediaInfoEntity> oriEntityRef;
    WeakReference<Button> btEditCompleteRef;

    public SaveEditedBitmapTask(MatrixImageView mView, ViewModelPicLib viewModelPicLib, Context context, MediaInfoEntity oriEntity, Button btEditComplete) {
        mViewRef = new WeakReference<>(mView);
        viewModelPicLibRef = new WeakReference<>(viewModelPicLib);
        contextRef = new WeakReference<>(context);
        oriEntityRef = new WeakReference<>(oriEntity);
        btEditCompleteRef = new WeakReference<>(btEditComplete);
    }


    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        // Returning null here, while the context still exists, makes onSuccess show the
        // save-failed toast.
        if (isCanceled()) return null;
        if (contextRef.get() == null || mViewRef.get() == null) return null;
        Bitmap editedBitmap = mViewRef.get().getEditPic();
        // With no edited picture, no file is written and an unchanged copy of the source entity is
        // returned, so onSuccess still gets a non-null result.
        if (editedBitmap == null) {
            MediaInfoEntity mediaInfoEntity = new MediaInfoEntity(oriEntityRef.get());
            return mediaInfoEntity;
        }
        if (contextRef.get() == null || oriEntityRef.get() == null) return null;

        String orig_name = oriEntityRef.get().name;
        UniSdkUtils.d(TAG, "doInBackground -> name: " + orig_name);
        // Only an extension after the first character is stripped: "photo.jpg" becomes "photo",
        // while ".hidden" has its dot at index 0 and is kept whole.
        int end = orig_name.lastIndexOf(".");
        if (end > 0) {
            orig_name = orig_name.substring(0, end);
        }
        String imageFormat = viewModelPicLibRef.get().imageFormat;
        // Any format other than exactly "png", including null, falls back to "jpeg", so "webp" is
        // saved as JPEG.
        boolean isPng = "png".equals(imageFormat);
        if (!isPng){
            imageFormat = "jpeg";
        }
        boolean isJpegOutput = !isPng;
        UniSdkUtils.d(TAG, "doInBackground -> isJpegOutput: " + isJpegOutput);
        String path = PicEditCacheUtil.getCacheDirPath(contextRef.get());

        if (TextUtils.isEmpty(path)) return null;

        File tempFileDir = null;
        // For example "photo_edited_<millis>.png" inside the uni_sdk_pic_edit_cache subfolder; the
        // timestamp gives repeated saves of one image distinct names unless two land in the same
        // millisecond.
        tempFileDir = new File(path, "uni_sdk_pic_edit_cache" + File.separator + orig_name + "_edited_" + System.currentTimeMillis() + "." + imageFormat);

        UniSdkUtils.d(TAG, "doInBackground -> tempFile: " + tempFileDir.getAbsolutePath());

        // The content URI is built before anything is written and goes into the result, so other
        // code can read the file through this provider authority; getUriForFile throws if the path
        // is not covered by the provider's configured paths.
        Uri tempFileUri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", tempFileDir);

        FileOutputStream fo = new FileOutputStream(tempFileDir);

        // The size is taken from the bitmap itself, because EXIF and the result entity must
        // describe the saved pixels rather than the original image.
        int width = editedBitmap.getWidth();
        int height = editedBitmap.getHeight();

        boolean result = false;
        // The finally block closes the stream even if compress throws; PNG is lossless and ignores
        // the quality value.
        try {
            if(isJpegOutput){
                result = editedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            }else {
                int quality = 100;
                result = editedBitmap.compress(Bitmap.CompressFormat.PNG, quality, fo);
            }
            fo.flush();
        } finally {
            fo.close();
        }

        // EXIF is copied from the source through its content URI when it has one, and otherwise
        // from its file path.
        if (result) {
            if (oriEntityRef.get().uri != null) {
                new ThreadUtils.ExifRelative().saveExif(contextRef.get(), oriEntityRef.get().uri, tempFileDir, width, height, true);
            } else {
                new ThreadUtils.ExifRelative().saveExif(oriEntityRef.get().absolutePath, tempFileDir.getAbsolutePath(), width, height, true);
            }

            // The source entity is left untouched here; only the copy takes the new name, size,
            // path and URI.
            MediaInfoEntity afterEdit = new MediaInfoEntity(oriEntityRef.get());
            afterEdit.name = tempFileDir.getName();
            afterEdit.width = width;
            afterEdit.height = height;
            afterEdit.absolutePath = tempFileDir.getAbsolutePath();
            afterEdit.uri = tempFileUri;
            return afterEdit;
        }
        // compress returned false, so null is returned and onSuccess treats it as a failed save.
        return null;
    }

    /**
     * Set only in onSuccess on the edited path in edit-image or singleJumpClip mode; onDone reads
     * it to leave loadingCover true.
     */
    boolean sendSelectedTrue = false;
    @Override
    public void onSuccess(MediaInfoEntity result) {
        try {
            if(isCanceled()){
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if(viewModelPicLib == null || contextRef.get() == null){
                return;
            }
            if (result != null) {
                // In this branch a result without a URI means nothing was edited: the no-picture
                // copy of an entity that had no URI.
                if (!viewModelPicLib.isEditImage && result.uri == null) {
                    UniSdkUtils.d(TAG, "init -> getEditPic is null");
                    //单目录且跳转裁剪的特殊情况
                    if (viewModelPicLib.singleJumpClip) {
                        viewModelPicLib.sendSelected.setValue(true);
                    }else {
                        // Drops any earlier edit of the target entity and its map entry, so the
                        // original is used again.
                        viewModelPicLib.targetEditEntity.editedEntity = null;

                        viewModelPicLib.editedInfoMap.remove(viewModelPicLib.targetEditEntity);
                        viewModelPicLib.sendSelected.setValue(false);
                    }
                } else {
                    // An exception from a missing button is caught and logged below, and
                    // sendSelected is then left unchanged.
                    if(oriEntityRef.get() != null){
                        oriEntityRef.get().editedEntity = result;
                        if(!viewModelPicLib.singleJumpClip){
                            btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                        }
                        //判断是否要执行sendSelected的setValue
                        if(viewModelPicLib.isEditImage || viewModelPicLib.singleJumpClip){
                            sendSelectedTrue = true;
                        }
                        // In the plain edit flow this sends false; once the flag is true it stays
                        // true for this task.
                        viewModelPicLib.sendSelected.setValue(sendSelectedTrue);
                    }
                }
            } else {
                Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
                if(btEditCompleteRef.get() != null){
                    btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG,"onSuccess -> " + e.getMessage());
        }
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            if (isCanceled()) {
                return;
            }
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib == null || contextRef.get() == null) {
                return;
            }
            Toast.makeText(contextRef.get(), ResUtil.getString(contextRef.get(), "picedit_save_failed"), Toast.LENGTH_SHORT).show();
            if(btEditCompleteRef.get() != null){
                btEditCompleteRef.get().setText(ResUtil.getString(contextRef.get(), "picedit_finish"));
            }
            // Only the single-directory clip flow is told that the selection failed; other flows
            // just get the toast and button reset.
            if (viewModelPicLib.singleJumpClip) {
                viewModelPicLib.sendSelected.setValue(false);
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG,"onFailure -> " + e.getMessage());
        }
    }

    @Override
    protected void onDone() {
        super.onDone();
        try {
            ViewModelPicLib viewModelPicLib = viewModelPicLibRef.get();
            if (viewModelPicLib != null) {
                // loadingCover ends true only when onSuccess set sendSelectedTrue, and false in
                // every other case, including failure and cancel.
                viewModelPicLib.loadingCover.setValue(false);
                if (sendSelectedTrue) {
                    viewModelPicLib.loadingCover.setValue(true);
                }
            }
        } catch (Exception e) {
            UniSdkUtils.e(TAG,"onDone -> " + e.getMessage());
        }

    }

    @Override
    public void onCancel() {

    }
}
