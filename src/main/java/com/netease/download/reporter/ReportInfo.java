/*
 * Builds the JSON report string for one download task by reading shared singletons: the current
 * task handle from TaskHandleOp, device and app values from DownloadInitInfo, probed device values
 * from ReportUtil, the file total from DownloadListenerProxy and the split threshold from
 * ConfigProxy. ReportInfo is a lazily created singleton whose getInfo always puts a fixed set of
 * base fields and, when onlyBase is false, adds per-channel DNS, cost, speed, size, file-count and
 * error breakdowns. Most breakdowns split each map key into a channel with Util.parseChannel and a
 * sub-key with Util.getCdnIndex, falling back to Util.getDomainFirstPart when the index is "-1".
 * getInfo only reads the counters, so the task handle must be filled before it is called.
 */
package com.netease.download.reporter;

import android.text.TextUtils;

import com.netease.download.config.ConfigProxy;
import com.netease.download.downloader.DownloadInitInfo;
import com.netease.download.downloader.TaskHandleOp;
import com.netease.download.listener.DownloadListenerProxy;
import com.netease.download.util.LogUtil;
import com.netease.download.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields besides the shared instance; every value in the report is read fresh from other
 * singletons at the moment getInfo runs.
 */
public class ReportInfo {
    /**
     * The one instance handed out by getInstance; stays null until the first call.
     */
    private static ReportInfo sReportInfo_new;
    private static final String TAG = "ReportInfo_new";

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private ReportInfo() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ReportInfo getInstance() {
        if (sReportInfo_new == null) {
            sReportInfo_new = new ReportInfo();
        }
        return sReportInfo_new;
    }

    /**
     * Returns the report as JSON text. With onlyBase true only the keys from sessionid through
     * testlog are written; with false the block below adds the detailed breakdowns. Puts happen
     * one by one inside a single try, so if any step throws, the keys added before it are still
     * returned.
     */
    public String getInfo(boolean onlyBase) {// onlyBase 控制是上报基本功能和需要实验的数据
        JSONObject info = new JSONObject();

        try {
            // The task handle is fetched again for every key, so all values come from whatever
            // handle TaskHandleOp holds while this method runs.
            info.put("sessionid", TaskHandleOp.getInstance().getTaskHandle().getSessionid());
            info.put("transid", DownloadInitInfo.getInstances().getmTransid());
            info.put("udid", DownloadInitInfo.getInstances().getmUdid());

            info.put("orbit_id", TaskHandleOp.getInstance().getTaskHandle().getNtesOrbitId());
            info.put("os_name", DownloadInitInfo.getInstances().getmOsName());
            info.put("os_ver", DownloadInitInfo.getInstances().getmOsVer());
            info.put("mobile_type", DownloadInitInfo.getInstances().getmMobileType());

            // CPU, network type and signal are taken from ReportUtil rather than from the init
            // info, unlike the neighbouring device fields.
            info.put("cpu_model", ReportUtil.getInstances().getCpuModel());
            info.put("cpu_clockspeed", ReportUtil.getInstances().getCpuClockspeed());
            info.put("timezone", DownloadInitInfo.getInstances().getmTimeZone());
            info.put("areazone", DownloadInitInfo.getInstances().getmAreaZone());
            info.put("network", ReportUtil.getInstances().getNetworkType());

            // The network_isp key is filled from the stored IMSI value of the init info.
            info.put("network_isp", DownloadInitInfo.getInstances().getmImsi());
            info.put("network_signal", ReportUtil.getInstances().getNetworkSignal());
            info.put("network_lost", TaskHandleOp.getInstance().getTaskHandle().getNetworkLost());
            info.put("network_switch", TaskHandleOp.getInstance().getTaskHandle().getNetworkSwitch());
            info.put("app_channel", DownloadInitInfo.getInstances().getmAppChannel());
            // A fixed literal written into every report; it is not read from the init info.
            info.put("udt_ver", "2.8.2");
            info.put("project", DownloadInitInfo.getInstances().getProjectId());


            info.put("dl_params_threadnum", TaskHandleOp.getInstance().getTaskHandle().getThreadnum());
            info.put("dl_params_downloadid", TaskHandleOp.getInstance().getTaskHandle().getDownloadId());
            // Appending to an empty string turns the boolean into the text "true" or "false"
            // instead of a JSON boolean; the same is done for isrenew and mergemode.
            info.put("dl_params_wifionly", TaskHandleOp.getInstance().getTaskHandle().isWifiOnly()+"");
            info.put("dl_params_oversea", TaskHandleOp.getInstance().getTaskHandle().getOverSea());
            info.put("dl_params_isrenew", TaskHandleOp.getInstance().getTaskHandle().isRenew()+"");

            info.put("dl_params_mergemode", TaskHandleOp.getInstance().getTaskHandle().isMergeMode()+"");
            info.put("dl_params_mergespace", TaskHandleOp.getInstance().getTaskHandle().getMergeSpace());
            info.put("dl_params_mergemax", TaskHandleOp.getInstance().getTaskHandle().getMergeMax());
            info.put("dl_params_type", TaskHandleOp.getInstance().getTaskHandle().getType());
            // This file total is also the denominator for complete_rate and the "total" of
            // dl_task_files below.
            info.put("dl_files", DownloadListenerProxy.getmTotalFileCount());
            info.put("dl_sizes", TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes());
            info.put("dl_type", TaskHandleOp.getInstance().getTaskHandle().getChannel1());

            info.put("status", TaskHandleOp.getInstance().getTaskHandle().getStatus());

            info.put("testlog", TaskHandleOp.getInstance().getTaskHandle().getLogTest());

            if (!onlyBase) {
                // The split threshold is read directly from the config params field and appears
                // only in the full report.
                info.put("dl_params_split", ConfigProxy.getInstances().getmConfigParams().mSplitThreshold);

                // Keys of this map are parsed into a channel; only gph, gdl and update entries are
                // kept and each becomes localdns_ips.channel.subkey with its IP array.
                HashMap<String, JSONArray> dnsIpMap = TaskHandleOp.getInstance().getTaskHandle().getChannelDnsIpMap();
                JSONObject localDnsIpsJson = new JSONObject();

                if (dnsIpMap != null && !dnsIpMap.isEmpty()) {

                    for (Entry<String, JSONArray> entry : dnsIpMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());

                        // Entries whose channel is empty or any other name are skipped entirely
                        // and add nothing to the output.
                        if (!TextUtils.isEmpty(channel)
                                && ("gph".equals(channel) || "gdl".equals(channel)
                                || "update".equals(channel))) {
                            JSONObject tempChannelJson = null;
                            if (!TextUtils.isEmpty(channel)) {
                                // Re-fetches the object already built for this channel so that
                                // several keys of the same channel collect under one nested object
                                // instead of replacing each other.
                                if (localDnsIpsJson != null && localDnsIpsJson.has(channel)) {
                                    tempChannelJson = localDnsIpsJson.getJSONObject(channel);
                                } else {
                                    tempChannelJson = new JSONObject();
                                }

                            }
                            // A CDN index other than "-1" becomes the sub-key; otherwise the first
                            // part of the domain in the key is used.
                            String cdnIndex = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(cdnIndex)) {
                                tempChannelJson.put(cdnIndex, entry.getValue());
                            } else {
                                tempChannelJson.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }
                            // Putting the channel object back is harmless when it was fetched, and
                            // needed when it was freshly created.
                            localDnsIpsJson.put(channel, tempChannelJson);
                        }

                    }
                }

                // Written even when the map is null or empty, giving an empty object.
                info.put("localdns_ips", localDnsIpsJson);

                //单位:毫秒
                HashMap<String, Long> dnsCostMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getChannelDnsCostTimeMap();
                JSONObject localDnsTimesJson = new JSONObject();
                // Summed only over the gph, gdl and update entries kept below; later added to the
                // HTTPDNS duration to form dl_task_cost.dns.
                long dnsAllTime = 0L; // 统计各个channel的dns总时间

                if (dnsCostMap != null && !dnsCostMap.isEmpty()) {

                    // Same channel grouping as the IP map above, but each value is a cost in
                    // milliseconds.
                    for (Entry<String, Long> entry : dnsCostMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());

                        if (!TextUtils.isEmpty(channel)
                                && ("gph".equals(channel) || "gdl".equals(channel)
                                || "update".equals(channel))) {

                            JSONObject tempChannelJson;
                            if (localDnsTimesJson != null && localDnsTimesJson.has(channel)) {
                                tempChannelJson = localDnsTimesJson.getJSONObject(channel);
                            } else {
                                tempChannelJson = new JSONObject();
                            }

                            String cdnIndex = Util.getCdnIndex(entry.getKey());

                            if (!"-1".equals(cdnIndex)) {
                                tempChannelJson.put(cdnIndex, entry.getValue());
                            } else {
                                tempChannelJson.put(Util.getDomainFirstPart(entry.getKey()),
                                        entry.getValue());
                            }
                            // For example costs of 30 ms for a gph key and 45 ms for a gdl key
                            // give 75 here, while a key of another channel is not counted.
                            dnsAllTime += entry.getValue();
                            localDnsTimesJson.put(channel, tempChannelJson);
                        }

                    }
                }

                // Like localdns_ips, always present, possibly as an empty object.
                info.put("localdns_time", localDnsTimesJson);
                info.put("httpdns", TaskHandleOp.getInstance().getTaskHandle().isIsHttpdns());

                // Unlike the local DNS map, entries here are not filtered by channel name, and
                // httpdns_ips is only written when the map has entries.
                HashMap<String, JSONArray> httpdnsIpMap = TaskHandleOp.getInstance().getTaskHandle().getChannelHttpdnsIpMap();
                if (httpdnsIpMap != null && !httpdnsIpMap.isEmpty()) {
                    JSONObject httpdnsIpsJson = new JSONObject();
                    for (Entry<String, JSONArray> entry : httpdnsIpMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        JSONObject tempChannelJson = null;
                        if (!TextUtils.isEmpty(channel)) {
                            // Same fetch-or-create step as above, so repeated keys of one channel
                            // gather under a single object.
                            if (httpdnsIpsJson != null && httpdnsIpsJson.has(channel)) {
                                tempChannelJson = httpdnsIpsJson.getJSONObject(channel);
                            } else {
                                tempChannelJson = new JSONObject();
                            }

                        }
                        String cdnIndex = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(cdnIndex)) {
                            tempChannelJson.put(cdnIndex, entry.getValue());
                        } else {
                            tempChannelJson.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                        }
                        httpdnsIpsJson.put(channel, tempChannelJson);
                    }
                    info.put("httpdns_ips", httpdnsIpsJson);
                }

                // Formats to two decimals and parses back, so the JSON carries a rounded number
                // rather than a string.
                DecimalFormat df = new DecimalFormat("0.00");

                // The zero check avoids dividing by a zero file total. The float cast makes the
                // division fractional: 3 successes out of 4 files give 0.75 * 100 = 75, formatted
                // "75.00" and stored as 75.0.
                if (DownloadListenerProxy.getmTotalFileCount() != 0) {
                    info.put("complete_rate", Double.parseDouble(df.format((float) TaskHandleOp.getInstance().getTaskHandle().getTaskFileSuccessCount() / DownloadListenerProxy.getmTotalFileCount() * 100f)));
                } else {
                    info.put("complete_rate", 0.0);
                }

                //合并比 保留四位小数
                DecimalFormat df2 = new DecimalFormat("0.0000");
                // The merge rate is rounded to four decimals the same way, for example 0.123456
                // becomes "0.1235" and then 0.1235.
                info.put("dl_merge_rate", Double.parseDouble(df2.format(TaskHandleOp.getInstance().getTaskHandle().getMergeRate())));

                JSONObject taskFilesJson = new JSONObject();
                // Merge mode reads the merge-file counters for transfer, finish and verify_error;
                // the other branch reads the per-file counters. Both add files already counted as
                // successful to the verified count to get finish.
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    taskFilesJson.put("total", DownloadListenerProxy.getmTotalFileCount());
                    //有效
                    taskFilesJson.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    //请求
                    taskFilesJson.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());
                    //传输
                    taskFilesJson.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileCount());
                    //请求失败
                    taskFilesJson.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
                    //完成
                    taskFilesJson.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    //校验失败数量
                    taskFilesJson.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreMergeFileVerifyFailCount());

                } else {
                    // Same keys as the merge branch so the report shape stays the same in both
                    // modes.
                    taskFilesJson.put("total", DownloadListenerProxy.getmTotalFileCount());
                    //有效
                    taskFilesJson.put("validate", TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    //请求
                    taskFilesJson.put("request", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreCount());
                    //传输
                    taskFilesJson.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreSuccessCount());
                    //请求失败
                    taskFilesJson.put("request_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreFailCount());
                    //完成
                    taskFilesJson.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifySuccessCount() + TaskHandleOp.getInstance().getTaskHandle().getTaskFileHasSuccessCount());
                    //校验失败数量
                    taskFilesJson.put("verify_error", TaskHandleOp.getInstance().getTaskHandle().getTaskFileEnterDownloadProcessCoreVerifyFailCount());
                }
                info.put("dl_task_files", taskFilesJson);

                // In merge mode the finished size is the size of verified merge files; otherwise
                // it is the size of verified single files.
                JSONObject taskSizesJson = new JSONObject();
                //总共
                taskSizesJson.put("total", TaskHandleOp.getInstance().getTaskHandle().getTaskMergeAllSizes());
                //传输
                taskSizesJson.put("transfer", TaskHandleOp.getInstance().getTaskHandle().getTaskCurTimeDownloadSizes());
                //完成
                if (TaskHandleOp.getInstance().getTaskHandle().isMergeMode()) {
                    taskSizesJson.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadMergeFileVerifySizes());
                } else {
                    taskSizesJson.put("finish", TaskHandleOp.getInstance().getTaskHandle().getTaskDownloadFileVerifySizes());
                }
                info.put("dl_task_sizes", taskSizesJson);

                JSONObject taskCostJson = new JSONObject();
                // Durations are the differences of the stored timestamps, so total is end minus
                // start of the task and params is the parameter parsing span.
                taskCostJson.put("total", TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartTask());
                // Kept aside rather than written, because it is reported only as part of the dns
                // sum below.
                long httpdnsTime = TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishHTTPDNS() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartHTTPDNS();
                taskCostJson.put("params", TaskHandleOp.getInstance().getTaskHandle().getTimeToFinishParseParams() - TaskHandleOp.getInstance().getTaskHandle().getTimeToStartParseParams());

                HashMap<String, Long> downloadCostTimeMap = TaskHandleOp.getInstance().getTaskHandle()
                        .getChannelDownloadCostTimeMap();
                JSONObject downloadcostTimesJson = new JSONObject();

                // Filters to gph, gdl and update like the DNS maps, but the sub-key is placed
                // directly in the download object without a channel level.
                if (downloadCostTimeMap != null && !downloadCostTimeMap.isEmpty()) {

                    for (Entry<String, Long> entry : downloadCostTimeMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());

                        if (!TextUtils.isEmpty(channel)
                                && ("gph".equals(channel) || "gdl".equals(channel)
                                || "update".equals(channel))) {
                            String cdnIndex = Util.getCdnIndex(entry.getKey());

                            if (!"-1".equals(cdnIndex)) {
                                downloadcostTimesJson.put(cdnIndex, entry.getValue());
                            } else {
                                downloadcostTimesJson.put(Util.getDomainFirstPart(entry.getKey()),
                                        entry.getValue());
                            }

                        }


                    }
                }
                // The dns cost is the summed local DNS time plus the HTTPDNS span; for example 75
                // ms of local lookups and 120 ms of HTTPDNS give 195.
                taskCostJson.put("dns", dnsAllTime + httpdnsTime);
                taskCostJson.put("download", downloadcostTimesJson);
                info.put("dl_task_cost", taskCostJson);

                HashMap<String, JSONArray> channelSpeedMap = TaskHandleOp.getInstance().getTaskHandle().getChannelSpeedMap();
                // dl_task_speed is only written when speed samples exist.
                if (channelSpeedMap != null && !channelSpeedMap.isEmpty()) {
                    JSONObject channelSpeedJson = new JSONObject();
                    //任务平均速度
                    channelSpeedJson.put("total", ((long) (TaskHandleOp.getInstance().getTaskHandle().getTaskAllSizes() * 1.0 / 1024 / (((TaskHandleOp.getInstance().getTaskHandle().getTimeToEndTask() - TaskHandleOp.getInstance().getTaskHandle().mTimeToStartTask) * 1.0 / 1000)))));
                    for (Entry<String, JSONArray> entry : channelSpeedMap.entrySet()) {

                        JSONArray valueArray = entry.getValue();

                        // max starts at -1 and min at 1024*1024*1024 so real samples replace both;
                        // samples 300, 500 and 400 give max 500, min 300 and total 1200. If the
                        // key is null the loop is skipped and these start values are reported.
                        long max = -1, min = 1024 * 1024 * 1024, total = 0;
                        if (entry.getKey() != null && valueArray.length() > 0) {

                            for (int i = 0; i < valueArray.length(); i++) {
                                long value = valueArray.getLong(i);
                                if (value > max) {
                                    max = value;
                                }
                                if (value < min) {
                                    min = value;
                                }
                                total += value;

                            }
                        }

                        JSONObject maxJson;
                        // The max, min and avg objects are fetched back on each pass so that every
                        // map entry adds its own sub-key to the same three objects.
                        if (channelSpeedJson != null && channelSpeedJson.has("max")) {
                            maxJson = channelSpeedJson.getJSONObject("max");
                        } else {
                            maxJson = new JSONObject();
                        }

                        JSONObject minJson;
                        if (channelSpeedJson != null && channelSpeedJson.has("min")) {
                            minJson = channelSpeedJson.getJSONObject("min");
                        } else {
                            minJson = new JSONObject();
                        }

                        JSONObject avgJson;
                        if (channelSpeedJson != null && channelSpeedJson.has("avg")) {
                            avgJson = channelSpeedJson.getJSONObject("avg");
                        } else {
                            avgJson = new JSONObject();
                        }

                        // As with the other maps, the CDN index is the sub-key unless it is "-1",
                        // then the first domain part is used; there is no channel filter here.
                        String cdnIndex = Util.getCdnIndex(entry.getKey());
                        if (!"-1".equals(cdnIndex)) {
                            if (maxJson != null) {
                                maxJson.put(cdnIndex, max);
                            }

                            if (minJson != null) {
                                minJson.put(cdnIndex, min);
                            }

                            if (avgJson != null) {
                                // Integer division of the summed samples by their count, so 1200
                                // over 3 samples gives 400 and fractions are dropped.
                                avgJson.put(cdnIndex, total / valueArray.length());
                            }
                        } else {
                            if (maxJson != null) {
                                maxJson.put(Util.getDomainFirstPart(entry.getKey()), max);
                            }

                            if (minJson != null) {
                                minJson.put(Util.getDomainFirstPart(entry.getKey()), min);
                            }

                            if (avgJson != null) {
                                avgJson.put(Util.getDomainFirstPart(entry.getKey()), total / valueArray.length());
                            }

                        }

                        // Re-putting the three objects keeps the output current whether they were
                        // created or fetched in this pass.
                        channelSpeedJson.put("max", maxJson);
                        channelSpeedJson.put("min", minJson);
                        channelSpeedJson.put("avg", avgJson);
                    }
                    info.put("dl_task_speed", channelSpeedJson);
                }

                // The removed_ip flag is always written in the full report, while removed_ips
                // below appears only when the map has entries.
                info.put("removed_ip", TaskHandleOp.getInstance().getTaskHandle().isRemoveIp());
                HashMap<String, JSONArray> removeIpsMap = TaskHandleOp.getInstance().getTaskHandle().getRemoveIpsMap();
                if (removeIpsMap != null && !removeIpsMap.isEmpty()) {
                    JSONObject removesIpsJson = new JSONObject();
                    // Grouped by gph, gdl and update channel and then by CDN index or domain part,
                    // exactly like localdns_ips.
                    for (Entry<String, JSONArray> entry : removeIpsMap.entrySet()) {
                        String channel = Util.parseChannel(entry.getKey());
                        if (!TextUtils.isEmpty(channel)
                                && ("gph".equals(channel) || "gdl".equals(channel)
                                || "update".equals(channel))) {
                            JSONObject tempChannelJson = null;

                            if (!TextUtils.isEmpty(channel)) {
                                if (removesIpsJson != null && removesIpsJson.has(channel)) {
                                    tempChannelJson = removesIpsJson.getJSONObject(channel);
                                } else {
                                    tempChannelJson = new JSONObject();
                                }

                            }
                            String cdnIndex = Util.getCdnIndex(entry.getKey());
                            if (!"-1".equals(cdnIndex)) {
                                tempChannelJson.put(cdnIndex, entry.getValue());
                            } else {
                                tempChannelJson.put(Util.getDomainFirstPart(entry.getKey()), entry.getValue());
                            }
                            removesIpsJson.put(channel, tempChannelJson);
                        }

                    }
                    info.put("removed_ips", removesIpsJson);
                }

                // 逻辑错误数量retcode_num
                HashMap<Integer, Long> taskFailCode = TaskHandleOp.getInstance().getTaskHandle().getTaskFailCodeMap();
                // retcode_num is only written when at least one failure code was recorded, so a
                // run without failures has no such key.
                if (taskFailCode != null && !taskFailCode.isEmpty()) {
                    JSONObject taskRetCodeJson = new JSONObject();

                    // Code "0" carries the success count, read directly from the handle's field.
                    taskRetCodeJson.put("0", TaskHandleOp.getInstance().getTaskHandle().mTaskFileSuccessCount);

                    for (Entry<Integer, Long> entry : taskFailCode.entrySet()) {
                        // JSON object keys are strings, so each integer failure code is turned
                        // into text; each value is the count for that code.
                        taskRetCodeJson.put("" + String.valueOf(entry.getKey()), entry.getValue());
                    }

                    //取消数量
                    int cancelCodeCount = TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount();
                    // Code "12" holds the cancel count when it is nonzero and, being put after the
                    // loop, replaces any count the map had stored under 12.
                    if (cancelCodeCount != 0) {
                        taskRetCodeJson.put("12", TaskHandleOp.getInstance().getTaskHandle().getTaskFailCancelCodeCount());
                    }

                    info.put("retcode_num", taskRetCodeJson);
                }
                HashMap<Integer, Long> httpFailMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailMap();
                // Holds the total HTTP failure count next to a count per HTTP status code.
                if (httpFailMap != null && !httpFailMap.isEmpty()) {
                    JSONObject httpFailJson = new JSONObject();
                    //http 错误数量
                    httpFailJson.put("total", TaskHandleOp.getInstance().getTaskHandle().getHttpFailCount());
                    for (Entry<Integer, Long> entry : httpFailMap.entrySet()) {
                        httpFailJson.put("" + String.valueOf(entry.getKey()), entry.getValue());
                    }

                    info.put("httpcode_num", httpFailJson);
                }

                HashMap<Integer, JSONArray> taskFailFileInfoMap = TaskHandleOp.getInstance().getTaskHandle().getTaskFailFileInfoMap();

                // Each failure code becomes its own top-level key, for example code 5 gives
                // "errcode_5_files" holding the array of files for that code.
                if (taskFailFileInfoMap != null && taskFailFileInfoMap.size() > 0) {

                    for (Entry<Integer, JSONArray> entry : taskFailFileInfoMap.entrySet()) {

                        info.put("errcode_" + String.valueOf(entry.getKey()) + "_files", entry.getValue());
                    }
                }
                HashMap<Integer, JSONArray> httpFailFileNameMap = TaskHandleOp.getInstance().getTaskHandle().getHttpFailFileNameMap();

                // Same pattern for HTTP status codes, for example "httpcode_404_files" for status
                // 404.
                if (httpFailFileNameMap != null && httpFailFileNameMap.size() > 0) {

                    for (Entry<Integer, JSONArray> entry : httpFailFileNameMap.entrySet()) {

                        info.put("httpcode_" + String.valueOf(entry.getKey()) + "_files", entry.getValue());
                    }
                }

                // The SDK and channel version values are written last, using key names from
                // KeyConst.
                info.put(KeyConst.KEY_UNISDK_VER, DownloadInitInfo.getInstances().getmUnisdkVersion());
                info.put(KeyConst.KEY_UNI_CHANNEL_VER, DownloadInitInfo.getInstances().getmUnisdkChannelVersion());
            }
        } catch (Exception e) {
            // The exception is only logged and printed; the method still returns the partly filled
            // object.
            LogUtil.i(TAG, "ReportInfo_new [getInfo] Exception=" + e.toString());
            e.printStackTrace();
        }
        // Returns the JSON text even when it holds only the keys added before a failure.
        return info.toString();
    }

}
