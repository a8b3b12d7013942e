package com.mediatek.magt;

/**
 * Base of the per-type exchangers of MAGTDataExchange. A type's records go to and from native int
 * (or long) buffers as a fixed number of values each. An exchanger handles only what its type is
 * used for; anything else answers null or -1.
 */
abstract class TypeExchange implements IDataExchange {
    private final int[] types;

    TypeExchange(int type) {
        // One type per exchanger. GetSupportTypes returns this same array.
        types = new int[] { type };
    }

    /** How many of num records fit both the array and a buffer of room values, width values each. */
    static int count(int num, int length, int room, int width) {
        // For example, num 5, length 4, room 10 and width 3 give min(5, 4, 3) = 3.
        return Math.min(num, Math.min(length, room / width));
    }

    @Override
    public Object Alloc(int type, int num) {
        // These defaults mark the operation as unsupported for the type.
        return null;
    }

    @Override
    public int ExportData(Object obj, int type, int[] buffer, int msg_id, int num) {
        return -1;
    }

    @Override
    public int ExportData64(Object obj, int type, long[] buffer, int msg_id, int num) {
        return -1;
    }

    @Override
    public int[] GetSupportTypes() {
        return types;
    }

    @Override
    public int SetupObject(Object obj, int type, int[] buffer, int msg_id, int num) {
        return -1;
    }

    @Override
    public int SetupObject64(Object obj, int type, long[] buffer, int msg_id, int num) {
        return -1;
    }
}
