package com.mediatek.magt;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs while the service syncs its debugging mode: polls the service on a timer for the index
 * types asked for so far, so that those queries answer from the last poll.
 */
final class LoadScheduler {
    final Timer timer = new Timer();
    boolean running;
    /** The last poll of each index type asked for. */
    final HashMap<Integer, ArrayList<SystemIndex64>> indexCache = new HashMap<>();
    final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            poll();
        }
    };
    private final IMagtService service;
    /**
     * Every poll overwrites this, so the cached lists hold copies rather than the buffer's
     * objects.
     */
    private final SystemIndex64[] buffer = new SystemIndex64[100];

    LoadScheduler(IMagtService service) {
        this.service = service;
    }

    private void poll() {
        // The map lock is held for the whole poll. Queries never see a half-filled list, and
        // cached() cannot add a type during the iteration.
        synchronized (indexCache) {
            for (Map.Entry<Integer, ArrayList<SystemIndex64>> entry : indexCache.entrySet()) {
                try {
                    int count = service.querySystemIndices64(entry.getKey(), 0, buffer, buffer.length);
                    ArrayList<SystemIndex64> list = entry.getValue();
                    // The clear comes after the query, so a failed query keeps that type's last
                    // poll.
                    list.clear();
                    // The loop is also bounded by the buffer, in case the service reports more
                    // entries than it was asked for.
                    for (int i = 0; i < count && i < buffer.length; i++) {
                        SystemIndex64 copy = new SystemIndex64();
                        copy.indexId = buffer[i].indexId;
                        copy.value0 = buffer[i].value0;
                        copy.value1 = buffer[i].value1;
                        list.add(copy);
                    }
                } catch (RemoteException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /** The last poll of the type, or nothing on the first ask, which adds the type to the poll. */
    private ArrayList<SystemIndex64> cached(int indexType) {
        ArrayList<SystemIndex64> list = indexCache.get(indexType);
        if (list == null) {
            list = new ArrayList<>();
            indexCache.put(indexType, list);
        }
        return list;
    }

    int querySystemIndices(int indexType, SystemIndex[] result) {
        synchronized (indexCache) {
            ArrayList<SystemIndex64> list = cached(indexType);
            // The list is empty until the first poll after the type was first asked for. The
            // result entries must already be allocated.
            int count = Math.min(list.size(), result.length);
            for (int i = 0; i < count; i++) {
                result[i].indexId = list.get(i).indexId;
                // Narrowing keeps only the low 32 bits of each value.
                result[i].value0 = (int) list.get(i).value0;
                result[i].value1 = (int) list.get(i).value1;
            }
            return count;
        }
    }

    int querySystemIndices64(int indexType, SystemIndex64[] result) {
        synchronized (indexCache) {
            ArrayList<SystemIndex64> list = cached(indexType);
            int count = Math.min(list.size(), result.length);
            for (int i = 0; i < count; i++) {
                result[i].indexId = list.get(i).indexId;
                result[i].value0 = list.get(i).value0;
                result[i].value1 = list.get(i).value1;
            }
            return count;
        }
    }

    /** Asks the service, between polls. */
    int getPerfReport(PerfReport report, SystemIndex load0, SystemIndex load1, SystemIndex load2,
            SystemIndex load3, SystemIndex load4) throws RemoteException {
        // This runs under the cache lock, so it never overlaps a poll.
        synchronized (indexCache) {
            return service.getPerfReport(report, load0, load1, load2, load3, load4);
        }
    }
}
