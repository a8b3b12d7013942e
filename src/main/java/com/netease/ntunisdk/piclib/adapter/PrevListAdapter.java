/*
 * Backs the preview list of media, built on SelNumBaseAdapter, which supplies data,
 * onItemTouchListener and the base row binding. A thumbnail tap, or an appended entry, calls
 * updateItem(MediaInfoEntity), which leaves only that entity highlighted through its
 * previewListSelected flag. Changes reported as EntityInfoWithAdapter go to
 * updateItem(EntityInfoWithAdapter), which removes or appends rows and tells an OnAddedListener
 * after each append. Thumbnails show an entity's edited version when one exists.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;
import com.netease.ntunisdk.piclib.loader.ImageLoader;
import com.netease.ntunisdk.piclib.utils.ResUtil;
import com.netease.ntunisdk.piclib.view.TagImageView;

import java.util.LinkedList;
import java.util.List;

public class PrevListAdapter extends SelNumBaseAdapter<PrevListAdapter.ListViewHolder> {

    private Fragment fragment;
    private OnAddedListener onAddedListener;
    private final String theLayout = "item_us_preview_list_show";

    public PrevListAdapter(Fragment fragment, List<MediaInfoEntity> data, SelectedHolder selectedHolder, Context context) {
        super(data, selectedHolder, context);
        this.fragment = fragment;
    }

    /**
     * Entities are compared by identity, not equals. For rows A (highlighted), B and C,
     * updateItem(C) clears A and sets C, then notifies positions 0 and 2. If the entity is not in
     * the list, every highlight is cleared.
     */
    public void updateItem(MediaInfoEntity entity) {

        if (getItemCount() == 0)
            return;

        List<Integer> needToUpdate = new LinkedList<>();
        for (int i = 0; i < getItemCount(); i++) {
            MediaInfoEntity infoEntity = data.get(i);
            if (infoEntity != entity && infoEntity.previewListSelected) {
                infoEntity.previewListSelected = false;
                needToUpdate.add(i);
            } else if (infoEntity == entity) {
                entity.previewListSelected = true;
                needToUpdate.add(i);
            }
        }

        // Only rows whose flag was cleared, plus the target row, are redrawn.
        for (Integer integer : needToUpdate) {
            notifyItemChanged(integer);
        }
    }

    @Override
    public String getCurrentDataTag() {
        return "com.netease.ntunisdk.piclib.adapter.PrevListAdapter.pre_list_tag";
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                ResUtil.getLayoutId(parent.getContext(), theLayout),
                parent,
                false
        );
        ListViewHolder listViewHolder = new ListViewHolder(view);
        // Clicks are bound to the thumbnail view, not to the whole row.
        listViewHolder.ivShow.setOnClickListener(v -> {
            // getAdapterPosition can return NO_POSITION (-1) during a layout change; the tap is
            // then ignored.
            int position = listViewHolder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            // The highlight is updated before onItemTouchListener is called, so the listener sees
            // the tapped entity already marked.
            updateItem(data.get(position));
            if (onItemTouchListener != null)
                onItemTouchListener.onItemClick(data.get(position), this, position);
        });
        return listViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // The base class binds its part of the row first; this method then adds the highlight and
        // the thumbnail.
        super.onBindViewHolder(holder, position);
        MediaInfoEntity entity = data.get(position);
        if (entity.previewListSelected) {
            holder.vBg.setVisibility(View.VISIBLE);
        } else {
            holder.vBg.setVisibility(View.INVISIBLE);
        }
        // An edited copy, when present, is shown in place of the original.
        if (entity.editedEntity != null) {
            ImageLoader.getLoader().loadBitmap(holder.ivShow, entity.editedEntity, ImageLoader.SizeType.MICRO, false);
        } else {
            ImageLoader.getLoader().loadBitmap(holder.ivShow, entity, ImageLoader.SizeType.MICRO, false);
        }
    }

    public void setOnAddedListener(OnAddedListener onAddedListener) {
        this.onAddedListener = onAddedListener;
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {

        TagImageView ivShow;
        View vBg;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            ivShow = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "iv_us_pic_lib_preview_list_show"));
            vBg = itemView.findViewById(ResUtil.getIdId(itemView.getContext(), "v_us_pic_lib_preview_list_bg"));
        }
    }

    /**
     * REMOVE acts only on a known position (adapterPosition >= 0). ADD appends to the end, so the
     * new row's index after data.add is getItemCount() - 1; it then highlights the new entry and
     * calls onAddedListener. Any other state changes nothing here.
     */
    @Override
    public void updateItem(EntityInfoWithAdapter entityInfoWithAdapter) {
        if (entityInfoWithAdapter.state == SelectedHolder.SelectedEntityState.REMOVE && entityInfoWithAdapter.adapterPosition >= 0) {
            data.remove(entityInfoWithAdapter.adapterPosition);
            notifyItemRemoved(entityInfoWithAdapter.adapterPosition);
        } else if (entityInfoWithAdapter.state == SelectedHolder.SelectedEntityState.ADD) {
            data.add(entityInfoWithAdapter.entity);
            notifyItemInserted(getItemCount() - 1);
            updateItem(entityInfoWithAdapter.entity);
            if (onAddedListener != null)
                onAddedListener.onAdded();
        }
    }

    public interface OnAddedListener {
        void onAdded();
    }

}
