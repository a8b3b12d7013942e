/*
 * Runs an HTTP request on the shared task pool and delivers the outcome to a caller's callback on
 * the main thread. start hands the task to TaskExecutor, whose worker calls run; run connects with
 * the stored request and response, then posts to the main looper. There the wrapped callback
 * builds an ApiResult from the response and calls either onSuccess or onFailed.
 */
package com.netease.ntunisdk.tasks;

import android.os.Handler;
import android.os.Looper;

import com.netease.ntunisdk.net.ConnectCallback;
import com.netease.ntunisdk.net.HttpConnectApi;
import com.netease.ntunisdk.net.Request;
import com.netease.ntunisdk.net.Response;
import com.netease.ntunisdk.openchat.ApiResult;
import com.netease.ntunisdk.openchat.OpenChatCallback;

public class OpenChatTask implements Task {

    private Response response;
    private Request request;
    private ConnectCallback callback;

    public OpenChatTask(Response response, Request request, OpenChatCallback openChatCallback) {
        this.response = response;
        this.request = request;
        // Wraps the caller's callback; when openChatCallback is null the result is built and then
        // dropped.
        this.callback = new ConnectCallback() {
            @Override
            public void onFinish(Response message) {
                ApiResult result = new ApiResult(message.getCode(), message.getRawData());
                if (openChatCallback != null) {
                    if (result.isSuccess) {
                        openChatCallback.onSuccess(result.data);
                    } else {
                        openChatCallback.onFailed(result.code, result.data);
                    }
                }
            }
        };
    }

    @Override
    public void start() {
        TaskExecutor.getInstance().submit(this);
    }

    @Override
    public void run() {
        HttpConnectApi httpConnectApi;
        httpConnectApi = new HttpConnectApi(request);
        // The callback posted later receives this same response object, not a value returned by
        // connect.
        httpConnectApi.connect(response);
        postResultOnUIThread();
    }

    @Override
    public void postResultOnUIThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                // A null response means the callback is never called.
                if (null != response) {
                    //确保回调在主线程
                    callback.onFinish(response);

                }

            }
        });
    }
}
