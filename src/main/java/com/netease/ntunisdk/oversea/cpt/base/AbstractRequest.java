/*
 * Builds the shared parts of a form-encoded request to the host held by SDKContext and turns the
 * reply into a typed result. Subclasses supply only their own fields through getDatas and their
 * parsing through parseResp. createDatas lays the common context fields first and the subclass
 * fields over them. dispatchResp checks the JSON code in the reply before it hands the raw
 * response to parseResp.
 */
package com.netease.ntunisdk.oversea.cpt.base;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.netease.ntunisdk.oversea.cpt.SDKContext;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractRequest<T> implements Request<T> {

  protected String method;
  protected String sign;
  protected String sdkUid;

  protected String apiSuffix;

  public AbstractRequest(String method, String apiSuffix, String sign, String sdkUid) {
    this.method = method;
    this.apiSuffix = apiSuffix;
    this.sign = sign;
    this.sdkUid = sdkUid;
  }

  @Override
  public String getMethod() {
    return this.method;
  }

  @Override
  public HashMap<String, String> createDatas(Context context) {
    HashMap<String, String> datas = new HashMap<String, String>();

    datas.put("lang", SDKContext.getInstance().getLanguage());
    datas.put("login_channel", SDKContext.getInstance().getLoginChannel());
    datas.put("jf_game_id", SDKContext.getInstance().getJfGameId());
    datas.put("app_channel", SDKContext.getInstance().getAppChannel());

    // sign is encoded from its bytes in the platform default charset, so a null sign throws
    // NullPointerException here.
    datas.put("sdkuid", this.sdkUid);
    // flags 11: URL-safe alphabet, no padding, no line wrap
    datas.put("sign", Base64.encodeToString(this.sign.getBytes(), 11));

    datas.put("cp", "a");
    datas.put("cv", "1.2.0");

    if (SDKContext.getInstance().isGasTest()) {
      datas.put("gas_env", "test");
    }
    datas.put("debug_mode", SDKContext.getInstance().getDebugMode());

    // Subclass fields go in last, so a key they reuse, such as lang, replaces the common value;
    // null adds nothing.
    HashMap<String, String> reqDatas = getDatas(context);
    if (reqDatas != null) {
      datas.putAll(reqDatas);
    }
    return datas;
  }

  @Override
  public T dispatchResp(Activity activity, Response response) throws ApiException {
    String content = new String(response.content);
    try {
      JSONObject json = new JSONObject(content);
      // A missing code counts as 0, so a reply like {"msg":"x"} still counts as success and goes
      // to parseResp.
      int code = json.optInt("code", 0);
      String msg = json.optString("msg", "");
      if (code == 0) {
        return parseResp(activity, response);
      } else {
        throw new ApiException(code, msg);
      }
    } catch (JSONException e) {
      // Content that is not a JSON object becomes code 4, whatever the server sent.
      throw new ApiException(4, "result is error");
    }
  }

  @Override
  public String getURL() {
    // No separator is added, so host and suffix must form the full URL as they stand.
    return SDKContext.getInstance().getHost() + apiSuffix;
  }

  @Override
  public HashMap<String, String> createHeaders(Context context) {
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/x-www-form-urlencoded");
    return headers;
  }

  protected abstract HashMap<String, String> getDatas(Context context);
}
