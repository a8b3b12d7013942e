/*
 * Keeps a process-wide cache of resolution results keyed by project, domain and source, and checks
 * each new task against it. A task whose key is cached is answered at once through its callback.
 * Any other task gets a time-based id and is queued for resolution. cacheResult adds entries, and
 * clearResultMap empties the cache.
 */
package com.netease.ntunisdk.httpdns;

import android.text.TextUtils;

import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 过滤器，多个Task，可以处理过滤每个结点
 *
 */
public class Filter {

	private static final String TAG = "Filter";

	private static Filter sFilter;

	// 存储结果，下次相同的domain不用执行，直接返回之前的结果
	// key由pj、dm、src前缀区分project、domain、source拼接而成
	private Map<String, Result> mResultMap = new HashMap<String, Result>();

	private Filter() {

	}

	public static Filter getInstance() {
		// Created lazily on first use; later calls return the same instance.
		if (sFilter == null) {
			sFilter = new Filter();
		}
		return sFilter;
	}

	public void add(Task task) {
		String domain = task.getmDoamin();
		LogUtil.i("Filter [add] task domain="+domain);
		// A task with an empty domain is dropped without any callback.
		if (TextUtils.isEmpty(domain)) {
			// domain为空不解析
			return;
		}
		LogUtil.i("Filter [add] mResultMap="+mResultMap.toString());
        String key = "pj__" + task.getmProjectCode() + "__dm__" + task.getmDoamin() + "__src__" + task.getmSource();
		if (mResultMap.containsKey(key)) {
			// 直接返回结果
			Result result = mResultMap.get(key);
			LogUtil.i("Filter [add] 缓存中已存在结果，直接返回");
			// Cache hit: the stored code and result are returned, and no query is queued.
			task.getmCallBack().onResult(result.getmCode(), result.getResult());
		} else {
			// 加入到任务队列
			Long taskId = System.currentTimeMillis();
			LogUtil.i("Filter [add] taskId="+taskId);
			task.setmTaskId(taskId+"");
			task.addToHttpdnsQueue();
		}
	}

	public void cacheResult(String key, Result result) {
		if (mResultMap == null || result == null || TextUtils.isEmpty(key)) {
			return;
		}
		// An existing entry for the key is replaced by the new result.
		if (mResultMap.containsKey(key)) {
			mResultMap.remove(key);
		}
		mResultMap.put(key, result);
	}

	public Map<String, Result> getmResultMap() {
		return mResultMap;
	}

	public void clearResultMap() {
        // Replaces the map rather than clearing it, so a map obtained earlier from getmResultMap
        // keeps its entries.
        mResultMap = new HashMap<String, Result>();
	}
}
