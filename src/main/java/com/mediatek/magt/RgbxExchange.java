/*
 * Alloc gives the native side num empty records to fill, and ExportData64 flattens records three
 * longs apiece, writing only as many as num, the array and the buffer all allow.
 */
package com.mediatek.magt;

/**
 * Type 11: SystemIndex64[] as {indexId, value0, value1} longs each; a missing record reads as zeros.
 */
final class RgbxExchange extends TypeExchange {
    RgbxExchange() {
        super(11);
    }

    @Override
    public Object Alloc(int type, int num) {
        SystemIndex64[] indexes = new SystemIndex64[num];
        for (int i = 0; i < num; i++) {
            indexes[i] = new SystemIndex64();
        }
        return indexes;
    }

    @Override
    public int ExportData64(Object obj, int type, long[] buffer, int msg_id, int num) {
        SystemIndex64[] indexes = (SystemIndex64[]) obj;
        // Example: num 10, 4 records and a 10-long buffer give min(10, min(4, 10 / 3 = 3)) = 3
        // records.
        int count = count(num, indexes.length, buffer.length, 3);
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            // A null slot is exported from a temporary object, so the array itself stays
            // unchanged.
            SystemIndex64 index = indexes[i] != null ? indexes[i] : new SystemIndex64();
            buffer[j] = index.indexId;
            buffer[j + 1] = index.value0;
            buffer[j + 2] = index.value1;
        }
        return count;
    }
}
