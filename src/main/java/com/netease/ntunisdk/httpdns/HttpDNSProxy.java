/*
 * Entry point of the HTTP DNS client. A single shared instance is prepared once by init, which
 * registers the network-change receiver, stores the context, starts the Dispatcher and reads
 * project and token from the ntunisdk config asset. httpdns then turns a caller's JSON request
 * into a Task and hands it to Filter. Request values for source, project, token, timeout and
 * domain override or fill in the Task's defaults. queryCachedDNSResultForDomain reads the Filter
 * result map that Task's callback fills and Result's timer empties, so all three must build the
 * cache key in the same form.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;
import com.netease.ntunisdk.httpdns.net.ConnectionChangeReceiver;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

public class HttpDNSProxy {
    private static final String TAG = "HttpDNSProxy";
    /**
     * Created lazily by getInstance on its first call; every later call returns this same object.
     */
    private static HttpDNSProxy sHttpDNSProxy = null;
    private Context mContext = null;
    //项目code
    private String mProjectCode = null;
    //项目token
    private String mToken = null;
    //jf_gameid
    private String mJFGameId = "null";
    //是否是海外
    private String mEB = "0";
    //是否已经初始化过
    private boolean mHasInit = false;
    //初始化是否完成
    private boolean mInitFinish = false;
    //是否已经注册过网络广播监听器
    private boolean mHasReceiver = false;
    //广播监听器
    private static ConnectionChangeReceiver mReceiver = null;
    //是否解析参数成功
    private boolean mParseParamsSuccessed = false;

    private HttpDNSProxy() {

    }

    public static HttpDNSProxy getInstance() {
        if (sHttpDNSProxy == null) {
            sHttpDNSProxy = new HttpDNSProxy();
        }

        return sHttpDNSProxy;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Keeps only the first context it receives; later calls leave the stored one unchanged.
     */
    public void setmContext(Context context) {
        if (mContext == null)
            mContext = context;
    }

    public String getmJFGameId() {
        return mJFGameId;
    }

    /**
     * Looked up again on every call from the stored context; httpdns copies the value into each
     * Task as its oversea flag.
     */
    public String getmEB() {
        Context context = mContext;
        return Utils.getEBFromNtunisdkConfig(context);
    }

    /**
     * Synchronized so two threads cannot both pass the mHasInit check. mHasInit is set before the
     * steps below, so a repeated call only logs and then sets mInitFinish again.
     */
    public synchronized void init(Context context) {

        Log.i("HttpDNS", TAG + " [init]");

        if (!mHasInit) {
            //初始化日志
            LogUtil.initDebug();

            LogUtil.i(TAG + " [init] 初始化");

            //设置开关
            mHasInit = true;

            //注册网络广播监听器
            registerReceiver(context);

            //设置Context
            HttpDNSProxy.getInstance().setmContext(context);

            // The config is parsed only after this start. Until mParseParamsSuccessed and
            // mInitFinish are set further down, httpdns calls without a source get code 4.
            Dispatcher.getInstance().start();

            //解析配置文件参数
            parseConfigParams(context);

            //获取JF_GAMEID
            try {
                // Class.forName throws when the SdkMgr class is absent from the app, so getPropStr
                // is skipped and mJFGameId keeps its default string "null".
                Class.forName("com.netease.ntunisdk.base.SdkMgr");

                mJFGameId = SdkMgr.getInst().getPropStr("JF_GAMEID");
            } catch (Exception e) {
                //接入方没有用ntunisdk编译,走这里
                LogUtil.w(TAG + " [init] 已初始化，无需重复初始化");
            }
        } else {
            LogUtil.i(TAG + " [init] 已初始化，无需重复初始化");
        }

        // Set on every call, repeats included, and only after all the init steps above have run.
        mInitFinish = true;
    }

    /**
     * Validates the request, builds a Task from it and hands it to Filter; results reach callBack
     * later through the Task's own callback. Without init or without a callback the method returns
     * with no callback at all. A null param gives code 5, and a request without a source gives
     * code 4 when the config parse failed or init has not finished.
     */
    public void httpdns(JSONObject param, HttpDnsCallBack callBack) {

        Log.i("HttpDNS", TAG + " [httpdns]");

        //判断sdk是否初始化
        if (!mHasInit) {
            Log.w("HttpDNS", TAG + " 未初始化");
            return;
        }

        if (callBack == null) {
            Log.w("HttpDNS", TAG + " [httpdns] callback is null");
            return;
        }

        // A missing config asset is only logged here; its effect shows through
        // mParseParamsSuccessed below.
        if (!Utils.isAssetFileExists(mContext, "ntunisdk_config")) {
            LogUtil.w(TAG + " [httpdns] do not find ntunisdk_config file");
        }

        if (param == null) {
            Log.w("HttpDNS", TAG + " [httpdns] param error");
            callBack.onResult(5, new JSONObject());
            return;
        }

        // Only the string "1" turns debug logging on; any other value leaves the current setting
        // as it is.
        if (param.has("open_log") && "1".equals(param.optString("open_log", "0"))) {
            LogUtil.setDebug(true);
        }

        //判断项目code和token是否可用
        if (!param.has("source")) {
            // A request with no source depends on the project and token read from the config
            // asset, so it needs both a successful parse and a finished init. With a source these
            // checks are skipped because the request supplies its own project and token.
            if (!mParseParamsSuccessed) {
                LogUtil.w(TAG + " [httpdns] parse config file error");
                callBack.onResult(4, new JSONObject());
                return;
            }

            if (!mInitFinish) {
                LogUtil.w(TAG + " [httpdns] mInitFinish is false");
                callBack.onResult(4, new JSONObject());
                return;
            }
        }

        // The config project and token are set first as defaults; a request with a non-empty
        // source replaces them below.
        Task mTask = new Task();

        mTask.setmProjectCode(mProjectCode);
        mTask.setmToken(mToken);

        //设置appID
        if (param.has("appid")) {
            String appid = param.optString("appid", null);
            mTask.setmAppid(appid);
        }

        // Used when the request has no httpdnsonly key; when the key is present its value is used
        // even if empty.
        String httpdnsonly = "false";

        //设置来源
        if (param.has("source")) {
            // An empty source string skips the project and token checks, so the task keeps the
            // config values with an empty source.
            String source = param.optString("source", "app");
            mTask.setmSource(source);

            if (!TextUtils.isEmpty(source)) {
                //projectCode
                if (param.has("project")) {
                    String projectCode = param.optString("project");

                    // An empty project keeps the config value; only a missing key ends the request
                    // with code 5.
                    if (!TextUtils.isEmpty(projectCode)) {
                        LogUtil.i(TAG + " [httpdns] project=" + projectCode);

                        mTask.setmProjectCode(projectCode);
                    } else {
                        LogUtil.w(TAG + " [httpdns] project null");
                    }
                } else {
                    Log.w("HttpDNS", TAG + " [httpdns] param error, source project is null");
                    callBack.onResult(5, new JSONObject());
                    return;
                }

                //token
                if (param.has("token")) {
                    String token = param.optString("token");

                    // As with project, an empty token keeps the config value, and only a missing
                    // key gives code 5.
                    if (!TextUtils.isEmpty(token)) {
                        LogUtil.i(TAG + " [httpdns] token=***");

                        mTask.setmToken(token);
                    } else {
                        LogUtil.w(TAG + " [httpdns] token null");
                    }
                } else {
                    Log.w("HttpDNS", TAG + " [httpdns] param error, source token is null");
                    callBack.onResult(5, new JSONObject());
                    return;
                }
            }
        }

        //设置httpdnsonly
        if (param.has("httpdnsonly")) {
            httpdnsonly = param.optString("httpdnsonly");

            if (TextUtils.isEmpty(httpdnsonly)) {
                LogUtil.w(TAG + " [httpdns] httpdnsonly null");
            }
        } else {
            LogUtil.w(TAG + " [httpdns] httpdnsonly error");
        }
        LogUtil.i(TAG + " [httpdns] httpdnsonly=" + httpdnsonly);
        mTask.setmHttpDnsOnly(httpdnsonly);

        //設置超時
        if (param.has("timeout")) {
            String timeout = param.optString("timeout");

            if (!TextUtils.isEmpty(timeout)) {
                LogUtil.i(TAG + " [httpdns] timeout=" + timeout);
                try {
                    // A non-numeric timeout throws here and leaves the Task's default of 10.
                    mTask.setmTimeout(Integer.parseInt(timeout));
                } catch (Exception e) {
                    LogUtil.i(TAG + " [httpdns] Exception=" + e.toString());
                    e.printStackTrace();
                }
            } else {
                LogUtil.w(TAG + " [httpdns] timeout null");
            }
        } else {
            LogUtil.w(TAG + " [httpdns] timeout error");
        }

        //設置domain
        if (param.has("domain")) {
            String domain = param.optString("domain");

            if (!TextUtils.isEmpty(domain)) {
                LogUtil.i(TAG + " [httpdns] domain=" + domain);
                if (domain.contains("http")) {
                    String[] array = domain.split("\\/\\/|\\/");
                    if (null != array && array.length > 1) {
                        LogUtil.i(TAG + " [httpdns] domain http形式，最终域名=" + domain);
                        mTask.setmDoamin(array[1]);
                        mTask.addDomain(array[1]);
                    } else {
                        mTask.setmDoamin(domain);
                        mTask.addDomain(domain);
                    }
                } else {
                    mTask.setmDoamin(domain);
                    mTask.addDomain(domain);
                }
            } else {
                callBack.onResult(5, new JSONObject());
                LogUtil.w(TAG + " [httpdns] domain null");
            }
        } else {
            callBack.onResult(5, new JSONObject());
            LogUtil.w(TAG + " [httpdns] domain error");
        }

        //國內/國外
        mTask.setmOversea(getmEB());

        //設置callback
        mTask.setmCallBack(callBack);

        // AnyCastProxy is started on every request, before the task is added to Filter.
        AnyCastProxy.getInstance().start();

        //添加到过滤器
        Filter.getInstance().add(mTask);
    }

    //******************************************** 网络状态广播监听器 ********************************************
    public void registerReceiver(final Context context) {
        // Listens for android.net.conn.CONNECTIVITY_CHANGE. Registration happens only while the
        // static mReceiver is null and mHasReceiver is false, and a successful registration sets
        // both.
        LogUtil.i(TAG + " [registerReceiver]");
        LogUtil.i(TAG + " [registerReceiver] 注册网络广播监听器");

        //注册网络广播监听器
        if (mReceiver == null && !mHasReceiver) {
            try {
                mReceiver = new ConnectionChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(mReceiver, filter);
                mHasReceiver = true;
            } catch (Exception e) {
                LogUtil.i(TAG + " [registerReceiver] Exception=" + e);
            }
        } else {
            LogUtil.i(TAG + " [registerReceiver] 已注册网络广播监听器，无法重复注册");
        }
    }

    public void unregisterReceiver() {
        LogUtil.i(TAG + " [unregisterReceiver]");
        LogUtil.i(TAG + " [unregisterReceiver] 注销网络广播监听器");

        //注销网络广播监听器
        if (mContext != null && mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
                mHasReceiver = false;
            } catch (Exception e) {
                LogUtil.i(TAG + " [unregisterReceiver] Exception=" + e);
            }
        }
    }

    public void parseConfigParams(final Context context) {
        LogUtil.i(TAG + " [parseConfigParams] start");

        if (context == null)
            return;

        JSONObject params = null;

        params = Utils.getCfgFileContent(context);
        // getString throws when project or token is absent, so mParseParamsSuccessed becomes true
        // only when both are present. An empty or null config leaves it false.
        if (params != null && params.length() > 0) {
            try {
                mProjectCode = params.getString("project");
                mToken = params.getString("token");
                mParseParamsSuccessed = true;
                LogUtil.i(TAG + " [parseConfigParams] mParseParamsSuccessed=" + mParseParamsSuccessed);
            } catch (Exception e) {
                LogUtil.i(TAG + " [parseConfigParams] Exception=" + e.toString());
                e.printStackTrace();
            }
        }
        LogUtil.i(TAG + " [parseConfigParams] mProjectCode=" + mProjectCode);
        // Masks a non-empty token; a null or empty one is logged as it is.
        LogUtil.i(TAG + " [parseConfigParams] mToken=" + (TextUtils.isEmpty(mToken) ? mToken : "***"));
    }

    // 同步查询DNS缓存值。缓存中有该域名的有效结果时直接返回缓存结果
    public JSONObject queryCachedDNSResultForDomain(String domain) {
        // Uses source "app" and the project and token from the config, which matches a Task whose
        // source was left at its default.
        return queryCachedDNSResultForDomain(domain, "app", mProjectCode, mToken);
    }

    /**
     * Any empty argument gives is_cache_valid false. The token is checked but is not part of the
     * key. For project "p1", domain "a.com" and source "app" the key is
     * "pj__p1__dm__a.com__src__app", the same form Task's callback stores under and Result's timer
     * removes.
     */
    public JSONObject queryCachedDNSResultForDomain(String domain, String sourceType, String projectCode, String token){
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(projectCode) || TextUtils.isEmpty(token) || TextUtils.isEmpty(sourceType)){
            LogUtil.w(TAG + " [isCacheValid] param error");
            return createCallbackJson(projectCode, domain, false, null, null);
        }
        String key = "pj__" + projectCode + "__dm__" + domain + "__src__" + sourceType;
        Map map = Filter.getInstance().getmResultMap();
        LogUtil.i(TAG + " [isCacheValid] map:" + map.toString() + ", key:" + key);
        if (map.containsKey(key)) {
            LogUtil.i(TAG + " [isCacheValid] The domain name cache is valid");
            // Entries stay in the map until Result's TTL timer removes them, so presence alone
            // counts as a valid cache.
            Result result = (Result) map.get(key);
            JSONObject cacheJson = result.getResult();
            JSONObject ips1 = cacheJson.optJSONObject("dnsips");
            JSONObject ips2 = cacheJson.optJSONObject("httpdnsips");
            return createCallbackJson(projectCode, domain, true, ips1, ips2);
        } else {
            LogUtil.w(TAG + " [isCacheValid] The domain name cache is not valid");
            return createCallbackJson(projectCode, domain, false, null, null);
        }
    }

    /**
     * dnsips and httpdnsips are added only when non-null, so an invalid result carries just
     * methodId, domain, is_cache_valid and project.
     */
    private JSONObject createCallbackJson(String proj, String domain, boolean isValid, JSONObject dnsips, JSONObject httpdnsips) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("methodId", "QueryCachedDNSResultForDomain");
            jsonObject.put("domain", domain);
            jsonObject.put("is_cache_valid", isValid);
            jsonObject.put("project", proj);
            if (dnsips != null){
                jsonObject.put("dnsips", dnsips);
            }
            if (httpdnsips != null){
                jsonObject.put("httpdnsips", httpdnsips);
            }
        } catch (Exception e) {
            LogUtil.i(TAG + " [createCallbackJson] Exception: " + e.toString());
        }
        return jsonObject;
    }

}
