/*
 * Callback with one argument, used for native-to-Java notifications.
 */
package com.linecorp.trident.android.binding;

/*
* Callback<T1>
* */
public interface CallBackListener1<T1> {
    void onCallback(final T1 arg);
}
