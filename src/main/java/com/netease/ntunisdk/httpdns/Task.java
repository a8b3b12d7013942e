/*
 * Describes one resolution request: project, token, source, domain, timeout and flags filled in by
 * HttpDNSProxy.httpdns, plus the caller's HttpDnsCallBack. addToHttpdnsQueue turns each entry of
 * the domain list into a Call put on the Dispatcher. mTaskCallback receives each Call's Result,
 * stores it in Filter's result map and forwards its JSON to the caller.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.callback.TaskCallback;
import com.netease.ntunisdk.httpdns.dispatcher.Dispatcher;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.ArrayList;

public class Task {
	public static final String TAG = "Task";

	//任务ID
	private String mTaskId = null;
	//项目code
	private String mProjectCode = null;
	//token
	private String mToken = null;
	//单域名
	private String mDoamin = null;
	//appID
	private String mAppid = null;
	//来源
	private String mSource = "app";
	//httpdnsonly参数
	private String mHttpDnsOnly = "false";
	//超时时间
	private int mTimeout = 10;
	//国内or国外
	private String mOversea = "0";
	//域名队列
	private ArrayList<String> mDomainArray = new ArrayList<String>();
	//结果队列
	private ArrayList<Result> mResultArray = new ArrayList<Result>();
	//httpdns回调
	private HttpDnsCallBack mCallBack = null;

	public ArrayList<String> getmDomainArray() {
		return mDomainArray;
	}

	public void setmDomainArray(ArrayList<String> mDomainArray) {
		this.mDomainArray = mDomainArray;
	}

	public ArrayList<Result> getmResultArray() {
		return mResultArray;
	}

	public void setmResultArray(ArrayList<Result> mResultArray) {
		this.mResultArray = mResultArray;
	}

	public void addResult(Result result) {
		this.mResultArray.add(result);
	}

	public String getmTaskId() {
		return mTaskId;
	}

	public void setmTaskId(String mTaskId) {
		this.mTaskId = mTaskId;
	}

	public String getmProjectCode() {
		return mProjectCode;
	}

	public void setmProjectCode(String mProjectCode) {
		this.mProjectCode = mProjectCode;
	}

	public String getmToken() {
		return mToken;
	}

	public void setmToken(String mToken) {
		this.mToken = mToken;
	}

	public String getmDoamin() {
		return mDoamin;
	}

	public String getmAppid() {
		return mAppid;
	}

	public void setmAppid(String mAppid) {
		this.mAppid = mAppid;
	}

	public void setmDoamin(String mDoamin) {
		this.mDoamin = mDoamin;
	}

	public String getmSource() {
		return mSource;
	}

	public void setmSource(String mSource) {
		this.mSource = mSource;
	}

	public String getmHttpDnsOnly() {
		return mHttpDnsOnly;
	}

	public void setmHttpDnsOnly(String mHttpDnsOnly) {
		this.mHttpDnsOnly = mHttpDnsOnly;
	}

	public int getmTimeout() {
		return mTimeout;
	}

	/**
	 * Replaces the default of 10; HttpDNSProxy leaves that default when the request's timeout is
	 * missing or not a number.
	 */
	public void setmTimeout(int timeout) {
		this.mTimeout = timeout;
	}

	public String getmOversea() {
		return mOversea;
	}

	public void setmOversea(String mOversea) {
		this.mOversea = mOversea;
	}

	public TaskCallback getmTaskCallback() {
		return this.mTaskCallback;
	}

	public void setmTaskCallback(TaskCallback callback) {
		this.mTaskCallback = callback;
	}

	public HttpDnsCallBack getmCallBack() {
		return mCallBack;
	}

	public void setmCallBack(HttpDnsCallBack mCallBack) {
		this.mCallBack = mCallBack;
	}

	public void addToHttpdnsQueue() {
		// An empty list queues nothing. One Call is created per list entry, and each is given only
		// this task as parent, from which the domain, project and source are read.
		if (mDomainArray == null || mDomainArray.size() <= 0)
			return;
		for (String domain : mDomainArray) {
			Call call = new Call();
			call.setmParentTask(this);
			Dispatcher.getInstance().put(call);
		}
	}

	public void addDomain(String domain) {
		// Null and empty names are ignored, so the list holds only non-empty domains.
		if (!TextUtils.isEmpty(domain)) {
			mDomainArray.add(domain);
		}
	}

	//任务回调
	private TaskCallback mTaskCallback = new TaskCallback() {
		@Override
		public void onResult(int code, Call call, Result appResult) {

			LogUtil.i(TAG + " [onResult]" + " code=" + code + ", mTaskId=" + mTaskId + ", result=" + appResult.toString() + ", 收到回调=" + call.toString());

			//把结果放到cache，供queryCachedDNSResultForDomain查询使用
			String proj = call.getmParentTask().getmProjectCode();
			String token = call.getmParentTask().getmToken();
			String source = call.getmParentTask().mSource;
			String key = "pj__" + proj + "__dm__" + mDoamin + "__src__" + source;
			// The result is cached before the caller is notified, so a cache query made from
			// inside the callback already finds it.
			Filter.getInstance().cacheResult(key, appResult);

			//回调结果
			if (mCallBack != null && appResult != null) {
				mCallBack.onResult(code, appResult.getResult());
			}
		}
	};

	@Override
	public String toString() {
		return "mTaskId=" + mTaskId + ", " +
				"mProjectCode=" + mProjectCode + ", " +
				"mToken=" + mToken + ", " +
				"mDoamin=" + mDoamin + ", " +
				"mDomainArray=" + mDomainArray.toString() + ", " +
				"mResultArray=" + mResultArray.toString();
	}
}
