/*
 * Exchange type 6: Alloc makes num SystemIndex records, and ExportData writes them three ints
 * each, returning how many it wrote.
 */
package com.mediatek.magt;

/**
 * Type 6: SystemIndex[] as {indexId, value0, value1} each; a missing record reads as zeros.
 */
final class DoubleArrayExchange extends TypeExchange {
    DoubleArrayExchange() {
        super(6);
    }

    @Override
    public Object Alloc(int type, int num) {
        SystemIndex[] indexes = new SystemIndex[num];
        for (int i = 0; i < num; i++) {
            indexes[i] = new SystemIndex();
        }
        return indexes;
    }

    @Override
    public int ExportData(Object obj, int type, int[] buffer, int msg_id, int num) {
        SystemIndex[] indexes = (SystemIndex[]) obj;
        // The stride is 3, so record i fills buffer[3i] through buffer[3i+2]; for example, record
        // 1 fills indexes 3 to 5.
        int count = count(num, indexes.length, buffer.length, 3);
        for (int i = 0, j = 0; i < count; i++, j += 3) {
            SystemIndex index = indexes[i] != null ? indexes[i] : new SystemIndex();
            buffer[j] = index.indexId;
            buffer[j + 1] = index.value0;
            buffer[j + 2] = index.value1;
        }
        return count;
    }
}
