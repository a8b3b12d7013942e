/*
 * Holds one resolution result as a JSONObject under the keys domain, httpdnsips and dnsips,
 * together with its code, task id, owning Call and TTL. A non-zero ttl in the httpdns data starts
 * a one-shot timer. That timer removes the matching entry from Filter's result map, which ends
 * cache validity for queryCachedDNSResultForDomain.
 */
package com.netease.ntunisdk.httpdns;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	private static final String TAG = "Result";

	//域名
	private String mDomain = null;
	//解析结果所属任务ID
	private String mTaskId = null;
	//解析结果
	private JSONObject result = new JSONObject();
	//错误码
	private int mCode = 0;
	//本结果属于哪个Call
	private Call mCall = null;
	//result的有效期
	private int mTtl = 0;

	public Result() {

	}

	public String getmDomain() {
		return mDomain;
	}

	public void setmDomain(String mDomain) {
		this.mDomain = mDomain;
	}

	public String getmTaskId() {
		return mTaskId;
	}

	public void setmTaskId(String mTaskId) {
		this.mTaskId = mTaskId;
	}

	public Call getmCall() {
		return mCall;
	}

	public void setmCall(Call mCall) {
		this.mCall = mCall;
	}

	public long getmTTL() {
		return mTtl;
	}

	/**
	 * The timer needs mCall to be set first, because the cache key is rebuilt from the Call's
	 * parent task; without it only the TTL is stored.
	 */
	public void setmTTL(int ttl) {
		this.mTtl = ttl;

		LogUtil.i(TAG + " [setmTTL] mTtl=" + mTtl);

		//设置定时器清除缓存：ttl大于30秒时提前30秒，否则100秒后
		int actualTtl = ttl;
		// A ttl of 120 gives 90 seconds, a ttl of 30 gives 100 and a ttl of 10 gives 100, so the
		// delay is always at least one second.
		int delayTime = actualTtl > 30 ? (actualTtl - 30) : 100;
		LogUtil.i(TAG + " [setmTTL] delayTime=" + delayTime);

		if (mCall != null) {
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					LogUtil.i(TAG + " [Timer] [schedule] ttl过期，清除缓存");
					Map resultMap = Filter.getInstance().getmResultMap();
					// Same key form as the one Task's callback stores under: project, domain and
					// source of the parent task.
					String key = "pj__" + mCall.getmParentTask().getmProjectCode()+
							"__dm__" + mCall.getmParentTask().getmDoamin() +
							"__src__" + mCall.getmParentTask().getmSource();
					synchronized (resultMap) {
						if (resultMap != null && resultMap.containsKey(key)) {
							Filter.getInstance().getmResultMap().remove(key);
						}
						// The timer cancels itself after its single run so that its thread does
						// not stay alive.
						if (timer != null) {
							timer.cancel();
						}
					}
				}
			}, delayTime * 1000);
		}
	}

	public void addDomain(String domain) {
		LogUtil.i(TAG + " [setDomain]");
		if (result != null) {
			try {
				result.put("domain", domain);
			} catch (JSONException e) {
				LogUtil.i(TAG + " [setDomain] JSONException=" + e);
			}
		}
	}

	// 设置httpdns解析后的ip以及其他信息
	public void addHttpDnsIps(JSONObject info) {
		LogUtil.i(TAG + " [setHttpDnsIps]");

		if (result != null) {
			try {
				result.put("httpdnsips", info);
			} catch (JSONException e) {
				LogUtil.i(TAG + " [setHttpDnsIps] JSONException=" + e);
			}

			// A missing or zero ttl schedules no removal, so such an entry stays in the result
			// map.
			if (info.has("ttl")) {
				int ttl = info.optInt("ttl");
				if (ttl != 0) {
					setmTTL(ttl);
				}
			}
		}
	}

	public void addDnsIps(JSONObject info) {
		LogUtil.i(TAG + " [setHttpDnsIps]");

		LogUtil.i(TAG + " [setHttpDnsIps] info=" + info.toString());
		if (result != null) {
			try {
				result.put("dnsips", info);
			} catch (JSONException e) {
				LogUtil.i(TAG + " [setHttpDnsIps] JSONException=" + e);
			}
		}
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public int getmCode() {
		return mCode;
	}

	public void setmCode(int mCode) {
		this.mCode = mCode;
	}

	@Override
	public String toString() {
		return "result:" + result;
	}
}
