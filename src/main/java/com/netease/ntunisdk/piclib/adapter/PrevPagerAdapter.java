/*
 * Backs a full-screen preview pager that shows one image or video per page, with a play button
 * over video pages. The first tap on play creates one MediaPlayerLoader that every page then
 * shares. Each play tap sizes the page's SurfaceView to fit the screen and hands the loader the
 * entity and surface. When the surface is destroyed or playback stops, reshow restores that page's
 * preview image and play button. Taps on the cover or the image call the item listener and keep
 * its boolean result in imageBgWhite. Created holders are tracked so configurationChanged can
 * reset them, and destroy, stop and reset pass straight to the loader when it exists.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.constant.ConstLegacy;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.loader.MediaPlayerLoader;
import com.netease.ntunisdk.piclib.utils.OtherUtils;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.utils.ScreenAdaptation;
import com.netease.ntunisdk.piclib.view.PreviewImageView;

import java.util.LinkedList;
import java.util.List;

public class PrevPagerAdapter extends RecyclerView.Adapter<PrevPagerAdapter.PagerViewHolder> {

    private static final String TAG = "PrevPagerAdapter";
    /**
     * Gives the context for the player and metadata probe and the resources for screen metrics;
     * destroyMediaPlayer sets it to null.
     */
    private Fragment fragment;
    private List<MediaInfoEntity> data;

    /**
     * Stays null until the first play tap on a video page, so every method that uses it checks for
     * null first.
     */
    private MediaPlayerLoader mediaPlayerLoader;

    private boolean imageBgWhite = true;

    /**
     * Filled only in onCreateViewHolder and never trimmed here, so it holds every holder this
     * adapter has inflated, including ones now off screen.
     */
    private final List<PagerViewHolder> holders = new LinkedList<>();

    private OnItemClickListener onItemClickListener;

    public PrevPagerAdapter(Fragment fragment, List<MediaInfoEntity> data) {
        this.fragment = fragment;
        this.data = data;
    }

    @SuppressWarnings("unused")
    public List<MediaInfoEntity> getData() {
        return data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Re-fits the surface only while a video is playing, then puts each tracked preview image back
     * to FIT_CENTER for the new screen shape.
     */
    public void configurationChanged() {


        if (mediaPlayerLoader != null)
        {
            if (mediaPlayerLoader.isPlaying())
            {
                mediaPlayerLoader.adjustWh();
            }
        }

        for (PagerViewHolder holder : holders) {
            holder.pivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

    }

    @Override
    public PagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), theLayout), parent, false);
        PagerViewHolder pagerViewHolder = new PagerViewHolder(view);

        // Recording the holder here is what lets configurationChanged reach pages that are not
        // bound at the moment.
        holders.add(pagerViewHolder);


        // Built for each holder and captured by the play handler, so player callbacks restore the
        // page that started playback and not whichever page is bound now.
        MediaPlayerLoader.OnMediaStateChangedListener onMediaStateChangedListener = new MediaPlayerLoader.OnMediaStateChangedListener() {
            @Override
            public void onSurfaceDestroyed() {
                reshow(pagerViewHolder);
            }

            @Override
            public void onMediaStop() {
                reshow(pagerViewHolder);
            }

        };

        // Whatever boolean the listener returns is stored as the new imageBgWhite value.
        pagerViewHolder.flVideoCover.setOnClickListener(v -> imageBgWhite = onItemClickListener.onClick());

        pagerViewHolder.ivVideoPlay.setOnClickListener(v -> {
            // The position is NO_POSITION while the holder is being removed or before a pending
            // data change is laid out, so the tap is dropped instead of reading a wrong index.
            if (pagerViewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            MediaInfoEntity entity = data.get(pagerViewHolder.getAdapterPosition());
            if (entity.mediaType != ConstLegacy.MediaType.VIDEO) {
                return;
            }

            // A tap on the page whose uri is already loaded does nothing, so playback is not
            // restarted.
            if (mediaPlayerLoader != null)
            {
                if (mediaPlayerLoader.isCurrentMedia(entity.uri))
                {
                    return;
                }
            }

            // The preview is hidden with INVISIBLE rather than GONE, so it keeps its layout space;
            // reshow makes it visible again.
            pagerViewHolder.pivPreview.setVisibility(View.INVISIBLE);
            pagerViewHolder.ivVideoPlay.setVisibility(View.GONE);

            if (mediaPlayerLoader == null)
            {
                mediaPlayerLoader = new MediaPlayerLoader(fragment.getContext());
            }


            // Index 0 is used as the screen width and index 1 as the height, both here and in the
            // fallback below.
            int[] size = ScreenAdaptation.getDisplayMetrics(fragment.getResources());

            // Probes the file only when a dimension is still zero; the values are written back
            // onto the entity, so later taps on the same item skip the probe.
            if (entity.width == 0 || entity.height == 0)
            {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try
                {

                    retriever.setDataSource(fragment.getContext(), entity.uri);
                    String width =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height =  retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                    // If a key is missing, extractMetadata returns null and parseInt throws, so
                    // the catch replaces all three fields with the screen size and rotation 0.
                    entity.width = Integer.parseInt(width);
                    entity.height = Integer.parseInt(height);
                    entity.orientation = Integer.parseInt(orientation);

                } catch (Exception e) {
                    if (UniSdkUtils.isDebug) {
                        e.printStackTrace();
                    }
                    UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e.getMessage());
                    entity.width = size[0];
                    entity.height = size[1];
                    entity.orientation = 0;
                } finally {
                    // The retriever is released whether the probe worked or not. From API 29 it is
                    // also AutoCloseable, so close is called too, and failures here are only
                    // logged.
                    try {
                        retriever.release();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            retriever.close();
                        }
                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e.getMessage());
                    }
                }

                UniSdkUtils.d(TAG, "orientation: " + entity.orientation + " width " + entity.width + " height " + entity.height);


            }

            UniSdkUtils.d(TAG, "showSize: " + size[0] + " ; " + size[1]);
            // Turns the screen size and the video's size and rotation into the on-screen size the
            // surface gets.
            int[] realShowWH = OtherUtils.getRealShowWH(size[0], size[1], entity.width, entity.height, entity.orientation);

            int videoShowWidth = realShowWH[0];
            int videoShowHeight = realShowWH[1];

            UniSdkUtils.d(TAG, "videoShowWidth: " + videoShowWidth + " videoShowHeight " + videoShowHeight);

            // Gives the SurfaceView an exact pixel size so the video keeps its own proportions
            // rather than stretching to fill the page.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoShowWidth, videoShowHeight);
            pagerViewHolder.sfVideoPlayer.setLayoutParams(params);

            mediaPlayerLoader.setDataSourceAndSurfaceView(entity, pagerViewHolder.sfVideoPlayer, onMediaStateChangedListener);



        });

        // A single tap on the image has the same effect as a tap on the video cover.
        pagerViewHolder.pivPreview.setOnSingleTapUpListener(() -> imageBgWhite = onItemClickListener.onClick());


        return pagerViewHolder;
    }

    /**
     * Field initialisers run before the constructor body, so this name is already set by the time
     * any holder is inflated.
     */
    private final String theLayout = "item_us_preview_pager_show";


    @Override
    public void onBindViewHolder(PagerViewHolder holder, int position) {

        // The play cover shows only on video pages; every other media type hides it.
        MediaInfoEntity entity = data.get(position);
        if (entity.mediaType == ConstLegacy.MediaType.VIDEO) {
            holder.flVideoCover.setVisibility(View.VISIBLE);
        } else {
            holder.flVideoCover.setVisibility(View.GONE);
        }

        // A recycled holder may still have the preview hidden from earlier playback, so it is made
        // visible again on every bind.
        holder.pivPreview.setVisibility(View.VISIBLE);
        holder.pivPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // When an edited version exists, it is shown instead of the original.
        if (entity.editedEntity != null)
        {
            ImageLoader.getLoader().loadBitmap(holder.pivPreview, entity.editedEntity, ImageLoader.SizeType.FULL_SCREEN, true);
        }
        else
        {
            ImageLoader.getLoader().loadBitmap(holder.pivPreview, entity, ImageLoader.SizeType.FULL_SCREEN, true);
        }


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Each view is changed only if it is not already in the wanted state; any exception is
     * swallowed and printed only in debug builds.
     */
    private void reshow(PagerViewHolder holder) {
        try {
            if (holder.pivPreview.getVisibility() != View.VISIBLE) {
                holder.pivPreview.setVisibility(View.VISIBLE);
            }

            if (holder.ivVideoPlay.getVisibility() != View.VISIBLE) {
                holder.ivVideoPlay.setVisibility(View.VISIBLE);
            }

            if (holder.sfVideoPlayer.getVisibility() != View.GONE) {
                holder.sfVideoPlayer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets fragment to null before destroying the loader. The loader reference itself is kept, so
     * the stop and reset calls still reach it afterwards.
     */
    public void destroyMediaPlayer() {
        fragment = null;
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.destroy();
        }
    }

    public void stopMediaPlayer() {
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.stop();
        }
    }

    public void resetPlayer() {
        if (mediaPlayerLoader != null) {
            mediaPlayerLoader.reset();
        }
    }



    /**
     * Each view is found by a resource name resolved at runtime through ResUtil, not through
     * generated R ids.
     */
    public static class PagerViewHolder extends RecyclerView.ViewHolder {
        PreviewImageView pivPreview;
        SurfaceView sfVideoPlayer;
        FrameLayout flVideoCover;
        ImageView ivVideoPlay;
        RelativeLayout rlPagerBg;
        public PagerViewHolder(View itemView) {
            super(itemView);
            pivPreview = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "piv_us_pic_lib_preview_pager_show"));
            sfVideoPlayer = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "sv_us_pic_lib_preview_pager_player"));
            flVideoCover = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "fl_us_pic_lib_preview_video_cover"));
            ivVideoPlay = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_preview_video_play"));
            rlPagerBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "rl_us_pic_lib_preview_pager_bg"));
        }
    }

    /**
     * The returned value becomes imageBgWhite after each tap on the cover or the image.
     */
    public interface OnItemClickListener {
        boolean onClick();
    }
}
