/*
 * Backs a RecyclerView list of media buckets, each row showing the bucket name, its item count, a
 * micro thumbnail and a selected marker. The constructor marks the first bucket selected. A tap
 * moves the isSelected flag from the row at lastClickPosition to the tapped row, then passes the
 * position to BucketClickListener. The flags live on the MediaBucketEntity objects, so whoever
 * else holds the list sees them too.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.MediaBucketEntity;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.List;

public class BucketRecAdapter extends RecyclerView.Adapter<BucketRecAdapter.BucketViewHolder> {

    private Fragment fragment;
    private BucketClickListener clickListener;
    private List<MediaBucketEntity> data;
    /**
     * Starts at 0 to match the first bucket marked selected in the constructor, and must stay a
     * valid index into data.
     */
    private int lastClickPosition;
    private final String theLayout = "item_us_bucket";

    public BucketRecAdapter(Fragment fragment, List<MediaBucketEntity> data, BucketClickListener clickListener) {
        this.fragment = fragment;
        // The list must hold at least one bucket, since get(0) throws on an empty list.
        data.get(0).isSelected = true;
        this.data = data;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BucketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                ResUtil.getLayoutId(parent.getContext(), theLayout),
                parent,
                false
        );
        BucketViewHolder viewHolder = new BucketViewHolder(view);
        view.setOnClickListener(v -> {
            // Taps that arrive while the row has no adapter position (NO_POSITION) are ignored.
            if (clickListener != null && viewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                // Tapping the bucket that is already selected skips the flag change but still
                // reaches the listener. Both the old and the new row are notified so their markers
                // redraw.
                if (lastClickPosition != viewHolder.getAdapterPosition()) {
                    data.get(lastClickPosition).isSelected = false;
                    notifyItemChanged(lastClickPosition);
                    lastClickPosition = viewHolder.getAdapterPosition();
                    data.get(lastClickPosition).isSelected = true;
                    notifyItemChanged(lastClickPosition);
                }
                clickListener.onClick(viewHolder.getAdapterPosition());
            }
        });
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BucketViewHolder holder, int position) {
        MediaBucketEntity entity = data.get(position);
        holder.tvBucketName.setText(entity.bucketName);
        holder.tvBucketSize.setText(String.valueOf(entity.getSize()));
        // The marker and background are set to INVISIBLE rather than GONE, so the row keeps the
        // same layout whether selected or not.
        if (entity.isSelected) {
            holder.ivSelected.setVisibility(View.VISIBLE);
            holder.vBg.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelected.setVisibility(View.INVISIBLE);
            holder.vBg.setVisibility(View.INVISIBLE);
        }
        // The bucket's offset picks which of its media items serves as the cover, so it must be a
        // valid index into mediaList.
        MediaInfoEntity cover = entity.mediaList.get(entity.offset);
        ImageLoader.getLoader().loadBitmap(holder.ivShow, cover, ImageLoader.SizeType.MICRO, false);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Views are looked up by name through ResUtil.getIdId, so the ids in the item_us_bucket layout
     * must match these strings.
     */
    public static class BucketViewHolder extends RecyclerView.ViewHolder {

        TagImageView ivShow;
        TextView tvBucketName;
        TextView tvBucketSize;
        ImageView ivSelected;
        View vBg;

        public BucketViewHolder(@NonNull View itemView) {
            super(itemView);
            ivShow = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_bucket"));
            tvBucketName = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_bucket_name"));
            tvBucketSize = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "tv_us_pic_lib_bucket_count"));
            ivSelected = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_bucket_sel"));
            vBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_pic_lib_bucket_bg"));
        }
    }

    public interface BucketClickListener {
        void onClick(int position);
    }

}
