/*
 * Tracks candidate media and, for each one, the adapters bound to it, so that a refresh can tell
 * every bound adapter to redraw that item. addEntity records the entity once in candidateList and
 * keeps at most one binding per adapter in map. refresh walks candidateList in insertion order and
 * calls refreshEntity, which notifies each binding whose adapter reference still resolves.
 */
package com.netease.ntunisdk.piclib.dataholder;

import androidx.collection.ArrayMap;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 数据持有者，候选数据。通过指定数据来决定adapter是否刷新（index是否更新）
 */
public class CandidateHolder {

    private static final String TAG = "CandidateHolder";

    /**
     * 数据缓存引用
     */
    List<MediaInfoEntity> candidateList = new LinkedList<>();

    /**
     * Keys are compared with equals and hashCode, which MediaInfoEntity does not override, so a
     * copy made with its copy constructor is a different key from its source.
     */
    ArrayMap<MediaInfoEntity, LinkedList<EntityInfoWithAdapter>> map = new ArrayMap<>();

    /**
     * Always returns true, so refreshEntity never stops at this check.
     */
    public boolean needRefresh(MediaInfoEntity mediaInfoEntity) {
        return true;
    }

    public void refreshEntity(MediaInfoEntity entity) {
        if (!needRefresh(entity)) {
            return;
        }
        LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(entity);
        if (entityInfoWithAdapters == null || entityInfoWithAdapters.size() <= 0) {
            return;
        }
        for (EntityInfoWithAdapter e : entityInfoWithAdapters) {
            if (e.adapterRef.get() != null) {
                e.adapterRef.get().notifyAdapter(e);
            }
        }
    }

    public void refresh() {
        for (MediaInfoEntity entity : candidateList) {
            refreshEntity(entity);
        }
    }

    public void addEntity(MediaInfoEntity entity, SelNumBaseAdapter<?> adapter,
                          int position, String dataTag) {
        UniSdkUtils.d(TAG, "addEntity");
        if (!candidateList.contains(entity)) {
            candidateList.add(entity);
        }
        LinkedList<EntityInfoWithAdapter> entityInfoWithAdapters = map.get(entity);
        boolean bAdd = true;
        if (entityInfoWithAdapters != null) {
            for (EntityInfoWithAdapter adapterCheck : entityInfoWithAdapters) {
                // Matching uses adapter identity only: a second call with the same adapter but a
                // new position or dataTag keeps the first binding unchanged.
                if (adapter == adapterCheck.adapterRef.get()) {
                    bAdd = false;
                    break;
                }
            }
        } else {
            entityInfoWithAdapters = new LinkedList<>();
            map.put(entity, entityInfoWithAdapters);
        }
        if (bAdd) {
            entityInfoWithAdapters.add(new EntityInfoWithAdapter(entity, adapter, position, dataTag,
                    SelectedHolder.SelectedEntityState.UPDATE));
        }
    }
}
