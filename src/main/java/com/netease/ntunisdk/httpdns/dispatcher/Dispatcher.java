/*
 * Holds Calls in a bounded queue fed by put and drained by one dispatcher thread created in start,
 * which hands each Call to a two-thread pool. mStatus is shared between callers and that thread: 2
 * while running, 5 after stop, 0 after reset. stop is only noticed after take returns the next
 * Call, and that Call is dropped rather than submitted. When the loop ends, the pool is shut down,
 * letting already submitted Calls finish, and cleared so a later start builds a new one.
 */
package com.netease.ntunisdk.httpdns.dispatcher;

import android.util.Log;

import com.netease.ntunisdk.httpdns.Call;
import com.netease.ntunisdk.httpdns.utils.LogUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class Dispatcher {

	private static final String TAG = "Dispatcher";
	private static Dispatcher sDispatcher;
	
	private BlockingQueue<Call> mCallQueue = new LinkedBlockingQueue<Call>(50);
	// 0: 默认, 2: 运行中, 5: 需要停止
	private int mStatus = 0;
	private ExecutorService mExs = null;//线程池

	private Dispatcher(){
	}

	public static Dispatcher getInstance(){
		if(sDispatcher == null){
			sDispatcher = new Dispatcher();
		}
		return sDispatcher;
	}
	
	
	public void put(Call call){
		LogUtil.i(TAG + " [add]");
		if(mCallQueue == null || call == null){
			LogUtil.i(TAG + " [add] mCallQueue is null");
			return;
		}
		LogUtil.i(TAG + " [add] call");
		try {
			// add throws once 50 Calls are waiting; the caller then gets onResult(1, ...) with the
			// domain, so a full queue reports failure instead of blocking.
			mCallQueue.add(call);
		} catch (Exception e) {
			LogUtil.i(TAG + " [add] Exception1=" + e.toString());
			e.printStackTrace();
			JSONObject info = new JSONObject();
			try {
				info.put("domain", call.getmParentTask().getmDoamin());
			} catch (Exception ee) {
				LogUtil.i(TAG + " [add] Exception2=" + ee.toString());
			}
			call.getmParentTask().getmCallBack().onResult(1, info);
		}
	}
	
	public void start(){
		
		LogUtil.i(TAG + " [start] mStatus=" + mStatus);
		
		// Only the running state is refused, so start goes ahead after stop or reset.
		if(mStatus == 2){
			LogUtil.i(TAG + " [start] 线程池正在进行中");
			return;
		}
		
		if(mExs == null){
			mExs = Executors.newFixedThreadPool(2);
		}
		
		mStatus = 2;
		
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					while(mCallQueue != null){
						Call call = mCallQueue.take();
						if(call != null){
							if(mStatus == 5){
								break;
							}
							mExs.submit(call);
							
							// The task timeout is only logged here; the pool does not enforce it.
							LogUtil.i(TAG + " [start] set timeout=" + call.getmParentTask().getmTimeout());
						}else{
							break;
						}
					}
				} catch (Exception e) {
					LogUtil.i(TAG + " [start] Exception=" + e.toString());
					e.printStackTrace();
				}
				
				if(mExs != null && !mExs.isShutdown()){
					mExs.shutdown();
					mExs = null;
				}
			}
		});
		
		thread.setName("httpdns dispacher");
		thread.start();
	}
	
	public void reset(){
		Log.i(TAG, "恢复默认状态");
		mStatus = 0;
	}
	
	public void stop(){
		mStatus = 5;
	}
	
	public int getStatus(){
		return mStatus;
	}
}
