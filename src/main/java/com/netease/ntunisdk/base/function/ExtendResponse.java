/*
 * Builds result payloads for extend-function calls and hands them back through the SDK base
 * object. The format methods write response fields into a context's parsed JSON in place and
 * return that same context, so they can be chained; formatCompleteResult writes the error fields
 * first and then delegates to formatResult for respCode and respMsg. Each onCall method gets the
 * SdkBase through instance() and passes a context to onInternalExtendFuncCall, in most cases after
 * stamping one ExtendCode, and logs any exception instead of propagating it. The onCallJsonToGame
 * and onCallJsonByteToGame variants instead build a new context from JSON text, with a callback
 * that forwards to extendFuncCall or extendFuncByteCall on the same SdkBase.
 */
package com.netease.ntunisdk.base.function;

import com.netease.ntunisdk.base.OnExtendFuncByteListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.model.JsonContext;

import org.json.JSONObject;

public class ExtendResponse {

    private static final String TAG = "ExtendResponse";

    /**
     * Response codes that formatResult stamps into a result: code becomes the respCode string and
     * describe becomes respMsg, so the result carries the constant's own descriptive text. Codes
     * are strings rather than ints and are not contiguous, since the unknown error has its own
     * separate value.
     */
    public enum ExtendCode {
        // 成功
        SUCCESS("0", "success"),
        // 方法不存在 (channel下methodId不存在)
        NO_EXIST_METHOD("1", "方法不存在 (channel下methodId不存在)"),
        // 参数错误（是否必填、类型错误）
        PARAM_ERROR("2", "参数错误（是否必填、类型错误）"),
        // 账号未登录
        NOT_LOGIN("3", "账号未登录"),
        // 没有权限（某些SDK需要先申请系统权限）
        NO_PERMISSION("4", "没有权限（某些SDK需要先申请系统权限）"),
        // 请求网络失败，网络错误
        NETWORK_ERROR("5", "请求网络失败，网络错误"),
        // 文件错误
        FILE_ERROR("6", "文件错误"),
        // 数据库错误
        DATABASE_ERROR("7", "数据库错误"),
        // 支持渠道账号迁移官网账号，接口被拦截
        CHANNEL_BAN("8", "支持渠道账号迁移官网账号，接口被拦截"),
        // 未知错误
        UNKNOWN_ERROR("10000", "未知错误");

        private final String code;
        private final String describe;

        ExtendCode(String code, String describe) {
            this.code = code;
            this.describe = describe;
        }

        public final String getCode() {
            return this.code;
        }

        public final String getDescribe() {
            return this.describe;
        }
    }

    // 写入响应码和响应信息
    public static JsonContext formatResult(JsonContext model, ExtendCode extendCode) {
        // If the context's JSON failed to parse, model.json is null and the first put throws
        // NullPointerException; it is logged and the context is returned without respCode or
        // respMsg. Putting an existing key replaces its value, so when several codes are stamped
        // on one context the last one wins.
        try {
            model.json.put("respCode", extendCode.getCode());
            model.json.put("respMsg", extendCode.getDescribe());
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "formatResult error: " + e.getMessage());
        }
        return model;
    }

    /**
     * 写入错误码、错误信息及额外键值对，不写入 respCode
     * @param model 请求上下文
     * @param resCode 错误码
     * @param errorMsg 错误信息
     * @param keyValues 额外键值对，按 key, value 依次传入
     * @return 结果
     */
    public static JsonContext formatErrorResult(JsonContext model, int resCode, String errorMsg, Object... keyValues) {
        try {
            model.json.put("errorCode", resCode);
            model.json.put("errorMsg", errorMsg);
            // Pairs are read with the key at an even index and its value at the next index. The
            // loop bound of length - 1 drops an unpaired trailing key: with three arguments only
            // indexes 0 and 1 are written, and a single argument writes nothing.
            if (keyValues != null && keyValues.length > 1) {
                for (int i = 0; i < keyValues.length - 1; i += 2) {
                    // A key that is not a String throws ClassCastException here; the catch logs it
                    // as a warning, leaving errorCode, errorMsg and any earlier pairs already
                    // written.
                    model.json.put((String)keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        return model;
    }

    /**
     * 写入错误码、错误信息、额外键值对以及响应码
     * @param model 请求上下文
     * @param extendCode 响应码
     * @param resCode 错误码
     * @param errorMsg 错误信息描述
     * @param keyValues 额外键值对，按 key, value 依次传入
     * @return 结果
     */
    public static JsonContext formatCompleteResult(JsonContext model, ExtendCode extendCode, int resCode,
                                                     String errorMsg, Object... keyValues) {
        // These are the same writes as in formatErrorResult; a failure here is only logged, so the
        // response code below is still written.
        try {
            model.json.put("errorCode", resCode);
            model.json.put("errorMsg", errorMsg);
            if (keyValues != null && keyValues.length > 1) {
                for (int i = 0; i < keyValues.length - 1; i += 2) {
                    model.json.put((String)keyValues[i], keyValues[i + 1]);
                }
            }
        } catch (Throwable e) {
            UniSdkUtils.w(TAG, e.getMessage());
        }
        // respCode and respMsg are written last, after the extra pairs, so a pair that uses either
        // key is overwritten by the ExtendCode values.
        return formatResult(model, extendCode);
    }
    /**
     * 获取SDK基类
     *
     * @return base
     */
    private static SdkBase instance() {
        // If SdkMgr.getInst returns an object that is not an SdkBase, the cast throws
        // ClassCastException, which each onCall caller catches and logs.
        return (SdkBase) SdkMgr.getInst();
    }

    /**
     * 回调结果
     * @param json 回调的结果
     */
    public static void onCall(JsonContext json) {
        // Forwards the context unchanged, so the caller must already have written any response
        // fields, for example with formatCompleteResult.
        try {
            instance().onInternalExtendFuncCall(json);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onExtendFuncCall error: " + e.getMessage());
        }
    }

    /**
     * Stamps SUCCESS and then dispatches; the onCall error methods below follow the same pattern,
     * each with its own ExtendCode, and differ only in that code and in the log text.
     */
    public static void onCallSuccess(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.SUCCESS));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallSuccess error: " + e.getMessage());
        }
    }

    public static void onCallNoMethodIdError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.NO_EXIST_METHOD));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallNoMethodIdError error: " + e.getMessage());
        }
    }

    public static void onCallParamError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.PARAM_ERROR));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallParamError error: " + e.getMessage());
        }
    }

    public static void onCallNotLoginError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.NOT_LOGIN));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallNotLoginError error: " + e.getMessage());
        }
    }

    public static void onCallNoPermissionError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.NO_PERMISSION));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallNoPermissionError error: " + e.getMessage());
        }
    }

    public static void onCallNetworkError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.NETWORK_ERROR));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallNetworkError error: " + e.getMessage());
        }
    }

    public static void onCallFileError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.FILE_ERROR));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallFileError error: " + e.getMessage());
        }
    }

    public static void onCallDatabaseError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.DATABASE_ERROR));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallDatabaseError error: " + e.getMessage());
        }
    }

    public static void onCallChannelBanError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.CHANNEL_BAN));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallChannelBanError error: " + e.getMessage());
        }
    }

    public static void onCallUnknownError(JsonContext json) {
        try {
            instance().onInternalExtendFuncCall(formatResult(json, ExtendCode.UNKNOWN_ERROR));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallUnknownError error: " + e.getMessage());
        }
    }

    public static void onCallJsonToGame(String json) {
        try {
            // The explicit cast selects the JsonContext constructor that takes an
            // OnExtendFuncListener; when that callback runs, it forwards the result text to
            // extendFuncCall on the SdkBase looked up at call time.
            instance().onInternalExtendFuncCall(new JsonContext(json,
                    ((OnExtendFuncListener) result -> instance().extendFuncCall(result))));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallJsonToGame error: " + e.getMessage());
        }
    }

    public static void onCallJsonToGame(JSONObject jsonRoot) {
        try {
            // A null jsonRoot throws NullPointerException on toString; it is printed as a stack
            // trace rather than logged through UniSdkUtils.
            onCallJsonToGame(jsonRoot.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onCallJsonByteToGame(String json) {
        try {
            // The byte listener forwards result, bytes and length to extendFuncByteCall. The new
            // context starts with extendFuncByteCallModel unset, and JsonContext.doCb skips the
            // byte callback until that field is assigned.
            instance().onInternalExtendFuncCall(
                new JsonContext(json, ((OnExtendFuncByteListener) (result, bytes, length) ->
                        instance().extendFuncByteCall(result, bytes, length))));
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCallJsonByteToGame error: " + e.getMessage());
        }
    }

    public static void onCallJsonByteToGame(JSONObject jsonRoot) {
        try {
            onCallJsonByteToGame(jsonRoot.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
