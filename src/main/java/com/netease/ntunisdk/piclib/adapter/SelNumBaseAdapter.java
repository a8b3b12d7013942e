/*
 * Base for grid adapters whose cells show the order in which an item was selected. SelectedHolder
 * sends each change as an EntityInfoWithAdapter to notifyAdapter. While refreshable is false,
 * those changes are queued in cache; otherwise notifyItem handles them at once. notifyItem drops
 * changes meant for another data set, repairs a stale position, lets the subclass notify
 * RecyclerView through updateItem, and then turns ADD into UPDATE. On bind, any selected entity
 * asks selectedHolder to refresh its index.
 */
package com.netease.ntunisdk.piclib.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;
import com.netease.ntunisdk.piclib.dataholder.MediaInfoEntity;
import com.netease.ntunisdk.piclib.dataholder.SelectedHolder;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

public abstract class SelNumBaseAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {


    private static final String TAG = "SelNumBaseAdapter";

    protected List<MediaInfoEntity> data;
    public SelectedHolder selectedHolder;
    /**
     * The context is held weakly, so get() can return null once the context has been collected.
     */
    public WeakReference<Context> contextRef;

    /**
     * Holds changes that arrived while refreshable was false; clearCache throws them away without
     * applying them.
     */
    public final List<EntityInfoWithAdapter> cache = new LinkedList<>();

    public boolean refreshable = true;

    public SelNumBaseAdapter(List<MediaInfoEntity> data, SelectedHolder selectedHolder, Context context) {
        this.data = data;
        this.selectedHolder = selectedHolder;
        contextRef = new WeakReference<>(context);
    }

    public interface OnItemTouchListener {
        void onItemClick(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position);

        void onItemSelected(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position);
    }

    public OnItemTouchListener onItemTouchListener;

    public void setOnItemTouchListener(OnItemTouchListener onItemTouchListener) {
        this.onItemTouchListener = onItemTouchListener;
    }

    public List<MediaInfoEntity> getData() {
        return data;
    }

    public void notifyAdapter(EntityInfoWithAdapter entityInfo) {
        UniSdkUtils.d(TAG, "notifyAdapter");
        if (refreshable) {
            notifyItem(entityInfo);
        } else {
            cache.add(entityInfo);
        }
    }


    public void clearCache() {
        cache.clear();
    }


    @Override
    public int getItemCount() {
        return data.size();
    }





    public abstract String getCurrentDataTag();

    public abstract void updateItem(EntityInfoWithAdapter entityInfo);

    public void notifyItem(EntityInfoWithAdapter entityInfo) {
        UniSdkUtils.d(TAG, "notifyItem");
        // A change tagged for a different data set is ignored. If the current tag is null, equals
        // returns false, so every change is ignored.
        if (!entityInfo.dataTag.equals(getCurrentDataTag())) {
            return;
        }
        // The stored position is kept only if it is in range and still holds this exact instance,
        // compared by reference. For example, a stored 5 in a list of 4 falls through to indexOf,
        // which returns -1 if the entity is gone.
        if (entityInfo.adapterPosition >= 0 && entityInfo.adapterPosition < data.size() && data.get(entityInfo.adapterPosition) == entityInfo.entity) {

        } else {
            entityInfo.adapterPosition = data.indexOf(entityInfo.entity);
        }



        updateItem(entityInfo);



        // The promotion happens after updateItem, so a second delivery of the same change updates
        // the item instead of inserting it again.
        if (entityInfo.state == SelectedHolder.SelectedEntityState.ADD) {
            entityInfo.state = SelectedHolder.SelectedEntityState.UPDATE;
        }
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        MediaInfoEntity entity = data.get(position);
        // A selectedIndex of zero or less counts as not selected, so only selected cells sync
        // their number during binding.
        if (entity.selectedIndex > 0) {
            selectedHolder.updateSelectedIndex(this, data.get(position), position, getCurrentDataTag());
        }
    }
}
