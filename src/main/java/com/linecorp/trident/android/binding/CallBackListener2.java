/*
 * Callback with two arguments, mostly a success flag plus an Error.
 */
package com.linecorp.trident.android.binding;

/*
* Callback<T1, T2>
* */
public interface CallBackListener2<T1, T2> {
    void onCallback(final T1 arg1, final T2 arg2);
}
