/*
 * Resolves one task's domain by sending an HTTPDNS query to a list of server IPs and, when the
 * task's httpDnsOnly value is the string "false", also running a system DNS lookup on a separate
 * thread. Both answers are merged into one Result, and a combined code is reported to the task
 * callback. call() starts a timeout timer, the DNS thread and the first HTTPDNS request. handler
 * moves on to the next IP after each non-200 answer. Each branch reports to onCallBack, which
 * counts the reports and, once the expected one or two have arrived, folds their summed codes into
 * a final code. onResult delivers that code, either from onCallBack or from the timer, whichever
 * runs first.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.anycast.AnyCastProxy;
import com.netease.ntunisdk.httpdns.net.NetHttpdnsResquest;
import com.netease.ntunisdk.httpdns.net.NetProxy;
import com.netease.ntunisdk.httpdns.net.NetRequest;
import com.netease.ntunisdk.httpdns.net.NetResponseHandler;
import com.netease.ntunisdk.httpdns.utils.LogUtil;
import com.netease.ntunisdk.httpdns.utils.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Call 接口，执行查询结果，并回调给调用者
 *
 */
public class Call implements Callable<Integer> {

	public static final String TAG = "Call";

	private Task mParentTask = null;

	/**
	 * Collects the domain, the DNS answer and the HTTPDNS answer; this same object is passed to
	 * the task callback.
	 */
	private Result mResult = new Result();

	/**
	 * Number of branch reports onCallBack has received; it is compared against 1 or 2 and reset to
	 * 0 after onResult.
	 */
	private int mHasFinishCount = 0;

	/**
	 * Running sum of branch codes; the constants are different powers of ten, so the sum shows
	 * which branch did what, e.g. DNS_SUCCESS 1000 plus HTTPDNS_FAIL 100 gives 1100.
	 */
	private int mHttpdnsCode = 0;

	/**
	 * Set by the timer before it delivers, so onCallBack stores its final code without delivering
	 * a second time.
	 */
	private boolean mIsTimeout = false;

	/**
	 * True once onResult has run; after that the timer does nothing.
	 */
	private boolean mIsCallBack = false;

	/**
	 * Set when every expected report has arrived; on timeout, a sum that matches no single branch
	 * becomes FAIL only while this is false.
	 */
	private boolean mFinish = false;

	/**
	 * HTTPDNS server IPs still to try, head first; call() fills it and handler drops the head
	 * after each failed attempt.
	 */
	private ArrayList<String> httpdnsIps;

	/**
	 * 定时任务，超时处理，注意超时时间单位为秒，超时后返回结果
	 */
	TimerTask mTask = new TimerTask() {
		@Override
		public void run() {
			LogUtil.i("Call [mTask] start");
			// Holds the Call's monitor, the same one onCallBack holds, so timeout delivery and
			// normal delivery do not interleave.
			synchronized (Call.this) {
			if (!mIsCallBack) {
				// 回调onResult
				LogUtil.i("Call [mTask] 任务超时，回调");
				mIsTimeout = true;
				onResult();
			} else {
				LogUtil.i("Call [mTask] 任务未超时");
			}
			}
		}
	};

	/**
	 * httpdns解析回调handler
	 */
	NetResponseHandler handler = new NetResponseHandler() {

		@Override
		public void onHandle(int code, String info) {
			LogUtil.i("Call [handler] [onHandle] code="+code + ", info=" + info);
			// Starts as failure; only a 200 response whose body parses as JSON and has no status
			// key turns it into success.
			int returnCode = Code.HTTPDNS_FAIL;
			if (HttpURLConnection.HTTP_OK == code) {
				if (!TextUtils.isEmpty(info)) {
					try {
						JSONObject result = new JSONObject(info);
						if (result.has("domain")) {
							result.remove("domain");
						}
						if (!result.has("status")) {
							// 无status时视为成功
							returnCode = Code.HTTPDNS_SUCCESS;
						}
						LogUtil.i("Call [handler] [onHandle] result="
								+ result);
						LogUtil.i("Call [handler] [onHandle] successed");
						// The body is stored even when it has a status, so onCallBack can read
						// that status when it builds the error code.
						mResult.addHttpDnsIps(result);
					} catch (JSONException e) {
						LogUtil.i("Call [handler] [onHandle] JSONException="
								+ e);
					}
				}
				// Reported once for a 200 response, whether the body succeeded, was empty or could
				// not be parsed.
				onCallBack(returnCode);
			} else {
				// 失败，则尝试下个ip
				httpdnsIps.remove(0);
				// After each non-200 answer the next IP is tried, and failure is reported only
				// when none are left, so the HTTPDNS branch reports once rather than once per IP.
				if (httpdnsIps != null && httpdnsIps.size() > 0) {
					execHttpdns(httpdnsIps.get(0));
				} else {
					LogUtil.i("Call [handler] [onHandle] failure");
					onCallBack(Code.HTTPDNS_FAIL);
				}
			}
		}

	};

	@Override
	public Integer call() throws Exception {
		try {
			LogUtil.i("Call [call] 执行任务");
			LogUtil.i("Call [call] timeout = " + mParentTask.getmTimeout());
			// The task timeout is in seconds; the timer fires once and delivers a partial result
			// only if nothing has been delivered by then.
			new Timer().schedule(mTask, mParentTask.getmTimeout() * 1000); //设置超时回调
			LogUtil.i("thread id=" + Thread.currentThread().getId()
					+ ", taskId=" + mParentTask.getmTaskId());
			LogUtil.i("Call [call] mParentTask=" + mParentTask.toString());

			mResult.addDomain(mParentTask.getmDoamin());

			// System DNS runs only when httpDnsOnly is exactly "false"; otherwise this thread does
			// nothing, and onCallBack expects a single report.
			Thread dnsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					String httpDnsOnly = mParentTask.getmHttpDnsOnly();
					LogUtil.i("Call [call] httpDnsOnly="+httpDnsOnly);
					JSONObject jsonObject = new JSONObject();
					if (!TextUtils.isEmpty(httpDnsOnly)
							&& httpDnsOnly.equals(String.valueOf(false))) {
						// false，进行传统DNS解析，并加入到返回结果
						LogUtil.i("Call [call] 执行dns解析 start");
						ArrayList<String> dnsIpsList = Utils.dns(mParentTask
								.getmDoamin());
						JSONArray addr = new JSONArray();
						if (dnsIpsList != null && dnsIpsList.size() > 0) {
							LogUtil.i("Call [call] 执行dns解析 dnsIpsList="
									+ dnsIpsList.toString());
							for (int i = 0; i < dnsIpsList.size(); i++) {
								addr.put(dnsIpsList.get(i));
							}
						}
						if (addr.length() > 0) {
							try {
								jsonObject.put("addrs", addr);
							} catch (JSONException e) {
								LogUtil.i("Call [call] 执行dns解析 JSONException="
										+ e.toString());
								e.printStackTrace();
							}
						}
						// The DNS entry is stored even when it is empty; this branch's code
						// depends only on whether any address was found.
						mResult.addDnsIps(jsonObject);
						mResult.setmDomain(mParentTask.getmDoamin());
						mResult.setmTaskId(mParentTask.getmTaskId());
						mResult.setmCall(Call.this);
						if (jsonObject.has("addrs")) {
							onCallBack(Code.DNS_SUCCESS);
						} else {
							onCallBack(Code.DNS_FAIL);
						}
					}
				}
			});
			dnsThread.setName("dnsThread");
			dnsThread.start();
			LogUtil.i("Call [call] httpdnsThread start");

			httpdnsIps = new ArrayList<String>();
			// 直接使用configContent
			LogUtil.i("Call [call] use configContent");
			String configContent = AnyCastProxy.getInstance().getConfigContent();
			// The IP list comes from the anycast config: the mainland array when the oversea flag
			// is "0", the oversea array for any other non-empty value; an empty flag, a missing
			// array or a config that will not parse leaves the list empty.
			if (!TextUtils.isEmpty(configContent)) {
				try {
					JSONObject configJson = new JSONObject(configContent);
					LogUtil.i("Call [call] configJson="+configJson.toString()+", HttpDNSProxy.getInstance().getmArea()="+mParentTask.getmOversea());
					if (!TextUtils.isEmpty(mParentTask.getmOversea())) {
						if ("0".equals(mParentTask.getmOversea())) {
							// 大陆
							if (configJson.has("mainland")) {
								JSONArray mainlands = configJson
										.optJSONArray("mainland");
								if (mainlands != null
										&& mainlands.length() > 0) {
									for (int i = 0; i < mainlands.length(); i++) {
										httpdnsIps.add(mainlands.optString(i));
									}
								}
							}
						} else {
							// 海外
							if (configJson.has("oversea")) {
								JSONArray oversea = configJson
										.optJSONArray("oversea");
								if (oversea != null && oversea.length() > 0) {
									for (int i = 0; i < oversea.length(); i++) {
										httpdnsIps.add(oversea.optString(i));
									}
								}
							}
						}
					}
				} catch (Exception e) {
					LogUtil.i("Call [call] Exception=" + e);
				}
			}

			// With no IPs, the HTTPDNS branch reports failure at once, so onCallBack still gets
			// the report it is waiting for.
			if (httpdnsIps == null || httpdnsIps.size() <= 0) {
				LogUtil.i("Call [call] ip错误");
				onCallBack(Code.HTTPDNS_FAIL);
			}
			LogUtil.i("Call [call] httpdnsIps=" + httpdnsIps.toString());
			if (httpdnsIps != null && httpdnsIps.size() > 0) {
				LogUtil.i("Call [call] 执行httpdns解析 start");
				execHttpdns(httpdnsIps.get(0));
				LogUtil.i("Call [call] 执行httpdns解析 end");
			}
		} catch (Exception e) {
			LogUtil.i("Call [call] Exception=" + e.toString());
			e.printStackTrace();
			return Code.FAIL;
		}
		// SUCCESS here only means the work was started; the outcome of the resolution reaches the
		// caller through the task callback.
		return Code.SUCCESS;
	}

	private void execHttpdns(String ip) {
		// An empty IP or a missing task makes this call do nothing, and nothing is reported to
		// onCallBack.
		if (!TextUtils.isEmpty(ip) && mParentTask != null) {
			Thread httpdnsThread = new Thread(new Runnable() {
				@Override
				public void run() {
					LogUtil.i("Call [execHttpdns] 执行httpdns解析");
					String url = "https://" + ip + "/v2/";
					HashMap<String, Object> header = new HashMap<>();
					header.put("AUTH-TOKEN", mParentTask.getmToken());
					header.put("AUTH-PROJECT", mParentTask.getmProjectCode());
					// The project header uses the game id unless that id is missing or the literal
					// string "null". In that case the app id is used, if one is present.
					if ("null".equals(String.valueOf(HttpDNSProxy.getInstance().getmJFGameId()))
							&& !TextUtils.isEmpty(mParentTask.getmAppid())) {
						header.put("X-NTES-PROJECT", mParentTask.getmAppid());
					} else {
						header.put("X-NTES-PROJECT", HttpDNSProxy.getInstance().getmJFGameId());
					}
					header.put("X-NTES-SDK", mParentTask.getmSource());
					// Host name sent with the IP-based request: mainland by default, oversea for
					// any non-empty flag other than "0", the same choice call() uses for the IP
					// list.
					String httpDnsHost = "httpdns-mainland.example";
					String mOversea = mParentTask.getmOversea();
					if (!TextUtils.isEmpty(mOversea)) {
						// 海外接口
						if (!"0".equals(mOversea)) {
							httpDnsHost = "httpdns-oversea.example";
						}
						LogUtil.i("Call [execHttpdns] 执行httpdns解析 host="+httpDnsHost);
					}
					NetRequest netRequest = new NetHttpdnsResquest(
							url,
							httpDnsHost,
							"GET", header, null);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("domain",
							mParentTask.getmDoamin());
					netRequest.setmParams(params);
					// The timeout in seconds is applied to connect and to read separately, on each
					// attempt; e.g. 3 gives 3000 ms for each.
					int timeout = mParentTask.getmTimeout();
					netRequest.setmConnectTimeOut(1000 * timeout);
					netRequest.setmReadTimeOut(1000 * timeout);
					LogUtil.i("Call [execHttpdns] request="+netRequest.toString());
					// Responses go to handler, which may call execHttpdns again with the next IP.
					netRequest.setmNetResponseHandler(handler);
					NetProxy.getInstance().sendRequest(netRequest);
				}
			});
			httpdnsThread.setName("httpdnsThread");
			httpdnsThread.start();
		}
	}

	public Task getmParentTask() {
		return mParentTask;
	}

	public void setmParentTask(Task mParentTask) {
		this.mParentTask = mParentTask;
	}

	/**
	 * 回调
	 *
	 * @param code 本次解析的结果码
	 */
	public synchronized void onCallBack(int code) {
		LogUtil.i("Call [onCallBack]  start");
		if (mParentTask == null) {
			return;
		}
		mHasFinishCount++;

		// One report is expected from HTTPDNS, and two when httpDnsOnly is "false" and the DNS
		// thread also runs.
		int needFinishCount = 1;
		String httpDnsOnly = mParentTask.getmHttpDnsOnly();
		LogUtil.i("Call [onCallBack] httpDnsOnly="+httpDnsOnly);
		if (!TextUtils.isEmpty(httpDnsOnly) && httpDnsOnly.equals(String.valueOf(false))) {
			needFinishCount++;
		}
		mHttpdnsCode += code;
		LogUtil.i("Call [onCallBack]  mHasFinishCount=" + mHasFinishCount
				+ ", needFinishCount=" + needFinishCount);
		// Only the report that brings the count up to the expected number computes the final code;
		// earlier reports only add to the sum.
		if (needFinishCount == mHasFinishCount) {
			// 查询httpdns 应答里面status
			int httpdnsStatus = 0;
			// A status in the stored HTTPDNS body marks a failure reported by the server, and it
			// is folded into the code below.
			if (mResult.getResult().has("httpdnsips")) {
				JSONObject jsonObject = mResult.getResult().optJSONObject("httpdnsips");
				if (jsonObject != null && jsonObject.has("status")) {
					LogUtil.i("Call [onCallBack]  httpdnsips="+jsonObject.toString());
					httpdnsStatus = jsonObject.optInt("status");
				}
			}
			LogUtil.i("Call [onCallBack] mHttpdnsCode=" + mHttpdnsCode);
			if (!TextUtils.isEmpty(httpDnsOnly)
					&& httpDnsOnly.equals(String.valueOf(false))) {
				// false，httpdns、dns都执行了
				if (Code.DNS_SUCCESS
						+ Code.HTTPDNS_SUCCESS == mHttpdnsCode) {
					// 成功1010
					mHttpdnsCode = Code.SUCCESS;
				} else if (Code.DNS_FAIL
						+ Code.HTTPDNS_FAIL == mHttpdnsCode) {
					// 全部失败10100，但必须增加判断httpdnsStatus
					mHttpdnsCode = Code.HttpDNS_Error;
					// E.g. both failed (sum 10100) with status 1004: HttpDNS_Error 1 times 10000
					// plus 1004 gives 11004.
					if (httpdnsStatus != 0) {
						// 不为0，则由默认的httpdnsStatus返回
						mHttpdnsCode = mHttpdnsCode * Code.DNS_FAIL
								+ httpdnsStatus;
					}
				} else if (Code.DNS_FAIL
						+ Code.HTTPDNS_SUCCESS == mHttpdnsCode) {
					// 仅dns失败10010
					mHttpdnsCode = Code.ONLY_DNS_FAIL;
				} else if (Code.DNS_SUCCESS
						+ Code.HTTPDNS_FAIL == mHttpdnsCode) {
					// 仅httpdns失败1100，但必须增加判断httpdnsStatus
					mHttpdnsCode = Code.ONLY_HTTPDNS_FAIL;
					// E.g. DNS succeeded and HTTPDNS failed (sum 1100) with status 1001:
					// ONLY_HTTPDNS_FAIL 2 times 10000 plus 1001 gives 21001.
					if (httpdnsStatus != 0) {
						// 不为0，则由默认的httpdnsStatus返回
						mHttpdnsCode = mHttpdnsCode * Code.DNS_FAIL
								+ httpdnsStatus;
					}
				}
			} else {
				// HTTPDNS-only mode: a sum of 10 maps to SUCCESS, and 100 maps to HttpDNS_Error
				// with the same status folding.
				if (Code.HTTPDNS_SUCCESS == mHttpdnsCode) {
					// 成功
					mHttpdnsCode = Code.SUCCESS;
				} else if (Code.HTTPDNS_FAIL == mHttpdnsCode) {
					// 失败100，但必须增加判断httpdnsStatus
					mHttpdnsCode = Code.HttpDNS_Error;
					if (httpdnsStatus != 0) {
						// 不为0，则由默认的httpdnsStatus返回
						mHttpdnsCode = mHttpdnsCode * Code.DNS_FAIL
								+ httpdnsStatus;
					}
				}
			}
			mFinish = true;
			LogUtil.i("Call [onCallBack]  callback to user, mIsTimeout="
					+ mIsTimeout);
			mResult.setmCode(mHttpdnsCode);
			// If the timer has already delivered, the final code is stored in the result but not
			// sent again.
			if (!mIsTimeout) {
				onResult();
			}
		}
	}

	// 最终调用onResult
	public void onResult() {
		// Called from the timer task and from onCallBack, and both hold the Call's monitor while
		// they call it.
		if (mParentTask != null) {
			LogUtil.i("Call [onResult] onResult mHttpdnsCode="+mHttpdnsCode);
			// On timeout, the partial sum is mapped to a code: e.g. only HTTPDNS succeeded (10)
			// gives ONLY_DNS_FAIL, only DNS succeeded (1000) gives ONLY_HTTPDNS_FAIL, and no
			// report at all (0) gives FAIL.
			if (mIsTimeout) {
				// 超时错误
				if (Code.HTTPDNS_SUCCESS == mHttpdnsCode) {
					// 仅httpdns/dns失败
					mHttpdnsCode = Code.ONLY_DNS_FAIL;
				} else if (Code.HTTPDNS_FAIL == mHttpdnsCode) {
					// 仅httpdns/dns失败
					mHttpdnsCode = Code.ONLY_HTTPDNS_FAIL;
				} else if (Code.DNS_SUCCESS == mHttpdnsCode) {
					// 仅httpdns/dns失败
					mHttpdnsCode = Code.ONLY_HTTPDNS_FAIL;
				} else if (Code.DNS_FAIL == mHttpdnsCode) {
					// 仅httpdns/dns失败
					mHttpdnsCode = Code.ONLY_DNS_FAIL;
				} else if (!mFinish) {
					mHttpdnsCode = Code.FAIL;
				}
			}
			LogUtil.i("Call [onResult] onResult mHttpdnsCode="+mHttpdnsCode+", mResult="+mResult);
			// Set before the user callback runs, so the timer will not deliver again.
			mIsCallBack = true;
			mParentTask.getmTaskCallback().onResult(mHttpdnsCode, this,
					mResult);
			// Counters are reset after delivery, so reports that arrive later start a fresh count.
			mHasFinishCount = 0;
			mHttpdnsCode = 0;
		}
	}

	@Override
	public String toString() {
		if (mParentTask == null) {
			return "";
		}
		return "mDomain:" + mParentTask.getmDoamin();
	}
}
