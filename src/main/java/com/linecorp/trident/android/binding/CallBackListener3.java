/*
 * Callback with three arguments, such as a flag, a string and a third value.
 */
package com.linecorp.trident.android.binding;

/*
* Callback<T1, T2, T3>
* */
public interface CallBackListener3<T1, T2, T3> {
    void onCallback(final T1 arg1, final T2 arg2, final T3 arg3);
}
