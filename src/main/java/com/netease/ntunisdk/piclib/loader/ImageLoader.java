/*
 * Shows media thumbnails in TagImageView instances, using a custom tag of uri plus size type to
 * skip repeat requests and to drop results that arrive after a view has been rebound. Resource ids
 * and non-video media go through Glide with memory caching off and full disk caching. For videos,
 * LoadBitmapTask extracts a frame on TaskExecutor, scales it to the show size and stores it in
 * BitmapCache under the same tag. taskMap links each view to its pending video task so a rebind
 * can cancel or reprioritise it, and the task's onDone clears the entry; every method touching
 * taskMap is synchronized on the loader.
 */
package com.netease.ntunisdk.piclib.loader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.R;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.thread.PriorityTask;
import com.netease.ntunisdk.piclib.thread.TaskExecutor;
import com.netease.ntunisdk.piclib.utils.BitmapCache;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ThreadUtils;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ImageLoader {

    private final String TAG = "Image4ShowLoader";

    /**
     * Shared by both uri-based Glide paths; resource-id loads use Glide defaults. A failed load
     * shows the load-failed drawable.
     */
    RequestOptions options = new RequestOptions()
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .error(R.drawable.png_us_picedit_load_failed);

    public enum SizeType {
        MICRO, HALF_SCREEN, FULL_SCREEN,
        REAL_HALF_SCREEN, REAL_FULL_SCREEN, REAL_DOUBLE_SCREEN
    }

    /**
     * Weak keys let an entry, with its task, drop out once its view is no longer referenced
     * elsewhere.
     */
    private WeakHashMap<ImageView, LoadBitmapTask> taskMap = new WeakHashMap<>();

    private static ImageLoader loader;

    /**
     * Created only from API 28, to request RGB_565 frames at two bytes per pixel. It is used only
     * on the API 30+ extraction path.
     */
    private MediaMetadataRetriever.BitmapParams bitmapParams;

    public ImageLoader() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            bitmapParams = new MediaMetadataRetriever.BitmapParams();
            bitmapParams.setPreferredConfig(Bitmap.Config.RGB_565);
        }
    }

    /**
     * Lazily creates one shared instance; the inner check stops two threads that both saw null
     * from each building one.
     */
    public static ImageLoader getLoader() {
        if (loader == null) {
            synchronized (ImageLoader.class) {
                if (loader == null) {
                    loader = new ImageLoader();
                }
            }
        }
        return loader;
    }

    private synchronized void addTask(ImageView imageView, LoadBitmapTask task) {
        taskMap.put(imageView, task);
    }

    private synchronized LoadBitmapTask getTask(ImageView imageView) {
        return taskMap.get(imageView);
    }

    public synchronized LoadBitmapTask removeTask(ImageView imageView) {
        return taskMap.remove(imageView);
    }

    /**
     * 按媒体类型加载图片：资源及图片通过 Glide 加载，视频则取帧缩放后显示并缓存。
     */
    public void loadBitmap(TagImageView imageView,
                           MediaInfoEntity entity,
                           SizeType sizeType,
                           boolean animatedGif) {
        // For example, the same uri at MICRO and FULL_SCREEN gives two tags, so each size is
        // loaded and cached separately.
        String tag = entity.uri + sizeType.toString();
        // The view already shows, or is loading, exactly this request.
        if (tag.equals(imageView.getCustomTag())) {
            return;
        }

        imageView.setCustomTag(tag);
        // A non-zero resource id takes priority over uri and media type.
        if (entity.resId != 0){
            Glide.with(imageView.getContext())
                    .load(entity.resId)
                    .listener(new TagRequestListener<Drawable>(tag, imageView))
                    .into(imageView);
        }else if (entity.mediaType != ConstLegacy.MediaType.VIDEO) {
            // A GIF plays only when animatedGif is requested; otherwise it is decoded as a still
            // bitmap.
            if (animatedGif && entity.mediaType == ConstLegacy.MediaType.GIF){
                Glide.with(imageView.getContext()).asGif()
                        .load(entity.uri)
                        .listener(new TagRequestListener<GifDrawable>(tag, imageView))
                        .apply(options)
                        .into(imageView);
            }else {
                Glide.with(imageView.getContext()).asBitmap()
                        .load(entity.uri)
                        .listener(new TagRequestListener<Bitmap>(tag, imageView))
                        .apply(options)
                        .into(imageView);
            }
        } else {
            // On a cache hit, show the bitmap and cancel any still-pending task for this view,
            // since its result is no longer needed.
            Bitmap bitmap = BitmapCache.getBitmapCache(imageView.getContext()).get(tag);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                LoadBitmapTask loadTask = removeTask(imageView);
                if (loadTask != null) {
                    loadTask.cancel();
                }
                return;
            } else {
                // Clears the previous item's picture so a reused view does not show stale content
                // while the frame loads.
                imageView.setImageBitmap(null);
            }

            // 若视图列表中已经添加了同一uri生成的Task，说明之前相同的uri请求已在队列中
            // 此时无需重复添加任务
            boolean addTask = true;
            LoadBitmapTask oldTask = getTask(imageView);
            if (oldTask != null) {
                // A task for the same tag is kept and its priority refreshed with the current
                // time, rather than queuing a duplicate. A task for another tag is dropped from
                // the map and cancelled.
                if (imageView.getCustomTag().equals(oldTask.tag)) {
                    oldTask.priority = System.currentTimeMillis();
                    addTask = false;
                } else {
                    removeTask(imageView);
                    oldTask.cancel();
                }
            }

            if (addTask) {
                // The show size comes from the size type; the task later adjusts it against the
                // video's own dimensions.
                int[] wh = OtherUtils.getShowSize(imageView.getContext(), sizeType);
                LoadBitmapTask newTask = new LoadBitmapTask(imageView, entity.uri, wh[0], wh[1], entity, tag);
                addTask(imageView, newTask);
                TaskExecutor.execute(newTask);
            }
        }
    }

    /**
     * Extracts one video frame off the calling thread and writes the decoded width, height and
     * rotation back into the shared entity. It holds the view weakly so a pending task does not
     * keep a discarded view alive.
     */
    public class LoadBitmapTask extends PriorityTask<Bitmap> {

        ThreadUtils.ScreenRelative screenRelative = new ThreadUtils.ScreenRelative();
        ThreadUtils.BitmapRelative bitmapRelative = new ThreadUtils.BitmapRelative();
        WeakReference<TagImageView> ivRef;
        Uri uri;
        int showSizeWidth;
        int showSizeHeight;
        String tag;
        MediaInfoEntity entity;
        MediaMetadataRetriever retriever;

        public LoadBitmapTask(TagImageView imageView, Uri uri, int showSizeWidth, int showSizeHeight, MediaInfoEntity entity, String tag) {
            ivRef = new WeakReference<>(imageView);
            this.uri = uri;
            this.showSizeWidth = showSizeWidth;
            this.showSizeHeight = showSizeHeight;
            this.tag = tag;
            this.entity = entity;
        }

        @Override
        public Bitmap doInBackground() throws Throwable {
            // Bails out before opening the media if the view is gone or has been rebound to
            // another request.
            if (ivRef.get() == null || !ivRef.get().getCustomTag().equals(tag)) {
                return null;
            }
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(ivRef.get().getContext(), uri);

            String encodedH = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String encodedW = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String sVideoOrientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // 获取解码的宽高
            entity.width = Integer.parseInt(encodedW);
            entity.height = Integer.parseInt(encodedH);
            entity.orientation = Integer.parseInt(sVideoOrientation);

            // The requested show size is recomputed from the video's size and rotation, and the
            // returned pair replaces it for scaling.
            int[] wh = screenRelative.getRealShowWH(
                    this.showSizeWidth, this.showSizeHeight,
                    entity.width, entity.height, entity.orientation);
            int showSizeWidth = wh[0];
            int showSizeHeight = wh[1];
            Bitmap bitmap;
            // From API 30 the frame is scaled during decoding with the RGB_565 params, and API
            // 27–29 scales without them. Older versions decode the full frame and scale it
            // afterwards. A time of -1 with OPTION_CLOSEST_SYNC leaves the choice of frame to the
            // retriever.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    && bitmapParams != null){
                bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, showSizeWidth, showSizeHeight, bitmapParams);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1){
                bitmap = retriever.getScaledFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, showSizeWidth, showSizeHeight);
            }else {
                Bitmap oldBitmap = retriever.getFrameAtTime();
                bitmap = bitmapRelative.createScaleBitmap(oldBitmap, showSizeWidth, showSizeHeight);
            }
            retriever.release();
            return bitmap;
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // Only a view still bound to this tag gets the bitmap, and only then is it cached; a
            // late result for a rebound view is discarded.
            if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                ivRef.get().setImageBitmap(bitmap);
                BitmapCache.getBitmapCache(ivRef.get().getContext()).addBitmap(tag, bitmap);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            try {
                if (e != null) {
                    UniSdkUtils.e("Image4ShowLoader", "throwable: " + e.getMessage());
                }
                // Shows the load-failed drawable and passes the failed tag to resetCustomTag,
                // again only while the view is still bound to it.
                if (ivRef.get() != null && tag.equals(ivRef.get().getCustomTag())) {
                    ivRef.get().setImageResource(R.drawable.png_us_picedit_load_failed);
                    ivRef.get().resetCustomTag(tag);
                }
            } catch (Exception ex){
                UniSdkUtils.e("Image4ShowLoader", "onFailure -> e: " + ex.getMessage());
            }
        }

        @Override
        protected void onDone() {
            super.onDone();
            try {
                if (ivRef.get() != null) {
                    removeTask(ivRef.get());
                }
                if (retriever != null){
                    retriever.release();
                }
            } catch (Exception e){
                UniSdkUtils.e("Image4ShowLoader", "onDone e: "+e.getMessage());
            }
        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Hooks Glide requests so that a failed load passes its tag to resetCustomTag on the view.
     */
    static class TagRequestListener<T> implements RequestListener<T> {

        String tag;
        TagImageView imageView;

        public TagRequestListener(String tag, TagImageView imageView) {
            this.tag = tag;
            this.imageView = imageView;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<T> target, boolean isFirstResource) {
            imageView.resetCustomTag(tag);
            return false;
        }

        @Override
        public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {
            // Returning false from both callbacks lets Glide go on to set the resource, or the
            // error drawable, on the target itself.
            return false;
        }
    }
}
