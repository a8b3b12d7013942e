/*
 * Keeps the ordered list of selected media, gives each entry a 1-based selection number, and tells
 * every adapter bound to an entity to redraw it when that number changes; as a LiveData it posts
 * selectedList after each add or remove. selectedList holds the order, map holds each entity's
 * adapter bindings, and removedList queues entities whose numbers must be cleared. An entity
 * counts as selected only while it has an entry in map.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.utils.ResUtil;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * 数据持有者，已经选择的数据。通过指定数据来决定adapter是否刷新（index是否更新）
 * 数据改变，会通知外部刷新view
 */
public class SelectedHolder extends LiveData<LinkedList<MediaInfoEntity>> {

    private final static String TAG = "SelectedHolder";

    /**
     * 数据缓存引用
     */
    public final LinkedList<MediaInfoEntity> removedList = new LinkedList<>();
    /**
     * The order here is selection order, and refreshIndex numbers entries from 1 along it.
     */
    public final LinkedList<MediaInfoEntity> selectedList = new LinkedList<>();

    private final ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> map = new ArrayMap<>();

    /**
     * With the default of 0, or any value up to 1, addEntity's limit check never fires; a value of
     * exactly 1 makes each new selection replace the current one.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    private int maxSize;

    public enum SelectedEntityState {
        UPDATE, ADD, REMOVE,
    }

    public ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> getMap() {
        return map;
    }

    /**
     * Example: A, B and C are selected as 1, 2 and 3, and B is removed. The first loop sets B to
     * 0, drops its bindings, marks them REMOVE and notifies their adapters. The second loop keeps
     * A at 1 without a notification and moves C from 3 to 2, notifying C's adapters.
     */
    public void refreshIndex() {
        UniSdkUtils.d(TAG, "refreshIndex");
        if (removedList.size() > 0) {
            for (MediaInfoEntity e : removedList) {
                e.selectedIndex = 0;
                LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.remove(e);
                if (entityInfoWithAdapters != null) {
                    // 标记为移除并通知adapter刷新
                    for (EntityInfoWithAdapter entity : entityInfoWithAdapters) {
                        entity.state = SelectedEntityState.REMOVE;
                        if (entity.adapterRef.get() != null) {
                            entity.adapterRef.get().notifyAdapter(entity);
                        }
                    }
                }
            }
            removedList.clear();
        }
        int i = 0;
        Iterator<MediaInfoEntity> selectedIt = selectedList.iterator();
        while (selectedIt.hasNext()) {
            MediaInfoEntity e = selectedIt.next();
            // An entity with no bindings, such as one appended by addEntity(MediaInfoEntity), is
            // dropped from the selection here and reset to 0.
            LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(e);
            if (entityInfoWithAdapters != null) {
                i++;
                // An unchanged number sends no notification, and that entity's stale bindings are
                // not pruned on this pass.
                if (i == e.selectedIndex) {
                    continue;
                }
                e.selectedIndex = i;
                Iterator<EntityInfoWithAdapter> it = entityInfoWithAdapters.iterator();

                while (it.hasNext()) {
                    EntityInfoWithAdapter f = it.next();
                    if (f.adapterRef.get() != null) {
                        f.adapterRef.get().notifyAdapter(f);
                    } else {
                        it.remove();
                    }
                }
            } else {
                map.remove(e);
                e.selectedIndex = 0;
                selectedIt.remove();
            }
        }
    }

    /**
     * @param adapter  要更新的adapter
     * @param entity   要更新的entity
     * @param position 绑定adapter的位置，用于adapter刷新item
     * @param dataTag  标记，用于adapter判断
     */
    public void updateSelectedIndex(SelNumBaseAdapter<?> adapter, MediaInfoEntity entity,
                                    int position, String dataTag) {
        // A binding matches only when both the dataTag is equal and the adapter is the same
        // instance. Every match gets the new position; if nothing matches, a fresh UPDATE binding
        // is appended. selectedList is never touched.
        LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(entity);
        if (entityInfoWithAdapters != null) {
            boolean bAdd = true;
            for (EntityInfoWithAdapter e : entityInfoWithAdapters) {
                if (e.dataTag.equals(dataTag) && adapter == e.adapterRef.get()) {
                    // 更新位置
                    e.adapterPosition = position;
                    e.dataTag = dataTag;
                    bAdd = false;
                }
            }
            if (bAdd) {
                entityInfoWithAdapters.add(new EntityInfoWithAdapter(entity, adapter, position, dataTag,
                        SelectedEntityState.UPDATE));
            }
        } else {
            entityInfoWithAdapters = new LinkedList<>();
            entityInfoWithAdapters.add(new EntityInfoWithAdapter(entity, adapter, position, dataTag,
                    SelectedEntityState.UPDATE));
            map.put(entity, entityInfoWithAdapters);
        }
    }

    /**
     * @param dataTag  标记，用于找到对应的adapter
     */
    public void addEntity(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter,
                          int position, String dataTag, SelectedEntityState state) {
        UniSdkUtils.d(TAG, "addEntity");
        // Example: with maxSize 9 and 9 already selected, 10 > 9, so a toast shows the limit and
        // nothing is added.
        if (selectedList.size() + 1 > maxSize && maxSize > 1) {
            if (adapter.contextRef.get() != null) {
                Toast.makeText(adapter.contextRef.get(),
                        String.format(ResUtil.getString(adapter.contextRef.get(), "picedit_select_num_limit_tips"),
                                maxSize), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // Single-select: the current item is queued in removedList, so refreshIndex resets it to 0
        // and notifies its adapters before the new item is numbered 1.
        if (maxSize == 1 && selectedList.size() == 1) {
            removedList.addAll(selectedList);
            selectedList.clear();
        }

        // Unlike updateSelectedIndex, this appends a binding even when the same adapter and
        // dataTag are already bound.
        addAdapter(entity, adapter, position, dataTag, state, true);
        refreshIndex();
        // The same list instance is posted each time, so observers also see later changes made to
        // it; postValue delivers the value on the main thread.
        postValue(selectedList);
    }

    /**
     * Entities without an entry in map are ignored.
     */
    public void removeEntity(MediaInfoEntity entity) {
        LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(entity);
        if (entityInfoWithAdapters == null) {
            return;
        }
        selectedList.remove(entity);
        removedList.add(entity);
        refreshIndex();
        postValue(selectedList);
    }

    /**
     * With shouldAddToSelected false, this only binds an adapter and leaves selectedList alone.
     */
    public void addAdapter(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter, int position,
                           String dataTag, SelectedEntityState state, boolean shouldAddToSelected) {
        UniSdkUtils.d(TAG, "addAdapter");
        if (shouldAddToSelected && !selectedList.contains(entity)) {
            selectedList.add(entity);
        }
        LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(entity);
        if (entityInfoWithAdapters == null) {
            entityInfoWithAdapters = new LinkedList<>();
            map.put(entity, entityInfoWithAdapters);
        }
        entityInfoWithAdapters.add(new EntityInfoWithAdapter(entity, adapter, position, dataTag, state));
    }

    /**
     * Appends without a binding, a duplicate check or the size limit; the next refreshIndex
     * removes the entity again unless a binding is added first.
     */
    public void addEntity(MediaInfoEntity entity) {
        selectedList.add(entity);
    }
}
