/*
 * Exchange type 1 for a single SystemIndex: Alloc returns one record, and ExportData writes it
 * into the first three buffer slots.
 */
package com.mediatek.magt;

/**
 * Type 1: one SystemIndex as {indexId, value0, value1}.
 */
final class CharArrayExchange extends TypeExchange {
    CharArrayExchange() {
        super(1);
    }

    @Override
    public Object Alloc(int type, int num) {
        return new SystemIndex();
    }

    @Override
    public int ExportData(Object obj, int type, int[] buffer, int msg_id, int num) {
        SystemIndex index = (SystemIndex) obj;
        // A buffer shorter than three ints returns -2 and writes nothing; success returns 1, the
        // number of records written.
        if (buffer.length < 3) {
            return -2;
        }
        buffer[0] = index.indexId;
        buffer[1] = index.value0;
        buffer[2] = index.value1;
        return 1;
    }
}
