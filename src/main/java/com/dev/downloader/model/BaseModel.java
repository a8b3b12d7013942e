/*
 * Turns a JSON map of download-task parameters into a settings object and answers simple questions
 * about those settings. The constructor is private, so every instance comes from newInstance. It
 * reads each key with a JSONObject opt* default, clamps a few numbers, normalises the
 * accept-encoding value, marks an invalid type and finally drops a non-https configurl. After
 * that, fetchConfig fills and caches the config field. The type and encoding checks read the
 * fields that parsing set.
 */
package com.dev.downloader.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dev.downloader.constant.DownloadType;
import com.dev.downloader.constant.ThreadMode;
import com.dev.downloader.utils.CpuCoreUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.Untitles;

import java.util.Locale;

import org.json.JSONObject;

public class BaseModel {
    private static final String TAG = "BaseModel";

    //仅wifi下下载，true表示仅wifi网络下能下载，false时2G/3G/4G/wifi任意网络下都能下载
    public boolean wifionly;

    //开启海外，大于0为开启
    public short oversea;

    //自定义参数：任务id
    public String downloadid;

    //自定义参数：强制下载任务配置项目id
    public String projectid;

    //自定义参数：线程个数
    public short threadnum;

    //自定义参数：协议不用加速cdn
    public boolean notusecdn;

    //自定义参数：是否是更新任务请求
    public boolean isrenew;

    //自定义参数：配置文件json的url
    public String configurl;

    //校验算法
    public Chf chf;

    //自定义参数：超时时间
    public int networkTimeout;
    /**
     * These timeouts are read in milliseconds. Connect and read default to 30000, and DNS to 5000
     * in newInstance.
     */
    public int connectTimeout;
    public int readTimeout;
    public int dnsTimeout;

    //自定义参数：优先级
    public short priority;

    //自定义参数：保存根目录
    public String rootpath;

    //自定义参数：兜底下载链接
    public Uri rooturi;

    //自定义: 回调更新间隔
    public int callbackInterval;

    //自定义: 每个文件重试次数
    public short retry;

    //自定义: failover
    public short failover;

    //自定义: 重试模式
    public short retrymode;

    //自定义: 内存开关 开启ram模式
    public boolean rammode;

    //自定义: 内存开关 ram模式限制数值
    public int ramlimit;

    //自定义: cdn环境
    public String env;

    //自定义: 强制重拉; true为开启
    public boolean needrefresh;

    //自定义: 是否是解压模式
    public boolean appendmode;

    //自定义: 是否关闭通知栏
    public boolean notificationOff;

    //自定义: 是否启动精简通知模式
    public boolean compactNotification;

    //自定义: 是否开启merge模式
    public boolean mergemode;

    //自定义: 回调是否开启filter模式
    public boolean callbackFinishFilter;

    //自定义: filter模式下回调filterfiles的时间间隔
    public int callbackFinishInterval;

    //自定义: filter模式下回调filterfiles的文件数量
    public int callbackFinishCount;

    //自定义: merge模式下预留空间
    public int mergespace;

    //自定义: merge模式下单个文件的最大size限制
    public int mergemax;

    //自定义: merge模式下单个文件最大文件数, 缺省为0, 超过100会限制在100
    public int mergefile;

    //自定义: 启动fileblock合并  true为开启
    public boolean mergefileblock;

    //自定义: filelist内容
    public String dltFilelist;

    //自定义: filelist预期总大小 单位为byte
    public long dltSize;

    //自定义: filelist预期总条数
    public int dltCount;

    //自定义: filelist起始偏移
    public int dltOffset;

    //自定义: filelist校验异常
    public String dlListError;

    /**
     * Read from "urlverify" first, falling back to "url_verify", so the first key wins when both
     * are present.
     */
    public String urlVerify;

    /**
     * Read from "skiphead" and cast to short. It is 0 when the key is absent.
     */
    public short skipHead;

    /**
     * This is the lower-cased requested encoding, except that "br" is replaced by "identity".
     * acceptEncodingTypeRaw keeps the lower-cased value as requested.
     */
    public String acceptEncodingType;

    public String acceptEncodingTypeRaw;

    //true为开启
    public boolean logopen;

    //自定义: type
    protected DownloadType type = DownloadType.None;

    //自定义: pcdn下载
    public boolean pcdn;

    //自定义: 客户端
    public String client;

    /**
     * Stays null when "http_header" is absent or is not a JSON object, because optJSONObject
     * returns null in those cases.
     */
    public JSONObject headers;

    /**
     * Set to 0 by the constructor and not read from the parameter map in newInstance.
     */
    public int netlimit;

    /**
     * Null until fetchConfig runs and the task qualifies for configuration.
     */
    public ConfigModel3 config;

    /**
     * Starts false in the constructor and is not changed by this class.
     */
    public boolean didSetCnt;

    /**
     * Holds -1 when "available_space_left" is absent.
     */
    public long availableSpaceLeft;

    /**
     * True when the parsed type is None or fails DownloadTypeUtil.isValidBaseType.
     */
    public boolean invalidInitType;

    /**
     * Private, so instances exist only through newInstance. Without a "downlist" object, the
     * file-list fields keep these null and zero values.
     */
    private BaseModel() {
        this.dltFilelist = null;
        this.dltSize = 0;
        this.dltCount = 0;
        this.dltOffset = 0;
        this.dlListError = null;
        this.skipHead = 0;
        this.pcdn = false;
        this.notificationOff = false;
        this.compactNotification = false;
        this.invalidInitType = false;
        this.netlimit = 0;
        this.client = "default";
        this.didSetCnt = false;
        this.config = null;
    }

    /**
     * Picks a ThreadMode from the global mode and lets CpuCoreUtil size the pool. Extreme maps to
     * Performance, High to Good and Low to Low; anything else uses Balance. It is only consulted
     * when "threadnum" is absent.
     */
    private static int getGlobalThreadNum() {
        return switch (GlobalOptions.mode) {
            case Extreme ->
                    CpuCoreUtil.getThreadNum(ThreadMode.Performance);
            case High ->
                    CpuCoreUtil.getThreadNum(ThreadMode.Good);
            case Low ->
                    CpuCoreUtil.getThreadNum(ThreadMode.Low);
            default ->
                    CpuCoreUtil.getThreadNum(ThreadMode.Balance);
        };
    }

    /**
     * Flags are read as strings and compared ignoring case, so "TRUE" enables a flag, while an
     * absent key or any other text gives false. Fields are filled in a fixed order because some
     * defaults depend on earlier fields.
     */
    public static BaseModel newInstance(JSONObject paramMap) {
        BaseModel baseModel = new BaseModel();
        baseModel.projectid = paramMap.optString("projectid");
        baseModel.wifionly = paramMap.optString("wifionly").equalsIgnoreCase("true");
        baseModel.logopen = paramMap.optString("logopen").equalsIgnoreCase("true");
        // Defaults to -1 when absent, so isOversea stays false unless a positive value is sent.
        baseModel.oversea = (short) paramMap.optInt("oversea", -1);
        baseModel.downloadid = paramMap.optString("downloadid");
        baseModel.threadnum = (short) paramMap.optInt("threadnum", BaseModel.getGlobalThreadNum());
        baseModel.notusecdn = paramMap.optString("notusecdn").equalsIgnoreCase("true");
        // Type must be parsed before isrenew, because list and update tasks default isrenew to
        // true while all others default it to false.
        baseModel.type = DownloadTypeUtil.parseFromString(paramMap.optString("type"));
        if (baseModel.isListType()) {
            baseModel.isrenew = paramMap.optString("isrenew", "true").equalsIgnoreCase("true");
        } else {
            baseModel.isrenew = paramMap.optString("isrenew").equalsIgnoreCase("true");
        }
        baseModel.configurl = paramMap.optString("configurl");
        // Lower-cased with Locale.US so the algorithm name does not change under locale-specific
        // casing rules. The default is "md5".
        baseModel.chf = Chf.get(paramMap.optString("chf", "md5").toLowerCase(Locale.US));
        baseModel.networkTimeout = paramMap.optInt("network_timeout", 30 * 1000);
        baseModel.connectTimeout = paramMap.optInt("connect_timeout", 30 * 1000);
        baseModel.readTimeout = paramMap.optInt("read_timeout", 30 * 1000);
        baseModel.dnsTimeout = paramMap.optInt("dns_timeout", 5 * 1000);
        // Capped at getMaxPriority but with no lower bound. For example, 12 becomes 9, -3 stays -3
        // and an absent key gives 5.
        baseModel.priority = (short)Math.min(paramMap.optInt("priority", getDefaultPriority()), getMaxPriority());
        baseModel.rootpath = paramMap.optString("rootpath");
        // The key is "rooturl". An empty or absent value leaves rooturi null instead of holding a
        // parsed empty Uri.
        String rootUri = paramMap.optString("rooturl");
        if (!TextUtils.isEmpty(rootUri)) {
            baseModel.rooturi = Uri.parse(rootUri);
        }
        baseModel.callbackInterval = paramMap.optInt("callback_interval", 500);

        // A retry value of 0 or below is raised to 1. So 0 becomes 1, an absent key gives 2 and 4
        // stays 4.
        baseModel.retry = (short) paramMap.optInt("retry", 2);
        baseModel.retry = (short)Math.max(1, baseModel.retry);//防止传0

        baseModel.failover = (short) paramMap.optInt("failover", 1);
        baseModel.retrymode = (short) paramMap.optInt("retrymode");
        baseModel.rammode = paramMap.optString("rammode").equalsIgnoreCase("true");
        // The default limit is 32 MiB, which is 33554432 bytes.
        baseModel.ramlimit = paramMap.optInt("ramlimit", 32 * 1024 * 1024);
        baseModel.env = paramMap.optString("env");
        baseModel.needrefresh = paramMap.optString("needrefresh").equalsIgnoreCase("true");
        baseModel.appendmode = paramMap.optString("appendmode").equalsIgnoreCase("true");
        // This inverts "shownotificationbar", which defaults to "true", so notifications are on
        // unless the bar is explicitly disabled. The client check below can still force them off.
        baseModel.notificationOff = !paramMap.optString("shownotificationbar", "true").equalsIgnoreCase("true");
        if (GlobalOptions.isNotificationOff(paramMap.optString("client"))) {
            baseModel.notificationOff = true;
        }
        baseModel.compactNotification = paramMap.optString("compactnotification").equalsIgnoreCase("true");
        baseModel.mergemode = paramMap.optString("mergemode").equalsIgnoreCase("true");

        baseModel.mergespace = paramMap.optInt("mergespace", 0);
        baseModel.mergemax = paramMap.optInt("mergemax", 512000);
        // Capped at 100 with no lower bound. For example, 250 becomes 100 and an absent key gives
        // 0.
        baseModel.mergefile = Math.min(paramMap.optInt("mergefile", 0), 100);
        baseModel.mergefileblock = paramMap.optString("mergefileblock").equalsIgnoreCase("true");
        baseModel.callbackFinishFilter = paramMap.optString("callback_finish_filter").equalsIgnoreCase("true");
        // Depends on mergemode already being parsed. With merge on and no explicit keys, the
        // interval is 1000 and the count is 20, so useGroupCallback returns true. With merge off,
        // both are 0.
        baseModel.callbackFinishInterval = paramMap.optInt("callback_finish_interval", baseModel.mergemode ? 1000 : 0);
        baseModel.callbackFinishCount = paramMap.optInt("callback_finish_count", baseModel.mergemode ? 20 : 0);

        // Only an object value is used. A missing or non-object "downlist" leaves the constructor
        // defaults in place.
        JSONObject dltList = paramMap.optJSONObject("downlist");
        if (null != dltList) {
            baseModel.dltFilelist = dltList.optString("filelist");
            baseModel.dltSize = dltList.optLong("size");
            baseModel.dltCount = dltList.optInt("count");
            baseModel.dltOffset = dltList.optInt("offset");
        }

        // Both fields get the same lower-cased text first. Only "br" is then rewritten, while
        // other unsupported values are logged but kept.
        baseModel.acceptEncodingType = baseModel.acceptEncodingTypeRaw = paramMap.optString("accept_encoding_type").toLowerCase(Locale.US);
        if (TextUtils.equals("br", baseModel.acceptEncodingType)) {
            //android 暂不支持br解压缩
            LogUtil.e(TAG, "android platform not support [br] at this moment, fallback to [identity]");
            baseModel.acceptEncodingType = "identity";
        } else if (
            !TextUtils.equals("gzip", baseModel.acceptEncodingType)
            && !TextUtils.equals("system", baseModel.acceptEncodingType)
            && !TextUtils.equals("identity", baseModel.acceptEncodingType)
        ) {
            //android 仅支持gzip/system/identity
            LogUtil.w(TAG, "android platform only support [gzip]([system]) and [identity]");
        }

        baseModel.headers = paramMap.optJSONObject("http_header");

        baseModel.skipHead = (short) paramMap.optInt("skiphead");
        baseModel.urlVerify = paramMap.optString("urlverify", paramMap.optString("url_verify"));
        String isPcdn = paramMap.optString("pcdn");
        // Accepts "1", or "true" in any case. Everything else, including an absent key, gives
        // false.
        baseModel.pcdn = TextUtils.equals(isPcdn, "1") || Untitles.equalsIgnoreCase(isPcdn, "true");

        // Defaults to "default" when absent. The notification check above instead saw an empty
        // string for a missing client.
        baseModel.client = paramMap.optString("client", "default");

        baseModel.availableSpaceLeft = paramMap.optLong("available_space_left", -1);

        baseModel.invalidInitType = DownloadType.None == baseModel.type || !DownloadTypeUtil.isValidBaseType(baseModel.type);

        // Runs last so it sees the configurl read above.
        BaseModel.checkUrl(baseModel);
        return baseModel;
    }

    /**
     * A non-empty configurl that Untitles.isHttpsUrl rejects is logged and set to null. An empty
     * value stays as the empty string.
     */
    private static void checkUrl(BaseModel baseModel) {
        if (!TextUtils.isEmpty(baseModel.configurl)) {
            if (!Untitles.isHttpsUrl(baseModel.configurl)) {
                LogUtil.e(TAG, "invalid configurl: " + baseModel.configurl);
                baseModel.configurl = null;
            }
        }
    }

    /**
     * A cached ConfigModel3 for projectid is reused unless none exists or needrefresh is set, in
     * which case a new one is created and fetched. When shouldDoConfig is false, nothing is
     * assigned and the current config field, null if never set, is returned.
     */
    public ConfigModel3 fetchConfig() {
        if (DownloadTypeUtil.shouldDoConfig(this)) {
            config = ConfigModel3.getInstance(projectid);
            if (null == config || needrefresh) {
                config = ConfigModel3.createAndFetch(this);
            } else {
                LogUtil.i(TAG, config.useDefault ? "user default config" : "user local config");
            }
        }
        return config;
    }

    /**
     * True for the Other type, when the CDN is disabled, or when projectid is empty, which is also
     * the result when the key is absent.
     */
    public boolean isOtherType() {
        return DownloadType.Other == type || this.notusecdn || TextUtils.isEmpty(this.projectid);
    }

    /**
     * Also called inside newInstance to choose the isrenew default, so it relies on type being set
     * first.
     */
    public boolean isListType() {
        return DownloadType.List == type || DownloadType.Update == type;
    }

    public boolean isPatchType() {
        return DownloadType.Gdl == type ||
                DownloadType.Gph == type ||
                DownloadType.Gsf == type ||
                DownloadType.Patch == type;
    }

    public boolean noAcceptEncodingType() {
        return TextUtils.isEmpty(acceptEncodingType);
    }

    public boolean acceptIdentity() {
        return TextUtils.equals("identity", acceptEncodingType);
    }

    /**
     * An empty value counts as valid. Besides identity, gzip and system, it also accepts compress
     * and deflate, which newInstance logs as unsupported but keeps.
     */
    public boolean isAetValid() {
        return noAcceptEncodingType()
                || acceptIdentity()
                || TextUtils.equals("gzip", acceptEncodingType)
                || TextUtils.equals("system", acceptEncodingType)
                || TextUtils.equals("compress", acceptEncodingType)
                || TextUtils.equals("deflate", acceptEncodingType);
    }

    public boolean isOversea() {
        return this.oversea > 0;
    }

    /**
     * Either a positive finish count or a positive finish interval turns on grouped finish
     * callbacks.
     */
    public boolean useGroupCallback() {
        return this.callbackFinishCount > 0 || this.callbackFinishInterval > 0;
    }

    public DownloadType getType () { return type; }

    /**
     * Used as the priority default in newInstance. getMaxPriority supplies the upper cap of 9.
     */
    static short getDefaultPriority() {
        return 5;
    }

    public static short getMaxPriority() {
        return 9;
    }

    /**
     * Logs one line with most parsed settings. Fields such as headers, client, pcdn, skipHead and
     * the encoding values are not included.
     */
    public void print() {
        LogUtil.i(TAG, "Params" +
                " projectid=" + projectid +
                ", wifionly=" + wifionly +
                ", logopen=" + logopen +
                ", oversea=" + oversea +
                ", downloadid=" + downloadid +
                ", threadnum=" + threadnum +
                ", isrenew=" + isrenew +
                ", type=" + type +
                ", configurl=" + configurl +
                ", chf=" + chf +
                ", networkTimeout=" + networkTimeout +
                ", connectTimeout=" + connectTimeout +
                ", readTimeout=" + readTimeout +
                ", dnsTimeout=" + dnsTimeout +
                ", priority=" + priority +
                ", rootpath=" + rootpath +
                ", rooturi=" + rooturi +
                ", callbackInterval=" + callbackInterval +
                ", retry=" + retry +
                ", failover=" + failover +
                ", rammode=" + rammode +
                ", ramlimit=" + ramlimit +
                ", env=" + env +
                ", needrefresh=" + needrefresh +
                ", callbackFinishFilter=" + callbackFinishFilter +
                ", callbackFinishInterval=" + callbackFinishInterval +
                ", callbackFinishCount=" + callbackFinishCount +
                ", mergemode=" + mergemode +
                ", mergespace=" + mergespace +
                ", mergemax=" + mergemax +
                ", mergefile=" + mergefile +
                ", dltFilelist=" + dltFilelist +
                ", dltSize=" + dltSize +
                ", dltCount=" + dltCount +
                ", dltOffset=" + dltOffset
        );
    }
}
