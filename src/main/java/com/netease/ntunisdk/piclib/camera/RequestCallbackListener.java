package com.netease.ntunisdk.piclib.camera;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

//管理请求回调监听器的注册与通知
public class RequestCallbackListener {

    private static final List<OnRequestCallback> list = new LinkedList<>();

    /**
     * Listeners run while the lock is held, so one that registers or unregisters from another
     * thread waits; one doing so from within the callback on the same thread changes only the
     * list, not the copy that the loop walks.
     */
    public static void notifyAllListener(JSONObject extraDataJson){
        synchronized (list){
            for (OnRequestCallback onCallBack : new LinkedList<>(list)){
                onCallBack.extendFunc(extraDataJson);
            }
        }
    }

    public static void register(OnRequestCallback onCallBack){
        synchronized (list){
            // Duplicates are allowed and would be notified twice; remove drops only one entry.
            list.add(onCallBack);
        }
    }

    public static void unregister(OnRequestCallback onRequestCallBack){
        synchronized (list){
            list.remove(onRequestCallBack);
        }
    }

    public interface OnRequestCallback{
        void extendFunc(JSONObject jsonObject);
    }
}
