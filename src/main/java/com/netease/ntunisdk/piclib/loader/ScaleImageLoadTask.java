/*
 * Decodes a local image from a content URI or a file path and shrinks it to fit a display size. It
 * writes the result to the edit cache folder as PNG or JPEG and returns a new entity describing
 * the scaled copy. doInBackground fills in a missing width, height or orientation directly on the
 * source entity, then scales the image with createScaleBitmap. onSuccess stores the result, and
 * onDone passes an entity and taskTag to the listener if it is still alive. If no result was
 * stored, onDone substitutes an empty entity. The source is reopened before each decode because
 * decoding consumes the stream. The input field holds the stream currently open, so onFailure can
 * close it after an exception.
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
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class ScaleImageLoadTask extends PriorityTask<MediaInfoEntity> {
    private static final String TAG = "ScaleImageLoadTask";
    /**
     * taskTag is passed back unchanged, so a caller running several tasks can match each callback
     * to its request.
     */
    public interface OnScaleCallbackListener {
        void onCallback(MediaInfoEntity data , long taskTag);
    }

    protected InputStream input;
    /**
     * This is the source entity; doInBackground writes width, height and orientation into it when
     * they are missing.
     */
    protected final MediaInfoEntity localEntity;
    protected MediaInfoEntity entity;

    protected final WeakReference<Context> contextRef;
    protected final WeakReference<OnScaleCallbackListener> listenerRef;
    /**
     * The target display size as [width, height]; only indexes 0 and 1 are read.
     */
    protected final int[] showSize;
    protected String outputFileName;
    protected final long taskTag;
    /**
     * For JPEG output, 0 means quality 100 and any other value means 80; PNG output always passes
     * 100.
     */
    protected final int quality;
    protected final String imageFormat;

    public ScaleImageLoadTask(Context context, MediaInfoEntity entity, OnScaleCallbackListener listener, int[] showSize, String outputFileName, long taskTag, int quality, String imageFormat) {
        localEntity = entity;
        contextRef = new WeakReference<>(context);
        listenerRef = new WeakReference<>(listener);
        this.showSize = showSize;
        this.outputFileName = outputFileName;
        this.taskTag = taskTag;
        this.quality = quality;
        this.imageFormat = imageFormat;
    }

    @Override
    public MediaInfoEntity doInBackground() throws Throwable {
        UniSdkUtils.d(TAG,"localEntity.uri: " + localEntity.uri);
        UniSdkUtils.d(TAG,"localEntity.absolutePath: " + localEntity.absolutePath);

        // This stream is opened before anything is known; when the dimensions are already set it
        // is only closed again before the real decode.
        if (localEntity.uri != null){
            input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
        }else {
            input = new FileInputStream(localEntity.absolutePath);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();

        // A bounds-only decode reads just the header to fill outWidth and outHeight without
        // allocating pixels, on a freshly opened stream.
        if (localEntity.width == 0 || localEntity.height == 0) {
            input.close();
            if (localEntity.uri != null){
                input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
            }else {
                input = new FileInputStream(localEntity.absolutePath);
            }
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(input, null, options);
            int w = options.outWidth;
            int h = options.outHeight;
            input.close();

            localEntity.width = w;
            localEntity.height = h;
        }

        // With a zero dimension there is nothing to scale against, so null is returned and onDone
        // hands the listener an empty entity.
        if (localEntity.width == 0 || localEntity.height == 0) {
            return null;
        }
        ThreadUtils.ScreenRelative sRelative = new ThreadUtils.ScreenRelative();
        // An orientation of 0 is treated as unknown and read from the image, through the URI (with
        // the path also passed) when there is one, or else from the path alone.
        if(localEntity.orientation == 0){
            if(localEntity.uri != null){
                localEntity.orientation = sRelative.getOrientation(contextRef.get(),localEntity.uri,localEntity.absolutePath);
            }else {
                localEntity.orientation = sRelative.getOrientation(localEntity.absolutePath);
            }
        }
        UniSdkUtils.d(TAG, "showSize: < " + showSize[0] + " , " + showSize[1] + " >");
        // realShowWH is the target size that createScaleBitmap shrinks to.
        int[] realShowWH = sRelative.getRealAdaptableShowWH(showSize[0], showSize[1],localEntity.width, localEntity.height);

        UniSdkUtils.d(TAG, "realShowWH: < " + realShowWH[0] + " , " + realShowWH[1] + " >");

        input.close();
        if (localEntity.uri != null){
            input = contextRef.get().getContentResolver().openInputStream(localEntity.uri);
        }else {
            input = new FileInputStream(localEntity.absolutePath);
        }

        // createScaleBitmap closes the stream it is given.
        Bitmap scaleBitmap = createScaleBitmap(input, localEntity.width, realShowWH[0], realShowWH[1]);
        if (scaleBitmap == null) return null;

        UniSdkUtils.d(TAG, "scaleBitmap: < " + scaleBitmap.getWidth() + " , " + scaleBitmap.getHeight() + " >");

        String path = PicEditCacheUtil.getCacheDirPath(contextRef.get());
        if (TextUtils.isEmpty(path)) return null;

        File file = new File(path);
        File tempFileDir = null;
        FileOutputStream out = null;
        boolean result = false;
        int lastIndexOfPoint = outputFileName.lastIndexOf(".");
        // PNG is kept only if the name ends in ".png" and either PNG was requested or the source
        // file checks as PNG. Otherwise the extension is replaced, so "a.png" from a JPEG source
        // becomes "a.jpeg".
        if(outputFileName.endsWith(".png")){
            if("png".equals(imageFormat) || CheckImageTypeTask.isPng(new File(localEntity.absolutePath))){
                tempFileDir = new File(file, "uni_sdk_pic_edit_cache" + File.separator + outputFileName);
                out = new FileOutputStream(tempFileDir);
                result = scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }else {
                if(lastIndexOfPoint > 0){
                    outputFileName = outputFileName.substring(0, lastIndexOfPoint);
                }
                outputFileName = outputFileName + ".jpeg";
                tempFileDir = new File(file, "uni_sdk_pic_edit_cache" + File.separator + outputFileName);
                out = new FileOutputStream(tempFileDir);
                result = scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality == 0 ? 100 : 80, out);
            }
        }else {
            // A name without ".png" is always saved as JPEG, so "cover.jpg" becomes "cover.jpeg"
            // and "noext" becomes "noext.jpeg".
            if(lastIndexOfPoint > 0){
                outputFileName = outputFileName.substring(0, lastIndexOfPoint);
            }
            outputFileName = outputFileName + ".jpeg";
            tempFileDir = new File(file, "uni_sdk_pic_edit_cache" + File.separator + outputFileName);
            out = new FileOutputStream(tempFileDir);
            result = scaleBitmap.compress(Bitmap.CompressFormat.JPEG, quality == 0 ? 100 : 80, out);
        }
        out.flush();
        out.close();


        MediaInfoEntity afterEdit = null;
        // EXIF is copied with the scaled dimensions, and the new entity takes its URI from the
        // same provider authority that the edit-save path uses.
        if (result) {
            if (localEntity.uri != null) {
                new ThreadUtils.ExifRelative().saveExif(contextRef.get(), localEntity.uri, tempFileDir, scaleBitmap.getWidth(), scaleBitmap.getHeight(),false);
            } else {
                new ThreadUtils.ExifRelative().saveExif(localEntity.absolutePath, tempFileDir.getAbsolutePath(), scaleBitmap.getWidth(), scaleBitmap.getHeight(),false);
            }
            afterEdit = new MediaInfoEntity(localEntity);
            afterEdit.name = tempFileDir.getName();
            afterEdit.absolutePath = tempFileDir.getAbsolutePath();
            afterEdit.uri = FileProvider.getUriForFile(contextRef.get(), contextRef.get().getPackageName() + ".piclib.OtherWayFileProvider", tempFileDir);
            afterEdit.width = scaleBitmap.getWidth();
            afterEdit.height = scaleBitmap.getHeight();
            // The copy no longer belongs to the source album, and its size is the byte length of
            // the written file.
            afterEdit.bucketName = null;
            afterEdit.size = tempFileDir.length();
        }
        // The bitmap is recycled only after its width and height have been read into EXIF and the
        // entity.
        scaleBitmap.recycle();
        return afterEdit;
    }
    /**
     * Chooses a power-of-two inSampleSize that keeps the decoded width at or above showRealW, then
     * scales down exactly. For a width of 4000 and a target of 1080, sW goes 2000 (i=2), then 1000
     * (below target, so i stays 2); the image decodes about 2000 wide and is then scaled to 1080
     * by showRealH.
     */
    public static Bitmap createScaleBitmap(InputStream inputStream, int showOriW, int showRealW, int showRealH) throws IOException {
        int i = 1;
        int sW = showOriW;
        while (sW > showRealW) {
            sW = sW / 2;
            if (sW >= showRealW){
                i *= 2;

            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = i;
        // RGB_565 uses half the memory of ARGB_8888 but has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap showBitmap = BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        if (showBitmap != null) {
            // Only a bitmap wider than the target is resized, and only then is showRealH used, so
            // smaller images are never enlarged; createScaledBitmap can return the same instance,
            // which must not be recycled.
            if (showBitmap.getWidth() > showRealW) {
                Bitmap bebeBitmap = Bitmap.createScaledBitmap(showBitmap, showRealW, showRealH, false);
                if (showBitmap != bebeBitmap) {
                    showBitmap.recycle();
                }
                return bebeBitmap;
            } else {
                return showBitmap;
            }
        } else {
            return null;
        }
    }


    /**
     * Logs a byte count in the largest fitting 1024-based unit: 2097152 logs as 2.0 MB, and values
     * up to 1024 are logged unconverted with the "bit" label.
     */
    private void transfer(float size, String fileSizeTip) {
        float sizeTime = 1024.0f;//KB
        if (size >= sizeTime * sizeTime * sizeTime) {//GB
            float sizeTemp = size / sizeTime / sizeTime / sizeTime;
            UniSdkUtils.d(TAG, fileSizeTip + sizeTemp + " GB");
        } else if (size >= sizeTime * sizeTime) {//MB
            float sizeTemp = size / sizeTime / sizeTime;
            UniSdkUtils.d(TAG, fileSizeTip + sizeTemp + " MB");
        } else if (size > sizeTime) {//KB
            float sizeTemp = size / sizeTime;
            UniSdkUtils.d(TAG, fileSizeTip + sizeTemp + " KB");
        } else {//B
            UniSdkUtils.d(TAG, fileSizeTip + size + " bit");
        }
    }

    @Override
    public void onSuccess(MediaInfoEntity result) {
        entity = result;

    }

    @Override
    protected void onDone() {
        super.onDone();
        // The listener always receives a non-null entity; on failure it is blank apart from
        // selectedIndex, which is copied so the caller can place the result.
        if (entity == null) {
            UniSdkUtils.w(TAG, "ScaleImageLoadTask failed");
            entity = new MediaInfoEntity();
        }
        entity.selectedIndex = localEntity.selectedIndex;

        if (listenerRef.get() != null) listenerRef.get().onCallback(entity, taskTag);
    }

    @Override
    public void onFailure(Throwable t) {
        UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure");
        if (t != null) {
            UniSdkUtils.e(TAG, "ScaleImageLoadTask onFailure -> " + t.getMessage());
        }
        // The shared stream may still be open if the exception came before a close.
        if (input != null) {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCancel() {

    }
}
