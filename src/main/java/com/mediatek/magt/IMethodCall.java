/*
 * Dispatch interface invoking int, object or void methods by numeric dispatch id.
 */
package com.mediatek.magt;

interface IMethodCall {
    int CallIntMethod(int dispId, int[] args, long[] dispatchPtr);

    int CallObjectMethod(int dispId, int[] dataId, Object[] dataObjs);

    void CallVoidMethod(int dispId, int[] args);
}
