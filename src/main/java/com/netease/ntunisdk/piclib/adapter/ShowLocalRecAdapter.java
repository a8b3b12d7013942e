/*
 * Shows one media bucket as a grid of fixed-height thumbnails that users can tap and select.
 * resetData replaces the list with the bucket's media, optionally after a synthetic camera cell,
 * and records the bucket tag that the base class uses to filter selection changes. Inflated cell
 * views are kept so setShowHeight can resize cells that already exist. The item tap and the
 * selection-badge tap both block videos that are too long or too large with a toast, and otherwise
 * pass the entity and position to onItemTouchListener. Binding draws the selection number, a GIF
 * label or the video duration, and the unavailable overlay, then loads a MICRO thumbnail.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ShowLocalRecAdapter extends SelNumBaseAdapter<ShowLocalRecAdapter.BaseViewHolder> {
    private static final String TAG = "ShowLocalRecAdapter";

    /**
     * The pixel height every cell is forced to, both at inflation and in setShowHeight.
     */
    protected int showHeight;

    /**
     * Order numbers are written on cells only when this is above 1; at 1 or less, only the badge's
     * selected state changes.
     */
    private int maxSize;

    private Fragment fragment;

    /**
     * Every item view ever inflated, so a height change reaches cells that are off screen or
     * recycled.
     */
    private List<View> holderView = new LinkedList<>();

    private boolean hasCamera = false;

    /**
     * When true, the selection badge is hidden on every media cell.
     */
    private boolean singleJumpClip = false;

    /**
     * Stays null until the first resetData call, and until then notifyItem in the base class
     * ignores every selection change.
     */
    private String currentDataTag;

    private int videoMarkResId;

    private String videoMaxSelectDurationTips;

    private String videoMaxSelectSizeTips;

    public ShowLocalRecAdapter(Fragment fragment, int showHeight, boolean hasCamera, int maxSize, SelectedHolder selectedHolder, Context context, boolean singleJumpClip, String videoMaxSelectDurationTips, String videoMaxSelectSizeTips) {
        super(new ArrayList<>(), selectedHolder, context);
        this.fragment = fragment;
        this.hasCamera = hasCamera;
        this.showHeight = showHeight;
        this.maxSize = maxSize;
        this.singleJumpClip = singleJumpClip;
        videoMarkResId = ResUtil.getDrawableId(fragment.getContext(), "png_us_picedit_video_mark");

        this.videoMaxSelectDurationTips = videoMaxSelectDurationTips;
        this.videoMaxSelectSizeTips = videoMaxSelectSizeTips;



    }

    /**
     * Appends without notifying RecyclerView. Only this method is synchronized, so the caller must
     * post the notification itself.
     */
    public synchronized void addAllData(List<MediaInfoEntity> data) {
        this.data.addAll(data);
    }


    public void resetData(MediaBucketEntity mediaBucketEntity) {
        // A null bucket or a null media list leaves the current data and tag unchanged.
        if (mediaBucketEntity == null || mediaBucketEntity.mediaList == null) {
            return;
        }
        data.clear();

        if (hasCamera) {
            MediaInfoEntity mediaInfoEntity = new MediaInfoEntity();
            // A nonzero resId is what marks a cell as the camera cell, and the timestamp gives
            // each reset's camera entry its own uri.
            mediaInfoEntity.resId = ResUtil.getDrawableId(fragment.getContext(), "png_us_picedit_camera");
            mediaInfoEntity.uri = Uri.parse("camera_" + System.currentTimeMillis());
            data.add(0, mediaInfoEntity);
        }


        data.addAll(mediaBucketEntity.mediaList);
        currentDataTag = mediaBucketEntity.tag;
        notifyDataSetChanged();
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(ResUtil.getLayoutId(parent.getContext(), theLayout), parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The height set here replaces whatever the inflated layout asked for.
        layoutParams.height = showHeight;
        itemView.setLayoutParams(layoutParams);
        holderView.add(itemView);

        BaseViewHolder baseViewHolder = new BaseViewHolder(itemView);
        baseViewHolder.vItemClick.setOnClickListener(v -> {
                    try {
                        int position = baseViewHolder.getAdapterPosition();
                        // At NO_POSITION this is get(-1), which throws; the catch below only logs
                        // the error, so the tap does nothing.
                        MediaInfoEntity entity = data.get(position);


                        // Items flagged over the limit show the matching tip and never reach the
                        // listener.
                        if (entity.overDuration) {

                            Toast.makeText(contextRef.get(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (entity.overSize) {

                            Toast.makeText(contextRef.get(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                            return;
                        }


                        if (onItemTouchListener != null) {
                            onItemTouchListener.onItemClick(entity, this, position);
                        }


                    } catch (Exception e) {
                        UniSdkUtils.e(TAG, "onCreateViewHolder -> e: " + e);
                    }

                }
        );

        // Unlike the item click, this handler has no try/catch. A stale -1 position here is
        // ignored.
        baseViewHolder.flSelectedClick.setOnClickListener(v -> {
            int position = baseViewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            MediaInfoEntity entity = data.get(position);

            if (entity.overDuration) {

                Toast.makeText(contextRef.get(), videoMaxSelectDurationTips, Toast.LENGTH_SHORT).show();
                return;
            }

            if (entity.overSize) {

                Toast.makeText(contextRef.get(), videoMaxSelectSizeTips, Toast.LENGTH_SHORT).show();
                return;
            }

            if (onItemTouchListener != null) {
                onItemTouchListener.onItemSelected(entity, this, position);
            }
        });

        return baseViewHolder;
    }

    /**
     * Does nothing when the height is unchanged; otherwise it resizes every stored cell view at
     * once.
     */
    public void setShowHeight(int showHeight) {
        if (this.showHeight == showHeight) {
            return;
        }
        this.showHeight = showHeight;
        for (View view : holderView) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = this.showHeight;
            view.setLayoutParams(layoutParams);
        }
    }


    private final String theLayout = "item_us_show";

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // The base call refreshes the selection index in selectedHolder before this cell is drawn
        // from the entity.
        super.onBindViewHolder(holder, position);

        MediaInfoEntity entity = data.get(position);
        // Type icon, label and overlay are hidden first because a recycled holder may still show
        // the previous item's state.
        holder.ivMediaType.setVisibility(View.INVISIBLE);
        holder.tvMediaTypeInfo.setVisibility(View.INVISIBLE);
        holder.unavailableItem.setVisibility(View.INVISIBLE);
        // The camera cell shows neither the selection badge nor a type icon.
        if (entity.resId != 0) {
            holder.flSelectedClick.setVisibility(View.GONE);
            holder.ivMediaType.setVisibility(View.GONE);
        } else {

            if (singleJumpClip) {
                holder.flSelectedClick.setVisibility(View.GONE);
            } else {
                holder.flSelectedClick.setVisibility(View.VISIBLE);
            }

            if (entity.selectedIndex != 0) {
                holder.vSelectedBg.setVisibility(View.VISIBLE);
                holder.tvSelectedIndex.setSelected(true);
                if (maxSize > 1) {
                    holder.tvSelectedIndex.setText(String.valueOf(entity.selectedIndex));
                }
            } else {
                holder.vSelectedBg.setVisibility(View.INVISIBLE);
                holder.tvSelectedIndex.setSelected(false);
                if (maxSize > 1) {
                    holder.tvSelectedIndex.setText("");
                }
            }

            // Only GIF and VIDEO get labels; other media types keep the hidden state set above.
            switch (entity.mediaType) {
                case GIF:
                    holder.tvMediaTypeInfo.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setText("GIF");
                    holder.unavailableItem.setVisibility(View.INVISIBLE);
                    break;
                case VIDEO:
                    holder.ivMediaType.setImageResource(videoMarkResId);
                    holder.ivMediaType.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setVisibility(View.VISIBLE);
                    holder.tvMediaTypeInfo.setText(format(entity.duration));

                    // Flagged videos still bind normally but get the unavailable overlay, which
                    // matches the tap handlers that refuse to select them.
                    if (entity.overSize || entity.overDuration) {
                        holder.unavailableItem.setVisibility(View.VISIBLE);
                    } else {
                        holder.unavailableItem.setVisibility(View.INVISIBLE);
                    }

                    break;
            }
        }



        if (entity.editedEntity != null)
        {
            ImageLoader.getLoader().loadBitmap(holder.ivShowImage, entity.editedEntity, ImageLoader.SizeType.MICRO, false);
        }
        else
        {
            ImageLoader.getLoader().loadBitmap(holder.ivShowImage, entity, ImageLoader.SizeType.MICRO, false);
        }
    }

    @Override
    public String getCurrentDataTag() {
        return currentDataTag;
    }

    @Override
    public void updateItem(EntityInfoWithAdapter entityInfo) {
        // UPDATE and REMOVE rebind one cell, and only when the position was found. ADD inserts at
        // the first media slot, so with a camera cell the new item appears at index 1, right after
        // the camera.
        if (entityInfo.state == SelectedHolder.SelectedEntityState.UPDATE || entityInfo.state == SelectedHolder.SelectedEntityState.REMOVE) {

            if (entityInfo.adapterPosition >= 0) {
                notifyItemChanged(entityInfo.adapterPosition);
            }

        } else if (entityInfo.state == SelectedHolder.SelectedEntityState.ADD) {
            notifyItemInserted(hasCamera ? 1 : 0);
        }
    }

    /**
     * Converts milliseconds to whole seconds, rounding down, and shows any clip under a second as
     * one second. For example, 500 ms gives 0, which is raised to 1 and shown as "00:01", and
     * 65000 ms gives 65, shown as "01:05".
     */
    private String format(long duration) {
        long tempDuration = duration / 1000;
        if (tempDuration == 0) {
            tempDuration += 1;
        }
        return DateUtils.formatElapsedTime(tempDuration);
    }

    /**
     * Each view is found by a resource name resolved through ResUtil; flSelectedClick and
     * vItemClick carry the two tap handlers set in onCreateViewHolder.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        TagImageView ivShowImage;
        TextView tvSelectedIndex;
        ImageView ivMediaType;
        FrameLayout flSelectedClick;
        View vSelectedBg;
        TextView tvMediaTypeInfo;
        View vItemClick;
        View unavailableItem;
        public BaseViewHolder(View itemView) {
            super(itemView);
            ivShowImage = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_show_image"));
            tvSelectedIndex = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_media_selected_index"));
            ivMediaType = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_media_type"));
            flSelectedClick = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "fl_us_pic_lib_media_selected_click"));
            vSelectedBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_media_sel_state"));
            tvMediaTypeInfo = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_media_type_info"));
            vItemClick = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_click"));
            unavailableItem = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_media_unavailable_item"));
        }
    }
}
