/*
 * Routes extension calls by method id to handler objects that are loaded by reflection from a
 * fixed list of class names in this package. It also forwards activity-result and resume events to
 * every handler it loaded. The single instance is built on the first getInstance call. Its
 * constructor instantiates each listed class, maps every id the class reports to it in
 * methodIdMap, and keeps the instance in instSet. Unknown-method errors are sent back only through
 * the SdkBase passed to init, so init must run first for those replies to reach the caller.
 */
package com.netease.ntunisdk.ngbillingassistant;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkBase;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

public class ExtendFuncManager {

    // 有新的扩展功能时，需要在此添加类名
    private static final String[] CLASSES_NAME = {"QueryPreferenceHostId", "OpenLimitedConsumptionDialog", "QueryLimitedProduct"};

    /**
     * Maps method id to handler. If two classes report the same id, the one later in CLASSES_NAME
     * wins, because put overwrites the earlier entry.
     */
    private final HashMap<String, ExtendFuncInterface> methodIdMap = new HashMap<>();

    /**
     * Holds the distinct handlers used for lifecycle events. A class whose getMethodIds returns
     * null ends up in neither collection.
     */
    private final HashSet<ExtendFuncInterface> instSet = new HashSet<>();

    private static ExtendFuncManager instance;

    private SdkBase sdkBase;
    public void init(SdkBase mSdkBase){
        sdkBase = mSdkBase;
    }

    /**
     * Creates the manager and loads all handlers on the first call; later calls return that same
     * object.
     */
    public static ExtendFuncManager getInstance(){
        if(instance == null){
            instance = new ExtendFuncManager();
        }
        return instance;
    }

    private ExtendFuncManager(){
        for(String className:CLASSES_NAME){
            String allName = "com.netease.ntunisdk.ngbillingassistant." + className;
            try{
                // newInstance needs an accessible no-argument constructor; any failure here lands
                // in the Throwable catch below.
                ExtendFuncInterface inst = (ExtendFuncInterface)getClass().getClassLoader().loadClass(allName).newInstance();
                if(inst.getMethodIds() != null){
                    for(String methodId : inst.getMethodIds()){
                        methodIdMap.put(methodId, inst);
                    }
                    instSet.add(inst);
                }
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    public interface ExtendFuncInterface{
        void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context context);
        void extendFunc(String methodId, JSONObject jsonObject, SdkBase sdk, Context context, Object ... params);
        void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context);
        String[] getMethodIds();
        void onResume(SdkBase sdk, Context context);
    }

    /**
     * An empty method is ignored. A known id is handed to its handler. For an unknown id, a reply
     * with NO_EXIST_METHOD is sent only if jsonObject has a non-empty "channel"; otherwise nothing
     * is returned to the caller.
     */
    public void extendFunc(String method, final JSONObject jsonObject, SdkBase sdk, Context context) {
        if(methodIdMap != null && !TextUtils.isEmpty(method)){
            if(methodIdMap.containsKey(method)){
                methodIdMap.get(method).extendFunc(method, jsonObject, sdk, context);
            }else if(!TextUtils.isEmpty(jsonObject.optString("channel"))){
                extendFunCallNotMethod(jsonObject);
            }
        }
    }

    /**
     * Unlike the four-argument overload, an unknown id returns here with no reply at all. A known
     * id reaches the handler's varargs overload with params passed through.
     */
    public void extendFunc(String method, final JSONObject jsonObject, SdkBase sdk, Context context, Object ... params) {
        if(methodIdMap != null && !TextUtils.isEmpty(method)){
            if(!methodIdMap.containsKey(method)){
                return;
            }

            if(methodIdMap.containsKey(method)){
                methodIdMap.get(method).extendFunc(method, jsonObject, sdk, context, params);
            }else if(!TextUtils.isEmpty(jsonObject.optString("channel"))){
                extendFunCallNotMethod(jsonObject);
            }
        }
    }

    /**
     * Every loaded handler receives the result, in HashSet iteration order rather than
     * CLASSES_NAME order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, SdkBase sdk, Context context){
        for (ExtendFuncInterface anInstSet : instSet) {
            anInstSet.onActivityResult(requestCode, resultCode, data, sdk, context);
        }
    }

    public void onResume(SdkBase sdk, Context context){
        for (ExtendFuncInterface anInstSet : instSet) {
            anInstSet.onResume(sdk, context);
        }
    }

    /**
     * Stamps jsonObject with NO_EXIST_METHOD and sends it. If that throws, it re-stamps the object
     * as UNKNOWN_ERROR and tries to send once more. Nothing is sent while sdkBase is still null.
     */
    private void extendFunCallNotMethod(JSONObject jsonObject){
        try{
            ExtendCode.formatResult(jsonObject,ExtendCode.NO_EXIST_METHOD);
            if (sdkBase!=null){
                sdkBase.extendFuncCall(jsonObject.toString());
            }
        }catch (Exception e){
            ExtendCode.formatResult(jsonObject,ExtendCode.UNKNOWN_ERROR);
            if (sdkBase!=null){
                sdkBase.extendFuncCall(jsonObject.toString());
            }
        }
    }
}
