/*
 * Forwards this fragment's hidden-state changes to every registered observer in the order they
 * were added. onDestroy reports the fragment as hidden before teardown.
 */
package com.netease.ntunisdk.piclib.fragment;

import androidx.fragment.app.Fragment;

import com.netease.ntunisdk.piclib.observer.OnFragmentHiddenChangedObserver;

import java.util.LinkedList;
import java.util.List;

public class HiddenStateChangedFragment extends Fragment {

    private final List<OnFragmentHiddenChangedObserver> listeners = new LinkedList<>();

    /**
     * No duplicate check is made, so an observer added twice is notified twice.
     */
    public void addObserver(OnFragmentHiddenChangedObserver observer) {
        listeners.add(observer);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        stateChanged(hidden);
    }

    @Override
    public void onDestroy() {
        // A destroyed fragment is reported as hidden, so observers handle both cases the same way.
        stateChanged(true);

        super.onDestroy();
    }

    private void stateChanged(boolean isHidden) {
        for (OnFragmentHiddenChangedObserver listener : listeners) {
            listener.onHiddenChanged(isHidden);
        }
    }
}
