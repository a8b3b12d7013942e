/*
 * Downloads one file over HTTP through okhttp. The flow is an optional HEAD request to learn the
 * size, then startTask, which checks the memory budget and may split the file into SplitItemTask
 * children, then start, which either verifies a complete temp file, runs the split children, or
 * enqueues a GET. The GET callback hands the body to IoFactory writers and routes the resulting
 * ErrorState to the Worker singleton (onFinish, onError, retry, modeRetry), which calls back into
 * this task. The shared state value 12 means cancelled and suppresses most callbacks. modeRestart
 * and RetryModel drive failover across mirrors and re-resolved addresses.
 */
package com.dev.downloader.task;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.callback.HeadDoneCallback;
import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.constant.HttpCodeConst;
import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.constant.Via;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.HttpDnsModel2;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.model.RamLimitCount;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.RetryModel;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.ConnectivityUtil;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.ErrorStateUtil;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.NetworkTimeoutRetryUtil;
import com.dev.downloader.utils.RealConIpUtil;
import com.dev.downloader.utils.StorageUtil;
import com.dev.downloader.utils.TimeRecordUtil;
import com.dev.downloader.utils.Untitles;
import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.Callback;
import com.netease.ntunisdk.okhttp3.OkHttpClient;
import com.netease.ntunisdk.okhttp3.Protocol;
import com.netease.ntunisdk.okhttp3.Request;
import com.netease.ntunisdk.okhttp3.Response;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicInteger;

public class ItemTask {

    private static final String TAG = "ItemTask";

    /**
     * Held weakly so a task does not keep its group alive; each use re-checks get() for null.
     */
    public final WeakReference<GroupTask> groupRef; // 所属的 GroupTask

    protected StateCallback callback;
    public DownFile downFile;
    public RetryModel retry;

    /**
     * Set only by split(); when non-null, start() runs these children instead of issuing its own
     * GET.
     */
    public SplitItemTask[] tasks; // 当配置了 split 时，子任务
    /**
     * Created only when split produced children, and reset to 0 in start() before they run.
     */
    protected AtomicInteger tasksCnt;

    // 字节分块任务
    public ItemTask[] multiChildTasks;
    public long bytesRead = 0; // 本轮下载的字节数
    public long bytesTransfer = 0;
    public long bytesTotal = 0; // 预估的总字节数

    /**
     * Starts at -100 before any callback. Once 12 is set by cancel(), onProgress, onFinish and
     * onError keep it, and cancel() leaves a finished task (0) alone.
     */
    public int state = -100; // -1-传输中；0-完成；12-取消；100-失败
    public ErrorState finishState = ErrorState.Ready;
    public short httpCode = HttpCodeConst.Extras.Unknown.code; // 内部自定义
    public boolean checkSuc = false;
    public long timeConsumed = 0; // 下载耗时（毫秒）
    public Protocol protocol;

    /**
     * Only read here when building the finish and error log lines.
     */
    public String range = "[]"; // 本次请求的范围，[]表示全部

    public String pickIp = "";
    /**
     * Bounded by appendExMsg, which checks the length before appending, so the last append can
     * pass 1600 characters.
     */
    public StringBuilder exMsg = new StringBuilder();

    private Call headCall;
    private Call getCall;

    public Via via = Via.Network;

    public String multiRange;
    public MultiRangeState multiRangeState = MultiRangeState.None;

    /**
     * Released on finish, error and cancel.
     */
    public byte[] bytes = null;

    /**
     * Set by start(): 0 when the temp file is not full-length, 1 while a full temp file is
     * verified, 2 when that check failed and the resource is requested again.
     */
    public short tmpFileCheckFlag = 0; // 1-校验临时文件; 2-校验失败，请求资源

    public ReportInfo groupReport;

    /**
     * prepareTask fills bytesTotal at construction when the DownFile already knows its size.
     */
    public ItemTask(DownFile downFile, GroupTask groupTask) {
        this.downFile = downFile;
        retry = new RetryModel();
        groupRef = new WeakReference<>(groupTask);

        prepareTask();
    }

    public void setCallback(StateCallback callback) {
        this.callback = callback;
    }

    public void prepareTask() {
        setBytesTotal();
    }

    public void startHead(HeadDoneCallback outCallback) {
        head(new HeadDoneCallback() {
            @Override
            public void onDone() {
                outCallback.onDone();
            }
        });
    }

    /**
     * Fails at once with InternalMemoryNotEnough when the RAM budget rejects the whole file size.
     */
    public void startTask(RamLimitCount ramLimitCount) {
        long size = downFile.size();
        if (ramLimitCount != null && !ramLimitCount.checkSingle(size)) {
            finishState = ErrorState.InternalMemoryNotEnough;
            onError();
            return;
        }

        // 针对 appendmode=false 的 patch 模式做 split 处理
        if (tasks == null && downFile.isPatchType()
                && !downFile.base.appendmode
                && downFile.base.config != null && downFile.base.config.fileSplit != null &&
                size > downFile.base.config.fileSplit.limit) {
            LogUtil.i(TAG, "split after head: " + this);
            split(size);
        }

        // Multi-range child tasks do not start themselves here.
        if (MultiRangeState.Child != multiRangeState) {
            start();
        }
    }

    /**
     * Skips the request when skipHead is set, the size is already known, or the download type
     * needs no HEAD. Because of short-circuiting, setBytesTotal() runs only when skipHead is 0,
     * and it stores bytesTotal as a side effect.
     */
    private void head(HeadDoneCallback headDoneCallback) {
        if (downFile.base.skipHead != 0 || setBytesTotal() || !DownloadTypeUtil.shouldDoHead(downFile)) {
            if (headDoneCallback != null) {
                headDoneCallback.onDone();
            }

            return;
        }

        Request request = build(false);
        headCall = getClient().newCall(request);
        headCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed HEAD does not fail the task; the done callback still runs, so the
                // download proceeds without a size.
                if (12 == state) {
                    LogUtil.i(TAG, "head - onFailure on cancel: " + call + ", " + e);
                } else {
                    LogUtil.e(TAG, "head - onFailure: " + call + ", " + e);
                }

                if (headDoneCallback != null) {
                    headDoneCallback.onDone();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i(TAG, "head - onResponse: " + call + ", " + response
                        + ", req acc type: " + response.request().header("Accept-Encoding"));

                if (response.isSuccessful()) {
                    // Passes false, so the temp file length is not added to Content-Length here.
                    setBytesTotal(response, false);
                }

                // Closes the response to release the connection, since only headers were needed.
                response.close();

                if (headDoneCallback != null) {
                    headDoneCallback.onDone();
                }
            }
        });
    }

    /**
     * Marks all bytes as read and finishes through the Worker, the same path as a successful GET.
     */
    public void taskAlreadyDone() {
        bytesRead = bytesTotal;
        this.finishState = ErrorState.Success;

        onDealBeforeFinish();
        Worker.getWorkerInstance().onFinish(this);
    }

    /**
     * Returns silently when the DownFile reports it is already finished.
     */
    protected void start() {
        try {
            if (downFile.dlFinished()) { return; }

            // 临时文件已满，先校验，通过则直接完成
            if (0 != downFile.tmpFileLength() && downFile.tmpFileLength() == downFile.size()) {
                LogUtil.i(TAG, "tmpFileLength == size");
                tmpFileCheckFlag = 1;
                finishState = IoFactory.newDownFileIo(this).process(null);
                if (ErrorState.Success == finishState) {
                    taskAlreadyDone();
                    return;
                }

                tmpFileCheckFlag = 2;
            } else {
                tmpFileCheckFlag = 0;
            }

            // Verification can take time, so this re-checks for a cancel before any network work.
            if (12 == state) { return; }

            if (tasks != null) {
                // 拆分后的子任务各自下载
                if (tasks.length > 0) {
                    tasksCnt.set(0);
                }

                for (SplitItemTask task : tasks) {
                    task.downFile.setMirrorIndex(downFile.getMirrorIndex());
                    if (task.downFile.dlFinished()) {
                        task.taskAlreadyDone();
                    } else {
                        task.start();
                    }
                }
                return;
            }

            Request request = build(true);
            // The call is stored so cancel() can abort it.
            getCall = getClient().newCall(request);
            getCall.enqueue(newGetCallback());
        } catch (Error e) {
            e.printStackTrace();
            finishState = ErrorState.InternalMemoryNotEnough;
            onError();
        }
    }

    /**
     * Does nothing once cancelled. It resets finishState, and for a multi-range parent also each
     * child's, so the next run's result is not mixed with the last one's.
     */
    public void restart() {
        if (12 != state) {
            finishState = ErrorState.Ready;
            if (multiChildTasks != null && multiRangeState == MultiRangeState.Parent) {
                for (ItemTask childTask : multiChildTasks) {
                    childTask.finishState = ErrorState.Ready;
                }
            }
            start();
        }
    }

    protected void restartWithState() {
        retry.markRetryState();
        restart();
    }

    /**
     * Handles only list or patch files with a config. When the current mirror's retries are used
     * up (retryState >= base.retry) or no mirror is selected, it either enters resolve mode with a
     * fresh synchronous HttpDns lookup, gives up when resolve retries reach failover or resolution
     * is empty, or, when already in resolve mode, rotates to the next resolved IP.
     */
    public void modeRestart(boolean fail) {
        ConfigModel3 config = downFile.base.config;
        if (config == null || (!downFile.isListType() && !downFile.isPatchType())) {
            LogUtil.e(TAG, "null config or not target type");
            onError();
            return;
        }

        // 当前镜像的重试次数是否已用完
        boolean retryExhausted = retry.inRetryState() && retry.retryState() >= downFile.base.retry;

        if (downFile.getMirrorIndex() < 0 || retryExhausted) {
            // 解析模式的重试次数是否已用完（或无解析结果可用）
            boolean resolveRetryZero = config.isHttpDnsResolveEmpty() || retry.resolveModeRetry() >= downFile.base.failover;

            if (!retry.isResolveMode() && !resolveRetryZero) {
                if (downFile.isPatchType() || downFile.isListType()) {
                    // 尝试使用重新解析的地址
                    retry.markResolveMode();
                    // Deletes the temp file before switching addresses, so the next attempt starts
                    // clean.
                    downFile.tryDeleteTmp();

                    HttpDnsTask2 dns = new HttpDnsTask2(downFile.base, downFile.targeturl);
                    if (!dns.syncReqIfNecessary()) {
                        onError();
                        return;
                    }
                }
            } else if (resolveRetryZero) {
                // 所有备用地址都尝试过了
                retry.markRetryFailState();
                onError();
                return;
            } else {
                retry.markResolveMode();
                downFile.tryDeleteTmp();

                // 采用新 ip 重试
                HttpDnsModel2.rotate(retry.resolveModeRetry());
            }
        }

        // With fail set, the current mirror is reported to the config as failed before a new one
        // is chosen.
        if (fail) {
            config.fail(downFile.targeturl, downFile.getMirrorIndex());
        }

        // Example: base.retry 2 and retryState 2 means exhausted, so the index becomes -1;
        // otherwise the config picks the next mirror using mirrorBit.
        downFile.setMirrorIndex(retryExhausted ? (short) -1 : config.changeIndex(downFile.targeturl, downFile.getMirrorIndex(), downFile.mirrorBit));
        retry.markRetryState();
        restart();
    }

    protected Callback newGetCallback() {

        return new Callback() {
            // Filled in by onResponse and passed to the error-code mapping; it stays null when the
            // failure comes before any response.
            private String pickHost = null;

            @Override
            public void onFailure(Call call, IOException e) {
                if (12 == state) {
                    LogUtil.i(TAG, "onFailure for cancel: " + downFile + ", " + e);
                } else {
                    LogUtil.e(TAG, "onFailure: " + downFile + ", " + e + ", " + call.request().headers());

                    // Appends a record shaped like "#B-<epoch seconds>#<exception
                    // class>(<host>):<message>".
                    appendExMsg("#B-").
                            appendExMsg(System.currentTimeMillis() / 1000).
                            appendExMsg("#").
                            appendExMsg(e.getClass().getSimpleName()).
                            appendExMsg("(").
                            appendExMsg(call.request().url().host()).
                            appendExMsg("):").
                            appendExMsg(e.getMessage());
                }

                ErrorStateUtil.setErrorCode(ItemTask.this, e, pickHost);

                PcdnTag pcdnTag = call.request().tag(PcdnTag.class);
                // A request tagged with PcdnTag, or an error message naming the loopback address,
                // is treated as going through a local CDN proxy.
                boolean cdnProxy = (pcdnTag != null)
                        || (e.getMessage() != null && e.getMessage().contains("127.0.0.1"));

                boolean retry;
                // For other I/O errors, a memory failure never retries, a cancel returns without
                // any Worker call, and otherwise a mode retry is scheduled only when the network
                // is up and the type supports it.
                if (!(e instanceof NoNetworkException) && !(e instanceof ConnectException) && !cdnProxy) {
                    if (ErrorState.InternalMemoryNotEnough == finishState) {
                        retry = false;
                    } else {
                        if (finishState == ErrorState.Cancel || 12 == state) {
                            return;
                        }
                        if (ConnectivityUtil.isNetworkAvailable(downFile.base)) {
                            retry = DownloadTypeUtil.hasRetryMode(downFile);
                            if (retry) {
                                Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                            }
                        } else {
                            retry = false;
                        }
                    }
                } else {
                    // For no-network, connect or proxy errors, a delayed network check is
                    // scheduled, then the network is polled. For connect and proxy errors, the
                    // decision is replaced by the RetryModel counters, which also choose between a
                    // mode retry and a plain retry.
                    NetworkTimeoutRetryUtil.onDelayNetworkCheckAndCallback(ItemTask.this);
                    retry = blockWithNetworkLost();
                    boolean modeRetry = false;
                    if (e instanceof ConnectException || cdnProxy) {
                        retry = ItemTask.this.retry.shouldRetryOnConnectException();
                        modeRetry = ItemTask.this.retry.shouldModeRetryOnConnectException()
                                && DownloadTypeUtil.hasRetryMode(downFile);
                    }
                    if (retry && 12 != state) {
                        if (modeRetry) {
                            Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                        } else {
                            Worker.getWorkerInstance().retry(ItemTask.this);
                        }
                    }
                }
                // Reports an error only when no retry was scheduled and the task was not
                // cancelled.
                if (!retry && 12 != state) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.i(TAG, "onResponse: " + downFile + ", " + response
                        + ", req acc type: " + response.request().header("Accept-Encoding"));

                // A response with no network part but with a body counts as cached, unless the
                // body class name contains "Cronet".
                boolean isFromCache = null == response.networkResponse() && null != response.body() && !response.body().getClass().getSimpleName().contains("Cronet");
                // 304 is recorded as network even though the body may come from cache.
                if (304 == response.code()) {
                    via = Via.Network;
                    LogUtil.i(TAG, "response from: network(304)");
                } else if (isFromCache) {
                    via = Via.Cache;
                    LogUtil.i(TAG, "response from: cache");
                } else {
                    via = Via.Network;
                    LogUtil.i(TAG, "response from: network");
                }

                // Tells the caller a retry attempt has received a response.
                if (retry.inRetryState()) {
                    onDownloadRetry();
                }

                httpCode = (short) response.code();
                protocol = response.protocol();

                pickHost = response.request().url().host();
                if (groupRef.get() != null) {
                    groupRef.get().ner.append(httpCode, pickHost);
                }

                // Non-success codes outside the white list map to Unauthorized (401), Forbidden
                // (403) or LinkError. They then go to a mode retry when the type supports one,
                // else to an error, and the response is closed.
                if (!response.isSuccessful() && !HttpCodeConst.white.contains(response.code())) {
                    switch (response.code()) {
                        case 401:
                            finishState = ErrorState.Unauthorized;
                            break;
                        case 403:
                            finishState = ErrorState.Forbidden;
                            break;
                        default:
                            finishState = ErrorState.LinkError;
                            break;
                    }

                    if (DownloadTypeUtil.hasRetryMode(downFile)) {
                        Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    } else {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    }

                    response.close();
                    return;
                }

                // Example: when the size is unknown, a 400-byte temp file plus a Content-Length of
                // 600 gives bytesTotal 1000, which is also stored as the file size.
                setBytesTotal(response, true);
                // The whole estimated size must fit in free internal storage, even if part of it
                // is already downloaded.
                if (bytesTotal > StorageUtil.getAvailableInternalMemorySize(downFile.base)) {
                    finishState = ErrorState.SpaceNotEnough;

                    LogUtil.i(TAG, "Downfile not space");
                    Worker.getWorkerInstance().onError(ItemTask.this);
                    cancelForSpaceNotEnough();

                    response.close();
                    return;
                }

                downFile.onDlStart();

                // The response writer decides whether the body is processed; if not, finishState
                // keeps its earlier value.
                if (IoFactory.newResponseIo(ItemTask.this).onResponse(call, response)) {
                    finishState = IoFactory.newDownFileIo(ItemTask.this).process(response);
                }

                markCdnDownloadedSize(response);

                timeConsumed = TimeRecordUtil.getConsumedMilSec(downFile);

                if (ErrorState.SpaceNotEnough == finishState) {
                    LogUtil.i(TAG, "Downfile not space 2");
                    Worker.getWorkerInstance().onError(ItemTask.this);
                    cancelForSpaceNotEnough();

                    response.close();
                    return;
                }

                // On WriteRetry this polls the network. If the network is gone (the group was
                // cancelled) or the task was cancelled, it only closes the response; otherwise it
                // falls through to the retry branch below.
                if (ErrorState.WriteRetry == finishState && (!blockWithNetworkLost() || 12 == state)) {
                    Untitles.closeResponse(response);
                    return;
                }

                if (ErrorState.Success != finishState) {
                    // Records the connected IP only for unsuccessful outcomes.
                    pickIp = RealConIpUtil.get(call);
                }

                // Plugin statistics are skipped for write retries.
                if (ErrorState.WriteRetry != finishState) {
                    XyVodPlugin.getInstance().collect(response, groupReport);
                }

                // Routes the final state; a cancelled task triggers no Worker call.
                if (ErrorState.Cancel == ItemTask.this.finishState || 12 == ItemTask.this.state) {
                    // pass
                } else if (ErrorState.MultiRangeError == finishState) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                } else if (ErrorState.Success == finishState) {
                    onDealBeforeFinish();
                    Worker.getWorkerInstance().onFinish(ItemTask.this);
                } else if (ErrorState.WriteRetry == finishState) {
                    // The result is not used here; the Worker retry is scheduled either way.
                    ItemTask.this.retry.shouldRetryOnWriteException();
                    Worker.getWorkerInstance().retry(ItemTask.this);
                } else if (ErrorState.WriteFileError == finishState
                        || ErrorState.SingleFileTooLargeForInternalMemory == finishState
                        || ErrorState.InternalMemoryNotEnough == finishState) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                } else if (
                        (ErrorState.HashError == finishState || ErrorState.SizeError == finishState)
                                && 1 == downFile.base.retrymode
                ) {
                    Worker.getWorkerInstance().onError(ItemTask.this);
                } else {
                    if (DownloadTypeUtil.hasRetryMode(downFile)) {
                        Worker.getWorkerInstance().modeRetry(ItemTask.this, false);
                    } else {
                        Worker.getWorkerInstance().onError(ItemTask.this);
                    }
                }

                Untitles.closeResponse(response);
            }
        };
    }

    /**
     * Returns false when cancelled, or when the network poll says the connection is gone and a
     * group exists, in which case the whole group is cancelled. Otherwise it marks a network
     * switch in the report and returns true. With no group, the poll result is ignored.
     */
    private boolean blockWithNetworkLost() {
        if (12 == state) { return false; }

        boolean networkStillPresent = NetworkTimeoutRetryUtil.getInstance().poll(downFile.base);
        if (groupRef.get() != null) {
            if (!networkStillPresent) {
                groupRef.get().cancelForNetworkBreak();
                return false;
            }

            groupReport.network_switch = 1;
        }

        return true;
    }

    private void cancelForSpaceNotEnough() {
        Worker.getWorkerInstance().onSpaceNotEnough(this);
    }

    private void setBytesTotal(Response response, boolean addTmpLength) {
        // 416 means the temp file already covers the whole resource, so read and total both take
        // its length. With the size still unknown, this method stops here.
        if (416 == response.code()) {
            // 请求范围超出，临时文件已是完整长度
            bytesTotal = bytesRead = downFile.tmpFileLength();
            if (0 >= downFile.size()) {
                return;
            }
        }

        long size = downFile.size();
        // A known size takes priority over Content-Length.
        if (0 < size) {
            bytesTotal = size;
            return;
        }

        // compute total bytes
        long correction = 0;
        if (addTmpLength) {
            correction = downFile.tmpFileLength();
        }
        bytesTotal = Untitles.getContentLength(response) + correction;

        downFile.setSize(bytesTotal);
    }

    /**
     * Returns true and sets bytesTotal only when the file size is already positive.
     */
    private boolean setBytesTotal() {
        long size = downFile.size();
        if (0 < size) {
            this.bytesTotal = size;
            return true;
        }

        return false;
    }

    /**
     * Notifies the callback unless cancelled, then cancels the whole group, so sibling files stop
     * too.
     */
    public void onSpaceNotEnough() {
        if (null != callback && 12 != state) {
            callback.onSpaceNotEnough();
        }

        if (null != groupRef.get()) {
            groupRef.get().cancelForNotEnoughSpace();
        }
    }

    public void onNetworkLost() {
        if (null != callback && 12 != state) {
            callback.onNetworkLost();
        }
    }

    public void onDownloadRetry() {
        if (null != callback && 12 != state) {
            // Option 2 signals a retry after address re-resolution, 1 a plain retry.
            short option = (short) (retry.resolveModeRetry() > 0 ? 2 : 1);
            callback.onDownloadRetry(option);
        }
    }

    /**
     * The progress callback still fires after a cancel; only the state update is skipped.
     */
    public void onProgress() {
        if (12 != state) {
            state = -1;
        }
        if (null != callback) {
            callback.onProgress();
        }
    }

    /**
     * The finish callback runs only for a non-cancelled task. The group report is saved in either
     * case.
     */
    public void onFinish() {
        if (12 != state) {
            state = 0;
            checkSuc = true;
        }
        if (state == 0 && null != callback) {
            callback.onFinish(ItemTask.this);
        }
        bytes = null;

        float cost = timeConsumed / 1000f;
        LogUtil.i(TAG, "onFinish (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl
                + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range
                + " multiRange=" + multiRange
                + " Bytes=" + bytesRead
                + " Cost=" + cost);

        if (null != groupReport) {
            Worker.getLoggerInstance().saveIngReportDelay(groupReport);
        }
    }

    /**
     * Only a non-cancelled task marks the DownFile as errored and fires the error callback.
     */
    public void onError() {
        if (12 != state) {
            state = 100;
        }
        if (state == 100) {
            downFile.onDlError();
            if (null != callback) {
                callback.onError(this, finishState);
            }
        }
        bytes = null;

        float cost = timeConsumed / 1000f;
        LogUtil.w(TAG, "onError (" + android.os.Process.myPid() + ") Download Params=\"" + downFile.targeturl
                + "\" Filepath=\"" + downFile.filepath + "\" Range=" + range
                + " Bytes=" + bytesRead
                + " Cost=" + cost);
    }

    protected void onDealBeforeFinish() {
        downFile.onDlFinish();
    }

    /**
     * Aborts both in-flight calls and cascades to split children; a finished task keeps state 0.
     */
    public void cancel() {
        if (0 != state) {
            state = 12;
            finishState = ErrorState.Cancel;
        }

        if (headCall != null) {
            headCall.cancel();
        }
        if (getCall != null) {
            getCall.cancel();
        }

        if (tasks != null) {
            for (SplitItemTask task : tasks) {
                task.cancel();
            }
        }

        this.bytes = null;
    }

    /**
     * Tags attach the DownFile, this task, the preemptive flag and the file priority, so
     * interceptors can read them back with request.tag(Class), as done with PcdnTag above.
     */
    private Request build(boolean getMethod) {
        Request.Builder builder = new Request.Builder().
                url(downFile.targeturl).
                tag(DownFile.class, downFile).
                tag(ItemTask.class, this);

        if (downFile.preemptive) {
            // 抢占模式
            builder.tag(Boolean.class, true);
        }

        builder.tag(Short.class, downFile.priority);

        short priority = downFile.base.priority;

        if (getMethod) {
            builder.get();
        } else {
            builder.head();
        }

        return builder.build();
    }

    /**
     * In resolve mode, the client is chosen by the current resolve retry count.
     */
    private OkHttpClient getClient() {
        if (retry.isResolveMode()) {
            LogUtil.i(TAG, "backup client");
            return DownloadClient.getBackupClient(downFile.base, retry.resolveModeRetry());
        } else {
            return DownloadClient.getClient(downFile.base);
        }
    }

    /**
     * No split happens with one thread or fewer, or in RAM mode; the counter exists only when
     * children were produced.
     */
    public void split(long currentSize) {
        short threadNum = downFile.base.threadnum;
        if (1 >= threadNum) {
            LogUtil.w(TAG, "no split perform cause threadnum=" + threadNum);
            return;
        }

        if (downFile.base.rammode) {
            LogUtil.w(TAG, "no split perform cause in rammode");
            return;
        }

        tasks = SplitItemTask.split(this, threadNum, currentSize);
        if (tasks.length > 0) {
            tasksCnt = new AtomicInteger(0);
        }
    }

    /**
     * Credits this task's bytesRead to the responding host in the CDN statistics, when a report
     * with statistics exists.
     */
    protected void markCdnDownloadedSize(Response response) {
        if (groupReport == null) { return; }

        if (groupReport.cdnStatistics == null) {
            return;
        }

        groupReport.cdnStatistics.markSize(response.request().url().host(), this.bytesRead);
    }

    /**
     * Returns this, so calls can be chained as in the failure log record.
     */
    public ItemTask appendExMsg(Object msg) {
        if (exMsg.length() < 1600) {
            exMsg.append(msg);
        } else {
            LogUtil.w(TAG, "exMsg too long");
        }

        return this;
    }
}
