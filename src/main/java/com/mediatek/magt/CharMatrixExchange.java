/*
 * Exchange type 8 between int buffers and ThreadLoad arrays. Alloc makes num records, and
 * SetupObject fills them four ints at a time, returning how many it set.
 */
package com.mediatek.magt;

/**
 * Type 8: ThreadLoad[] set up from {tid, tidGroup, priority, preemptTime} each; missing records are
 * made.
 */
final class CharMatrixExchange extends TypeExchange {
    CharMatrixExchange() {
        super(8);
    }

    @Override
    public Object Alloc(int type, int num) {
        ThreadLoad[] loads = new ThreadLoad[num];
        for (int i = 0; i < num; i++) {
            loads[i] = new ThreadLoad();
        }
        return loads;
    }

    @Override
    public int SetupObject(Object obj, int type, int[] buffer, int msg_id, int num) {
        ThreadLoad[] loads = (ThreadLoad[]) obj;
        // The stride is 4, so record i reads buffer[4i] through buffer[4i+3]; for example, record
        // 2 uses indexes 8 to 11.
        int count = count(num, loads.length, buffer.length, 4);
        for (int i = 0, j = 0; i < count; i++, j += 4) {
            if (loads[i] == null) {
                loads[i] = new ThreadLoad();
            }
            loads[i].tid = buffer[j];
            loads[i].tidGroup = buffer[j + 1];
            loads[i].priority = buffer[j + 2];
            loads[i].preemptTime = buffer[j + 3];
        }
        return count;
    }
}
