package com.linecorp.trident.android.binding;

/*
* Callback<T1, T2, T3, T4>
* */
public interface CallBackListener4<T1, T2, T3, T4> {
    /**
     * Four-argument callback interface used by native bindings.
     */
    void onCallback(final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4);
}
