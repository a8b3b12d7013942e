package com.linecorp.trident.android.binding;

/*
* Callback<T1, T2, T3, T4, T5>
* */
public interface CallBackListener5<T1, T2, T3, T4, T5> {
    /**
     * Five-argument callback interface used by native bindings.
     */
    void onCallback(final T1 arg1, final T2 arg2, final T3 arg3, final T4 arg4, final T5 arg5);
}
