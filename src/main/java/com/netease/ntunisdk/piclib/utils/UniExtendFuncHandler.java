/*
 * Keeps a static broadcast list: code registers an IExtendFuncListener, and notifyAllListener
 * hands the same JSONObject to each listener in registration order, holding the list lock.
 */
package com.netease.ntunisdk.piclib.utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class UniExtendFuncHandler {
    public interface IExtendFuncListener {
        void extendFunc(JSONObject jsonObject);
    }

    private static final List<IExtendFuncListener> list = new LinkedList<>();

    public static void notifyAllListener(JSONObject jsonObject) {
        synchronized (list) {
            // Iterating a copy lets a listener register or unregister during its callback; the
            // change applies from the next notification.
            for (IExtendFuncListener listener : new LinkedList<>(list)) {
                listener.extendFunc(jsonObject);
            }
        }
    }

    public static void register(IExtendFuncListener listener) {
        synchronized (list) {
            list.add(listener);
        }
    }
    public static void unregister(IExtendFuncListener listener) {
        synchronized (list) {
            list.remove(listener);
        }
    }
}
