/*
 * Acts as a singleton front for the child-protection service. init and setHost store configuration
 * in the shared SDKContext rather than in this object. The query, PIN, revoke and age methods
 * build a task bound to the activity and call execute(), and their results reach the caller's
 * Callback. The URL methods build a web request and return its URL directly. Two static helpers
 * turn status codes into login and parent-verification decisions.
 */
package com.netease.ntunisdk.oversea.cpt;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.ntunisdk.oversea.cpt.base.BaseResponse;
import com.netease.ntunisdk.oversea.cpt.base.Callback;
import com.netease.ntunisdk.oversea.cpt.base.Logger;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.AgeVerifyTask;
import com.netease.ntunisdk.oversea.cpt.tasks.ParentVerifyWebRequest;
import com.netease.ntunisdk.oversea.cpt.tasks.PayLimitRequest;
import com.netease.ntunisdk.oversea.cpt.tasks.PinTask;
import com.netease.ntunisdk.oversea.cpt.tasks.PinWebRequest;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryResponse;
import com.netease.ntunisdk.oversea.cpt.tasks.QueryTask;
import com.netease.ntunisdk.oversea.cpt.tasks.RevokeAuthTask;
import com.netease.ntunisdk.oversea.cpt.tracker.Monitor;

public class ChildProtection {

    /**
     * Created on the first getInstance call; later calls return the same object.
     */
    private static ChildProtection sInstance;

    public static ChildProtection getInstance() {
        if (sInstance == null) {
            synchronized (ChildProtection.class) {
                if (sInstance == null) {
                    sInstance = new ChildProtection();
                }
            }
        }
        return sInstance;
    }

    private ChildProtection() {
    }

    /**
     * Delegates to the Monitor singleton; this object keeps no reference to the callback.
     */
    public void setCallback(Monitor.Callback callback) {
        Monitor.getInstance().addTraceCallback(callback);
    }

    /**
     * Only writes the SDKContext fields; the values are not checked, so null or empty ids are
     * stored as given.
     */
    public void init(String jfGameId, String appChannel, String loginChannel) {
        SDKContext.getInstance().setAppChannel(appChannel);
        SDKContext.getInstance().setJfGameId(jfGameId);
        SDKContext.getInstance().setLoginChannel(loginChannel);
    }

    public void query(Activity activity, String sdkUid, String sign, boolean isFromLogin, Callback<QueryResponse> callback) {
        QueryTask task = new QueryTask(activity, sdkUid, sign, isFromLogin, callback);
        task.execute();
    }

    public void resetPin(Activity activity, String sdkUid, String sign, Callback<BaseResponse> callback) {
        PinTask task = new PinTask(activity, sdkUid, sign, callback);
        // reset() and verify(pin, code) configure the same PinTask type before execute(); only
        // verify carries the pin and code.
        task.reset().execute();
    }

    public void verifyPin(Activity activity, String sdkUid, String sign, String pin, String code, Callback<BaseResponse> callback) {
        PinTask task = new PinTask(activity, sdkUid, sign, callback);
        task.verify(pin, code).execute();
    }

    public void revokeAuth(Activity activity, String sdkUid, String sign, Callback<BaseResponse> callback) {
        final RevokeAuthTask task = new RevokeAuthTask(activity, sdkUid, sign, callback);
        task.execute();
    }

    public String getPinViewUrl(Activity activity, String sdkUid, String sign) {
        // Unlike the task methods, the URL methods return their result synchronously instead of
        // through a callback.
        return new PinWebRequest(sdkUid, sign).toUrl(activity);
    }

    public String getParentVerifyViewUrl(Activity activity, String sdkUid, String sign) {
        return new ParentVerifyWebRequest(sdkUid, sign).toUrl(activity);
    }

    public void adultVerify(Activity activity, String sdkUid, String sign, int age, Callback<AgeVerifyResponse> callback) {
        new AgeVerifyTask(activity, sdkUid, sign, age, callback).execute();
    }

    public String setPayLimit(Activity activity, String sdkUid, String sign) {
        // Stores nothing locally; it only returns the URL built by PayLimitRequest for the caller
        // to open.
        return new PayLimitRequest(sdkUid, sign).toUrl(activity);
    }

    public void setHost(String url) {
        // A null or empty url is ignored, which leaves the previous host in place.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Const.DEFAULT_HOST is changed as well, so code that reads it later sees the same url
        // that SDKContext holds.
        Const.DEFAULT_HOST = url;
        SDKContext.getInstance().setHost(url);
        Logger.d("current Url:" + url);
    }

    // statuses 101 and 300 block login
    public static boolean canLogin(int status) {
        return status != 101
                && status != 300;
    }

    // statuses 102, 104 and 105 count as a finished parent verification
    public static boolean hasFinishParentVerify(int status) {
        return status == 102
                || status == 104
                || status == 105;
    }

}
