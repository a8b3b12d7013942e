/*
 * Routes channel-ban checks and the move from channel login to the to_uni account flow through the
 * SdkMgr singleton, used as an SdkBase. Ban state comes from three integer properties plus
 * banList. getChannelMigrateConfig rebuilds banList from the CHANNEL_BAN_LIST property when its
 * extend request calls back. Requests are JSON objects with methodId and channel, sent either
 * through internalExtendFunc on the main instance or through extendFunc on the to_uni instance
 * taken from getAllSdkInstMap. The login helpers write IS_EASE_ACCOUNT and LOGIN_CHANNEL, which
 * isNetEaseAccount and getChannel later read. Almost every method catches exceptions, logs them
 * and falls back to false, a null listener result or doing nothing.
 */
package com.netease.ntunisdk.base.utils;

import android.text.TextUtils;

import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.function.ExtendResponse;
import com.netease.ntunisdk.base.model.JsonContext;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class ChannelMigrateUtil {

    private static final String TAG = "ChannelMigrateUtil";
    /**
     * Map key looked up in getAllSdkInstMap, and the channel field of every internalExtendFunc
     * request built here.
     */
    public static final String MPAY_ASSISTANT = "mpay_assistant";  // 渠道的名称

    /**
     * Map key of the instance that receives login, computeGreyHit and openManager requests through
     * its own extendFunc.
     */
    public static final String TO_UNI = "to_uni"; //渠道名称

    /**
     * The integer switches here count as on only when the property equals exactly 1; reads default
     * to -1.
     */
    public static final String CHANNEL_BAN_SWITCH_OPEN = "CHANNEL_BAN_SWITCH_OPEN";    //渠道封禁开关
    public static final String CHANNEL_IS_BAN = "CHANNEL_IS_BAN";   //该用户是否被封禁
    public static final String CHANNEL_BAN_LIST = "CHANNEL_BAN_LIST";   //封禁渠道列表
    /**
     * Last UNISDK_JF_GAS3_URL value seen by getChannelMigrateConfig, compared against the current
     * property on each call that passes the switch check.
     */
    private static String gas3Url = "";     //gas3 域名，变化时重新获取配置

    /**
     * Banned channel names, empty until a config callback fills it; turning the switch off does
     * not clear it.
     */
    public static CopyOnWriteArrayList<String> banList = new CopyOnWriteArrayList<>();

    /**
     * Both parts must hold: with the switch on, the user banned and banList [a, b], "a" gives true
     * and "c" gives false; with the switch off every name gives false even if banList still holds
     * entries from an earlier refresh.
     */
    public static boolean checkChannelInBan(String channelName) {
        return isBanByServer() && (banList != null && banList.contains(channelName));
    }

    //获取 SdkBase 实例
    private static SdkBase instance(){
        // The cast and call sit inside the callers' try blocks, so a null or non-SdkBase singleton
        // becomes their logged error and fallback result.
        return (SdkBase) SdkMgr.getInst();
    }

    //是否包含 mpay_assistant 渠道
    public static boolean hasMPayAssistantChannel(){
        // Presence is decided by the map key alone; a null map, or any exception, yields false.
        try{
            Map<String, SdkBase> sdkInstMap = instance().getAllSdkInstMap();
            if(null != sdkInstMap){
                return sdkInstMap.containsKey(MPAY_ASSISTANT);
            }
            return false;
        }catch (Exception e){
            UniSdkUtils.e(TAG, "hasMPayAssistantChannel error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 检测渠道封禁开关
     *
     * @param lisn 结果回调监听
     */
    public static void checkBanSwitch(final ChannelMigrateListener lisn){

        // The extend result goes to the listener unchanged on whatever thread the callback runs,
        // with no UI-thread hop as in getChannelMigrateConfig; on exception the listener gets null
        // synchronously.
        try{
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("methodId", "checkBanSwitch");
            jsonInfo.put("channel", ChannelMigrateUtil.MPAY_ASSISTANT);
            instance().
                    internalExtendFunc(new JsonContext(jsonInfo.toString(), new OnExtendFuncListener() {
                        @Override
                        public void onExtendFuncCall(String result) {
                            UniSdkUtils.d(TAG,"checkBanSwitch onExtendFuncCall: " + result);
                            if (null != lisn){
                                lisn.onChannelMigrateCall(result);
                            }
                        }
                    }));
        }catch (Exception e){
            UniSdkUtils.e(TAG, "checkBanSwitch error: " + e.getMessage());
            if (null != lisn){
                lisn.onChannelMigrateCall(null);
            }
        }
    }

    /**
     * 获取渠道封禁配置，并更新封禁渠道列表
     * @param isContinue 是否重新获取（刷新）
     * @param lisn 结果回调监听
     */
    public static void getChannelMigrateConfig(boolean isContinue, final ChannelMigrateListener lisn){
        // Three exits give the listener null on the UI thread: switch off, URL unchanged without
        // isContinue, or an exception. Only a completed request forwards its result.
        try{

            if(!isOpenBanSwitch()){
                UniSdkUtils.d(TAG, "getChannelMigrateConfig: not enable channel ban");
                if (lisn != null){
                    instance().sdkBaseRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lisn.onChannelMigrateCall(null);
                        }
                    });

                }
                return;
            }

            // Falls back to "" when the property is absent.
            String testGas3Url =  instance().getPropStr("UNISDK_JF_GAS3_URL","");
            boolean isGasUrlChanged = !TextUtils.equals(testGas3Url, gas3Url);
            // Stored before the request is sent, so the next call compares against this value
            // whatever the request's outcome.
            gas3Url = testGas3Url;

            //未要求重新获取且 gas3 域名未变化时，不更新
            if(!isGasUrlChanged && !isContinue){
                UniSdkUtils.d(TAG, "getChannelMigrateConfig: " +
                        "isGasUrlChanged and reacquire is false");
                if (lisn != null){
                    instance().sdkBaseRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lisn.onChannelMigrateCall(null);
                        }
                    });

                }
                return;
            }

            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("methodId", "getChannelMigrateConfig");
            jsonInfo.put("channel", ChannelMigrateUtil.MPAY_ASSISTANT);
            jsonInfo.put("reacquire", isContinue);  //是否重新获取（刷新）

            instance().
                    internalExtendFunc(new JsonContext(jsonInfo.toString(), new OnExtendFuncListener() {
                        @Override
                        public void onExtendFuncCall(final String result) {
                            UniSdkUtils.d(TAG,"getChannelMigrateConfig onExtendFuncCall: " + result);

                            try{
                                // banList is cleared and rebuilt from the current server list on
                                // every refresh. CopyOnWriteArrayList
                                // keeps readers in checkChannelInBan working while this callback
                                // appends from another thread.
                                String banStr = instance().getPropStr(CHANNEL_BAN_LIST);
                                banList.clear();
                                if(!TextUtils.isEmpty(banStr)){
                                    // String.split keeps inner empty entries, drops trailing ones
                                    // and does no trimming: "a,b,,c" yields a, b, "", c; "a,b,"
                                    // yields a, b; and " b" keeps its leading space, so it will
                                    // not match "b" in checkChannelInBan.
                                    String[] banArr = banStr.split(",");
                                    if(null != banArr){
                                        for (String item : banArr) {
                                            banList.add(item);
                                        }
                                    }
                                }
                            }catch (Exception e){
                                UniSdkUtils.e(TAG,"getChannelMigrateConfig onExtendFuncCall error: " + e.getMessage());
                            }
                            // Logged even when parsing failed, in which case the list may be empty
                            // or partly filled.
                            UniSdkUtils.d(TAG, "getChannelMigrateConfig banList: " + banList);

                            // The listener gets the raw extend result, not banList; callers read
                            // the list itself through checkChannelInBan.
                            if (lisn != null){
                                instance().sdkBaseRunOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        lisn.onChannelMigrateCall(result);
                                    }
                                });
                            }
                        }
                    }
                    ));
        }catch (Exception e){
            UniSdkUtils.e(TAG, "getChannelMigrateConfig error: " + e.getMessage());
            if (lisn != null){
                // Wrapped again because instance() may be what threw in the first place.
                try{
                    instance().sdkBaseRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lisn.onChannelMigrateCall(null);
                        }
                    });
                }catch (Exception ex){
                    UniSdkUtils.e(TAG,"getChannelMigrateConfig catch error: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * 客户端上报日志到 Server
     *
     * @param logOp    日志操作名，如：方法名
     * @param banChannel 封禁的渠道名
     */
    public static void banByServerClientLog(String logOp, String banChannel) {
        // Same report with no order attached.
        banByServerClientLog(logOp, banChannel, null);
    }
    /**
     * 客户端上报日志到 Server
     *
     * @param logOp    日志操作名，如：方法名
     * @param banChannel 封禁的渠道名
     * @param orderInfo  订单信息，可传 null
     */

    public static void banByServerClientLog(String logOp, String banChannel, OrderInfo orderInfo) {
        try {
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("methodId", "banByServerClientLog");
            jsonInfo.put("channel", ChannelMigrateUtil.MPAY_ASSISTANT);
            jsonInfo.put("func", logOp);
            jsonInfo.put("banChannel", banChannel);
            // One order is wrapped in a single-element array; with no order the array stays null
            // and JsonContext receives null.
            OrderInfo[] orderInfos = null;
            if (orderInfo != null) {
                orderInfos = new OrderInfo[] {orderInfo};
            }
            // The result is only logged; the caller gets no feedback.
            instance().internalExtendFunc(new JsonContext(jsonInfo.toString(), orderInfos, new OnExtendFuncListener() {
                @Override
                public void onExtendFuncCall(String result) {
                    UniSdkUtils.d(TAG, "banByServerClientLog onExtendFuncCall: " + result);
                }
            }, null));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "banByServerClientLog error: " + e.getMessage());
        }
    }

    /**
     * 处理被封禁的回调
     *
     * @param isApp  是否为初始化阶段调用
     */
    public static void handleBannedCallBack(final boolean isApp) {
        // isApp is sent under the key isInit. The response is only logged.
        try{
            JSONObject jsonInfo = new JSONObject();
            jsonInfo.put("methodId", "handleBannedCallBack");
            jsonInfo.put("channel", ChannelMigrateUtil.MPAY_ASSISTANT);
            jsonInfo.put("isInit", isApp);
            ((SdkBase) SdkMgr.getInst()).
                    internalExtendFunc(new JsonContext(jsonInfo.toString(), new OnExtendFuncListener() {
                        @Override
                        public void onExtendFuncCall(String result) {
                            UniSdkUtils.d(TAG, "handleBannedCallBack onExtendFuncCall: " + result);
                        }
                    }));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "handleBannedCallBack error: " + e.getMessage());
        }
    }


    /**
     * 用户被封禁时，以封禁结果回调 extendFuncCall
     *
     * @param jsonParams json参数
     * @param banChannel 渠道名称
     */
    public static void onBanExtendFuncCall(String jsonParams, String banChannel) {
        // jsonParams must parse as a JSON object, or the error is logged and no callback is made.
        // Existing respCode, respMsg and banChannel keys are overwritten before the object is
        // delivered through extendFuncCall on the main instance.
        try {
            JSONObject jsonObject = new JSONObject(jsonParams);
            jsonObject.put("respCode", ExtendResponse.ExtendCode.CHANNEL_BAN.getCode());
            jsonObject.put("respMsg", ExtendResponse.ExtendCode.CHANNEL_BAN.getDescribe());
            jsonObject.put("banChannel", banChannel);
            instance().extendFuncCall(jsonObject.toString());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onBanExtendFuncCall error: " + e.getMessage());
        }
    }

    // 渠道封禁开关是否开启
    public static boolean isOpenBanSwitch() {
        try{
            // A missing property reads as -1, so only an explicit 1 turns the switch on.
            return 1 == instance().getPropInt(CHANNEL_BAN_SWITCH_OPEN, -1);
        } catch (Exception e){
            UniSdkUtils.e(TAG, "isOpenBanSwitch error: " + e.getMessage());
            return false;
        }
    }

    // 该用户是否被服务端封禁
    public static boolean isBanByServer(){
       try{
           // Short-circuit order: channel presence, then the switch, then the per-user flag; any
           // false or exception returns false.
           return ChannelMigrateUtil.hasMPayAssistantChannel() && isOpenBanSwitch() && 1 == instance().getPropInt(CHANNEL_IS_BAN, -1);
       }catch (Exception e){
           UniSdkUtils.e(TAG, "isBanByServer error: " + e.getMessage());
           return false;
       }
    }


    /////-----------------------------------------处理渠道转易盾账号方法-----------------------------------------------------------------------------------///////

    /**
     * 是否同时包含 mpay_assistant 与 to_uni 渠道
     */
    public static boolean isToUni(){
        // Both instances must be registered; either one alone gives false.
        return hasMPayAssistantChannel() && hasToUniChannel();
    }

    //是否有 to_uni 渠道
    public static boolean hasToUniChannel(){
        try{
            Map<String, SdkBase> sdkInstMap = instance().getAllSdkInstMap();
            if(null != sdkInstMap){
                return sdkInstMap.containsKey(TO_UNI);
            }
            return false;
        }catch (Exception e){
            UniSdkUtils.e(TAG,"hasToUniChannel error: " + e.getMessage());
            return false;
        }
    }


    /**
     * 是否需要展示管理页：存在 to_uni 渠道、redirectUrl 与 ticket 均不为空且命中灰度
     */
    public static boolean checkNeedShowManager() {

        try{
            // TO_UNI_TICKET uses the one-argument getPropStr, unlike the URL read with an explicit
            // "" default.
            String redirectUrl = SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2", "");
            String ticket = SdkMgr.getInst().getPropStr("TO_UNI_TICKET");
            // Stricter than the grey condition in startLogin and startOpenManager, which skip the
            // ticket and instance checks.
            return ChannelMigrateUtil.isToUni()
                    && !TextUtils.isEmpty(redirectUrl)
                    && !TextUtils.isEmpty(ticket)
                    && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1;
        }catch (Exception e){
            UniSdkUtils.e(TAG,"checkNeedShowManager error: " + e.getMessage());
            return false;
        }
    }

    /**
     * 开始登录：命中灰度且各开关均未设置时走 to_uni 登录，否则走渠道登录
     *
     * @param isChannelSwitchDot
     *            为 true 时不走 to_uni 登录
     * @param hasChannelLogin
     *            为 true 时直接走渠道登录
     */
    public static void startLogin(final boolean isChannelSwitchDot, final boolean hasChannelLogin, final boolean hasUniLogin,
                                  final ChannelMigrateListener lisn) {
        try{
            // Reset at the start of every login, so isNetEaseAccount stays false until the
            // property is set to 1 again.
            SdkMgr.getInst().setPropInt("IS_EASE_ACCOUNT", 0);
            String redirectUrl = SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2", "");

            boolean hitGreyTest = !TextUtils.isEmpty(redirectUrl) && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1;

            // Either flag forces channel login regardless of grey. Otherwise, with grey hit and
            // isChannelSwitchDot false the call goes to toEaseLogin; with isChannelSwitchDot true
            // it goes to channel login.
            if(hasChannelLogin || hasUniLogin) {
                toChannelLogin(lisn);
                return;
            }

            if(hitGreyTest && !isChannelSwitchDot){
                UniSdkUtils.i(TAG, "toEaseLogin ... ");
                // The listener is not called on this path; any result comes through the to_uni
                // instance instead.
                toEaseLogin(redirectUrl);
            }else{
                toChannelLogin(lisn);
            }
        }catch (Exception e){
            UniSdkUtils.e(TAG, "startLogin error: " + e.getMessage());
            // A failure anywhere above still ends in channel login, so a non-null listener is
            // still called.
            toChannelLogin(lisn);
        }
    }

    /**
     * Does nothing at all when lisn is null, not even the property writes. Copies to_uni's
     * LOGIN_CHANNEL onto the main instance. If to_uni is missing, the map lookup returns null and
     * the resulting exception is caught, so the listener is still called with null.
     */
    private static void toChannelLogin(final ChannelMigrateListener lisn) {
        if(null != lisn){
            try{
                SdkMgr.getInst().setPropInt("IS_EASE_ACCOUNT", 0);
                //to_uni 的 LOGIN_CHANNEL 赋值登录渠道
                SdkMgr.getInst().setPropStr("LOGIN_CHANNEL", instance().getAllSdkInstMap().get(TO_UNI).getPropStr("LOGIN_CHANNEL"));
                lisn.onChannelMigrateCall(null);
            }catch (Exception e){
                UniSdkUtils.e(TAG, "toChannelLogin error: " + e.getMessage());
                if(null != lisn){
                    lisn.onChannelMigrateCall(null);
                }
            }
        }
    }

    /**
     * Sends the login request with the guide URL straight to the to_uni instance; no callback is
     * wired here, and a missing instance is only logged.
     */
    public static void toEaseLogin(String redirectUrl) {
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "login");
            jsonObject.put("channel", ChannelMigrateUtil.TO_UNI);
            jsonObject.put("url", redirectUrl);
            SdkBase toUniSdk = instance().getAllSdkInstMap().get(ChannelMigrateUtil.TO_UNI);
            if(null != toUniSdk){
                toUniSdk.extendFunc(jsonObject.toString());
            }else{
                UniSdkUtils.e(TAG,"toEaseLogin: sdkBase is null");
            }
        }catch (Exception e){
            UniSdkUtils.e(TAG,"toEaseLogin:" + e.getMessage());
        }
    }

    //判断是否命中灰度
    public static void computeGreyHit() {
        // Only sends the request to to_uni; the grey result is read back later from
        // CHANNEL_GREY_HIT by the other methods.
        try{
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("methodId", "computeGreyHit");
            jsonObject.put("channel", TO_UNI);
            SdkBase toUniSdk = instance().getAllSdkInstMap().get(TO_UNI);
            if(toUniSdk != null){
                toUniSdk.extendFunc(jsonObject.toString());
            }else{
                UniSdkUtils.e(TAG,"computeGreyHit: sdkBase is null");
            }
        }catch (Exception e){
            UniSdkUtils.e(TAG,"computeGreyHit:" + e.getMessage());
        }

    }

    /**
     *判断当前是否易盾账号
     */
    public static boolean isNetEaseAccount(){
        // Guards the getPropInt call below; isToUni would already swallow a null singleton through
        // its own try blocks.
        if(null == SdkMgr.getInst()){
           return false;
        }

        // Example: to_uni and mpay_assistant both registered with IS_EASE_ACCOUNT 1 gives true;
        // with either instance missing it gives false whatever the flag.
        return isToUni() && SdkMgr.getInst().getPropInt("IS_EASE_ACCOUNT", 0) == 1;
    }

    /**
     * Uses the same grey test as startLogin and does nothing when the test fails. The property
     * reads sit outside the try, so a null singleton throws to the caller; errors inside the try
     * are logged at debug level only.
     */
    public static void startOpenManager(){
        //判断是否命中灰度
        String loginUrl = SdkMgr.getInst().getPropStr("CHANNEL_GUIDE_URL_V2", "");
        boolean isChannelToEase = (!TextUtils.isEmpty(loginUrl) && SdkMgr.getInst().getPropInt("CHANNEL_GREY_HIT", 0) == 1);
        UniSdkUtils.i(TAG, "openManager, isChannelToEase:" + isChannelToEase + ", loginUrl:" + loginUrl);
        if(isChannelToEase){
            try{
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("methodId", "openManager");
                jsonObject.put("channel", ChannelMigrateUtil.TO_UNI);
                jsonObject.put("url", loginUrl);

                SdkBase toUniSdk = instance().getAllSdkInstMap().get(TO_UNI);
                if(toUniSdk != null){
                    toUniSdk.extendFunc(jsonObject.toString());
                }else{
                    UniSdkUtils.e(TAG,"startOpenManager: sdkBase is null");
                }
            }catch (Exception e){
                UniSdkUtils.d(TAG,"openManager:" + e.getMessage());
            }
        }
    }

    /**
     * Example: an ease account with LOGIN_CHANNEL "x" returns "x"; with LOGIN_CHANNEL empty, or
     * for a non-ease account, originChannel comes back unchanged.
     */
    public static String getChannel(String originChannel){
        //如果是易盾账号，且拿到了真实渠道，直接返回真实渠道
        if(isNetEaseAccount()) {
            String channel = SdkMgr.getInst().getPropStr("LOGIN_CHANNEL");
            if (!TextUtils.isEmpty(channel)) {
                return channel;
            }
        }
        return originChannel;
    }

    /**
     * Receives the raw extend result, or null on the skip, fallback and error paths described
     * above.
     */
    public interface ChannelMigrateListener{
        void onChannelMigrateCall(String result);
    }
    /////-----------------------------------------处理渠道转易盾账号方法-----------------------------------------------------------------------------------///////

}
