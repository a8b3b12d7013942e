/*
 * Callback for a fragment being shown or hidden.
 */
package com.netease.ntunisdk.piclib.observer;

public interface OnFragmentHiddenChangedObserver {
    void onHiddenChanged(boolean hidden);
}
