/*
 * Exchange type 5 for one BoostRequest: Alloc makes a record, and ExportData copies its two fields
 * into buffer[0] and buffer[1].
 */
package com.mediatek.magt;

/**
 * Type 5: one BoostRequest as {level, duration}.
 */
final class FloatArrayExchange extends TypeExchange {
    FloatArrayExchange() {
        super(5);
    }

    @Override
    public Object Alloc(int type, int num) {
        return new BoostRequest();
    }

    @Override
    public int ExportData(Object obj, int type, int[] buffer, int msg_id, int num) {
        BoostRequest request = (BoostRequest) obj;
        // A buffer under two ints returns -2 and stays untouched; success returns 1.
        if (buffer.length < 2) {
            return -2;
        }
        buffer[0] = request.level;
        buffer[1] = request.duration;
        return 1;
    }
}
