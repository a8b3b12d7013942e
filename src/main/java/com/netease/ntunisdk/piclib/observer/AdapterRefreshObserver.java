/*
 * Keeps a selection adapter from refreshing items while its fragment is hidden, then replays the
 * queued items once it is shown again.
 */
package com.netease.ntunisdk.piclib.observer;

import com.netease.ntunisdk.piclib.adapter.SelNumBaseAdapter;
import com.netease.ntunisdk.piclib.dataholder.EntityInfoWithAdapter;

public class AdapterRefreshObserver implements OnFragmentHiddenChangedObserver {

    private final SelNumBaseAdapter<?> adapter;

    public AdapterRefreshObserver(SelNumBaseAdapter<?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // While hidden, refreshable stays false, so the adapter is expected to queue item changes
        // in cache instead of refreshing them.
        adapter.refreshable = !hidden;
        if (adapter.refreshable) {
            for (EntityInfoWithAdapter info : adapter.cache) {
                adapter.notifyItem(info);
            }
            // The cache is cleared only after every queued item has been replayed.
            adapter.clearCache();
        }
    }
}
