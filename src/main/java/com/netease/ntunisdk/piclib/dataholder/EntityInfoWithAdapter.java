package com.netease.ntunisdk.piclib.dataholder;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;

import java.lang.ref.WeakReference;

/**
 * One place where a selected entity is shown: the adapter (held weakly), its position there, the
 * data set tag of that adapter and the pending change.
 */
public class EntityInfoWithAdapter {
    public MediaInfoEntity entity;
    /**
     * Held weakly so a closed page's adapter can be collected; get() may return null, so check it
     * before notifying.
     */
    public WeakReference<SelNumBaseAdapter<?>> adapterRef;
    /**
     * Stored once at creation; it is not updated when the adapter's data changes.
     */
    public int adapterPosition;
    public String dataTag;
    public SelectedHolder.SelectedEntityState state;

    public EntityInfoWithAdapter(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int adapterPosition,
                                 String dataTag, SelectedHolder.SelectedEntityState state) {
        this.entity = entity;
        this.adapterRef = new WeakReference<>(adapter);
        this.adapterPosition = adapterPosition;
        this.dataTag = dataTag;
        this.state = state;
    }
}
