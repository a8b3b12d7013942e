/*
 * Per-type contract for allocating objects and moving their contents to or from int or long
 * buffers, keyed by a numeric type.
 */
package com.mediatek.magt;

public interface IDataExchange {
    Object Alloc(int type, int num);

    int ExportData(Object obj, int type, int[] buffer, int msg_id, int num);

    int ExportData64(Object obj, int type, long[] buffer, int msg_id, int num);

    int[] GetSupportTypes();

    int SetupObject(Object obj, int type, int[] buffer, int msg_id, int num);

    int SetupObject64(Object obj, int type, long[] buffer, int msg_id, int num);
}
